/*
 * Shows search results as rows with a thumbnail, a title and a download button, and routes a
 * button tap to the activity with the video id and the row position. Each bind picks the button
 * icon from the video's download state. The click handler reads that state again when tapped, so a
 * video whose state changed after binding is judged by its current value.
 */
package com.fenlerex;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovel.musicplayer.R;
import com.util.CommonUtil;

import java.util.ArrayList;

/* Rows of searched videos: thumbnail, title and a download button whose icon shows the download
 * state. Only a row in state 0 starts a download, through the activity. */
public class YouTubeSearchedVideosRecyclerViewAdapter extends RecyclerView.Adapter<YouTubeSearchedVideosRecyclerViewAdapter.YouTubeVideoViewHolder> {

    /**
     * The same list object the caller passed; rows are read from it by position.
     */
    private ArrayList<YouTubeVideo> mYouTubeVideos;
    private YoutubeSearchDisplayActivity mActivity;

    public class YouTubeVideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView mThumbnailImageView;
        public TextView mTitleTextView;
        public ImageButton mDownloadImageButton;

        public YouTubeVideoViewHolder(View view) {
            super(view);
            mThumbnailImageView = (ImageView) view.findViewById(R.id.videoThumbnailImageView);
            mTitleTextView = (TextView) view.findViewById(R.id.videoTitleTextView);
            mDownloadImageButton = (ImageButton) view.findViewById(R.id.videoDownloadImageButton);
        }
    }

    public YouTubeSearchedVideosRecyclerViewAdapter(ArrayList<YouTubeVideo> youTubeVideos,
                                                    YoutubeSearchDisplayActivity activity) {
        mYouTubeVideos = youTubeVideos;
        mActivity = activity;
    }

    @Override
    public YouTubeVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youtube_video, parent, false);
        return new YouTubeVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final YouTubeVideoViewHolder holder, int position) {
        final YouTubeVideo youTubeVideo = mYouTubeVideos.get(position);
        holder.mTitleTextView.setText(youTubeVideo.getTitle());
        CommonUtil.GlideImageDownLoading(mActivity, youTubeVideo.getThumbnailURL(), holder.mThumbnailImageView);
        // 1 shows the extracting icon and 2 the downloaded icon; 0 and any other value show the
        // download icon.
        switch (youTubeVideo.getDownloadIconStatus()) {
            case 1:
                holder.mDownloadImageButton.setImageResource(R.drawable.video_extracting);
                break;
            case 2:
                holder.mDownloadImageButton.setImageResource(R.drawable.video_downloaded);
                break;
            default:
                holder.mDownloadImageButton.setImageResource(R.drawable.video_download);
                break;
        }
        // A fresh listener is set on each bind, so a recycled button acts for the video now bound,
        // not the one it showed before.
        holder.mDownloadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (youTubeVideo.getDownloadIconStatus() == 0) {
                    // getAdapterPosition is read at tap time because the bind-time position can be
                    // stale after items move; it can be RecyclerView.NO_POSITION (-1) while the
                    // row is being removed.
                    mActivity.getYoutubeDownloadUrl(youTubeVideo.getId(), holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mYouTubeVideos.size();
    }
}
