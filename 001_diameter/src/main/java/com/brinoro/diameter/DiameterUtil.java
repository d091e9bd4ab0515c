/*
 * Static helpers that turn Diameter messages and AVP sets into indented text and convert AVP
 * payloads between byte arrays and Java values. Text output goes from messageToString or
 * avpSetToString through appendAvpSet to the recursive appendAVP, which lets AvpStringUtil render
 * each AVP line and then descends into grouped AVPs. The byte converters mostly come in
 * decode/encode pairs built on big-endian ByteBuffers, and toBuf enforces exact widths when
 * decoding. The IPv6 prefix and interface-id helpers parse and print their text forms by hand.
 */
package com.brinoro.diameter;

import com.brinoro.diameter.impl.AvpDataException;
import com.brinoro.diameter.impl.UIDGenerator;
import com.brinoro.diameter.impl.dictionary.AvpStringUtil;
import com.brinoro.diameter.impl.dictionary.Dictionary;
import com.brinoro.diameter.impl.dictionary.EricssonZxDictionary;
import com.brinoro.diameter.message.DiameterMessage;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.DatatypeConverter;

public final class DiameterUtil {
    /**
     * Seconds added to Unix-epoch seconds in dateToBytes and subtracted in bytesToDate, so the
     * wire value and the Date always differ by this fixed offset.
     */
    private static final long SECOND_SHIFT = 2208988800L;

    /**
     * Address family values that addressToBytes writes as a two-byte big-endian prefix;
     * bytesToAddress compares only the low byte against INT_INET4.
     */
    private static final int INT_INET4 = 1;
    private static final int INT_INET6 = 2;

    private static final int INT32_SIZE = 4;
    private static final int INT64_SIZE = 8;
    private static final int FLOAT32_SIZE = 4;
    private static final int FLOAT64_SIZE = 8;

    /**
     * Upper-case digits, so every hex string produced here is upper case: byte 0xAB prints as
     * "AB".
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * The seed keeps the low 12 bits of the current Unix time in seconds and moves them to bits
     * 20–31. When those bits are 4095, the seed is 0xFFF00000, which is negative as an int.
     */
    public static final UIDGenerator END_TO_END_GEN = new UIDGenerator(
            (int) ((TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())) & 0x0FFF) << 20);

    /**
     * 构建消息字符串
     * 
     * @param message
     * @return
     */
    public static String messageToString(DiameterMessage message) {
        Dictionary dictionary = Dictionary.getInstance();
        // Only this exact application id and command code pair switches to the alternate
        // dictionary singleton; every other message uses the default dictionary.
        if (message.getApplicationId() == 16777228L && message.getCommandCode() == 506) {
            dictionary = EricssonZxDictionary.getInstance();
        }
        return messageToString(message, dictionary);
    }

    /**
     * 构建消息字符串
     * 
     * @param message
     * @param dictionary
     * @return
     */
    public static String messageToString(DiameterMessage message, Dictionary dictionary) {
        // This may be null when the dictionary has no name for the command; in that case only the
        // numeric code is printed.
        String commandName = AvpStringUtil.getCommandName(message, dictionary);
        StringBuilder sb = new StringBuilder();
        sb.append("Version: ").append(message.getVersion()).append('\n');
        // Flags print in lower-case hex without padding, so 0x80 prints as "80".
        sb.append("Flags: ").append(Integer.toHexString(message.getFlags())).append('\n');
        sb.append("Command Code: ").append(message.getCommandCode());
        if (commandName != null) {
            sb.append(" (").append(commandName).append(")");
        }
        sb.append('\n');
        sb.append("Application Id: ").append(message.getApplicationId()).append('\n');
        sb.append("Hop-By-Hop Identifier: ").append(message.getHopByHopIdentifier()).append('\n');
        sb.append("End-To-End Identifier: ").append(message.getEndToEndIdentifier()).append('\n');

        // Each AVP goes on its own line after the header lines.
        appendAvpSet(sb, message.getAvps(), 0, dictionary);
        return sb.toString();
    }

    /**
     * 获取命令名字
     * 
     * @param msg
     * @param dictionary
     * @return
     */
    public static String getCommandName(DiameterMessage msg, Dictionary dictionary) {
        return AvpStringUtil.getCommandName(msg, dictionary);
    }

    /**
     * avpSet转字符串
     * 
     * @param avpSet
     * @return
     */
    public static String avpSetToString(AvpSet avpSet) {
        return avpSetToString(avpSet, Dictionary.getInstance());
    }

    /**
     * avpSet转字符串
     * 
     * @param avpSet
     * @param dictionary
     * @return
     */
    public static String avpSetToString(AvpSet avpSet, Dictionary dictionary) {
        StringBuilder sb = new StringBuilder();
        appendAvpSet(sb, avpSet, 0, dictionary);
        return sb.toString();
    }

    /**
     * 创建Avp
     * 
     * @param name
     * @param val
     * @param vendorId
     * @param dictionary
     * @return
     * @throws DiameterException
     */
    public static Avp createAvp(String name, String val, long vendorId, Dictionary dictionary) throws DiameterException {
        AvpSet avpSet = new AvpSet();
        AvpStringUtil.addAvp(avpSet, name, val, vendorId, dictionary);
        // AvpStringUtil.addAvp is relied on to add the single AVP to this fresh set, so index 0 is
        // that AVP.
        return avpSet.getAvpByIndex(0);
    }

    /**
     * avp转字符串
     * 
     * @param avp
     * @param dictionary
     * @return
     */
    public static boolean avpToString(Avp avp, StringBuilder sb, Dictionary dictionary) {
        return AvpStringUtil.avpToString(avp, sb, dictionary);
    }

    /**
     * Unlike avpToString, this also prints grouped children, one per line, with two more spaces of
     * indent per nesting level.
     */
    public static void avpToStringRecursive(Avp avp, StringBuilder sb, Dictionary dictionary) {
        appendAVP(sb, avp, 0, dictionary);
    }

    private static void appendAvpSet(StringBuilder sb, AvpSet avpSet, int indent, Dictionary dictionary) {
        // Top-level AVPs always start at column zero, whatever indent is passed in.
        for (Avp avp : avpSet) {
            appendAVP(sb, avp, 0, dictionary);
        }
    }

    private static void appendAVP(StringBuilder sb, Avp avp, int indent, Dictionary dictionary) {
        // An AVP at nesting depth d gets 2*d leading spaces, because each recursive call adds 2.
        for (int i = 0; i < indent; i++) {
            sb.append(' ');
        }
        // avpToString returns true for a grouped AVP, and that result is the only signal to
        // descend into its children.
        boolean isGrouped = AvpStringUtil.avpToString(avp, sb, dictionary);
        sb.append('\n');

        if (isGrouped) {
            try {
                // If the grouped payload can't be decoded, the exception is swallowed and the
                // children are left out. The AVP's own line has already been written.
                for (Avp subAvp : avp.getGrouped()) {
                    appendAVP(sb, subAvp, indent + 2, dictionary);
                }
            } catch (AvpDataException ignored) {
            }
        }
    }

    /**
     * A leading digit means numeric form, so "2" returns 2 directly. Strings such as "2x" or
     * "99999999999" fail parseInt and fall through to a name lookup in the default dictionary.
     * Null or empty strings go straight to that lookup. A lookup miss throws DiameterException,
     * and a value that is found is narrowed with intValue.
     */
    public static int stringToEnumValue(String strVal, String avpName, long vendorId) throws DiameterException {
        if ((strVal != null && strVal.length() > 0) && Character.isDigit(strVal.charAt(0))) {
            try {
                return Integer.parseInt(strVal);
            } catch (NumberFormatException ignored) {
                // ignored
            }
        }

        Long longVal = Dictionary.getInstance().getEnumValue(strVal, avpName, vendorId);
        if (longVal != null) {
            return longVal.intValue();
        }

        throw new DiameterException("Can not parse enum value: " + strVal);
    }

    public static String bytesToOctetString(byte[] rawData) {
        // ISO-8859-1 maps each byte value 0–255 to one char of the same value, so
        // octetStringToBytes restores the exact bytes.
        return new String(rawData, StandardCharsets.ISO_8859_1);
    }

    public static int bytesToInt(byte[] rawData) throws AvpDataException {
        // toBuf rejects any length other than 4. ByteBuffer reads big-endian, so {0,0,1,0} gives
        // 256.
        return toBuf(rawData, INT32_SIZE).getInt();
    }

    public static long bytesToLong(byte[] rawData) throws AvpDataException {
        return toBuf(rawData, INT64_SIZE).getLong();
    }

    public static float bytesToFloat(byte[] rawData) throws AvpDataException {
        return toBuf(rawData, FLOAT32_SIZE).getFloat();
    }

    public static double bytesToDouble(byte[] rawData) throws AvpDataException {
        return toBuf(rawData, FLOAT64_SIZE).getDouble();
    }

    public static InetAddress bytesToAddress(byte[] rawData) throws AvpDataException {
        try {
            InetAddress ret;
            // A bare 4-byte value is read as a raw IPv4 address, the same layout that
            // radiusAddressToBytes writes.
            if (rawData.length == 4) {
                ret = Inet4Address.getByAddress(rawData);
            } else {
                // Otherwise the layout is the one addressToBytes writes: two family bytes, then
                // the address. Family 1 reads four bytes from offset 2, and any other family reads
                // sixteen.
                if (rawData[1] == INT_INET4) {
                    byte[] tmp = new byte[4];
                    System.arraycopy(rawData, 2, tmp, 0, tmp.length);
                    ret = Inet4Address.getByAddress(tmp);
                } else {
                    byte[] tmp = new byte[16];
                    System.arraycopy(rawData, 2, tmp, 0, tmp.length);
                    ret = Inet6Address.getByAddress(tmp);
                }
            }
            return ret;
        } catch (UnknownHostException e) {
            // The lookup failure is wrapped so that callers handle one checked exception type.
            throw new AvpDataException(e);
        }
    }

    public static Date bytesToDate(byte[] rawData) throws AvpDataException {
        // The 4-byte wire value goes into the low half of a zeroed 8-byte buffer, so it is read as
        // unsigned: 0xFFFFFFFF becomes 4294967295, not -1.
        byte[] tmp = new byte[8];
        System.arraycopy(rawData, 0, tmp, 4, 4);
        // The shift is subtracted from the seconds, and the result is multiplied by 1000 to get
        // milliseconds.
        return new Date((bytesToLong(tmp) - SECOND_SHIFT) * 1000);
    }

    public static String bytesToUtf8String(byte[] rawData) throws AvpDataException {
        char[] ca = new String(rawData, StandardCharsets.UTF_8).toCharArray();
        StringBuilder rc = new StringBuilder(ca.length);
        for (char c : ca) {
            // NUL characters are dropped, so "ab\0" decodes to "ab".
            if (c != 0) {
                rc.append(c);
            }
        }
        return rc.toString();
    }

    public static byte[] int32ToBytes(int value) {
        byte[] bytes = new byte[INT32_SIZE];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.putInt(value);
        return bytes;
    }

    /**
     * The long is written big-endian into 8 bytes. The first get copies the high 4 bytes and the
     * second overwrites them with the low 4. For 4294967295 the result is FF FF FF FF; bits above
     * 32 are discarded, so 0x100000002 gives 00 00 00 02.
     */
    public static byte[] intU32ToBytes(long value) {
        byte[] bytes = new byte[INT32_SIZE];
        ByteBuffer buffer = ByteBuffer.allocate(INT64_SIZE);
        buffer.putLong(value);
        buffer.flip();
        buffer.get(bytes); // skip first 4 bytes
        buffer.get(bytes);
        return bytes;
    }

    public static byte[] int64ToBytes(long value) {
        byte[] bytes = new byte[INT64_SIZE];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.putLong(value);
        return bytes;
    }

    public static byte[] float32ToBytes(float value) {
        byte[] bytes = new byte[FLOAT32_SIZE];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.putFloat(value);
        return bytes;
    }

    public static byte[] float64ToBytes(double value) {
        byte[] bytes = new byte[FLOAT64_SIZE];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.putDouble(value);
        return bytes;
    }

    public static byte[] octetStringToBytes(String value) {
        return value.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static byte[] utf8StringToBytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] addressToBytes(InetAddress address) {
        byte[] byteAddrOrig = address.getAddress();
        byte[] data = new byte[2 + byteAddrOrig.length];
        // Any address that is not an Inet4Address is tagged as IPv6.
        int addrType = address instanceof Inet4Address ? INT_INET4 : INT_INET6;
        // The family is written big-endian in two bytes, so IPv4 yields 00 01 followed by its four
        // address bytes, six bytes in total.
        data[0] = (byte) ((addrType >> 8) & 0xFF);
        data[1] = (byte) ((addrType >> 0) & 0xFF);
        System.arraycopy(byteAddrOrig, 0, data, 2, byteAddrOrig.length);
        return data;
    }

    /**
     * No family prefix is added: 4 bytes for IPv4 and 16 for IPv6, matching the 4-byte branch of
     * bytesToAddress.
     */
    public static byte[] radiusAddressToBytes(InetAddress address) {
        return address.getAddress();
    }

    public static byte[] dateToBytes(Date date) {
        byte[] data = new byte[4];
        // Bytes 4–7 of the big-endian long are its low 32 bits, so any higher bits are dropped.
        System.arraycopy(int64ToBytes(date.getTime() / 1000 + SECOND_SHIFT), 4, data, 0, 4);
        return data;
    }

    private static ByteBuffer toBuf(byte[] bytes, int len) throws AvpDataException {
        // The length must match exactly; otherwise the get calls above would read only part of a
        // longer input.
        if (bytes.length != len) {
            throw new AvpDataException("Incorrect data length");
        }
        return ByteBuffer.wrap(bytes);
    }

    public static String toHexString(byte[] b) {
        // Null gives an empty string rather than an exception.
        if (b == null) {
            return "";
        }

        int pos = 0;
        char[] c = new char[b.length * 2];
        for (int i = 0; i < b.length; i++) {
            // Masking after the shift undoes sign extension: byte -1 shifted right stays -1, and
            // the mask makes it 15, so 0xFF prints as "FF".
            c[pos++] = HEX[(b[i] >> 4) & 0x0F];
            c[pos++] = HEX[b[i] & 0x0f];
        }

        return new String(c);
    }

    public static String toHexString(byte b) {
        int pos = 0;
        char[] c = new char[2];
        c[pos++] = HEX[(b >> 4) & 0x0F];
        c[pos++] = HEX[b & 0x0f];
        return new String(c);
    }

    public static byte[] toByteArray(String s) {
        // Inverse of toHexString(byte[]). DatatypeConverter accepts either letter case and throws
        // IllegalArgumentException on odd length or non-hex characters.
        return DatatypeConverter.parseHexBinary(s);
    }

    /**
     * The input is "address/length". The output is 18 bytes: a zero byte, the prefix length, then
     * the 16 address bytes with every bit from position length onward cleared, so for length 64
     * bytes 8–15 become zero. Length 0 returns just two zero bytes and never parses the address.
     */
    public static byte[] getFramedIPv6PrefixValue(String ipv6PrefixStr) throws AvpDataException {
        String[] split = ipv6PrefixStr.split("/");
        // Exactly one slash is required.
        if (split.length != 2) {
            throw new AvpDataException("invalid Framed-IPv6-Prefix: " + ipv6PrefixStr);
        }
        int prefixLength;
        try {
            prefixLength = Integer.parseInt(split[1].trim());
        } catch (NumberFormatException e) {
            throw new AvpDataException("invalid Framed-IPv6-Prefix: " + ipv6PrefixStr);
        }
        if (prefixLength == 0) {
            return new byte[2];
        }
        String ipAddressStr = split[0].trim();
        InetAddress ip;
        try {
            ip = InetAddress.getByName(ipAddressStr);
        } catch (UnknownHostException e) {
            throw new AvpDataException("invalid IP address: " + ipAddressStr);
        }
        byte[] ipBytes = ip.getAddress();
        // Bit i counts from the most significant bit of the address; i / 8 picks the byte and i %
        // 8 the bit within it.
        for (int i = prefixLength; i < 128; i++) {
            int posByte = i / 8;
            // For posBit 3 the mask is 0xFF7F >> 3 = 0x1FEF, whose low byte 0xEF (1110 1111)
            // clears the fourth bit from the left.
            int posBit = i % 8;
            // 0xFF7F (1111 1111 0111 1111) shifted right by posBit and masked to 8 bits leaves a
            // single zero at bit posBit from the left.
            ipBytes[posByte] = (byte) ((0xFF7F >> posBit) & ipBytes[posByte] & 0xFF);
        }
        byte[] bytes = new byte[2 + 16]; // prepended with 1 byte zero and 1-byte prefix length
        bytes[1] = (byte) prefixLength; // [0] is zero, [1] is the prefix length
        for (int i = 0; i < 16; i++) {
            bytes[i + 2] = ipBytes[i];
        }

        return bytes;
    }

    /**
     * Prints the 18-byte layout as eight colon-separated groups of four hex digits plus "/length",
     * without :: compression. Bytes missing from a short input print as 00, so eight groups always
     * appear. Inputs of two bytes or fewer, such as the two-byte form written for prefix length 0,
     * are returned as an octet string instead.
     */
    public static String bytesToFramedIPv6PrefixString(byte[] rawData) throws AvpDataException {
        if (rawData.length > 2) {
            // The mask reads the length as unsigned, so 0x80 gives 128.
            int prefixLength = rawData[1] & 0xFF;
            StringBuilder sb = new StringBuilder();
            int startIndex = 2;
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 2; j++) {
                    byte val = 0;
                    if (startIndex < rawData.length) {
                        val = rawData[startIndex++];
                    }
                    sb.append(toHexString(val));
                }
                if (i < 7) {
                    sb.append(':');
                }
            }

            sb.append('/').append(prefixLength);

            return sb.toString();
        } else {
            return DiameterUtil.bytesToOctetString(rawData);
        }
    }

    /**
     * Parses up to four colon-separated hex groups into 8 bytes, where a single "::" stands for
     * the missing zero groups. For example, "::1" becomes 00 00 00 00 00 00 00 01, and "1:2:3:4"
     * becomes 00 01 00 02 00 03 00 04.
     */
    public static byte[] getIPv6InterfaceIdValue(String src) throws AvpDataException {
        int colonp;
        boolean saw_xdigit;
        int val;
        char ch;
        int chval;

        // colonp records the output offset where "::" appeared, or -1 if there is none; val
        // accumulates the current group.
        colonp = -1;
        saw_xdigit = false;
        val = 0;
        char[] srcb = src.toCharArray();
        int srcb_length = srcb.length;
        byte[] dst = new byte[8];

        // A leading "::" is one gap: its first colon is skipped, so "::1" is read like ":1".
        int i = (srcb_length > 1 && srcb[0] == ':' && srcb[1] == ':') ? 1 : 0;
        int j = 0;
        for (; i < srcb_length;) {
            ch = srcb[i++];
            chval = Character.digit(ch, 16);
            if (chval != -1) {
                val <<= 4;
                val |= chval;
                // Caps each group at 16 bits, so "10000" throws, while leading zeros keep val
                // small and are accepted.
                if (val > 0xffff) {
                    throw new AvpDataException("invalid IPv6 Interface Id: " + src);
                }
                saw_xdigit = true;
                continue;
            }
            if (ch == ':') {
                // A colon with no digits before it marks the gap, and a second gap throws.
                if (!saw_xdigit) {
                    if (colonp != -1) {
                        throw new AvpDataException("invalid IPv6 Interface Id: " + src);
                    }
                    colonp = j;
                    continue;
                } else if (i == srcb_length) {
                    throw new AvpDataException("invalid IPv6 Interface Id: " + src);
                }
                // A fifth group would overflow the 8-byte output.
                if (j + 2 > INT64_SIZE) {
                    throw new AvpDataException("invalid IPv6 Interface Id: " + src);
                }
                dst[j++] = (byte) ((val >> 8) & 0xff);
                dst[j++] = (byte) (val & 0xff);
                saw_xdigit = false;
                val = 0;
                continue;
            }
            throw new AvpDataException("invalid IPv6 Interface Id: " + src);
        }
        // Flushes the last group, which has no colon after it.
        if (saw_xdigit) {
            if (j + 2 > INT64_SIZE) {
                throw new AvpDataException("invalid IPv6 Interface Id: " + src);
            }
            dst[j++] = (byte) ((val >> 8) & 0xff);
            dst[j++] = (byte) (val & 0xff);
        }
        // Groups written after the gap move to the end of dst, and their old slots are zeroed. For
        // "1::2", j=4, colonp=2 and n=2, so bytes 00 02 move from offsets 2–3 to 6–7, giving 00 01
        // 00 00 00 00 00 02.
        if (colonp != -1) {
            int n = j - colonp;

            // A gap with all four groups already present would stand for no zeros, so it is
            // rejected.
            if (j == INT64_SIZE) {
                throw new AvpDataException("invalid IPv6 Interface Id: " + src);
            }
            for (i = 1; i <= n; i++) {
                dst[INT64_SIZE - i] = dst[colonp + n - i];
                dst[colonp + n - i] = 0;
            }
        }

        return dst;
    }

    /**
     * Exactly 8 bytes print as four upper-case groups, such as "0000:0000:0000:0001"; any other
     * length falls back to an octet string.
     */
    public static String bytesToIPv6InterfaceIdString(byte[] rawData) throws AvpDataException {
        if (rawData.length == 8) {
            StringBuilder sb = new StringBuilder();
            int byteIndex = 0;
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 2; j++) {
                    sb.append(toHexString(rawData[byteIndex++]));
                }
                if (i < 3) {
                    sb.append(':');
                }
            }
            return sb.toString();
        } else {
            return DiameterUtil.bytesToOctetString(rawData);
        }
    }

}
