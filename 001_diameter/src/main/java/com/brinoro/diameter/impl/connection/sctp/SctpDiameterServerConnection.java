/*
 * Listens for incoming SCTP associations on a blocking server channel bound to a primary address
 * plus any extra configured local addresses, and wraps each accepted channel in an
 * SctpDiameterConnection. The stream limits are set before binding so every accepted association
 * uses them. Remote addresses are not available on the listener, and setSoTimeout has no effect,
 * so accept waits until a peer connects or the channel is closed.
 */
package com.brinoro.diameter.impl.connection.sctp;

import com.brinoro.diameter.config.DiameterProtocol;
import com.brinoro.diameter.config.DiameterSctpConfiguration;
import com.brinoro.diameter.impl.connection.DiameterConnection;
import com.brinoro.diameter.impl.connection.DiameterServerConnection;
import com.brinoro.diameter.impl.connection.MultiHomeConnection;
import com.brinoro.diameter.logging.DiameterLogger;
import com.sun.nio.sctp.SctpChannel;
import com.sun.nio.sctp.SctpServerChannel;
import com.sun.nio.sctp.SctpStandardSocketOptions;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Set;

/**
 * Class for listening to incoming SCTP connections
 */
public class SctpDiameterServerConnection implements DiameterServerConnection, MultiHomeConnection {

  private final InetSocketAddress primaryAddress;
  private final SctpServerChannel serverChannel;
  private final DiameterSctpConfiguration sctpConfiguration;
  private final DiameterLogger logger;

  public SctpDiameterServerConnection(InetSocketAddress localAddress,
                                      DiameterSctpConfiguration sctpConfiguration,
                                      int backlog,
                                      DiameterLogger logger) throws IOException {

    // Kept as given and handed to every accepted connection as its local address, even when the
    // listener is also bound to other addresses.
    primaryAddress = localAddress;
    try {
      serverChannel = SctpServerChannel.open();
      this.sctpConfiguration = sctpConfiguration;
      // Blocking mode makes accept() wait for a peer instead of returning null.
      serverChannel.configureBlocking(true);
    } catch (UnsupportedOperationException e) {
      throw new IOException("SCTP is not supported", e);
    }
    this.logger = logger;

    initOptions(sctpConfiguration);

    try {
      // A failure on the primary address is logged and rethrown, which leaves the opened server
      // channel open; failures on extra addresses are only logged.
      serverChannel.bind(localAddress, backlog);
    } catch (IOException e) {
      logger.error("Can not bind to primary local address: " + localAddress, e);
      throw e;
    }
    if (sctpConfiguration.getLocalAddresses() != null &&
        sctpConfiguration.getLocalAddresses().length > 0) {
      // Additional "local adresses" see sctp_bindx in SCTP docs
      for (InetAddress address : sctpConfiguration.getLocalAddresses()) {
        try {
          serverChannel.bindAddress(address);
        } catch (IOException e) {
          logger.error("Can not bind to local address: " + address, e);
        }
      }
    }
    if (logger.isDebugEnabled()) {
      logger.debug("SCTP server channel bound to local addresses (backlog=" + backlog + "):");
      for (SocketAddress socketAddress : serverChannel.getAllLocalAddresses()) {
        logger.debug(" " + socketAddress);
      }
    }

  }

  private void initOptions(DiameterSctpConfiguration sctpConfiguration) throws IOException {
    SctpStandardSocketOptions.InitMaxStreams streams = SctpStandardSocketOptions
        .InitMaxStreams
        .create(sctpConfiguration.getMaxInStreams(),sctpConfiguration.getMaxOutStreams());
    this.serverChannel.setOption(SctpStandardSocketOptions.SCTP_INIT_MAXSTREAMS, streams);
  }

  @Override
  public DiameterProtocol getProtocol() {
    return DiameterProtocol.SCTP;
  }

  /**
   * The accepted channel is passed to the incoming-connection constructor, which switches it to
   * non-blocking mode and reads its primary remote address.
   */
  public DiameterConnection accept() throws IOException {
    SctpChannel channel = serverChannel.accept();
    return new SctpDiameterConnection(channel, primaryAddress, sctpConfiguration,
        logger);
  }

  public InetSocketAddress getLocalAddress() {
    return primaryAddress;
  }

  /**
   * Has no effect, so accept() keeps blocking with no timeout.
   */
  public void setSoTimeout(int timeout) throws IOException {
    // Not supported for SCTP
  }

  public void close() throws IOException {
    serverChannel.close();
  }

  @Override
  public boolean isClosed() {
    return !serverChannel.isOpen();
  }

   public void bindAddress(InetAddress address) throws IOException {
    serverChannel.bindAddress(address);
  }

  public void bindAddresses(InetAddress[] addresses) throws IOException {
    for (InetAddress address : addresses)
      bindAddress(address);
  }

  /**
   * Keeps the order of the channel's address set and casts each entry to InetSocketAddress.
   */
  public InetSocketAddress[] getAllLocalAddresses() throws IOException {
    Set<SocketAddress> allLocalAddresses = serverChannel.getAllLocalAddresses();
    InetSocketAddress[] addresses = new InetSocketAddress[allLocalAddresses.size()];
    int i = 0;
    for (SocketAddress address : allLocalAddresses)
      addresses[i++] = (InetSocketAddress)address;
    return addresses;
  }

  public InetSocketAddress[] getAllRemoteAddresses() throws IOException {
    throw new UnsupportedOperationException("SctpDiameterServerConnection.getAllRemoteAddresses" +
        " not supported");
  }
}
