/*
 * Holds the views of one vertical playlist row and forwards taps on its popup button to the host.
 * The Context given at construction is cast to RecyclerViewClickListener, which is then called
 * with the tapped view and the row's layout position.
 */
package com.selnovel.musicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovel.musicplayer.R;
import com.selnovel.musicplayer.util.RecyclerViewClickListener;

public class PlaylistVViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    ImageView mPlaylistImageView;
    TextView mPlaylistNameTextView;
    TextView mSongCountAndDurationTextView;
    ImageButton mPopUpImageButton;

    private RecyclerViewClickListener itemListener;

    public PlaylistVViewHolder(View itemView, Context parentContext) {
        super(itemView);

        mPlaylistImageView = itemView.findViewById(R.id.playlistImageView);
        mPlaylistNameTextView = itemView.findViewById(R.id.playlistNameTextView);
        mSongCountAndDurationTextView = itemView.findViewById(R.id.songCountAndDurationTextView);

        mPopUpImageButton = itemView.findViewById(R.id.popUpImageButton);
        mPopUpImageButton.setOnClickListener(this);

        // Throws ClassCastException at construction if the context does not implement
        // RecyclerViewClickListener.
        itemListener = (RecyclerViewClickListener) parentContext;

    }

    @Override
    public void onClick(View v) {
        // getLayoutPosition gives the row's position as it was last laid out, which is the row the
        // user actually tapped.
        itemListener.recyclerViewListClicked(v, getLayoutPosition());
    }
}
