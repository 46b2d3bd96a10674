package com.wellarix.bodyfatscale.image;

import d.g_2;

/**
 * Shared scheduler settings for streams.
 */
public class ThreadTransformers {

    // Applies the app's common scheduler setup to a stream
    public static <T> g_2.c_2<T, T> applySchedulers() {
        return new g_2.c_2<T, T>() {
            @Override
            public g_2<T> a(g_2<T> tObservable) {
                return tObservable
                        .d(d.i.c_2.e())
                        .g(d.i.c_2.e())
                        .a(d.a.b.a_2.a());
            }
        };
    }
}
