// Stand-in for the device's media scanner, which Robolectric does not have (its own
// MediaScannerConnection shadow only records the paths and never calls back). Like the device's
// scanner, scanFile adds each file as an audio row to the media store (here the MediaStore
// stand-in, stubs.MediaStoreProvider): its path, and title, artist, album and duration read from
// the file's tags with mp3agic (the file name for the title when it has no tag), then calls the
// listener with the path and the new row's Uri.
package stubs;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            String name = new File(path).getName();
            String title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
            String artist = MediaStore.UNKNOWN_STRING;
            String album = MediaStore.UNKNOWN_STRING;
            long duration = 0;
            try {
                Mp3File mp3File = new Mp3File(path);
                duration = mp3File.getLengthInMilliseconds();
                // An ID3v2 tag is read through the same getters as an ID3v1 tag.
                ID3v1 tag = mp3File.hasId3v2Tag() ? mp3File.getId3v2Tag()
                        : mp3File.hasId3v1Tag() ? mp3File.getId3v1Tag() : null;
                if (tag != null && tag.getTitle() != null) {
                    title = tag.getTitle();
                }
                if (tag != null && tag.getArtist() != null) {
                    artist = tag.getArtist();
                }
                if (tag != null && tag.getAlbum() != null) {
                    album = tag.getAlbum();
                }
            } catch (Exception e) {
                // Not an MP3 the tag library reads: listed by its file name, as the scanner would.
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, path);
            values.put(MediaStore.Audio.Media.TITLE, title);
            values.put(MediaStore.Audio.Media.ARTIST, artist);
            values.put(MediaStore.Audio.Media.ALBUM, album);
            values.put(MediaStore.Audio.Media.DURATION, duration);
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
