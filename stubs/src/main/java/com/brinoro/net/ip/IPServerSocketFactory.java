/*
 * Stand-in for the maker's socket library (com.brinoro.net.ip), which cannot be had: a small
 * working replacement over plain java.net server sockets, with only the members the library calls.
 */
package com.brinoro.net.ip;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class IPServerSocketFactory {

    private static final IPServerSocketFactory FACTORY = new IPServerSocketFactory();

    public static IPServerSocketFactory getFactory() {
        return FACTORY;
    }

    /**
     * @return a server socket listening on the address and port (0 for any port)
     */
    public ServerSocket createServerSocket(int port, int backlog, InetAddress address) throws IOException {
        return new ServerSocket(port, backlog, address);
    }
}
