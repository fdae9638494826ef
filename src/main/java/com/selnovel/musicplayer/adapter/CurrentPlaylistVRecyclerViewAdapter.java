/*
 * Shows a searchable, checkable list of songs with art, title, artist and duration. Binding and
 * counting always read songListFiltered, which starts as the same list as songs and is swapped by
 * the filter's results, so positions refer to the filtered list. Ticking a row writes the choice
 * onto the Song itself and calls the host's NotifyOnSongChecked, so the Context given to the
 * constructor must implement that interface.
 */
package com.selnovel.musicplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;

import com.selnovel.musicplayer.R;
import com.selnovel.musicplayer.model.Song;
import com.selnovel.musicplayer.util.MusicUtil;

import java.util.ArrayList;
import java.util.List;

public class CurrentPlaylistVRecyclerViewAdapter
        extends RecyclerView.Adapter<SongRecyclerViewViewHolder>
        implements Filterable {

    private List<Song> songs;
    /**
     * Points at songs until a filter runs; afterwards it is songs again for an empty query or a
     * new list of the matching Song objects, which are shared with songs, so checked state
     * survives filtering.
     */
    private List<Song> songListFiltered;
    private Context context;
    private NotifyOnSongChecked notifyOnSongChecked;

    public CurrentPlaylistVRecyclerViewAdapter(List<Song> songs, Context context) {
        this.songs = songs;
        this.songListFiltered = songs;
        this.context = context;

        // The cast throws ClassCastException at construction if the host Context does not
        // implement the callback.
        notifyOnSongChecked = (NotifyOnSongChecked) context;
    }

    @Override
    public SongRecyclerViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.recyclerview_item_v_song, parent, false);

        return new SongRecyclerViewViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SongRecyclerViewViewHolder holder, int position) {

        final Song song = songListFiltered.get(position);

        Uri imageUri = MusicUtil.getAlbumartUriBySongId(song.getId());

        MusicUtil.setImageUsingGlide(context, imageUri, holder.mAlbumImageView);

        holder.mSongTittleTextView.setText(song.getTitle());
        holder.mSongArtistTextView.setText(song.getArtist());
        // formatElapsedTime renders seconds as M:SS or H:MM:SS; for example 245 seconds shows as
        // 4:05.
        holder.mSongDurationTextView.setText(
                DateUtils.formatElapsedTime(song.getDurationSeconds()));

        // The row of the song now playing cannot be ticked, though its stored checked state is
        // still shown.
        if(song.isSongPlaying()){
            holder.mCheckBox.setEnabled(false);
        }else{
            holder.mCheckBox.setEnabled(true);
        }

        // A recycled holder still carries the previous row's listener; clearing it first stops the
        // next setChecked from firing that listener and writing this row's state into the wrong
        // Song.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        holder.mCheckBox.setChecked(song.isCheckBoxSelected());

        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                holder.mCheckBox.setChecked(isChecked);
                // State is kept on the Song, not the view, so it is restored correctly whenever a
                // holder is rebound for this position.
                song.setCheckBoxSelected(isChecked);

                notifyOnSongChecked.notifyOnSongChecked();
            }
        });

    }

    @Override
    public int getItemCount() {
        return songListFiltered.size();
    }


    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on the filter's worker thread, so the list that binding reads is only
                // replaced in publishResults, on the main thread.
                List<Song> filtered;

                // An empty query restores the full list itself rather than a copy.
                if(charString.isEmpty()){
                    filtered = songs;
                }else {
                    List<Song> filterSongList = new ArrayList<>();

                    for(Song row : songs){

                        // Matching is a case-insensitive substring test on title or artist; for
                        // example the query "BEA" keeps a song titled "Beat It" as well as any
                        // song whose artist contains "bea".
                        if(row.getTitle().toLowerCase().contains(charString.toLowerCase()) ||
                                row.getArtist().toLowerCase().contains(charString.toLowerCase()) ){
                            filterSongList.add(row);
                        }
                    }

                    filtered = filterSongList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                songListFiltered = (ArrayList<Song>) filterResults.values;

                // A full refresh is needed because filtering can drop or restore any number of
                // rows at any positions.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Implemented by the host Context and called after every checkbox change, so the host can
     * react to the new selection.
     */
    public interface NotifyOnSongChecked{
        void notifyOnSongChecked();
    }


}
