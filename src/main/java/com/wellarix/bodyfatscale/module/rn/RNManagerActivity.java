/*
 * Hosts one React Native screen per launch, chosen by an integer route extra, on a
 * ReactInstanceManager obtained from ReactNativeManager. The static launch helpers put the route
 * plus an optional result id, body type or Bluetooth device into the intent, and public getters
 * read these back. Resume, pause, destroy and back-press events are forwarded to the shared
 * instance. initBefore creates a UserPortraitPresenter that attaches itself here, so
 * showPhotoChooser and uploadPortrait hand photo picking and upload to it.
 */
package com.wellarix.bodyfatscale.module.rn;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.base.activity.ParentBaseActivity;
import com.wellarix.bodyfatscale.module.home.contract.ReactContract;
import com.wellarix.bodyfatscale.module.home.presenter.UserPortraitPresenter;
import com.wellarix.bodyfatscale.util.AppUtils;
import com.wellarix.bodyfatscale.util.StatusBarUtil;

public class RNManagerActivity extends ParentBaseActivity implements DefaultHardwareBackBtnHandler,
        ReactContract.ReactPresenter {

    /**
     * Set through attachView by the presenter created in initBefore; both delegating methods below
     * depend on it having been set.
     */
    private ReactContract.ReactView presenter;

    public static final String BODY_TYPE_KEY = "body_type_key";

    public static final String DEVICE_KEY = "device_key";

    private static final String ROUTE_KEY = "route_key";

    private static final String ID_KEY = "ID_KEY";

    private ReactRootView rootView;

    /**
     * Static, so all open pages share one reference; each onCreate reassigns it from
     * ReactNativeManager, which keeps returning the same object until its release is called.
     */
    private static ReactInstanceManager reactInstanceManager;

    /**
     * Starts as the primary color; getRouteName may replace it before onCreate applies it.
     */
    private int statusBarColor = AppUtils.getColor(R.color.colorPrimary);

    /**
     * Read once at class load. The dialog index of each option is passed straight to pickPhoto,
     * so the first entry must be the camera.
     */
    private static final String[] photoOptions = AppUtils.getStringArray(R.array.photos);

    /**
     * Opens the React screen for routeType; startActivity returns no result.
     */
    public static void launch(Activity activity, int routeType) {
        Intent intent = new Intent(activity, RNManagerActivity.class);
        intent.putExtra(ROUTE_KEY, routeType);
        activity.startActivity(intent);
    }

    /**
     * Adds a result id that getResultId returns; unlike launch, it accepts any Context.
     */
    public static void launchWithId(Context packageContext, int routeType, String resultId) {
        Intent intent = new Intent(packageContext, RNManagerActivity.class);
        intent.putExtra(ROUTE_KEY, routeType);
        intent.putExtra(ID_KEY, resultId);
        packageContext.startActivity(intent);
    }

    public static void launchWithBodyType(Context packageContext, int routeType, int bodyType) {
        Intent intent = new Intent(packageContext, RNManagerActivity.class);
        intent.putExtra(ROUTE_KEY, routeType);
        intent.putExtra(BODY_TYPE_KEY, bodyType);
        packageContext.startActivity(intent);
    }

    /**
     * A null device is left out of the intent, so getDevice then returns null.
     */
    public static void launchWithDevice(Context packageContext, int routeType, BluetoothDevice device) {
        Intent intent = new Intent(packageContext, RNManagerActivity.class);
        intent.putExtra(ROUTE_KEY, routeType);
        if (device != null) {
            intent.putExtra(DEVICE_KEY, device);
        }
        packageContext.startActivity(intent);
    }

    @Override
    protected void initBefore() {
        new UserPortraitPresenter(this);
    }

    @Override
    protected void initViews() {

    }

    /**
     * Returns 0; the content view is set in onCreate to the React root view instead.
     */
    @Override
    protected int getLayoutRes() {
        return 0;
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.color_rn_bg));
        StatusBarUtil.setStatusBarStyle(this, true);
        super.onCreate(savedInstanceState);
        rootView = new ReactRootView(this);
        // The first page to open builds the instance with itself as current activity; later pages
        // receive that same instance.
        reactInstanceManager = ReactNativeManager.getInstance().getReactInstanceManager(getApplication(), this);
        // A missing route extra gives 0, which no case matches, so routeName is null, no React app
        // is started and no content view is set.
        String routeName = getRouteName(getIntent().getIntExtra(ROUTE_KEY, 0));
        if (!TextUtils.isEmpty(routeName)) {
            rootView.startReactApplication(reactInstanceManager, routeName, null);
            setContentView(rootView);
        }
        // Runs after getRouteName so route 1's color is used; below Lollipop the status bar color
        // is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            com.wellarix.bodyfatscale.util.StatusBarUtil.setStatusBarColor(this, statusBarColor);
        }
    }

    /**
     * Maps routes 1 to 8 to React component names, for example 5 to "WeightRecording", and returns
     * null for any other value. Route 1 also changes statusBarColor, so this must run before
     * onCreate applies the color.
     */
    private String getRouteName(int route) {
        String routeName = null;
        switch (route) {
            case 1:
                routeName = "EditUserInfo";
                statusBarColor = Color.parseColor("#ebfaf5");
                break;
            case 2:
                routeName = "Settings";
                break;
            case 3:
                routeName = "IntegralDetail";
                break;
            case 4:
                routeName = "DetailedReport";
                break;
            case 5:
                routeName = "WeightRecording";
                break;
            case 6:
                routeName = "HistoricalRecordChart";
                break;
            case 7:
                routeName = "NewUserInfo";
                break;
            case 8:
                routeName = "BodySize";
                break;

        }
        return routeName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reactInstanceManager != null) {
            // Passing this activity as the back-button handler lets the instance call
            // invokeDefaultOnBackPressed when JS leaves a back press unhandled.
            reactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared instance outlives this page, so the page's root view is detached from it.
        rootView.unmountReactApplication();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go to JS first whenever an instance exists; the system default runs only
        // through invokeDefaultOnBackPressed.
        if (reactInstanceManager != null) {
            reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Null unless the page was started with launchWithId.
     */
    public String getResultId() {
        return getIntent().getStringExtra(ID_KEY);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls super directly, because this class's onBackPressed would send the press back to
        // the instance.
        super.onBackPressed();
    }

    public BluetoothDevice getDevice() {
        return getIntent().getParcelableExtra(DEVICE_KEY);
    }

    @Override
    public void attachView(ReactContract.ReactView v) {
        presenter = v;
    }

    @Override
    public void showPortrait(String imageUrl) {
    }

    /**
     * Each way out of the dialog settles promise: picking an item passes its index to pickPhoto as
     * the source, so 0 means camera and any other index means gallery, while the cancel button or
     * dismissing the dialog rejects with the cancel text. promise must not be null, since the
     * cancel paths call it directly.
     */
    public void showPhotoChooser(final Promise promise) {
        new AlertDialog.Builder(this)
                .setItems(photoOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.pickPhoto(which, promise);
                    }
                })
                .setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        promise.reject("1", AppUtils.getString(R.string.string_cancel));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        promise.reject("1", AppUtils.getString(R.string.string_cancel));
                    }
                })
                .show();
    }

    public void uploadPortrait(String uid, String path, Callback callback) {
        presenter.uploadPortrait(uid, path, callback);
    }

    /**
     * A missing extra defaults to body type 1, which has no case and falls to default, giving 4;
     * body type 8 gives 0. The default label sits between cases but applies only to values with no
     * case, such as 1 or 9, and the starting index of 1 is always overwritten.
     */
    public int getBodyTypeIndex() {
        // Maps the body type extra to its display index
        int index = 1;
        final int bodyType = getIntent().getIntExtra(BODY_TYPE_KEY, 1);
        switch (bodyType) {
            case 0:
                index = 3;
                break;
            default:
                index = 4;
                break;
            case 2:
                index = 1;
                break;
            case 3:
                index = 5;
                break;
            case 4:
                index = 2;
                break;
            case 5:
                index = 8;
                break;
            case 6:
                index = 7;
                break;
            case 7:
                index = 6;
                break;
            case 8:
                index = 0;
                break;
        }
        return index;
    }
}
