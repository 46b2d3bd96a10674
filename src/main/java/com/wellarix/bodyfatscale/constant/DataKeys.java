/*
 * Field-name strings for device information, account credentials, user profile, paging, alarm
 * settings and other record data.
 */
package com.wellarix.bodyfatscale.constant;

public class DataKeys {

    public final static String BATTERY = "battery";  // 电量
    public final static String DEVICE_IMEI = "device_imei";  // 设备唯一识别码
    public final static String DEVICE_MAC = "device_mac";  // 设备MAC地址
    public final static String HARDWARE_VERSION = "hardware_version";  // 硬件版本
    public final static String SHAKE = "shake";
    public final static String DATA = "data";  // 数据
    public final static String PERSONAL_IMAGE = "personal_image";  // 肖像图片
    public final static String ID = "id";  // id
    public final static String THIRD_PARTY = "third_party";  // 第三方
    /**
     * Spelled parentid with no underscore, unlike most snake_case keys here.
     */
    public final static String PARENT_ID = "parentid";
    /**
     * MOBILE_NUMBER through NEW_PASS_WORD hold the same strings as the matching AppConstants keys,
     * so either class gives the same key.
     */
    public final static String MOBILE_NUMBER = "mobile_number";  // 手机号码
    public final static String VERIFY_CODE = "verify_code";  // 验证码
    public final static String PASS_WORD = "pass_word";  // 登录密码
    public final static String TOKEN_VALUE = "token_value";  // Token令牌
    /**
     * Lower-case uid, which is distinct from AppConstants.UID_KEY with the value UID.
     */
    public final static String UID = "uid";  // 用户Id
    public final static String OLD_PASS_WORD = "old_pass_word";  // 原登录密码
    public final static String NEW_PASS_WORD = "new_pass_word";  // 新登录密码
    public final static String GENDER = "gender";  // 性别
    public final static String BIRTHDAY = "birthday";  // 生日
    public final static String BID = "bid";
    public final static String NICK_NAME = "nick_name";  // 昵称
    public final static String STATURE = "stature";  // 身高
    public final static String WEIGHT = "weight";  // 体重
    public final static String PAGE_NUM = "page_num";  // 页码
    public final static String OPEN = "open";
    /**
     * ALARM_RANGE through INTERVAL_TIME use camelCase while most keys use snake_case, so the exact
     * spelling matters when fields are matched.
     */
    public final static String ALARM_RANGE = "alarmRange";
    public final static String ALARM_RING = "alarmRing";
    public final static String CONTINUE_TIME = "continueTime";  // 持续时间
    public final static String REPETITION = "repetition";  // 重复次数
    public final static String INTERVAL_TIME = "intervalTime";  // 间隔时间
    public final static String TYPE = "type";  // 类型
    public final static String CONTENT = "content";  // 内容
    public final static String APP_VERSION = "app_version";  // App版本号
    public final static String QQ_NUMBER = "qq_number";  // QQ号码
    public final static String START_TIME = "start_time";  // 开始时间
    public final static String END_TIME = "end_time";  // 结束时间
}
