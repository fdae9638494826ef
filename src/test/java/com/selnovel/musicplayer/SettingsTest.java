/*
 * Opens SettingsActivity from the home drawer and checks its two settings. settings() taps the
 * drawer item, starts the activity the home screen requested and idles the looper, so every call
 * builds a new screen that reads the saved state. The keep-awake test toggles the switch and
 * checks FLAG_KEEP_SCREEN_ON on settings and, after a pause and resume, on home. The sleep test
 * picks the first time, checks the one scheduled alarm and the reopened spinner, then fires the
 * alarm and checks that sleep mode is off.
 */
package com.selnovel.musicplayer;

import static com.selnovel.musicplayer.ScreenSteps.drawer;
import static com.selnovel.musicplayer.ScreenSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;

import com.util.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * The Settings screen from the home drawer: keep screen awake and the sleep timer.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Kept as a controller so the tests can pause and resume home to see whether it picks up the
     * flag.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // A device reports a spinner's selection after laying it out, with the selected row's
        // view; Robolectric's stand-in reports it at once without one unless told otherwise.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        home = Host.startHome();
    }

    @After
    public void tearDown() {
        // The property is JVM-wide, so it is cleared so that it does not reach later test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void keepScreenAwakeSetsTheFlagOnEveryScreenAndClearsIt() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.Switch).performClick();
        assertTrue(keptOn(settings));
        // Back on the home screen, which resumes.
        home.pause().resume();
        assertTrue(keptOn(home.get()));

        // A fresh screen shows the switch checked and the flag already set, read from the saved
        // choice.
        SettingsActivity again = settings();
        SwitchCompat awake = (SwitchCompat) again.findViewById(R.id.Switch);
        assertTrue(awake.isChecked());
        assertTrue(keptOn(again));
        awake.performClick();
        assertFalse(keptOn(again));
        home.pause().resume();
        assertFalse(keptOn(home.get()));
    }

    @Test
    public void sleepTimeSchedulesTheAlarmWhichEndsSleepMode() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.Switch_sleep).performClick();
        Spinner spinner = (Spinner) settings.findViewById(R.id.spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // before and after bracket the selection. Example: before = 1000 and after = 1050 require
        // a trigger time between 301000 and 301050.
        long before = System.currentTimeMillis();
        // Position 0 is "5 minutes", as the reopened spinner confirms below.
        spinner.setSelection(0);
        // With real spinner selection the listener fires only when the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        long after = System.currentTimeMillis();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
        // Removing five minutes from the trigger time should land within the bracket.
        long inFive = scheduled.get(0).triggerAtTime - 5 * 60 * 1000;
        assertTrue(before <= inFive && inFive <= after);

        // Reopened, the screen shows the chosen time.
        spinner = (Spinner) settings().findViewById(R.id.spinner);
        assertEquals("5 minutes", spinner.getSelectedItem());

        // Firing the alarm queues its broadcast; the idle lets it run before the preference is
        // read.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Preference.getBoolean("isScreenSleepMode", settings));
        SettingsActivity again = settings();
        assertFalse(((SwitchCompat) again.findViewById(R.id.Switch_sleep)).isChecked());
        // With sleep mode off, the reopened screen hides the spinner.
        assertEquals(View.GONE, again.findViewById(R.id.spinner).getVisibility());
    }

    private SettingsActivity settings() {
        drawer(home.get(), R.id.settings);
        SettingsActivity settings = open(home.get(), SettingsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static boolean keptOn(Activity activity) {
        // Tests the single bit in the window's flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
