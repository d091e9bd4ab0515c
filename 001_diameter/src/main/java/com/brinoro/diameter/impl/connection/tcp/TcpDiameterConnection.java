/*
 * Wraps one TCP socket as a Diameter connection, and whole messages pass through
 * DiameterMarshaller over buffered data streams. There are two ways to build one. The client path
 * creates and binds an unconnected socket, and connect must then run before any message I/O. The
 * server path receives an already accepted socket and opens its streams at once. Address queries
 * return one-element sets, since a TCP socket has a single local and a single remote endpoint, and
 * binding extra addresses always throws.
 */
package com.brinoro.diameter.impl.connection.tcp;

import com.brinoro.diameter.config.DiameterProtocol;
import com.brinoro.diameter.impl.AvpDataException;
import com.brinoro.diameter.impl.DiameterMarshaller;
import com.brinoro.diameter.impl.connection.DiameterConnection;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.net.ip.IPSocketFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

public class TcpDiameterConnection implements DiameterConnection {

  private final Socket socket;
  private final DiameterLogger logger;

  /**
   * These stay null on the client path until connect succeeds, so connect must come before
   * readMessage and writeMessage.
   */
  private DataInputStream in;
  private DataOutputStream out;

  /**
   * Construct a connection bound to specific local address.
   */
  public TcpDiameterConnection(InetSocketAddress localAddress, DiameterLogger logger) throws IOException {
    // The socket comes back unconnected; binding it here fixes the local address and port the peer
    // will see once connect runs.
    socket = IPSocketFactory.getFactory().createSocket();
    // apply local address to the socket
    IPSocketFactory.getFactory().bindSocket(socket, localAddress.getAddress(), localAddress.getPort());
    this.logger = logger;
  }

  /**
   * Constructor after server accepted connection.
   */
  public TcpDiameterConnection(Socket socket, DiameterLogger logger) throws IOException {
    this.socket = socket;
    this.logger = logger;
    in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
    out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
  }

  public DiameterProtocol getProtocol() {
    return DiameterProtocol.TCP;
  }

  // interface --------------------------------------------------------------

  public void connect(InetSocketAddress remoteAddress, int connectTimeout) throws IOException {
    socket.connect(remoteAddress, connectTimeout);

    in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
    out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
  }

  /**
   * TCP does not support binding multiple addresses.
   */
  public void bindAddress(InetAddress address) throws IOException {
    throw new IOException("multi-homing is not supported by TCP");
  }

  /**
   * TCP does not support binding multiple addresses.
   */
  public void bindAddresses(InetAddress[] addresses) throws IOException {
    throw new IOException("multi-homing is not supported by TCP");
  }

  public InetSocketAddress getLocalAddress() {
    // The cast holds because a plain Socket reports InetSocketAddress endpoints; the result is
    // null while the socket is unbound.
    return (InetSocketAddress) socket.getLocalSocketAddress();
  }

  public Set<InetSocketAddress> getAllLocalAddresses() throws IOException {
    // A capacity of one is enough for TCP's single endpoint; an unbound socket adds null, since
    // HashSet accepts it.
    Set<InetSocketAddress> addresses = new HashSet<InetSocketAddress>(1);
    addresses.add(getLocalAddress());
    return addresses;
  }

  public InetSocketAddress getRemoteAddress() throws IOException {
    return (InetSocketAddress) socket.getRemoteSocketAddress();
  }

  public Set<InetSocketAddress> getAllRemoteAddresses() throws IOException {
    Set<InetSocketAddress> addresses = new HashSet<InetSocketAddress>(1);
    // Before connect the remote address is null, so the set holds a single null entry.
    addresses.add(getRemoteAddress());
    return addresses;
  }

  public void setSoTimeout(int timeout) throws IOException {
    // With a nonzero timeout, a blocking read in readMessage ends with SocketTimeoutException
    // instead of waiting forever.
    socket.setSoTimeout(timeout);
  }

  public void close() throws IOException {
    socket.close();
  }

  public boolean isClosed() {
    return socket.isClosed();
  }

  public void writeMessage(DiameterMessage message) throws IOException, AvpDataException {
    try {
      DiameterMarshaller.marshalMessage(message, out);
      // The flush pushes the marshalled bytes out of the BufferedOutputStream; without it a
      // message could sit in the buffer.
      out.flush();
    } catch (Exception e) {
      // Every failure, including AvpDataException and runtime errors, is reported as an
      // IOException that carries only the original exception's text.
      throw new IOException("Unhandled error trying to send message: " + e);
    }
  }

  public DiameterMessage readMessage() throws IOException, AvpDataException {
    return DiameterMarshaller.unmarshalMessage(in);
  }

  public String toString() {
    try {
      if (socket == null || !socket.isConnected()) {
        return "TCP [unconnected]";
      } else {
        // Address lookups can fail once the socket is closed, so the catch below falls back to the
        // unconnected label.
        return "TCP [localaddr=" + getLocalAddress() + ",remoteaddr=" + getRemoteAddress() + "]";
      }
    } catch (Exception e) {
      return "TCP [unconnected]";
    }
  }

}
