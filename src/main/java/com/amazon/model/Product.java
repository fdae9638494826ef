/*
 * Holds one deal's title, image URL and detail page URL, and flattens them into a Parcel and back.
 * writeToParcel and the Parcel constructor must handle the three strings in the same order, since
 * a Parcel carries no field names: swapping two writes would swap those fields on the receiving
 * side.
 */
package com.amazon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One deal from the deals backend: title, medium image URL and detail page URL. Parcelable so the
 * tabs receive their lists as fragment arguments.
 */
public class Product implements Parcelable {

    private String title;
    private String imageUrlMediam;
    private String detailPageURL;

    public Product(String title, String imageUrlMediam, String detailPageURL) {
        this.title = title;
        this.imageUrlMediam = imageUrlMediam;
        this.detailPageURL = detailPageURL;
    }

    protected Product(Parcel in) {
        title = in.readString();
        imageUrlMediam = in.readString();
        detailPageURL = in.readString();
    }

    /**
     * Android rebuilds a Product, and arrays of them, through this public static field, which must
     * be named CREATOR.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getImageUrlMediam() {
        return imageUrlMediam;
    }

    public String getDetailPageURL() {
        return detailPageURL;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(imageUrlMediam);
        dest.writeString(detailPageURL);
    }
}
