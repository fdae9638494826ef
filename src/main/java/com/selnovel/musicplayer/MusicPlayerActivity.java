/*
 * Runs the full-screen player for songs held by the bound music service: the launching intent
 * hands over the service binder and either a playlist to load or a position to start at. The
 * activity registers itself as the service's song-change listener, so the service drives the song
 * title, duration, highlighted list item and play/pause icon through onSongChanged and
 * onPlayerStatusChanged. A self-reposting runnable keeps the seek bar in step with playback while
 * the service reports playing. Button clicks, list taps and seek-bar drags call back into the
 * service, and the shuffle and repeat icons are re-read from the service after each click.
 */
package com.selnovel.musicplayer;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.controller.AnalyticsApplication;
import com.selnovel.musicplayer.adapter.MusicPlayerHRecyclerViewAdapter;
import com.selnovel.musicplayer.model.MusicProvider;
import com.selnovel.musicplayer.model.Song;
import com.selnovel.musicplayer.model.Songs;
import com.selnovel.musicplayer.service.MusicService;
import com.selnovel.musicplayer.util.EqualSpacingItemDecoration;
import com.selnovel.musicplayer.util.ItemClickSupport;
import com.selnovel.musicplayer.util.MusicUtil;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class MusicPlayerActivity extends BaseActivity implements View.OnClickListener, MusicService.OnSongChangedListener, SeekBar.OnSeekBarChangeListener, ItemClickSupport.OnItemClickListener {

    static final String TAG = "MusicPlayerActivity";
    Songs songs;
    private Tracker mTracker;
    private MusicService musicSrv;
    private boolean musicBound = false;
    private boolean isViewPagerChangeByUser;
    private TextView mStartTimeTextView, mEndTimeTextView;
    private RecyclerView mMusicPlayerRecyclerView;
    private MusicPlayerHRecyclerViewAdapter mMusicPlayerRecyclerViewAdapter;
    private SeekBar mSeekBar;
    private ImageButton mPlayPauseImageButton, mPrevImageButton, mNextImageButton, mEqualizeImageButton, mRepeatImageButton, mShuffleImageButton, mShareImageButton;
    private Drawable mPauseDrawable, mPlayDrawable, mShuffleDrawable, mNoShuffleDrawable, mRepeatDrawable,
            mNoRepeatDrawable;
    private TextView mSongNameTextView;
    private int mInterval = 10; // seek bar refresh interval in milliseconds
    /**
     * Copies the service's playback position (milliseconds, the same unit as the seek bar max)
     * into the seek bar, then reposts itself every mInterval ms only while the service is playing,
     * so the loop ends on its own after a pause and must be restarted by onPlayerStatusChanged or
     * onSongChanged.
     */
    private Runnable mProgressRunner = new Runnable() {
        @Override
        public void run() {
            if (mSeekBar != null && musicSrv != null) {
                mSeekBar.setProgress(musicSrv.getPosition());
                if (musicSrv.isPlaying()) {
                    mSeekBar.postDelayed(mProgressRunner, mInterval);
                }
            }
        }
    };
    private String mPlaylistName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_music_payer);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = MusicUtil.initialiseTracker(application);
        MusicUtil.screenTracker(mTracker, "Screen Name: Music Player Activity");

        TextView headerTextView = (TextView) findViewById(R.id.headerTextView);

        mPauseDrawable = ContextCompat.getDrawable(this, R.mipmap.pause_circle_outline_color);
        mPlayDrawable = ContextCompat.getDrawable(this, R.mipmap.play);
        mShuffleDrawable = ContextCompat.getDrawable(this, R.mipmap.shuffle_btn);
        mNoShuffleDrawable = ContextCompat.getDrawable(this, R.mipmap.shuffle_deselected);
        mRepeatDrawable = ContextCompat.getDrawable(this, R.mipmap.repeat_selected);
        mNoRepeatDrawable = ContextCompat.getDrawable(this, R.mipmap.repeat_deselected);
        Drawable eqdrawable = ContextCompat.getDrawable(this, R.mipmap.presets_btn_deselected);
        Drawable shareDrawable = ContextCompat.getDrawable(this, R.mipmap.share_btn_deselected);
        Drawable skipPrevDrawable = ContextCompat.getDrawable(this, R.mipmap.skip_previous_color);
        Drawable skipNextDrawable = ContextCompat.getDrawable(this, R.mipmap.skip_next_color);

        mPlayPauseImageButton = (ImageButton) findViewById(R.id.playPauseImageButton);
        mPlayPauseImageButton.setOnClickListener(this);
        mPrevImageButton = (ImageButton) findViewById(R.id.prevImageButton);
        mPrevImageButton.setOnClickListener(this);
        mPrevImageButton.setImageDrawable(skipPrevDrawable);
        mNextImageButton = (ImageButton) findViewById(R.id.nextImageButton);
        mNextImageButton.setOnClickListener(this);
        mNextImageButton.setImageDrawable(skipNextDrawable);
        mRepeatImageButton = (ImageButton) findViewById(R.id.repeatImageButton);
        mRepeatImageButton.setOnClickListener(this);
        mShuffleImageButton = (ImageButton) findViewById(R.id.shuffleImageButton);
        mShuffleImageButton.setOnClickListener(this);
        mEqualizeImageButton = (ImageButton) findViewById(R.id.equalizeImageButton);
        mEqualizeImageButton.setOnClickListener(this);
        mEqualizeImageButton.setImageDrawable(eqdrawable);
        mShareImageButton = (ImageButton) findViewById(R.id.shareImageButton);
        mShareImageButton.setOnClickListener(this);
        mShareImageButton.setImageDrawable(shareDrawable);

        mStartTimeTextView = (TextView) findViewById(R.id.startTimeTextView);
        mEndTimeTextView = (TextView) findViewById(R.id.endTimeTextView);

        mSongNameTextView = (TextView) findViewById(R.id.songNameTextView);

        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(this);

        mMusicPlayerRecyclerView = (RecyclerView) findViewById(R.id.musicPlayerRecyclerView);

        ItemClickSupport.addTo(mMusicPlayerRecyclerView).setOnItemClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mMusicPlayerRecyclerView.setLayoutManager(layoutManager);

        mMusicPlayerRecyclerView.addItemDecoration(new EqualSpacingItemDecoration(10, 0));


        // Without extras no service is obtained, so the later callbacks have nothing to drive; if
        // the binder itself is missing the method returns before the header text is set.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            IBinder binder = extras.getBinder("serviceBinder");
            if (binder == null) {
                Log.e(TAG, "IBinder is null");
                return;
            }
            musicSrv = ((MusicService.MusicBinder) binder).getService();

            // A playlist id of -1 (the default when absent) means play whatever list the service
            // already holds.
            long playlistId = extras.getLong("playlistId", -1);
            mPlaylistName = extras.getString("playlistName");

            if (playlistId > -1) {
                musicSrv.setOnSongChangedListener(this);

                // Loading a playlist replaces the service's list and resets to the first song, so
                // the adapter below is built over the service's own list rather than the local
                // songs copy.
                songs = MusicProvider.getSongListFromPlaylistById(this, playlistId);
                musicSrv.setList(songs.getSongs());
                musicSrv.setCurrentSongPositionToZero();
                mMusicPlayerRecyclerViewAdapter = new MusicPlayerHRecyclerViewAdapter(musicSrv.getList(), this);
                mMusicPlayerRecyclerView.setAdapter(mMusicPlayerRecyclerViewAdapter);
                musicSrv.playSong();

            } else {
                musicSrv.setOnSongChangedListener(this);
                mMusicPlayerRecyclerViewAdapter = new MusicPlayerHRecyclerViewAdapter(musicSrv.getList(), this);
                mMusicPlayerRecyclerView.setAdapter(mMusicPlayerRecyclerViewAdapter);

                // A given position starts that song at once; with no position the service is only
                // asked, through selfCallToChangePage, to report its current state rather than
                // start a new song.
                int currentSongPosition = extras.getInt("currentSongPosition", -1);
                if (currentSongPosition > -1) {
                    musicSrv.setCurrentSongPosition(currentSongPosition);
                    musicSrv.playSong();
                } else {
                    musicSrv.selfCallToChangePage();
                }
            }
            // Shuffle and repeat icons are synced here because the service may already have these
            // modes on from an earlier screen.
            refreshControlButton();
        }
        headerTextView.setText(mPlaylistName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a service binder in the extras no adapter was made.
        if (mMusicPlayerRecyclerViewAdapter != null) {
            mMusicPlayerRecyclerViewAdapter.notifyDataSetChanged();
        }
        // An empty service list leaves nothing to show, so the screen closes whenever it comes
        // back with no songs.
        if (musicSrv != null && musicSrv.getSongSize() <= 0) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int requestCode, Intent data) {
        super.onActivityResult(reqCode, requestCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops any pending progress update so the runnable stops reposting itself against this
        // destroyed activity's seek bar.
        mSeekBar.removeCallbacks(mProgressRunner);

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
    public void onClick(View v) {
        // Clicks are ignored only when there is no service and no binding flag; each action goes
        // through the service, and the shuffle and repeat icons are refreshed after the switch.
        if (musicSrv == null && !musicBound) return;
        switch (v.getId()) {

            case R.id.playPauseImageButton:
                MusicUtil.eventTracker(mTracker, "ButtonClick", "Play and Pause songs button click");
                musicSrv.togglePlayback();
                break;
            case R.id.nextImageButton:
                MusicUtil.eventTracker(mTracker, "ButtonClick", "Next songs button click");
                // The true argument is passed to the service's next and previous calls, and
                // playSong is then called explicitly to start the newly selected song.
                musicSrv.next(true);
                musicSrv.playSong();
                break;
            case R.id.prevImageButton:
                MusicUtil.eventTracker(mTracker, "ButtonClick", "Previous songs button click");
                musicSrv.previous(true);
                musicSrv.playSong();
                break;
            case R.id.equalizeImageButton:
                MusicUtil.eventTracker(mTracker, "ButtonClick", "Equalizer button click");
                final Intent eqIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                // resolveActivity returns null when no installed app handles the audio-effect
                // panel, so the toast replaces a launch that would otherwise fail.
                if ((eqIntent.resolveActivity(getPackageManager()) != null)) {
                    // Passing the service's audio session id ties the equalizer panel to the
                    // player's output rather than to a global session.
                    eqIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, musicSrv.getAudioSessionId());

                    startActivityForResult(eqIntent, 1004);
                } else {
                    Toast.makeText(MusicPlayerActivity.this, "No app found to handle equalizer", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.shareImageButton:
                MusicUtil.eventTracker(mTracker, "ButtonClick", "Share song button click");

                Song songincurrentpos = musicSrv.getCurrentSong();
                // Builds a media store content URI from the song id, e.g. id 42 becomes the
                // external audio content URI with /42 appended, which the chooser hands to the
                // receiving app as the shared stream.
                Uri uri = ContentUris.withAppendedId(
                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        songincurrentpos.getId());

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("audio/*");
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, "Share Song"));


                break;

            case R.id.shuffleImageButton:
                MusicUtil.eventTracker(mTracker, "ButtonClick", "Shuffle Pause songs button click");
                musicSrv.toggleShuffle();
                if (musicSrv.isShuffle()) {
                    Toast.makeText(MusicPlayerActivity.this, "Shuffle on.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MusicPlayerActivity.this, "Shuffle off.", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.repeatImageButton:
                MusicUtil.eventTracker(mTracker, "ButtonClick", "Repeat songs button click");
                musicSrv.toggleRepeatPlaylist();
                if (musicSrv.isRepeatPlaylist()) {
                    Toast.makeText(MusicPlayerActivity.this, "Repeating all songs.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MusicPlayerActivity.this, "Repeat off.", Toast.LENGTH_SHORT).show();
                }
                break;

        }

        refreshControlButton();

    }

    /**
     * Reads shuffle and repeat state back from the service instead of tracking it locally, so the
     * icons match whatever the service actually toggled.
     */
    private void refreshControlButton() {

        if (musicSrv.isShuffle()) {
            mShuffleImageButton.setImageDrawable(mShuffleDrawable);
        } else {
            mShuffleImageButton.setImageDrawable(mNoShuffleDrawable);
        }

        if (musicSrv.isRepeatPlaylist()) {
            mRepeatImageButton.setImageDrawable(mRepeatDrawable);
        } else {
            mRepeatImageButton.setImageDrawable(mNoRepeatDrawable);
        }
    }

    @Override
    public void onSongChanged(final Song currentSong, final int currentPosition) {

        if (currentSong != null) {
            // The Handler is bound to the calling thread's looper; the 100 ms delay defers the
            // scroll and list refresh, while the seek bar and labels below update immediately.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMusicPlayerRecyclerView.smoothScrollToPosition(currentPosition);
                    ArrayList<Song> songList = musicSrv.getList();
                    if (songList.size() > 0) {
                        // Exactly one song is flagged as playing, the one at currentPosition;
                        // every other entry is cleared so the adapter highlights a single item.
                        for (int i = 0; i < songList.size(); i++) {
                            if (currentPosition == i) {
                                songList.get(i).setSongPlaying(true);
                            } else {
                                songList.get(i).setSongPlaying(false);
                            }
                        }
                    }
                    mMusicPlayerRecyclerViewAdapter.notifyDataSetChanged();
                }
            }, 100);

            // The seek bar range is the song duration in milliseconds, and the progress runnable
            // is started again for the new song.
            mSeekBar.setMax(musicSrv.getDuration());
            mSeekBar.postDelayed(mProgressRunner, mInterval);

            // Duration is converted to whole seconds for formatting, e.g. 215000 ms becomes 215 s
            // and displays as 03:35.
            mEndTimeTextView.setText(DateUtils.formatElapsedTime(musicSrv.getDuration() / 1000));
            mSongNameTextView.setText(currentSong.getTitle());

        }
    }

    @Override
    public void onPlayerStatusChanged(MusicService.ServiceState status) {
        switch (status) {
            case Preparing:
                mPlayPauseImageButton.setImageDrawable(mPauseDrawable);
                break;
            case Playing:
                mPlayPauseImageButton.setImageDrawable(mPauseDrawable);
                mProgressRunner.run();
                break;
            case Paused:
                mPlayPauseImageButton.setImageDrawable(mPlayDrawable);
                mSeekBar.removeCallbacks(mProgressRunner);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the service; programmatic updates from the progress runnable also
        // land here but just refresh the elapsed-time label, e.g. progress 61000 shows 01:01.
        if (fromUser) {
            musicSrv.seekTo(progress);
            mSeekBar.setProgress(progress);
        }

        mStartTimeTextView.setText(DateUtils.formatElapsedTime(progress / 1000));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // After a drag ends the bar is snapped to the service's real position, which can differ
        // from where the thumb was released.
        mSeekBar.setProgress(musicSrv.getPosition());
    }

    /**
     * Returns the index of the current song in the service's list, not a playback time.
     */
    public int getCurrentPosition() {
        return musicSrv.getCurrentSongPosition();
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // Tapping the song that is already current does nothing, so it is not restarted from the
        // beginning.
        if (getCurrentPosition() != position) {
            musicSrv.setCurrentSongPosition(position);
            musicSrv.playSong();

        }
    }
}
