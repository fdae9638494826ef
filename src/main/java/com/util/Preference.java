package com.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import at.huber.youtubeExtractor.VideoMeta;

/**
 * Settings read and written by key. Each setting is kept the way CommonUtil keeps its own: in a
 * preferences file named after the key. Download entries (download id to VideoMeta) are kept as
 * JSON in one file, keyed by the download id.
 */
public class Preference {

    private static final String DOWNLOADABLE_SONGS_PREF_NAME = "downloadableSongs";

    public static void setString(String key, String value, Context context) {
        CommonUtil.setString(key, key, value, context);
    }

    /**
     * Unlike CommonUtil.getString, a missing key reads as null, so callers can tell a setting
     * that was never saved.
     */
    public static String getString(String key, Context context) {
        SharedPreferences settings = context.getSharedPreferences(key, 0);
        return settings.getString(key, null);
    }

    public static void setBoolean(String key, boolean value, Context context) {
        CommonUtil.setBoolean(key, key, value, context);
    }

    public static boolean getBoolean(String key, Context context) {
        return CommonUtil.getBoolean(key, key, context);
    }

    public static void saveDownloadableSongsHashMapToPreference(Context context, String id,
                                                                HashMap<String, VideoMeta> hashMap) {
        SharedPreferences settings = context.getSharedPreferences(DOWNLOADABLE_SONGS_PREF_NAME, 0);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(id, new Gson().toJson(hashMap));
        edit.commit();
    }

    /**
     * Returns null when nothing was saved for this id, or it was already cleared.
     */
    public static HashMap<String, VideoMeta> getDownloadableSongsHashMapFromPreference(Context context,
                                                                                      String id) {
        SharedPreferences settings = context.getSharedPreferences(DOWNLOADABLE_SONGS_PREF_NAME, 0);
        String json = settings.getString(id, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<HashMap<String, VideoMeta>>() {
        }.getType());
    }

    public static void clearDownloadableSongsHashMapFromPreference(Context context, String id) {
        SharedPreferences settings = context.getSharedPreferences(DOWNLOADABLE_SONGS_PREF_NAME, 0);
        SharedPreferences.Editor edit = settings.edit();
        edit.remove(id);
        edit.commit();
    }
}
