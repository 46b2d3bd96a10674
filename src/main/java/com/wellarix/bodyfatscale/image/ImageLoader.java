/*
 * Decodes an image Uri in two passes, writes the result as a JPEG at quality 90 in the app cache
 * directory and returns its path. The first pass reads only the bounds to choose a power-of-two
 * sample size. The second pass decodes the pixels and scales them down to an exact fit. load wraps
 * this in an Observable, and decode and save each recycle the bitmap they no longer need.
 */
package com.wellarix.bodyfatscale.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Turns a picked image into a local JPEG file, at most MAX_SIDE pixels on its longer side.
 */
final class ImageLoader {

    private static final int MAX_SIDE = 720;

    /**
     * Emits the absolute path of the written file (decoded and saved on the io scheduler,
     * delivered on the main thread).
     */
    static Observable<String> load(final Context context, final Uri uri) {
        // fromCallable runs nothing until subscription, and any IOException thrown by decode or
        // save reaches the subscriber as onError.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return save(context, decode(context.getContentResolver(), uri));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, and a
        // stream that is not an image leaves them non-positive, which the check below catches.
        options.inJustDecodeBounds = true;
        decodeStream(resolver, uri, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0) {
            throw new IOException("not an image: " + uri);
        }
        // Power-of-two subsampling first, then an exact scale down to MAX_SIDE.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the subsampled side would still reach 720. For a
        // 4000-pixel side, 2000 and then 1000 still reach it, but 500 does not, so inSampleSize
        // ends at 4 and about 1000 pixels are decoded.
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decodeStream(resolver, uri, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + uri);
        }
        // Continuing the example, 720/1000 gives 0.72, which brings the longer side to 720. An
        // image already no larger than 720 gets a scale of 1 or more and is returned unchanged.
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        // The full-size decode is freed once the scaled copy exists.
        bitmap.recycle();
        return scaled;
    }

    private static Bitmap decodeStream(ContentResolver resolver, Uri uri, BitmapFactory.Options options)
            throws IOException {
        // Each pass opens a new stream because the bounds pass has already consumed the previous
        // one.
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static String save(Context context, Bitmap bitmap) throws IOException {
        // The millisecond timestamp gives each call its own file name in the cache directory.
        File file = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        // Recycled only after compress has finished writing, since nothing else holds this bitmap.
        bitmap.recycle();
        return file.getAbsolutePath();
    }
}
