package com.selnovel.musicplayer.model;

import java.util.ArrayList;

/**
 * A list of songs in the order they were added.
 */
public class Songs {

    private ArrayList<Song> songs = new ArrayList<>();

    public void addSong(Song song) {
        songs.add(song);
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public ArrayList<Song> getSongs() {
        return songs;
    }
}
