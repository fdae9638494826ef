/*
 * Drives the screen that shows the playing playlist, with a fourth song added so filters match
 * more than one row. setUp plays "All Songs" from the home screen, skips to the second song and
 * records MusicService as running before opening the screen through the home screen's view-all
 * button. One test filters the rows by title and by artist; the other checks off rows and removes
 * them. The removal is checked in the list, in the stored "All Songs" playlist, and in the
 * service's queue and current position. The list updates later than the taps, so the tests wait on
 * the adapter with await.
 */
package com.selnovel.musicplayer;

import static com.selnovel.musicplayer.ScreenSteps.await;
import static com.selnovel.musicplayer.ScreenSteps.open;
import static com.selnovel.musicplayer.ScreenSteps.play;
import static com.selnovel.musicplayer.ScreenSteps.row;
import static com.selnovel.musicplayer.ScreenSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnovel.musicplayer.model.MusicProvider;
import com.selnovel.musicplayer.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home screen's "view all" of the current playlist, opened while "All Songs" plays.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentPlaylistActivityTest {

    private HomeActivity home;
    private CurrentPlaylistActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Host.addThreeSongs();
        // This song shares its artist with "Morning Light" and "Night" with "City Nights", so each
        // filter below matches two rows.
        Host.addSong("Night Train", "Ana Ruiz", "Daybreak", 199000);
        home = Host.startHome().get();
        MusicPlayerActivity player = play(home);
        // The second song plays, so removing the first one moves its place in the queue.
        player.findViewById(R.id.nextImageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Makes ActivityManager report MusicService as running, in the foreground if its playback
        // notification is up, after the skip changed its state.
        Host.reportRunningService();
        home.findViewById(R.id.viewAllCurrentPlaylistButton).performClick();
        screen = open(home, CurrentPlaylistActivity.class);
        list = (RecyclerView) screen.findViewById(R.id.currentPlaylistVRecyclerView);
    }

    @Test
    public void filtersByTitleAndByArtist() throws Exception {
        assertEquals("All Songs", ((TextView) screen.findViewById(R.id.headerTextView)).getText().toString());
        EditText filter = (EditText) screen.findViewById(R.id.filterEditText);

        filter.setText("night");
        // "night" matches two titles regardless of case, so the wait ends once the filter has run.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("City Nights", "Night Train"), texts(list, R.id.songTittleTextView));

        filter.setText("RUIZ");
        // The previous filter also left two rows, so the count cannot show this one applied; the
        // wait is on a title only the artist match brings in.
        await(() -> texts(list, R.id.songTittleTextView).contains("Morning Light"));
        assertEquals(Arrays.asList("Morning Light", "Night Train"), texts(list, R.id.songTittleTextView));

        filter.setText("");
        // An empty filter brings back all four songs.
        await(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void removesCheckedSongsFromPlaylistAndQueueButNotThePlayingOne() throws Exception {
        assertEquals("Morning Light", Host.service.getCurrentSong().getTitle());
        // Row 1 holds the playing song, so its box is disabled and it cannot be removed.
        assertFalse(row(list, 1).findViewById(R.id.checkBox).isEnabled());
        View remove = screen.findViewById(R.id.removeSongsButton);
        // The remove button stays hidden until a box is checked.
        assertEquals(View.GONE, remove.getVisibility());

        row(list, 0).findViewById(R.id.checkBox).performClick();
        row(list, 3).findViewById(R.id.checkBox).performClick();
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        await(() -> list.getAdapter().getItemCount() == 2);

        List<String> left = Arrays.asList("Morning Light", "Night Train");
        assertEquals(left, texts(list, R.id.songTittleTextView));
        assertEquals(View.GONE, remove.getVisibility());
        long allSongs = MusicProvider.getIdForPlaylist(screen, "All Songs");
        // The removal must reach the stored playlist and the service's queue as well as the list.
        assertEquals(left, titles(MusicProvider.getSongListFromPlaylistById(screen, allSongs).getSongs()));
        assertEquals(left, titles(Host.service.getList()));
        // The playing song keeps its place at the head of the shorter queue.
        assertEquals(0, Host.service.getCurrentSongPosition());
        assertEquals("Morning Light", Host.service.getCurrentSong().getTitle());
    }

    /**
     * Reduces songs to their titles in order, so lists from the adapter, the provider and the
     * service compare as plain strings.
     */
    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }
}
