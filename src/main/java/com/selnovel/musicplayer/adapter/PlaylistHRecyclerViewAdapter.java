/*
 * Binds playlists to horizontal cards of cover image and name. The cover comes from the album art
 * of the first song id in the playlist, and an empty playlist gets the placeholder playlist image
 * instead; both go through MusicUtil's playlist image helper.
 */
package com.selnovel.musicplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnovel.musicplayer.R;
import com.selnovel.musicplayer.model.Playlist;
import com.selnovel.musicplayer.util.MusicUtil;

import java.util.ArrayList;
import java.util.List;

public class PlaylistHRecyclerViewAdapter extends RecyclerView.Adapter<PlaylistHViewHolder> {

    private List<Playlist> playlists;
    private Context context;

    public PlaylistHRecyclerViewAdapter(List<Playlist> playlists, Context context) {
        this.playlists = playlists;
        this.context = context;
    }

    @Override
    public PlaylistHViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.recyclerview_item_playlist, parent, false);

        return new PlaylistHViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PlaylistHViewHolder holder, int position) {

        Playlist playlist = playlists.get(position);

        ArrayList<Long> songIds = playlist.getSongIds();

        // Guards get(0): a playlist with no songs would otherwise throw IndexOutOfBoundsException;
        // getSongIds must not return null since size() is called on it.
        if(songIds.size() > 0) {
            // Only the first song supplies the cover, so reordering a playlist can change its
            // image.
            Uri imageUri = MusicUtil.getAlbumartUriBySongId(songIds.get(0));
            MusicUtil.setImageUsingGlidePlaylist(context, imageUri, holder.mPlaylistImageView);
        }else {
            MusicUtil.setImageUsingGlidePlaylist(context,
                    context.getResources().getDrawable(R.mipmap.placeholder_playlist),
                    holder.mPlaylistImageView);
        }

        holder.mPlaylistNameTextView.setText(playlist.getName());

    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }


}
