package com.evdavia.androidimagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks an image from the gallery or the camera for an Activity or a Fragment host, through the
 * system crop screen first when setWithImageCrop was set, and hands its Uri to the listener. The
 * host forwards its permission and activity results to handlePermission and
 * handleActivityResult. Camera and crop write to getImageFile(), a file under files/images shared
 * through CustomFileProvider with the authority of the package name + ".imagepicker.provider".
 */
public class ImagePicker implements ImagePickerContract {

    private static final int REQUEST_GALLERY = 3001;
    private static final int REQUEST_CAMERA = 3002;
    private static final int REQUEST_CROP = 3003;
    private static final int PERMISSION_GALLERY = 3101;
    private static final int PERMISSION_CAMERA = 3102;

    private Activity mActivity;
    private Fragment mFragment;
    private OnImagePickedListener mOnImagePickedListener;
    private boolean mWithImageCrop;
    private int mAspectRatioX, mAspectRatioY;
    private File mImageFile;

    /**
     * Only keeps its arguments: it may be built before its host is attached. One of activity and
     * fragment is the host, the other null.
     */
    public ImagePicker(Activity activity, Fragment fragment, OnImagePickedListener onImagePickedListener) {
        mActivity = activity;
        mFragment = fragment;
        mOnImagePickedListener = onImagePickedListener;
    }

    /**
     * With showDialog the user chooses Camera or Gallery; without it the gallery opens.
     */
    @Override
    public void choosePicture(boolean showDialog) {
        if (showDialog) {
            new AlertDialog.Builder(getContext())
                    .setTitle("Choose picture")
                    .setItems(new String[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                openCamera();
                            } else {
                                openGallery();
                            }
                        }
                    })
                    .show();
        } else {
            openGallery();
        }
    }

    @Override
    public ImagePicker setWithImageCrop(int aspectRatioX, int aspectRatioY) {
        mWithImageCrop = true;
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        return this;
    }

    @Override
    public void openCamera() {
        if (requestMissingPermissions(PERMISSION_CAMERA, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        mImageFile = createImageFile("IMG_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getProviderUri(mImageFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openGallery() {
        if (requestMissingPermissions(PERMISSION_GALLERY, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Results of other request codes, and any result but RESULT_OK, are left alone.
     */
    @Override
    public void handleActivityResult(int resultCode, int requestCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_GALLERY:
                if (mWithImageCrop) {
                    cropImage(data.getData());
                } else {
                    mOnImagePickedListener.onImagePicked(data.getData());
                }
                break;
            case REQUEST_CAMERA:
                if (mWithImageCrop) {
                    cropImage(getProviderUri(mImageFile));
                } else {
                    mOnImagePickedListener.onImagePicked(Uri.fromFile(mImageFile));
                }
                break;
            case REQUEST_CROP:
                mOnImagePickedListener.onImagePicked(Uri.fromFile(mImageFile));
                break;
            default:
                break;
        }
    }

    /**
     * After a grant the step that asked goes on; a denial (or an empty result) ends it.
     */
    @Override
    public void handlePermission(int requestCode, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (!granted) {
            return;
        }
        if (requestCode == PERMISSION_GALLERY) {
            openGallery();
        } else if (requestCode == PERMISSION_CAMERA) {
            openCamera();
        }
    }

    /**
     * The file the camera (or the crop screen) writes the picture to; null before either ran.
     */
    @Override
    public File getImageFile() {
        return mImageFile;
    }

    private void cropImage(Uri imageUri) {
        mImageFile = createImageFile("CROP_");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", mAspectRatioX);
        intent.putExtra("aspectY", mAspectRatioY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getProviderUri(mImageFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CROP);
    }

    private File createImageFile(String prefix) {
        File directory = new File(getContext().getFilesDir(), "images");
        directory.mkdirs();
        return new File(directory, prefix + System.currentTimeMillis() + ".jpg");
    }

    private Uri getProviderUri(File file) {
        return FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".imagepicker.provider", file);
    }

    /**
     * Asks the host for the permissions not granted yet; returns true when it had to ask.
     */
    private boolean requestMissingPermissions(int requestCode, String... permissions) {
        ArrayList<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (missingPermissions.isEmpty()) {
            return false;
        }
        String[] requested = missingPermissions.toArray(new String[missingPermissions.size()]);
        if (mFragment != null) {
            mFragment.requestPermissions(requested, requestCode);
        } else {
            ActivityCompat.requestPermissions(mActivity, requested, requestCode);
        }
        return true;
    }

    private void startActivityForResult(Intent intent, int requestCode) {
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode);
        } else {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    private Context getContext() {
        return mFragment != null ? mFragment.getActivity() : mActivity;
    }
}
