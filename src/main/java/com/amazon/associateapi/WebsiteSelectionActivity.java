/*
 * Shows a list of country names and, when one is tapped, returns that country's site code to the
 * activity that started it, then closes. The two static arrays are read in parallel: a list
 * position indexes both, so the name shown at a row and the code returned for it share an index.
 * Leaving through the up arrow closes the screen without setting a result.
 */
package com.amazon.associateapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.model.Constants;
import com.selnovel.musicplayer.BaseActivity;
import com.selnovel.musicplayer.R;

/**
 * Lists the country sites. A pick returns RESULT_OK with the site's code (a suffix such as "com"
 * or "co.uk") under "result"; the header text comes under WEBSITE_SELECTION_HEADER_DATA.
 */
public class WebsiteSelectionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Must keep the same length and order as COUNTRY_CODES; row 1, "United Kingdom", returns
     * "co.uk".
     */
    private static final String[] COUNTRY_NAMES = {"United States", "United Kingdom", "India",
            "Germany", "France", "Italy", "Spain", "Canada", "Japan"};
    private static final String[] COUNTRY_CODES = {"com", "co.uk", "in", "de", "fr", "it", "es",
            "ca", "co.jp"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_website_selection);
        // The layout is set before super.onCreate, so the view tree already exists when
        // BaseActivity's onCreate runs.
        super.onCreate(savedInstanceState);

        // BaseActivity has made the toolbar the support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView headerTextView = (TextView) findViewById(R.id.headerTextView);
        // If the caller sent no header extra, getStringExtra returns null and the header shows
        // empty.
        headerTextView.setText(getIntent().getStringExtra(Constants.WEBSITE_SELECTION_HEADER_DATA));

        ListView websiteListView = (ListView) findViewById(R.id.websiteListView);
        websiteListView.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, COUNTRY_NAMES));
        websiteListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // A tap on "Japan", position 8, puts "co.jp" here.
        intent.putExtra("result", COUNTRY_CODES[position]);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // There is no setResult on this path, so the caller gets RESULT_CANCELED and no
            // "result" extra.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
