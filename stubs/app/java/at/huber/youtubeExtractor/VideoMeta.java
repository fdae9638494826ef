// Small replacement of the youtubeExtractor library's VideoMeta (see YouTubeExtractor): the video's
// id, title and author. Plain fields, so gson can store it (com.util.Preference).
package at.huber.youtubeExtractor;

public class VideoMeta {

    private String videoId;
    private String title;
    private String author;

    public VideoMeta(String videoId, String title, String author) {
        this.videoId = videoId;
        this.title = title;
        this.author = author;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }
}
