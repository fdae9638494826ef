// Small replacement of the youtubeExtractor library (at.huber.youtubeExtractor), which no package
// registry serves: only the members the app calls. extract reads the video id from the watch URL
// and fetches that URL itself off the main thread; the video service answers with the video's
// details as JSON {"videoId","title","author","formats":[{"itag","ext","height","url"}]}
// (runs and tests reach the stub server through the JVM's http.proxyHost/http.proxyPort).
// onExtractionComplete gets itag -> YtFile and the VideoMeta on the main thread; for an unknown
// video (or a failed request) the files are null and the VideoMeta carries only the id.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class YouTubeExtractor extends AsyncTask<String, Void, SparseArray<YtFile>> {

    private VideoMeta mVideoMeta;

    /** The context is not needed here: nothing is cached. */
    public YouTubeExtractor(Context context) {
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    /**
     * The two flags (DASH manifest, WebM formats) change nothing here: the service offers the
     * formats it has.
     */
    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        execute(youtubeLink);
    }

    @Override
    protected SparseArray<YtFile> doInBackground(String... params) {
        String videoId = Uri.parse(params[0]).getQueryParameter("v");
        mVideoMeta = new VideoMeta(videoId, null, null);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            JSONObject details = new JSONObject(body.toString());
            SparseArray<YtFile> ytFiles = new SparseArray<>();
            JSONArray formats = details.getJSONArray("formats");
            for (int i = 0; i < formats.length(); i++) {
                JSONObject format = formats.getJSONObject(i);
                int itag = format.getInt("itag");
                ytFiles.put(itag, new YtFile(new Format(itag, format.getString("ext"),
                        format.getInt("height")), format.getString("url")));
            }
            mVideoMeta = new VideoMeta(videoId, details.getString("title"), details.getString("author"));
            return ytFiles;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(SparseArray<YtFile> ytFiles) {
        onExtractionComplete(ytFiles, mVideoMeta);
    }
}
