package com.wellarix.bodyfatscale.module.ble.util;

import com.wellarix.bodyfatscale.entity.other.BodyFatData;
import com.wellarix.bodyfatscale.entity.other.User;
import com.wellarix.bodyfatscale.entity.other.WeightData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 秤的通讯帧：app 写给秤的命令与秤通知给 app 的数据（基于 BleCodec 的工具方法）。
 * <pre>
 * Frame (both directions):
 *   byte 0   header 0xA5
 *   byte 1   type
 *   byte 2   length of the whole frame in bytes
 *   byte 3.. payload
 *   Two-byte numbers are unsigned big-endian (BleCodec.toBigEndianBytes / readUnsignedShort);
 *   weights and ratios are in tenths (600 = 60.0 kg, 225 = 22.5 %; BleCodec.readWeight).
 *
 * Packets: one write or notification carries at most 20 bytes. A frame of 21..39 bytes comes as
 *   two notifications: its first 20 bytes, then 0xA6 (header + 1) followed by the rest.
 *   BleCodec.assembleFrame keeps a packet whose byte 2 / 20 is 1 as a first packet and joins the
 *   next packet starting with 0xA6 to it; parse drops the 0xA6. The first packet alone parses to
 *   nothing. (A continuation must not have 20..39 in its byte 2, see BODY_FAT_DATA.)
 *
 * App to scale (write characteristic ...ffb1):
 *   user record (8 bytes): id, sex (1 male, 2 female), age, height cm, weight (2, tenths of kg),
 *   adc (2)
 *   buildCommand(type, user, param) = A5 type len param [user record if user != null]:
 *     0x02 user list complete   0x06 set mode (param = mode, 0 = weigh)   0xF7 cancel measuring
 *     0xFA user info (user): store the user   0xFB user sync (user): the user weighs next
 *     0xFC status confirmed (after the status request)   0xFD status request   0xFF power off
 *   buildUserListPackets: one packet per user, A5 01 len index count [user record]
 *   buildUserPacket:      A5 03 len [user record]
 *
 * Scale to app (notify characteristic ...ffb2), type, payload, frame length, key parse returns:
 *   0x10 weight(2) stable(1: 1 stable, 0 changing)        len 6  WEIGHT_DATA      WeightData
 *   0x11 status(1): ordinal of BleCommandResult           len 4  SETTINGS_STATUS  BleCommandResult
 *        (0 NORMAL .. 20 ADC_ERROR, any other value UNKNOWN)
 *   0x12 version text, UTF-8                              len 3+n BLE_VERSION     String
 *   0x13 user id(1)                                       len 4  USER_ID          Integer
 *   0x14 yy MM dd (a byte each)                           len 6  MCU_DATE         "yyMMdd"
 *   0x15 HH mm ss                                         len 6  MCU_TIME         "HHmmss"
 *   0x16 adc(2)                                           len 5  ADC              Integer
 *   0x17 body fat, new measurement                        len 26 BODY_FAT_DATA    BodyFatData
 *   0x18 body fat, stored measurement                     len 26 HISTORY_DATA     BodyFatData
 *        weight(2) adc(2) bmi(2) bfr(2) sfr(2) uvi(1) rom(2) bm(2) vwc(2) bodyAge(1)
 *        bmr(2, kcal) pp(2) number(1, user id); sent as two packets, the second being
 *        A6 bodyAge bmr bmr pp pp number, whose byte 2 (high byte of bmr) stays below 20.
 *   Any other header, type or length parses to an empty map.
 *
 * The scale advertises a name containing "wellarix" and AC 02 in its scan record
 * (BleCodec.isAcknowledgement).
 * </pre>
 */
public class BleMessage {

    private static final byte HEADER = (byte) 0xA5;
    /**
     * Most bytes in one packet; the continuation marker follows them in a joined frame.
     */
    private static final int PACKET_SIZE = 20;
    private static final byte TYPE_USER_LIST = 0x01;
    private static final byte TYPE_USER = 0x03;
    private static final byte TYPE_WEIGHT = 0x10;
    private static final byte TYPE_STATUS = 0x11;
    private static final byte TYPE_VERSION = 0x12;
    private static final byte TYPE_USER_ID = 0x13;
    private static final byte TYPE_MCU_DATE = 0x14;
    private static final byte TYPE_MCU_TIME = 0x15;
    private static final byte TYPE_ADC = 0x16;
    private static final byte TYPE_BODY_FAT = 0x17;
    private static final byte TYPE_HISTORY = 0x18;

    /**
     * 设置/状态结果；the status byte of a SETTINGS_STATUS frame is the ordinal.
     */
    public enum BleCommandResult {
        /**
         * The order is the wire code: moving or inserting a constant changes what every status
         * byte means, and UNKNOWN must stay last.
         */
        NORMAL, LOW_POWER, LOW_VOLTAGE, ERROR, TIME_OUT, UNSTABLE, SET_UNIT_SUCCESS, SET_UNIT_FAILED,
        SET_TIME_SUCCESS, SET_TIME_FAILED, SET_USER_SUCCESS, SET_USER_FAILED, UPDATE_USER_LIST_SUCCESS,
        UPDATE_USER_LIST_FAILED, UPDATE_USER_SUCCESS, UPDATE_USER_FAILED, NO_HISTORY, HISTORY_START_SEND,
        HISTORY_SEND_OVER, NO_MATCH_USER, ADC_ERROR, UNKNOWN
    }

    /**
     * @param type  command type (see the class comment)
     * @param user  user the command carries, or null
     * @param param parameter byte (mode for 0x06, otherwise 0)
     */
    public static byte[] buildCommand(byte type, User user, byte param) {
        // param always comes first, so a user record starts at byte 4.
        byte[] payload = new byte[]{param};
        if (user != null) {
            payload = BleCodec.concatBytes(payload, userRecord(user));
        }
        return frame(type, payload);
    }

    /**
     * One packet per user, in list order; an empty list gives no packets.
     */
    public static List<byte[]> buildUserListPackets(List<User> users) {
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            // Index counts from 0; index and count each take one byte.
            byte[] position = new byte[]{(byte) i, (byte) users.size()};
            packets.add(frame(TYPE_USER_LIST, BleCodec.concatBytes(position, userRecord(users.get(i)))));
        }
        return packets;
    }

    public static byte[] buildUserPacket(User user) {
        // No index or param byte: the user record follows the length directly, giving an 11-byte
        // frame.
        return frame(TYPE_USER, userRecord(user));
    }

    /**
     * Reads one notification. The first packet of a two-packet frame gives an empty map; the
     * second gives the whole frame's entry.
     *
     * @return at most one entry, keyed as in the class comment; empty for anything else
     */
    public static Map<String, Object> parse(byte[] notification) {
        Map<String, Object> result = new HashMap<>();
        // Fewer than three bytes cannot hold header, type and length.
        if (notification == null || notification.length < 3) {
            return result;
        }
        byte[] frame = BleCodec.assembleFrame(notification, 0);
        // A new array means two packets were joined; a single packet that is complete in itself
        // comes back as the same array.
        if (frame != notification) {
            // Joined packets: drop the continuation marker at the start of the second packet.
            frame = BleCodec.concatBytes(Arrays.copyOf(frame, PACKET_SIZE),
                    Arrays.copyOfRange(frame, PACKET_SIZE + 1, frame.length));
        }
        int length = frame.length;
        // Byte 2 must equal the actual length; this also rejects a lone first packet, whose byte 2
        // says 26 while it holds 20 bytes.
        if (frame[0] != HEADER || (frame[2] & 0xFF) != length) {
            return result;
        }
        switch (frame[1]) {
            case TYPE_WEIGHT:
                if (length == 6) {
                    // Byte 5 counts as stable only when it is 1; any other value means changing.
                    result.put("WEIGHT_DATA", new WeightData(BleCodec.readWeight(3, 4, frame), frame[5] == 1));
                }
                break;
            case TYPE_STATUS:
                if (length == 4) {
                    // Masked to 0..255; code 21 is UNKNOWN itself, and anything above it also
                    // falls back to UNKNOWN.
                    int code = frame[3] & 0xFF;
                    BleCommandResult[] results = BleCommandResult.values();
                    result.put("SETTINGS_STATUS", code < results.length ? results[code] : BleCommandResult.UNKNOWN);
                }
                break;
            case TYPE_VERSION:
                if (length > 3) {
                    result.put("BLE_VERSION", BleCodec.bytesToUtf8(Arrays.copyOfRange(frame, 3, length)));
                }
                break;
            case TYPE_USER_ID:
                if (length == 4) {
                    result.put("USER_ID", frame[3] & 0xFF);
                }
                break;
            case TYPE_MCU_DATE:
                if (length == 6) {
                    // Three bytes, one per date field, turned into the "yyMMdd" text.
                    result.put("MCU_DATE", BleCodec.bytesToDecimalString(3, 6, frame));
                }
                break;
            case TYPE_MCU_TIME:
                if (length == 6) {
                    result.put("MCU_TIME", BleCodec.bytesToDecimalString(3, 6, frame));
                }
                break;
            case TYPE_ADC:
                if (length == 5) {
                    result.put("ADC", BleCodec.readUnsignedShort(3, 4, frame));
                }
                break;
            case TYPE_BODY_FAT:
                // 26 is the joined length, so only a frame rebuilt from both packets reaches this
                // branch.
                if (length == 26) {
                    result.put("BODY_FAT_DATA", readBodyFat(frame));
                }
                break;
            case TYPE_HISTORY:
                if (length == 26) {
                    result.put("HISTORY_DATA", readBodyFat(frame));
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Offsets follow the 26-byte layout after the marker is dropped; bytes 20 to 25 come from the
     * second packet.
     */
    private static BodyFatData readBodyFat(byte[] frame) {
        BodyFatData data = new BodyFatData();
        data.setWeight(BleCodec.readWeight(3, 4, frame));
        data.setAdc(BleCodec.readUnsignedShort(5, 6, frame));
        data.setBmi(BleCodec.readWeight(7, 8, frame));
        data.setBfr(BleCodec.readWeight(9, 10, frame));
        data.setSfr(BleCodec.readWeight(11, 12, frame));
        data.setUvi(frame[13] & 0xFF);
        data.setRom(BleCodec.readWeight(14, 15, frame));
        data.setBm(BleCodec.readWeight(16, 17, frame));
        data.setVwc(BleCodec.readWeight(18, 19, frame));
        data.setBodyAge(frame[20] & 0xFF);
        // bmr is a plain kcal count, not tenths.
        data.setBmr(BleCodec.readUnsignedShort(21, 22, frame));
        data.setPp(BleCodec.readWeight(23, 24, frame));
        data.setNumber(frame[25] & 0xFF);
        return data;
    }

    private static byte[] userRecord(User user) {
        // The casts keep only the low byte of each value.
        byte[] head = new byte[]{(byte) user.getId(), (byte) user.getSex(), (byte) user.getAge(), (byte) user.getHeight()};
        // Whole kg times ten gives tenths: 60 kg goes out as 600.
        byte[] weight = BleCodec.toBigEndianBytes(user.getWeight() * 10);
        return BleCodec.concatBytes(BleCodec.concatBytes(head, weight), BleCodec.toBigEndianBytes(user.getAdc()));
    }

    private static byte[] frame(byte type, byte[] payload) {
        // The length byte counts the three leading bytes too: a one-byte payload gives 4, and a
        // payload plus a user record gives 12.
        return BleCodec.concatBytes(new byte[]{HEADER, type, (byte) (3 + payload.length)}, payload);
    }
}
