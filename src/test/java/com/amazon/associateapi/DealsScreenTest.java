/*
 * Robolectric tests of the deals screen reached through the home row's view-all button. Each test
 * starts home through Host, clicks view-all, and builds AssociateApiHomeActivity from the started
 * intent. Before reading tabs, the tests wait until page 4 (Watches) has content, which the tests
 * treat as the end of the fetch chain. show switches the ViewPager and finds the page's fragment
 * by its class in TABS. tab lays that page's list out and collects the no-data text, then the
 * product titles. Other tests follow the started intents to the details page, the website picker
 * and retail search.
 */
package com.amazon.associateapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.model.Constants;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.selnovel.musicplayer.HomeActivity;
import com.selnovel.musicplayer.Host;
import com.selnovel.musicplayer.R;
import com.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The deals screen opened from the home row's "view all", its five fetched tabs, the
 * details page, the website choice, the search box and the Others tab.
 */
@RunWith(RobolectricTestRunner.class)
public class DealsScreenTest {

    /**
     * Fragment classes indexed by pager page, 0 to 5; show matches fragments by exact class, so
     * this order must match the pager's pages.
     */
    private static final Class<?>[] TABS = {MobileFragment.class, MensFragment.class,
            WomensFragment.class, HandbagsFragment.class, WatchesFragment.class, OthersFragment.class};

    /**
     * Application context; tests write the saved country code into it before opening the screen.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.setUp();
    }

    /**
     * With the country code left by Host's set-up, pages 0 to 4 each list their products in this
     * exact order. openDeals waits only for page 4, so the earlier pages must already be filled by
     * then.
     */
    @Test
    public void viewAllFillsTheFiveTabsInTheirChain() throws Exception {
        AssociateApiHomeActivity deals = openDeals();

        assertEquals(Arrays.asList("Galaxy Phone 64 GB", "Pixel Phone 128 GB", "Moto Phone 32 GB"), tab(deals, 0));
        assertEquals(Arrays.asList("Men's Cotton Shirt", "Men's Running Shoes"), tab(deals, 1));
        assertEquals(Arrays.asList("Women's Summer Dress", "Women's Denim Jacket"), tab(deals, 2));
        assertEquals(Arrays.asList("Leather Tote Bag", "Canvas Shoulder Bag"), tab(deals, 3));
        assertEquals(Arrays.asList("Steel Chronograph Watch", "Digital Sports Watch"), tab(deals, 4));
    }

    /**
     * With in saved, page 3 (Handbags) has no products and shows only its no-data text. Pages 0, 2
     * and 4 still fill, so one empty type does not stop the later pages.
     */
    @Test
    public void typeWithoutProductsShowsItsTabsNoDataText() throws Exception {
        CommonUtil.setString(Constants.COUNTRY_CODE, Constants.COUNTRY_CODE, "in", mApp);
        AssociateApiHomeActivity deals = openDeals();

        assertEquals(Arrays.asList("No data found"), tab(deals, 3));
        assertEquals(Arrays.asList("Redmi Phone 64 GB (IN)"), tab(deals, 0));
        assertEquals(Arrays.asList("Women's Saree (IN)"), tab(deals, 2));
        assertEquals(Arrays.asList("Analog Watch (IN)"), tab(deals, 4));
    }

    /**
     * The first visit with in leaves page 3 showing its no-data text. The second visit with com
     * must hide it, since tab would list the text before the titles if it were still VISIBLE.
     */
    @Test
    public void noDataTextOfAnEarlierVisitIsGoneWhenThisVisitFindsProducts() throws Exception {
        CommonUtil.setString(Constants.COUNTRY_CODE, Constants.COUNTRY_CODE, "in", mApp);
        assertEquals(Arrays.asList("No data found"), tab(openDeals(), 3));
        CommonUtil.setString(Constants.COUNTRY_CODE, Constants.COUNTRY_CODE, "com", mApp);

        assertEquals(Arrays.asList("Leather Tote Bag", "Canvas Shoulder Bag"), tab(openDeals(), 3));
    }

    @Test
    public void tappedProductOpensDetailsLoadingItsUrl() throws Exception {
        AssociateApiHomeActivity deals = openDeals();
        // Shows page 0 and lays its list out, so the second row exists as a child to click.
        tab(deals, 0);
        ((RecyclerView) show(deals, 0).findViewById(R.id.recycler_view)).getChildAt(1).performClick();

        // The click must have started the details activity. Building it from the captured intent
        // checks that product M2's URL reaches the WebView.
        Intent details = shadowOf(deals).getNextStartedActivity();
        AmazonProductDetailsActivity page =
                Robolectric.buildActivity(AmazonProductDetailsActivity.class, details).setup().get();
        assertEquals("http://deals.example/com/dp/M2",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Picking United Kingdom must save co.uk under the country-code key and refetch every page, so
     * the pages afterwards list only UK products.
     */
    @Test
    public void chosenWebsiteIsSavedAndTheTabsRefetchedForIt() throws Exception {
        AssociateApiHomeActivity deals = openDeals();
        chooseUnitedKingdom(deals);

        assertEquals("co.uk", CommonUtil.getString(Constants.COUNTRY_CODE, Constants.COUNTRY_CODE, mApp));
        assertEquals(Arrays.asList("Galaxy Phone 64 GB (UK)", "Pixel Phone 128 GB (UK)"), tab(deals, 0));
        assertEquals(Arrays.asList("Leather Satchel (UK)"), tab(deals, 3));
        assertEquals(Arrays.asList("Classic Leather Watch (UK)"), tab(deals, 4));
    }

    /**
     * startDeals returns while the first chain is still running, and the loop waits only until
     * page 0 has content. The pick therefore lands while later pages may still be loading. Every
     * page afterwards must hold only UK products, so late results from the first chain must not
     * end up in the tabs.
     */
    @Test
    public void websiteChosenWhileTheTabsLoadFillsThemWithItsProductsAlone() throws Exception {
        AssociateApiHomeActivity deals = startDeals();
        for (int i = 0; i < 500 && tab(deals, 0).isEmpty(); i++) {
            Thread.sleep(20);
        }
        chooseUnitedKingdom(deals);

        assertEquals(Arrays.asList("Galaxy Phone 64 GB (UK)", "Pixel Phone 128 GB (UK)"), tab(deals, 0));
        assertEquals(Arrays.asList("Men's Wool Jumper (UK)"), tab(deals, 1));
        assertEquals(Arrays.asList("Women's Rain Coat (UK)"), tab(deals, 2));
        assertEquals(Arrays.asList("Leather Satchel (UK)"), tab(deals, 3));
        assertEquals(Arrays.asList("Classic Leather Watch (UK)"), tab(deals, 4));
    }

    /** The floating button's website picker, United Kingdom picked, and the chain it starts. */
    private static void chooseUnitedKingdom(AssociateApiHomeActivity deals) throws InterruptedException {
        // The floating button must start the picker; the test builds that activity from the
        // captured intent and checks its header text.
        deals.findViewById(R.id.fb_btn).performClick();
        Intent pick = shadowOf(deals).getNextStartedActivity();
        WebsiteSelectionActivity picker =
                Robolectric.buildActivity(WebsiteSelectionActivity.class, pick).setup().get();
        assertEquals("Change Website", ((TextView) picker.findViewById(R.id.headerTextView)).getText().toString());
        ListView sites = picker.findViewById(R.id.websiteListView);
        // Looking the position up by label keeps the click on United Kingdom whatever order the
        // adapter holds; the click must finish the picker.
        int uk = ((ArrayAdapter<String>) sites.getAdapter()).getPosition("United Kingdom");
        sites.performItemClick(null, uk, uk);
        assertTrue(picker.isFinishing());

        // The picker's result code and intent are handed to the deals screen by hand, against the
        // captured request intent, and then the refetch chain is awaited.
        shadowOf(deals).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitForChain(deals);
    }

    /**
     * Opening the search action and submitting with IME_ACTION_SEARCH must fire a VIEW intent to
     * the retail search URL. The query goes in k, with the space encoded as %20. After search is
     * reopened, the first back press must only close it, and only the second finishes the screen.
     */
    @Test
    public void searchSubmitOpensRetailSearchAndBackClosesSearchFirst() throws Exception {
        AssociateApiHomeActivity deals = openDeals();
        MaterialSearchView search = deals.findViewById(R.id.search_view);
        Toolbar toolbar = deals.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        // The search view's first child is cast to the text field that receives the query.
        EditText field = (EditText) ((ViewGroup) search).getChildAt(0);
        field.setText("usb headphones");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent retail = shadowOf(deals).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, retail.getAction());
        assertEquals(Uri.parse("https://www.amazon.com/s?k=usb%20headphones"), retail.getData());

        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        assertTrue(search.isSearchOpen());
        deals.onBackPressed();
        assertFalse(search.isSearchOpen());
        assertFalse(deals.isFinishing());
        deals.onBackPressed();
        assertTrue(deals.isFinishing());
    }

    /**
     * Each of the Others page's eight buttons, clicked in turn, must start a VIEW intent whose k
     * parameter names its category. The eight terms are compared in click order.
     */
    @Test
    public void othersButtonsOpenRetailSearchForTheirTerms() throws Exception {
        AssociateApiHomeActivity deals = openDeals();
        View others = show(deals, 5);
        List<String> terms = new ArrayList<>();
        for (int id : new int[]{R.id.computer_btn, R.id.tablet_btn, R.id.camera_btn, R.id.home_kitchen,
                R.id.toys_product_btn, R.id.sportsandfitness_btn, R.id.beautyandhelth_btn, R.id.shoes_btn}) {
            others.findViewById(id).performClick();
            Intent retail = shadowOf(deals).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, retail.getAction());
            // getQueryParameter returns the decoded value, so the term comes back with its spaces
            // and ampersand intact, for example Home & Kitchen.
            terms.add(retail.getData().getQueryParameter("k"));
        }
        assertEquals(Arrays.asList("Computers", "Tablets", "Cameras", "Home & Kitchen",
                "Toys & Baby Products", "Sports & Fitness", "Beauty & Health", "Shoes"), terms);
    }

    /** Home, its "view all" deals button, then the screen it starts once its chain is in. */
    private static AssociateApiHomeActivity openDeals() throws Exception {
        AssociateApiHomeActivity deals = startDeals();
        waitForChain(deals);
        return deals;
    }

    /** Home, its "view all" deals button, then the screen it starts, its chain just started. */
    private static AssociateApiHomeActivity startDeals() throws Exception {
        HomeActivity home = Host.startHome().get();
        home.findViewById(R.id.viewAllAmazonDealsButton).performClick();
        // The deals screen is built from the intent home started, so it receives whatever extras
        // the view-all click put in.
        return Robolectric.buildActivity(AssociateApiHomeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Until the last tab of the chain, Watches, shows products or its no-data text; at most ten seconds. */
    private static void waitForChain(AssociateApiHomeActivity deals) throws InterruptedException {
        // Polls only page 4. Because tab calls show, each round also switches the pager to Watches
        // and idles the main looper, which lets posted results land between sleeps; the loop gives
        // up after 500 rounds of 20 ms.
        for (int i = 0; i < 500 && tab(deals, 4).isEmpty(); i++) {
            Thread.sleep(20);
        }
    }

    /** Shows the page and returns its tab's view. */
    private static View show(AssociateApiHomeActivity deals, int page) {
        ((ViewPager) deals.findViewById(R.id.pager)).setCurrentItem(page, false);
        // Idling lets the pager attach the fragment for the new page before the fragment manager
        // is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The class must match exactly; null is returned when no attached fragment has the page's
        // class.
        for (Fragment fragment : deals.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == TABS[page]) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** Shows the page and returns its no-data text if shown, then its product titles. */
    private static List<String> tab(AssociateApiHomeActivity deals, int page) {
        View view = show(deals, page);
        List<String> texts = new ArrayList<>();
        TextView noData = view.findViewById(R.id.nodatafound_textview);
        // The no-data text comes first when VISIBLE, so a page reads either as that text alone, as
        // titles alone, or as the text followed by titles.
        if (noData.getVisibility() == View.VISIBLE) {
            texts.add(noData.getText().toString());
        }
        RecyclerView list = view.findViewById(R.id.recycler_view);
        // Lays the list out at exactly 1000 by 4000 px so rows that fit become children; rows
        // below 4000 px are not read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.productTitleTextView)).getText().toString());
        }
        return texts;
    }
}
