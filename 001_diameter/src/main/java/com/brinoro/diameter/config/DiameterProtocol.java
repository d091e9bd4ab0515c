package com.brinoro.diameter.config;

/**
 * Diameter protocol.
 */
public enum DiameterProtocol {
    TCP,
    SCTP;

    /**
     * Converts string into DiameterProtocol.
     * @param str   the name of the enum to be returned
     * @return      the matching protocol
     */
    public static DiameterProtocol fromString(String str) {
        if (str != null) {
            // Input is trimmed and upper-cased before lookup, so " sctp " gives SCTP. Any other
            // name makes valueOf throw IllegalArgumentException.
            return DiameterProtocol.valueOf(str.trim().toUpperCase());
        } else {
            // A null input gets the same exception type and message form that valueOf uses for an
            // unknown name.
            throw new IllegalArgumentException(String.format("No enum constant %s.%s", DiameterProtocol.class.getCanonicalName(), str));
        }
    }
}
