package com.selnovel.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selnovel.musicplayer.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.MediaStoreProvider;
import stubs.StubServer;

/**
 * The host's part, for the tests and the start: what a device gives the app and Robolectric does
 * not. Call setUp() first in each test.
 */
public final class Host {

    /**
     * The service HomeActivity's bindService connects to, built by bindService().
     */
    public static MusicService service;

    private Host() {
    }

    /**
     * The media store stand-in, the install-time permissions, a connected network, Google
     * Analytics in dry run and the stub server.
     */
    public static void setUp() {
        final Application app = RuntimeEnvironment.getApplication();
        service = null;
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        // On a device a change notified on content://media reaches the observers of every URI
        // under it; Robolectric only reaches observers of that URI and its parents. This passes
        // it on to the one URI the app observes.
        app.getContentResolver().registerContentObserver(Uri.parse("content://media"), false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        app.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
                    }
                });
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        GoogleAnalytics.getInstance(app).setDryRun(true);
        // The system keeps the last connectivity broadcast sticky; a receiver gets it on
        // registering.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, cm.getActiveNetworkInfo()));
        StubServer.start();
        // A device's MediaPlayer throws for a call its state does not allow; Robolectric's ignores
        // it unless told to do the same.
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
    }

    /**
     * Adds a song to the media store as the device's scanner would, and tells the player its
     * duration. Returns the song's id.
     */
    public static long addSong(String title, String artist, String album, int durationMs) {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.Audio.Media.DATA,
                new File(Environment.getExternalStorageDirectory(), "Music/" + title + ".mp3").getPath());
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // MusicService plays a song from its media store URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return ContentUris.parseId(uri);
    }

    /** Adds the songs most tests play: "Morning Light", "River Stones" and "City Nights". */
    public static void addThreeSongs() {
        addSong("Morning Light", "Ana Ruiz", "Daybreak", 185000);
        addSong("River Stones", "The Low Hills", "Streams", 242000);
        addSong("City Nights", "Kofi Mensah", "Neon", 201000);
    }

    /**
     * Builds MusicService and hands its binder to every bindService for it.
     */
    public static MusicService bindService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MusicService.class);
        service = Robolectric.buildService(MusicService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(intent));
        return service;
    }

    /**
     * What ActivityManager.getRunningServices gives on a device, where Robolectric gives nothing:
     * MusicService runs (the home screen starts it), in the foreground while its playback
     * notification is up. Call after the service's state changed.
     */
    public static void reportRunningService() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, MusicService.class);
        info.foreground = shadowOf(service).getLastForegroundNotification() != null
                && !shadowOf(service).isForegroundStopped();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    /**
     * Hands MusicService, as the system does for a running service, each start the app asked for
     * since the last call (HomeActivity's, the notification's buttons, the media-button receiver's).
     */
    public static void deliverServiceStarts() {
        Application app = RuntimeEnvironment.getApplication();
        int startId = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info != null && MusicService.class.getName().equals(info.serviceInfo.name)) {
                service.onStartCommand(intent, 0, ++startId);
            }
        }
    }

    public static ActivityController<HomeActivity> startHome() throws ClassNotFoundException {
        return startHome(true);
    }

    /**
     * Starts the activity the launcher intent resolves to, as the launcher does, and answers its
     * permission request as a user who allows (or denies) it.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<HomeActivity> startHome(boolean allow) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        bindService();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        Class<? extends Activity> launcher = Class.forName(info.name).asSubclass(Activity.class);
        ActivityController<HomeActivity> controller =
                (ActivityController<HomeActivity>) (ActivityController<?>) Robolectric.buildActivity(launcher, intent).setup();

        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        if (request != null) {
            int[] results = new int[request.requestedPermissions.length];
            if (allow) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            } else {
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Does for the download with this id what the device's download manager does (Robolectric's
     * only records the request): fetches its URI (through the stub server) into its destination,
     * marks it successful and sends ACTION_DOWNLOAD_COMPLETE to the app. Returns the file.
     */
    public static File completeDownload(long id) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager.Request request =
                shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        File file = new File(shadow.getDestination().getPath());
        try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The device reports the file as COLUMN_LOCAL_URI in Uri.fromFile's encoded form;
        // Robolectric reports the destination as given, spaces and all.
        request.setDestinationUri(Uri.fromFile(file));

        // The system hands the broadcast to the receivers the running app registered before the
        // ones its manifest declares. Robolectric registers the manifest's at start and would
        // reach them first, so this delivers in the system's order.
        Intent intent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        List<String> declared = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            declared.add(info.activityInfo.name);
        }
        for (boolean manifest : new boolean[]{false, true}) {
            for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
                if (wrapper.intentFilter.hasAction(intent.getAction())
                        && declared.contains(wrapper.broadcastReceiver.getClass().getName()) == manifest) {
                    wrapper.broadcastReceiver.onReceive(wrapper.context, intent);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }
}
