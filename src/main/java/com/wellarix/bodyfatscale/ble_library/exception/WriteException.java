package com.wellarix.bodyfatscale.ble_library.exception;

/**
 * Reported by BleManager when a write to a characteristic failed; the message says why.
 */
public class WriteException extends Exception {

    /**
     * Only the message is kept; no underlying cause is attached.
     */
    public WriteException(String message) {
        super(message);
    }
}
