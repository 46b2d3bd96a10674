/*
 * Persists body-fat data in its own SharedPreferences file through PreferenceHelper, using the
 * application context from AppUtils. Lists of weigh results are stored as one Gson JSON string;
 * the other values are stored directly. Each load passes a default whose runtime type picks the
 * matching getter, so a key must always be written and read with the same type.
 */
package com.wellarix.bodyfatscale.storage;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.wellarix.bodyfatscale.entity.other.WeighResultData;
import com.wellarix.bodyfatscale.util.AppUtils;

import java.lang.reflect.Type;
import java.util.List;

public class BodyFatStore {

    /**
     * Only this file is wiped by clearAll; user info in PreferenceHelper's default file is
     * untouched.
     */
    private static final String DB_NAME = "body_fat_data.db";
    private static final String BODY_FAT_DATA_KEY = "body_fat_data_key";
    private static final String HEALTH_TIP_KEY = "health_tip_key";
    private static final String EXPRESSION_KEY = "expression_key";
    private static final String INTEGRAL_KEY = "integral_key";
    private static final String GRADE_KEY = "grade_key";
    private static final String LAST_WEIGH_ID_KEY = "last_weigh_id_key";

    /**
     * 保存称重结果集
     */
    public static void saveWeighResults(List<WeighResultData> list) {
        // The anonymous TypeToken subclass keeps the generic List<WeighResultData> type, so Gson
        // knows the element class, which erasure would otherwise lose.
        Type type = new TypeToken<List<WeighResultData>>() {
        }.getType();
        String json = "";
        // A null or empty list is saved as "", which loadWeighResults reads back as null, so an
        // empty list and no data look the same.
        if (list != null && list.size() > 0) {
            json = AppUtils.getGson().toJson(list, type);
        }
        PreferenceHelper.putValue(DB_NAME, AppUtils.getContext(), BODY_FAT_DATA_KEY, json);
    }

    /**
     * 加载本地所有的称重数据
     */
    public static List<WeighResultData> loadWeighResults() {
        final String json = (String) PreferenceHelper.getValue(DB_NAME, AppUtils.getContext(), BODY_FAT_DATA_KEY, "");
        // An empty string means nothing saved, or an empty list was saved.
        if (!TextUtils.isEmpty(json)) {
            try {
                Type type = new TypeToken<List<WeighResultData>>() {
                }.getType();
                return AppUtils.getGson().fromJson(json, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 保存健康小贴士
     */
    public static void saveHealthTip(String healthTip) {
        // A null tip fails in putValue, which calls getClass on the value; the same holds for
        // every String setter here.
        PreferenceHelper.putValue(DB_NAME, AppUtils.getContext(), HEALTH_TIP_KEY, healthTip);
    }

    /**
     * 加载健康小贴士
     */
    public static String loadHealthTip() {
        final String tip = (String) PreferenceHelper.getValue(DB_NAME, AppUtils.getContext(), HEALTH_TIP_KEY, "");
        return tip;
    }

    /**
     * 保存表情数值
     */
    public static void saveExpression(int value) {
        // The boxed Integer makes putValue store the value with putInt.
        PreferenceHelper.putValue(DB_NAME, AppUtils.getContext(), EXPRESSION_KEY, value);
    }

    /**
     * 加载表情数值，默认为 3
     */
    public static int loadExpression() {
        // The Integer default makes getValue use getInt, and 3 is returned until a value is saved.
        final int state = (Integer) PreferenceHelper.getValue(DB_NAME, AppUtils.getContext(), EXPRESSION_KEY, 3);
        return state;
    }

    /**
     * 保存用户的积分信息
     */
    public static void saveIntegral(String integral) {
        // Points are kept as a String, not a number; loadIntegral returns "0" until one is saved.
        PreferenceHelper.putValue(DB_NAME, AppUtils.getContext(), INTEGRAL_KEY, integral);
    }

    /**
     * 加载用户的积分信息
     */
    public static String loadIntegral() {
        final String integral = (String) PreferenceHelper.getValue(DB_NAME, AppUtils.getContext(), INTEGRAL_KEY, "0");
        return integral;
    }

    /**
     * 保存用户的等级
     */
    public static void saveGrade(String grade) {
        PreferenceHelper.putValue(DB_NAME, AppUtils.getContext(), GRADE_KEY, grade);
    }

    /**
     * 加载用户的等级信息
     */
    public static String loadGrade() {
        // The given label is returned as the grade until one is saved.
        final String grade = (String) PreferenceHelper.getValue(DB_NAME, AppUtils.getContext(), GRADE_KEY, "初出茅庐小菜鸟");
        return grade;
    }

    /**
     * 保存最后一条数据的称重id
     */
    public static void saveLastWeighId(String weighId) {
        PreferenceHelper.putValue(DB_NAME, AppUtils.getContext(), LAST_WEIGH_ID_KEY, weighId);
    }

    /**
     * 加载用户的最后一条数据的称重id
     */
    public static String loadLastWeighId() {
        final String id = (String) PreferenceHelper.getValue(DB_NAME, AppUtils.getContext(), LAST_WEIGH_ID_KEY, "");
        return id;
    }

    /**
     * 清除本存储文件中的全部数据
     */
    public static void clearAll() {
        // Removes every key in this file at once and commits synchronously.
        PreferenceHelper.clearPreferences(DB_NAME, AppUtils.getContext());
    }
}
