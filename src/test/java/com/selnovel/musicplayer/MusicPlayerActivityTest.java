/*
 * Opens "All Songs" from the home row into MusicPlayerActivity and checks that the screen and
 * MusicService agree. openAllSongs taps the first home row, starts the activity the home screen
 * requested and advances the looper 200 ms. By then the service is playing. playing() asserts that
 * the service plays and reads the title the screen shows, and tap clicks a control and advances
 * the looper 200 ms. The tests cover the first song, an activity with no intent, a player that
 * refuses a song, an empty playlist, the transport buttons, shuffle and repeat at the end of a
 * short song, seeking, the equalizer and sharing.
 */
package com.selnovel.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnovel.musicplayer.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * A playlist opened from the home row plays in MusicPlayerActivity through
 * MusicService, and the player's controls drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest {

    private HomeActivity home;
    private MusicPlayerActivity player;
    private long cityNights;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // The playlist lists them by title: City Nights, Morning Light, River Stones.
        Host.addSong("Morning Light", "Ana Ruiz", "Daybreak", 185000);
        // Only 3000 ms long, so the 3500 ms idles in shuffleAndRepeat carry it past its end.
        Host.addSong("River Stones", "The Low Hills", "Streams", 3000);
        // Kept to build City Nights' content Uri, which the player is told to fail on.
        cityNights = Host.addSong("City Nights", "Kofi Mensah", "Neon", 201000);
        home = Host.startHome().get();
        // Clearing what home started at launch lets later checks of started activities see only
        // what the test caused.
        shadowOf(home).clearNextStartedActivities();
    }

    private void openAllSongs() {
        ScreenSteps.row((RecyclerView) home.findViewById(R.id.playlistRecyclerView), 0).performClick();
        player = ScreenSteps.open(home, MusicPlayerActivity.class);
        // idleFor moves the looper's clock, so delayed work posted while the activity starts and
        // playback begins runs within these 200 ms.
        idle(200);
    }

    private String playing() {
        assertTrue(Host.service.isPlaying());
        // The strip's items use the same id; the screen's title is the view just above the seek bar.
        View seekBar = player.findViewById(R.id.seekBar);
        ViewGroup box = (ViewGroup) seekBar.getParent();
        // The title is found as the sibling just before the seek bar, so a layout that moves it
        // would break this lookup.
        return ((TextView) box.getChildAt(box.indexOfChild(seekBar) - 1)).getText().toString();
    }

    private void tap(int id) {
        player.findViewById(id).performClick();
        idle(200);
    }

    @Test
    public void playlistFromHomeRowPlaysItsFirstSong() {
        openAllSongs();
        assertEquals("City Nights", playing());
        assertEquals("All Songs", ((TextView) player.findViewById(R.id.headerTextView)).getText().toString());
        assertEquals(3, ((RecyclerView) player.findViewById(R.id.musicPlayerRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void openedWithoutTheServiceShowsAnEmptyScreen() {
        // Built with no intent from the home row, so it has no playlist and its header text stays
        // empty.
        MusicPlayerActivity bare = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        assertEquals("", ((TextView) bare.findViewById(R.id.headerTextView)).getText().toString());
    }

    @Test
    public void songThePlayerMayNotReadStopsTheServiceWithoutPlaying() {
        // The shadow player throws this SecurityException when its data source is set to City
        // Nights' Uri, the first song "All Songs" plays.
        ShadowMediaPlayer.addException(DataSource.toDataSource(home, ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cityNights)), new SecurityException("no access"));
        openAllSongs();
        assertFalse(Host.service.isPlaying());
        assertTrue(shadowOf(Host.service).isStoppedBySelf());
    }

    @Test
    public void playlistEmptiedBeforeTheRowReloadsShowsToast() {
        // The songs leave the media store; the row reloads only when the main looper runs the
        // observer, so a tap before that finds "All Songs" empty.
        home.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        ScreenSteps.row((RecyclerView) home.findViewById(R.id.playlistRecyclerView), 0).performClick();
        assertEquals("Playlist is empty", ShadowToast.getTextOfLatestToast());
        // The toast is all that happens: the home screen starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void playPauseNextAndPreviousWrapping() {
        openAllSongs();
        // The first tap pauses; the second resumes the same song.
        tap(R.id.playPauseImageButton);
        assertFalse(Host.service.isPlaying());
        assertEquals(MusicService.ServiceState.Paused, Host.service.serviceState);
        tap(R.id.playPauseImageButton);
        assertEquals("City Nights", playing());
        tap(R.id.nextImageButton);
        assertEquals("Morning Light", playing());
        // Previous from Morning Light (index 1) goes to City Nights (0), and previous again wraps
        // to River Stones (2). Next from 2 wraps back to 0.
        tap(R.id.prevImageButton);
        tap(R.id.prevImageButton);
        assertEquals("River Stones", playing());
        tap(R.id.nextImageButton);
        assertEquals("City Nights", playing());
    }

    @Test
    public void shuffleAndRepeat() {
        openAllSongs();
        tap(R.id.shuffleImageButton);
        assertEquals("Shuffle on.", ShadowToast.getTextOfLatestToast());
        tap(R.id.nextImageButton);
        // Expects shuffle's next pick to differ from the song that was playing.
        assertFalse("City Nights".equals(playing()));
        // However often the 3 s song ends, the shuffle pick after it plays, the first song too.
        for (int i = 0; i < 10; i++) {
            ScreenSteps.row((RecyclerView) player.findViewById(R.id.musicPlayerRecyclerView), 2).performClick();
            // The 3500 ms idle outlasts the 3000 ms song, so its completion and the pick that
            // follows happen inside it.
            idle(3500);
            assertTrue(Host.service.isPlaying());
        }
        tap(R.id.shuffleImageButton);
        assertEquals("Shuffle off.", ShadowToast.getTextOfLatestToast());

        // The last song (3 s) ends: without repeat the first song waits paused, with it the first
        // song plays.
        ScreenSteps.row((RecyclerView) player.findViewById(R.id.musicPlayerRecyclerView), 2).performClick();
        idle(3500);
        // Without repeat, the end of the last song leaves the service not playing.
        assertFalse(Host.service.isPlaying());
        tap(R.id.playPauseImageButton);
        assertEquals("City Nights", playing());
        tap(R.id.repeatImageButton);
        assertEquals("Repeating all songs.", ShadowToast.getTextOfLatestToast());
        // With repeat on, River Stones' end plays index 0 again instead of stopping.
        ScreenSteps.row((RecyclerView) player.findViewById(R.id.musicPlayerRecyclerView), 2).performClick();
        idle(3500);
        assertEquals("City Nights", playing());
    }

    @Test
    public void seekAndTapInTheStrip() {
        openAllSongs();
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        int x = seekBar.getWidth() / 2;
        // A down and up at half the bar's width asks for the middle of City Nights. At 201000 ms
        // that is about 100500 ms, hence 100000 with a 5000 ms margin.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        // The bar catches up with the player on its next refresh.
        idle(50);
        assertEquals(100000, Host.service.getPosition(), 5000);
        // The bar's progress is expected to match the player's position in milliseconds, within
        // 100.
        assertEquals(Host.service.getPosition(), seekBar.getProgress(), 100);
        ScreenSteps.row((RecyclerView) player.findViewById(R.id.musicPlayerRecyclerView), 1).performClick();
        idle(200);
        assertEquals("Morning Light", playing());
        // Strip row 1 is Morning Light, and the service's position moves to it.
        assertEquals(1, Host.service.getCurrentSongPosition());
    }

    @Test
    public void equalizerWithoutAppAndShare() {
        openAllSongs();
        tap(R.id.equalizeImageButton);
        // Nothing in the test environment resolves the equalizer intent, so the app falls back to
        // this toast.
        assertEquals("No app found to handle equalizer", ShadowToast.getTextOfLatestToast());
        tap(R.id.shareImageButton);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is the current song's media store content Uri, built from its id.
        assertEquals(Uri.parse("content://media/external/audio/media/" + Host.service.getCurrentSong().getId()),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static void idle(long ms) {
        // Runs main-looper tasks due within the given time, advancing the clock that far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
