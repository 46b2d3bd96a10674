package com.wellarix.bodyfatscale.ble_library.exception;

/**
 * Reported by BleManager when notifications could not be switched on or off; the message says why.
 */
public class NotifyException extends Exception {

    /**
     * Only the message is kept; no underlying cause is attached.
     */
    public NotifyException(String message) {
        super(message);
    }
}
