/*
 * Turns a search query into a list of videos, each built from the result's video id, title and
 * default thumbnail URL. The query, params[0], is URL-encoded into a GET request capped at 25
 * results. The reply's "items" array is parsed off the main thread, and onPostExecute passes the
 * list to the listener on the main thread.
 */
package com.fenlerex;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/* Searches videos for the given query on the video search API (YouTube Data API v3 search list)
 * and hands the results to the listener on the main thread. The API's base address is the
 * "video.search.url" setting; a failed request hands an empty list. */
public class RetrieveYoutubeSearchResults extends AsyncTask<String, Void, ArrayList<YouTubeVideo>> {

    private CallBackYouTubeSearchResponseListener mCallBackYouTubeSearchResponseListener;

    public interface CallBackYouTubeSearchResponseListener {
        void callbackBackYouTubeSearchResponse(ArrayList<YouTubeVideo> youTubeVideos);
    }

    /**
     * Must be called before execute, because onPostExecute calls the listener without a null
     * check.
     */
    public void setCallBackYouTubeSearchListener(CallBackYouTubeSearchResponseListener listener) {
        mCallBackYouTubeSearchResponseListener = listener;
    }

    @Override
    protected ArrayList<YouTubeVideo> doInBackground(String... params) {
        ArrayList<YouTubeVideo> youTubeVideos = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            String url = System.getProperty("video.search.url", "https://www.googleapis.com/youtube/v3")
                    + "/search?part=snippet&type=video&maxResults=25&q=" + URLEncoder.encode(params[0], "UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            // getInputStream throws an IOException for an error status, and the catch turns that
            // into an empty list.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            JSONArray items = new JSONObject(body.toString()).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject snippet = item.getJSONObject("snippet");
                // getString and getJSONObject throw on a missing field, so one incomplete item
                // fails the whole search and the catch empties the list.
                youTubeVideos.add(new YouTubeVideo(item.getJSONObject("id").getString("videoId"),
                        snippet.getString("title"),
                        snippet.getJSONObject("thumbnails").getJSONObject("default").getString("url")));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            youTubeVideos.clear();
        } finally {
            // Runs on success and failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return youTubeVideos;
    }

    @Override
    protected void onPostExecute(ArrayList<YouTubeVideo> youTubeVideos) {
        mCallBackYouTubeSearchResponseListener.callbackBackYouTubeSearchResponse(youTubeVideos);
    }
}
