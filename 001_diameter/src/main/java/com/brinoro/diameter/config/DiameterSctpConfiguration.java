package com.brinoro.diameter.config;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Diameter SCTP configuration.
 */
public class DiameterSctpConfiguration {
    /**
     * Stays null until setLocalAddresses gets a non-null array. Streams and ttl default to 0 and
     * unordered to false.
     */
    private InetAddress[] localAddresses;
    private int maxInStreams = 0;
    private int maxOutStreams = 0;
    private int ttl = 0;
    private boolean unordered = false;

    /**
     * Constructs DiameterSctpConfiguration.
     * @param localHosts            local IP(s)
     * @param maxInStreams          the maximum input streams
     * @param maxOutStreams         the maximum output streams
     * @param ttl                   the TTL to be used on the SCTP Association
     * @param unordered             is delivery of the messages unordered
     * @throws UnknownHostException unknown host
     */
    public DiameterSctpConfiguration(
        final String[] localHosts,
        final int maxInStreams,
        final int maxOutStreams,
        final int ttl,
        final boolean unordered
    ) throws UnknownHostException {
        // Addresses are resolved first, so an unknown host throws UnknownHostException and no
        // object is created.
        setLocalAddresses(localHosts);
        this.maxInStreams = maxInStreams;
        this.maxOutStreams = maxOutStreams;
        this.ttl = ttl;
        this.unordered = unordered;
    }

    /**
     * Sets local address(es).
     * @param localHosts            local address(es)
     * @throws UnknownHostException unknown host
     */
    public void setLocalAddresses(final String[] localHosts)
            throws UnknownHostException {
        // A null array keeps the previous addresses. Each name goes through InetAddress.getByName,
        // which may block on a name lookup.
        if (localHosts != null) {
            localAddresses = new InetAddress[localHosts.length];

            int i = 0;
            for (final String hostname : localHosts) {
                localAddresses[i++] = InetAddress.getByName(hostname);
            }
        }
    }

    /**
     * Gets local address(es).
     * @return  local address(es)
     */
    public InetAddress[] getLocalAddresses() {
        // Returns the stored array itself, so changes the caller makes to it show up here.
        return localAddresses;
    }

    /**
     * Gets the maximum input streams.
     * @return  the maximum input streams
     */
    public int getMaxInStreams() {
        return maxInStreams;
    }

    /**
     * Gets maximum output streams.
     * @return maximum output streams
     */
    public int getMaxOutStreams() {
        return maxOutStreams;
    }

    /**
     * Gets TTL to be used on the SCTP Association.
     * @return  TTL to be used on the SCTP Association
     */
    public int getTtl() {
        return ttl;
    }

    /**
     * Gets is delivery of the messages unordered.
     * @return  is delivery of the messages unordered
     */
    public boolean isUnordered() {
        return unordered;
    }
}
