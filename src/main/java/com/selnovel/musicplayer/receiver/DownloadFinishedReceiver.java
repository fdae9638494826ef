/*
 * Reacts to DownloadManager completion broadcasts for downloads that this app recorded in
 * preferences. It looks up the VideoMeta stored under the download ID, removes that entry, queries
 * the download's status, and when it succeeded, writes the metadata into the downloaded file on a
 * background AsyncTask.
 */
package com.selnovel.musicplayer.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import at.huber.youtubeExtractor.VideoMeta;

import com.selnovel.musicplayer.util.MusicUtil;
import com.util.Preference;
import com.fenlerex.MetadataMp3;

import java.io.File;
import java.net.URI;
import java.util.HashMap;

public class DownloadFinishedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            Bundle extras = intent.getExtras();
            DownloadManager.Query q = new DownloadManager.Query();
            // Bundle.getLong returns 0 when the extra is absent.
            long downLoadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);

            // Keyed by the ID as decimal text, e.g. ID 42 becomes "42"; a null map means this
            // download was not recorded here and is ignored.
            HashMap<String, VideoMeta> videoMetaHashMap =
                    Preference.getDownloadableSongsHashMapFromPreference(context, downLoadId + "");

            if (videoMetaHashMap == null) {
                return;
            }

            VideoMeta videoMeta = videoMetaHashMap.get(downLoadId + "");
            // Cleared before the status check, so the entry is dropped whether the download
            // succeeded or failed.
            Preference.clearDownloadableSongsHashMapFromPreference(context, downLoadId + "");

            q.setFilterById(downLoadId);

            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = manager.query(q);
            // moveToFirst is false when DownloadManager has no row for this ID.
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    String downloadFilePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    c.close();
                    // COLUMN_LOCAL_URI holds a file URI string, turned into a File through
                    // URI.create; onReceive runs on the main thread, so the metadata edit is moved
                    // to a background task.
                    new ProcessFrameTask().execute(new MetadataMp3(context, new File(URI.create(downloadFilePath)), videoMeta));
                }
            }
            c.close();
        }
    }

    /** Remove temp file on failure**/
    private void removeTempOnFailure(Context context, long downloadId) {
        // Scans the cache directory and deletes only the first file whose name contains the
        // download ID's digits.
        File file = new File(context.getCacheDir().getAbsolutePath());
        for (File f : file.listFiles()) {
            if (f.getName().contains(downloadId + "")) {
                f.delete();
                break;
            }
        }
    }

    /**
     * Writes the video metadata into the downloaded file.
     */
    private static class ProcessFrameTask extends AsyncTask<MetadataMp3, Void, Void> {
        @Override
        protected Void doInBackground(MetadataMp3... params) {

            // Only the first MetadataMp3 passed to execute is processed.
            MetadataMp3 metadataMp3 = params[0];

            MusicUtil.editMetaData(metadataMp3.context, metadataMp3.sourceFile, metadataMp3.videoMeta);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

}
