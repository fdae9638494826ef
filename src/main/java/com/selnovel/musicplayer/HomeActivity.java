/*
 * Drives the home screen: a search box that opens a results screen, a horizontal row of device
 * playlists, a row with the songs of the chosen playlist, a row of fetched product deals, a bottom
 * bar for the playing song, and a drawer with settings, skins and links. onStart binds and starts
 * MusicService and registers a media-store observer. The raw binder is kept in iBinder and put
 * into the Bundles that open the player and list screens, and the service reports song and state
 * changes back through this activity's listener methods. The chosen playlist is held in
 * mPlayListId (-1 for none) and in mSongs. mPlaylists, mSongs and mProductsArray are the same list
 * objects the three adapters were given, so they are changed in place and followed by
 * notifyDataSetChanged. Deals are fetched only while that list is empty and the network receiver,
 * live between onResume and onPause, sees a connection.
 */
package com.selnovel.musicplayer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.associateapi.AssociateApiHomeActivity;
import com.amazon.controller.AnalyticsApplication;
import com.amazon.model.Constants;
import com.amazon.model.Product;
import com.amazon.model.Products;
import com.selnovel.musicplayer.adapter.AmazonDealRecycleViewAdapter;
import com.selnovel.musicplayer.adapter.CurrentPlaylistHRecyclerViewAdapter;
import com.selnovel.musicplayer.adapter.PlaylistHRecyclerViewAdapter;
import com.selnovel.musicplayer.adapter.ThemeThumbnailAdapter;
import com.selnovel.musicplayer.model.MusicProvider;
import com.selnovel.musicplayer.model.Playlist;
import com.selnovel.musicplayer.model.Song;
import com.selnovel.musicplayer.model.ThemeThumbnail;
import com.selnovel.musicplayer.service.MusicService;
import com.selnovel.musicplayer.util.EqualSpacingItemDecoration;
import com.selnovel.musicplayer.util.ItemClickSupport;
import com.selnovel.musicplayer.util.MusicUtil;
import com.selnovel.musicplayer.util.UriObserver;
import com.google.android.gms.analytics.Tracker;
import com.evdavia.androidimagepicker.ImagePicker;
import com.evdavia.androidimagepicker.OnImagePickedListener;
import com.util.CommonUtil;
import com.util.GridSpacingItemDecoration;
import com.fenlerex.YoutubeSearchDisplayActivity;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        ItemClickSupport.OnItemClickListener, MusicService.OnSongChangedListener, View.OnClickListener,
        OnImagePickedListener, UriObserver.OnUriObserverChangeListener, Products.MobileOnCompleteListener {
    /**
     * Set in onServiceConnected and cleared only in onDestroy; most service calls check it
     * together with musicBound, because the binding completes some time after onStart.
     */
    private MusicService musicSrv;
    private Intent playIntent;
    EditText mSearchViewEditText;
    private Context mContext;
    /**
     * The raw binder from onServiceConnected, kept so it can be handed to other screens with
     * Bundle.putBinder; it stays null until the service connects.
     */
    private IBinder iBinder;
    /**
     * Given to the playlist adapter in onCreate, so after that it is only cleared and refilled and
     * never reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<Playlist> mPlaylists = new ArrayList<>();
    private ArrayList<Product> mProductsArray = new ArrayList<>();
    private ArrayList<ThemeThumbnail> mThemeThumbnails = CommonUtil.getThemeThumbnailImages();
    /**
     * Index of the ticked theme in mThemeThumbnails, or -1 before any pick. It is a field, so the
     * tick survives closing and reopening the skin dialog, and the Confirm button reads it to
     * choose the background.
     */
    private int mThemeSelectedPreviousPosition = -1;
    AlertDialog mAlertDialog;
    /**
     * Songs of the chosen playlist, shared by reference with the current-playlist adapter and sent
     * to CurrentPlaylistActivity, so it is also changed only in place.
     */
    private ArrayList<Song> mSongs = new ArrayList<>();
    private boolean musicBound = false;
    private Drawable mPauseDrawable, mPlayDrawable;
    private View mBottomBarMusicControl;
    private TextView mText_view_name, mText_view_artist;
    private ImageView mImage_view_album;
    private ImageButton mImage_view_play_toggle;
    private LinearLayout mCurrentPlaylistLL;
    private PlaylistHRecyclerViewAdapter mPlaylistRecyclerViewAdapter;
    private AmazonDealRecycleViewAdapter mAmazonDealRecycleViewAdapter;
    private CurrentPlaylistHRecyclerViewAdapter mCurrentPlaylistRecyclerViewAdapter;
    private TextView mEmptyPlaylistLabelTextView,mEmptyAmazonLabelTextView,mInternetAmazonLabelTextView;
    private Button mViewAllPlaylistButton, mViewAllCurrentPlaylistButton,mSearchImageButton,mViewAllAmazonDealsButton;
    /**
     * Id of the playlist last opened from the playlist row; -1 means none, and onUriObserverChange
     * puts it back to -1 when playback of that playlist can no longer go on.
     */
    private long mPlayListId = -1;
    /**
     * Built when the field is initialised, with this activity as both host and listener; picked
     * images come back through onImagePicked, and permission and activity results must be
     * forwarded to it by hand.
     */
    ImagePicker mImagePicker = new ImagePicker(this, null, this);
    private UriObserver observer;
    private Tracker mTracker;
    private Products mProducts;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so the base class's onCreate already finds
        // these views, including the toolbar and theme views used later.
        setContentView(R.layout.activity_home);
        super.onCreate(savedInstanceState);
        mContext = this;
        /*
           Obtain Tracker object
         */
        mTracker = MusicUtil.initialiseTracker((AnalyticsApplication) getApplication());
        MusicUtil.screenTracker(mTracker,"Screen Name: Home Activity");
        ((TextView) findViewById(R.id.headerTextView)).setText("Songs Cafe");
        mSearchViewEditText = findViewById(R.id.searchEditText);
        // Handles the keyboard's search key. It returns true only for IME_ACTION_SEARCH, so every
        // other editor action keeps its default handling.
        mSearchViewEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyBoard();
                    mSearchViewEditText.clearFocus();
                    if (CommonUtil.checkInternetConnection(mContext)) {
                        // An empty query does nothing apart from closing the keyboard; a non-empty
                        // one is passed under the YOUTUBESEARCH_KEY extra.
                        if(!mSearchViewEditText.getText().toString().isEmpty()) {
                            startActivity(new Intent(HomeActivity.this, YoutubeSearchDisplayActivity.class).
                                    putExtra("YOUTUBESEARCH_KEY", mSearchViewEditText.getText().toString()));
                        }
                    } else {
                        Toast.makeText(mContext,Constants.NO_INTERNERT,Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // The search button runs the same steps as the keyboard search action: hide the keyboard,
        // drop focus, check the network, then open the results screen if there is text.
        findViewById(R.id.searchImageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyBoard();
                mSearchViewEditText.clearFocus();
                if (CommonUtil.checkInternetConnection(mContext)) {
                    if(!mSearchViewEditText.getText().toString().isEmpty()) {
                        startActivity(new Intent(HomeActivity.this, YoutubeSearchDisplayActivity.class).
                                putExtra("YOUTUBESEARCH_KEY", mSearchViewEditText.getText().toString()));
                    }
                } else {
                    Toast.makeText(mContext,Constants.NO_INTERNERT,Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Without storage permission the playlists are not read here and mPlaylists stays empty
        // until onRequestPermissionsResult fills it.
        if (MusicUtil.checkPermission(this)) {
            // When this preference flag is true, the "All Songs" playlist is neither checked nor
            // recreated, so a user who removed it does not get it back.
            if (CommonUtil.getBoolean("isDefaultPlaylistDeleted", "isDefaultPlaylistDeleted", mContext)) {
                mPlaylists = MusicProvider.getPlaylistsWithoutEmptyPlaylist(this);
            } else {
                if (MusicProvider.checkPlaylistExistAllReady(mContext, "All Songs"))
                    mPlaylists = MusicProvider.getPlaylistsWithoutEmptyPlaylist(this);
                else {
                    // Only an id of 0 or more is treated as a created playlist; it is stored as
                    // defaultPlaylistId and filled with every song on the device. A negative id
                    // skips both steps, but the playlists are still loaded.
                    Long id = MusicProvider.createPlaylistName(mContext, "All Songs");
                    if(id > -1) {
                        CommonUtil.setLong("defaultPlaylistId", "defaultPlaylistId", id, mContext);
                        MusicProvider.addSongsToPlaylist(mContext,id,MusicProvider.getAllSong(mContext).getSongs());
                    }
                    mPlaylists = MusicProvider.getPlaylistsWithoutEmptyPlaylist(this);
                }
            }
        }
        mPauseDrawable = ContextCompat.getDrawable(this, R.mipmap.pause_circle_outline_color);
        mPlayDrawable = ContextCompat.getDrawable(this, R.mipmap.play);

        mProgressBar = findViewById(R.id.progressBar);
        mBottomBarMusicControl = findViewById(R.id.bottomBarMusicControl);
        mBottomBarMusicControl.setOnClickListener(this);
        mText_view_name = (TextView) findViewById(R.id.text_view_name);
        mText_view_artist = (TextView) findViewById(R.id.text_view_artist);
        mImage_view_album = (ImageView) findViewById(R.id.image_view_album);

        mImage_view_play_toggle = (ImageButton) findViewById(R.id.image_view_play_toggle);
        mImage_view_play_toggle.setOnClickListener(this);
        mCurrentPlaylistLL = findViewById(R.id.currentPlaylistLL);
        mEmptyPlaylistLabelTextView = findViewById(R.id.emptyPlaylistLabelTextView);
        mEmptyAmazonLabelTextView = findViewById(R.id.emptyAmazonLabelTextView);
        mInternetAmazonLabelTextView = findViewById(R.id.internetAmazonLabelTextView);

        mViewAllCurrentPlaylistButton = findViewById(R.id.viewAllCurrentPlaylistButton);
        mViewAllCurrentPlaylistButton.setOnClickListener(this);
        mViewAllPlaylistButton = findViewById(R.id.viewAllPlaylistButton);
        mViewAllPlaylistButton.setOnClickListener(this);
        mViewAllAmazonDealsButton = findViewById(R.id.viewAllAmazonDealsButton);
        mViewAllAmazonDealsButton.setOnClickListener(this);
        findViewById(R.id.logo).setVisibility(View.VISIBLE);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Taps on the playlist row and on the current-playlist row both go to onItemClicked, which
        // tells them apart by the RecyclerView id.
        RecyclerView mPlaylistMHRecyclerView = (RecyclerView) findViewById(R.id.playlistRecyclerView);
        ItemClickSupport.addTo(mPlaylistMHRecyclerView).setOnItemClickListener(this);
        mPlaylistRecyclerViewAdapter = new PlaylistHRecyclerViewAdapter(mPlaylists, this);
        LinearLayoutManager mPlaylistLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mPlaylistMHRecyclerView.setLayoutManager(mPlaylistLayoutManager);
        mPlaylistMHRecyclerView.addItemDecoration(
                new EqualSpacingItemDecoration(10, 0));
        mPlaylistMHRecyclerView.setAdapter(mPlaylistRecyclerViewAdapter);

        RecyclerView mCurrentPlaylistMHRecyclerView = (RecyclerView) findViewById(R.id.currentPlaylistRecyclerView);
        ItemClickSupport.addTo(mCurrentPlaylistMHRecyclerView).setOnItemClickListener(this);
        mCurrentPlaylistRecyclerViewAdapter = new CurrentPlaylistHRecyclerViewAdapter(mSongs, this);
        LinearLayoutManager mCurrentPlaylistLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mCurrentPlaylistMHRecyclerView.setLayoutManager(mCurrentPlaylistLayoutManager);
        mCurrentPlaylistMHRecyclerView.addItemDecoration(
                new EqualSpacingItemDecoration(10, 0));
        mCurrentPlaylistMHRecyclerView.setAdapter(mCurrentPlaylistRecyclerViewAdapter);

        // Created before any fetch, because networkReceiver calls getAmazonDeals, which fills this
        // object, and mobileOnCompleteBackgroundTask then reads results from it.
        mProducts = new Products();
        RecyclerView mAmazonDealMHRecyclerView = (RecyclerView) findViewById(R.id.amazonDealRecyclerView);
        ItemClickSupport.addTo(mCurrentPlaylistMHRecyclerView).setOnItemClickListener(this);
        mAmazonDealRecycleViewAdapter = new AmazonDealRecycleViewAdapter(mProductsArray, this);
        LinearLayoutManager mAmazonDealLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mAmazonDealMHRecyclerView.setLayoutManager(mAmazonDealLayoutManager);
        mAmazonDealMHRecyclerView.addItemDecoration(
                new EqualSpacingItemDecoration(10, 0));
        mAmazonDealMHRecyclerView.setAdapter(mAmazonDealRecycleViewAdapter);

    }

    @Override
    public void onBackPressed() {
        // Back closes the open drawer first; otherwise the task moves to the background instead of
        // finishing, so this activity, its service binding and its observer stay in place.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each drawer item logs an analytics event first and then acts; the drawer is closed for
        // every item, including unknown ids, and true marks the item as handled.
        switch (item.getItemId()) {
            case R.id.amazonDeals:
                MusicUtil.eventTracker(mTracker,"ButtonClick","Amazon Deals skin button click");
                startActivity(new Intent(HomeActivity.this, AssociateApiHomeActivity.class));
                break;
            case R.id.settings:
                MusicUtil.eventTracker(mTracker,"ButtonClick","Settings button click");
                startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
                break;
            case R.id.rateUs:
                MusicUtil.eventTracker(mTracker,"ButtonClick","Rate Us button click");
                // Opens the store listing page for this app, built from its own package name.
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
            case R.id.changeSkin:
                MusicUtil.eventTracker(mTracker,"ButtonClick","Change skin button click");
                changeSkinPopupWindow();
                break;
            case R.id.aboutUs:
                MusicUtil.eventTracker(mTracker,"ButtonClick","About Us button click");
                startActivity(new Intent(HomeActivity.this,AboutAppActivity.class));
                break;
            default:
                break;
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result goes to the image picker first, so its own storage request is
        // answered no matter which request code this is.
        mImagePicker.handlePermission(requestCode, grantResults);
        switch (requestCode) {
            case MusicUtil.PERMISSION_REQUEST_CODE: {
                // Repeats the playlist setup from onCreate once permission is granted. Here
                // mPlaylists is cleared and refilled rather than reassigned, because the adapter
                // built in onCreate already holds this list.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (CommonUtil.getBoolean("isDefaultPlaylistDeleted", "isDefaultPlaylistDeleted", mContext)) {
                        mPlaylists.clear();
                        mPlaylists.addAll(MusicProvider.getPlaylistsWithoutEmptyPlaylist(this));
                    } else {
                        if (!MusicProvider.checkPlaylistExistAllReady(mContext, "All Songs")) {
                            Long id = MusicProvider.createPlaylistName(mContext, "All Songs");
                            if(id > -1) {
                                CommonUtil.setLong("defaultPlaylistId", "defaultPlaylistId", id, mContext);
                                MusicProvider.addSongsToPlaylist(mContext,id,MusicProvider.getAllSong(mContext).getSongs());
                            }
                        }
                        mPlaylists.clear();
                        mPlaylists.addAll(MusicProvider.getPlaylistsWithoutEmptyPlaylist(this));
                    }
                    mPlaylistRecyclerViewAdapter.notifyDataSetChanged();

                } else {
                    // If permission is denied the playlist row stays empty; the user only sees
                    // this toast.
                    Toast.makeText(this, "Permission denied. App will not work.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for requests 1001 and 1005 also arrive here; the only handling is the image
        // picker's.
        mImagePicker.handleActivityResult(resultCode, requestCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Any new intent sent to this running activity opens the player for the current playlist,
        // with playlistId -1 and the stored binder, the same extras the bottom bar sends.
        setIntent(intent);
        Intent mIntent = new Intent(this, MusicPlayerActivity.class);
        Bundle extras = new Bundle();
        extras.putString("playlistName", MusicProvider.getNameForPlaylist(this, mPlayListId));
        extras.putLong("playlistId", -1);
        extras.putBinder("serviceBinder", iBinder);
        mIntent.putExtras(extras);
        startActivity(mIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // playIntent is null only on the first onStart of this instance, so the observer is
        // registered and the service bound and started once, even though onStart runs on each
        // return to the screen.
        if (playIntent == null) {
            registerUriObserver();
            playIntent = new Intent(getApplicationContext(), MusicService.class);
            // Binding gives this activity the binder; starting the service as well keeps it
            // running apart from the binding until onDestroy calls stopService.
            bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
            startService(playIntent);
        }
    }

    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to MusicService.MusicBinder to reach the service, and this
            // activity becomes its song-change listener at once.
            iBinder = service;
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            musicSrv = binder.getService();
            musicSrv.setOnSongChangedListener(HomeActivity.this);
            musicBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
        }
    };

    /**
     * Fetches deals on a connectivity change, but only while no products are loaded; once the list
     * has items, later changes do nothing.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mProductsArray.size() <= 0) {
                if (intent.getExtras() != null) {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo ni = null;
                    if (cm != null) {
                        ni = cm.getActiveNetworkInfo();
                    }
                    // Connected: start a fetch and show the progress bar. No network, or a
                    // broadcast without extras, shows the offline label instead. The empty label
                    // is hidden in every branch until the fetch completes.
                    if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                        getAmazonDeals();
                        mProgressBar.setVisibility(View.VISIBLE);
                        mInternetAmazonLabelTextView.setVisibility(View.GONE);
                        mEmptyAmazonLabelTextView.setVisibility(View.GONE);
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                        mInternetAmazonLabelTextView.setVisibility(View.VISIBLE);
                        mEmptyAmazonLabelTextView.setVisibility(View.GONE);
                    }
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    mInternetAmazonLabelTextView.setVisibility(View.VISIBLE);
                    mEmptyAmazonLabelTextView.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered here and removed in onPause, so it only acts while this
        // screen is in the foreground.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
        // When the service already has a song, this activity takes back the song-change listener
        // before the bar is shown.
        if (musicSrv != null && musicBound && musicSrv.getCurrentSong() != null) {
            musicSrv.setOnSongChangedListener(this);
            musicSrv.selfCallToChangePage();
            mBottomBarMusicControl.setVisibility(View.VISIBLE);
        } else {
            mBottomBarMusicControl.setVisibility(View.GONE);
        }
        // The playlist row is refreshed on every resume, because other screens can change
        // playlists while this one is paused.
        if (mPlaylists.size() > 0) {
            mEmptyPlaylistLabelTextView.setVisibility(View.GONE);
            mPlaylistRecyclerViewAdapter.notifyDataSetChanged();
        } else {
            mEmptyPlaylistLabelTextView.setVisibility(View.VISIBLE);
        }
        // This check runs last and decides the bar's final state. For example, if the service is
        // playing but mPlayListId is -1, the block above shows the bar and this one hides it
        // again; the bar stays only when mSongs has songs and a playlist id is set.
        if (mSongs.size() > 0 && mPlayListId >= 0) {
            mCurrentPlaylistLL.setVisibility(View.VISIBLE);
            mBottomBarMusicControl.setVisibility(View.VISIBLE);
        } else {
            mCurrentPlaylistLL.setVisibility(View.GONE);
            mBottomBarMusicControl.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onDestroy() {
        // The observer is removed first, since it was registered against this activity in onStart.
        unRegisterUriObserver();
        // With no service reference and no binding there is nothing to release. In every other
        // case the connection is unbound and the service is stopped, so playback does not outlive
        // this activity.
        if (musicSrv == null && !musicBound) {
            super.onDestroy();
        } else {
            unbindService(musicConnection);
            stopService(playIntent);
            musicSrv = null;
            super.onDestroy();
        }
    }


    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        switch (recyclerView.getId()) {
            case R.id.playlistRecyclerView:
                // The song count is read from the provider, not from the Playlist object, so a
                // playlist that was emptied after loading is caught here.
                int size = MusicProvider.getSongCountForPlaylist(this, mPlaylists.get(position).getID());
                if (size < 1) {
                    Toast.makeText(this, "Playlist is empty", Toast.LENGTH_SHORT).show();
                } else {
                    Intent viewActIntent = new Intent(this, MusicPlayerActivity.class);
                    String playlistName = MusicProvider.getNameForPlaylist(this, mPlaylists.get(position).getID());
                    // Reopening the playlist that is already chosen sends playlistId -1 and leaves
                    // mSongs as it is. Choosing another playlist sends its real id and reloads
                    // mSongs from that playlist.
                    if (mPlayListId == mPlaylists.get(position).getID()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("playlistName", playlistName);
                        bundle.putLong("playlistId", -1);
                        bundle.putBinder("serviceBinder", iBinder);
                        viewActIntent.putExtras(bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putLong("playlistId", mPlaylists.get(position).getID());
                        bundle.putString("playlistName", playlistName);
                        bundle.putBinder("serviceBinder", iBinder);
                        viewActIntent.putExtras(bundle);
                        ArrayList<Song> songs = MusicProvider.getSongListFromPlaylistById(this, mPlaylists.get(position).getID()).getSongs();
                        mSongs.clear();
                        mSongs.addAll(songs);
                    }
                    // Set after the comparison above, because that comparison needs the previous
                    // id.
                    mPlayListId = mPlaylists.get(position).getID();
                    startActivity(viewActIntent);
                }
                break;
            case R.id.currentPlaylistRecyclerView:
                // position is an index into mSongs, since the current-playlist adapter shows that
                // list, and it is sent as currentSongPosition with playlistId -1.
                Intent mIntent = new Intent(this, MusicPlayerActivity.class);
                Bundle extras = new Bundle();
                extras.putLong("playlistId", -1);
                extras.putString("playlistName", MusicProvider.getNameForPlaylist(this, mPlayListId));
                extras.putInt("currentSongPosition", position);
                extras.putBinder("serviceBinder", iBinder);
                mIntent.putExtras(extras);
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSongChanged(Song song, int listPosition) {
        // A null song hides the bar; otherwise the title, artist and album art are updated and the
        // current-playlist row is redrawn.
        if (song != null) {
            mText_view_name.setText(song.getTitle());
            mText_view_artist.setText(song.getArtist());
            MusicUtil.setImageUsingGlide(this, MusicUtil.getAlbumartUriBySongId(song.getId()), mImage_view_album);
            mCurrentPlaylistRecyclerViewAdapter.notifyDataSetChanged();
        } else {
            mBottomBarMusicControl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayerStatusChanged(MusicService.ServiceState state) {
        switch (state) {
            // Preparing is grouped with Playing, so the button shows pause as soon as playback is
            // asked for, before sound starts; states not listed leave the icon as it is.
            case Playing:
            case Preparing:
                mImage_view_play_toggle.setImageDrawable(mPauseDrawable);
                break;
            case Paused:
                mImage_view_play_toggle.setImageDrawable(mPlayDrawable);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The deals button is handled before the service check, so it works with or without a
        // playing song; its case in the switch below is left empty so it is not handled twice.
        if (view.getId() == R.id.viewAllAmazonDealsButton) {
            if (CommonUtil.checkInternetConnection(this)) {
                startActivity(new Intent(HomeActivity.this, AssociateApiHomeActivity.class));
            } else {
                Toast.makeText(this, Constants.NO_INTERNERT, Toast.LENGTH_SHORT).show();
            }
        }
        // The bar, the play toggle and the current-playlist button only react when the service is
        // bound and has a current song.
        if (musicSrv != null && musicBound && musicSrv.getCurrentSong() != null) {
            switch (view.getId()) {
                case R.id.bottomBarMusicControl:
                    Intent mIntent = new Intent(this, MusicPlayerActivity.class);
                    Bundle extras = new Bundle();
                    extras.putLong("playlistId", -1);
                    extras.putString("playlistName", MusicProvider.getNameForPlaylist(this, mPlayListId));
                    extras.putBinder("serviceBinder", iBinder);
                    mIntent.putExtras(extras);
                    startActivity(mIntent);
                    break;
                case R.id.image_view_play_toggle:
                    musicSrv.togglePlayback();
                    break;
                case R.id.viewAllCurrentPlaylistButton:
                    Intent mIntent1 = new Intent(this, CurrentPlaylistActivity.class);
                    Bundle extras1 = new Bundle();
                    extras1.putLong("playlistId", mPlayListId);
                    extras1.putBinder("serviceBinder", iBinder);
                    extras1.putParcelableArrayList("songsParceble", mSongs);
                    mIntent1.putExtras(extras1);
                    // Results for request codes 1001 and 1005 reach onActivityResult, which only
                    // forwards them to the image picker.
                    startActivityForResult(mIntent1, 1001);
                    break;
                case R.id.viewAllAmazonDealsButton:
                    break;
                case R.id.viewAllPlaylistButton:
                    Intent mIntent2 = new Intent(this, AllPlaylistActivity.class);
                    Bundle extras2 = new Bundle();
                    extras2.putLong("playlistId", mPlayListId);
                    extras2.putBinder("serviceBinder", iBinder);
                    mIntent2.putExtras(extras2);
                    startActivityForResult(mIntent2, 1005);
                    break;
                default:
                    break;
            }
        } else {
            // With no active service only the all-playlists button responds, and it opens that
            // screen with just the playlist id and no binder.
            switch (view.getId()) {
                case R.id.viewAllPlaylistButton:
                    Intent mIntent2 = new Intent(this, AllPlaylistActivity.class);
                    Bundle extras2 = new Bundle();
                    extras2.putLong("playlistId", mPlayListId);
                    mIntent2.putExtras(extras2);
                    startActivityForResult(mIntent2, 1005);
                    break;
            }
        }
    }


    private void changeSkinPopupWindow() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.popupwindow_skinselection, null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle("Choose Theme");
        mBuilder.setView(view);
        Button addPictureBtn = (Button) view.findViewById(R.id.addPicture_btn);
        addPictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAlertDialog is assigned just before the dialog is shown, so it is already set
                // when this button can be pressed; the dialog is closed before the picker opens.
                mAlertDialog.dismiss();
                mImagePicker.choosePicture(true);
            }
        });
        RecyclerView popUpRecyclerView = (RecyclerView) view.findViewById(R.id.popUpRecyclerView);
        popUpRecyclerView.setHasFixedSize(true);
        // Four columns, matched by the 4 given to GridSpacingItemDecoration, with a spacing of 10.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 4);
        popUpRecyclerView.setLayoutManager(layoutManager);
        popUpRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, 10, false));
        final ThemeThumbnailAdapter themeThumbnailAdapter = new ThemeThumbnailAdapter(this, mThemeThumbnails);

        ItemClickSupport.addTo(popUpRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Keeps a single tick: the earlier choice is cleared before the new one is set.
                // For example, a tap on 3 after 1 unticks 1, ticks 3 and stores 3.
                if (mThemeSelectedPreviousPosition > -1) {
                    mThemeThumbnails.get(mThemeSelectedPreviousPosition).setThumbnailSelected(false);
                }
                mThemeThumbnails.get(position).setThumbnailSelected(true);
                mThemeSelectedPreviousPosition = position;
                themeThumbnailAdapter.notifyDataSetChanged();
            }
        });
        popUpRecyclerView.setAdapter(themeThumbnailAdapter);
        mBuilder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Position 0 loads the bundled main_bg image through a resource URL with the final
                // flag true; a higher position loads that thumbnail's remote image with the flag
                // false; -1 means no pick and changes nothing.
                if (mThemeSelectedPreviousPosition == 0) {
                    String url = CommonUtil.getURLForResource(R.mipmap.main_bg);
                    CommonUtil.getBitmapFromImagePath(HomeActivity.this, url,
                            mThemeImageView, mToolbar, mTableLayout, true);
                } else if (mThemeSelectedPreviousPosition > 0) {
                    String url = mThemeThumbnails.get(mThemeSelectedPreviousPosition).getThumbnailRemoteImageId();
                    CommonUtil.getBitmapFromImagePath(HomeActivity.this, url,
                            mThemeImageView, mToolbar, mTableLayout, false);
                }
            }
        });
        mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mAlertDialog = mBuilder.create();
        mAlertDialog.show();
    }

    @Override
    public void onImagePicked(Uri uri) {
        // A picked image is applied like the bundled default, by its URI string with the final
        // flag true.
        CommonUtil.getBitmapFromImagePath(HomeActivity.this, uri.toString(),
                mThemeImageView, mToolbar, mTableLayout, true);
    }

    private void registerUriObserver() {
        // The Handler is created on the thread that runs onStart, the main thread, so the
        // observer's callbacks run there and can touch views.
        Handler handler = new Handler();
        observer = new UriObserver(handler);
        observer.setUriObserverListner(this);
        // Passing true also reports changes to any single audio item under the external audio URI,
        // not only to the collection URI itself.
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    private void unRegisterUriObserver() {
        // observer is set by registerUriObserver in onStart.
        getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Runs when audio in the media store changes. It reloads the playlists and, if a playlist is
     * open and the service is bound, reloads mSongs and rebuilds the service queue from them. If
     * the service is not in the foreground, the open playlist is forgotten and the bar is hidden.
     * If the service has no current song, foreground is stopped. If the current song is still in
     * the list, the queue is replaced, its position follows that song and playback goes on. If it
     * is gone, the queue is replaced too: an empty queue stops and destroys the service, otherwise
     * playback moves to the next song.
     */
    @Override
    public void onUriObserverChange() {
        // The list is cleared and refilled in place so that the playlist adapter sees the new
        // contents.
        ArrayList<Playlist> arrayList = MusicProvider.getPlaylistsWithoutEmptyPlaylist(this);
        mPlaylists.clear();
        mPlaylists.addAll(arrayList);
        if (mPlaylists.size() > 0) {
            mEmptyPlaylistLabelTextView.setVisibility(View.GONE);
        } else {
            mEmptyPlaylistLabelTextView.setVisibility(View.VISIBLE);
        }
        mPlaylistRecyclerViewAdapter.notifyDataSetChanged();
        // The song list and the service queue are only rebuilt while a playlist is chosen and the
        // service is bound.
        if (mPlayListId > -1 && musicSrv != null && musicBound) {
            ArrayList<Song> songs = MusicProvider.getSongListFromPlaylistById(this, mPlayListId).getSongs();
            mSongs.clear();
            mSongs.addAll(songs);
            mCurrentPlaylistRecyclerViewAdapter.notifyDataSetChanged();
            if (MusicUtil.isServiceRunningForground(this)) {
                if (musicSrv.getCurrentSong() == null) {
                    mBottomBarMusicControl.setVisibility(View.GONE);
                    mPlayListId = -1;
                    musicSrv.stopForeground(true);
                } else {
                    // indexOf compares with Song.equals, so whether the current song counts as
                    // still present depends on that method.
                    if (mSongs.indexOf(musicSrv.getCurrentSong()) > -1) {
                        musicSrv.removeAllSong();
                        musicSrv.addAll(mSongs);
                        musicSrv.reQueeSong(mSongs);
                    } else {
                        musicSrv.removeAllSong();
                        musicSrv.addAll(mSongs);
                        if (musicSrv.getSongSize() <= 0) {
                            musicSrv.stopForeground(true);
                            musicSrv.stopMusicPlayer();
                            musicSrv.destroySelf();
                            mPlayListId = -1;
                        } else {
                            musicSrv.next();
                            musicSrv.playSong();
                        }
                    }
                }
            } else {
                mBottomBarMusicControl.setVisibility(View.GONE);
                mPlayListId = -1;
            }
        }
    }

    /**
     * Shows the fetched products in place of any earlier ones. Once any are shown, networkReceiver
     * stops fetching. The progress bar and offline label are hidden whatever the result.
     */
    @Override
    public void mobileOnCompleteBackgroundTask() {
        mInternetAmazonLabelTextView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        if (mProducts.getArraySize() > 0){
            mProductsArray.clear();
            // Copies the products one by one by index into the list the deals adapter holds.
            for (int i = 0; i<mProducts.getArraySize();i++) {
                mProductsArray.add(mProducts.getProductByIndex(i));
            }
            mEmptyAmazonLabelTextView.setVisibility(View.GONE);
            mAmazonDealRecycleViewAdapter.notifyDataSetChanged();
        }else {
            mEmptyAmazonLabelTextView.setVisibility(View.VISIBLE);
        }
    }

    private void getAmazonDeals(){
        // nextInt(5) returns 0 to 4, so only the first five entries of the type list can be
        // chosen, giving a random category on each fetch.
        Random random = new Random();
        String countryCode = CommonUtil.getString(Constants.COUNTRY_CODE,Constants.COUNTRY_CODE,this);
        // This activity is passed as the listener, so the result comes back through
        // mobileOnCompleteBackgroundTask, which fills the deals row.
        mProducts.fetchMobileProducts(this, Constants.URL_PRODUCTS,
                makeParam(Constants.getTypeForAmazon().get(random.nextInt(5)),countryCode), this, Constants.TYPE_MOBILE,false);
    }
    /**
     * Builds the request body as a JSON object with two string fields; for example, type t and
     * country code c give {"type":"t","CountryCode":"c"}.
     */
    private String makeParam(String type,String countryCode){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("type",type);
            jsonObject.put("CountryCode",countryCode);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is taking text; the window token comes
        // from the view that has focus.
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
