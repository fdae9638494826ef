/*
 * Runs playback of a song list as an Android service. Screens bind through MusicBinder, hand over
 * the list with setList, choose a position and call playSong, which loads that song's MediaStore
 * URI into one MediaPlayer and prepares it asynchronously. onPrepared starts playback, and
 * onCompletion picks the next position from the repeat, shuffle and repeat-playlist flags and
 * calls playSong again, so songs chain through these two callbacks. serviceState gates next,
 * previous, pause and unpause, and each state change is reported to the single
 * OnSongChangedListener, which must be set before playSong or the player callbacks run. Start
 * intents carrying the ACTION_ constants toggle, skip or stop without binding, and two focus
 * listeners pause, duck or resume playback as audio focus moves.
 */
package com.selnovel.musicplayer.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.selnovel.musicplayer.model.Song;
import com.selnovel.musicplayer.notification.NotificationBroadcast;
import com.selnovel.musicplayer.notification.NotificationMusic;
import com.selnovel.musicplayer.util.MusicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Implements the player and focus callbacks itself, so prepared, completion and error events, and
 * focus changes for the request made in UpdateMetadata, all arrive on this instance.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    static final String TAG = "MusicService";
    /**
     * Intent actions read by onStartCommand; any component that starts the service with one of
     * these drives the player without binding.
     */
    public static final String ACTION_PLAY_TOGGLE = "com.selnovel.musicplayer.ACTION.PLAY_TOGGLE";
    public static final String ACTION_PLAY_PREVIOUS = "com.selnovel.musicplayer.ACTION.PLAY_PREVIOUS";
    public static final String ACTION_PLAY_NEXT = "com.selnovel.musicplayer.ACTION.PLAY_NEXT";
    public static final String ACTION_STOP_SERVICE = "com.selnovel.musicplayer.ACTION.STOP_SERVICE";

    AudioManager audioManager;
    private MediaPlayer player;
    private ArrayList<Song> songs;
    /**
     * Index into songs of the song playSong loads; it is public and set by setCurrentSongPosition
     * and reQueeSong with no range check, so it must stay below songs.size() before playSong, or
     * songs.get throws.
     */
    public int currentSongPosition;
    /**
     * Set only when a transient focus loss paused playback, so a later gain resumes music the
     * service paused and not music the user paused.
     */
    private boolean pausedTemporarilyDueToAudioFocus = false;
    /**
     * Set while ducked to volume 0.1; the next focus gain restores full volume once and clears it.
     */
    private boolean loweredVolumeDueToAudioFocus = false;
    private Random randomNumberGenerator;
    public boolean musicBound = false;
    /**
     * One binder for the service's lifetime; it is also handed to the notification in
     * notifyCurrentSong.
     */
    private final IBinder musicBind = new MusicBinder();
    private OnSongChangedListener onSongChangedListener;
    /**
     * Song last loaded by playSong; null before the first play and after destroySelf or onDestroy,
     * which makes notifyCurrentSong do nothing.
     */
    public Song currentSong = null;//This represents the current song
    private boolean shuffleMode = false;
    private boolean repeatMode = false;
    /**
     * Read only in onCompletion when in-order play wraps to index 0: on, the list starts over;
     * off, the first song is loaded but paused.
     */
    private boolean repeatPlaylistMode = false;
    /** Set when the list has run out: the song being prepared is loaded but not played. */
    private boolean pauseWhenPrepared = false;
    public enum ServiceState {
        Stopped, Preparing, Playing, Paused
    }

    /**
     * Starts as Preparing, so next, previous, pausePlayer and unpausePlayer ignore calls until the
     * first onPrepared sets Playing.
     */
    public ServiceState serviceState =  ServiceState.Preparing;
    private NotificationMusic notificationMusic;
    private RemoteControlClient remoteControlClient;
    private ComponentName remoteComponentName;

    @Override
    public void onCreate() {
        //create the service
        super.onCreate();
        //initialize position
        currentSongPosition = 0;
        randomNumberGenerator = new Random();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        //create player
        initMusicPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request, but registration inside happens only while
        // remoteControlClient is null, so later starts just reset the transport flags.
        RegisterRemoteClient();
        Log.w(TAG,"intentValue" + intent);
        if (intent != null){
            String action = intent.getAction();
            if (ACTION_PLAY_TOGGLE.equals(action)) {
                if (isPlaying()){
                    pausePlayer();
                }else {
                    unpausePlayer();
                }
            } else if (ACTION_PLAY_NEXT.equals(action)) {
                // next(false) and previous(false) move the position only while Playing or Paused;
                // playSong then reloads whatever position results, so in other states the same
                // song restarts.
                next(false);
                playSong();
            } else if (ACTION_PLAY_PREVIOUS.equals(action)) {
                previous(false);
                playSong();
            } else if(ACTION_STOP_SERVICE.equals(action)){
                isPlaying();
                pausePlayer();
                // Removes the notification, leaves foreground mode and stops the service once no
                // screen is bound to it.
                stopForeground(true);
                stopSelf();

            }
        }
        // START_STICKY asks the system to recreate the service if it is killed, with a null
        // intent, which is why the null check above is needed.
        return START_STICKY;
    }

    /**
     * Creates a player only when none exists, as at first creation or after onUnbind released it,
     * then reapplies wake mode, stream type and the three listeners; song list and serviceState
     * are untouched.
     */
    public void initMusicPlayer() {
        if (player == null){
            player = new MediaPlayer();
        }
        // A partial wake lock keeps the CPU running during playback with the screen off; it needs
        // the WAKE_LOCK permission.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //set listeners
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        Log.w(TAG, "initMusicPlayer");
    }

    public int getAudioSessionId(){
        if (player == null){
            // -1 stands for no session while no player exists, as between onUnbind and onRebind.
            return -1;
        }else {
            return player.getAudioSessionId();
        }
    }

    public void stopMusicPlayer() {
        if(player == null)
            return;
        player.stop();
        Log.w(TAG, "stopMusicPlayer");
    }

    public void setList(ArrayList<Song> songList) {
        // Keeps the caller's list object, so add, remove and clear below also change the caller's
        // list, and those methods throw if this was never called.
        this.songs = songList;
    }

    public ArrayList<Song> getList() {
        return songs;
    }

    public void add(Song song) {
        songs.add(song);
    }
    public void addAll(ArrayList<Song> songList) {
        songs.addAll(songList);
    }

    public void removeSongFromSongs(Song song){
        // Removes by equals; currentSongPosition is not adjusted, so it may now point at another
        // song or past the end.
        songs.remove(song);
    }
    public void removeAllSong(){
        songs.clear();
    }
    public int getSongSize() {
        return  songs.size();
    }

    private boolean requestAudioFocus() {
        int result = audioManager.requestAudioFocus(
                mAudioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // playSong stops the service when this returns false.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Requests made with this listener are tracked apart from those made with the service itself
     * (UpdateMetadata). onDestroy abandons both.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // resume playback
                    Log.w(TAG, "audiofocus gain");
                    // The player is null after onUnbind released it; recreating it gives the
                    // setVolume call below a player.
                    if (player == null) initMusicPlayer();
                    if (pausedTemporarilyDueToAudioFocus) {
                        pausedTemporarilyDueToAudioFocus = false;
                        unpausePlayer();
                    }
                    if (loweredVolumeDueToAudioFocus){
                        loweredVolumeDueToAudioFocus = false;
                        player.setVolume(1.0f, 1.0f);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Lost focus for an unbounded amount of time: pause playback
                    Log.w(TAG, "audiofocus loss");
                    // A permanent loss pauses without setting pausedTemporarilyDueToAudioFocus, so
                    // a later gain does not resume.
                    pausePlayer();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.w(TAG, "audiofocus loss transient");
                    //Lost focus for a short time, but we have to stop
                    // playback. We don't release the media player because playback
                    // is likely to resume
                    if (!isPaused()) {
                        pausePlayer();
                        pausedTemporarilyDueToAudioFocus = true;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.w(TAG, "audiofocus loss transient can duck");
                    // Lost focus for a short time, but it's ok to keep playing
                    //at an attenuated level
                    player.setVolume(0.1f, 0.1f);
                    loweredVolumeDueToAudioFocus =  true;
                    break;
            }
        }
    };

    /**
     * Moves back one place, wrapping from 0 to the last index; with 4 songs, 0 becomes 3. Only the
     * position changes, so the caller must call playSong, and nothing moves unless Playing or
     * Paused. The argument is not read.
     */
    public void previous( boolean isStartingNewSong) {
        if (serviceState != ServiceState.Paused && serviceState != ServiceState.Playing) {
            return;
        }
        currentSongPosition--;
        if (currentSongPosition < 0) currentSongPosition = songs.size() - 1;
    }

    /**
     * In order, steps forward and wraps past the end: with 3 songs, 2 becomes 0. In shuffle, draws
     * random indexes until one differs from the current. Only the position changes and the
     * argument is not read.
     */
    public void next( boolean userTriggered) {
        if (serviceState != ServiceState.Paused && serviceState != ServiceState.Playing) {
            return;
        }
        if (shuffleMode) {
            int currSongIndex = currentSongPosition;
            // pick a random song other than the current one
            while(songs.size() > 1 && currSongIndex == currentSongPosition) {
                currSongIndex = randomNumberGenerator.nextInt(songs.size());
            }
            currentSongPosition = currSongIndex;
        } else {
            currentSongPosition++;
            if(currentSongPosition >= songs.size()) currentSongPosition = 0;
        }
    }
    /**
     * Shuffle picks as next(boolean) does; in order, the position moves to 0 only when it already
     * lies past the end, and otherwise stays.
     */
    public void next() {
        if (serviceState != ServiceState.Paused && serviceState != ServiceState.Playing) {
            return;
        }
        if (shuffleMode) {
            int currSongIndex = currentSongPosition;
            // pick a random song other than the current one
            while(songs.size() > 1 && currSongIndex == currentSongPosition) {
                currSongIndex = randomNumberGenerator.nextInt(songs.size());
            }
            currentSongPosition = currSongIndex;
        } else {
            if(currentSongPosition >= songs.size()) currentSongPosition = 0;
        }
    }
    /**
     * This and getDuration read the live player, so they throw between onUnbind and onRebind,
     * while player is null.
     */
    public int getPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    /**
     * When isPlaying is illegal in the player's current state, resets the player, starts an
     * asynchronous prepare and reports false.
     */
    public boolean isPlaying() {
        try {
            return player.isPlaying();
        }catch (IllegalStateException e) {
            player.reset();
            player.prepareAsync();
        }
        return false;
    }

    public boolean isPaused( ) {
        return serviceState == ServiceState.Paused;
    }

    /**
     * Resets the player and loads the song at currentSongPosition; playback starts later in
     * onPrepared. An empty list only leaves foreground, a failed setDataSource stops the service,
     * and a refused focus request stops it and shows a toast.
     */
    public void playSong() {
        player.reset();
        // Cleared here so an earlier end-of-list request cannot apply to this song; onCompletion
        // sets it again after this call when needed.
        pauseWhenPrepared = false;
        if (songs.isEmpty()) {
            stopForeground(true);
            return;
        }
        Song currentSong = songs.get(currentSongPosition);
        // Pushes album, artist, title and artwork to the remote control client and makes its own
        // focus request before loading.
        UpdateMetadata(currentSong);
        this.currentSong = currentSong;
        // The song id is a MediaStore audio row id; id 42 gives the external audio content URI
        // with /42 appended.
        Uri trackUri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                currentSong.getId());
        try{
            player.setDataSource(getApplicationContext(), trackUri);
        }
        catch(IOException e){
            Log.e(TAG, "IOException: couldn't change the song" + trackUri, e);
            stopForeground(true);
            destroySelf();
            return;
        }catch (Exception e) {
            Log.e(TAG, "Error when changing the song", e);
            stopForeground(true);
            destroySelf();
            return;
        }
        player.prepareAsync();
        // Set after prepareAsync, so next, previous and pause calls are ignored until onPrepared.
        serviceState = ServiceState.Preparing;
        onSongChangedListener.onPlayerStatusChanged(serviceState);

        boolean gotTheFocus = requestAudioFocus();

        if (!gotTheFocus) {
            stopSelf();
            Toast.makeText(getApplicationContext(), "Service Stop", Toast.LENGTH_LONG).show();
        }else {
            Log.w(TAG, "play song");
        }
    }

    /**
     * Pauses only from Playing or Paused; in Preparing the call is dropped. Any exception, such as
     * a null player or listener, is caught, leaving serviceState as it was if thrown before the
     * assignment.
     */
    public void pausePlayer() {
        try {
            if (serviceState != ServiceState.Paused && serviceState != ServiceState.Playing) {
                return;
            }
                player.pause();
                serviceState = ServiceState.Paused;
                onSongChangedListener.onPlayerStatusChanged(serviceState);
                notifyCurrentSong();
        }catch (Exception e){}

    }

    /**
     * Requests focus again on each call, ignoring the result, then starts the player from Playing
     * or Paused.
     */
    public void unpausePlayer() {
        try {
            if (serviceState != ServiceState.Paused && serviceState != ServiceState.Playing) {
                return;
            }
            audioManager.requestAudioFocus(
                    mAudioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
            );

            player.start();
            serviceState = ServiceState.Playing;
            onSongChangedListener.onPlayerStatusChanged(serviceState);
            notifyCurrentSong();

        }catch (Exception e){}

    }

    public void togglePlayback() {
        // Every state other than Paused goes to pausePlayer, which ignores Preparing and Stopped.
        if (serviceState == ServiceState.Paused) {
            unpausePlayer();
        } else {
            pausePlayer();
        }
    }

    public void seekTo(int progress) {
        player.seekTo(progress);
    }

    public void toggleShuffle() {
        shuffleMode = !shuffleMode;
    }

    public boolean isShuffle() {
        return shuffleMode;
    }

    public void toggleRepeat() {
        repeatMode = !repeatMode;
    }

    public boolean isRepeat() {
        return repeatMode;
    }

    /**
     * stopSelf does not end the service while a client is bound; clearing currentSong makes
     * notifyCurrentSong stop updating.
     */
    public void destroySelf() {
        stopSelf();
        this.currentSong = null;
    }

    public void toggleRepeatPlaylist() {
        repeatPlaylistMode = !repeatPlaylistMode;
    }

    public boolean isRepeatPlaylist() { return this.repeatPlaylistMode; }

    /**
     * Handles focus changes for the request made in UpdateMetadata, case by case the same way as
     * mAudioFocusListener.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                Log.w(TAG, "audiofocus gain");
                if (player == null) initMusicPlayer();
                if (pausedTemporarilyDueToAudioFocus) {
                    pausedTemporarilyDueToAudioFocus = false;
                    unpausePlayer();
                }
                if (loweredVolumeDueToAudioFocus){
                    loweredVolumeDueToAudioFocus = false;
                    player.setVolume(1.0f, 1.0f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback
                Log.w(TAG, "audiofocus loss");
                pausePlayer();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.w(TAG, "audiofocus loss transient");
                //Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (!isPaused()) {
                    pausePlayer();
                    pausedTemporarilyDueToAudioFocus = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.w(TAG, "audiofocus loss transient can duck");
                // Lost focus for a short time, but it's ok to keep playing
                //at an attenuated level
                player.setVolume(0.1f, 0.1f);
                loweredVolumeDueToAudioFocus =  true;
                break;
        }
    }

    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        player.stop();
        player.release();
        // A released player can't be used again: onRebind makes a new one for the next bind.
        player = null;
        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        initMusicPlayer();
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        // Reports Playing before choosing what comes next; repeatMode reloads the same position.
        serviceState = ServiceState.Playing;
        onSongChangedListener.onPlayerStatusChanged(serviceState);
        if (repeatMode) {
            playSong();
        } else  {
            next(false);
            // In order, a position of 0 after next(false) is read as having run past the last song.
            // For example, with 3 songs, finishing index 2 wraps to 0, so the first song plays if
            // repeatPlaylistMode is on and otherwise waits paused. A shuffle pick of 0 just plays.
            if (currentSongPosition == 0 && !shuffleMode) {
                if (repeatPlaylistMode) {
                    playSong();
                } else  {
                    playSong();
                    // Set after playSong because playSong clears it; onPrepared then starts and at
                    // once pauses, so the first song is loaded and shown but silent.
                    pauseWhenPrepared = true;
                }
            } else {
                playSong();
            }
        }
    }

    /**
     * The parameter shadows the field. Returning false makes MediaPlayer call onCompletion next,
     * so an error advances the list by the rules there.
     */
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.d("MediaPlayeronError", "MediaPlayeronErrorwhat:" + what);
        Log.d("MediaPlayeronError", "MediaPlayeronErrorextra" + extra);
        player.reset();
        return false;
    }

    /**
     * Runs after each prepareAsync: reports Playing and the new song with its index, starts
     * playback and updates the notification, then pauses at once if onCompletion asked for it.
     */
    public void onPrepared(MediaPlayer player) {
        //start playback
        serviceState = ServiceState.Playing;
        onSongChangedListener.onPlayerStatusChanged(serviceState);
        onSongChangedListener.onSongChanged(currentSong, currentSongPosition);
        this.player.start();
        notifyCurrentSong();
        if (pauseWhenPrepared) {
            pauseWhenPrepared = false;
            pausePlayer();
        }
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        this.currentSong = null;
        // Abandons both focus requests by their listeners, and unregisters the media button
        // receiver and remote control client only if they were registered.
        if (audioManager != null){
            audioManager.abandonAudioFocus(this);
            audioManager.abandonAudioFocus(mAudioFocusListener);
            if (remoteControlClient != null) {
                audioManager.unregisterRemoteControlClient(remoteControlClient);
                audioManager.unregisterMediaButtonEventReceiver(remoteComponentName);
            }
        }
        stopSelf();
        Log.w(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.w(TAG, "ResponseOnTaskRemoved" );
        // Removing the task requests a stop; a bound client still keeps the service alive.
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Creates the notification helper on first use and passes the current song; nothing happens
     * before a song has loaded.
     */
    public void notifyCurrentSong(){
        if(currentSong == null)
            return;
        if (notificationMusic == null){
            notificationMusic = new NotificationMusic();
        }
        notificationMusic.notifySong(this,this,musicBind,currentSong);
    }

    public void setOnSongChangedListener(OnSongChangedListener o) {
        onSongChangedListener = o;
    }

    public void setCurrentSongPosition(int position ) {
        this.currentSongPosition = position;
    }

    public int getCurrentSongPosition(){
        return currentSongPosition;
    }

    /**
     * Re-sends the current state and song to the listener without touching the player, so a newly
     * set listener can show them.
     */
    public void selfCallToChangePage(){
        onSongChangedListener.onPlayerStatusChanged(serviceState);
        onSongChangedListener.onSongChanged(currentSong, currentSongPosition);
    }

    public void setCurrentSongPositionToZero() {
        currentSongPosition = 0;
    }

    public Song getCurrentSong(){
        return currentSong;
    }

    /**
     * onPlayerStatusChanged fires on state changes; onSongChanged only from onPrepared and
     * selfCallToChangePage, with the song's index.
     */
    public interface OnSongChangedListener {
        void onSongChanged(Song theSong, int currentid);
        void onPlayerStatusChanged(ServiceState playerState);
    }

    /**
     * Returned from onBind, so a bound client in the same process gets this service instance and
     * calls its public methods directly.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Registers the media button receiver and one RemoteControlClient, then sets the transport
     * keys on each call. Exceptions are caught, so remoteControlClient can stay null, which makes
     * UpdateMetadata skip.
     */
    private void RegisterRemoteClient() {

        remoteComponentName = new ComponentName(getApplicationContext(), new NotificationBroadcast().ComponentName());

        try{
            if(remoteControlClient == null) {
                audioManager.registerMediaButtonEventReceiver(remoteComponentName);
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(remoteComponentName);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                remoteControlClient = new RemoteControlClient(mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteControlClient);
            }
            remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                            | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                            | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                            | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                            | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                            | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
        }catch (Exception e){}
    }

    /**
     * Returns early, focus request included, when no client was registered, as when the service
     * was only bound and never started.
     */
    private void UpdateMetadata(Song song) {
        RemoteControlClient.MetadataEditor editor;
        if (remoteControlClient == null) {
            return;
        }
        // editMetadata(true) starts empty, so no field of the previous song carries over.
        editor = remoteControlClient.editMetadata(true);
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, song.getAlbum());
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.getArtist());
        editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.getTitle());
        Bitmap thumbImage = MusicUtil.getAlbumart(getApplicationContext(), song.getId());
        // Falls back to a default image when the song has no album art.
        if (thumbImage ==null){
            thumbImage = MusicUtil.getDefaultAlbumArt(getApplicationContext());
        }
        editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, thumbImage);
        editor.apply();
        // This focus request uses the service itself as the listener, and onDestroy releases it by
        // that listener.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * After a list change, moves the position to wherever the current song sits in songList, found
     * by equals; if absent or nothing has played, the position stays. The service's own list is
     * not replaced here.
     */
    public void reQueeSong(ArrayList<Song> songList){
        if(this.currentSong != null){
            int songIndex = songList.indexOf(getCurrentSong());
            if (songIndex > -1){
                setCurrentSongPosition(songIndex);
            }

        }

    }
}
