/*
 * Robolectric tests of downloading a search result's audio from YoutubeSearchDisplayActivity. Each
 * test opens the screen for a query, clicks a row's download button, and idles the main looper so
 * the extraction result posts back. It then checks the download manager's recorded request through
 * its shadow and completes the download with Host.completeDownload. Finally it reads the ID3v2 tag
 * of the returned file and the Downloaded Songs playlist. setUp makes background tasks run inline,
 * so looper idles alone decide when their results arrive.
 */
package com.fenlerex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;
import com.selnovel.musicplayer.Host;
import com.selnovel.musicplayer.R;
import com.selnovel.musicplayer.model.MusicProvider;
import com.selnovel.musicplayer.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ShadowMediaScannerConnection;

/** Downloading a search result's audio, and what its completion does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnection.class)
public class VideoDownloadTest {

    /**
     * Set in setUp after Host.setUp. mDownloads is the shadow of the app's download manager, and
     * the tests read its recorded requests.
     */
    private Context mApp;
    private ShadowDownloadManager mDownloads;

    @Before
    public void setUp() {
        Host.setUp();
        // Background tasks run as they are started; their results arrive when the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mApp = RuntimeEnvironment.getApplication();
        mDownloads = shadowOf((DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Right after the click the row shows the extracting icon. After idling, there must be exactly
     * one request, for the audio URL, saved in the public Music directory. The file name is the
     * title without its colon: "Morning Rain: Piano Relaxation" becomes "Morning Rain Piano
     * Relaxation.mp3". On completion the icon turns to downloaded, the tag holds the title and
     * artist, and the song joins the playlist.
     */
    @Test
    public void downloadFetchesAudioTagsItAndAddsItToDownloadedSongs() throws Exception {
        ActivityController<YoutubeSearchDisplayActivity> screen = searchFor("rain");
        download(screen, 0);
        assertEquals(R.drawable.video_extracting, icon(screen, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, mDownloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(mDownloads.getRequest(0));
        assertEquals("http://www.youtube.com/audio/kXq2Lm9TzR0.mp3", request.getUri().toString());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                "Morning Rain Piano Relaxation.mp3").getPath(), request.getDestination().getPath());

        // Completes request 0 and returns the file written; everything asserted after this comes
        // from what completion triggers.
        File file = Host.completeDownload(0);

        assertEquals(R.drawable.video_downloaded, icon(screen, 0));
        ID3v2 tag = new Mp3File(file).getId3v2Tag();
        assertEquals("Morning Rain: Piano Relaxation", tag.getTitle());
        assertEquals("Quiet Keys", tag.getArtist());
        assertEquals(Arrays.asList("Morning Rain: Piano Relaxation"), downloadedSongs());
    }

    /**
     * For tape, the first row's audio cannot be extracted. The toast shows, the icon returns to
     * the plain download one, and no request reaches the download manager.
     */
    @Test
    public void unknownVideoShowsToastAndResetsRow() {
        ActivityController<YoutubeSearchDisplayActivity> screen = searchFor("tape");
        download(screen, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sorry! unable to download audio file", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.video_download, icon(screen, 0));
        assertEquals(0, mDownloads.getRequestCount());
    }

    /**
     * With the screen destroyed before completion, the file must still be tagged and the song
     * added, so the activity is not the one handling completion. A second completion broadcast for
     * the same id must change nothing.
     */
    @Test
    public void manifestReceiverFinishesDownloadOnceWhenScreenIsGone() throws Exception {
        ActivityController<YoutubeSearchDisplayActivity> screen = searchFor("jazz");
        download(screen, 0);
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop().destroy();

        File file = Host.completeDownload(0);
        assertEquals("Blue Room Trio", new Mp3File(file).getId3v2Tag().getArtist());
        assertEquals(Arrays.asList("Jazz Cafe Piano Evening"), downloadedSongs());

        // Resends completion for download id 0; the playlist and the provider must each still hold
        // a single song afterwards.
        mApp.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Jazz Cafe Piano Evening"), downloadedSongs());
        assertEquals(1, MusicProvider.getAllSong(mApp).getSongs().size());
    }

    /**
     * A new search replaces the rows while download 0 is pending. Completion must still tag the
     * file and add the song using the first video's details.
     */
    @Test
    public void downloadOfAVideoNoLongerListedIsFinishedByTheManifestReceiver() throws Exception {
        ActivityController<YoutubeSearchDisplayActivity> screen = searchFor("rain");
        download(screen, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.get().findViewById(R.id.searchEditText)).setText("jazz");
        screen.get().findViewById(R.id.searchImageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File file = Host.completeDownload(0);
        assertEquals(Arrays.asList("Morning Rain: Piano Relaxation"), downloadedSongs());
        assertEquals("Quiet Keys", new Mp3File(file).getId3v2Tag().getArtist());
    }

    /**
     * The query goes in the YOUTUBESEARCH_KEY extra; idling after setup lets the first search's
     * results post so rows exist.
     */
    private ActivityController<YoutubeSearchDisplayActivity> searchFor(String query) {
        ActivityController<YoutubeSearchDisplayActivity> screen = Robolectric.buildActivity(
                YoutubeSearchDisplayActivity.class, new Intent().putExtra("YOUTUBESEARCH_KEY", query)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Measures and lays out the list at 1000 by 4000 px on each call, so the child at position
     * reflects the current data; a position past what fits gives null.
     */
    private static View row(ActivityController<YoutubeSearchDisplayActivity> screen, int position) {
        RecyclerView list = screen.get().findViewById(R.id.youTubeSearchedRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.getChildAt(position);
    }

    private static void download(ActivityController<YoutubeSearchDisplayActivity> screen, int position) {
        row(screen, position).findViewById(R.id.videoDownloadImageButton).performClick();
    }

    /**
     * The resource id the button's current image was created from, compared with R.drawable ids.
     */
    private static int icon(ActivityController<YoutubeSearchDisplayActivity> screen, int position) {
        ImageButton button = row(screen, position).findViewById(R.id.videoDownloadImageButton);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /**
     * Titles of the Downloaded Songs playlist, looked up by name through MusicProvider, in the
     * order it returns them.
     */
    private List<String> downloadedSongs() {
        List<String> titles = new ArrayList<>();
        long id = MusicProvider.getIdForPlaylist(mApp, "Downloaded Songs");
        for (Song song : MusicProvider.getSongListFromPlaylistById(mApp, id).getSongs()) {
            titles.add(song.getTitle());
        }
        return titles;
    }
}
