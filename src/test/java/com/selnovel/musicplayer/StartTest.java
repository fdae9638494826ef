/*
 * Starts the home screen under Robolectric on a media store seeded by Host, then checks and prints
 * what it shows. The test seeds Host, starts HomeActivity and polls until the deals request has
 * settled. It then builds a text picture of the screen with describe and compares the playlist row
 * and the songs of "All Songs" with fixed lists. describe and the row assertion read recycler rows
 * through rowTexts, which forces a layout wide enough that each adapter item gets a child view.
 * The song titles come from MusicProvider, not from the screen.
 */
package com.selnovel.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnovel.musicplayer.model.MusicProvider;
import com.selnovel.musicplayer.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: the host's part (Host), three songs in the media store, then the launcher's activity
 * with its storage permission allowed. Prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void homeScreenShowsAllSongsHoldingTheAddedSongs() throws Exception {
        Host.setUp();
        Host.addThreeSongs();

        HomeActivity home = Host.startHome().get();
        // Waiting first means the deals line of the printout shows the fetched rows rather than
        // "(loading)".
        waitForDeals(home);

        System.out.println(describe(home));

        // The playlist row must hold exactly one item, named "All Songs". Any other or extra
        // playlist fails here.
        assertEquals(Arrays.asList("All Songs"),
                rowTexts((RecyclerView) home.findViewById(R.id.playlistRecyclerView), R.id.playlistNameTextView));
        List<String> titles = new ArrayList<>();
        // The playlist is found by name, and its songs are read back from the provider. The
        // expected order is simply the order MusicProvider returns.
        long allSongsId = MusicProvider.getIdForPlaylist(home, "All Songs");
        for (Song song : MusicProvider.getSongListFromPlaylistById(home, allSongsId).getSongs()) {
            titles.add(song.getTitle());
        }
        assertEquals(Arrays.asList("City Nights", "Morning Light", "River Stones"), titles);
    }

    /**
     * The deals row fetches from the stub server on a background thread; its progress bar hides
     * when the answer is in. Gives up after ten seconds.
     */
    private static void waitForDeals(HomeActivity home) throws InterruptedException {
        View progressBar = home.findViewById(R.id.progressBar);
        // There are at most 500 passes of a 20 ms sleep, so about ten seconds. On timeout the loop
        // just ends and the test goes on with the bar still visible.
        for (int i = 0; i < 500; i++) {
            // Idling first runs whatever the background fetch has posted to the main thread, so
            // the visibility check sees its result.
            shadowOf(Looper.getMainLooper()).idle();
            if (progressBar.getVisibility() != View.VISIBLE) {
                return;
            }
            Thread.sleep(20);
        }
    }

    private static String describe(HomeActivity home) {
        StringBuilder screen = new StringBuilder();
        screen.append("Header: ").append(text(home, R.id.headerTextView)).append('\n');

        screen.append("Playlists:");
        // isShown is true only when the view and all its ancestors are visible, so a label inside
        // a hidden section is not printed.
        if (home.findViewById(R.id.emptyPlaylistLabelTextView).isShown()) {
            screen.append(' ').append(text(home, R.id.emptyPlaylistLabelTextView));
        }
        for (String name : rowTexts((RecyclerView) home.findViewById(R.id.playlistRecyclerView),
                R.id.playlistNameTextView)) {
            int count = MusicProvider.getSongCountForPlaylist(home, MusicProvider.getIdForPlaylist(home, name));
            screen.append(" [").append(name).append(", ").append(count).append(" songs]");
        }
        screen.append('\n');

        screen.append("Current playlist:");
        // Rows of the current playlist use the same text id as playlist rows.
        if (home.findViewById(R.id.currentPlaylistLL).isShown()) {
            for (String title : rowTexts((RecyclerView) home.findViewById(R.id.currentPlaylistRecyclerView),
                    R.id.playlistNameTextView)) {
                screen.append(" [").append(title).append(']');
            }
        } else {
            screen.append(" (hidden)");
        }
        screen.append('\n');

        screen.append("Deals:");
        // Each label is added on its own, so the line can carry both, one or neither.
        for (int id : new int[]{R.id.emptyAmazonLabelTextView, R.id.internetAmazonLabelTextView}) {
            if (home.findViewById(id).isShown()) {
                screen.append(' ').append(text(home, id));
            }
        }
        if (home.findViewById(R.id.progressBar).isShown()) {
            screen.append(" (loading)");
        }
        for (String title : rowTexts((RecyclerView) home.findViewById(R.id.amazonDealRecyclerView),
                R.id.playlistNameTextView)) {
            screen.append(" [").append(title).append(']');
        }
        screen.append('\n');

        screen.append("Bottom bar:");
        // Shows "name - artist" only while the bar is displayed.
        if (home.findViewById(R.id.bottomBarMusicControl).isShown()) {
            screen.append(' ').append(text(home, R.id.text_view_name))
                    .append(" - ").append(text(home, R.id.text_view_artist));
        } else {
            screen.append(" (hidden)");
        }
        return screen.toString();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * The texts of a row's items, laying the row out wide enough for all of them.
     */
    private static List<String> rowTexts(RecyclerView row, int textId) {
        // A RecyclerView creates children only for items that fit its size. When some are missing,
        // for example three items and one child, it is laid out exactly 4000 by 600 so all three
        // bind. A row that already has every child keeps its own layout.
        if (row.getChildCount() < row.getAdapter().getItemCount()) {
            row.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            row.layout(0, 0, 4000, 600);
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Each child must contain a TextView with textId. Otherwise the cast or getText call
            // throws.
            texts.add(((TextView) row.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
