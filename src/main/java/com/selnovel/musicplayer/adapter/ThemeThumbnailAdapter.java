/*
 * Lists theme thumbnails, each showing its image and, when marked selected, an overlay mark.
 * ThemeViewHolder caches the two image views. Binding reads each thumbnail's image resource id and
 * selected flag from the caller's list, which is held by reference, so a selection change appears
 * only after the owner calls a notify method.
 */
package com.selnovel.musicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnovel.musicplayer.R;
import com.selnovel.musicplayer.model.ThemeThumbnail;

import java.util.ArrayList;

public class ThemeThumbnailAdapter extends RecyclerView.Adapter<ThemeThumbnailAdapter.ThemeViewHolder> {

    private ArrayList<ThemeThumbnail> themeThumbnailArrayList;
    private Context mContext;

    /**
     * Inner class with public fields that onBindViewHolder writes directly; the second image view
     * is the selection overlay.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        public ImageView theme_imageview;
        public ImageView theme_imageviewselected;


        public ThemeViewHolder(View view) {
            super(view);

            theme_imageview = (ImageView) view.findViewById(R.id.theme_imageview);
            theme_imageviewselected = (ImageView) view.findViewById(R.id.theme_imageviewselected);

        }

    }

    public ThemeThumbnailAdapter(Context context, ArrayList<ThemeThumbnail> themeThumbnailArrayList) {
        this.mContext = context;
        this.themeThumbnailArrayList = themeThumbnailArrayList;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.themerow, null);
        ThemeViewHolder themeViewHolder = new ThemeViewHolder(view);

        return themeViewHolder;
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {

        ThemeThumbnail themeThumbnail = themeThumbnailArrayList.get(position);
        // The thumbnail stores a drawable resource id, so the image is set synchronously with no
        // loading library involved.
        holder.theme_imageview.setImageResource(themeThumbnail.getThumbnailImageId());

        // Both states are set explicitly because a recycled holder may still show the previous
        // row's selection mark.
        if(themeThumbnail.isThumbnailSelected()){
            holder.theme_imageviewselected.setVisibility(View.VISIBLE);
        }else{
            holder.theme_imageviewselected.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return themeThumbnailArrayList.size();
    }
}
