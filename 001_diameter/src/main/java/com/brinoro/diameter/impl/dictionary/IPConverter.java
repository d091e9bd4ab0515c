package com.brinoro.diameter.impl.dictionary;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Parses IP address literals without any name lookup.
 */
public final class IPConverter {

    private IPConverter() {
    }

    /**
     * @return the address of a dotted IPv4 literal such as "192.0.2.1", or null when the text is
     *         not one
     */
    public static InetAddress InetAddressByIPv4(String text) {
        byte[] bytes = ipv4Bytes(text);
        return bytes == null ? null : byAddress(bytes);
    }

    /**
     * @return the address of an IPv6 literal such as "2001:db8::1" or "::ffff:192.0.2.1"
     *         (brackets allowed), or null when the text is not one
     */
    public static InetAddress InetAddressByIPv6(String text) {
        if (text == null) {
            return null;
        }
        if (text.startsWith("[") && text.endsWith("]")) {
            text = text.substring(1, text.length() - 1);
        }
        int gap = text.indexOf("::");
        if (gap != text.lastIndexOf("::") || text.indexOf(':') < 0) {
            return null;
        }
        String head = gap < 0 ? text : text.substring(0, gap);
        String tail = gap < 0 ? "" : text.substring(gap + 2);
        byte[] headBytes = groups(head, gap < 0);
        byte[] tailBytes = groups(tail, true);
        if (headBytes == null || tailBytes == null) {
            return null;
        }
        int length = headBytes.length + tailBytes.length;
        if (gap < 0 ? length != 16 : length > 14) {
            return null;
        }
        byte[] address = new byte[16];
        System.arraycopy(headBytes, 0, address, 0, headBytes.length);
        System.arraycopy(tailBytes, 0, address, 16 - tailBytes.length, tailBytes.length);
        return byAddress(address);
    }

    /**
     * Colon separated hex groups; the last one may be a dotted IPv4 address when allowed.
     */
    private static byte[] groups(String text, boolean ipv4Last) {
        if (text.isEmpty()) {
            return new byte[0];
        }
        String[] parts = text.split(":", -1);
        byte[] ipv4 = ipv4Last ? ipv4Bytes(parts[parts.length - 1]) : null;
        int hexGroups = ipv4 == null ? parts.length : parts.length - 1;
        byte[] bytes = new byte[hexGroups * 2 + (ipv4 == null ? 0 : 4)];
        for (int i = 0; i < hexGroups; i++) {
            if (!parts[i].matches("[0-9A-Fa-f]{1,4}")) {
                return null;
            }
            int value = Integer.parseInt(parts[i], 16);
            bytes[2 * i] = (byte) (value >> 8);
            bytes[2 * i + 1] = (byte) value;
        }
        if (ipv4 != null) {
            System.arraycopy(ipv4, 0, bytes, bytes.length - 4, 4);
        }
        return bytes;
    }

    private static byte[] ipv4Bytes(String text) {
        if (text == null || !text.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return null;
        }
        String[] parts = text.split("\\.");
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            int value = Integer.parseInt(parts[i]);
            if (value > 255) {
                return null;
            }
            bytes[i] = (byte) value;
        }
        return bytes;
    }

    private static InetAddress byAddress(byte[] bytes) {
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
