/*
 * Static helpers shared across the app. The Context stored by init backs every method that reads
 * resources, strings, colors, dimensions or the default preferences, so those must not run before
 * init. getVersionName, hideSoftInput and isNetworkAvailable use the context or activity passed to
 * them instead. Others, such as toCircleBitmap, calculateAge or isPhoneNumber, do not touch it.
 */
package com.wellarix.bodyfatscale.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.storage.PreferenceHelper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 应用级的静态工具: 保存 Application 的 Context（由 Application.onCreate 调用 init），
 * 读资源、读登录信息、格式/网络/键盘等小功能。
 */
public class AppUtils {

    /** 大陆手机号: 1 开头的 11 位数字 */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");
    /** 生日无法解析时用的年龄，与 BackFromRNModule 的默认值一致 */
    private static final int DEFAULT_AGE = 20;

    private static Context context;
    /**
     * One Gson instance shared by all callers through getGson.
     */
    private static final Gson GSON = new Gson();

    private AppUtils() {
    }

    public static void init(Application application) {
        // Stores the application-wide context, which lives as long as the process.
        context = application.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return context.getResources().getStringArray(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static int dp2px(int dp) {
        // Converts with the display density and truncates: at density 1.5, 3 dp is 4.5 px and
        // becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 网络失败（IOException）给出网络提示，其余给出异常自带的信息（服务器错误即服务器的提示）。
     */
    public static String getErrorMessage(Throwable e) {
        // Checked first, so a network failure gets the fixed network text even when the exception
        // has its own message.
        if (e instanceof IOException) {
            return getString(R.string.string_network_error);
        }
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            return e.getMessage();
        }
        // Without a message, the exception's class name is shown, e.g. "NullPointerException"; a
        // null throwable gives an empty string.
        return e == null ? "" : e.getClass().getSimpleName();
    }

    public static Gson getGson() {
        return GSON;
    }

    /**
     * 裁成圆形; source 为 null 时返回 null。
     */
    public static Bitmap toCircleBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the shader so the square is taken from the middle: a 300 x 200 source gives size
        // 200 and an offset of -50 on x and 0 on y.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /**
     * 清单中的 versionName，如 "1.0"。
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives "0" instead of an exception.
            return "0";
        }
    }

    /**
     * 当前选中用户的 uid（偏好 "UID"）。
     */
    public static String getUid() {
        // The stored value is cast to String; an unset key gives the empty default.
        return (String) PreferenceHelper.getDefault(context, "UID", "");
    }

    /**
     * 登录账号的 uid（偏好 "total_uid"，登录/注册时写入）。
     */
    public static String getTotalUid() {
        return (String) PreferenceHelper.getDefault(context, "total_uid", "");
    }

    /**
     * 家庭 id: 家庭成员挂在登录账号下，所以就是登录账号的 uid。
     */
    public static String getFamilyId() {
        return getTotalUid();
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isPhoneNumber(String number) {
        // Only bare digits match: "13800138000" passes, while PhoneTextWatcher's spaced form "138
        // 0013 8000" fails until its spaces are removed.
        return number != null && PHONE_PATTERN.matcher(number).matches();
    }

    /**
     * 周岁年龄; 生日格式 "yyyy-MM-dd"，为空或无法解析时返回 20。
     */
    public static int calculateAge(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return DEFAULT_AGE;
        }
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthday));
        } catch (ParseException e) {
            return DEFAULT_AGE;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // The year difference drops by one while this year's birthday is still ahead: for someone
        // born on the 15th of the current month with today the 14th, the months tie and the day
        // check subtracts one.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // A birthday in the future would give a negative count, which is raised to 0.
        return Math.max(age, 0);
    }

    public static String defaultIfEmpty(String value, String defaultValue) {
        // Both null and the empty string count as empty.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No connectivity service, or no active network, both mean unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 当前时间的毫秒数字符串，用作按时间区分的键。
     */
    public static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }
}
