package com.wellarix.bodyfatscale.ble_library;

/**
 * Turns a signal strength into a distance-like value: the nearer the device, the smaller the
 * value, so sorting ascending puts the nearest device first.
 */
public class RssiConverter {

    /**
     * @param rssi signal strength in dBm (negative; -40 is near, -90 is far)
     * @return -rssi, for example 40 for -40 and 90 for -90
     */
    public static int convert(int rssi) {
        // Negating keeps the order exactly reversed: a stronger signal always gives a smaller
        // value.
        return -rssi;
    }
}
