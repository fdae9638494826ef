/*
 * Each test seeds three songs through Host, puts River Stones alone in a playlist "Solo", opens
 * the home screen and starts "All Songs" with ScreenSteps.play. It then deletes one song through
 * the content resolver. delete idles the main looper before any assertion, so the observer's
 * reload has already reached the home rows and the service. The tests check the playlist row, the
 * current playlist strip, the service's list and the song that plays after the deletion.
 */
package com.selnovel.musicplayer;

import static com.selnovel.musicplayer.ScreenSteps.open;
import static com.selnovel.musicplayer.ScreenSteps.play;
import static com.selnovel.musicplayer.ScreenSteps.row;
import static com.selnovel.musicplayer.ScreenSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.selnovel.musicplayer.model.MusicProvider;
import com.selnovel.musicplayer.model.Song;
import com.selnovel.musicplayer.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * While "All Songs" plays, a song leaves the media store (its file was deleted); the home
 * screen reloads its rows and the service's queue.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreChangeTest {

    private HomeActivity home;
    /**
     * Media store ids returned by Host.addSong; delete builds each song's content Uri from them.
     */
    private long cityNights;
    private long riverStones;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Host.addSong("Morning Light", "Ana Ruiz", "Daybreak", 185000);
        riverStones = Host.addSong("River Stones", "The Low Hills", "Streams", 242000);
        cityNights = Host.addSong("City Nights", "Kofi Mensah", "Neon", 201000);
        long solo = MusicProvider.createPlaylistName(RuntimeEnvironment.getApplication(), "Solo");
        Song song = new Song();
        // Only the id is set, narrowed to int for setId, because addSongsToPlaylist is given just
        // this song to put in "Solo".
        song.setId((int) riverStones);
        MusicProvider.addSongsToPlaylist(RuntimeEnvironment.getApplication(), solo, Collections.singletonList(song));
        home = Host.startHome().get();
        play(home);
        Host.reportRunningService();
    }

    @Test
    public void reloadsPlaylistRowAndQueue() {
        RecyclerView row = (RecyclerView) home.findViewById(R.id.playlistRecyclerView);
        assertEquals(Arrays.asList("All Songs", "Solo"), texts(row, R.id.playlistNameTextView));
        delete(riverStones);

        // "Solo" is left empty, so the row drops it.
        assertEquals(Collections.singletonList("All Songs"), texts(row, R.id.playlistNameTextView));
        // The strip lists the queue by title, so after River Stones goes the two left keep their
        // order.
        assertEquals(Arrays.asList("City Nights", "Morning Light"),
                texts((RecyclerView) home.findViewById(R.id.currentPlaylistRecyclerView), R.id.playlistNameTextView));
        assertEquals(Arrays.asList("City Nights", "Morning Light"), titles(Host.service.getList()));
        // City Nights is first by title and was playing, so the deletion leaves it current.
        assertEquals("City Nights", Host.service.getCurrentSong().getTitle());
    }

    @Test
    public void playingSongGoneMovesPlaybackOn() {
        // City Nights sits at index 0 and is playing; once it is deleted, playback is expected to
        // continue with Morning Light, which has moved into index 0.
        delete(cityNights);

        assertEquals(Arrays.asList("Morning Light", "River Stones"), titles(Host.service.getList()));
        assertEquals(MusicService.ServiceState.Playing, Host.service.serviceState);
        assertEquals("Morning Light", Host.service.getCurrentSong().getTitle());
    }

    @Test
    public void positionFollowsPlayingSongWhenAnEarlierSongGoes() {
        // Row 1 is Morning Light. Deleting City Nights at index 0 shifts it to index 0. If the
        // service kept position 1, next would wrap within the two songs back to Morning Light;
        // River Stones shows the position followed the song.
        row((RecyclerView) home.findViewById(R.id.currentPlaylistRecyclerView), 1).performClick();
        MusicPlayerActivity player = open(home, MusicPlayerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        delete(cityNights);

        player.findViewById(R.id.nextImageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("River Stones", Host.service.getCurrentSong().getTitle());
    }

    private static void delete(long songId) {
        RuntimeEnvironment.getApplication().getContentResolver().delete(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId), null, null);
        // The delete only notifies observers; running the looper lets the reload finish before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reduces the service's Song list to titles so it compares with plain string lists.
     */
    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }
}
