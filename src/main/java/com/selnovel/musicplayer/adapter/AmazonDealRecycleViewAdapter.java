/*
 * Feeds a RecyclerView with product cards: each row is inflated from a product item layout and
 * bound to one entry of the caller's product list, showing the product's medium image through
 * Glide and its title. Rows reuse CurrentPlaylistHViewHolder, so the item layout must contain the
 * image and name view ids that holder looks up.
 */
package com.selnovel.musicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.model.Product;
import com.selnovel.musicplayer.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class AmazonDealRecycleViewAdapter extends RecyclerView.Adapter<CurrentPlaylistHViewHolder> {

    /**
     * Held by reference, not copied; getItemCount reads its size directly, so the owner must call
     * a notify method after changing it.
     */
    private List<Product> products;
    private Context context;

    public AmazonDealRecycleViewAdapter(List<Product> products, Context context) {
        this.products = products;
        this.context = context;
    }

    @Override
    public CurrentPlaylistHViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.recyclerview_item_amazon_home, parent, false);

        return new CurrentPlaylistHViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CurrentPlaylistHViewHolder holder, int position) {

        Product product = products.get(position);

        String url = product.getImageUrlMediam();

        // Glide caches both the fetched source and the resized result on disk; if loading fails,
        // the small photo placeholder is shown instead.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.photo_placeholder_small))
                .into(holder.mPlaylistImageView);

        holder.mPlaylistNameTextView.setText(product.getTitle());

    }

    @Override
    public int getItemCount() {
        return products.size();
    }


}
