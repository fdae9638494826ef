/*
 * Binds playlists to vertical rows with cover, name and a summary of song count and play time. The
 * cover follows the same rule as the horizontal playlist adapter: the first song's art, or the
 * placeholder when the playlist is empty. Taps on a row's popup button are handled by
 * PlaylistVViewHolder, which receives this adapter's Context for that purpose.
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

public class PlaylistVRecyclerViewAdapter extends RecyclerView.Adapter<PlaylistVViewHolder>
implements View.OnClickListener{

    private List<Playlist> playlists;
    private Context context;

    public PlaylistVRecyclerViewAdapter(List<Playlist> playlists, Context context) {
        this.playlists = playlists;
        this.context = context;
    }

    @Override
    public PlaylistVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.recyclerview_item_v_playlist, parent, false);

        // The stored context, not the parent's, is the one the holder casts to its click listener,
        // so it must be a host that implements RecyclerViewClickListener.
        return new PlaylistVViewHolder(itemView, context);
    }

    @Override
    public void onBindViewHolder(PlaylistVViewHolder holder, int position) {

        Playlist playlist = playlists.get(position);

        ArrayList<Long> songIds = playlist.getSongIds();

        if(songIds.size() > 0) {
            Uri imageUri = MusicUtil.getAlbumartUriBySongId(songIds.get(0));
            MusicUtil.setImageUsingGlidePlaylist(context, imageUri, holder.mPlaylistImageView);
        }else {
            MusicUtil.setImageUsingGlidePlaylist(context,
                    context.getResources().getDrawable(R.mipmap.placeholder_playlist),
                    holder.mPlaylistImageView);
        }

        holder.mPlaylistNameTextView.setText(playlist.getName());

        // For example a playlist of 12 songs shows "Songs: 12", three spaces, then "Play time: "
        // and whatever getFormatedPlaylistDuration returns.
        String songCount = "Songs: " + songIds.size();
        String playTime =  "   Play time: "+ playlist.getFormatedPlaylistDuration();
        holder.mSongCountAndDurationTextView.setText(songCount + playTime) ;

    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public void onClick(View v) {

    }
}
