/*
 * Binds a list of products to RecyclerView rows, each showing the product's title and its medium
 * image loaded through CommonUtil's Glide helper. The list is kept by reference, so row count and
 * contents follow whatever the owner puts in it once the adapter is notified.
 */
package com.amazon.controller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.model.Product;
import com.selnovel.musicplayer.R;
import com.util.CommonUtil;

import java.util.ArrayList;

/**
 * Product rows of a deals tab: image and title. Positions index the list given to the
 * constructor, which the tab fragments also use for clicks.
 */
public class AdapterAmazonProductItem extends RecyclerView.Adapter<AdapterAmazonProductItem.ProductViewHolder> {

    private Context mContext;
    private ArrayList<Product> mProducts;

    public AdapterAmazonProductItem(Context context, ArrayList<Product> products) {
        mContext = context;
        mProducts = products;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params resolve against it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_amazon_product, parent, false);
        return new ProductViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        Product product = mProducts.get(position);
        holder.mTitleTextView.setText(product.getTitle());
        // This runs on every bind, recycled rows included, so the image view is pointed at the
        // current position's URL each time.
        CommonUtil.GlideImageDownLoading(mContext, product.getImageUrlMediam(), holder.mProductImageView);
    }

    @Override
    public int getItemCount() {
        // Reads the live list size each time RecyclerView asks.
        return mProducts.size();
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {

        ImageView mProductImageView;
        TextView mTitleTextView;

        ProductViewHolder(View itemView) {
            super(itemView);
            mProductImageView = itemView.findViewById(R.id.productImageView);
            mTitleTextView = itemView.findViewById(R.id.productTitleTextView);
        }
    }
}
