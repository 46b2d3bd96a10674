/*
 * Checks BleMessage's byte frames in both directions. It builds command, user and user-list frames
 * from User values, and parses received frames into a map that holds one key. It also checks the
 * BleCodec helpers those frames use. Frames are written as spaced hex and turned into bytes by
 * hex(), and the local parse() asserts that exactly one key came back. Body-fat and history data
 * arrive as an A5 head and an A6 tail, so the tests feed them in order and expect nothing from the
 * head alone.
 */
package com.wellarix.bodyfatscale.module.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellarix.bodyfatscale.entity.other.BodyFatData;
import com.wellarix.bodyfatscale.entity.other.User;
import com.wellarix.bodyfatscale.entity.other.WeightData;
import com.wellarix.bodyfatscale.module.ble.util.BleCodec;
import com.wellarix.bodyfatscale.module.ble.util.BleMessage;
import com.wellarix.bodyfatscale.module.ble.util.BleMessage.BleCommandResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** BleMessage's frames (its class comment) and the BleCodec rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BleMessageTest {

    private static final User USER = new User(1, 2, 30, 165, 60, 500);

    /**
     * Strips spaces and reads each pair of hex digits as one byte; the cast wraps values above 7F
     * to negative bytes, and an odd trailing digit is dropped.
     */
    private static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * Fails unless the parsed map holds exactly the given key, then returns that key's value.
     */
    private static Object parse(String frame, String key) {
        Map<String, Object> map = BleMessage.parse(hex(frame));
        assertEquals(Collections.singleton(key), map.keySet());
        return map.get(key);
    }

    @Test
    public void commandsAndUserPackets() {
        // Without a user, a command is four bytes: A5, the command, the frame length 04 and the
        // last argument.
        assertArrayEquals(hex("A5 FF 04 00"), BleMessage.buildCommand((byte) 0xFF, null, (byte) 0));
        assertArrayEquals(hex("A5 06 04 02"), BleMessage.buildCommand((byte) 0x06, null, (byte) 2));
        // With a user the frame is 12 bytes (0C). After 00 come the User fields in constructor
        // order: one byte each for 1, 2, 30 (1E) and 165 (A5), then 60 in tenths as 02 58, and 500
        // as 01 F4.
        assertArrayEquals(hex("A5 FA 0C 00 01 02 1E A5 02 58 01 F4"), BleMessage.buildCommand((byte) 0xFA, USER, (byte) 0));
        // Two separate User instances with equal values give identical bytes, so only the field
        // values count.
        assertArrayEquals(BleMessage.buildCommand((byte) 0xFB, USER, (byte) 0),
                BleMessage.buildCommand((byte) 0xFB, new User(1, 2, 30, 165, 60, 500), (byte) 0));
        // The single user packet carries the same eight user bytes after A5 03 and its length 0B
        // (11).
        assertArrayEquals(hex("A5 03 0B 01 02 1E A5 02 58 01 F4"), BleMessage.buildUserPacket(USER));
        User second = new User(2, 1, 40, 180, 80, 484);
        // Each list packet is 13 bytes (0D) and puts its index and the list size before the user
        // bytes, as 00 02 then 01 02; the second user's 80 becomes 03 20.
        List<byte[]> packets = BleMessage.buildUserListPackets(Arrays.asList(USER, second));
        assertEquals(2, packets.size());
        assertArrayEquals(hex("A5 01 0D 00 02 01 02 1E A5 02 58 01 F4"), packets.get(0));
        assertArrayEquals(hex("A5 01 0D 01 02 02 01 28 B4 03 20 01 E4"), packets.get(1));
        // An empty list yields no packets at all.
        assertTrue(BleMessage.buildUserListPackets(Collections.<User>emptyList()).isEmpty());
    }

    @Test
    public void parseGivesEachKey() {
        // In a weight frame, 02 71 is 625 tenths, so 62.5 kg, and a last byte of 01 marks the
        // reading stable.
        WeightData weight = (WeightData) parse("A5 10 06 02 71 01", "WEIGHT_DATA");
        assertEquals(62.5, weight.getWeight(), 0);
        assertTrue(weight.isStable());
        assertFalse(((WeightData) parse("A5 10 06 02 71 00", "WEIGHT_DATA")).isStable());
        // Status codes map to results, and a code with no mapping gives UNKNOWN instead of
        // failing.
        assertEquals(BleCommandResult.UNSTABLE, parse("A5 11 04 05", "SETTINGS_STATUS"));
        assertEquals(BleCommandResult.ADC_ERROR, parse("A5 11 04 14", "SETTINGS_STATUS"));
        assertEquals(BleCommandResult.UNKNOWN, parse("A5 11 04 30", "SETTINGS_STATUS"));
        assertEquals("V1.2", parse("A5 12 07 56 31 2E 32", "BLE_VERSION"));
        assertEquals(3, parse("A5 13 04 03", "USER_ID"));
        // Date and time bytes are each written as two decimal digits, so 18 01 05 reads as 240105.
        assertEquals("240105", parse("A5 14 06 18 01 05", "MCU_DATE"));
        assertEquals("090507", parse("A5 15 06 09 05 07", "MCU_TIME"));
        assertEquals(484, parse("A5 16 05 01 E4", "ADC"));
    }

    @Test
    public void bodyFatComesInTwoPackets() {
        // Its length byte 1A (26) is more than the 20 bytes it carries, so parse holds it and
        // returns an empty map until the A6 tail arrives.
        String first = "A5 17 1A 02 71 01 E4 00 E1 00 C8 00 96 08 01 C2 00 1C 02 26";
        assertTrue(BleMessage.parse(hex(first)).isEmpty());
        BodyFatData data = (BodyFatData) parse("A6 23 05 DC 00 B4 01", "BODY_FAT_DATA");
        // Worked values: two-byte fields such as 00 E1 (225, so BMI 22.5) and 01 C2 (45.0) are
        // tenths, and single bytes such as 08 and the tail's 23 (age 35) are whole. In the tail,
        // 05 DC gives a whole 1500.0 while 00 B4 gives 18.0 in tenths.
        assertEquals("62.5 484 22.5 20.0 15.0 8 45.0 2.8 55.0 35 1500.0 18.0 1", data.getWeight() + " " + data.getAdc()
                + " " + data.getBmi() + " " + data.getBfr() + " " + data.getSfr() + " " + data.getUvi() + " "
                + data.getRom() + " " + data.getBm() + " " + data.getVwc() + " " + data.getBodyAge() + " "
                + data.getBmr() + " " + data.getPp() + " " + data.getNumber());
        // The same bytes under head type 18 make the tail parse as HISTORY_DATA, so the head's
        // type picks the key.
        BleMessage.parse(hex(first.replace("A5 17", "A5 18")));
        assertEquals(62.5, ((BodyFatData) parse("A6 23 05 DC 00 B4 01", "HISTORY_DATA")).getWeight(), 0);
    }

    @Test
    public void unknownOrMalformedFramesGiveNothing() {
        // Each of these gives an empty map: a frame too short, a first byte other than A5, a
        // length byte that differs from the frame size, a size the type does not allow, the
        // unknown type 19, and a body-fat head too short for its fields.
        for (String frame : new String[]{"A5 10", "A4 10 06 02 71 01", "A5 10 07 02 71 01", "A5 10 05 02 71",
                "A5 11 05 01 00", "A5 19 04 00", "A5 17 06 02 71 01"}) {
            assertTrue(frame, BleMessage.parse(hex(frame)).isEmpty());
        }
        // A null frame gives an empty map, not an exception.
        assertTrue(BleMessage.parse(null).isEmpty());
    }

    @Test
    public void codecRulesTheFramesRestOn() {
        // Weights are big-endian unsigned tenths: 02 58 is 600, so 60.0, and FF FF stays positive
        // as 6553.5.
        assertEquals(60.0, BleCodec.readWeight(0, 1, hex("02 58")), 0);
        assertEquals(6553.5, BleCodec.readWeight(0, 1, hex("FF FF")), 0);
        assertEquals(65535, BleCodec.readUnsignedShort(0, 1, hex("FF FF")));
        // Only the low two bytes survive, so 0x12345 becomes 23 45.
        assertArrayEquals(hex("23 45"), BleCodec.toBigEndianBytes(0x12345));
        // Two-byte values are big-endian and zero-padded: 300 is 01 2C and 5 is 00 05.
        assertArrayEquals(hex("01 2C"), BleCodec.toTwoByteHex(300));
        assertArrayEquals(hex("00 05"), BleCodec.toTwoByteHex(5));
        assertArrayEquals(hex("0A 28"), BleCodec.toTwoByteHex(2600));
        // AC counts as an acknowledgement at the start or after 05 FF. It does not count when the
        // text AC only spans two bytes (0A C0) or when AC comes last, after AB.
        assertTrue(BleCodec.isAcknowledgement(hex("05 FF AC 02 01")));
        assertTrue(BleCodec.isAcknowledgement(hex("AC 03")));
        assertFalse(BleCodec.isAcknowledgement(hex("0A C0 21")));
        assertFalse(BleCodec.isAcknowledgement(hex("05 FF AB 01 AC")));
        byte[] single = hex("A5 10 06 02 71 01");
        // A complete single frame comes back as the same array, not a copy.
        assertTrue(single == BleCodec.assembleFrame(single, 0));
        byte[] head = hex("A5 17 14 00");
        // This head declares 20 bytes (14) but holds 4, so it is kept pending and the next A6
        // chunk is appended to it with its marker.
        BleCodec.assembleFrame(head, 0);
        assertArrayEquals(hex("A5 17 14 00 A6 01 02"), BleCodec.assembleFrame(hex("A6 01 02"), 0));
        // Once the pending head has been joined, an A7 chunk passes through unchanged.
        assertArrayEquals(hex("A7 01 02"), BleCodec.assembleFrame(hex("A7 01 02"), 0));
    }
}
