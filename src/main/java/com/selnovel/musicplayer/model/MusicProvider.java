package com.selnovel.musicplayer.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that read and change songs and playlists through the MediaStore content provider
 * on external storage.
 */
public class MusicProvider
{
    /**
     * gets all playlists (including empty ones) from providers
     *
     * @param context the context to make the query with.
     * @return the returned playlists including empty ones.
     */
    public static ArrayList<Playlist> getPlaylists(Context context)
    {
        ArrayList<Playlist> playlists = new ArrayList<>();
        String[] projection1 = {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
        String[] projection2 = {MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members.DURATION};
        String sort = MediaStore.Audio.Playlists.NAME;
        String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection1, null, null, sort);
        Cursor cursor2;

        if (cursor != null)
        {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            {
                Playlist playlist = new Playlist(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME)));

                // Only members flagged IS_MUSIC=1 are read, so other audio in a playlist adds no
                // song id and no duration.
                cursor2 = cr.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getID()), projection2, selection, null, MediaStore.Audio.Media.TITLE);

                // If the members query returns null, the playlist is still added with no songs and
                // no duration.
                if (cursor2 != null)
                {
                    for (cursor2.moveToFirst(); !cursor2.isAfterLast(); cursor2.moveToNext())
                    {
                        // add skips a song id already present, but the duration below is added for
                        // every member row, so the two lists can differ in length.
                        playlist.add(cursor2.getLong(cursor2.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)));
                        playlist.addSongDurationInPlaylist(cursor2.getLong(cursor2.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION)));
                    }
                    cursor2.close();
                }
                playlists.add(playlist);
            }
            cursor.close();
        }
        return playlists;
    }

    /**
     * Gets all playlists from providers, not including empty playlists
     *
     * @param context the context to perform the query with.
     * @return the query returned playlists not including empty playlists.
     */
    public static ArrayList<Playlist> getPlaylistsWithoutEmptyPlaylist(Context context)
    {
        ArrayList<Playlist> playlists = new ArrayList<>();
        String[] projection1 = {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
        String[] projection2 = {MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members.DURATION};
        String sort = MediaStore.Audio.Playlists.NAME;
        String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection1, null, null, sort);
        Cursor cursor2;
        boolean hasStuff;

        if (cursor != null)
        {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            {
                // Reset for each playlist, so a playlist is kept only if its own members query
                // returned at least one music row.
                hasStuff = false;

                Playlist playlist = new Playlist(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME)));

                cursor2 = contentResolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getID()), projection2, selection, null, MediaStore.Audio.Media.TITLE);

                if (cursor2 != null)
                {
                    for (cursor2.moveToFirst(); !cursor2.isAfterLast(); cursor2.moveToNext())
                    {
                        hasStuff = true;
                        playlist.add(cursor2.getLong(cursor2.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)));
                        playlist.addSongDurationInPlaylist(cursor2.getLong(cursor2.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION)));
                    }
                    cursor2.close();
                    // A playlist is dropped both when its members cursor is null and when it has
                    // no music rows.
                    if (hasStuff)
                    {
                        playlists.add(playlist);
                    }
                }
            }
            cursor.close();
        }
        return playlists;
    }

    /**
     * get all songs from providers and return as Songs object.
     *
     * @param context the context
     * @return The songs object containing the songs.
     */
    public static Songs getAllSong(Context context)
    {
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION};
        Songs songs = new Songs();
        ContentResolver cr = context.getContentResolver();

        Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        Uri uri2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";
        String sort = MediaStore.Audio.Media.TITLE;

        Cursor cursor = cr.query(uri2, projection, selection, null, sort);
        Song song;

        if (cursor != null)
        {
            // An empty result leaves the returned Songs empty.
            if(cursor.moveToFirst())
            {
                do
                {
                    song = new Song(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)), cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                    song.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    song.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                    song.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                    song.setYear(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR)));
                    song.setTrackNumber(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK)));
                    // Duration is in milliseconds as reported by MediaStore.
                    song.setDurationMs(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                    songs.addSong(song);
                }
                while (cursor.moveToNext());

            }
            cursor.close();

        }
        return songs;
    }

    public static void getSongDetailsBySongId(Context context, long id) {

        Uri uri2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection2 = new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID};

        // The id is bound through the ? placeholder in the selection, not concatenated into it.
        String[] params = new String[]{id + ""};
        String selection = MediaStore.Audio.Media._ID + "=?";
        Cursor cu = context.getContentResolver().query(uri2, projection2, selection,
                params, null);
        if (cu != null) {
            if (cu.getCount() > 0) {
                cu.moveToPosition(0);
                String title = cu.getString(cu
                        .getColumnIndex(MediaStore.Audio.Media.TITLE));
                String album = cu.getString(cu
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                String singer = cu.getString(cu
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                long duration = cu.getLong(cu
                        .getColumnIndex(MediaStore.Audio.Media.DURATION));
            }
            cu.close();
        }

    }



    /**
     * returns all songs in a given playlist id
     *
     * @param context    the context to make query with.
     * @param playListId the playlist song id to return songs from.
     * @return Song object containing all the songs
     */
    public static Songs getSongListFromPlaylistById(Context context, long playListId)
    {
        String[] projection = {
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Playlists.Members.DURATION
        };
        Songs songs = new Songs();
        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListId);
        // Besides non-music entries, members whose title is an empty string are left out.
        String selection = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''";
        String sort = MediaStore.Audio.Media.TITLE;

        Cursor cursor = cr.query(uri, projection, selection, null, sort);
        Song song;

        if (cursor != null)
        {
            if(cursor.moveToFirst())
            {
                do
                {
                    // The song id is the member's AUDIO_ID, which is the media id of the song, not
                    // the id of the playlist member row.
                    song = new Song(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)), cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                    song.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    song.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                    song.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                    song.setYear(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR)));
                    song.setTrackNumber(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK)));
                    // Duration comes from the member row, in milliseconds.
                    song.setDurationMs(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION)));
                    songs.addSong(song);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        return songs;
    }

    /**
     * counts how many songs are in a given playlist.
     *
     * @param context    the context to perform the query in.
     * @param playlistId the playlist id to find song count for
     * @return the song count for the given playlist id/
     */

    public static int getSongCountForPlaylist(Context context, long playlistId)
    {
        String[] projection = {MediaStore.Audio.Playlists.Members._ID};
        String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";
        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

        Cursor cursor = cr.query(uri, projection, selection, null, null);
        int songCount = 0;

        if (cursor != null)
        {
            // The count is read only when there is at least one row; a null or empty cursor gives
            // 0.
            if (cursor.moveToFirst())
            {
                songCount = cursor.getCount();
            }
            cursor.close();
        }
        return songCount;
    }

    /**
     * remove a song from a playlist.
     *
     * @param context  the context to remove the song in.
     * @param playlist the playlist id to remove song from.
     * @param song     the song id to remove.
     * @return the number of deleted rows
     */
    public static int deletePlaylistTracks(Context context, long playlist, long song)
    {
        ContentResolver cr = context.getContentResolver();
        int deletedCount = 0;
        try
        {
            // Removes every member row of this playlist with the given audio id, so a song present
            // twice is removed in one call.
            deletedCount = cr.delete(
                    MediaStore.Audio.Playlists.Members.getContentUri("external", playlist),
                    MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?", new String[]
                            {Long.toString(song)});
            Log.d("TRACK_DEL", "tracks deleted=" + deletedCount);
            // Notifying the root media URI lets observers of any media URI reload.
            cr.notifyChange(Uri.parse("content://media"), null);
        }
        catch (Exception e)
        {
            // On any failure the exception is printed and 0 is returned.
            e.printStackTrace();
        }
        return deletedCount;
    }

    /**
     * add a list of songs to a playlist in the playlist provider.
     *
     * @param context the context to do this operation in.
     * @param playlist the playlist id to add media to.
     * @param songs the songs to add to playlist.
     * @return the number of inserted rows
     */
    public static int addSongsToPlaylist(Context context, long playlist, List<Song> songs)
    {
        // New play orders continue after the current count: with 3 songs already present and 2
        // added, the new orders are 4 and 5.
        int base = getSongCountForPlaylist(context, playlist);
        ContentValues[] values = new ContentValues[songs.size()];

        for (int i = 0; i < songs.size(); i++)
        {
            values[i] = new ContentValues();
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i + base + 1);
            // Values are built in the same order as the list, so play order follows list order; an
            // empty list gives an empty bulkInsert.
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, (long) songs.get(i).getId());
        }

        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist);
        ContentResolver cr = context.getContentResolver();
        int count = cr.bulkInsert(uri, values);
        cr.notifyChange(Uri.parse("content://media"), null);
        return count;
    }

    /**
     * gets a name for a given playlist id
     *
     * @param context    the context to query the database in.
     * @param playlistId the playlist id to get name for
     * @return the playlist name
     */
    public static String getNameForPlaylistByPlaylitsId(Context context, long playlistId)
    {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]
                        {MediaStore.Audio.Playlists.NAME}, MediaStore.Audio.Playlists._ID + "=?",
                new String[]
                        {Long.toString(playlistId)}, null);


        if (null != cursor)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    // Returns the name from the first matching row, or null when no playlist has
                    // that id.
                    return (cursor.getString(0));
                }
                return null;
            }
            finally
            {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * deletes a playlist given a playlist id
     *
     * @param context    the context to do this operation in.
     * @param playlistId the playlist id to remove.
     */
    public static void deletePlaylist(Context context, long playlistId)
    {
        // The flag isDefaultPlaylistDeleted is set before the delete whenever the id equals the
        // stored defaultPlaylistId.
        if (CommonUtil.getLong("defaultPlaylistId", "defaultPlaylistId", context) == playlistId)
        {
            CommonUtil.setBoolean("isDefaultPlaylistDeleted", "isDefaultPlaylistDeleted", true, context);
        }
        ContentResolver cr = context.getContentResolver();
        cr.delete(ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId), null, null);
        cr.notifyChange(Uri.parse("content://media"), null);
    }

    /**
     * given the playlist name id for that playlist
     *
     * @param context      the context to do this operation in
     * @param playlistName the playlist name to find the playlist id from.
     * @return the playlist id of the given playlist.
     */
    public static int getIdForPlaylist(Context context, String playlistName)
    {
        String[] projection = new String[]{MediaStore.Audio.Playlists._ID,};
        String selection = MediaStore.Audio.Playlists.NAME + "=?";
        String order = MediaStore.Audio.Playlists.NAME;
        // Name matching here uses the provider's = comparison, and only the first row's id is
        // returned.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, selection, new String[]
                {playlistName}, order);
        // -1 is returned when the cursor is null or no playlist has that name.
        int id = -1;

        if (cursor != null)
        {
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                id = cursor.getInt(0);
            }
            cursor.close();
        }

        return id;
    }

    /**
     * creates a playlist with the given name
     *
     * @param context the context to create the playlsit in.
     * @param name    the name to give the new playlist
     * @return the playlist id to give to this playlist.
     */
    public static long createPlaylistName(Context context, String name)
    {
        long id;
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        resolver.notifyChange(Uri.parse("content://media"), null);
        // The new id is the last path segment of the inserted row's URI, for example a URI ending
        // in /42 gives 42.
        id = Long.parseLong(uri.getLastPathSegment());
        return id;
    }

    /**
     * renames a playlist in the audio the providers.
     *
     * @param context      The context use to do the operation.
     * @param playlistId   the playlist id to rename.
     * @param playlistName the new playlist name.
     */
    public static void renamePlaylist(Context context, long playlistId, String playlistName)
    {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, playlistName);
        // The id is a long, so concatenating it into the selection only ever adds digits and an
        // optional minus sign.
        resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.Playlists._ID + "=" + playlistId, null);
        resolver.notifyChange(Uri.parse("content://media"), null);
    }

    public static boolean checkPlaylistExistAllReady(Context context, String playlistName)
    {
        String[] projection = {MediaStore.Audio.Playlists.NAME};
        String sort = MediaStore.Audio.Playlists.NAME;

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null, null, sort);

        if (cursor != null)
        {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            {
                // The match ignores case, so "downloaded songs" counts as the same name as
                // "Downloaded Songs".
                if (playlistName.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME))))
                {
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Unlike getNameForPlaylistByPlaylitsId, returns an empty string instead of null when no
     * playlist has that id.
     */
    public static final String getNameForPlaylist(Context context, final long id)
    {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]
                        {MediaStore.Audio.Playlists.NAME}, MediaStore.Audio.Playlists._ID + "=?",
                new String[]
                        {Long.toString(id)}, null);

        if (null != cursor)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    return (cursor.getString(0));
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Adds the song stored at songPath to the "Downloaded Songs" playlist, creating that playlist
     * first if no playlist of that name exists; nothing is added when the path has no media row.
     */
    public static void createDownloadPlaylistName(Context context,String songPath){
        String playListName = "Downloaded Songs";
        List<Song>songs = new ArrayList<>();
        // Looked up by the exact name: a playlist whose name differs only in case is another one.
        if (getIdForPlaylist(context, playListName) > -1)
        {
            int playListId = MusicProvider.getIdForPlaylist(context, playListName);
            // A value of -1 from getIdForPlaylist means the query found no row for that exact
            // name.
            if (playListId > -1)
            {
                int songId = MusicProvider.getSongIdUsingSongPath(context,songPath);
                if(songId > -1){
                    Song song = new Song();
                    song.setId(songId);
                    songs.add(song);
                    MusicProvider.addSongsToPlaylist(context, playListId,songs);
                }
            }
        }
        else
        {
            // The new playlist is created before the song lookup, so it exists even if the path is
            // not found.
            Long playListIdNew = MusicProvider.createPlaylistName(context,playListName);
            if (playListIdNew > -1)
            {
                int songId = MusicProvider.getSongIdUsingSongPath(context,songPath);
                if(songId > -1){
                    Song song = new Song();
                    song.setId(songId);
                    songs.add(song);
                    MusicProvider.addSongsToPlaylist(context, playListIdNew,songs);
                }
            }
        }
    }
    /**
     * DATA holds the file path, so songPath must equal the stored path exactly; returns the id of
     * the last matching row, or -1 when there is none.
     */
    public static int getSongIdUsingSongPath(Context context, String songPath){
        int songId = -1;
        String[] projection = {MediaStore.Audio.Media._ID};
        String sort = "";
        ContentResolver cr = context.getContentResolver();
        String selection = MediaStore.Audio.Media.DATA + " = ?";

        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[]{songPath}, sort);


        if (cursor != null)
        {
            if (cursor.moveToFirst()){
                do{
                    songId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                }while (cursor.moveToNext());
            }

            cursor.close();
        }
        return songId;

    }
}
