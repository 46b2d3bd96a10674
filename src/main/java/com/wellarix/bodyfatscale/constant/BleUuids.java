/*
 * Bluetooth LE service UUID for the scale, plus the characteristic UUIDs used for notifications
 * and for writes.
 */
package com.wellarix.bodyfatscale.constant;

import java.util.UUID;

public interface BleUuids {

    UUID SERVICE_UUID = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");

    UUID NOTIFY_UUID = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");

    UUID WRITE_UUID = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");

}
