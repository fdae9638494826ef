package com.selnovel.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selnovel.musicplayer.adapter.SongPagerAdapter;
import com.selnovel.musicplayer.fragment.SongFragment;
import com.selnovel.musicplayer.model.MusicProvider;
import com.selnovel.musicplayer.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * SongPagerAdapter gives a SongFragment per song; a tap on a page reports its song and
 * position to the screen hosting the pager.
 */
@RunWith(RobolectricTestRunner.class)
public class SongPagerTest {

    /**
     * A screen showing every song of the media store in a pager, as a host of SongFragment.
     */
    public static class PagerScreen extends FragmentActivity implements SongFragment.ViewPagerOnClickListener {
        List<Song> songs;
        ViewPager pager;
        Song tappedSong;
        int tappedPosition = -1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            songs = MusicProvider.getAllSong(this).getSongs();
            songs.get(1).setSongPlaying(true);
            pager = new ViewPager(this);
            // A fixed id, so a recreated screen finds its restored pages again.
            pager.setId(1);
            setContentView(pager);
            pager.setAdapter(new SongPagerAdapter(getSupportFragmentManager(), songs, this));
        }

        @Override
        public void viewPagerOnClickListener(Song s, int position) {
            tappedSong = s;
            tappedPosition = position;
        }
    }

    @Before
    public void setUp() {
        Host.setUp();
        Host.addThreeSongs();
    }

    private static List<Fragment> pages(PagerScreen screen) {
        List<Fragment> pages = new ArrayList<>();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SongFragment) {
                pages.add(fragment);
            }
        }
        return pages;
    }

    @Test
    public void pageTapReportsSongAndPosition() {
        PagerScreen screen = Robolectric.buildActivity(PagerScreen.class).setup().get();
        assertEquals(3, screen.pager.getAdapter().getCount());

        // With the middle page current, its neighbours are made too: one page per song.
        screen.pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> pages = pages(screen);
        assertEquals(3, pages.size());
        for (Fragment page : pages) {
            page.getView().performClick();
            assertSame(screen.songs.get(screen.tappedPosition), screen.tappedSong);
            // Only the playing song's page hides its play label.
            assertEquals(screen.tappedPosition == 1 ? View.GONE : View.VISIBLE,
                    page.getView().findViewById(R.id.imageViewPlayLabel).getVisibility());
        }
    }

    @Test
    public void pagesTheSystemRestoresReportTheirSong() {
        ActivityController<PagerScreen> controller = Robolectric.buildActivity(PagerScreen.class).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        PagerScreen screen = controller.get();
        assertEquals(2, pages(screen).size());
        for (Fragment page : pages(screen)) {
            page.getView().performClick();
            assertEquals(screen.songs.get(screen.tappedPosition), screen.tappedSong);
        }
    }
}
