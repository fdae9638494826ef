/*
 * Robolectric tests of video search, both from home's search box, which must start
 * YoutubeSearchDisplayActivity, and from that screen's own box and button. setUp makes background
 * tasks run inline, so each test idles the main looper to let results post. It then reads row
 * titles through titles, which lays the list out at a fixed size. The cases cover a matching
 * query, an empty query, no network, a query with no match, and two searches clicked back to back.
 */
package com.fenlerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.model.Constants;
import com.selnovel.musicplayer.HomeActivity;
import com.selnovel.musicplayer.Host;
import com.selnovel.musicplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Searching videos from the home screen's box and the search screen's own box. */
@RunWith(RobolectricTestRunner.class)
public class VideoSearchTest {

    @Before
    public void setUp() {
        Host.setUp();
        // Background tasks run as they are started; their results arrive when the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Submitting guitar must start the search screen. Built from the captured intent, that screen
     * shows the query in its own box and lists the two matching videos in order.
     */
    @Test
    public void queryOnHomeListsMatchingVideos() throws Exception {
        HomeActivity home = Host.startHome().get();
        search(home, "guitar");

        YoutubeSearchDisplayActivity screen = Robolectric.buildActivity(YoutubeSearchDisplayActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("guitar", ((EditText) screen.findViewById(R.id.searchEditText)).getText().toString());
        assertEquals(Arrays.asList("Summer Guitar Session", "Acoustic Guitar Lullaby"), titles(screen));
    }

    /**
     * An empty query must start nothing and show no toast. With the active network cleared, a real
     * query must also start nothing and show Constants.NO_INTERNERT as a toast.
     */
    @Test
    public void emptyQueryOrNoNetworkStartsNothing() throws Exception {
        HomeActivity home = Host.startHome().get();
        // Drops anything started while home was starting, so the null checks below see only what
        // the searches start.
        shadowOf(home).clearNextStartedActivities();
        search(home, "");
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        search(home, "guitar");
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(Constants.NO_INTERNERT, ShadowToast.getTextOfLatestToast());
    }

    /**
     * After piano has listed rows, searching bagpipes finds no match. The empty label shows and
     * the piano rows stay in place, in their order.
     */
    @Test
    public void queryWithNoMatchShowsEmptyLabelAndKeepsRows() {
        YoutubeSearchDisplayActivity screen = Robolectric.buildActivity(YoutubeSearchDisplayActivity.class,
                new Intent().putExtra("YOUTUBESEARCH_KEY", "piano")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View emptyLabel = screen.findViewById(R.id.emptyLabelTextView);
        assertEquals(View.GONE, emptyLabel.getVisibility());

        ((EditText) screen.findViewById(R.id.searchEditText)).setText("bagpipes");
        screen.findViewById(R.id.searchImageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, emptyLabel.getVisibility());
        assertEquals(Arrays.asList("Morning Rain: Piano Relaxation", "Jazz Cafe Piano Evening"), titles(screen));
    }

    /**
     * The two clicks start searches before any idle, while earlier searches have not yet
     * delivered. After idling, the list must hold the guitar results. Every dialog ShadowDialog
     * recorded as shown must be closed, so no progress dialog stays up.
     */
    @Test
    public void searchStartedWhileAnotherLoadsLeavesNoProgressDialogUp() {
        YoutubeSearchDisplayActivity screen = Robolectric.buildActivity(YoutubeSearchDisplayActivity.class,
                new Intent().putExtra("YOUTUBESEARCH_KEY", "piano")).setup().get();
        ((EditText) screen.findViewById(R.id.searchEditText)).setText("guitar");
        screen.findViewById(R.id.searchImageButton).performClick();
        screen.findViewById(R.id.searchImageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("Summer Guitar Session", "Acoustic Guitar Lullaby"), titles(screen));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /**
     * Sets the text and fires IME_ACTION_SEARCH on the box, as the keyboard's search key would.
     */
    private static void search(HomeActivity home, String query) {
        EditText box = home.findViewById(R.id.searchEditText);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Measures and lays out the list at exactly 1000 by 4000 px so rows that fit become children.
     * It then reads each row's videoTitleTextView in on-screen order.
     */
    static List<String> titles(YoutubeSearchDisplayActivity screen) {
        RecyclerView list = screen.findViewById(R.id.youTubeSearchedRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.videoTitleTextView)).getText().toString());
        }
        return titles;
    }
}
