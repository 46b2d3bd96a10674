package com.wellarix.bodyfatscale.ble_library.exception;

/**
 * Reported by BleManager when a GATT connection or its service discovery failed; the message says why.
 */
public class ConnectException extends Exception {

    /**
     * Only the message is kept; no underlying cause is attached.
     */
    public ConnectException(String message) {
        super(message);
    }
}
