/*
 * Supplies one SongFragment per song to a ViewPager, creating it from the song, its index and the
 * stored Context. FragmentPagerAdapter calls getItem only when the FragmentManager does not
 * already hold that page's fragment, so later changes to a song do not reach pages already
 * created.
 */
package com.selnovel.musicplayer.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.selnovel.musicplayer.fragment.SongFragment;
import com.selnovel.musicplayer.model.Song;

import java.util.List;

public class SongPagerAdapter extends FragmentPagerAdapter {

    private List<Song> songs;
    private Context context;

    public SongPagerAdapter(FragmentManager fm, List<Song> songs, Context context) {
        super(fm);

        this.songs = songs;
        this.context = context;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // A page matches a view when the object is a fragment whose root view is that view; a null
        // object never matches.
        return o != null && ((Fragment) o).getView() == view;
    }

    @Override
    public Fragment getItem(int position) {

        SongFragment fragment = SongFragment.newInstance(songs.get(position),
                position, context);

        return  fragment;
    }

    @Override
    public int getCount() {
        return songs.size();
    }


}
