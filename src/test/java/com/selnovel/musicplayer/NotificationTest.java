/*
 * Checks the foreground notification MusicService posts once "All Songs" plays, and that the
 * notification's buttons and media-button broadcasts reach the service. setUp seeds songs with
 * Host.addThreeSongs, opens the first home playlist in MusicPlayerActivity and idles 200 ms. Each
 * step first sends an intent, by a notification click, a direct startService call or a broadcast.
 * It then calls Host.deliverServiceStarts and idles, so the service has handled the intent before
 * the assertions read its state.
 */
package com.selnovel.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnovel.musicplayer.notification.NotificationBroadcast;
import com.selnovel.musicplayer.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Playback posts the notification; its buttons and the media buttons drive MusicService.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
        Host.addThreeSongs();
        HomeActivity home = Host.startHome().get();
        Host.deliverServiceStarts();
        ScreenSteps.row((RecyclerView) home.findViewById(R.id.playlistRecyclerView), 0).performClick();
        ScreenSteps.open(home, MusicPlayerActivity.class);
        idle(200);
    }

    private View notificationView() {
        // Inflates the last foreground notification's big view into a fresh FrameLayout, so each
        // call reflects the newest notification and its buttons can be clicked.
        Notification notification = shadowOf(Host.service).getLastForegroundNotification();
        // The notification is expected to be posted under foreground id 1.
        assertEquals(1, shadowOf(Host.service).getLastForegroundNotificationId());
        return notification.bigContentView.apply(app, new FrameLayout(app));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void playbackPostsNotificationWhoseButtonsDriveTheService() {
        View view = notificationView();
        assertEquals("City Nights", text(view, R.id.text_view_name));
        assertEquals("Kofi Mensah", text(view, R.id.text_view_artist));

        // A click on the inflated button fires its pending intent; deliverServiceStarts and the
        // idle then let the service move to the next song.
        view.findViewById(R.id.button_play_next).performClick();
        Host.deliverServiceStarts();
        idle(200);
        assertEquals("Morning Light", text(notificationView(), R.id.text_view_name));

        notificationView().findViewById(R.id.button_play_toggle).performClick();
        Host.deliverServiceStarts();
        assertFalse(Host.service.isPlaying());
        // After the pause, play_last from Morning Light goes back to City Nights and plays it.
        notificationView().findViewById(R.id.button_play_last).performClick();
        Host.deliverServiceStarts();
        idle(200);
        assertEquals("City Nights", text(notificationView(), R.id.text_view_name));
    }

    @Test
    public void stopActionPausesAndStopsTheService() {
        // The stop action is sent straight to the service as a start intent rather than through a
        // notification button.
        app.startService(new Intent(app, MusicService.class).setAction(MusicService.ACTION_STOP_SERVICE));
        Host.deliverServiceStarts();
        assertFalse(Host.service.isPlaying());
        assertTrue(shadowOf(Host.service).isForegroundStopped());
        assertTrue(shadowOf(Host.service).isStoppedBySelf());
    }

    private void press(int keyCode) {
        // Each key is sent as a down and then an up event, addressed to NotificationBroadcast by
        // class name.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .setClassName(app, NotificationBroadcast.class.getName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        }
        // idle(0) runs the queued broadcasts first, so the service starts they cause exist before
        // deliverServiceStarts.
        idle(0);
        Host.deliverServiceStarts();
        idle(200);
    }

    @Test
    public void mediaButtonsDriveTheService() {
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        // Next from position 0 moves to 1.
        assertEquals(1, Host.service.getCurrentSongPosition());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        // Two presses of previous go from 1 to 0, then wrap to the last song, River Stones.
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("River Stones", Host.service.getCurrentSong().getTitle());
        // The headset hook toggles playback like play/pause: this press pauses and the next press
        // resumes.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(Host.service.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(Host.service.isPlaying());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
