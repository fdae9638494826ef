/*
 * Callback that receives the Uri of the image the user picked.
 */
package com.evdavia.androidimagepicker;

import android.net.Uri;

public interface OnImagePickedListener {
    void onImagePicked(Uri imageUri);
}
