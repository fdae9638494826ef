// Small replacement of the youtubeExtractor library's Format (see YouTubeExtractor): itag, file
// extension and video height, -1 for an audio-only format.
package at.huber.youtubeExtractor;

public class Format {

    private int itag;
    private String ext;
    private int height;

    Format(int itag, String ext, int height) {
        this.itag = itag;
        this.ext = ext;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public String getExt() {
        return ext;
    }
}
