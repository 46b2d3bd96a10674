/*
 * Saves and loads the user's profile as a Gson JSON string in PreferenceHelper's default
 * preferences file.
 */
package com.wellarix.bodyfatscale.storage;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.wellarix.bodyfatscale.entity.other.UserEntity;
import com.wellarix.bodyfatscale.util.AppUtils;

public class UserInfoStore {

    private static final String USER_INFO_KEY = "user_info_sp_key";

    /**
     * 保存用户的个人信息
     */
    public static void saveUserInfo(UserEntity user) {
        String json = AppUtils.getGson().toJson(user);
        // The whole profile is stored under one key, so each save replaces the earlier one.
        PreferenceHelper.putDefault(AppUtils.getContext(),USER_INFO_KEY, json);
    }

    /**
     * 加载本地保存的用户信息
     */
    public static UserEntity loadUserInfo() {
        String json = (String) PreferenceHelper.getDefault(AppUtils.getContext(),USER_INFO_KEY, "");
        try {
            // An empty string means no profile saved; that case and malformed JSON, which is
            // logged, both return null.
            if (!TextUtils.isEmpty(json))
                return AppUtils.getGson().fromJson(json, UserEntity.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

}
