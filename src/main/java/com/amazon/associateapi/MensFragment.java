/*
 * Lists the men's products handed over in the fragment arguments in a vertical RecyclerView.
 * Attaching to an activity initializes the associates API with that context. When the view is
 * created it shows or hides a no-data message from AssociateApiHomeActivity's static men flag and
 * records a screen view. Tapping a row records an analytics event and opens
 * AmazonProductDetailsActivity with that product's detail page URL.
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
import com.amazon.device.associates.AssociatesAPI;
import com.amazon.model.Constants;
import com.amazon.model.Product;
import com.selnovel.musicplayer.R;
import com.selnovel.musicplayer.util.ItemClickSupport;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class MensFragment extends Fragment implements ItemClickSupport.OnItemClickListener{

    private RecyclerView mRecyclerView;
    private AdapterAmazonProductItem mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<Product> productsMens;
    TextView nodatafound_textview;

    private Tracker mTracker;

    public MensFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The API is initialized with the host context each time this fragment attaches, before
        // its view or click handling exist.
        AssociatesAPI.initialize(new AssociatesAPI.Config(Constants.APPLICATION_KEY, context));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        Bundle args = getArguments();
        if(args != null) {

            // The list is read under Constants.MEN_FRAG; without arguments both the list and the
            // adapter stay null.
            productsMens=args.getParcelableArrayList(Constants.MEN_FRAG);

            mAdapter = new AdapterAmazonProductItem(getContext(),productsMens);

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


        // ItemClickSupport reports the adapter position of the tapped row to onItemClicked.
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // The flag is read only here, so a change made while this view exists takes effect only
        // when the view is created again.
        noDataFoundShowMessage();

        mTracker.setScreenName("Men Tab");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }


    ////////handle on item click
    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {

        eventFireAnalytics("Men tab product clicked");
        Intent intent=new Intent(getActivity(),AmazonProductDetailsActivity.class);
        // The position indexes the same list the adapter was built from, so the URL belongs to the
        // tapped product.
        intent.putExtra("detailsurl",productsMens.get(position).getDetailPageURL());
        startActivity(intent);
    }

    //show no data found msg if the men fetch returned no products
    private void noDataFoundShowMessage(){
        // The flag is true only when the last men fetch returned no products, and clearAllData
        // resets it before each fetch chain.
        if(AssociateApiHomeActivity.isFirstTimeLoadingMens){
            nodatafound_textview.setVisibility(View.VISIBLE);
        }else{
            nodatafound_textview.setVisibility(View.GONE);
        }

    }


    // analytics event fire
    private void eventFireAnalytics(String actval){

        // Clicks are sent as events with the category "Action" and the given text as their action.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction(actval)
                .build());
    }
}
