/*
 * Shows the mobile products handed in through the fragment arguments as a vertical list and opens
 * a details screen for a tapped item. onCreate reads the list under Constants.MOBILE_FRAG and
 * builds the adapter from it. onViewCreated then wires the RecyclerView, click support and
 * adapter, and sets the no-data message from a static flag. A click looks up the product at the
 * clicked position and sends its detail page URL to AmazonProductDetailsActivity. The tracker and
 * adapter come from onCreate, so they exist before the view callbacks use them.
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

public class MobileFragment extends Fragment implements
		ItemClickSupport.OnItemClickListener {

	/**
	 * Built in onCreate from the argument list; when the fragment has no arguments it stays null,
	 * and the RecyclerView is then given a null adapter.
	 */
	private AdapterAmazonProductItem mAdapter;
	private RecyclerView mRecyclerView;
	/**
	 * The adapter is built from this same list, so a clicked position indexes it directly.
	 */
	private ArrayList<Product> productsMobile;
	private RecyclerView.LayoutManager mLayoutManager;
	private TextView nodatafound_textview;
	private Tracker mTracker;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get the shared instance of the {@link Tracker} in {@link AnalyticsApplication}.
		AnalyticsApplication application = (AnalyticsApplication) getActivity()
				.getApplication();
		mTracker = application.getDefaultTracker();
		Bundle arguments = getArguments();
		if (null != arguments) {
			productsMobile = arguments
					.getParcelableArrayList(Constants.MOBILE_FRAG);
			mAdapter = new AdapterAmazonProductItem(getContext(), productsMobile);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_amzonproduct, container, false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		nodatafound_textview = (TextView) view
				.findViewById(R.id.nodatafound_textview);
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(this);
		mRecyclerView.setAdapter(mAdapter);
		noDataFoundShowMessage();
		// Send a screen view.
		mTracker.setScreenName("Mobile Tab");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onItemClicked(RecyclerView recyclerView, int position, View v) {
		// Only the product's detail page URL travels to the details screen, under the extra key
		// "detailsurl".
		Intent intent = new Intent(getActivity(), AmazonProductDetailsActivity.class);
		intent.putExtra("detailsurl", productsMobile.get(position)
				.getDetailPageURL());
		startActivity(intent);
	}

	private void noDataFoundShowMessage() {
		// The message shows while AssociateApiHomeActivity.isFirstTimeLoadingMobile is true (0 is
		// View.VISIBLE) and is hidden when it is false (8 is View.GONE). The flag is read only
		// when the view is created, so a later change appears only after the view is rebuilt.
		if (false == AssociateApiHomeActivity.isFirstTimeLoadingMobile) {
			nodatafound_textview.setVisibility(8);
		} else {
			nodatafound_textview.setVisibility(0);
		}
	}
	/**
	 * Sends an event hit with category "Action" and the label as its action.
	 */
	private void eventFireAnalytics(String label) {
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Action")
				.setAction(label)
				.build());
	}
}
