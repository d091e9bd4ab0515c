/*
 * Abstracts one Diameter peer connection over a transport: it connects to a remote address with a
 * timeout, exchanges whole DiameterMessage objects through writeMessage and readMessage, and
 * reports its endpoints and closed state.
 */
package com.brinoro.diameter.impl.connection;

import com.brinoro.diameter.config.DiameterProtocol;
import com.brinoro.diameter.impl.AvpDataException;
import com.brinoro.diameter.message.DiameterMessage;

import java.io.IOException;
import java.net.InetSocketAddress;

public interface DiameterConnection {
	DiameterProtocol getProtocol();

	void connect(InetSocketAddress remoteAddress, int timeout) throws IOException;
	InetSocketAddress getLocalAddress();
	InetSocketAddress getRemoteAddress() throws IOException;
	void setSoTimeout(int timeout) throws IOException;
	void close() throws IOException;
	boolean isClosed();
	void writeMessage(DiameterMessage message) throws IOException, AvpDataException;
	DiameterMessage readMessage() throws IOException, AvpDataException;
}
