/*
 * Searches YouTube for a query and downloads the audio of a chosen result through the system
 * DownloadManager. A search runs on creation from the intent's query and again from the keyboard
 * search action or the search button, and the results come back to
 * callbackBackYouTubeSearchResponse, which refills the shared youTubeVideos list behind the
 * adapter. The adapter calls getYoutubeDownloadUrl for a row. That method extracts the stream
 * URLs, picks an audio-only format and enqueues a download, saving the VideoMeta in preferences
 * under the download id. When the download finishes, receiverDownloadComplete uses that id to find
 * the row, mark it done and start a background task that writes metadata into the file.
 */
package com.fenlerex;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.amazon.controller.AnalyticsApplication;
import com.amazon.model.Constants;
import com.selnovel.musicplayer.BaseActivity;
import com.selnovel.musicplayer.R;
import com.selnovel.musicplayer.util.EqualSpacingItemDecoration;
import com.selnovel.musicplayer.util.MusicUtil;
import com.google.android.gms.analytics.Tracker;
import com.util.CommonUtil;
import com.util.Preference;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

/* Search youtube videos using the given query and display the result as list*/
public class YoutubeSearchDisplayActivity extends BaseActivity implements RetrieveYoutubeSearchResults.CallBackYouTubeSearchResponseListener{

    private RecyclerView mYouTubeSearchedRecyclerView;
    /**
     * Shared by the adapter and every callback, so it is changed in place (clear and addAll)
     * rather than replaced, and the adapter keeps seeing the same list.
     */
    private ArrayList<YouTubeVideo> youTubeVideos = new ArrayList<YouTubeVideo>();
    private YouTubeSearchedVideosRecyclerViewAdapter youTubeSearchedVideosRecyclerViewAdapter;
    private EditText mSearchViewEditText;
    private TextView mEmptyLabelTextView;
    private Context mContext;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_youtube_search_display);
        super.onCreate(savedInstanceState);
        mContext = this;
        AnalyticsApplication application = (AnalyticsApplication)getApplication();
        mTracker = MusicUtil.initialiseTracker(application);
        MusicUtil.screenTracker(mTracker,"Screen Name: YouTube Download Activity");
        // Registered here and unregistered in onDestroy, so completion broadcasts reach this
        // activity only while it exists.
        registerReceiver(receiverDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        //called to show up button on the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView mTitletTextView = (TextView)findViewById(R.id.headerTextView);
        mTitletTextView.setText("Download Songs");
        mEmptyLabelTextView = (TextView)findViewById(R.id.emptyLabelTextView);

        // The same query fills the search box and drives the first search below. Unlike the editor
        // and button handlers, this first search runs without the internet or empty-text check.
        String storeSearchKeyAndCursorId = getIntent().getStringExtra("YOUTUBESEARCH_KEY");
        mSearchViewEditText = (EditText) findViewById(R.id.searchEditText);
        mSearchViewEditText.setText(storeSearchKeyAndCursorId);
        mYouTubeSearchedRecyclerView = (RecyclerView) findViewById(R.id
                .youTubeSearchedRecyclerView);
        youTubeSearchedVideosRecyclerViewAdapter = new YouTubeSearchedVideosRecyclerViewAdapter
                (youTubeVideos,this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager
                .VERTICAL, false);
        mYouTubeSearchedRecyclerView.setLayoutManager(linearLayoutManager);
        mYouTubeSearchedRecyclerView.addItemDecoration(new EqualSpacingItemDecoration(15,
                1));
        mYouTubeSearchedRecyclerView.setAdapter(youTubeSearchedVideosRecyclerViewAdapter);
        RetrieveYoutubeSearchResults retrieveYoutubeSearchResults = new
                RetrieveYoutubeSearchResults();
        retrieveYoutubeSearchResults.setCallBackYouTubeSearchListener(this);
        // The progress dialog is dismissed in callbackBackYouTubeSearchResponse when results
        // arrive.
        CommonUtil.showProgressDialog(this);
        retrieveYoutubeSearchResults.execute(storeSearchKeyAndCursorId);
        mSearchViewEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search and returns true to consume it. Other
                // actions return false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard is hidden before clearFocus, while the edit text still holds
                    // focus, because hideSoftKeyBoard takes its window token from getCurrentFocus.
                    hideSoftKeyBoard();
                    mSearchViewEditText.clearFocus();
                    if(CommonUtil.checkInternetConnection(mContext)){
                        // A blank query does nothing, with no message. Without a connection, a
                        // toast is shown instead.
                        if (!mSearchViewEditText.getText().toString().isEmpty()) {
                            CommonUtil.showProgressDialog(mContext);
                            RetrieveYoutubeSearchResults retrieveYoutubeSearchResults = new
                                    RetrieveYoutubeSearchResults();
                            retrieveYoutubeSearchResults.setCallBackYouTubeSearchListener
                                    (YoutubeSearchDisplayActivity.this);
                            retrieveYoutubeSearchResults.execute(mSearchViewEditText.getText()
                                    .toString());
                        }
                    }else{
                        Toast.makeText(mContext, Constants.NO_INTERNERT, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.searchImageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same search path as the editor action above, plus an analytics event for the
                // button click.
                MusicUtil.eventTracker(mTracker,"ButtonClick","YouTube download button click");
                hideSoftKeyBoard();
                mSearchViewEditText.clearFocus();
                if(CommonUtil.checkInternetConnection(mContext)){
                    if (!mSearchViewEditText.getText().toString().isEmpty()) {
                        CommonUtil.showProgressDialog(mContext);
                        RetrieveYoutubeSearchResults retrieveYoutubeSearchResults = new
                                RetrieveYoutubeSearchResults();
                        retrieveYoutubeSearchResults.setCallBackYouTubeSearchListener
                                (YoutubeSearchDisplayActivity.this);
                        retrieveYoutubeSearchResults.execute(mSearchViewEditText.getText()
                                .toString());
                    }
                }else{
                    Toast.makeText(mContext, Constants.NO_INTERNERT, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        //called when the user taps the up button
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void callbackBackYouTubeSearchResponse(ArrayList<YouTubeVideo> youTubeVideos) {
        CommonUtil.dismissProgressDialog();
        // An empty result keeps the previous rows on screen and only shows the empty label above
        // them.
        if (youTubeVideos.size() > 0) {
           // The list is cleared and refilled in place, then notifyDataSetChanged redraws it.
           // Assigning a new list would leave the adapter holding the old one.
           this.youTubeVideos.clear();
           this.youTubeVideos.addAll(youTubeVideos);
           youTubeSearchedVideosRecyclerViewAdapter.notifyDataSetChanged();
           mEmptyLabelTextView.setVisibility(View.GONE);
        } else {
            mEmptyLabelTextView.setVisibility(View.VISIBLE);
        }
    }

    private void hideSoftKeyBoard() {
        //hide soft keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is accepting text. Otherwise there may
        // be no focused view whose token could be used.
        if(imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * The position must be a valid index into youTubeVideos. That row's icon status goes to 1 at
     * once, back to 0 if extraction fails, and to 2 when the download-complete broadcast matches
     * its id. Extraction is asynchronous, and the result arrives in onExtractionComplete.
     */
    public void getYoutubeDownloadUrl(String youTubeVideoId,int position){
        CommonUtil.showProgressDialog(this, "Please wait...");
        youTubeVideos.get(position).setDownloadIconStatus(1);
        youTubeSearchedVideosRecyclerViewAdapter.notifyDataSetChanged();
        new YouTubeExtractor(this) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                CommonUtil.dismissProgressDialog();
                if (ytFiles == null) {
                    // Something went wrong we got no urls. Always check this.
                    boolean isFound = false;
                    for (YouTubeVideo youTubeVideo : youTubeVideos) {
                        // The failed row is found by the video id in vMeta, not by position,
                        // because the list may have been replaced by a new search during
                        // extraction.
                        if(youTubeVideo.getId().equals(vMeta.getVideoId())){
                            isFound = true;
                            youTubeVideo.setDownloadIconStatus(0);
                            break;
                        }
                    }
                    if(isFound){
                        youTubeSearchedVideosRecyclerViewAdapter.notifyDataSetChanged();
                    }

                    Toast.makeText(mContext, "Sorry! unable to download audio file", Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                //Iterate over itags
                for (int i = 0, itag; i < ytFiles.size(); i++) {
                    // SparseArray keys iterate in ascending order, so "first audio" means the
                    // audio-only format with the lowest itag.
                    itag = ytFiles.keyAt(i);
                    // ytFile represents one file with its url and meta data
                    YtFile ytFile = ytFiles.get(itag);
                    // Only audio files are downloaded => height -1 = audio
                    int height = ytFile.getFormat().getHeight();
                    // Height -1 marks an audio-only format. The first audio itag found is
                    // downloaded, once, however many audio formats the video offers.
                    if (height == -1) {
                        YtFragmentedVideo ytFragmentedVideo = new YtFragmentedVideo();
                        ytFragmentedVideo.height = height;
                        ytFragmentedVideo.audioFile = ytFile;
                        addButtonToMainLayout(vMeta, ytFragmentedVideo);
                        return;
                    }
                }
                // No audio-only format: the row is reset and the user told, as for no urls.
                onExtractionComplete(null, vMeta);
            }
        }.extract("http://www.youtube.com/watch?v=" +youTubeVideoId, false, false);
    }

    private void addButtonToMainLayout(final VideoMeta videoMeta, final YtFragmentedVideo ytF) {
        // The title is cut to 55 characters and then stripped of characters unsafe in file names.
        // For example, "AC/DC: Live" becomes "ACDC Live".
        String title = videoMeta.getTitle().length() > 55 ? videoMeta.getTitle().substring(0, 55)
                : videoMeta.getTitle();
        title = title.replaceAll("[\\\\><\"|*?%:#/]", "");
        // Audio files (height -1) get no suffix, so the name is just the title. A height of 720
        // would add "-720p".
        String downloadableSongName = title + (
                ytF.height == -1 ? "" : "-" + ytF.height + "p");

        String avFileId = "";
        HashMap<String, VideoMeta> hashMap;
            if(ytF.audioFile != null){
                // The DownloadManager id, as a string such as "42", becomes the preference key.
                // receiverDownloadComplete reads back the VideoMeta under that same key.
                avFileId =  "" + downloadFromUrl(ytF.audioFile.getUrl(), videoMeta.getTitle(),
                        downloadableSongName + "." + ytF.audioFile.getFormat().getExt(),videoMeta);
                hashMap = new HashMap<>();
                hashMap.put(avFileId, videoMeta);
                Preference.saveDownloadableSongsHashMapToPreference(mContext, avFileId,hashMap);
            }
    }

    /**
     * Creates an empty file in the cache directory, named by the argument. An IOException is only
     * printed.
     */
    private void cacheDownloadIds(String packageName){
        File file = new File(getCacheDir().getAbsolutePath() + "/"+ packageName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiverDownloadComplete);
    }

    BroadcastReceiver receiverDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                Bundle extras = intent.getExtras();
                DownloadManager.Query q = new DownloadManager.Query();
                // The broadcast carries the id of whichever download finished. Downloads not
                // started here have no preference entry and return at the null check.
                long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);

                HashMap<String, VideoMeta> videoMetaHashMap = Preference
                        .getDownloadableSongsHashMapFromPreference(mContext, "" + downloadId);
                if(videoMetaHashMap == null){
                    return;
                }
                // The map was saved with the single entry for this id, so this lookup returns the
                // metadata stored when the download was enqueued.
                VideoMeta videoMeta = videoMetaHashMap.get("" + downloadId);
                //Iterate over downloaded list
                boolean isFound = false;
                for (YouTubeVideo youTubeVideo : youTubeVideos) {
                    // Matching is by video id, so a download from an earlier search still updates
                    // its row if that video appears in the current results.
                    if(youTubeVideo.getId().equals(videoMeta.getVideoId())){
                        youTubeVideo.setDownloadIconStatus(2);
                        youTubeSearchedVideosRecyclerViewAdapter.notifyDataSetChanged();
                        isFound = true;
                        break;
                    }
                }
                // downloads of videos no longer listed keep their entry for DownloadFinishedReceiver
                if(!isFound){
                    return;
                }
                // The entry is removed only after a matching row is found, so each download id is
                // handled by this receiver once.
                Preference.clearDownloadableSongsHashMapFromPreference(mContext, "" + downloadId);

                q.setFilterById(downloadId);
                DownloadManager manager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                Cursor c = manager.query(q);
                // Only STATUS_SUCCESSFUL is acted on. For other statuses the row still shows
                // status 2 and no metadata task runs.
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            String uri = c.getString(c.getColumnIndex(DownloadManager
                                    .COLUMN_LOCAL_URI));
                            c.close();
                            // COLUMN_LOCAL_URI is a file URI string, which URI.create and the File
                            // constructor turn into a path on disk.
                            File sourceFile = new File(URI.create(uri));
                            // Metadata editing runs in the background so file I/O stays off the
                            // broadcast's main thread.
                            new ProcessFrameTask().execute(new MetadataMp3(mContext,sourceFile,
                                    videoMeta));
                            break;
                    }
                }
                c.close();
            }
        }
    };

    private long downloadFromUrl(String youtubeDlUrl, String downloadTitle, String fileName,VideoMeta videoMeta) {
        // Backslashes are stripped before parsing, for example "a\/b" becomes "a/b", so Uri.parse
        // sees a plain URL.
        if (youtubeDlUrl.contains("\\")) {
            youtubeDlUrl = youtubeDlUrl.replace("\\", "");
        }
        Uri uri = Uri.parse(youtubeDlUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDescription("Download in progress");
        request.setTitle("Downloading " + downloadTitle + " via SongsCafe.");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is saved under the public Music directory with the sanitized name. The
        // notification remains visible after completion.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, fileName);

        DownloadManager manager = (DownloadManager) getSystemService(Context
                .DOWNLOAD_SERVICE);
        // enqueue returns at once with the id, and the transfer continues in the system download
        // service.
        long id = manager.enqueue(request);

        return id;
    }


    /**
     * Holds the format chosen by onExtractionComplete: the height (-1 for audio) and the audio
     * YtFile that addButtonToMainLayout downloads.
     */
    private class YtFragmentedVideo {
        int height;
        YtFile videoFile;
        YtFile audioFile;
    }

    /**
     * Deletes only the first cache file whose name contains the download id, then stops. For id 7,
     * names containing "17" or "70" also match.
     */
    private void removeTempOnFailure(Context context, long downloadId) {
        File file = new File(context.getCacheDir().getAbsolutePath());
        for(File tempFile:file.listFiles()){
            if(tempFile.getName().contains(""+downloadId)){
                tempFile.delete();
                return;
            }
        }
    }

    private void alertForBackPress(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder
                .setMessage("Are you sure you want to download this song?");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }});
        alertDialogBuilder.setNegativeButton("No", null);
        alertDialogBuilder.show();
    }

    /**
     * Being a static nested class, it holds no reference to the activity. The context it uses
     * comes in through the MetadataMp3 argument.
     */
    private static class ProcessFrameTask extends AsyncTask<MetadataMp3, Void, Void> {
        @Override
        protected Void doInBackground(MetadataMp3... videoMetaMp3) {
            // a potentially time consuming task
            MusicUtil.editMetaData(videoMetaMp3[0].context,videoMetaMp3[0].sourceFile,videoMetaMp3[0].videoMeta);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
