/*
 * Holds two persisted switches, keep-screen-on and sleep mode, plus a spinner of sleep durations
 * shown only while sleep mode is on. Switch states and the chosen spinner label are saved through
 * Preference and restored in onCreate. Each spinner selection stores its label and schedules a
 * wake-up alarm that broadcasts to AlertBroadcastReceiver after the chosen number of seconds;
 * turning sleep mode off cancels the alarm scheduled by this activity instance.
 */
package com.selnovel.musicplayer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.controller.AnalyticsApplication;
import com.selnovel.musicplayer.receiver.AlertBroadcastReceiver;
import com.selnovel.musicplayer.util.MusicUtil;
import com.google.android.gms.analytics.Tracker;
import com.util.Preference;

import java.util.ArrayList;

public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private AppCompatSpinner mSpinner;
	private String mSleepModeValue;
	private ArrayList<Integer> mSleepModeIntArray = new ArrayList<>();
	private int mSleepModeIntValue;
	private AlarmManager mAlarmManager;
	private PendingIntent mPendingIntent;
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_settings);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = MusicUtil.initialiseTracker(application);
		MusicUtil.screenTracker(mTracker, "Screen Name: Settings Activity");

        TextView headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setText("Settings");

		mSpinner = (AppCompatSpinner) findViewById(R.id.spinner);

		// From Android N a drawable background is used; older versions instead get explicit
		// margins and a white tint on the default spinner background, with item text colours
		// chosen to match in onItemSelected.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			mSpinner.setBackground(getDrawable(R.drawable.spinner_bg));
		} else {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(dp(13), dp(10), dp(13), 0);
			mSpinner.setLayoutParams(layoutParams);
			mSpinner.getBackground().setColorFilter(getResources().
					getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
		}

		// Default selection is the fourth entry, which maps to 1800 seconds in mSleepModeIntArray.
		mSpinner.setSelection(3);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				mSleepModeValue = parent.getItemAtPosition(position).toString();
				// The position indexes mSleepModeIntArray, so the list order must stay aligned
				// with the spinner entries, e.g. position 3 gives 1800.
				mSleepModeIntValue = mSleepModeIntArray.get(position);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					((TextView) view).setTextColor(Color.BLACK);
				} else {
					((TextView) view).setTextColor(Color.WHITE);
				}

				Preference.setString("ScreenSleepModeTime", mSleepModeValue, SettingsActivity.this);

				// Every selection, including the initial one, reschedules the alarm; since the
				// same PendingIntent is reused, AlarmManager replaces the earlier alarm rather
				// than adding another.
				startAlert();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// sleep timer durations in seconds, matching the spinner entries
		mSleepModeIntArray.add(300);
		mSleepModeIntArray.add(600);
		mSleepModeIntArray.add(900);
		mSleepModeIntArray.add(1800);
		mSleepModeIntArray.add(2700);
		mSleepModeIntArray.add(3600);
		mSleepModeIntArray.add(7200);
		mSleepModeIntArray.add(10800);

		SwitchCompat switch1 = (SwitchCompat) findViewById(R.id.Switch);
		switch1.setOnCheckedChangeListener(this);

		SwitchCompat switch2 = (SwitchCompat) findViewById(R.id.Switch_sleep);
		switch2.setOnCheckedChangeListener(this);

		if (Preference.getBoolean("isScreenAwake", this)) {
			switch1.setChecked(true);
		} else {
			switch1.setChecked(false);
		}

		if (Preference.getBoolean("isScreenSleepMode", this)) {
			mSleepModeValue = Preference.getString("ScreenSleepModeTime", this);
			switch2.setChecked(true);
			mSpinner.setVisibility(View.VISIBLE);

			// The saved label is looked up in the spinner's adapter to restore the previous
			// choice.
			ArrayAdapter arrayAdapter = (ArrayAdapter) mSpinner.getAdapter();
			int positon = arrayAdapter.getPosition(mSleepModeValue);
			mSpinner.setSelection(positon);

		} else {
			switch2.setChecked(false);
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

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
			case R.id.Switch:
				MusicUtil.eventTracker(mTracker, "ButtonClick", "Screen Awake button click");
				if (isChecked) {
					Preference.setBoolean("isScreenAwake", true, this);
					// FLAG_KEEP_SCREEN_ON affects this activity's window only; the stored
					// preference records the choice.
					this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					Preference.setBoolean("isScreenAwake", false, this);
					this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}

				break;
			case R.id.Switch_sleep:

				MusicUtil.eventTracker(mTracker, "ButtonClick", "Screen Sleep button click");
				if (isChecked) {
					Preference.setBoolean("isScreenSleepMode", true, this);
					mSpinner.setVisibility(View.VISIBLE);
				} else {
					Preference.setBoolean("isScreenSleepMode", false, this);
					mSpinner.setVisibility(View.GONE);
					// mAlarmManager is only set once startAlert has run in this instance, so the
					// null check covers switching off before any selection.
					if (mAlarmManager != null) {
						mAlarmManager.cancel(mPendingIntent);
					}
				}
				break;
		}
	}

	private void startAlert() {

		Intent myIntent = new Intent(SettingsActivity.this, AlertBroadcastReceiver.class);
		mPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, myIntent, 0);
		mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Seconds are converted to milliseconds from the current wall-clock time, e.g. 1800
		// becomes 1800000 ms, 30 minutes ahead; RTC_WAKEUP lets it fire even while the device
		// sleeps.
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (mSleepModeIntValue * 1000), mPendingIntent);
	}

	/**
	 * Converts density-independent pixels to pixels with the display metrics, truncating toward
	 * zero, e.g. 13 dp at density 2.0 gives 26 px.
	 */
	private int dp(final float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
