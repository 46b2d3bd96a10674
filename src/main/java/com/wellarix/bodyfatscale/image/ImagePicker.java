/*
 * Starts a picker screen and hands its eventual result back through an RxJava subject. pickImage
 * stores the context, launches OverlapActivity with the chosen source and crop flag, then creates
 * a fresh subject and returns it to the caller. The picker side later calls emitImage or
 * emitNothing, which push into that stored subject. Both fields are static and replaced on every
 * pickImage call, so those calls must come after pickImage returns, and they reach only the most
 * recent caller.
 */
package com.wellarix.bodyfatscale.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.wellarix.bodyfatscale.module.home.OverlapActivity;

import rx.Observable;
import rx.subjects.Subject;

import java.io.IOException;
import java.io.InputStream;

public final class ImagePicker {

    private static Context context;
    private static Subject<String, String> resultSubject;

    public static Observable<String> pickImage(Context context, PickSource pickSource, boolean isCrop) {
        // The context is kept statically because emitImage and decodeBitmap use it later to reach
        // the content resolver and ImageLoader.
        ImagePicker.context = context;
        startPicker(pickSource, isCrop);
        resultSubject = SubjectHolder.createSubject();
        return resultSubject;
    }

    private static void startPicker(PickSource pickSource, boolean isCrop) {
        final Intent intent = new Intent(context, OverlapActivity.class);
        intent.putExtra("enum", pickSource);
        intent.putExtra("isCrop", isCrop);
        // NEW_TASK lets the launch succeed from a non-activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Bitmap decodeBitmap(Uri selectedImage) throws IOException {
        // The content resolver opens the URI's data; decodeStream returns null when the bytes
        // cannot be decoded, and the stream is closed only when one was opened.
        InputStream inputStream = ImagePicker.context.getContentResolver().openInputStream(selectedImage);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        if (inputStream != null)
            inputStream.close();
        return bitmap;
    }

    public static void emitImage(Uri uri) {
        // The subject subscribes to ImageLoader's observable, so its items, completion or error
        // flow straight on to whoever subscribed to pickImage's result.
        ImageLoader.load(context, uri).subscribe(resultSubject);
    }

    /** Ends the pick without an image, as when the user cancels the picker. */
    public static void emitNothing() {
        resultSubject.onError(new IOException("no image picked"));
    }

    private static class SubjectHolder {
        public static Subject createSubject() {
            // PublishSubject delivers only events emitted after a subscriber joins; the serialized
            // wrapper lets onNext and onError arrive from different threads safely.
            return new rx.subjects.SerializedSubject<>(rx.subjects.PublishSubject.create());
        }
    }
}
