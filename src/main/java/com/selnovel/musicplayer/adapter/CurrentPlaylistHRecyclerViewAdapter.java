/*
 * Binds a list of songs to horizontal cards, each showing the song's album art and title. The art
 * URI is derived from the song id through MusicUtil and handed to its image helper. The view
 * holder is the same one the product card adapter uses.
 */
package com.selnovel.musicplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnovel.musicplayer.R;
import com.selnovel.musicplayer.model.Song;
import com.selnovel.musicplayer.util.MusicUtil;

import java.util.List;

public class CurrentPlaylistHRecyclerViewAdapter extends RecyclerView.Adapter<CurrentPlaylistHViewHolder> {

    /**
     * Read by reference for both counting and binding, so any change the owner makes to it needs a
     * notify call before the RecyclerView reflects it.
     */
    private List<Song> songs;
    private Context context;

    public CurrentPlaylistHRecyclerViewAdapter(List<Song> songs, Context context) {
        this.songs = songs;
        this.context = context;
    }

    @Override
    public CurrentPlaylistHViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.recyclerview_item_current_playlist, parent, false);

        return new CurrentPlaylistHViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CurrentPlaylistHViewHolder holder, int position) {

        Song song = songs.get(position);

        // Only the song id is used to locate the art; the URI is then passed unchanged to the
        // helper that loads it into this row's image view.
        Uri imageUri = MusicUtil.getAlbumartUriBySongId(song.getId());

        MusicUtil.setImageUsingGlide(context, imageUri,
                holder.mPlaylistImageView);

        holder.mPlaylistNameTextView.setText(song.getTitle());

    }

    @Override
    public int getItemCount() {
        return songs.size();
    }


}
