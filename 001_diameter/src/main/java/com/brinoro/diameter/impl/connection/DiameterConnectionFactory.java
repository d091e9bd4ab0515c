/*
 * Picks the concrete transport for Diameter client and server connections from a DiameterProtocol
 * value. TCP yields the Tcp implementations and SCTP the Sctp ones, which alone receive the SCTP
 * configuration. The server variant also passes the listen backlog through unchanged.
 */
package com.brinoro.diameter.impl.connection;

import com.brinoro.diameter.config.DiameterProtocol;
import com.brinoro.diameter.config.DiameterSctpConfiguration;
import com.brinoro.diameter.impl.connection.sctp.SctpDiameterConnection;
import com.brinoro.diameter.impl.connection.sctp.SctpDiameterServerConnection;
import com.brinoro.diameter.impl.connection.tcp.TcpDiameterConnection;
import com.brinoro.diameter.impl.connection.tcp.TcpDiameterServerConnection;
import com.brinoro.diameter.logging.DiameterLogger;

import java.io.IOException;
import java.net.InetSocketAddress;

public class DiameterConnectionFactory {
	public static DiameterConnection createClientConnection(DiameterProtocol protocol, InetSocketAddress localAddress,
			DiameterSctpConfiguration sctpConfiguration, DiameterLogger logger) throws IOException {
		// Any protocol other than TCP or SCTP reaches the default branch and fails with an
		// IOException instead of returning null; a null protocol makes the switch itself throw
		// NullPointerException.
		switch (protocol){
			case TCP:
				return new TcpDiameterConnection(localAddress, logger);
			case SCTP:
				return new SctpDiameterConnection(localAddress, sctpConfiguration, logger);
			default:
				throw new IOException("Protocol not supported");
		}
	}
	
	public static DiameterServerConnection createServerConnection(DiameterProtocol protocol,
			InetSocketAddress localAddress, DiameterSctpConfiguration sctpConfiguration, int backlog,
			DiameterLogger logger) throws IOException {
		// Mirrors the client switch: the same two protocols are supported, and backlog goes to
		// whichever server implementation is built.
		switch (protocol){
			case TCP:
				return new TcpDiameterServerConnection(localAddress, backlog, logger);
			case SCTP:
				return new SctpDiameterServerConnection(localAddress, sctpConfiguration, backlog, logger);
			default:
				throw new IOException("Protocol not supported");
		}
	}
}
