package com.wellarix.bodyfatscale.ble_library.exception;

/**
 * Reported by BleManager when a scan could not be started or was stopped by the system; the message says why.
 */
public class ScanException extends Exception {

    /**
     * Only the message is kept; no underlying cause is attached.
     */
    public ScanException(String message) {
        super(message);
    }
}
