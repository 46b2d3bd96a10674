/*
 * Low-level helpers for the scale's Bluetooth packets: bytes become binary, hex or decimal text
 * and back, two-byte big-endian values are read and written, weights are read in tenths, and a
 * split frame is joined. Most helpers are static and keep no state. Only assembleFrame and
 * resetState touch the static fields mCurFrame, end and head. A first packet cached by one call
 * can therefore be joined by a later call from any caller.
 */
package com.wellarix.bodyfatscale.module.ble.util;

import android.content.Context;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class BleCodec {

    /**
     * Goes through the 8-bit binary text, so the result is the unsigned value in uppercase hex
     * with no padding: 0x0F gives "F" and -1 gives "FF".
     */
    public static String byteToHex(byte bs) {
        return Integer.toHexString(Integer.parseInt(byteToBinaryString(bs), 2)).toUpperCase();
    }

    public static int bitsToInt(byte bs) {
        return Integer.parseInt(byteToBinaryString(bs), 2);
    }

    /**
     * 将字节转为二进制格式的字符串
     *
     * @param bs 字节
     */
    public static String byteToBinaryString(byte bs) {
        String result = "";
        for (int i = 7; i >= 0; i--) {
            result += (byte) ((bs >> i) & 0x01);
        }
        return result;
    }

    /**
     * 二进制格式的字符串转字节
     */
    public static byte binaryStringToByte(String s) {
        byte result;
        if (s != null) {
            int length = s.length();
            // Only input of 8 or 4 characters is parsed; null or any other length gives 0, and a
            // character other than 0 or 1 makes parseInt throw.
            if (length == 8 || length == 4) {
                if (length == 8 && s.charAt(0) == '0') {
                    result = (byte) Integer.parseInt(s, 2);
                    return result;
                }

                // An 8-bit string with a leading 1 is read as two's complement: "10000000" parses
                // to 128, and minus 256 gives -128.
                if (length == 8) {
                    result = (byte) (Integer.parseInt(s, 2) - 256);
                } else {
                    result = (byte) Integer.parseInt(s, 2);
                }
                return result;

            }
        }
        return 0;

    }

    public static String hexToString(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length() - 1; i += 2) {
            int j = Integer.parseInt(str.substring(i, i + 2), 16);
            sb.append((char) j);
        }
        return sb.toString();
    }

    /**
     * 将指定字符串以每两个字符分割转换为字节
     *
     * @param str 需要转为16进制字节
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String str) {
        byte[] result = null;
        // Null or empty input returns null, not an empty array; an odd last character is dropped,
        // so "ABC" gives the single byte 0xAB.
        if (str != null && !str.equals("")) {
            str = str.toUpperCase();
            int length = str.length() / 2;
            char[] ch = str.toCharArray();
            result = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                result[i] = (byte) (hexDigitValue(ch[pos]) << 4 | hexDigitValue(ch[pos + 1]));
            }
        }
        return result;
    }

    private static byte hexDigitValue(char ch) {
        return (byte) ("0123456789ABCDEF".indexOf(ch));
    }

    /**
     * 返回性别
     */
    public static String getSexName(Context context, int sex) {
        String strSex = null;
        String[] strArray = AppUtils.getStringArray(R.array.array_sex);
        if (sex == 2) {
            strSex = strArray[1];
        } else if (sex == 1) {
            strSex = strArray[0];
        }
        return strSex;
    }

    /**
     * 将int类型的值转成两个字节
     */
    public static byte[] toTwoByteHex(int value) {
        // The low byte is padded to two hex digits and the high byte is read back in base 16;
        // for example 300 gives {1, 0x2C}.
        String lowByteHex = padLeftZero(Integer.toHexString(value % 256));
        // The high byte goes through Byte.parseByte, so the value must stay below 32768: from
        // there on the high byte's hex is above 7F and parsing throws NumberFormatException.
        return new byte[]{Byte.parseByte(Integer.toHexString(value / 256), 16), BleCodec.hexStringToBytes(lowByteHex)[0]};
    }

    public static double limitWeight(double weight) {
        return weight > 100 ? 0 : weight;
    }

    /**
     * 读取体重体脂信息数据
     */
    public static double readWeight(int start, int last, byte[] buffer) {
        // Big-endian unsigned 16-bit count of tenths: bytes 0x02 and 0x9A give 512 + 154 = 666,
        // which is read as 66.6.
        float tenths = (bitsToInt(buffer[start]) * 256) + bitsToInt(buffer[last]);
        float inValue = tenths / 10.0F;
        // The float quotient is inexact (66.6f is stored as about 66.5999985), so it is rounded
        // half-up to one decimal before it is returned.
        BigDecimal bd = new BigDecimal(inValue);
        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    public static String currentTimeHms() {
        SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    public static String currentDateYmd() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    public static byte[] concatBytes(byte[] b1, byte[] b2) {
        byte[] b = Arrays.copyOf(b1, b1.length + b2.length);
        System.arraycopy(b2, 0, b, b1.length, b2.length);
        return b;
    }

    public static String bytesToDecimalString(int start, int end, byte[] buffer) {
        StringBuffer s = new StringBuffer();
        for (int i = start; i < end; i++) {
            // Each byte's unsigned value is padded to two digits only, so widths vary: bytes 5 and
            // 200 give "05200".
            s.append(padLeftZero(String.valueOf(bitsToInt(buffer[i]))));
        }
        return s.toString();
    }

    /**
     * 左边补0
     */
    public static String padLeftZero(String str) {
        StringBuffer s = new StringBuffer();
        if (str.length() == 1) {
            return s.append("0").append(str).toString();
        } else {
            return str;
        }
    }

    /**
     * Pending first packet of a split frame; it holds the caller's array itself, not a copy, until
     * a matching next packet arrives.
     */
    private static byte[] mCurFrame = null;
    /**
     * end keeps the byte at idx from the latest assembleFrame call, and head keeps the first such
     * byte since the last reset; both are -1 again after a join.
     */
    private static int end = -1;
    private static int head = -1;

    /**
     * 缓存分包的首包，收到后续包时与首包拼接
     */
    public static byte[] assembleFrame(byte[] buffer, int idx) {
        end = buffer[idx];
        if (head == -1) {
            head = end;
        }
        switch (idx) {
            case 0:
                // Integer division means a third byte of 20 to 39 marks a first packet; idx 0
                // needs a buffer of at least 3 bytes.
                int packetType = buffer[2] / 20;
                if (packetType == 1) {
                    mCurFrame = buffer;
                }
                break;
            case 3:
                // At idx 3 a first packet has byte 4 equal to 2 and byte 3 equal to 0, which needs
                // at least 5 bytes.
                int protocolType = buffer[4];
                switch (protocolType) {
                    case 2:
                        if (buffer[3] == 0) {
                            mCurFrame = buffer;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;

        }
        // The join happens when the new packet's first byte is exactly one more than the cached
        // packet's byte at idx, for example cached 0x05 and next packet starting 0x06; otherwise
        // buffer comes back unchanged.
        if (mCurFrame != null && (buffer[0] - mCurFrame[idx]) == 1) {
            // 处理粘包
            buffer = BleCodec.concatBytes(mCurFrame, buffer);
            // The cached first packet is used once; end, head and mCurFrame are cleared.
            resetState(mCurFrame);
            mCurFrame = null;
        }
        return buffer;
    }

    private static void resetState(byte[] buffer) {
        end = -1;
        head = -1;
    }

    /**
     * 读取两个字节的无符号整数，先高地址后低地址
     * @param start 高地址位
     * @param end 低地址位
     */
    public static int readUnsignedShort(int start, int end, byte[] buffer){
        // Masking with 0xFF stops sign extension, so 0xFF 0xFF gives 65535, not -1.
        return (buffer[start] & 0xFF) << 8 | (buffer[end] & 0xFF);
    }

    public static byte[] toBigEndianBytes(int value){
        byte[] target = new byte[2];
        target[1] = (byte)(value & 0xFF);
        target[0] = (byte)((value >> 8) & 0xFF);
        return target;
    }

    public static String bytesToUtf8(byte[] bytes){
        String dest = null;
        try {
            dest = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return dest;
    }

    /**
     * 小端格式(高字节在后，低字节在前)：start > end
     * 大端格式(高字节在前，低字节在后)：start < end
     */
    public static String bytesToHexString(int start, int end, byte[] buffer){
        StringBuffer s = new StringBuffer();
        // The forward branch covers start to end - 1; the reverse branch walks from start - 1 down
        // to end + 1 and leaves out index end. For bytes 0A 1B 2C 3D, (0, 4) gives "0A1B2C3D", (4,
        // 0) gives "3D2C1B", and equal indices give "".
        if(start < end) {
            for (int i = start; i < end; i++) {
                s.append(padLeftZero(byteToHex(buffer[i])));
            }
        } else {
            for (int i = start - 1; i > end; i--) {
                s.append(padLeftZero(byteToHex(buffer[i])));
            }
        }
        return s.toString();
    }

    /**
     * 是否是ACK数据，判断数据中是否包含 AC02 或 AC03
     */
    public static boolean isAcknowledgement(byte[] frame) {
        // The search runs on the joined hex text, two digits per byte, so a match starts on a byte
        // border and bytes 0A C0 2x do not count.
        String strFrame = bytesToHexString(0, frame.length, frame);
        return strFrame.matches("(..)*AC0[23].*");
    }
}
