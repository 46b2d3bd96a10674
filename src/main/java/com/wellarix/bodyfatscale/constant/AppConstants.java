/*
 * Shared constants: two port numbers, the HTTP success code, key strings and a debug switch.
 */
package com.wellarix.bodyfatscale.constant;

/**
 * AppConstants
 *
 */

public class AppConstants {

    public final static int SERVER_PORT = 9123;
    /**
     * The backup port is derived as the next port number, 9124.
     */
    public final static int SERVER_PORT_BACKUP = SERVER_PORT + 1;

    public final static int HTTP_SUCCESS_CODE = 200;  // 请求成功状态码

    /**
     * UID_KEY is upper case, while DataKeys.UID is lower case, so the two are different keys.
     */
    public final static String UID_KEY = "UID";  // 用户UID
    public final static String TOTAL_UID_KEY = "total_uid";  // 所有用户UID
    public final static String MOBILE_NUMBER_KEY = "mobile_number";  // 手机号码
    public final static String VERIFY_CODE_KEY = "verify_code";  // 验证码
    public final static String PASS_WORD_KEY = "pass_word";  // 登录密码
    public final static String TOKEN_VALUE_KEY = "token_value";  // Token令牌
    public final static String OLD_PASS_WORD_KEY = "old_pass_word";  // 原登录密码
    public final static String NEW_PASS_WORD_KEY = "new_pass_word";  // 新登录密码

    public final static String SAVE_DOWN_APK_STATE_KEY = "save_down_apk_state_key";  // 保存下载App的状态
    public final static String SAVE_DEVICE_ADDRESS_KEY = "save_device_address_key";  // 保存设备MAC地址

    /**
     * As a compile-time constant false, any if block guarded by it is dead code.
     */
    public final static boolean DEBUG_ENABLED = false;
}
