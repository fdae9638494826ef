package com.selnovel.musicplayer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnovel.musicplayer.R;
import com.selnovel.musicplayer.model.Song;
import com.selnovel.musicplayer.util.MusicUtil;

/**
 * The fragment class that represents the view of a single song page in the
 * song view pager.
 *
 */
public class SongFragment extends Fragment
{

    private int            mPosition;
    private Song           mSong;
    private Context        mContext;
    /**
     * Implemented by the host so it learns which song page in the pager was tapped.
     */
    public interface ViewPagerOnClickListener{
        void viewPagerOnClickListener(Song s, int position);
    }
    private ViewPagerOnClickListener viewPagerOnClickListener;
    /**
     * creates new instance of the SongFragment.java
     *
     * @param song     the song this fragment will display on
     * @param position the position of this song in the list
     * @param context  the context the fragment will be shown in
     * @return the newly created SongFragment instance.
     */
    public static SongFragment newInstance(Song song, int position, Context context)
    {
        SongFragment fragment = new SongFragment();
        fragment.mSong = song;
        fragment.mPosition = position;
        fragment.mContext = context;
        // The cast requires the passed context to implement ViewPagerOnClickListener, otherwise
        // newInstance throws ClassCastException.
        fragment.viewPagerOnClickListener = (ViewPagerOnClickListener)context;
        // Kept in the arguments too, which outlive a fragment the system recreates through the
        // empty constructor.
        Bundle arguments = new Bundle();
        arguments.putParcelable("song", song);
        arguments.putInt("position", position);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (mSong == null)
        {
            mSong = getArguments().getParcelable("song");
            mPosition = getArguments().getInt("position");
            mContext = context;
            viewPagerOnClickListener = (ViewPagerOnClickListener)context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.vpager_item_song, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.songVPagerImageView);
        ImageView imageViewPlayPause = (ImageView) view.findViewById(R.id.imageViewPlayLabel);
        Log.d("ALEXALEX","ALEXALEX"+mSong.isSongPlaying());
        // The play label is hidden while this song plays and shown otherwise, set only once when
        // the view is created.
        if(mSong.isSongPlaying()){
            imageViewPlayPause.setVisibility(View.GONE);
        } else {
            imageViewPlayPause.setVisibility(View.VISIBLE);
        }
        // A tap anywhere on the page reports this fragment's song and its position in the list
        // back to the host.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagerOnClickListener.viewPagerOnClickListener(mSong,mPosition);
            }
        });
        // Album art is looked up by the song id and loaded into the page image.
        MusicUtil.setImageUsingGlide(getContext(),MusicUtil.getAlbumartUriBySongId(mSong.getId()),imageView);

        return view;
    }

}
