// Small replacement of the youtubeExtractor library's YtFile (see YouTubeExtractor): one format of
// a video and the URL it is fetched from.
package at.huber.youtubeExtractor;

public class YtFile {

    private Format format;
    private String url;

    YtFile(Format format, String url) {
        this.format = format;
        this.url = url;
    }

    public Format getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }
}
