/*
 * Caches the image and name views of one horizontal card so binding avoids repeated findViewById
 * calls; both the song card adapter and the product card adapter use it and expect these two ids
 * in their layouts.
 */
package com.selnovel.musicplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovel.musicplayer.R;

public class CurrentPlaylistHViewHolder extends RecyclerView.ViewHolder {

    ImageView mPlaylistImageView;
    TextView mPlaylistNameTextView;
    public CurrentPlaylistHViewHolder(View itemView) {
        super(itemView);

        mPlaylistImageView = itemView.findViewById(R.id.playlistImageView);
        mPlaylistNameTextView = itemView.findViewById(R.id.playlistNameTextView);
    }
}
