/*
 * Single-method callback that ProgressSubscriber invokes once for each item it receives.
 */
package com.wellarix.bodyfatscale.subscriber;

public interface ResultCallback<T> {
    void onResult(T t);
}
