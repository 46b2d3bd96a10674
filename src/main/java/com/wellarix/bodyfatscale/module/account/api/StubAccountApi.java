/*
 * Implements every account operation as an empty method that neither starts a request nor touches
 * the subscriber. Because of this, onNext, onError and onCompleted are never called on the
 * subscriber passed in. A caller given this implementation in place of AccountApiImpl gets neither
 * a result nor an error, and anything it waits for in those callbacks never happens.
 */
package com.wellarix.bodyfatscale.module.account.api;

import com.wellarix.bodyfatscale.entity.net.RegistLoginResultBean;

import rx.Observable;
import rx.Subscriber;

import java.util.LinkedHashMap;

public class StubAccountApi implements AccountApi {
    @Override
    public void sendSmsCode(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<String> subscriber) {
        // do nothing
    }

    @Override
    public void registerAccount(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<RegistLoginResultBean> subscriber) {
        // do nothing
    }

    @Override
    public void loginWithPassword(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<RegistLoginResultBean> subscriber) {
        // do nothing
    }

    /**
     * The remaining four bodies have no marker comment but behave like the first three: they
     * ignore all arguments.
     */
    @Override
    public void changePassword(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<String> subscriber) {

    }

    @Override
    public void sendResetCode(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<String> subscriber) {

    }

    @Override
    public void verifyResetCode(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<RegistLoginResultBean> subscriber) {

    }

    @Override
    public void resetPassword(LinkedHashMap<String, String> keyValues, Observable.Transformer transformer, Subscriber<String> subscriber) {

    }


}
