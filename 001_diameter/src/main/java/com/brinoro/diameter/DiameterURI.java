package com.brinoro.diameter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A DiameterURI (RFC 6733 4.3.1): "aaa://" or "aaas://", an FQDN, an optional port and optional
 * transport and protocol parameters.
 */
public final class DiameterURI {

    private static final Pattern URI = Pattern.compile(
            "aaas?://[A-Za-z0-9]([A-Za-z0-9.-]*[A-Za-z0-9])?(:(\\d{1,5}))?"
            + "(;transport=(tcp|sctp|udp))?(;protocol=(diameter|radius|tacacs\\+))?");

    private final String text;

    /**
     * @throws IllegalArgumentException when the text is not a DiameterURI
     */
    public DiameterURI(String text) {
        Matcher m = URI.matcher(text);
        if (!m.matches() || (m.group(3) != null && Integer.parseInt(m.group(3)) > 65535)) {
            throw new IllegalArgumentException("Not a DiameterURI: " + text);
        }
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
