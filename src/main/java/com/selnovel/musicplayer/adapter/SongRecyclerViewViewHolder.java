/*
 * Caches the five views of a vertical song row (title, artist, duration, album art and selection
 * checkbox) so CurrentPlaylistVRecyclerViewAdapter can rebind them when the row is recycled. The
 * fields are package-private, so the adapter in the same package sets them directly.
 */
package com.selnovel.musicplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovel.musicplayer.R;

public class SongRecyclerViewViewHolder extends RecyclerView.ViewHolder{

    TextView mSongTittleTextView;
    TextView mSongArtistTextView;
    TextView mSongDurationTextView;
    ImageView mAlbumImageView;
    CheckBox mCheckBox;

    public SongRecyclerViewViewHolder(View view) {
        super(view);

        mSongTittleTextView = view.findViewById(R.id.songTittleTextView);
        mSongArtistTextView = view.findViewById(R.id.songArtistTextView);
        mSongDurationTextView = view.findViewById(R.id.songDurationTextView);
        mAlbumImageView = view.findViewById(R.id.albumImageView);
        mCheckBox = view.findViewById(R.id.checkBox);

    }
}
