/*
 * Stand-in for the maker's socket library (com.brinoro.net.ip), which cannot be had: a small
 * working replacement over plain java.net sockets, with only the members the library calls.
 */
package com.brinoro.net.ip;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class IPSocketFactory {

    private static final IPSocketFactory FACTORY = new IPSocketFactory();

    public static IPSocketFactory getFactory() {
        return FACTORY;
    }

    /**
     * @return a new unbound, unconnected socket
     */
    public Socket createSocket() {
        return new Socket();
    }

    /**
     * Binds the socket to the local address and port (0 for any port).
     */
    public void bindSocket(Socket socket, InetAddress address, int port) throws IOException {
        socket.bind(new InetSocketAddress(address, port));
    }
}
