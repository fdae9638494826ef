package com.selnovel.musicplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song of the media store. Two songs are equal when their ids are equal, so a song found
 * again in a reloaded list matches the one held before.
 */
public class Song implements Parcelable {

    private int id;
    private String path;
    private String title;
    private String artist;
    private String album;
    private int year;
    private int trackNumber;
    /**
     * Duration in milliseconds, as the media store reports it.
     */
    private int durationMs;
    private boolean songPlaying;
    private boolean checkBoxSelected;

    public Song() {
    }

    /**
     * @param id   the media store id of the song
     * @param path the file path of the song (the media store's DATA column)
     */
    public Song(int id, String path) {
        this.id = id;
        this.path = path;
    }

    protected Song(Parcel in) {
        id = in.readInt();
        path = in.readString();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        year = in.readInt();
        trackNumber = in.readInt();
        durationMs = in.readInt();
        songPlaying = in.readByte() != 0;
        checkBoxSelected = in.readByte() != 0;
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }

    /**
     * Whole seconds, truncated; for example 215999 ms gives 215.
     */
    public long getDurationSeconds() {
        return durationMs / 1000;
    }

    public boolean isSongPlaying() {
        return songPlaying;
    }

    public void setSongPlaying(boolean songPlaying) {
        this.songPlaying = songPlaying;
    }

    public boolean isCheckBoxSelected() {
        return checkBoxSelected;
    }

    public void setCheckBoxSelected(boolean checkBoxSelected) {
        this.checkBoxSelected = checkBoxSelected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((Song) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeInt(year);
        dest.writeInt(trackNumber);
        dest.writeInt(durationMs);
        dest.writeByte((byte) (songPlaying ? 1 : 0));
        dest.writeByte((byte) (checkBoxSelected ? 1 : 0));
    }
}
