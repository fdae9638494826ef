/*
 * Shows a page of category buttons, each of which opens a retail search page through the
 * Associates SDK. onCreate initializes the SDK with the application key and fetches the shared
 * analytics tracker. onViewCreated sends a screen view and registers this fragment as the click
 * listener for every button. onClick maps the tapped button to one category string. It logs an
 * analytics event with that category and then passes the string to getProductCategory, which
 * builds the search request and opens it. Clicks rely on the SDK initialization done in onCreate.
 */
package com.amazon.associateapi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.controller.AnalyticsApplication;
import com.amazon.device.associates.AssociatesAPI;
import com.amazon.device.associates.NotInitializedException;
import com.amazon.device.associates.OpenSearchPageRequest;
import com.amazon.model.Constants;
import com.selnovel.musicplayer.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class OthersFragment extends Fragment implements View.OnClickListener {

	private Tracker mTracker;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every creation of this fragment, with the app key and the host activity. The
		// link service used in getProductCategory throws NotInitializedException unless this has
		// run.
		AssociatesAPI.Config config = new AssociatesAPI.Config(Constants.APPLICATION_KEY, getActivity());
		AssociatesAPI.initialize(config);
		// Get the shared instance of the {@link Tracker} in {@link AnalyticsApplication}.
		AnalyticsApplication application = (AnalyticsApplication) getActivity()
				.getApplication();
		mTracker = application.getDefaultTracker();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_other, container, false);

	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		// Send a screen view.
		mTracker.setScreenName("Others Tab");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Registers all eight category buttons with this fragment; each id has a matching case in
		// onClick.
		view.findViewById(R.id.computer_btn).setOnClickListener(this);
		view.findViewById(R.id.tablet_btn).setOnClickListener(this);
		view.findViewById(R.id.camera_btn).setOnClickListener(this);
		view.findViewById(R.id.home_kitchen).setOnClickListener(this);
		view.findViewById(R.id.toys_product_btn).setOnClickListener(this);
		view.findViewById(R.id.sportsandfitness_btn).setOnClickListener(this);
		view.findViewById(R.id.beautyandhelth_btn).setOnClickListener(this);
		view.findViewById(R.id.shoes_btn).setOnClickListener(this);
	}
	/**
	 * Sends an event hit in category "Action" that uses the label as its action text.
	 */
	private void eventFireAnalytics(String label) {
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Action")
				.setAction(label)
				.build());
	}

	@Override
	public void onClick(View v) {
		// Each case logs first and then opens the search page. For example, tablet_btn sends
		// "Tablets button clicked", then requests a search with both the term and the keyword set
		// to "Tablets". An id with no matching case does nothing.
		switch (v.getId()) {
		case R.id.computer_btn:
			eventFireAnalytics("Computer button clicked");
			getProductCategory("Computers", "Computers");
			break;
		case R.id.tablet_btn:
			eventFireAnalytics("Tablets button clicked");
			getProductCategory("Tablets", "Tablets");
			break;
		case R.id.camera_btn:
			eventFireAnalytics("Cameras button clicked");
			getProductCategory("Cameras", "Cameras");
			break;
			case R.id.home_kitchen:
				eventFireAnalytics("Home & Kitchen button clicked");
			getProductCategory("Home & Kitchen", "Home & Kitchen");
				break;
			case R.id.toys_product_btn:
				eventFireAnalytics("Toys & Baby Products button clicked");
			getProductCategory("Toys & Baby Products", "Toys & Baby Products");
				break;
			case R.id.sportsandfitness_btn:
				eventFireAnalytics("Sports & Fitness button clicked");
			getProductCategory("Sports & Fitness", "Sports & Fitness");
				break;
			case R.id.beautyandhelth_btn:
				eventFireAnalytics("Beauty & Health button clicked");
			getProductCategory("Beauty & Health", "Beauty & Health");
				break;
			case R.id.shoes_btn:
				eventFireAnalytics("Shoes button clicked");
			getProductCategory("Shoes", "Shoes");
				break;
		}
	}

	/**
	 * Method for get product category.
	 * @param searchTerm
	 * @param keyword
	 */
	private void getProductCategory(String searchTerm, String keyword) {
		// Wraps the two strings in a search page request and asks the SDK's link service to open
		// it. If the SDK is not initialized, the exception is only printed, so the tap has no
		// visible effect.
		OpenSearchPageRequest request = new OpenSearchPageRequest(searchTerm,
				keyword);
		try {
			AssociatesAPI.getLinkService().openRetailPage(request);
		} catch (NotInitializedException e) {
			// while SDK instance doesn't initialized
			e.printStackTrace();
		}
	}
}
