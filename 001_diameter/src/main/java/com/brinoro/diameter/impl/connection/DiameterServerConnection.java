/*
 * Listening side of a Diameter transport: accept returns a DiameterConnection for an incoming
 * peer, alongside address, timeout and close controls for the listener.
 */
package com.brinoro.diameter.impl.connection;

import com.brinoro.diameter.config.DiameterProtocol;

import java.io.IOException;
import java.net.InetSocketAddress;

public interface DiameterServerConnection {
	DiameterProtocol getProtocol();
	DiameterConnection accept() throws IOException;

	InetSocketAddress getLocalAddress();
	void setSoTimeout(int timeout) throws IOException;
	void close() throws IOException;
	boolean isClosed();
}
