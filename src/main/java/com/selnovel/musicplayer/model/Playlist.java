package com.selnovel.musicplayer.model;

import com.selnovel.musicplayer.util.MusicUtil;

import java.util.ArrayList;

/**
 * The object class that represents one playlist
 *
 */
public class Playlist
{
    /**
     * Holds a playlist's id and name with its member song ids and a separate list of member
     * durations, both filled by MusicProvider.
     */
    private ArrayList<Long> songs;
    private ArrayList<Long> playlistDuration;
    private String name;
    private long id;

    /**
     * create new playlist from given id and name
     *
     * @param id   the id of the playlist
     * @param name the name to give the playlist
     */
    public Playlist(long id, String name)
    {
        songs = new ArrayList<>();
        playlistDuration = new ArrayList<>();
        this.id = id;
        this.name = name;
    }

    /**
     * get this playlist's id
     *
     * @return the playlist id
     */
    public long getID()
    {
        return id;
    }

    /**
     * get this playlist's name
     *
     * @return the playlist name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * adds a song to the playlist, unless it is already present.
     *
     * @param id the song id to add
     */
    public void add(long id)
    {
        // The duplicate check scans the whole list, so adding n songs takes quadratic time.
        if (!songs.contains(id))
        {
            songs.add(id);
        }
    }

    /**
     * adds the duration of a song to the playlist.
     *
     * @param time the song duration to add.
     */
    public void addSongDurationInPlaylist(long time)
    {
        // Called after add(id): a song that add() skipped as a duplicate adds no duration.
        if (playlistDuration.size() < songs.size())
        {
            playlistDuration.add(time);
        }
    }

    /**
     * gets all song ids from the playlist
     *
     * @return the song ids
     */
    public ArrayList<Long> getSongIds()
    {
        // Returns a copy, so changes by callers do not alter the playlist.
        ArrayList<Long> newList = new ArrayList<>();
        newList.addAll(songs);
        return newList;
    }

    /**
     * gets the durations of all songs in the playlist.
     *
     * @return a copy of the song durations
     */
    public ArrayList<Long> getPlaylistDuration()
    {
        ArrayList<Long> newList = new ArrayList<>();
        newList.addAll(playlistDuration);
        return newList;
    }

    /**
     * gets the total duration of the playlist, formatted.
     *
     * @return the total duration in HH:MM:SS format
     */
    public String getFormatedPlaylistDuration()
    {
        long playlistDurationTotal = 0;
        // Durations are summed in milliseconds, for example 180000 plus 240000 gives 420000, which
        // is seven minutes; durations of duplicate rows are included.
        for (Long eachSongDuration : getPlaylistDuration())
        {
            playlistDurationTotal = playlistDurationTotal + eachSongDuration;
        }
        return MusicUtil.convertMiliSecToHHMMSSFormat(playlistDurationTotal);
    }
}
