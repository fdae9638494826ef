/*
 * Fills the about screen with a fixed title, the app's label and its version name, after reporting
 * the screen view to the Analytics tracker held by the Application. The up arrow in the action bar
 * closes the screen.
 */
package com.selnovel.musicplayer;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.amazon.controller.AnalyticsApplication;
import com.selnovel.musicplayer.util.MusicUtil;
import com.google.android.gms.analytics.Tracker;

/**
 * Shows the app's name and version, both read from the package.
 */
public class AboutAppActivity extends BaseActivity {

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_app);
        // The layout is set before super.onCreate, in the same order as WebsiteSelectionActivity.
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This cast holds only while the manifest names AnalyticsApplication as the app's
        // Application class.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = MusicUtil.initialiseTracker(application);
        MusicUtil.screenTracker(mTracker, "Screen Name: About App Activity");

        TextView headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setText(R.string.about_title);

        TextView appNameTextView = (TextView) findViewById(R.id.appNameTextView);
        // loadLabel reads the label the manifest declares for the app.
        appNameTextView.setText(getApplicationInfo().loadLabel(getPackageManager()));

        TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // versionName fills the format argument of the about_version string.
            versionTextView.setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
