/*
 * Shows Amazon deals in category tabs (a ViewPager tied to a TabLayout) and fills them by fetching
 * one category at a time through a single Products object. Each completion callback copies the
 * fetched products into its own list, notifies the adapter and starts the next fetch, so the order
 * is mobiles, men, women, handbags, then watches. The floating button opens website selection, and
 * its result stores a new country code, stops the running chain, empties every list and starts the
 * chain again from mobiles. Static flags record which categories came back empty, and the tab
 * fragments read them. A submitted search opens a retail search page through the link service.
 */
package com.amazon.associateapi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.controller.AnalyticsApplication;
import com.amazon.device.associates.AssociatesAPI;
import com.amazon.device.associates.LinkService;
import com.amazon.device.associates.NotInitializedException;
import com.amazon.device.associates.OpenSearchPageRequest;
import com.amazon.model.Constants;
import com.amazon.model.Product;
import com.amazon.model.Products;
import com.selnovel.musicplayer.BaseActivity;
import com.selnovel.musicplayer.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.util.CommonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AssociateApiHomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, MaterialSearchView.OnQueryTextListener, MaterialSearchView.SearchViewListener, Products.MobileOnCompleteListener, Products.MenOnCompleteListener, Products.WomenOnCompleteListener, Products.HandBagsOnCompleteListener, Products.WatchesOnCompleteListener, Products.OthersOnCompleteListener {


    private ViewPager viewPager;
    /**
     * Set by amazonApiKeyInit; it stays null if the API reports that it is not initialized.
     */
    LinkService linkService=null;
    private Context context;
    MaterialSearchView searchView;
    TabLayout tabs;
    FloatingActionButton fb_btn;

    /**
     * All six point at this activity and are handed to the matching Products fetch call, so each
     * category's completion comes back to its own callback below.
     */
    public Products.MobileOnCompleteListener mobileOnCompleteListener;
    public Products.MenOnCompleteListener menOnCompleteListener;
    public Products.WomenOnCompleteListener womenOnCompleteListener;
    public Products.HandBagsOnCompleteListener handBagsOnCompleteListener;
    public Products.WatchesOnCompleteListener watchesOnCompleteListener;
    public Products.OthersOnCompleteListener othersOnCompleteListener;

    /**
     * One instance runs every fetch, and each callback reads the current results with getArraySize
     * and getProductByIndex before it starts the next fetch.
     */
    private Products products;
    /**
     * These six list objects are the ones given to the adapter, so they are cleared and refilled
     * in place and never replaced.
     */
    private ArrayList<Product> productsMobile = new ArrayList<Product>();
    private ArrayList<Product> productsMens = new ArrayList<Product>();
    private ArrayList<Product> productsWomens = new ArrayList<Product>();
    private ArrayList<Product> productsHandbags = new ArrayList<Product>();
    private ArrayList<Product> productsWatches = new ArrayList<Product>();
    private ArrayList<Product> productsOthers = new ArrayList<Product>();

    private ViewPagerAdapterAssociateApi mAdapter;
    /**
     * Set in onDestroy; fetch callbacks that arrive afterwards skip notifying the adapter.
     */
    private boolean isActivityDestroy;

    /**
     * True when a category's fetch came back empty; the tab fragments read these to show their
     * no-data text. Being static, they outlive this activity and are reset in clearAllData, which
     * runs before each fetch chain starts.
     */
    public static boolean isFirstTimeLoadingMobile=false;
    public static boolean isFirstTimeLoadingMens=false;
    public static boolean isFirstTimeLoadingWomens=false;
    public static boolean isFirstTimeLoadingHandsBag=false;
    public static boolean isFirstTimeLoadingWatches=false;
    public static boolean isFirstTimeLoadingOthers=false;
    /**
     * The country code sent in every fetch's JSON parameter; it is read in onCreate and again
     * after a website is chosen.
     */
    String countrycode;
    private Tracker mTracker;

    /**
     * The last page index reported by onPageSelected; the watches callback uses it to decide
     * whether the floating button shows.
     */
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.associateapihome_activity);
        super.onCreate(savedInstanceState);

        context=this;

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        mTracker.setScreenName("Amazon Deals Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mobileOnCompleteListener = this;
        menOnCompleteListener = this;
        womenOnCompleteListener = this;
        handBagsOnCompleteListener = this;
        watchesOnCompleteListener = this;
        othersOnCompleteListener = this;

        products = new Products();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView headerTextView=(TextView)findViewById(R.id.headerTextView);
        headerTextView.setText("Amazon Deals");

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter gets the six category lists in the order mobile, men, women, handbags,
        // watches, others.
        mAdapter=new ViewPagerAdapterAssociateApi(getSupportFragmentManager(),productsMobile,productsMens,productsWomens,productsHandbags,productsWatches,productsOthers);
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(this);
        tabs = (TabLayout)findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        searchView=(MaterialSearchView)findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchViewListener(this);
        fb_btn = (FloatingActionButton)findViewById(R.id.fb_btn);
        fb_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AssociateApiHomeActivity.this,
                        WebsiteSelectionActivity.class);
                intent.putExtra(Constants.WEBSITE_SELECTION_HEADER_DATA, "Change Website");
                // The chosen website comes back in onActivityResult under Constants.REQUEST_CODE.
                startActivityForResult(intent, Constants.REQUEST_CODE);
            }
        });

        //amazon initialisations
        amazonApiKeyInit();


        // Without a connection only a toast is shown; no fetch starts and every list stays empty.
        if (CommonUtil.checkInternetConnection(context)) {

            countrycode =CommonUtil.getString(Constants.COUNTRY_CODE, Constants.COUNTRY_CODE, context);

            // a tab shows its no-data text only when this visit's fetch came back empty
            clearAllData();

            // fetch mobiles amazondata
            products.fetchMobileProducts(context, Constants.URL_PRODUCTS, makeParam("Mobiles",countrycode), mobileOnCompleteListener, Constants.TYPE_MOBILE, true);



        } else {
            Toast.makeText(context, Constants.NO_INTERNERT, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //to handle back events
    @Override
    public void onBackPressed() {
        // Back first closes an open search and only leaves the activity when no search is open.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // Binding the menu item lets the search view open from the toolbar's search action.
        searchView.setMenuItem(item);

        return true;
    }



    @Override
    public boolean onQueryTextSubmit(String query) {

        // The query text is given as both arguments of the search page request.
        OpenSearchPageRequest searchPageRequest = new OpenSearchPageRequest(query, query);
        linkService.openRetailPage(searchPageRequest);

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onSearchViewShown() {

        // The tabs fade out while search is open and become GONE only when the fade ends;
        // translationY(0) leaves their position as it is.
        tabs.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tabs.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onSearchViewClosed() {

        // The reverse of onSearchViewShown: the tabs fade back in and become VISIBLE when the
        // animation ends.
        tabs.animate().translationY(0).alpha(1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tabs.setVisibility(View.VISIBLE);
            }
        });
    }

    // amazon api key initializations
    private void amazonApiKeyInit(){

        // The config uses this activity as the context; getLinkService is called only after
        // initialize.
        AssociatesAPI.initialize(new AssociatesAPI.Config(Constants.APPLICATION_KEY, this));

        try {
            linkService = AssociatesAPI.getLinkService();
        } catch (NotInitializedException e) {
            e.printStackTrace();
        }
    }

    // make amazon json obj
    private String makeParam(String type, String countryCode) {
        // Builds the fetch body, for example makeParam("Mobiles", "US") gives
        // {"type":"Mobiles","CountryCode":"US"}; if put throws, whatever was already added is
        // returned.
        final JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);
            obj.put("CountryCode", countryCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityDestroy = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result from website selection is handled; cancelling the picker keeps the
        // current lists and country code.
        if (requestCode == Constants.REQUEST_CODE&& resultCode==RESULT_OK) {
            // The button stays hidden until the watches callback ends the new chain.
            fb_btn.setVisibility(View.GONE);
            // The running fetch chain, if any, ends here, so only the new chain fills the lists.
            products.cancel();
            // to clear all previous arraylist data
            clearAllData();
            if (!isActivityDestroy) {
                // Notifying right away makes the tabs drop the old country's products before the
                // new ones arrive.
                mAdapter.notifyDataSetChanged();
            }
            CommonUtil.setBoolean(Constants.IS_WEBSITE_SELECTED_ONCE, Constants.IS_WEBSITE_SELECTED_ONCE, true, context);
            // The "result" extra holds the chosen country code; it is stored first and then read
            // back, so countrycode matches what was saved.
            String countrycode_string = data.getStringExtra("result");
            CommonUtil.setString(Constants.COUNTRY_CODE, Constants.COUNTRY_CODE, countrycode_string, context);
            countrycode=CommonUtil.getString(Constants.COUNTRY_CODE,Constants.COUNTRY_CODE,context);

            //refresh mobile tab
            products.fetchMobileProducts(context, Constants.URL_PRODUCTS, makeParam("Mobiles",countrycode), mobileOnCompleteListener, Constants.TYPE_MOBILE, true);


        }
    }

    /**
     * ****************************************************************
     * handle the mobile background callbacks
     ***************************************************************
     */
    @Override
    public void mobileOnCompleteBackgroundTask() {
        // add the fetched products to the mobile list
        if (products.getArraySize() > 0) {
            // The loop appends to whatever the list already holds; for example 3 results add
            // indexes 0, 1 and 2 after any earlier items, which is why clearAllData runs before
            // each chain.
            for (int i = 0; i < products.getArraySize(); i++) {
                productsMobile.add(products.getProductByIndex(i));

            }
        }else{
            // An empty result sets the flag that makes the mobile tab show its no-data text.
            isFirstTimeLoadingMobile = true;
        }

        // The next category is fetched only after this one has been copied, because the shared
        // Products results change with each fetch.
        if (!isActivityDestroy) {
            mAdapter.notifyDataSetChanged();
        }
        // fetch men amazondata
        products.fetchMenProducts(context, Constants.URL_PRODUCTS, makeParam("Mens",countrycode), menOnCompleteListener, Constants.TYPE_MEN, false);


    }

    /**
     * ****************************************************************
     * handle the men background callbacks
     ***************************************************************
     */
    @Override
    public void menOnCompleteBackgroundTask() {
        // add the fetched products to the men list
        if (products.getArraySize() > 0) {
            // Appends the men results the same way as the mobile callback, and men is followed by
            // women.
            for (int i = 0; i < products.getArraySize(); i++) {
                productsMens.add(products.getProductByIndex(i));

            }
        }  else{
            isFirstTimeLoadingMens = true;
        }

        // Women is fetched next, with the same country code as the rest of this chain.
        if (!isActivityDestroy) {
            mAdapter.notifyDataSetChanged();
        }
        // fetch women amazondata
        products.fetchWomenProducts(context, Constants.URL_PRODUCTS, makeParam("Womens",countrycode), womenOnCompleteListener, Constants.TYPE_WOMEN, false);


    }

    /**
     * ****************************************************************
     * handle the women background callbacks
     ***************************************************************
     */
    @Override
    public void womenOnCompleteBackgroundTask() {
        // add the fetched products to the women list
        if (products.getArraySize() > 0) {
            // Copies the women results, and handbags is fetched next.
            for (int i = 0; i < products.getArraySize(); i++) {
                productsWomens.add(products.getProductByIndex(i));

            }
        } else {
            isFirstTimeLoadingWomens = true;
        }

        if (!isActivityDestroy) {
            mAdapter.notifyDataSetChanged();
        }
        ////////fetch handbags amazondata
        products.fetchHandBagsProducts(context, Constants.URL_PRODUCTS, makeParam("Handbags",countrycode), handBagsOnCompleteListener, Constants.TYPE_HANDBAGS, false);


    }

    /**
     * ****************************************************************
     * handle the hand bag background callbacks
     ***************************************************************
     */
    @Override
    public void handBagsOnCompleteBackgroundTask() {
        // add the fetched products to the handbags list
        if (products.getArraySize() > 0) {
            // Copies the handbag results before the watches fetch replaces them.
            for (int i = 0; i < products.getArraySize(); i++) {
                productsHandbags.add(products.getProductByIndex(i));

            }
        } else {
            isFirstTimeLoadingHandsBag = true;
        }

        if (!isActivityDestroy) {
            mAdapter.notifyDataSetChanged();
        }
        // fetch watches amazondata
        products.fetchWatchesProducts(context, Constants.URL_PRODUCTS, makeParam("Watches",countrycode), watchesOnCompleteListener, Constants.TYPE_WATCHES, false);


    }

    /**
     * ****************************************************************
     * handle the watches background callbacks
     ***************************************************************
     */
    @Override
    public void watchesOnCompleteBackgroundTask() {
        // Watches is the last step of the chain, so no further fetch starts here.
        if (products.getArraySize() > 0) {
            for (int i = 0; i < products.getArraySize(); i++) {
                productsWatches.add(products.getProductByIndex(i));

            }
        } else {
            isFirstTimeLoadingWatches = true;
        }

        if (!isActivityDestroy) {
            mAdapter.notifyDataSetChanged();
        }
        // The floating button comes back on every page except index 5, which follows the same rule
        // as onPageSelected.
        if(position == 5){
            fb_btn.setVisibility(View.GONE);
        }else {
            fb_btn.setVisibility(View.VISIBLE);
        }


    }

    /**
     * ****************************************************************
     * handle the others background callbacks
     ***************************************************************
     */
    @Override
    public void othersOnCompleteBackgroundTask() {
        // Nothing in this activity starts the others fetch; unlike the watches callback, this one
        // shows the button on every page.
        if (products.getArraySize() > 0) {
            for (int i = 0; i < products.getArraySize(); i++) {
                productsOthers.add(products.getProductByIndex(i));

            }
        } else {
            isFirstTimeLoadingOthers = true;
        }

        if (!isActivityDestroy) {
            mAdapter.notifyDataSetChanged();
        }
        fb_btn.setVisibility(View.VISIBLE);


    }


    // clear all data
    private void clearAllData(){
        // The lists are cleared in place, so the adapter keeps holding the same objects.
        productsMobile.clear();
        productsMens.clear();
        productsWomens.clear();
        productsHandbags.clear();
        productsWatches.clear();
        productsOthers.clear();

        // The empty flags are reset too, so a tab shows no-data text only for an empty result in
        // the current chain.
        isFirstTimeLoadingMobile = false;
        isFirstTimeLoadingMens = false;
        isFirstTimeLoadingWomens = false;
        isFirstTimeLoadingHandsBag = false;
        isFirstTimeLoadingWatches = false;
        isFirstTimeLoadingOthers = false;

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Stored so that a watches callback arriving later applies the same button rule to the
        // page now on screen.
        this.position = position;
        if(position == 5){
            fb_btn.setVisibility(View.GONE);
        }else {
            fb_btn.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
