package com.wellarix.bodyfatscale.module.home.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.base.activity.ParentBaseActivity;
import com.wellarix.bodyfatscale.image.ImagePicker;
import com.wellarix.bodyfatscale.image.PickSource;
import com.wellarix.bodyfatscale.image.ThreadTransformers;
import com.wellarix.bodyfatscale.entity.net.UploadUserPortraitBean;
import com.wellarix.bodyfatscale.entity.other.UserEntity;
import com.wellarix.bodyfatscale.module.home.HomeActivity;
import com.wellarix.bodyfatscale.module.home.contract.ReactContract;
import com.wellarix.bodyfatscale.module.rn.RNManagerActivity;
import com.wellarix.bodyfatscale.api.ApiClient;
import com.wellarix.bodyfatscale.subscriber.ProgressSubscriber;
import com.wellarix.bodyfatscale.subscriber.ResultCallback;
import com.wellarix.bodyfatscale.storage.UserInfoStore;
import com.wellarix.bodyfatscale.util.AppUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.List;

import rx.functions.Action1;

public class UserPortraitPresenter implements ReactContract.ReactView {

    /**
     * The same activity object fills both fields: this one supplies context, dialogs and lifecycle
     * binding, while view receives the contract callbacks.
     */
    private ParentBaseActivity activity;
    private ReactContract.ReactPresenter view;

    /**
     * attachView hands this presenter to the activity, which keeps it; the caller needs no
     * reference of its own.
     */
    public UserPortraitPresenter(HomeActivity activity) {
        this.activity = activity;
        this.view = activity;
        this.view.attachView(this);
    }

    /**
     * Same wiring as the HomeActivity constructor, for the React host page.
     */
    public UserPortraitPresenter(RNManagerActivity activity) {
        this.activity = activity;
        this.view = activity;
        this.view.attachView(this);
    }

    @Override
    public void refresh() {
    }

    /**
     * A source of 0 picks from the camera and any other value from the gallery; 50 is the request
     * code that tags this permission request.
     */
    @Override
    public void pickPhoto(final int source, final Promise promise) {
        // Camera and storage access are needed before a photo can be picked
        AndPermission.with(activity)
                .requestCode(50)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        processPhoto(source == 0 ? PickSource.CAMERA : PickSource.GALLERY, promise);
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // A pending promise is rejected; a denial marked never-ask-again also
                        // opens the settings dialog.
                        if (promise != null) {
                            // Rejects with code "1", the same code used for a failed pick and a
                            // cancelled chooser.
                            promise.reject("1", "权限被拒绝");
                        }
                        if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
                            // 100 is the request code passed to the settings dialog.
                            AndPermission.defaultSettingDialog(activity, 100).show();
                        }
                    }
                })
                .rationale(rationale)
                .start();
    }

    /**
     * An empty uid or path shows a parameter-error toast and returns without invoking callback.
     * The callback uses the React error-first form, a null error and then the URL, and is invoked
     * only when the response body is non-null.
     */
    @Override
    public void uploadPortrait(String uid, String path, final Callback callback) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(path)) {
            Toast.makeText(AppUtils.getContext(), R.string.string_parameter_error, Toast.LENGTH_SHORT).show();
            return;
        }
        path = path.replace("file://", "");
        ResultCallback<UploadUserPortraitBean> resultCallback = new ResultCallback<UploadUserPortraitBean>() {
            @Override
            public void onResult(UploadUserPortraitBean data) {
                if (data != null) {
                    callback.invoke(null, data.personal_image_url);
                }
            }
        };
        ProgressSubscriber<UploadUserPortraitBean> subscriber = new ProgressSubscriber<>(resultCallback,
                activity);
        // The activity's bindToLifecycle transformer is passed with the request, so the upload is
        // tied to that activity's lifecycle.
        ApiClient.uploadPortrait(new File(path), uid, activity.bindToLifecycle(), subscriber);
    }

    /**
     * Both callbacks below run after the pick has gone through ThreadTransformers.applySchedulers.
     */
    private void processPhoto(PickSource source, final Promise promise) {
        // Without a promise the picked photo is uploaded as the user's portrait
        ImagePicker.pickImage(activity, source, true)
                .compose(ThreadTransformers.applySchedulers())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String file) {
                        if (promise != null) {
                            // uploadPortrait strips this prefix again if the same value is passed
                            // back to it.
                            promise.resolve("file://" + file);
                        } else {
                            uploadPickedPhoto(file);
                        }
                    }
                }, new Action1<Throwable>() {
                    // A failed or cancelled pick rejects a pending promise.
                    @Override
                    public void call(Throwable throwable) {
                        if (promise != null) {
                            promise.reject("1", throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Shared by the permission request in pickPhoto; it shows AndPermission's rationale dialog on
     * the activity when a rationale is requested.
     */
    private RationaleListener rationale = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
            AndPermission.rationaleDialog(activity, rationale).show();
        }
    };

    /**
     * Uploads the photo with the stored uid. On success the stored user's image URI is updated
     * before the activity is told of the new URL.
     */
    private void uploadPickedPhoto(String filePath) {
        ResultCallback<UploadUserPortraitBean> resultCallback = new ResultCallback<UploadUserPortraitBean>() {
            @Override
            public void onResult(UploadUserPortraitBean data) {
                if (data != null) {
                    // The stored user is loaded, changed and saved so later reads see the new
                    // image URL; if no user is stored, only the screen is updated.
                    UserEntity entity = UserInfoStore.loadUserInfo();
                    if (entity != null) {
                        entity.setImageUri(data.personal_image_url);
                        UserInfoStore.saveUserInfo(entity);
                    }
                    view.showPortrait(data.personal_image_url);
                }
            }
        };
        ProgressSubscriber<UploadUserPortraitBean> subscriber = new ProgressSubscriber<>(resultCallback, activity);
        // Unlike uploadPortrait, the uid comes from AppUtils rather than from the caller.
        ApiClient.uploadPortrait(new File(filePath), getUid(), activity.bindToLifecycle(), subscriber);
    }

    private String getUid() {
        return AppUtils.getUid();
    }
}
