/*
 * Feeds a ViewPager with six tabs, giving each position a fixed title and a newly built fragment.
 * The constructor stores six product lists by reference. getItem puts the matching list into a
 * Bundle under a per-tab Constants key, which the receiving fragment reads back with the same key,
 * as MobileFragment does with MOBILE_FRAG. getItemPosition returns POSITION_NONE, so a
 * notifyDataSetChanged call makes the pager discard every page and rebuild it through getItem.
 */
package com.amazon.associateapi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.amazon.model.Constants;
import com.amazon.model.Product;

import java.util.ArrayList;

public class ViewPagerAdapterAssociateApi extends FragmentStatePagerAdapter {
    /**
     * Titles of the ViewPager pages.
     */
    private final String[] tabs = { "Mobiles", "Men", "Women", "Handbags", "Watches", "Others" };
    private ArrayList<Product> productsMobile_view;
    private ArrayList<Product> productsMens_view;
    private ArrayList<Product> productsWomens_view;
    private ArrayList<Product> productsHandbags_view;
    private ArrayList<Product> productsWatches_view;
    private ArrayList<Product> productsOthers_view;

    /**
     * The lists are assigned as given, not copied here, and a null list is stored and later put
     * into the Bundle as null.
     */
    public ViewPagerAdapterAssociateApi(FragmentManager fn, ArrayList<Product> productsMobile,
            ArrayList<Product> productsMens, ArrayList<Product> productsWomens, ArrayList<Product> productsHandbags,
            ArrayList<Product> productsWatches, ArrayList<Product> productsOthers) {
        super(fn);
        this.productsMobile_view = productsMobile;
        this.productsMens_view = productsMens;
        this.productsWomens_view = productsWomens;
        this.productsHandbags_view = productsHandbags;
        this.productsWatches_view = productsWatches;
        this.productsOthers_view = productsOthers;
    }

    @Override
    public Fragment getItem(int position) {
        // Each case creates a fresh fragment and attaches its list under its own key. For example,
        // position 4 builds a WatchesFragment carrying productsWatches_view under
        // Constants.WATCH_FRAG.
        switch (position) {
            case 0:
                MobileFragment mobileFragment = new MobileFragment();
                Bundle b = new Bundle();
                b.putParcelableArrayList(Constants.MOBILE_FRAG, productsMobile_view);
                mobileFragment.setArguments(b);
                return mobileFragment;
            case 1:
                MensFragment mensFragment = new MensFragment();
                Bundle b1 = new Bundle();
                b1.putParcelableArrayList(Constants.MEN_FRAG, productsMens_view);
                mensFragment.setArguments(b1);
                return mensFragment;
            case 2:
                WomensFragment offerFragment = new WomensFragment();
                Bundle b2 = new Bundle();
                b2.putParcelableArrayList(Constants.WOMEN_FRAG, productsWomens_view);
                offerFragment.setArguments(b2);
                return offerFragment;
            case 3:
                HandbagsFragment handbagsFragment = new HandbagsFragment();
                Bundle b3 = new Bundle();
                b3.putParcelableArrayList(Constants.HANDBAG_FRAG, productsHandbags_view);
                handbagsFragment.setArguments(b3);
                return handbagsFragment;
            case 4:
                WatchesFragment watchesFragment = new WatchesFragment();
                Bundle b4 = new Bundle();
                b4.putParcelableArrayList(Constants.WATCH_FRAG, productsWatches_view);
                watchesFragment.setArguments(b4);
                return watchesFragment;
            case 5:
                OthersFragment othersFragment = new OthersFragment();
                Bundle b5 = new Bundle();
                b5.putParcelableArrayList(Constants.OTHERS_FRAG, productsOthers_view);
                othersFragment.setArguments(b5);
                return othersFragment;
        }
        // Reached only for positions outside 0 to 5, which getCount keeps the pager from asking
        // for.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        return tabs[position];
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public int getItemPosition(final Object object) {
        // POSITION_NONE marks every existing page as changed, so after notifyDataSetChanged each
        // fragment is destroyed and recreated with fresh arguments instead of being kept.
        return PagerAdapter.POSITION_NONE;
    }

}
