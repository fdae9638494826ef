/*
 * Shows one product's detail page in a WebView, loading the URL passed in the "detailsurl" intent
 * extra. onCreate records an analytics screen view, initializes the associates API, sets up a
 * toolbar with an up arrow, and then loads the page. The inner web client gives each link the page
 * opens to the associates link service, and it shows a progress bar from page start to page
 * finish. The API has to be initialized before any link is followed, or the link service lookup
 * throws and the WebView loads the link itself.
 */
package com.amazon.associateapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.controller.AnalyticsApplication;
import com.amazon.device.associates.AssociatesAPI;
import com.amazon.device.associates.NotInitializedException;
import com.amazon.model.Constants;
import com.selnovel.musicplayer.BaseActivity;
import com.selnovel.musicplayer.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AmazonProductDetailsActivity extends BaseActivity {

    WebView webView;
    Context context;
    ProgressBar progressBar;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.amazonproductdetails_activity);

        super.onCreate(savedInstanceState);
        context = this;

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        mTracker.setScreenName("AmazonProductDetails Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // initialize associate API
        AssociatesAPI.initialize(new AssociatesAPI.Config(Constants.APPLICATION_KEY, this));

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView headerTextView=(TextView)findViewById(R.id.headerTextView);
        headerTextView.setText("Product Details");

        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        webView=(WebView)findViewById(R.id.webView);
        // The client is attached before loadUrl so that the first page load already shows the
        // progress bar.
        webView.setWebViewClient(new MAAWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // enable javascript support for callback process

        Bundle extras=getIntent().getExtras();
        // The caller must put the product URL under "detailsurl", as the tab fragments do when a
        // product is clicked.
        String url=extras.getString("detailsurl");
        // to load the detail url.
        webView.loadUrl(url);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this activity and returns to whatever screen started
            // it.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // to handle the web view events
    private class MAAWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // The link service's answer goes straight back to the WebView: true stops the
                // WebView from loading the URL, and false lets it load the URL as usual.
                return AssociatesAPI.getLinkService().overrideLinkInvocation(view, url);
            } catch (NotInitializedException exception) {
                exception.printStackTrace();
                // If the API was never initialized, false lets the WebView open the link itself.
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d("webview","webvie111");

            // A redirect can start several pages in a row, and each one shows the bar again until
            // its onPageFinished hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Log.d("webview2","webviefin");
            progressBar.setVisibility(View.GONE);
        }

    }
}
