package com.fenlerex;

/* One search result: the video's id, title and thumbnail URL, and the state of its download
 * icon: 0 ready to download, 1 extracting, 2 downloaded. */
public class YouTubeVideo {

    private String id;
    private String title;
    private String thumbnailURL;
    private int downloadIconStatus;

    public YouTubeVideo(String id, String title, String thumbnailURL) {
        this.id = id;
        this.title = title;
        this.thumbnailURL = thumbnailURL;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public int getDownloadIconStatus() {
        return downloadIconStatus;
    }

    public void setDownloadIconStatus(int downloadIconStatus) {
        this.downloadIconStatus = downloadIconStatus;
    }
}
