package com.wellarix.bodyfatscale.rn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.util.ActivityStack;
import com.wellarix.bodyfatscale.util.AppUtils;

import java.io.File;

public class CircleImageViewManager extends SimpleViewManager<ImageView> {

    private Context mContext;

    /**
     * Shared by all network loads: center crop, with the default head as both placeholder and
     * error image.
     */
    private RequestOptions options = new RequestOptions()
            .centerCrop().placeholder(R.drawable.imgs_icondefaulthead)
            .error(R.drawable.imgs_icondefaulthead)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    @Override
    public String getName() {
        return "CircleImageView";
    }

    @Override
    protected ImageView createViewInstance(ThemedReactContext reactContext) {
        mContext = reactContext;
        ImageView imageView = new ImageView(reactContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @ReactProp(name = "src")
    public void setSrc(final ImageView imageView, @Nullable String url) {

        // An unset (null) url shows the default head. Any string containing "http" takes the
        // network branch; the "https" test is covered by it.
        if (url == null) {
            imageView.setImageResource(R.drawable.imgs_icondefaulthead);
        } else if (url.contains("http") || url.contains("https")) {
            // Integer.MIN_VALUE is Glide's original-size marker, so the bitmap is loaded at its
            // own size rather than the view's.
            SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    if (bitmap != null) {
                        // The old drawable is cleared before the new bitmap is shown.
                        if (imageView.getDrawable() != null) {
                            imageView.setImageDrawable(null);
                        }
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(AppUtils.getResources(), bitmap);
                        imageView.setImageDrawable(bitmapDrawable);
                    }
                }
            };

            // The request is tied to the activity on top of ActivityStack, not to the view's own
            // context.
            Glide.with(ActivityStack.getInstance().peek())
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .apply(RequestOptions.circleCropTransform())
                    .into(target);
        } else if(url.contains("file://")){
            // Reached only for strings without "http". Stripping the prefix leaves a plain path,
            // which is decoded on the calling thread.
            url = url.replace("file://", "");
            File file = new File(url);
            Bitmap source = BitmapFactory.decodeFile(file.getPath());
            imageView.setImageBitmap(AppUtils.toCircleBitmap(source));
        } else {

            // Builds a resource name such as "imgs_head01" from "head-01.png" by removing every
            // "-", ".png" and ".jpg". getIdentifier returns 0 when no drawable has that name.
            String local = "imgs_" + url;
            local = local.replace("-", "");
            local = local.replace(".png", "");
            local = local.replace(".jpg", "");

            imageView.setImageResource(AppUtils.getResources().getIdentifier(local, "drawable", AppUtils.getContext().getPackageName()));
        }
    }

}
