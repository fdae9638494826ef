package com.selnovel.musicplayer.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.amazon.controller.AnalyticsApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;
import com.selnovel.musicplayer.R;
import com.selnovel.musicplayer.model.MusicProvider;
import com.selnovel.musicplayer.service.MusicService;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import at.huber.youtubeExtractor.VideoMeta;

/**
 * Static helpers of the music screens and the service: storage permission, service state, album
 * art, time format, analytics and the tags of downloaded songs.
 */
public class MusicUtil {

    /**
     * HomeActivity.onRequestPermissionsResult handles the answer under this code.
     */
    public static final int PERMISSION_REQUEST_CODE = 123;

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * Returns true when the storage permission is held. Otherwise it asks for it and returns
     * false; the answer arrives in the activity's onRequestPermissionsResult.
     */
    public static boolean checkPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        return false;
    }

    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MusicService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only while MusicService runs as a foreground service, that is while its playback
     * notification is up.
     */
    public static boolean isServiceRunningForground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MusicService.class.getName().equals(service.service.getClassName())) {
                return service.foreground;
            }
        }
        return false;
    }

    /**
     * The media store's album-art URI for the given id, for example 42 gives
     * content://media/external/audio/albumart/42.
     */
    public static Uri getAlbumartUriBySongId(long songId) {
        return ContentUris.withAppendedId(ALBUM_ART_URI, songId);
    }

    /**
     * Returns null when the media store has no art for the song.
     */
    public static Bitmap getAlbumart(Context context, long songId) {
        Bitmap bitmap = null;
        try {
            ParcelFileDescriptor pfd = context.getContentResolver()
                    .openFileDescriptor(getAlbumartUriBySongId(songId), "r");
            if (pfd != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                pfd.close();
            }
        } catch (Exception e) {
            // No art file for this song.
        }
        return bitmap;
    }

    public static Bitmap getDefaultAlbumArt(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.placeholder_playlist);
    }

    /**
     * Songs without art show the placeholder.
     */
    public static void setImageUsingGlide(Context context, Uri uri, ImageView imageView) {
        Glide.with(context).load(uri)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.mipmap.placeholder_playlist)
                        .error(R.mipmap.placeholder_playlist))
                .into(imageView);
    }

    public static void setImageUsingGlidePlaylist(Context context, Uri uri, ImageView imageView) {
        setImageUsingGlide(context, uri, imageView);
    }

    public static void setImageUsingGlidePlaylist(Context context, Drawable drawable, ImageView imageView) {
        Glide.with(context).load(drawable)
                .into(imageView);
    }

    /**
     * For example 3723000 ms gives "01:02:03".
     */
    public static String convertMiliSecToHHMMSSFormat(long milliseconds) {
        long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * The application's shared tracker.
     */
    public static Tracker initialiseTracker(AnalyticsApplication application) {
        return application.getDefaultTracker();
    }

    public static void screenTracker(Tracker tracker, String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void eventTracker(Tracker tracker, String category, String action) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    /**
     * Writes the video's title and author into the file's ID3v2 tag, then has the media scanner
     * scan the file; once scanned, the song is added to the "Downloaded Songs" playlist. Runs off
     * the main thread. A file whose tags cannot be written is still scanned.
     */
    public static void editMetaData(Context context, File file, VideoMeta videoMeta) {
        String path = file.getAbsolutePath();
        try {
            Mp3File mp3File = new Mp3File(file);
            ID3v2 id3v2Tag;
            if (mp3File.hasId3v2Tag()) {
                id3v2Tag = mp3File.getId3v2Tag();
            } else {
                id3v2Tag = new ID3v24Tag();
                mp3File.setId3v2Tag(id3v2Tag);
            }
            id3v2Tag.setTitle(videoMeta.getTitle());
            id3v2Tag.setArtist(videoMeta.getAuthor());
            // mp3agic cannot save over the file it read, so the tagged copy is written beside it
            // and then takes its place.
            File taggedFile = new File(path + ".tmp");
            mp3File.save(taggedFile.getAbsolutePath());
            file.delete();
            taggedFile.renameTo(file);
        } catch (IOException | UnsupportedTagException | InvalidDataException | NotSupportedException e) {
            e.printStackTrace();
        }

        // The application context, because a receiver's context may not bind the scanner service.
        final Context appContext = context.getApplicationContext();
        MediaScannerConnection.scanFile(appContext, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scannedPath, Uri uri) {
                        MusicProvider.createDownloadPlaylistName(appContext, scannedPath);
                    }
                });
    }
}
