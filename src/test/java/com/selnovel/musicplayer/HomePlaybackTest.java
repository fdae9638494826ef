/*
 * Checks the home screen after a three-song media store is set up: the first run with the storage
 * permission allowed, already held or denied, then playback controls once "All Songs" plays.
 * startHome answers the permission request; an allowed grant stays on the application, so a later
 * start asks nothing. playAllSongsAndComeBack drives the home and player lifecycles in the order
 * of going to the player and back. The two playback tests build on it: one on the bottom bar, one
 * on the current-playlist row after the service is unbound and bound again. shown and text read
 * views by id; idle moves the main looper's clock on.
 */
package com.selnovel.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnovel.musicplayer.model.MusicProvider;
import com.selnovel.musicplayer.model.Playlist;
import com.selnovel.musicplayer.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The home screen: the first run with the storage permission allowed or denied, and
 * the bottom bar and current-playlist row once a playlist plays.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePlaybackTest {

    @Before
    public void setUp() {
        Host.setUp();
        Host.addThreeSongs();
    }

    private static boolean shown(HomeActivity home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void allowedFirstRunCreatesAllSongsOnce() throws Exception {
        // Passing true grants the requested permissions on the application, and that grant is
        // still there for the second start below.
        HomeActivity home = Host.startHome(true).get();
        assertEquals(123, shadowOf(home).getLastRequestedPermission().requestCode);
        RecyclerView row = (RecyclerView) home.findViewById(R.id.playlistRecyclerView);
        assertEquals(1, row.getAdapter().getItemCount());
        assertFalse(shown(home, R.id.emptyPlaylistLabelTextView));
        List<Playlist> playlists = MusicProvider.getPlaylists(home);
        assertEquals("All Songs", playlists.get(0).getName());
        // All three songs in the store go into "All Songs".
        assertEquals(3, playlists.get(0).getSongIds().size());

        // The next start has the permission: it asks nothing and makes no second "All Songs".
        HomeActivity again = Host.startHome(true).get();
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(1, MusicProvider.getPlaylists(again).size());
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.playlistRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void firstRunWithPermissionHeldShowsAllSongs() throws Exception {
        // With the permission granted before the start, nothing is asked, yet "All Songs" is still
        // made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Host.startHome(true).get();
        assertNull(shadowOf(home).getLastRequestedPermission());
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.playlistRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void deniedFirstRunShowsToast() throws Exception {
        // Denying leaves no playlist, so the empty label shows along with the toast.
        HomeActivity home = Host.startHome(false).get();
        assertEquals("Permission denied. App will not work.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MusicProvider.getPlaylists(home).size());
        assertTrue(shown(home, R.id.emptyPlaylistLabelTextView));
    }

    /**
     * Opens "All Songs" from the playlist row, then goes back from the player to the home screen.
     */
    private static HomeActivity playAllSongsAndComeBack() throws Exception {
        ActivityController<HomeActivity> controller = Host.startHome();
        HomeActivity home = controller.get();
        // The bottom bar stays hidden until something plays.
        assertFalse(shown(home, R.id.bottomBarMusicControl));
        ScreenSteps.row((RecyclerView) home.findViewById(R.id.playlistRecyclerView), 0).performClick();
        // Pause home, set up the player, stop home, then pause the player, bring home back and
        // destroy the player: the order of going to the player and back.
        controller.pause();
        ActivityController<MusicPlayerActivity> player = Robolectric.buildActivity(MusicPlayerActivity.class,
                ScreenSteps.started(home, MusicPlayerActivity.class)).setup();
        controller.stop();
        // Lets the player's delayed work run, at 200 ms on the looper clock, before it is paused.
        idle(200);
        player.pause();
        controller.restart().resume();
        player.stop().destroy();
        // Lets the resumed home screen pick up the playing song before the caller reads its views.
        idle(200);
        return home;
    }

    @Test
    public void bottomBarShowsCurrentSongTogglesAndOpensPlayer() throws Exception {
        HomeActivity home = playAllSongsAndComeBack();
        assertTrue(shown(home, R.id.bottomBarMusicControl));
        assertTrue(shown(home, R.id.currentPlaylistLL));
        assertEquals("City Nights", text(home, R.id.text_view_name));
        assertEquals("Kofi Mensah", text(home, R.id.text_view_artist));
        // Each tap flips playback, so two taps pause and then resume the service.
        home.findViewById(R.id.image_view_play_toggle).performClick();
        assertFalse(Host.service.isPlaying());
        home.findViewById(R.id.image_view_play_toggle).performClick();
        assertTrue(Host.service.isPlaying());

        home.findViewById(R.id.bottomBarMusicControl).performClick();
        MusicPlayerActivity reopened = ScreenSteps.open(home, MusicPlayerActivity.class);
        idle(200);
        assertEquals("All Songs", ((TextView) reopened.findViewById(R.id.headerTextView)).getText().toString());
        // Reopening the player from the bar keeps the same song at position 0 instead of starting
        // the playlist again.
        assertEquals("City Nights", Host.service.getCurrentSong().getTitle());
        assertEquals(0, Host.service.getCurrentSongPosition());
    }

    @Test
    public void songTappedInCurrentPlaylistRowPlaysAlsoOnceTheServiceIsBoundAgain() throws Exception {
        HomeActivity home = playAllSongsAndComeBack();
        // What the system does when the last client unbinds, then one binds again.
        Intent bind = new Intent(home, MusicService.class);
        // onUnbind returning true is what makes the system later call onRebind, so the rebind
        // happens only then.
        if (Host.service.onUnbind(bind)) {
            Host.service.onRebind(bind);
        }
        // The current-playlist row at index 2 is "River Stones"; tapping it after the rebind must
        // still start that song.
        ScreenSteps.row((RecyclerView) home.findViewById(R.id.currentPlaylistRecyclerView), 2).performClick();
        ScreenSteps.open(home, MusicPlayerActivity.class);
        idle(200);
        assertEquals("River Stones", Host.service.getCurrentSong().getTitle());
        assertTrue(Host.service.isPlaying());
    }

    /**
     * idleFor moves the main looper's clock forward by ms and runs each task due within that time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
