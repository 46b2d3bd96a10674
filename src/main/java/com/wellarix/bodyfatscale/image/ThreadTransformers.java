/*
 * Builds a reusable compose step that runs subscription and unsubscription on the IO scheduler and
 * delivers results on the Android main thread.
 */
package com.wellarix.bodyfatscale.image;

import rx.Observable;

public class ThreadTransformers {

    // Applies the app's common scheduler setup to a stream
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                // Everything after observeOn, including the final subscriber, runs on the main
                // thread, so it may touch views.
                return tObservable
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .unsubscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }
}
