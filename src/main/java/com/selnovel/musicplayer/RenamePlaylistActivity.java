/*
 * Renames an existing playlist, reusing the create-playlist layout with its header and button
 * relabelled. The playlist id comes from the intent extras; on save the typed name is checked for
 * emptiness and for an existing playlist with that name, then the rename is done through
 * MusicProvider and the id is returned to the caller as the activity result.
 */
package com.selnovel.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.controller.AnalyticsApplication;
import com.selnovel.musicplayer.model.MusicProvider;
import com.selnovel.musicplayer.util.MusicUtil;
import com.google.android.gms.analytics.Tracker;

public class RenamePlaylistActivity extends BaseActivity implements View.OnClickListener {

    private String mPlaylistName;
    private EditText mPlaylistEditText;
    private Long mPlaylistId;
    private Button mSaveButton;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_playlist);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = MusicUtil.initialiseTracker(application);
        MusicUtil.screenTracker(mTracker, "Screen Name: Rename PlayList Activity");

        Bundle extras = getIntent().getExtras();
        // -1 is the fallback id when the extra is absent; the value is boxed into a Long field.
        mPlaylistId = extras.getLong("playlistId", -1);

        TextView headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setText("Rename Playlist");

        // The back button uses the same listener, but onClick acts only on the save button's id.
        findViewById(R.id.backButton).setOnClickListener(this);

        mPlaylistEditText = (EditText) findViewById(R.id.playlistNameEditText);

        mSaveButton = (Button) findViewById(R.id.createPlaylistButton);
        mSaveButton.setText("Done");
        mSaveButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.createPlaylistButton) {
            MusicUtil.eventTracker(mTracker, "ButtonClick", "Rename playlist button click");
            mPlaylistName = mPlaylistEditText.getText().toString();

            // An empty name shows an inline error on the field and leaves the activity open.
            if (mPlaylistName.isEmpty()) {
                mPlaylistEditText.setError("Please provide a playlist name.");
                return;
            }

            if (MusicProvider.checkPlaylistExistAllReady(this, mPlaylistName)) {
                Toast.makeText(this, mPlaylistName + " name already exists for a playlist. Please provide a different name.", Toast.LENGTH_SHORT).show();
                return;
            }

            // A second lookup by name: any id other than -1 means a playlist with that name was
            // found, and the rename is refused.
            long playlistId = MusicProvider.getIdForPlaylist(this, mPlaylistName);
            if (playlistId != -1) {
                Toast.makeText(this, "Playlist rename unsuccessful.", Toast.LENGTH_SHORT).show();
            } else {
                MusicProvider.renamePlaylist(this, mPlaylistId, mPlaylistName);
                Toast.makeText(this, "Playlist rename successfully.", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                // The renamed playlist's id is sent back with RESULT_OK so the calling screen can
                // refresh that playlist.
                intent.putExtra("playlistId", mPlaylistId);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
