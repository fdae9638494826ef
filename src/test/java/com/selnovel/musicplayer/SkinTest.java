/*
 * Tests the skin chosen from the home drawer, both through the "Change skin" dialog's grid of
 * themes and through its "Add picture" flow with mHome.mImagePicker. confirmTheme opens the
 * dialog, taps a thumbnail and presses the positive button. choosePicture opens the picker's list,
 * answers its permission request and returns the intent the picker starts next. Outcomes are read
 * from the preferences "changeSkinImagePath" and "isChangeSkinImagePathFromLocal" and from
 * assertSkin. assertSkin waits for Glide and Palette, then compares the picture's centre pixel
 * with the shown image, the toolbar and the status bar. Pictures come from stubs/data/themes,
 * copied into the app's files or the picker's file as a gallery, crop screen or camera would
 * deliver them.
 */
package com.selnovel.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.util.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * The drawer's "Change skin" theme grid, and its "Add picture" through the image picker.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {

    /**
     * Relative to the working directory; holds the JPEGs the tests compare against and copy into
     * place.
     */
    private static final Path THEMES = Paths.get("stubs/data/themes");
    /**
     * The toolbar colour expected when no skin has been applied.
     */
    private static final int COLOR_PRIMARY = 0xff3f51b5;

    private HomeActivity mHome;

    @Before
    public void setUp() throws Exception {
        // Glide and FileProvider's roots live as long as the process, each test has its own app.
        Glide.tearDown();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Host.setUp();
        mHome = Host.startHome().get();
        // Clearing what home started at launch means each getNextStartedActivity below returns an
        // intent the test caused.
        shadowOf(mHome).clearNextStartedActivities();
    }

    // Change skin

    @Test
    public void bundledBackgroundBecomesTheSkinOfEveryScreen() throws Exception {
        // Thumbnail 0 is the bundled main_bg picture.
        confirmTheme(0);
        Bitmap background = BitmapFactory.decodeResource(mHome.getResources(), R.mipmap.main_bg);
        assertSkin(mHome, background);
        // A bundled theme is saved as an android.resource Uri of the mipmap id and flagged as
        // local.
        assertEquals("android.resource://com.selnovel.musicplayer/" + R.mipmap.main_bg,
                Preference.getString("changeSkinImagePath", mHome));
        assertTrue(Preference.getBoolean("isChangeSkinImagePathFromLocal", mHome));

        ((NavigationView) mHome.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.aboutUs, 0);
        Intent about = shadowOf(mHome).getNextStartedActivity();
        // A second screen, built from the intent the drawer's about item started, shows the same
        // skin.
        assertSkin(Robolectric.buildActivity(AboutAppActivity.class, about).setup().get(), background);
    }

    @Test
    public void remoteThemeLoadsFromTheServerAndIsSaved() throws Exception {
        confirmTheme(1);
        assertSkin(mHome, BitmapFactory.decodeFile(THEMES.resolve("theme2.jpg").toString()));
        // Thumbnail 1 is saved as its server URL and flagged as not local.
        assertEquals("http://skins.example/apptheme/theme2.jpg", Preference.getString("changeSkinImagePath", mHome));
        assertFalse(Preference.getBoolean("isChangeSkinImagePathFromLocal", mHome));
    }

    @Test
    public void withTheServerDownTheNetworkToastShowsOnceAndTheSkinStays() throws Exception {
        confirmTheme(0);
        Bitmap background = BitmapFactory.decodeResource(mHome.getResources(), R.mipmap.main_bg);
        assertSkin(mHome, background);

        // The server is started and stopped at once, so the remote theme picked next cannot load.
        StubServer.start().stop();
        confirmTheme(3);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // After the first toast, the sleep and idle give any second toast time to be posted, so
        // the count below would catch it.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Please make sure you have working Network connection to change skin.",
                ShadowToast.getTextOfLatestToast());
        // The failed load keeps the earlier bundled choice in preferences and on screen.
        assertEquals("android.resource://com.selnovel.musicplayer/" + R.mipmap.main_bg,
                Preference.getString("changeSkinImagePath", mHome));
        assertSkin(mHome, background);
    }

    @Test
    public void onlyOneThumbnailIsMarkedAtATime() {
        RecyclerView grid = openSkinDialog().findViewById(R.id.popUpRecyclerView);
        // Thumbnails are taken as grid children in layout order; after tapping 0 then 2 only the
        // marker of 2 may show.
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals("thumbnail " + i, i == 2,
                    grid.getChildAt(i).findViewById(R.id.theme_imageviewselected).isShown());
        }
    }

    @Test
    public void confirmWithNothingPickedChangesNothing() {
        openSkinDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With nothing picked, the preference stays unset, the theme image empty and the toolbar
        // its default colour.
        assertNull(Preference.getString("changeSkinImagePath", mHome));
        assertNull(((ImageView) mHome.findViewById(R.id.themeImageView)).getDrawable());
        assertEquals(COLOR_PRIMARY, toolbarColor(mHome));
    }

    // Add picture

    @Test
    public void galleryPictureBecomesTheSkin() throws Exception {
        // Gallery with permission granted ends in a pick intent for any image type.
        Intent pick = choosePicture("Gallery", true);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // Copied into the app's files so the gallery result can be a file Uri the app reads.
        Uri picture = Uri.fromFile(copyToFiles("theme7.jpg"));
        shadowOf(mHome).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        assertSkin(mHome, BitmapFactory.decodeFile(picture.getPath()));
        assertEquals(picture.toString(), Preference.getString("changeSkinImagePath", mHome));
        assertTrue(Preference.getBoolean("isChangeSkinImagePathFromLocal", mHome));
    }

    @Test
    public void withCropThePickedPictureGoesThroughTheCropScreenFirst() throws Exception {
        // Turns on cropping in the picker before the gallery is chosen.
        mHome.mImagePicker.setWithImageCrop(1, 1);
        Intent pick = choosePicture("Gallery", true);
        Uri picture = Uri.fromFile(copyToFiles("theme7.jpg"));
        shadowOf(mHome).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        Intent crop = shadowOf(mHome).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());
        // Nothing is saved until the crop screen returns.
        assertNull(Preference.getString("changeSkinImagePath", mHome));

        // The crop screen writes to the output it was given: the picker's file.
        assertEquals(providerUri(mHome.mImagePicker.getImageFile()), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The crop screen's part: its output, theme8, is written into the picker's file.
        Files.copy(THEMES.resolve("theme8.jpg"), mHome.mImagePicker.getImageFile().toPath());
        // The result carries no data; the skin must come from the picker's file.
        shadowOf(mHome).receiveResult(crop, Activity.RESULT_OK, null);
        assertSkin(mHome, BitmapFactory.decodeFile(THEMES.resolve("theme8.jpg").toString()));
    }

    @Test
    public void deniedPermissionOrCancelledPickLeavesTheSkin() throws Exception {
        // A denied permission request leaves the picker starting nothing.
        assertNull(choosePicture("Gallery", false));

        Intent pick = choosePicture("Gallery", true);
        shadowOf(mHome).receiveResult(pick, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        // A cancelled pick starts no crop screen and changes no preference or image.
        assertNull(shadowOf(mHome).getNextStartedActivity());
        assertNull(Preference.getString("changeSkinImagePath", mHome));
        assertNull(((ImageView) mHome.findViewById(R.id.themeImageView)).getDrawable());
    }

    @Test
    public void cameraAsksItsPermissionAndWritesThroughTheProvider() throws Exception {
        Intent capture = choosePicture("Camera", true);
        // The camera choice requested the CAMERA permission among others.
        assertTrue(Arrays.asList(shadowOf(mHome).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // The camera app writes the photo through the Uri it was given, into the picker's file.
        assertEquals(providerUri(mHome.mImagePicker.getImageFile()), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera app's part: theme9 is written to the file the provider Uri points at.
        Files.copy(THEMES.resolve("theme9.jpg"), mHome.mImagePicker.getImageFile().toPath());

        shadowOf(mHome).receiveResult(capture, Activity.RESULT_OK, null);
        assertSkin(mHome, BitmapFactory.decodeFile(THEMES.resolve("theme9.jpg").toString()));
    }

    private AlertDialog openSkinDialog() {
        ((NavigationView) mHome.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.changeSkin, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer item shows the skin dialog, taken as the latest dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void confirmTheme(int position) {
        AlertDialog dialog = openSkinDialog();
        ((RecyclerView) dialog.findViewById(R.id.popUpRecyclerView)).getChildAt(position).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * "Add picture", then the picker's item with this label; a permission request is answered as
     * the user would. Returns the intent the picker sent, or null.
     */
    private Intent choosePicture(String label, boolean allow) {
        openSkinDialog().findViewById(R.id.addPicture_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int item = 0;
        // Searches the list's adapter for the item whose label matches.
        while (!label.equals(items.getAdapter().getItem(item))) {
            item++;
        }
        items.performItemClick(items.getChildAt(item), item, item);

        // The picker asked for what it lacks: the system's permission screen, answered here.
        shadowOf(mHome).getNextStartedActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(mHome).getLastRequestedPermission();
        // A new int array is all zeros, which is PERMISSION_GRANTED, so only the denied case fills
        // it.
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            // Granting in the shadow application also makes later permission checks by the picker
            // pass.
            shadowOf(mHome.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // The activity's callback is called directly, as the system would after the permission
        // screen.
        mHome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return shadowOf(mHome).getNextStartedActivity();
    }

    private File copyToFiles(String theme) throws Exception {
        File file = new File(mHome.getFilesDir(), theme);
        Files.copy(THEMES.resolve(theme), file.toPath());
        return file;
    }

    /** The content Uri the manifest's provider shares the file under. */
    private Uri providerUri(File file) {
        // The authority must match the provider the app declares, or getUriForFile cannot resolve
        // the file.
        return FileProvider.getUriForFile(mHome, "com.selnovel.musicplayer.imagepicker.provider", file);
    }

    /**
     * Waits for the skin to show on the screen: its image behind the content, the picture's colour
     * on the toolbar and a darker shade of it on the status bar.
     */
    private static void assertSkin(Activity activity, Bitmap picture) throws InterruptedException {
        // The picture's centre pixel is the reference colour for the image, the toolbar and the
        // status bar.
        int color = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        // waitFor does not fail by itself; if time runs out, the assertion below reports the
        // toolbar colour in hex.
        waitFor(() -> near(color, toolbarColor(activity)));

        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.themeImageView)).getDrawable()).getBitmap();
        // The image shown must be the picture itself, so its centre pixel matches exactly.
        assertEquals(color, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertTrue(Integer.toHexString(toolbarColor(activity)), near(color, toolbarColor(activity)));
        float[] toolbar = new float[3];
        float[] statusBar = new float[3];
        Color.colorToHSV(toolbarColor(activity), toolbar);
        Color.colorToHSV(activity.getWindow().getStatusBarColor(), statusBar);
        // The status bar's HSV value is 0.8 of the toolbar's, within 0.01. Example: a toolbar
        // value of 0.5 gives 0.4.
        assertEquals(toolbar[2] * 0.8f, statusBar[2], 0.01f);
    }

    private static int toolbarColor(Activity activity) {
        // Assumes the toolbar's background is a ColorDrawable.
        return ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    /** Palette rounds colours, so each channel may differ a little. */
    private static boolean near(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red; alpha is not compared. Example: red 0x3f
        // (63) against 0x4a (74) differs by 11 and still passes.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) > 12) {
                return false;
            }
        }
        return true;
    }

    /** Idles the main looper while Glide and Palette work on their threads; at most ten seconds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give about ten seconds; on timeout it returns without
        // failing and leaves the verdict to the caller.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
