/*
 * Runs one image pick as a chain of activity results. onCreate launches the camera or the gallery;
 * onActivityResult reads the image back and, when the isCrop extra is true, starts one more round
 * through the system crop screen. cameraUri and cropUri remember where the camera and the crop
 * were told to write, and isCrop decides whether that second round happens. Each path that ends
 * the screen calls emitImage or emitNothing once, then finish.
 */
package com.wellarix.bodyfatscale.module.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.wellarix.bodyfatscale.image.ImagePicker;
import com.wellarix.bodyfatscale.image.PickSource;

import java.io.File;

/**
 * Invisible screen started by ImagePicker: takes a photo or picks one from the gallery, crops it
 * when asked, hands the result to ImagePicker.emitImage and finishes. A cancel, or no image, ends
 * the pick through ImagePicker.emitNothing.
 */
public class OverlapActivity extends Activity {

    /**
     * Must match a FileProvider authority declared for the app whose paths cover the cache
     * directory, or getUriForFile throws IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.wellarix.bodyfatscale.fileprovider";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CROP = 3;

    private boolean isCrop;
    private Uri cameraUri;
    private Uri cropUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCrop = getIntent().getBooleanExtra("isCrop", false);
        // Any source other than CAMERA, including a missing extra, opens the gallery.
        PickSource source = (PickSource) getIntent().getSerializableExtra("enum");
        Intent intent;
        int requestCode;
        if (source == PickSource.CAMERA) {
            cameraUri = newCacheUri("camera");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            grantOutput(intent, cameraUri);
            requestCode = REQUEST_CAMERA;
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            requestCode = REQUEST_GALLERY;
        }
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ImagePicker.emitNothing();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            ImagePicker.emitNothing();
            finish();
            return;
        }
        // A finished crop reports cropUri, the file the crop screen was told to write.
        if (requestCode == REQUEST_CROP) {
            emit(cropUri);
            return;
        }
        // The camera writes to EXTRA_OUTPUT and may return no data intent, so its image is read
        // from cameraUri; a gallery result carries the picked Uri in its data.
        Uri uri = requestCode == REQUEST_CAMERA ? cameraUri : data == null ? null : data.getData();
        if (uri == null) {
            ImagePicker.emitNothing();
            finish();
        } else if (isCrop) {
            crop(uri);
        } else {
            emit(uri);
        }
    }

    /**
     * Square crop into a cache file; without a crop screen on the device the picked image is used
     * as it is.
     */
    private void crop(Uri uri) {
        cropUri = newCacheUri("crop");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 720);
        intent.putExtra("outputY", 720);
        intent.putExtra("scale", true);
        // With return-data false, the crop screen writes the 720 x 720 result to EXTRA_OUTPUT
        // instead of returning a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        grantOutput(intent, cropUri);
        if (intent.resolveActivity(getPackageManager()) == null) {
            emit(uri);
            return;
        }
        startActivityForResult(intent, REQUEST_CROP);
    }

    private void emit(Uri uri) {
        ImagePicker.emitImage(uri);
        finish();
    }

    private Uri newCacheUri(String prefix) {
        // The millisecond timestamp in the name gives each camera shot or crop its own file in the
        // cache directory.
        File file = new File(getCacheDir(), prefix + "_" + System.currentTimeMillis() + ".jpg");
        return FileProvider.getUriForFile(this, AUTHORITY, file);
    }

    /**
     * The output Uri also goes in the clip data so the other app is granted write access to it.
     */
    private void grantOutput(Intent intent, Uri output) {
        intent.setClipData(ClipData.newRawUri("", output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
}
