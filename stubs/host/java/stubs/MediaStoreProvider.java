/*
 * Stands in for the device's MediaStore provider (authority "media"), which Robolectric does not
 * have. It serves what the app reads and writes through MediaStore: the external audio media
 * rows (content://media/external/audio/media and /#), the audio playlists
 * (content://media/external/audio/playlists and /#) and a playlist's members
 * (content://media/external/audio/playlists/#/members, each row joined to its song's media
 * columns). The rows live in an in-memory SQLite database; selections and sort orders are passed
 * through as SQL with their arguments. Like the device's provider, every change notifies the
 * changed URI. There is no album art: opening an art URI fails as it does for a song without art.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

public class MediaStoreProvider extends ContentProvider {

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int PLAYLISTS = 3;
    private static final int PLAYLIST_ID = 4;
    private static final int MEMBERS = 5;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBERS);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // No file name: the database lives in memory, one per provider, so one per test.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT: ids are never reused, as on a device.
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " title TEXT, artist TEXT, album TEXT, album_id INTEGER, year INTEGER,"
                        + " track INTEGER, duration INTEGER, is_music INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
                db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
                // Members of songs no longer in audio drop out of the join.
                db.execSQL("CREATE VIEW members_audio AS SELECT members._id AS _id, playlist_id,"
                        + " audio_id, play_order, _data, title, artist, album, album_id, year, track,"
                        + " duration, is_music FROM members JOIN audio ON audio._id = members.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * The table a URI names; a members query reads the join.
     */
    private static String table(int match, boolean forQuery) {
        switch (match) {
            case AUDIO:
            case AUDIO_ID:
                return "audio";
            case PLAYLISTS:
            case PLAYLIST_ID:
                return "playlists";
            case MEMBERS:
                return forQuery ? "members_audio" : "members";
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
    }

    /**
     * The id a URI carries in its path (song, playlist, or the playlist of members), else null.
     */
    private static String pathId(int match, Uri uri) {
        switch (match) {
            case AUDIO_ID:
            case PLAYLIST_ID:
                return uri.getLastPathSegment();
            case MEMBERS:
                return uri.getPathSegments().get(3);
            default:
                return null;
        }
    }

    /**
     * The caller's selection, narrowed to the id in the path when there is one (its argument
     * comes first, see whereArgs).
     */
    private static String where(int match, String selection) {
        if (match == AUDIO || match == PLAYLISTS) {
            return selection;
        }
        String column = match == MEMBERS ? "playlist_id" : "_id";
        return selection == null ? column + "=?" : column + "=? AND (" + selection + ")";
    }

    private static String[] whereArgs(String id, String[] selectionArgs) {
        if (id == null) {
            return selectionArgs;
        }
        ArrayList<String> args = new ArrayList<>();
        args.add(id);
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = MATCHER.match(uri);
        // The device lists a playlist's members in play order unless asked otherwise.
        if (match == MEMBERS && sortOrder == null) {
            sortOrder = "play_order";
        }
        return mHelper.getReadableDatabase().query(table(match, true), projection,
                where(match, selection), whereArgs(pathId(match, uri), selectionArgs),
                null, null, sortOrder);
    }

    /**
     * Inserts a song, a playlist or a playlist member (its playlist taken from the URI).
     * bulkInsert is ContentProvider's: one insert per row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        ContentValues row = new ContentValues(values);
        if (match == MEMBERS) {
            row.put("playlist_id", Long.parseLong(pathId(match, uri)));
        }
        long id = mHelper.getWritableDatabase().insert(table(match, false), null, row);
        Uri newUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(newUri, null);
        return newUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count = mHelper.getWritableDatabase().update(table(match, false), values,
                where(match, selection), whereArgs(pathId(match, uri), selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Deleting a playlist deletes its members too, as the device does.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String id = pathId(match, uri);
        if (match == PLAYLIST_ID) {
            db.delete("members", "playlist_id=?", new String[]{id});
        }
        int count = db.delete(table(match, false), where(match, selection), whereArgs(id, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
