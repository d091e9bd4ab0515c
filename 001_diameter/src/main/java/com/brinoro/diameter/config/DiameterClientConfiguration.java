package com.brinoro.diameter.config;

import com.brinoro.diameter.logging.DiameterLogger;

import java.util.Timer;
import java.util.concurrent.Executor;

/**
 * Diameter client configuration.
 */
public class DiameterClientConfiguration extends DiameterConfiguration {
    /**
     * Remote host, port and realm are fixed at construction; the destination host stays null until
     * a non-empty value is passed to setOriginAndDestinationHost.
     */
    private final String remoteHost;
    private final int remotePort;
    private final String remoteRealm;
    private String destinationHost;

    /**
     * Constructs DiameterClientConfiguration.
     * @param logger                diameter library logger
     * @param executor              executor
     * @param threadPerRequest      whether a thread per request will be used while sending it
     * @param timer                 timer
     * @param localHost             local Diameter host
     * @param localPort             local Diameter port
     * @param localRealm            local Diameter realm
     * @param remoteHost            remote host
     * @param remotePort            remote port
     * @param remoteRealm           remote realm
     * @param vendorId              vendor id
     * @param productName           product name
     */
    public DiameterClientConfiguration(
        final DiameterLogger logger,
        final Executor executor,
        final boolean threadPerRequest,
        final Timer timer,
        final String localHost,
        final int localPort,
        final String localRealm,
        final String remoteHost,
        final int remotePort,
        final String remoteRealm,
        final long vendorId,
        final String productName) {
        super(logger, executor, threadPerRequest, timer, localHost, localPort, localRealm, vendorId, productName);

        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        this.remoteRealm = remoteRealm;
    }

    /**
     * Constructs DiameterClientConfiguration with the defaults.
     * @param localHost             local Diameter host
     * @param localPort             local Diameter port
     * @param localRealm            local Diameter realm
     * @param remoteHost            remote host
     * @param remotePort            remote port
     * @param remoteRealm           remote realm
     * @param vendorId              vendor id
     * @param productName           product name
     */
    public DiameterClientConfiguration(
        final String localHost,
        final int localPort,
        final String localRealm,
        final String remoteHost,
        final int remotePort,
        final String remoteRealm,
        final long vendorId,
        final String productName
    ) {
        // Defaults are a null logger, executor and timer, with threadPerRequest false.
        this(null, null, false, null, localHost, localPort, localRealm, remoteHost, remotePort, remoteRealm, vendorId, productName);
    }

    /**
     * Sets origin and destination host.
     * @param originHost        origin host
     * @param destinationHost   destination host
     */
    public void setOriginAndDestinationHost(
        final String originHost,
        final String destinationHost
    ) {
        // A null or empty argument leaves the current value as it is, so this method can set a
        // host but never clear one. Each host is checked on its own.
        if (originHost != null && originHost.length() > 0) {
            setOriginHost(originHost);
        }

        if (destinationHost != null && destinationHost.length() > 0) {
            this.destinationHost = destinationHost;
        }
    }

    /**
     * Gets remote host.
     * @return  remote host
     */
    public String getRemoteHost() {
        return remoteHost;
    }

    /**
     * Gets remote port.
     * @return  remote port
     */
    public int getRemotePort() {
        return remotePort;
    }

    /**
     * Gets remote realm.
     * @return  remote realm
     */
    public String getRemoteRealm() {
        return remoteRealm;
    }

    /**
     * Gets destination host.
     * @return  destination host
     */
    public String getDestinationHost() {
        // Null until a non-empty destination host has been set.
        return destinationHost;
    }
}
