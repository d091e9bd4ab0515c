/*
 * Extra operations for transports that can use several local addresses on one connection: binding
 * one or many addresses and listing all local and remote endpoints.
 */
package com.brinoro.diameter.impl.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public interface MultiHomeConnection {
	void bindAddress(InetAddress inetAddress) throws IOException;
	void bindAddresses(InetAddress[] inetAddresses) throws IOException;
	InetSocketAddress[] getAllLocalAddresses() throws IOException;
	InetSocketAddress[] getAllRemoteAddresses() throws IOException;
}
