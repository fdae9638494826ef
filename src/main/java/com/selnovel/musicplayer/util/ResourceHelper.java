package com.selnovel.musicplayer.util;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Reads values of the context's theme.
 */
public class ResourceHelper {

    /**
     * The colour the theme gives the attribute, or defaultColor when the theme has none.
     */
    public static int getThemeColor(Context context, int attribute, int defaultColor) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{attribute});
        int color = typedArray.getColor(0, defaultColor);
        typedArray.recycle();
        return color;
    }
}
