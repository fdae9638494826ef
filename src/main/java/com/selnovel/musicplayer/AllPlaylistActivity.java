/*
 * Loads the playlists from MusicProvider into one list that the adapter keeps, and refills that
 * list after a rename returns OK or after a delete. A row tap starts MusicPlayerActivity with the
 * playlist's name, its id (or -1 when it is the one already open) and the service binder. The
 * popup button sends Rename through RenamePlaylistActivity for a result and deletes directly. When
 * no binder came in the extras, the screen binds MusicService itself and unbinds in onDestroy.
 */
package com.selnovel.musicplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.controller.AnalyticsApplication;
import com.selnovel.musicplayer.adapter.PlaylistVRecyclerViewAdapter;
import com.selnovel.musicplayer.model.MusicProvider;
import com.selnovel.musicplayer.model.Playlist;
import com.selnovel.musicplayer.service.MusicService;
import com.selnovel.musicplayer.util.EqualSpacingItemDecoration;
import com.selnovel.musicplayer.util.ItemClickSupport;
import com.selnovel.musicplayer.util.MusicUtil;
import com.selnovel.musicplayer.util.RecyclerViewClickListener;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Every playlist, empty ones included, with song count and play time. A tap opens the player on
 * the playlist as the home screen does; the row's popup button offers Rename and Delete, and the
 * list reloads after either.
 */
public class AllPlaylistActivity extends BaseActivity implements ItemClickSupport.OnItemClickListener,
        RecyclerViewClickListener {

    /**
     * Ties the rename launch to onActivityResult, which reloads only for this code.
     */
    private static final int RENAME_PLAYLIST_REQUEST = 1003;

    /**
     * Like the home screen's list, the adapter is built around this object, which is only
     * refilled.
     */
    private ArrayList<Playlist> mPlaylists = new ArrayList<>();
    private PlaylistVRecyclerViewAdapter mPlaylistAdapter;
    /**
     * The home screen passes the service's binder only while a song is current. Without it this
     * screen binds the service itself, since the player needs the binder.
     */
    private IBinder iBinder;
    private boolean musicBound = false;
    /**
     * The playlist open on the home screen, or -1. Opening it again passes -1 to the player, so
     * the queue is kept.
     */
    private long mPlayListId;
    private Tracker mTracker;

    /**
     * Only keeps the binder; nothing here calls the service, the binder is just passed on to the
     * player.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iBinder = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout goes in before super.onCreate because BaseActivity finds the toolbar in it,
        // and getSupportActionBar on the next lines is only non-null once that toolbar is set.
        setContentView(R.layout.activity_all_playlist);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = MusicUtil.initialiseTracker(application);
        MusicUtil.screenTracker(mTracker, "Screen Name: All Playlist Activity");

        TextView headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setText(R.string.all_playlists_title);

        Bundle extras = getIntent().getExtras();
        // getExtras() must not be null here, so the launching intent always needs extras; a
        // missing playlistId reads as -1.
        mPlayListId = extras.getLong("playlistId", -1);
        iBinder = extras.getBinder("serviceBinder");
        if (iBinder == null) {
            bindService(new Intent(this, MusicService.class), musicConnection, Context.BIND_AUTO_CREATE);
            // Recorded so onDestroy unbinds only a binding this screen made, not the home
            // screen's.
            musicBound = true;
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.allPlaylistRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new EqualSpacingItemDecoration(10, 1));
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);
        mPlaylists.addAll(MusicProvider.getPlaylists(this));
        mPlaylistAdapter = new PlaylistVRecyclerViewAdapter(mPlaylists, this);
        recyclerView.setAdapter(mPlaylistAdapter);
    }

    /**
     * Clears and refills the adapter's own list in place, then notifyDataSetChanged redraws every
     * row; giving the field a new list would leave the adapter showing the old one.
     */
    private void reloadPlaylists() {
        mPlaylists.clear();
        mPlaylists.addAll(MusicProvider.getPlaylists(this));
        mPlaylistAdapter.notifyDataSetChanged();
    }

    /**
     * The same steps as a tap in the home screen's playlist row.
     */
    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // position is the adapter position ItemClickSupport reports, so it indexes mPlaylists
        // directly.
        Playlist playlist = mPlaylists.get(position);
        int size = MusicProvider.getSongCountForPlaylist(this, playlist.getID());
        // The count is read fresh from the provider; an empty playlist only shows a toast and
        // leaves mPlayListId unchanged.
        if (size < 1) {
            Toast.makeText(this, R.string.playlist_empty_toast, Toast.LENGTH_SHORT).show();
        } else {
            Intent viewActIntent = new Intent(this, MusicPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("playlistName", MusicProvider.getNameForPlaylist(this, playlist.getID()));
            // With mPlayListId 7, tapping playlist 7 sends -1 and the player keeps its queue;
            // tapping playlist 9 sends 9.
            bundle.putLong("playlistId", mPlayListId == playlist.getID() ? -1 : playlist.getID());
            bundle.putBinder("serviceBinder", iBinder);
            viewActIntent.putExtras(bundle);
            // Remembered so a second tap on the same playlist from this screen also sends -1.
            mPlayListId = playlist.getID();
            startActivity(viewActIntent);
        }
    }

    /**
     * The popup button of a row.
     */
    @Override
    public void recyclerViewListClicked(View v, int position) {
        // Captured when the popup opens, so the menu acts on this playlist even if the list is
        // refilled before an item is picked.
        final Playlist playlist = mPlaylists.get(position);
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_playlist_popup, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.renamePlaylistItem:
                        MusicUtil.eventTracker(mTracker, "ButtonClick", "Rename playlist menu click");
                        Intent intent = new Intent(AllPlaylistActivity.this, RenamePlaylistActivity.class);
                        intent.putExtra("playlistId", playlist.getID());
                        // The list is reloaded later in onActivityResult, and only on RESULT_OK.
                        startActivityForResult(intent, RENAME_PLAYLIST_REQUEST);
                        return true;
                    case R.id.deletePlaylistItem:
                        MusicUtil.eventTracker(mTracker, "ButtonClick", "Delete playlist menu click");
                        // Deleting "All Songs" is remembered by deletePlaylist itself.
                        MusicProvider.deletePlaylist(AllPlaylistActivity.this, playlist.getID());
                        // Deletion happens without a confirmation step, and the refill drops the
                        // row at once.
                        reloadPlaylists();
                        return true;
                    default:
                        // false leaves other menu items to default handling.
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled rename returns without RESULT_OK and leaves the list as it is.
        if (requestCode == RENAME_PLAYLIST_REQUEST && resultCode == RESULT_OK) {
            reloadPlaylists();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen, returning to whichever screen opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A binder handed in by the home screen came from that screen's binding, so only a binding
        // made here is released.
        if (musicBound) {
            unbindService(musicConnection);
        }
        super.onDestroy();
    }
}
