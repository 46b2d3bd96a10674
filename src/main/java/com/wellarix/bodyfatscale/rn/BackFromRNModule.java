/*
 * Native module reached from JS as "MMViewController", letting scripts switch screens, read and
 * store the current user, check for app updates and show a loading dialog. Most methods act on the
 * activity at the top of ActivityStack, and several branch on whether that activity is an
 * RNManagerActivity. User maps from JS pass through getUser, which fills defaults and writes the
 * uid to default preferences, then saveUser stores them through UserInfoStore. Other screens learn
 * of changes through local broadcasts "action_add_user" or "update_user_info_action", with the
 * entity under "key_add_user". Promise methods reject with code "1" and a message when they have
 * no value.
 */
package com.wellarix.bodyfatscale.rn;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.github.wuxudong.rncharts.utils.BridgeUtils;
import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.api.ApiClient;
import com.wellarix.bodyfatscale.subscriber.ProgressSubscriber;
import com.wellarix.bodyfatscale.subscriber.ResultCallback;
import com.wellarix.bodyfatscale.entity.net.ApkUpdateInfo;
import com.wellarix.bodyfatscale.entity.other.UserEntity;
import com.wellarix.bodyfatscale.module.account.view.AccountActivity;
import com.wellarix.bodyfatscale.module.ble.view.ScanActivity;
import com.wellarix.bodyfatscale.module.home.AccountInfoActivity;
import com.wellarix.bodyfatscale.module.home.HomeActivity;
import com.wellarix.bodyfatscale.module.rn.RNManagerActivity;
import com.wellarix.bodyfatscale.storage.BodyFatStore;
import com.wellarix.bodyfatscale.storage.PreferenceHelper;
import com.wellarix.bodyfatscale.storage.UserInfoStore;
import com.wellarix.bodyfatscale.util.ActivityStack;
import com.wellarix.bodyfatscale.util.ActivityUtil;
import com.wellarix.bodyfatscale.util.AppUtils;
import com.wellarix.bodyfatscale.util.DateUtil;
import com.wellarix.bodyfatscale.util.Logger;
import com.wellarix.bodyfatscale.view.dialog.LoadingDialog;

import java.util.Map;

import javax.annotation.Nullable;

public class BackFromRNModule extends ReactContextBaseJavaModule {
    /**
     * Key under which getConstants exports the locale's language code to JS.
     */
    public static final String LANGUAGE_KEY  = "LANGUAGE";
    /**
     * Set by showLoading and cleared by dismissLoading; at most one dialog is held at a time.
     */
    private LoadingDialog mLoadingPropressDialog;

    public BackFromRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "MMViewController";
    }

    @ReactMethod
    public void BackAction() {
        // Closes whichever activity is currently on top of ActivityStack.
        ActivityStack.getInstance().finishTop();
    }

    @ReactMethod
    public void startDeviceList() {
        Activity activity = ActivityStack.getInstance().peek();
        // The device is passed on only when the top activity is the RN host; otherwise
        // ScanActivity receives null.
        ScanActivity.start(activity, activity instanceof RNManagerActivity ? ((RNManagerActivity) activity).getDevice() : null);
    }

    /**
     * 获取当前客户端版本
     */
    @ReactMethod
    public void getCurrentVersionCode(Promise promise) {
        // Resolves with the same AppUtils.getVersionName value that checkVersion compares against.
        promise.resolve(AppUtils.getVersionName(AppUtils.getContext()));
    }

    @ReactMethod
    public void downloadApk(String url) {
        // Only version_url is set; the other update fields keep their defaults.
        ApkUpdateInfo info = new ApkUpdateInfo();
        info.version_url = url;
        ActivityUtil.startApkUpdate(ActivityStack.getInstance().peek(), info);
    }

    @ReactMethod
    public void passRnUser(ReadableMap params) {
        // Saves the user, announces it with "action_add_user", then closes the top activity. When
        // params is null, getUser returns null, and that null is saved and broadcast.
        Logger.error("tag", params.toString());
        Activity topActivity = ActivityStack.getInstance().peek();
        Logger.error("tag", topActivity.getClass().getName());
        UserEntity user = getUser(params);
        saveUser(user);
        Intent intent = new Intent("action_add_user");
        intent.putExtra("key_add_user", user);
        LocalBroadcastManager.getInstance(topActivity).sendBroadcast(intent);
        topActivity.finish();
    }

    @ReactMethod
    public void showLoading() {
        // Any earlier dialog is dismissed first, so no dialog is left showing without a reference
        // to close it.
        if(mLoadingPropressDialog != null){
            mLoadingPropressDialog.dismiss();
            mLoadingPropressDialog = null;
        }
        mLoadingPropressDialog = new LoadingDialog(ActivityStack.getInstance().peek());
        mLoadingPropressDialog.show();
    }

    @ReactMethod
    public void dismissLoading() {
        if(mLoadingPropressDialog != null){
            mLoadingPropressDialog.dismiss();
            mLoadingPropressDialog = null;
        }
    }

    @ReactMethod
    public void startNewPage(ReadableMap user) {
        UserEntity userEntity = getUser(user);
        saveUser(userEntity);
        Logger.error("okH", "===================");
        // The user is saved before HomeActivity opens. The current activity stays on the stack.
        HomeActivity.start(ActivityStack.getInstance().peek());
    }

    @ReactMethod
    public void getUid(Promise promise){
        String uid = AppUtils.getUid();
        Logger.error("Uid", "Uid:" + uid);
        promise.resolve(uid);
    }

    @ReactMethod
    public void getTotalUid(Promise promise){
        String uid = AppUtils.getTotalUid();
        Logger.error("总的Uid", "总的Uid:" + uid);
        promise.resolve(uid);
    }

    @ReactMethod
    public void getTotalIntegral(Promise promise){
        // An empty or missing stored value rejects. Any other value resolves as the stored string.
        String totalIntegral = BodyFatStore.loadIntegral();
        if (TextUtils.isEmpty(totalIntegral)){
            promise.reject("1", "积分为零");
        } else {
            promise.resolve(totalIntegral);
        }
    }

    @ReactMethod
    public void getLastId(Promise promise){
        // The result id held by the RN host is preferred. BodyFatStore's last weigh id is the
        // fallback when the host has no id or is not on top. The call rejects only when both are
        // empty.
        Activity top = ActivityStack.getInstance().peek();
        if (top instanceof RNManagerActivity){
            String id = ((RNManagerActivity) top).getResultId();
            if (TextUtils.isEmpty(id)) {
                String lastId = BodyFatStore.loadLastWeighId();
                Logger.error("okh", "最近一次id:" + lastId);
                if (TextUtils.isEmpty(lastId)){
                    promise.reject("1", "id获取错误");
                } else {
                    promise.resolve(lastId);
                }
            } else {
                promise.resolve(id);
            }
        } else {
            String lastId = BodyFatStore.loadLastWeighId();
            Logger.error("okh", "最近一次id:" + lastId);
            if (TextUtils.isEmpty(lastId)){
                promise.reject("1", "id获取错误");
            } else {
                promise.resolve(lastId);
            }
        }
    }

    @ReactMethod
    public void getUserInfo(Promise promise){
        WritableMap params = Arguments.createMap();
        UserEntity userInfo = UserInfoStore.loadUserInfo();
        // With no stored user the map stays empty and is still resolved.
        if (userInfo != null){
            params.putInt("age",getAge(userInfo.getBirthday()));
            params.putInt("sex",userInfo.getSex());
            params.putString("nickname",userInfo.getNickname());
            params.putInt("height",userInfo.getHeight());
            params.putDouble("weight",userInfo.getWeight());
            params.putString("imageUrl", userInfo.getImageUri());
            params.putString("uid",userInfo.getUid());
        }
        Logger.error("okh", "user:" + params.toString());
        promise.resolve(params);
    }

    @ReactMethod
    public void onLogOut(){
        // Stored data and default preferences are cleared before the broadcast and the switch to
        // AccountActivity. The top activity is not finished here.
        BodyFatStore.clearAll();
        PreferenceHelper.clearDefault(AppUtils.getContext());
        LocalBroadcastManager.getInstance(ActivityStack.getInstance().peek()).sendBroadcast(new Intent("action_pwd_reset_close_service"));
        AccountActivity.start(ActivityStack.getInstance().peek());
    }

    @ReactMethod
    public void checkVersion(){
        // The activity is captured now, so the async callback shows its toasts on it and starts
        // the update from it.
        final Activity activity = ActivityStack.getInstance().peek();
        if(isDownApk()){
            Toast.makeText(activity, AppUtils.getString(R.string.string_process_download), Toast.LENGTH_SHORT).show();
        } else {
            ResultCallback<ApkUpdateInfo> callback = new ResultCallback<ApkUpdateInfo>() {
                @Override
                public void onResult(ApkUpdateInfo entity) {
                    if (entity != null) {
                        // Version names are compared part by part as numbers, so "1.10" ranks above
                        // "1.9" and names may have any number of dots.
                        if (isNewerVersion(entity.version_name, AppUtils.getVersionName(activity))) {
                            // Checked again because a download may have started while the request
                            // was running.
                            if(isDownApk()){
                                Toast.makeText(activity, AppUtils.getString(R.string.string_process_download), Toast.LENGTH_SHORT).show();
                            } else {
                                ActivityUtil.startApkUpdate(activity, entity);
                            }
                        } else {
                            Toast.makeText(activity, AppUtils.getString(R.string.string_apk_hint), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, AppUtils.getString(R.string.string_apk_hint), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // onResult treats a null entity the same as having no newer version.
            ApiClient.checkApkUpdate(new ProgressSubscriber(callback, activity));
        }
    }

    @ReactMethod
    public void keyboardDidHide(){
        // getCurrentActivity can be null when the module has no host activity, and then nothing is
        // done.
        if(getCurrentActivity() != null) {
            AppUtils.hideSoftInput(getCurrentActivity());
        }
    }

    @ReactMethod
    public void updateUser(ReadableMap user){
        UserEntity userEntity = getUser(user);
        UserEntity account = UserInfoStore.loadUserInfo();
        // Nothing is saved or sent unless both the incoming user and the stored account exist.
        if (account == null || userEntity == null){
            return;
        }
        String myId = account.getUid();
        String newId = userEntity.getUid();
        Logger.error("Rn", "update信息:" + myId + "===新==" + newId);
        // Only an update for the stored account's own uid is saved and broadcast; any other uid is
        // ignored.
        if (myId.equals(newId)){
            saveUser(userEntity);
            Intent intent = new Intent("update_user_info_action");
            intent.putExtra("key_add_user", userEntity);
            Activity activity = ActivityStack.getInstance().peek();
            Logger.error("okh", "====" + activity.getClass().getSimpleName());
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    @ReactMethod
    public void deleteUpdateUser(ReadableMap params) {
        // Same steps as passRnUser, but the top activity stays open.
        Activity activity = ActivityStack.getInstance().peek();
        Logger.error("deleteUpdateUser", activity.getClass().getName());
        UserEntity user = getUser(params);
        saveUser(user);
        Intent intent = new Intent("action_add_user");
        intent.putExtra("key_add_user", user);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @ReactMethod
    public void editUserHeaderImage(Promise promise){
        Activity activity = ActivityStack.getInstance().peek();
        if (activity instanceof  RNManagerActivity){
            ((RNManagerActivity) activity).showPhotoChooser(promise);
        } else {
            promise.reject("1", "页面错误");
        }
    }

    @ReactMethod
    public void upDateHeaderImage(ReadableMap params,Callback callback){
        Activity activity = ActivityStack.getInstance().peek();
        // When params is null or the RN host is not on top, the callback is never called. Absent
        // uid or url fields reach uploadPortrait as null.
        if(params != null && activity instanceof RNManagerActivity){
            String uid = null,url = null;
            if(BridgeUtils.validate(params, ReadableType.String, "uid")){
                uid = params.getString("uid");
            }
            if(BridgeUtils.validate(params, ReadableType.String, "url")){
                url = params.getString("url");
            }
            ((RNManagerActivity) activity).uploadPortrait(uid,url,callback);
        }
    }

    /**
     * The promise is resolved only when the top activity is the RN host; otherwise it is rejected.
     * editUserHeaderImage behaves the same way.
     */
    @ReactMethod
    public void getUserBodyType(Promise promise){
        Activity activity = ActivityStack.getInstance().peek();
        if (activity instanceof RNManagerActivity){
            promise.resolve(((RNManagerActivity) activity).getBodyTypeIndex());
        } else {
            promise.reject("1", "页面错误");
        }
    }

    @ReactMethod
    public void startAccountInfo(){
        AccountInfoActivity.start(ActivityStack.getInstance().peek());
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // The language code of the current configuration locale, such as "en", is exported under
        // LANGUAGE.
        final Map<String, Object> constants = MapBuilder.newHashMap();
        constants.put(LANGUAGE_KEY,
                AppUtils.getContext().getResources().getConfiguration().locale.getLanguage());
        return constants;
    }

    /**
     * True when the dotted version name is newer, comparing each part as a number ("1.10" > "1.9").
     */
    private boolean isNewerVersion(String version, String currentVersion) {
        String[] parts = version.split("\\."), currentParts = currentVersion.split("\\.");
        // Missing parts count as 0. So "2.0.1" against "2.0" compares 1 with 0 at the third part
        // and returns true. A non-numeric part throws NumberFormatException.
        for (int i = 0; i < Math.max(parts.length, currentParts.length); i++) {
            int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
            if (part != currentPart) {
                return part > currentPart;
            }
        }
        // Every part equal, padded zeros included, means not newer; "1.2" against "1.2.0" returns
        // false.
        return false;
    }

    private boolean isDownApk(){
        // Reads the stored download flag, which defaults to false when absent.
        return (boolean) PreferenceHelper.getDefault(AppUtils.getContext(), "save_down_apk_state_key", false);
    }

    private void saveUser(UserEntity userEntity) {
        UserInfoStore.saveUserInfo(userEntity);
    }

    private UserEntity getUser(ReadableMap params) {
        UserEntity userEntity = null;
        if (params != null) {
            String nickName = null;
            if (BridgeUtils.validate(params, ReadableType.String,"nickname")) nickName = params.getString("nickname");
            String birthday = null;
            if (BridgeUtils.validate(params, ReadableType.String, "birthday")) birthday = params.getString("birthday");
            int sex = readSex(params);
            // Defaults when a field is absent: sex 1 via readSex, height 170, weight 70, imageUrl
            // and uid empty. Nickname and birthday stay null.
            int height = 170;
            // Height and weight are read as strings or numbers; when missing they keep the defaults
            // 170 and 70. A non-numeric string throws NumberFormatException.
            if (BridgeUtils.validate(params, ReadableType.String, "height")) height = transform(params.getString("height"), 170);
            else if (BridgeUtils.validate(params, ReadableType.Number, "height")) height = params.getInt("height");
            double weight = 70;
            if (BridgeUtils.validate(params, ReadableType.String, "weight")) weight = transform(params.getString("weight"), 70.0);
            else if (BridgeUtils.validate(params, ReadableType.Number, "weight")) weight = params.getDouble("weight");
            String imageUrl = "";
            if (BridgeUtils.validate(params, ReadableType.String, "imageUrl")) imageUrl = params.getString("imageUrl");
            String uid = "";
            if (BridgeUtils.validate(params, ReadableType.String, "uid")) uid = params.getString("uid");
            // Every call with non-null params overwrites the "UID" preference, with an empty
            // string when no uid was sent.
            PreferenceHelper.putDefault(AppUtils.getContext(), "UID",(TextUtils.isEmpty(uid) ? "" : uid));
            userEntity = new UserEntity(uid, nickName, birthday, sex, height, weight, imageUrl);
        }
        // userEntity is still null here when params is null, and null is returned.
        Log.e("okh", "uid:" + userEntity);
        return userEntity;
    }

    private int readSex(ReadableMap params) {
        // A string sex is parsed as an integer ("2" gives 2). An empty string keeps 1. A number is
        // read directly, and any other type keeps 1.
        int sex = 1;
        if (BridgeUtils.validate(params, ReadableType.String, "sex")){
            if (!TextUtils.isEmpty(params.getString("sex"))){
                sex = Integer.parseInt(params.getString("sex"));
            }
        }else if(BridgeUtils.validate(params, ReadableType.Number, "sex")){
            sex = params.getInt("sex");
        }
        return sex;
    }

    /**
     * A null or empty string gives the default; otherwise the string is parsed, so "165" gives 165
     * and "" gives 170.
     */
    private int transform(String value, int defaultValue){
        int result;
        if (!TextUtils.isEmpty(value)){
            result = Integer.parseInt(value);
        }else{
            result = defaultValue;
        }
        return result;
    }

    /**
     * Same rule for decimals: "62.5" gives 62.5, and an empty string gives the default 70.0.
     */
    private double transform(String value, double defaultValue){
        double result;
        if (!TextUtils.isEmpty(value)){
            result = Double.parseDouble(value);
        }else {
            result = defaultValue;
        }
        return result;
    }

    /**
     * 获取年龄
     */
    private int getAge(String birthday) {
        // Empty birthdays or ones shorter than 8 characters give the default age 20.
        int age = 20;
        if(TextUtils.isEmpty(birthday) || birthday.length()<8) {
            return age;
        }
        // The first four characters are read as the year. Age is current year minus birth year
        // plus one, so a birth year two years back gives 3.
        int year = Integer.parseInt(birthday.substring(0,4));
        age = Integer.parseInt(DateUtil.getCurrentDate().substring(0,4)) - year + 1;
        return age;
    }
}
