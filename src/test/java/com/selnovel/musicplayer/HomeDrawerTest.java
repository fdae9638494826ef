/*
 * Checks two home-drawer items on a home screen started with no songs, using the drawer step to
 * pick an item by id. About opens a screen whose header, app name and version texts are read, and
 * Rate us only records a view intent whose action and URI are checked.
 */
package com.selnovel.musicplayer;

import static com.selnovel.musicplayer.ScreenSteps.drawer;
import static com.selnovel.musicplayer.ScreenSteps.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home drawer's About and Rate us.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        home = Host.startHome().get();
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        drawer(home, R.id.aboutUs);
        AboutAppActivity about = open(home, AboutAppActivity.class);
        assertEquals("About", text(about, R.id.headerTextView));
        assertEquals("Music Player", text(about, R.id.appNameTextView));
        assertEquals("Version 1.0", text(about, R.id.versionTextView));
    }

    @Test
    public void rateUsOpensTheStorePageOfThePackage() {
        drawer(home, R.id.rateUs);
        // Rate us is checked by the intent it sent, since no activity handles it here.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The page is chosen by the package name passed as the id query parameter.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.selnovel.musicplayer"),
                intent.getData());
    }

    /**
     * Reads a text view's text as a plain String for the equality checks.
     */
    private static String text(AboutAppActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }
}
