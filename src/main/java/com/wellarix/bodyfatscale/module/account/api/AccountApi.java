package com.wellarix.bodyfatscale.module.account.api;

import com.wellarix.bodyfatscale.entity.net.RegistLoginResultBean;

import d.g_2;
import d.n;

import java.util.LinkedHashMap;

public interface AccountApi {
    void sendSmsCode(LinkedHashMap<String, String> keyValues, g_2.c_2 ls, n<String> subscriber);

    void registerAccount(LinkedHashMap<String, String> keyValues, g_2.c_2 ls, n<RegistLoginResultBean> subscriber);

    void loginWithPassword(LinkedHashMap<String, String> keyValues, g_2.c_2 ls, n<RegistLoginResultBean> subscriber);

    void changePassword(LinkedHashMap<String, String> keyValues, g_2.c_2 ls, n<String> subscriber);

    void sendResetCode(LinkedHashMap<String, String> keyValues, g_2.c_2 ls, n<String> subscriber);

    void verifyResetCode(LinkedHashMap<String, String> keyValues, g_2.c_2 ls, n<RegistLoginResultBean> subscriber);

    void resetPassword(LinkedHashMap<String, String> keyValues, g_2.c_2 ls, n<String> subscriber);
}
