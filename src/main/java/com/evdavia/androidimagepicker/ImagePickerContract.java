/*
 * Declares the image picker's operations: choosing a picture or opening the camera, optional
 * cropping, and taking activity results and permission outcomes so the picked image file can be
 * read back.
 */
package com.evdavia.androidimagepicker;

import android.content.Intent;

import java.io.File;

public interface ImagePickerContract {
    void choosePicture(boolean showDialog);

    /**
     * Returns an ImagePicker, so the crop setting can be chained with further calls.
     */
    ImagePicker setWithImageCrop(int aspectRatioX, int aspectRatioY);

    void openCamera();

    void handleActivityResult(int resultCode, int requestCode, Intent data);
    void handlePermission(int requestCode, int[] grantResults);

    File getImageFile();
}
