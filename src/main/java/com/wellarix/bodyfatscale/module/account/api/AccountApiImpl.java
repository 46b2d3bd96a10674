/*
 * Implements the account operations by reading named entries from the map and passing them by
 * position to static ApiClient methods, together with the caller's transformer and subscriber. One
 * instance is created lazily through a holder class and returned by getInstance, and no method
 * keeps state between calls.
 */
package com.wellarix.bodyfatscale.module.account.api;

import com.wellarix.bodyfatscale.entity.net.RegistLoginResultBean;
import com.wellarix.bodyfatscale.api.ApiClient;

import rx.Observable;
import rx.Subscriber;

import java.util.LinkedHashMap;

public class AccountApiImpl implements AccountApi {
    public static AccountApiImpl getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void sendSmsCode(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<String> subscriber) {
        // Keys are case-sensitive and must match the ones AccountPresenter puts in the map. A
        // missing key yields null, which goes to ApiClient unchanged.
        String mobile = keyValues.get("mobile_number");
        ApiClient.requestRegisterCode(mobile, transformer, subscriber);
    }

    @Override
    public void registerAccount(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<RegistLoginResultBean> subscriber) {
        String mobile = keyValues.get("mobile_number");
        String password = keyValues.get("pass_word");
        String verifyCode = keyValues.get("verify_code");
        String tokenValue = keyValues.get("token_value");

        // ApiClient.register takes the verify code before the password, which is the reverse of
        // the order the map was filled. Swapping these positions would silently send each value as
        // the other.
        ApiClient.register(mobile, verifyCode, password, tokenValue, transformer, subscriber);
    }

    @Override
    public void loginWithPassword(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<RegistLoginResultBean> subscriber) {
        String mobile = keyValues.get("mobile_number");
        String password = keyValues.get("pass_word");
        String tokenValue = keyValues.get("token_value");

        ApiClient.login(mobile, password, tokenValue, transformer, subscriber);
    }

    @Override
    public void changePassword(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<String> subscriber) {
        // This operation uses the upper-case key UID, while the other entries use snake_case names
        // such as old_pass_word.
        String uid = keyValues.get("UID");
        String oldPassword = keyValues.get("old_pass_word");
        String newPassword = keyValues.get("new_pass_word");

        ApiClient.changePassword(uid, oldPassword, newPassword, transformer, subscriber);
    }

    @Override
    public void sendResetCode(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<String> subscriber) {
        String mobile = keyValues.get("mobile_number");

        ApiClient.requestResetCode(mobile, transformer, subscriber);
    }

    @Override
    public void verifyResetCode(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<RegistLoginResultBean> subscriber) {
        String mobile = keyValues.get("mobile_number");
        String verifyCode = keyValues.get("verify_code");

        ApiClient.verifyResetCode(mobile, verifyCode, transformer, subscriber);
    }

    @Override
    public void resetPassword(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<String> subscriber) {
        String newPassword = keyValues.get("new_pass_word");

        // UID is read inline here. Like every other entry, it becomes null if the caller left it
        // out.
        ApiClient.resetPassword(keyValues.get("UID"), newPassword, transformer, subscriber);
    }

    /**
     * The JVM initializes this holder class only on the first getInstance call, which gives lazy
     * creation without explicit locking.
     */
    private static class InstanceHolder {
        private static AccountApiImpl instance = new AccountApiImpl();
    }
}
