/*
 * Reads the playlist id, its songs and MusicService's binder from the extras, flags the song the
 * service is playing, and lists the songs through an adapter that filters on each keystroke. Each
 * checkbox change calls back notifyOnSongChecked, which shows or hides the remove button. Pressing
 * it deletes every checked song from the playlist in the media store and from the service's song
 * list, then asks the service to find its current song's position again and filters the rows
 * again.
 */
package com.selnovel.musicplayer;

import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.controller.AnalyticsApplication;
import com.selnovel.musicplayer.adapter.CurrentPlaylistVRecyclerViewAdapter;
import com.selnovel.musicplayer.model.MusicProvider;
import com.selnovel.musicplayer.model.Song;
import com.selnovel.musicplayer.service.MusicService;
import com.selnovel.musicplayer.util.EqualSpacingItemDecoration;
import com.selnovel.musicplayer.util.MusicUtil;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * The songs of the open playlist ("songsParceble" from the home screen), filtered by the search
 * box. Checked songs are removed from the playlist in the media store and from the service's
 * queue. The playing song is marked so its checkbox is disabled.
 */
public class CurrentPlaylistActivity extends BaseActivity implements
        CurrentPlaylistVRecyclerViewAdapter.NotifyOnSongChecked, View.OnClickListener {

    /**
     * Taken from the binder in onCreate and used for the current song and for removing songs.
     */
    private MusicService musicSrv;
    /**
     * Names the header and is the playlist that tracks are deleted from.
     */
    private long mPlaylistId;
    private ArrayList<Song> mSongs;
    private CurrentPlaylistVRecyclerViewAdapter mCurrentPlaylistAdapter;
    private EditText mFilterEditText;
    private Button mRemoveSongsButton;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_current_playlist);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = MusicUtil.initialiseTracker(application);
        MusicUtil.screenTracker(mTracker, "Screen Name: Current Playlist Activity");

        Bundle extras = getIntent().getExtras();
        mPlaylistId = extras.getLong("playlistId", -1);
        // mSongs is the list handed to the adapter below, so the flags set on its songs are what
        // the rows read.
        mSongs = extras.getParcelableArrayList("songsParceble");
        IBinder binder = extras.getBinder("serviceBinder");
        // The cast succeeds only for MusicService's own MusicBinder; a missing binder fails here,
        // so the launcher has to pass one.
        musicSrv = ((MusicService.MusicBinder) binder).getService();

        TextView headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setText(MusicProvider.getNameForPlaylist(this, mPlaylistId));

        // The passed songs are copies, so the playing one is found again by equals().
        Song currentSong = musicSrv.getCurrentSong();
        for (Song song : mSongs) {
            song.setSongPlaying(song.equals(currentSong));
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.currentPlaylistVRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new EqualSpacingItemDecoration(10, 1));
        // The activity goes in as the NotifyOnSongChecked callback.
        mCurrentPlaylistAdapter = new CurrentPlaylistVRecyclerViewAdapter(mSongs, this);
        recyclerView.setAdapter(mCurrentPlaylistAdapter);

        mFilterEditText = (EditText) findViewById(R.id.filterEditText);
        mFilterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters with the whole current text, not just the typed characters.
                mCurrentPlaylistAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mRemoveSongsButton = (Button) findViewById(R.id.removeSongsButton);
        mRemoveSongsButton.setOnClickListener(this);
    }

    /**
     * The remove button shows while at least one song is checked.
     */
    @Override
    public void notifyOnSongChecked() {
        // Walks every song of mSongs; unchecking the only checked song leaves anyChecked false and
        // hides the button.
        boolean anyChecked = false;
        for (Song song : mSongs) {
            if (song.isCheckBoxSelected()) {
                anyChecked = true;
            }
        }
        // GONE rather than INVISIBLE so the button takes no space while hidden.
        mRemoveSongsButton.setVisibility(anyChecked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.removeSongsButton) {
            MusicUtil.eventTracker(mTracker, "ButtonClick", "Remove songs from playlist button click");
            // Removed songs are gathered and dropped after the loop, since removing from mSongs
            // inside its for-each would throw ConcurrentModificationException.
            ArrayList<Song> removedSongs = new ArrayList<>();
            for (Song song : mSongs) {
                if (song.isCheckBoxSelected()) {
                    // Each checked song costs one media store deletion and one removal from the
                    // service's list.
                    MusicProvider.deletePlaylistTracks(this, mPlaylistId, song.getId());
                    musicSrv.removeSongFromSongs(song);
                    removedSongs.add(song);
                }
            }
            // removeAll matches by Song.equals, that is by id.
            mSongs.removeAll(removedSongs);
            // The queue got shorter, so the current song's position is looked up again.
            musicSrv.reQueeSong(musicSrv.getList());
            // No checked song is left after the removal, so the button hides without checking
            // again.
            mRemoveSongsButton.setVisibility(View.GONE);
            // Filtering again also refreshes the list when no filter is typed.
            mCurrentPlaylistAdapter.getFilter().filter(mFilterEditText.getText().toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen and returns to the one that opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
