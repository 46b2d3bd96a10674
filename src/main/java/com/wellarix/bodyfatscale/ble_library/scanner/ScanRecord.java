package com.wellarix.bodyfatscale.ble_library.scanner;

/**
 * The raw advertising data (advertisement plus scan response) a device sent during a scan.
 */
public class ScanRecord {

    /**
     * The array is stored and returned as given, so callers share it.
     */
    private final byte[] bytes;

    public ScanRecord(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
