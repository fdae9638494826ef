/*
 * Caches the cover image and name views of one horizontal playlist card so
 * PlaylistHRecyclerViewAdapter can set them on each bind without searching the layout again.
 */
package com.selnovel.musicplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovel.musicplayer.R;

public class PlaylistHViewHolder extends RecyclerView.ViewHolder {

    ImageView mPlaylistImageView;
    TextView mPlaylistNameTextView;
    public PlaylistHViewHolder(View itemView) {
        super(itemView);

        mPlaylistImageView = itemView.findViewById(R.id.playlistImageView);
        mPlaylistNameTextView = itemView.findViewById(R.id.playlistNameTextView);
    }
}
