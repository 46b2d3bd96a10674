/*
 * Declares the account network operations: SMS codes for registration and password reset, code
 * verification, registration, password login, and password change or reset. Every method takes its
 * inputs as named string entries in a map, a transformer for the request stream, and an RxJava 1
 * subscriber. Results never come back as a return value; they reach the subscriber as either a
 * plain string or a RegistLoginResultBean.
 */
package com.wellarix.bodyfatscale.module.account.api;

import com.wellarix.bodyfatscale.entity.net.RegistLoginResultBean;

import rx.Observable;
import rx.Subscriber;

import java.util.LinkedHashMap;

public interface AccountApi {
    void sendSmsCode(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<String> subscriber);

    void registerAccount(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<RegistLoginResultBean> subscriber);

    void loginWithPassword(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<RegistLoginResultBean> subscriber);

    void changePassword(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<String> subscriber);

    void sendResetCode(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<String> subscriber);

    void verifyResetCode(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<RegistLoginResultBean> subscriber);

    void resetPassword(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<String> subscriber);
}
