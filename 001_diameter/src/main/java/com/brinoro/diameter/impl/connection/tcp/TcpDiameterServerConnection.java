/*
 * Listens on one local address for incoming Diameter TCP connections and turns each accepted
 * socket into a TcpDiameterConnection that shares this listener's logger. The server socket is
 * created and bound, with the given backlog, when the object is constructed. Callers then loop on
 * accept, and each call blocks until a peer arrives or the accept timeout expires.
 */
package com.brinoro.diameter.impl.connection.tcp;

import com.brinoro.diameter.config.DiameterProtocol;
import com.brinoro.diameter.impl.connection.DiameterConnection;
import com.brinoro.diameter.impl.connection.DiameterServerConnection;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.net.ip.IPServerSocketFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpDiameterServerConnection implements DiameterServerConnection {

  private final ServerSocket serverSocket;
  private final DiameterLogger logger;

  /**
   * Create a server socket bound to given address.
   */
  public TcpDiameterServerConnection(
      InetSocketAddress localAddress, int backlog, DiameterLogger logger) throws IOException {

    serverSocket =
        IPServerSocketFactory.getFactory()
            .createServerSocket(localAddress.getPort(), backlog, localAddress.getAddress());

    this.logger = logger;
  }

  public DiameterProtocol getProtocol() {
    return DiameterProtocol.TCP;
  }

  // interface --------------------------------------------------------------

  public DiameterConnection accept() throws IOException {

    // This call blocks; after setSoTimeout with a nonzero value it throws SocketTimeoutException
    // when no peer connects in time, and it fails once close has run.
    Socket socket = serverSocket.accept();

    // This constructor opens the streams at once, so the returned connection is ready for reads
    // and writes without a connect call.
    return new TcpDiameterConnection(socket, logger);
  }

  public InetSocketAddress getLocalAddress() {
    return (InetSocketAddress) serverSocket.getLocalSocketAddress();
  }

  public void setSoTimeout(int timeout) throws IOException {
    // The timeout bounds only how long accept waits; each accepted connection sets its own read
    // timeout through its setSoTimeout.
    serverSocket.setSoTimeout(timeout);
  }

  public void close() throws IOException {
    serverSocket.close();
  }

  public boolean isClosed() {
    return serverSocket.isClosed();
  }
}
