/*
 * Robolectric tests of the home screen's deals row. Each test either saves a country code or keeps
 * the one Host's set-up leaves, starts HomeActivity through Host, and drives connectivity
 * broadcasts. It then reads the row's titles and its two labels. Work posted to the main looper
 * runs only when the test idles it, so broadcast idles the looper after sending. waitForRow idles
 * and sleeps until the fetch's progress bar is hidden. rowTitles lays the RecyclerView out at a
 * fixed size so its children exist to be read.
 */
package com.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amazon.model.Constants;
import com.selnovel.musicplayer.HomeActivity;
import com.selnovel.musicplayer.Host;
import com.selnovel.musicplayer.R;
import com.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The home deals row, fetched from the deals stub on a connectivity broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDealsTest {

    /**
     * Application context used for saved preferences and broadcasts; mCm is its connectivity
     * service, and its shadow decides what the active network reports.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();
    private final ConnectivityManager mCm =
            (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Before
    public void setUp() {
        Host.setUp();
    }

    /**
     * The test saves co.uk and clears the network before start, so home must show the no-internet
     * label with an empty row. A Wi-Fi broadcast must then start the fetch. Every title ending in
     * (UK) shows the fetch used the saved country.
     */
    @Test
    public void offlineLabelThenBroadcastOnReconnectFillsRowForSavedCountry() throws Exception {
        CommonUtil.setString(Constants.COUNTRY_CODE, Constants.COUNTRY_CODE, "co.uk", mApp);
        shadowOf(mCm).setActiveNetworkInfo(null);
        HomeActivity home = Host.startHome().get();
        assertTrue(home.findViewById(R.id.internetAmazonLabelTextView).isShown());
        assertEquals(0, rowTitles(home).size());

        // The shadow's active network is set before the broadcast, so the connectivity manager and
        // the intent's extra agree when the receiver runs.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(mCm).setActiveNetworkInfo(wifi);
        broadcast(wifi);
        waitForRow(home);

        assertFalse(home.findViewById(R.id.internetAmazonLabelTextView).isShown());
        assertFalse(home.findViewById(R.id.emptyAmazonLabelTextView).isShown());
        List<String> titles = rowTitles(home);
        assertFalse(titles.isEmpty());
        for (String title : titles) {
            assertTrue(title, title.endsWith("(UK)"));
        }
    }

    /**
     * With fr saved, the fetch finishes with no deals: only the empty label shows, not the
     * no-internet one, and the row has no children.
     */
    @Test
    public void emptyReplyShowsEmptyLabel() throws Exception {
        CommonUtil.setString(Constants.COUNTRY_CODE, Constants.COUNTRY_CODE, "fr", mApp);
        HomeActivity home = Host.startHome().get();
        waitForRow(home);

        assertTrue(home.findViewById(R.id.emptyAmazonLabelTextView).isShown());
        assertFalse(home.findViewById(R.id.internetAmazonLabelTextView).isShown());
        assertEquals(0, rowTitles(home).size());
    }

    /**
     * Once the row is filled, neither a connected nor a disconnected broadcast may refetch or
     * change it. The progress bar and no-internet label stay hidden, and the titles equal the ones
     * captured first.
     */
    @Test
    public void onceFilledLaterBroadcastsFetchNothing() throws Exception {
        HomeActivity home = Host.startHome().get();
        waitForRow(home);
        List<String> titles = rowTitles(home);
        assertFalse(titles.isEmpty());

        // Re-sends the network that is active now; a refetch would make the progress bar visible.
        broadcast(mCm.getActiveNetworkInfo());
        assertFalse(home.findViewById(R.id.progressBar).isShown());
        shadowOf(mCm).setActiveNetworkInfo(null);
        broadcast(null);
        assertFalse(home.findViewById(R.id.internetAmazonLabelTextView).isShown());
        assertEquals(titles, rowTitles(home));
    }

    /**
     * Sends the connectivity action carrying the given network info (null for none), then idles
     * the main looper so receivers and whatever they post have run before returning.
     */
    private void broadcast(NetworkInfo info) {
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Until the fetch's progress bar hides, at most ten seconds. */
    private static void waitForRow(HomeActivity home) throws InterruptedException {
        // The i == 0 term forces at least one idle and sleep, so a fetch whose bar is not yet
        // shown still gets started. After that the loop stops once the bar is no longer VISIBLE,
        // or after 500 rounds of 20 ms.
        View progressBar = home.findViewById(R.id.progressBar);
        for (int i = 0; i < 500 && (i == 0 || progressBar.getVisibility() == View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Measures and lays out the row at exactly 4000 by 600 px so the RecyclerView creates child
     * views for the items that fit. Titles are read from each child's playlistNameTextView in
     * on-screen order; items past 4000 px are not counted.
     */
    private static List<String> rowTitles(HomeActivity home) {
        RecyclerView row = home.findViewById(R.id.amazonDealRecyclerView);
        row.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 4000, 600);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            titles.add(((TextView) row.getChildAt(i).findViewById(R.id.playlistNameTextView)).getText().toString());
        }
        return titles;
    }
}
