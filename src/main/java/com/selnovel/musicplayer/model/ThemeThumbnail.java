/*
 * Holds one theme thumbnail as plain data: an int image id, a String remote image id and a
 * selected flag, filled either by the three-argument constructor or by setters after the empty
 * one.
 */
package com.selnovel.musicplayer.model;

public class ThemeThumbnail {

    private String thumbnailRemoteImageId;
    private boolean isThumbnailSelected;

    private int thumbnailImageId;

    public ThemeThumbnail(int thumbnailImageId,String thumbnailRemoteImageId,boolean isThumbnailSelected){
        this.thumbnailImageId = thumbnailImageId;
        this.thumbnailRemoteImageId = thumbnailRemoteImageId;
        this.isThumbnailSelected = isThumbnailSelected;
    }

    /**
     * Leaves every field at its Java default: image id 0, remote id null and not selected, until
     * the setters fill them.
     */
    public ThemeThumbnail(){

    }

    public int getThumbnailImageId() {
        return thumbnailImageId;
    }

    public void setThumbnailImageId(int thumbnailImageId) {
        this.thumbnailImageId = thumbnailImageId;
    }

    public String getThumbnailRemoteImageId() {
        return thumbnailRemoteImageId;
    }

    public void setThumbnailRemoteImageId(String thumbnailRemoteImageId) {
        this.thumbnailRemoteImageId = thumbnailRemoteImageId;
    }

    public boolean isThumbnailSelected() {
        return isThumbnailSelected;
    }

    public void setThumbnailSelected(boolean thumbnailSelected) {
        isThumbnailSelected = thumbnailSelected;
    }
}
