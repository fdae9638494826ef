/*
 * Static helpers for Android screens: one shared progress dialog, a connectivity check, Glide
 * image loading, window and status bar coloring, a theme thumbnail list built from two parallel
 * arrays, and SharedPreferences get and set wrappers. The skin path runs from
 * getBitmapFromImagePath through Glide to a bitmap, which is saved through Preference, shown, and
 * handed to generatePalette, which picks a swatch and colors the toolbar, tab layout and status
 * bar. State is shared through two static fields, progressDialog and isCalledOnceErrorMessage, so
 * calls from different screens affect each other.
 */
package com.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnovel.musicplayer.R;
import com.selnovel.musicplayer.model.ThemeThumbnail;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class CommonUtil {
    /**
     * Only the most recently shown dialog is tracked, so showing one first closes any earlier one
     * and dismissProgressDialog closes that one.
     */
    private static ProgressDialog progressDialog;
    /**
     * Parallel to bigThumbnailRemoteImageUrl: getThemeThumbnailImages pairs the two arrays by
     * index, so entry i here and entry i there describe the same theme and both arrays must keep
     * the same order.
     */
    public static Integer[] smallThumbnailImageIds = {
            R.drawable.design_1_thumb, R.drawable.design_2_thumb, R.drawable.design_3_thumb,
            R.drawable.design_4_thumb, R.drawable.design_5_thumb, R.drawable.design_6_thumb,
            R.drawable.design_7_thumb, R.drawable.design_8_thumb, R.drawable.design_9_thumb,
            R.drawable.design_10_thumb, R.drawable.design_11_thumb, R.drawable.design_12_thumb,
            R.drawable.design_13_thumb, R.drawable.design_14_thumb, R.drawable.design_15_thumb,
            R.drawable.design_16_thumb, R.drawable.design_17_thumb, R.drawable.design_18_thumb,
            R.drawable.design_19_thumb, R.drawable.design_20_thumb
    };

    /**
     * Index 0 holds the plain string "defaultTheme" instead of an address; every other entry is a
     * remote image address, passed as the second ThemeThumbnail argument.
     */
    public static String[] bigThumbnailRemoteImageUrl = {
            "defaultTheme", "http://skins.example/apptheme/theme2.jpg",
            "http://skins.example/apptheme/theme3.jpg", "http://skins.example/apptheme/theme4.jpg",
            "http://skins.example/apptheme/theme5.jpg", "http://skins.example/apptheme/theme6.jpg",
            "http://skins.example/apptheme/theme7.jpg", "http://skins.example/apptheme/theme8.jpg",
            "http://skins.example/apptheme/theme9.jpg", "http://skins.example/apptheme/theme10.jpg",
            "http://skins.example/apptheme/theme11.jpg", "http://skins.example/apptheme/theme12.jpg",
            "http://skins.example/apptheme/theme13.jpg", "http://skins.example/apptheme/theme14.jpg",
            "http://skins.example/apptheme/theme15.jpg", "http://skins.example/apptheme/theme16.jpg",
            "http://skins.example/apptheme/theme17.jpg", "http://skins.example/apptheme/theme18.jpg",
            "http://skins.example/apptheme/theme19.jpg", "http://skins.example/apptheme/theme20.jpg"
    };

    /**
     * Dismisses any tracked dialog first, because overwriting the field would otherwise leave the
     * earlier dialog on screen with no reference left to close it.
     */
    public static void showProgressDialog(Context context) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        // Not cancelable, so the back button cannot close it and only dismissProgressDialog does.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }


    /**
     * Same steps as the one-argument version, but shows the caller's message instead of the fixed
     * "Loading..." text.
     */
    public static void showProgressDialog(Context context, String msg) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog has been shown yet or the tracked one is already hidden; the
     * field keeps pointing at the dismissed dialog.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Returns true only when an active network exists and reports connected; a null
     * ConnectivityManager or no active network both give false.
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            if (cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isConnected()) {
                Log.d("d", "Net connected");
                return true;
            } else {
                Log.d("d", "Net not connected");
                return false;
            }
        }

    }

    /**
     * Glide loads the url into the view and caches both the source data and the transformed result
     * on disk (DiskCacheStrategy.ALL).
     */
    public static void GlideImageDownLoading(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }

    /**
     * Same loading and caching as GlideImageDownLoading, but for a drawable resource id.
     */
    public static void GlideImageDownLoadingUsingResourceId(Context context, int id, ImageView imageView) {
        Glide.with(context).load(id)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }

    /**
     * Window.setStatusBarColor exists only from Lollipop, so on older API levels this call leaves
     * the status bar unchanged.
     */
    public static void darkenStatusBar(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(darkenColor(color));
        }
    }

    /**
     * Colors the window's decor view, the area behind the activity's content.
     */
    public static void setActivityBackground(Activity activity, int color) {
        activity.getWindow().getDecorView().setBackgroundColor(color);
    }

    /**
     * Converts to HSV and scales only the value (brightness) by 0.8, keeping hue and saturation;
     * for example, a value of 1.0 becomes 0.8. HSVToColor(float[]) returns an opaque color, so any
     * alpha in the input is dropped.
     */
    private static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    /**
     * Builds a new list each call, one ThemeThumbnail per small thumbnail id with the URL at the
     * same index and the flag false; the loop follows the id array's length, so the URL array must
     * be at least that long.
     */
    public static ArrayList<ThemeThumbnail> getThemeThumbnailImages() {
        ArrayList<ThemeThumbnail> themeThumbnailList = new ArrayList<>();
        for (int count = 0; smallThumbnailImageIds.length > count; count++) {
            themeThumbnailList.add(new ThemeThumbnail(smallThumbnailImageIds[count],
                    bigThumbnailRemoteImageUrl[count], false));
        }
        return themeThumbnailList;
    }

    /**
     * Same Glide loading and disk caching as the url variant, for a content or file Uri.
     */
    public static void setImageUsingGlide(final Context context, Uri uri, ImageView imageView) {
        Glide.with(context).load(uri)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }

    /**
     * Keeps the network toast from repeating; getBitmapFromImagePath resets it at the start of
     * each call, and the first remote failure sets it.
     */
    private static boolean isCalledOnceErrorMessage = false;

    /**
     * Loads the path as a bitmap; on success it stores the path and its local or remote flag,
     * shows the bitmap and derives theme colors, and on failure it may show a toast.
     */
    public static void getBitmapFromImagePath(final Activity activity, final String imagePath,
                                              final ImageView imageView, final Toolbar toolbar,
                                              final TabLayout tableLayout, final boolean isFromLocalImagePath){
        isCalledOnceErrorMessage = false;
        // SimpleTarget(100,100) asks Glide for a bitmap sized to about 100 by 100 pixels, so both
        // the image view and the palette work on a small bitmap.
        Glide.with(activity).asBitmap().load(imagePath).into(new SimpleTarget<Bitmap>(100,100){
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // The skin path is saved only after a successful load, so a failed load keeps the
                // previously stored path and flag.
                Preference.setString("changeSkinImagePath", imagePath, activity);
                Preference.setBoolean("isChangeSkinImagePathFromLocal",
                        isFromLocalImagePath, activity);
                imageView.setImageBitmap(resource);
                generatePalette(activity, resource, toolbar, tableLayout);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A failure on a local path shows nothing; a failure on a remote path shows the
                // toast at most once until the next call resets the flag.
                if(!isCalledOnceErrorMessage && !isFromLocalImagePath){
                    isCalledOnceErrorMessage = true;
                    Toast.makeText(activity, "Please make sure you have working Network connection " +
                            "to change skin.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Palette generation runs asynchronously, so colors change later, in the listener. It takes
     * the first swatch present in the order vibrant, dark vibrant, light vibrant, muted, dark
     * muted, light muted. That swatch's color goes to the toolbar and the tab layout, and a
     * darkened copy goes to the status bar. When no swatch exists, nothing changes. toolbar is
     * used without a null check, but tableLayout may be null.
     */
    private static void generatePalette(final Activity activity, final Bitmap bitmap, final Toolbar toolbar, final TabLayout tableLayout) {
        Palette.from(bitmap)
                .generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette p) {
                        // Use generated instance
                        if (p.getVibrantSwatch() != null) {
                            darkenStatusBar(activity,
                                    p.getVibrantSwatch().getRgb());
                            toolbar.setBackgroundColor(
                                    p.getVibrantSwatch().getRgb());
                            if (tableLayout != null) {
                                tableLayout.setBackgroundColor(p.getVibrantSwatch().getRgb());
                            }
                        } else if (p.getDarkVibrantSwatch() != null) {
                            darkenStatusBar(activity,
                                    p.getDarkVibrantSwatch().getRgb());
                            toolbar.setBackgroundColor(
                                    p.getDarkVibrantSwatch().getRgb());
                            if (tableLayout != null) {
                                tableLayout.setBackgroundColor(p.getDarkVibrantSwatch().getRgb());
                            }
                        } else if (p.getLightVibrantSwatch() != null) {
                            darkenStatusBar(activity,
                                    p.getLightVibrantSwatch().getRgb());
                            toolbar.setBackgroundColor(
                                    p.getLightVibrantSwatch().getRgb());
                            if (tableLayout != null) {
                                tableLayout.setBackgroundColor(p.getLightVibrantSwatch().getRgb());
                            }
                        } else if (p.getMutedSwatch() != null) {
                            darkenStatusBar(activity,
                                    p.getMutedSwatch().getRgb());
                            toolbar.setBackgroundColor(
                                    p.getMutedSwatch().getRgb());
                            if (tableLayout != null) {
                                tableLayout.setBackgroundColor(p.getMutedSwatch().getRgb());
                            }
                        } else if (p.getDarkMutedSwatch() != null) {
                            darkenStatusBar(activity,
                                    p.getDarkMutedSwatch().getRgb());
                            toolbar.setBackgroundColor(
                                    p.getDarkMutedSwatch().getRgb());
                            if (tableLayout != null) {
                                tableLayout.setBackgroundColor(p.getDarkMutedSwatch().getRgb());
                            }
                        } else if (p.getLightMutedSwatch() != null) {
                            darkenStatusBar(activity,
                                    p.getLightMutedSwatch().getRgb());
                            toolbar.setBackgroundColor(
                                    p.getLightMutedSwatch().getRgb());
                            if (tableLayout != null) {
                                tableLayout.setBackgroundColor(p.getLightMutedSwatch().getRgb());
                            }
                        }
                    }
                });
    }

    public static String getURLForResource(int resourceId) {
        //use BuildConfig.APPLICATION_ID instead of R.class.getPackage().getName() if both are not the same
        return Uri.parse("android.resource://" + R.class.getPackage().getName() + "/" + resourceId).toString();
    }


    /**
     * Each setter opens the named preferences file in private mode (0) and writes with commit,
     * which is synchronous and blocks the calling thread until the write finishes.
     */
    public static void setInt(String key, String prefName, int value, Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Returns 0 when the key is missing.
     */
    public static int getInt(String key, String prefName, Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, 0);
        return settings.getInt(key, 0);
    }

    /**
     * The Long is unboxed for putLong, so a null value throws NullPointerException before anything
     * is written.
     */
    public static void setLong(String key, String prefName, Long value, Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    /**
     * Returns 0, boxed as a Long, when the key is missing.
     */
    public static Long getLong(String key, String prefName, Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, 0);
        return settings.getLong(key, 0);
    }

    public static void setBoolean(String key, String prefName, boolean value, Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * Returns false when the key is missing.
     */
    public static boolean getBoolean(String key, String prefName, Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, 0);
        return settings.getBoolean(key, false);
    }

    public static void setString(String key, String prefName, String value, Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * A missing key yields the literal "com" rather than null, so callers test for that string to
     * tell an unset value apart.
     */
    public static String getString(String key, String prefName, Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefName, 0);
        return settings.getString(key, "com");
    }
}
