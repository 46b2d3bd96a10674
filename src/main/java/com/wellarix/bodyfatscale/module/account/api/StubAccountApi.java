package com.wellarix.bodyfatscale.module.account.api;

import com.wellarix.bodyfatscale.entity.net.RegistLoginResultBean;

import d.g_2;
import d.n;

import java.util.LinkedHashMap;

public class StubAccountApi implements AccountApi {
    @Override
    public void sendSmsCode(LinkedHashMap<String, String> keyValues, g_2.c_2 ls, n<String> subscriber) {
        // do nothing
    }

    @Override
    public void registerAccount(LinkedHashMap<String, String> keyValues, g_2.c_2 ls, n<RegistLoginResultBean> subscriber) {
        // do nothing
    }

    @Override
    public void loginWithPassword(LinkedHashMap<String, String> keyValues, g_2.c_2 ls, n<RegistLoginResultBean> subscriber) {
        // do nothing
    }

    @Override
    public void changePassword(LinkedHashMap<String, String> keyValues, g_2.c_2 ls, n<String> subscriber) {

    }

    @Override
    public void sendResetCode(LinkedHashMap<String, String> keyValues, g_2.c_2 ls, n<String> subscriber) {

    }

    @Override
    public void verifyResetCode(LinkedHashMap<String, String> keyValues, g_2.c_2 ls, n<RegistLoginResultBean> subscriber) {

    }

    @Override
    public void resetPassword(LinkedHashMap<String, String> keyValues, g_2.c_2 ls, n<String> subscriber) {

    }


}
