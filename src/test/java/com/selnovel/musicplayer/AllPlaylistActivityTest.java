/*
 * Drives the screen that lists every playlist, with a media store of three songs and an empty
 * "Road Trip" playlist created before the home screen starts. setUp reaches the screen through the
 * home screen's view-all button, so home, screen and list are shared by every test. The popup
 * helper taps a row's menu for the rename and delete tests. Renaming runs the rename screen
 * separately and hands its result back by hand. Deleting is checked on this screen, on the home
 * screen and on a fresh home start.
 */
package com.selnovel.musicplayer;

import static com.selnovel.musicplayer.ScreenSteps.open;
import static com.selnovel.musicplayer.ScreenSteps.row;
import static com.selnovel.musicplayer.ScreenSteps.started;
import static com.selnovel.musicplayer.ScreenSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.selnovel.musicplayer.model.MusicProvider;
import com.selnovel.musicplayer.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/**
 * The home screen's "view all" of the playlists: "All Songs" (made at the first run) and an
 * empty "Road Trip".
 */
@RunWith(RobolectricTestRunner.class)
public class AllPlaylistActivityTest {

    private HomeActivity home;
    private AllPlaylistActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Host.addThreeSongs();
        // Written straight to the provider before the home screen starts, so it exists with no
        // songs while "All Songs" gets the three.
        MusicProvider.createPlaylistName(RuntimeEnvironment.getApplication(), "Road Trip");
        home = Host.startHome().get();
        home.findViewById(R.id.viewAllPlaylistButton).performClick();
        // The click only records a start request from home; open brings that screen up.
        screen = open(home, AllPlaylistActivity.class);
        // Runs queued main-thread work so the list is filled before the RecyclerView is read.
        shadowOf(Looper.getMainLooper()).idle();
        list = (RecyclerView) screen.findViewById(R.id.allPlaylistRecyclerView);
    }

    @Test
    public void showsSongCountAndPlayTimeAndOpensAPlaylist() {
        assertEquals(Arrays.asList("All Songs", "Road Trip"), texts(list, R.id.playlistNameTextView));
        // The play time is the sum of the three durations: 185000 + 242000 + 201000 = 628000 ms,
        // which is 628 s or 10 min 28 s; "Road Trip" has no songs, so 0 and 00:00:00.
        assertEquals(Arrays.asList("Songs: 3   Play time: 00:10:28", "Songs: 0   Play time: 00:00:00"),
                texts(list, R.id.songCountAndDurationTextView));

        // Clears earlier start requests so the null check below sees only what the tap on the
        // empty row started.
        shadowOf(screen).clearNextStartedActivities();
        row(list, 1).performClick();
        assertEquals("Playlist is empty", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // No song played yet, so the home screen passed no binder and this screen bound the service.
        row(list, 0).performClick();
        open(screen, MusicPlayerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Host.service is the instance startHome's bindService built, so the player's binding
        // reaches the one service asserted on here.
        assertEquals(MusicService.ServiceState.Playing, Host.service.serviceState);
        assertEquals("City Nights", Host.service.getCurrentSong().getTitle());
    }

    @Test
    public void renameRejectsAnEmptyAndATakenNameThenRenames() {
        // Row 1 is "Road Trip"; the returned intent is what the screen sent, so the rename screen
        // is built with it.
        Intent request = popup(1, R.id.renamePlaylistItem, RenamePlaylistActivity.class);
        RenamePlaylistActivity rename = Robolectric.buildActivity(RenamePlaylistActivity.class, request).setup().get();
        EditText name = (EditText) rename.findViewById(R.id.playlistNameEditText);

        rename.findViewById(R.id.createPlaylistButton).performClick();
        assertEquals("Please provide a playlist name.", name.getError().toString());

        // A lower-case copy of an existing name is still refused and the screen stays open, so the
        // taken-name check ignores case.
        name.setText("all songs");
        rename.findViewById(R.id.createPlaylistButton).performClick();
        assertEquals("all songs name already exists for a playlist. Please provide a different name.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());

        name.setText("Summer Drive");
        rename.findViewById(R.id.createPlaylistButton).performClick();
        assertTrue(rename.isFinishing());
        // The finished screen's result is not passed back on its own; receiveResult hands its code
        // and intent to this screen, which then lists the new name.
        shadowOf(screen).receiveResult(request, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals(Arrays.asList("All Songs", "Summer Drive"), texts(list, R.id.playlistNameTextView));
        // -1 means no playlist has that name any more, so the old name was replaced rather than a
        // playlist added.
        assertEquals(-1, MusicProvider.getIdForPlaylist(screen, "Road Trip"));
    }

    @Test
    public void deletingAllSongsIsRememberedAtTheNextStart() throws Exception {
        // Deleting starts no screen, so no class is passed and popup returns null.
        popup(0, R.id.deletePlaylistItem, null);
        assertEquals(Collections.singletonList("Road Trip"), texts(list, R.id.playlistNameTextView));
        // The home row drops it too.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.playlistRecyclerView)).getAdapter().getItemCount());

        // A second home start over the same provider must not make "All Songs" again, so the
        // deletion outlasts the first run.
        HomeActivity next = Host.startHome().get();
        assertFalse(MusicProvider.checkPlaylistExistAllReady(next, "All Songs"));
        assertEquals(0, ((RecyclerView) next.findViewById(R.id.playlistRecyclerView)).getAdapter().getItemCount());
    }

    /**
     * Taps a row's popup button and an item of its menu; returns the screen the item started.
     */
    private Intent popup(int position, int itemId, Class<? extends Activity> opens) {
        // The row's button shows a popup menu; its item listener is called directly with the
        // chosen item.
        row(list, position).findViewById(R.id.popUpImageButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        return opens == null ? null : started(screen, opens);
    }
}
