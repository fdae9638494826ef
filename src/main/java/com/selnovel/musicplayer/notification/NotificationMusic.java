/*
 * Builds and keeps up to date the foreground notification for the current song, with a small and
 * an expanded custom layout showing title, artist, album art and play/pause state, plus previous,
 * next and toggle buttons that send service intents. notifySong stores the context, service and
 * binder on its first call only, gets the MusicService from the binder, registers the channel on
 * Android O and later, then calls startForeground. The two RemoteViews are inflated once and
 * refilled with the current song on each call. The inner receivers act on the same MusicService,
 * so notifySong must have run before they fire.
 */
package com.selnovel.musicplayer.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.selnovel.musicplayer.HomeActivity;
import com.selnovel.musicplayer.R;
import com.selnovel.musicplayer.model.Song;
import com.selnovel.musicplayer.service.MusicService;
import com.selnovel.musicplayer.util.MusicUtil;
import com.selnovel.musicplayer.util.ResourceHelper;

public class NotificationMusic {

    /**
     * A fixed ID means each startForeground call replaces the one notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String TAG = "NotificationMusic";

    private NotificationManager notificationManager = null;
    private int mNotificationColor = 0;

    /**
     * Used both to look up or create the channel and to build the notification, so the two always
     * match.
     */
    private static final String CHANNEL_ID = "com.selnovel.musicplayer.channel";
    /**
     * The context, service and binder are kept from the first notifySong call, and later arguments
     * do not replace them.
     */
    private Context context = null;
    private Service service = null;
    private IBinder iBinder = null;
    private MusicService musicSrv;
    private Song song;

    /**
     * Inflated lazily and reused, so button wiring happens once while text and images are
     * refreshed on every update.
     */
    private RemoteViews mContentViewSmall;
    private RemoteViews mContentViewBig;


    /**
     * Updates the notification.
     */
    public void notifySong(Context context, Service service, IBinder iBinder, Song song) {

        if (this.context == null) {
            this.context = context;
        }

        if (this.service == null) {
            this.service = service;
        }
        // The binder must be a MusicService.MusicBinder, or the cast throws; musicSrv is read by
        // updateRemoteViews and by both receivers.
        if (this.iBinder == null) {
            this.iBinder = iBinder;
            musicSrv = ((MusicService.MusicBinder) iBinder).getService();
        }
        // Set on every call, before createChannel, which reads this field.
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationColor = ResourceHelper.getThemeColor(context, R.attr.colorPrimary, Color.BLACK);

        // Must be assigned before the content views are built, because updateRemoteViews reads it.
        this.song = song;

        Intent homeIntent = new Intent(context.getApplicationContext(), HomeActivity.class);
        homeIntent.setAction(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity to the front instead of
        // stacking a new one.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0, homeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // On API 26 and later a notification with an unregistered channel is not shown, so the
        // channel is ensured before posting.
        if (isAndroidOOrHigher()) {
            createChannel();
        }
        int smallNotificationIcon = R.mipmap.app_icon;

        // Posting with the same ID again updates the notification while the service stays in the
        // foreground.
        service.startForeground(
                NOTIFICATION_ID,
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(smallNotificationIcon)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(intent)
                        .setColor(mNotificationColor)
                        .setCustomContentView(getSmallContentView(context))
                        .setCustomBigContentView(getBigContentView(context))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setOngoing(true)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .build());
    }

    /**
     * Cancels all notifications.
     */
    public static void cancelAll(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private RemoteViews getSmallContentView(Context context) {
        if (mContentViewSmall == null) {
            mContentViewSmall = new RemoteViews(context.getPackageName(), R.layout.remote_view_music_player_small);
            setUpRemoteView(mContentViewSmall);
        }
        updateRemoteViews(mContentViewSmall);
        return mContentViewSmall;
    }

    private RemoteViews getBigContentView(Context context) {
        if (mContentViewBig == null) {
            mContentViewBig = new RemoteViews(context.getPackageName(), R.layout.remote_view_music_player);
            setUpRemoteView(mContentViewBig);
        }
        updateRemoteViews(mContentViewBig);
        return mContentViewBig;
    }

    /**
     * Skip icons and click targets do not depend on the song, so they are set only when a layout
     * is first inflated.
     */
    private void setUpRemoteView(RemoteViews remoteView) {

        remoteView.setImageViewResource(R.id.image_view_play_last, R.mipmap.skip_previous_color);
        remoteView.setImageViewResource(R.id.image_view_play_next, R.mipmap.skip_next_color);

        // Each button's PendingIntent uses request code 0, but the differing actions keep the
        // three intents distinct.
        remoteView.setOnClickPendingIntent(R.id.button_play_last, getPendingIntent("com.selnovel.musicplayer.ACTION.PLAY_PREVIOUS"));
        remoteView.setOnClickPendingIntent(R.id.button_play_next, getPendingIntent("com.selnovel.musicplayer.ACTION.PLAY_NEXT"));
        remoteView.setOnClickPendingIntent(R.id.button_play_toggle, getPendingIntent("com.selnovel.musicplayer.ACTION.PLAY_TOGGLE"));
    }

    /**
     * Needs non-null song and musicSrv; the toggle shows pause while playing and play otherwise,
     * and missing album art falls back to the default bitmap.
     */
    private void updateRemoteViews(RemoteViews remoteView) {
        remoteView.setTextViewText(R.id.text_view_name, song.getTitle());
        remoteView.setTextViewText(R.id.text_view_artist, song.getArtist());
        remoteView.setImageViewResource(R.id.image_view_play_toggle,
                musicSrv.isPlaying() ? R.mipmap.pause_circle_outline_color : R.mipmap.play);
        Bitmap bmp = MusicUtil.getAlbumart(context, song.getId());
        if (bmp == null) {
            remoteView.setImageViewBitmap(R.id.image_view_album, MusicUtil.getDefaultAlbumArt(context));

        } else {
            remoteView.setImageViewBitmap(R.id.image_view_album, bmp);
        }
    }

    private void createChannel() {
        // Returns null when the channel is not registered, so a channel is created only once and
        // then reused.
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
        if (notificationChannel == null) {
            CharSequence channelName = "MediaSession";
            String channelDescription = "MediaSession and MediaPlayer";
            // Low importance posts without sound.
            int channelImportance = NotificationManager.IMPORTANCE_LOW;
            boolean channelEnableVibrate = true;

            // create android channel
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, channelImportance);
            mChannel.setDescription(channelDescription);
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(channelEnableVibrate);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(mChannel);
            Log.d(TAG, "createChannel: New channel created");
        } else {
            Log.d(TAG, "createChannel: Existing channel reused");
        }
    }

    private boolean isAndroidOOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }


    /**
     * Toggles playback on the bound service.
     */
    public class NotificationPlayButtonHandler extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            musicSrv.togglePlayback();
            Log.d(TAG, "createChannel: New channel created" + intent);
        }
    }

    /**
     * Advances to the next track and then starts playing it.
     */
    public class NotificationSkipButtonHandler extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            musicSrv.next(true);
            musicSrv.playSong();
            Log.d(TAG, "createChannel: New channel created" + intent);
        }
    }

    private PendingIntent getPendingIntent(String action) {
        Intent bIntent = new Intent(action);
        // Limits delivery to this app's own package.
        bIntent.setPackage(context.getPackageName());
        // FLAG_IMMUTABLE is only available from API 23; older versions pass no flags.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        return PendingIntent.getService(context, 0, bIntent, flags);
    }
}
