/*
 * Handles a scheduled alert by resetting the screen-sleep-mode preferences. If the music service
 * is running, it also stops the service and ends the process.
 */
package com.selnovel.musicplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnovel.musicplayer.service.MusicService;
import com.selnovel.musicplayer.util.MusicUtil;
import com.util.Preference;

public class AlertBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (MusicUtil.isServiceRunning(context)) {
            Preference.setBoolean("isScreenSleepMode", false, context);
            Preference.setString("ScreenSleepModeTime", "0", context);
            context.stopService(new Intent(context, MusicService.class));
            // Ends the whole app process right after the service stop is requested.
            System.exit(0);
        } else {
            Preference.setBoolean("isScreenSleepMode", false, context.getApplicationContext());
            Preference.setString("ScreenSleepModeTime", "0", context.getApplicationContext());
        }
    }
}
