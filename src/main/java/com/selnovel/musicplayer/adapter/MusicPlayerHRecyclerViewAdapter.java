/*
 * Binds songs to pager-style cards that show album art and title, with a play badge hidden on the
 * song currently playing. The holder is an inner class that caches the three views of the item
 * layout. The list is read by reference, so a change to a song's playing flag only shows after the
 * owner calls a notify method.
 */
package com.selnovel.musicplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovel.musicplayer.R;
import com.selnovel.musicplayer.model.Song;
import com.selnovel.musicplayer.util.MusicUtil;

import java.util.List;

public class MusicPlayerHRecyclerViewAdapter extends RecyclerView.Adapter<MusicPlayerHRecyclerViewAdapter.MusicPlayerHViewHolder> {

    private List<Song> songs;
    private Context context;

    public MusicPlayerHRecyclerViewAdapter(List<Song> songs, Context context) {
        this.songs = songs;
        this.context = context;
    }

    @Override
    public MusicPlayerHViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.vpager_item_song, parent, false);

        return new MusicPlayerHViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MusicPlayerHViewHolder holder, int position) {

        final Song song = songs.get(position);

        // Both branches set visibility because holders are recycled; setting only GONE would leave
        // the badge hidden on a later, non-playing row.
        if(song.isSongPlaying()){
            holder.imageViewPlayLabel.setVisibility(View.GONE);
        }else{
            holder.imageViewPlayLabel.setVisibility(View.VISIBLE);
        }

        holder.songNameTextView.setText(song.getTitle());

        Uri imageUri = MusicUtil.getAlbumartUriBySongId(song.getId());

        MusicUtil.setImageUsingGlide(context, imageUri,
                holder.songVPagerImageView);




    }

    @Override
    public int getItemCount() {
        return songs.size();
    }


    /**
     * Non-static, so each holder keeps a reference to its adapter; its package-visible fields are
     * written directly by onBindViewHolder.
     */
    class MusicPlayerHViewHolder extends RecyclerView.ViewHolder{
        ImageView songVPagerImageView;
        ImageView imageViewPlayLabel;
        TextView songNameTextView;

        public MusicPlayerHViewHolder(View itemView) {
            super(itemView);

            songVPagerImageView = itemView.findViewById(R.id.songVPagerImageView);
            imageViewPlayLabel = itemView.findViewById(R.id.imageViewPlayLabel);
            songNameTextView = itemView.findViewById(R.id.songNameTextView);
        }
    }


}
