/*
 * Callback contract that receives one value of type T through onData.
 */
package com.wellarix.bodyfatscale.base;

public interface DataConsumer<T> {
    void onData(T data);
}
