package com.brinoro.diameter.config;

import com.brinoro.diameter.logging.DiameterLogger;

import java.util.Timer;
import java.util.concurrent.Executor;

/**
 * Diameter configuration.
 */
public class DiameterConfiguration implements Cloneable {
    /**
     * Logger, executor, threadPerRequest, timer, local host, origin host, protocol and SCTP
     * settings can be replaced through setters. Local port, realm, vendor id and product name are
     * fixed once constructed.
     */
    private DiameterLogger logger;
    private Executor executor;
    private boolean threadPerRequest;
    private Timer timer;
    private String localHost;
    private final int localPort;
    private final String localRealm;
    private final long vendorId;
    private final String productName;
    private String originHost;
    /**
     * New configurations use TCP unless setProtocol is called.
     */
    private DiameterProtocol protocol = DiameterProtocol.TCP;
    /**
     * Stays null until setSctpConfiguration is called; nothing here fills it when the protocol is
     * set to SCTP.
     */
    private DiameterSctpConfiguration sctpConfiguration;

    /**
     * Constructs DiameterConfiguration.
     * @param logger                diameter library logger
     * @param executor              executor
     * @param threadPerRequest      whether a thread per request will be used while sending it
     * @param timer                 timer
     * @param localHost             local Diameter host
     * @param localPort             local Diameter port
     * @param localRealm            local Diameter realm
     * @param vendorId              vendor id
     * @param productName           product name
     */
    public DiameterConfiguration(
        final DiameterLogger logger,
        final Executor executor,
        final boolean threadPerRequest,
        final Timer timer,
        final String localHost,
        final int localPort,
        final String localRealm,
        final long vendorId,
        final String productName) {
        this.logger = logger;
        this.executor = executor;
        this.threadPerRequest = threadPerRequest;
        this.timer = timer;
        this.localHost = localHost;
        this.localPort = localPort;
        this.localRealm = localRealm;
        this.vendorId = vendorId;
        this.productName = productName;
    }

    /**
     * Constructs DiameterConfiguration with the defaults.
     * @param localHost             local Diameter host
     * @param localPort             local Diameter port
     * @param localRealm            local Diameter realm
     * @param vendorId              vendor id
     * @param productName           product name
     */
    public DiameterConfiguration(final String localHost, final int localPort, final String localRealm, final long vendorId, final String productName) {
        // Defaults are a null logger, executor and timer, with threadPerRequest false.
        this(null, null, false, null, localHost, localPort, localRealm, vendorId, productName);
    }

    /**
     * Gets diameter library logger.
     * @return  diameter library logger object
     */
    public DiameterLogger getLogger() {
        return logger;
    }

    /**
     * Sets diameter library logger.
     * @param logger    diameter library logger
     */
    public void setLogger(final DiameterLogger logger) {
        this.logger = logger;
    }

    /**
     * Gets executor object.
     * @return  executor object
     */
    public Executor getExecutor() {
        return executor;
    }

    /**
     * Sets executor object.
     * @param executor  executor
     */
    public void setExecutor(final Executor executor) {
        this.executor = executor;
    }

    /**
     * Gets will threads be per request.
     * @return  will threads be per request
     */
    public boolean getThreadPerRequest() {
        return threadPerRequest;
    }

    /**
     * Sets will threads be per request.
     * @param threadPerRequest  will threads be per request
     */
    public void setThreadPerRequest(final boolean threadPerRequest) {
        this.threadPerRequest = threadPerRequest;
    }

    /**
     * Gets timer.
     * @return  timer
     */
    public Timer getTimer() {
        return timer;
    }

    /**
     * Sets timer.
     * @param timer timer
     */
    public void setTimer(final Timer timer) {
        this.timer = timer;
    }

    /**
     * Gets local Diameter host
     * @return  local Diameter host
     */
    public String getLocalHost() {
        return localHost;
    }

    /**
     * Sets local Diameter host
     * @param localHost local Diameter host
     */
    public void setLocalHost(final String localHost) {
        this.localHost = localHost;
    }

    /**
     * Gets local Diameter port
     * @return  local Diameter port
     */
    public int getLocalPort() {
        return localPort;
    }

    /**
     * Gets local Diameter realm
     * @return  local Diameter realm
     */
    public String getLocalRealm() {
        return localRealm;
    }

    /**
     * Gets vendor id
     * @return  vendor id
     */
    public long getVendorId() {
        return vendorId;
    }

    /**
     * Gets product name
     * @return  product name
     */
    public String getProductName() {
        return productName;
    }

    /**
     * Gets origin host
     * @return  origin host
     */
    public String getOriginHost() {
        return originHost;
    }

    /**
     * Sets origin host
     * @param originHost    origin host
     */
    public void setOriginHost(final String originHost) {
        this.originHost = originHost;
    }

    /**
     * Gets diameter protocol
     * @return  diameter protocol
     */
    public DiameterProtocol getProtocol() {
        return protocol;
    }

    /**
     * Sets diameter protocol
     * @param protocol  diameter protocol
     */
    public void setProtocol(final DiameterProtocol protocol) {
        this.protocol = protocol;
    }

    /**
     * Gets SCTP configuration
     * @return  SCTP configuration
     */
    public DiameterSctpConfiguration getSctpConfiguration() {
        return sctpConfiguration;
    }

    /**
     * Sets SCTP configuration
     * @param sctpConfiguration  SCTP configuration
     */
    public void setSctpConfiguration(final DiameterSctpConfiguration sctpConfiguration) {
        this.sctpConfiguration = sctpConfiguration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone() {
        try {
            // Object.clone makes a shallow copy. The clone shares the same logger, executor, timer
            // and SCTP configuration objects, and subclass fields are copied the same way.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so Object.clone does not throw here. Wrapping the
            // checked exception lets callers skip the try block.
            throw new RuntimeException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The SCTP configuration is not included. The origin host is printed only when set, while
        // other null fields print as "null".
        final StringBuilder sb = new StringBuilder();
        sb.append("DiameterConfiguration");
        sb.append("{logger=").append(logger);
        sb.append(", executor=").append(executor);
        sb.append(", threadPerRequest=").append(threadPerRequest);
        sb.append(", timer=").append(timer);
        sb.append(", localHost='").append(localHost).append('\'');
        sb.append(", localPort=").append(localPort);
        sb.append(", localRealm='").append(localRealm).append('\'');
        sb.append(", vendorId=").append(vendorId);
        sb.append(", productName='").append(productName).append('\'');
        
        if (originHost != null) {
            sb.append(", originHost='").append(originHost).append('\'');
        }
        sb.append(", protocol='").append(protocol).append('\'');
        sb.append('}');

        return sb.toString();
    }
}
