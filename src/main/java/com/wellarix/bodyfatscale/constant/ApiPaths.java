/*
 * Server base URLs and relative endpoint paths for the user, points, body-fat data, version and
 * family-member APIs. The paths have no leading slash and the base URLs end in one, so joining a
 * base URL and a path gives exactly one slash between them.
 */
package com.wellarix.bodyfatscale.constant;

/**
 * ApiPaths
 *
 */
public class ApiPaths {

    public final static String IOT_BASE_URL = "http://iot.scale-service.example/";
    /**
     * Unlike the other bases, this one uses a numeric host with an explicit port and an app_iot
     * path prefix.
     */
    public final static String APP_IOT_BASE_URL = "http://203.0.113.57:8080/app_iot/";

    /**
     * Holds the same address as IOT_BASE_URL.
     */
    public final static String IOT_BASE_URL_ALT = "http://iot.scale-service.example/";

    public final static String SEND_REGISTER_CODE_PATH = "api/user/send_verifycode_register"; // 发送注册验证码
    public final static String REGISTER_PATH = "api/user/basic_register"; // 用户注册
    public final static String LOCAL_LOGIN_PATH = "api/user/local_login"; // 本地登录
    public final static String UPDATE_PASSWORD_PATH = "api/user/update_password"; // 更新密码
    public final static String SEND_FIND_PWD_CODE_PATH = "api/user/send_verifycode_findpwd"; // 发送找回密码验证码
    public final static String CHECK_FIND_PWD_CODE_PATH = "api/user/check_verifycode_findpwd"; // 校验找回密码验证码
    public final static String THIRD_PARTY_LOGIN_PATH = "api/user/third_party_login"; // 第三方登录
    public final static String UPLOAD_PORTRAIT_PATH = "api/user/upload_user_portrait"; // 上传用户头像
    public final static String USER_BASIC_BY_UID_PATH = "api/user/user_basic_byuid"; // 根据用户UID获取用户信息
    public final static String CHECK_MOBILE_NUMBER_PATH = "api/user/check_mobile_number"; // 校验手机号码
    public final static String SET_PASSWORD_PATH = "api/user/set_password"; // 设置密码
    public final static String GET_INTEGRAL_INFO_PATH = "api/integral/get_integral_info"; // 获取积分信息
    /**
     * The body-fat data endpoints share the api/bodyfatdata prefix and cover upload, latest
     * record, paged list and delete.
     */
    public final static String UPLOAD_BODY_FAT_DATA_PATH = "api/bodyfatdata/upload_bodyfatdata"; // 上传体脂秤数据
    public final static String GET_ANDROID_VERSION_PATH = "api/version/get_version_android"; // 获取Android新版本
    public final static String GET_LAST_BODY_FAT_DATA_PATH = "api/bodyfatdata/get_last_bodyfatdata"; // 获取最后一条数据
    public final static String GET_BODY_FAT_DATA_PAGE_LIST_PATH = "api/bodyfatdata/get_bodyfatdata_pagelist"; // 获取分页数据
    public final static String DELETE_BODY_FAT_DATA_PATH = "api/bodyfatdata/del_bodyfatdata"; // 删除数据
    public final static String GET_FAMILY_MEMBER_LIST_PATH = "api/user/get_family_member_list"; // 获取成员列表

}
