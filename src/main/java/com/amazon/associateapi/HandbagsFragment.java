/*
 * Lists the handbag products handed over in the fragment arguments in a vertical RecyclerView.
 * When the view is created it shows or hides a no-data message from AssociateApiHomeActivity's
 * static handbag flag and records a screen view. Tapping a row records an analytics event and
 * opens AmazonProductDetailsActivity with that product's detail page URL.
 */
package com.amazon.associateapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.controller.AdapterAmazonProductItem;
import com.amazon.controller.AnalyticsApplication;
import com.amazon.model.Constants;
import com.amazon.model.Product;
import com.selnovel.musicplayer.R;
import com.selnovel.musicplayer.util.ItemClickSupport;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class HandbagsFragment extends Fragment implements ItemClickSupport.OnItemClickListener {

    private RecyclerView mRecyclerView;
    private AdapterAmazonProductItem mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<Product> productsHandbags;
    TextView nodatafound_textview;

    private Tracker mTracker;


    public HandbagsFragment() {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // receive data from the fragment arguments
        Bundle args = getArguments();
        if (args != null) {

            // The list is read under Constants.HANDBAG_FRAG; without arguments both the list and
            // the adapter stay null.
            productsHandbags = args.getParcelableArrayList(Constants.HANDBAG_FRAG);

            mAdapter = new AdapterAmazonProductItem(getContext(), productsHandbags);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_amzonproduct, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        nodatafound_textview= (TextView) view.findViewById(R.id.nodatafound_textview);
        // Fixed size tells the RecyclerView that content changes do not alter its own size, so it
        // can skip some layout passes.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Click handling is attached through ItemClickSupport, which reports the adapter position
        // to onItemClicked.
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // The flag is read only here, so a change to it shows up the next time this view is
        // created.
        noDataFoundShowMessage();

        mTracker.setScreenName("Handbags Tab");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());



    }


    ////////handle on item click
    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        eventFireAnalytics("Handbags tab product clicked");

        Intent intent=new Intent(getActivity(),AmazonProductDetailsActivity.class);
        // The position indexes the same list the adapter was built from, so it selects the product
        // in the tapped row.
        intent.putExtra("detailsurl",productsHandbags.get(position).getDetailPageURL());
        startActivity(intent);
    }


    //show no data found msg if the handbags fetch returned no products
    private void noDataFoundShowMessage(){
        // The flag is true only when the last handbag fetch returned no products, and clearAllData
        // resets it before each fetch chain.
        if(AssociateApiHomeActivity.isFirstTimeLoadingHandsBag){
            nodatafound_textview.setVisibility(View.VISIBLE);
        }else{
            nodatafound_textview.setVisibility(View.GONE);
        }


    }


    // analytics event fire
    private void eventFireAnalytics(String actval){

        // Every click is sent with the category "Action" and the given text as its action.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction(actval)
                .build());
    }

}
