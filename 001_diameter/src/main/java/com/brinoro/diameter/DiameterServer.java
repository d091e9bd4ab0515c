package com.brinoro.diameter;

import com.brinoro.diameter.config.DiameterConfiguration;
import com.brinoro.diameter.config.DiameterProtocol;
import com.brinoro.diameter.config.DiameterSctpConfiguration;
import com.brinoro.diameter.impl.AvpDataException;
import com.brinoro.diameter.impl.DiameterPeerImpl;
import com.brinoro.diameter.impl.connection.DiameterConnection;
import com.brinoro.diameter.impl.connection.DiameterConnectionFactory;
import com.brinoro.diameter.impl.connection.DiameterServerConnection;
import com.brinoro.diameter.impl.dictionary.Dictionary;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.diameter.message.MessageFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class for holding the server side of connections in the Diameter protocol.
 * 
 * <p>
 * Main purpose of this class is to configure the {@link LocalDiameterNode
 * local node} while waiting for connections from 3rd parties.
 * </p>
 * 
 * <p>
 * Once a connection is established the class properly registers a new Diameter
 * peer and starts it.
 * </p>
 * 
 * @see DiameterConfiguration
 * @see DiameterPeer
 */
public class DiameterServer implements Runnable {
	/**
	 * Socket backlog used for server socket creation.
	 */
	private static final int SERVER_SOCKET_BACKLOG = Integer.valueOf(System
			.getProperty("brinoro.diameter.serverSocketBacklog", "50"));

	/**
	 * Master configuration used during creation of this server object. Contains
	 * necessary references, such as (but not limited to) logger, executor,
	 * protocol info, ...
	 */
	private final DiameterConfiguration config;

	/**
	 * Our own default logger.
	 */
	private final DiameterLogger logger;

	/**
	 * Running state.
	 */
	private final AtomicBoolean running;

	/**
	 * Connection instance providing accept() method with which we will listen
	 * for connections from the outside world.
	 */
	private DiameterServerConnection serverConnection;

	/**
	 * Object for the local diameter node. All client peers will branch out from
	 * this node as the starting point!
	 */
	private LocalDiameterNode localNode;

	/**
	 * Main class constructor.
	 * 
	 * <p>
	 * Configures the local node based on the provided configuration. Keep in
	 * mind this function will make the changes globally so keep your
	 * applications separated.
	 * </p>
	 * 
	 * @param config
	 *            configuration to use
	 * @throws DiameterException
	 *             when encountered a problem while configuring the node
	 * @see #stop()
	 * @see #start()
	 */
	public DiameterServer(DiameterConfiguration config)
			throws DiameterException {
		// The constructor already binds the server connection through doInit. start() only begins
		// accepting.
		this.config = config;
		logger = config.getLogger();
		// Starts false, so run() does nothing useful until start() sets it.
		running = new AtomicBoolean(false);
		doInit(config);
	}

	/**
	 * Get local node.
	 * 
	 * @return local node
	 */
	public LocalDiameterNode getLocalNode() {
		return localNode;
	}

	/**
	 * Get message factory.
	 * 
	 * @return message factory the server is configured with
	 */
	public MessageFactory getMessageFactory() {
		return localNode.getMessageFactory();
	}

	/**
	 * Get logger.
	 * 
	 * @return logger
	 */
	public DiameterLogger getLogger() {
		return logger;
	}

	/**
	 * Start this Diameter server.
	 * 
	 * <p>
	 * Will attach itself to the executor in order to run and listen for
	 * incoming peer connections.
	 * </p>
	 * 
	 * @see #stop()
	 */
	public void start() {
		// A repeated start only logs, so a second listener is not submitted to the executor.
		if (running.get()) {
			logger.debug("Server already running");
			return;
		}
		// update running state
		running.set(true);
		// set our own server thread into the configured executor
		config.getExecutor().execute(this);
	}

	/**
	 * Stop this Diameter server.
	 * 
	 * @see #start()
	 */
	public void stop() {
		// Peers are stopped first. running is cleared before the close, so the IOException that
		// the blocked accept() then throws is not logged as an error.
		if (running.get()) {
			// need to stop the node and all its connected peers
			localNode.stopAllPeers();
			// finally release the connection and stop the server from listening
			running.set(false);
			try {
				// A failure while closing is ignored; the server is treated as stopped either way.
				serverConnection.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Initialise local node object.
	 * <p>
	 * Will set singleton dictionary to use the provided logger.
	 * </p>
	 * 
	 * @param config
	 *            configuration to use
	 * @throws DiameterException
	 *             when unexpected network error occurs
	 */
	private void doInit(DiameterConfiguration config) throws DiameterException {
		// init dictionary
		Dictionary.getInstance().init(logger);
		// create local node
		localNode = new LocalDiameterNode(config.getOriginHost(), config
				.getLocalHost(), config.getLocalRealm(), config.getVendorId(),
				config.getProductName(), config.getProtocol(), config
						.getExecutor(), config.getThreadPerRequest(), config
						.getLogger());
		if (config.getProtocol() == DiameterProtocol.SCTP) {
			DiameterSctpConfiguration sctpConfiguration = config
					.getSctpConfiguration();
			// set all local addresses
			localNode.setAdditionalAddresses(sctpConfiguration
					.getLocalAddresses());
		}
		// create the server connection
		try {
			// Binds to the local node's resolved address. Port 0 lets the system pick a free port.
			InetSocketAddress addr = new InetSocketAddress(
					localNode.getAddress(), config.getLocalPort());
			serverConnection = DiameterConnectionFactory.createServerConnection(
					config.getProtocol(), addr,
					config.getSctpConfiguration(), SERVER_SOCKET_BACKLOG, logger);

			// set port to whatever was used (in case we use '0' -> any port)
			addr = serverConnection.getLocalAddress();
			// Records the port actually bound; for example, configured 0 bound to 38612 makes
			// getLocalNode().getPort() return 38612.
			localNode.setPort(addr.getPort());
		} catch (IOException ioe) {
			throw new DiameterException("Can not create server connection", ioe);
		}
	}

	/**
	 * Delegates to the local node.
	 */
	public long[] getByteCounts() {
		return localNode.getByteCounts();
	}

	/**
	 * Server listen method.
	 * 
	 * <p>
	 * Assumption is that we will listen for peers on a separate thread.
	 * </p>
	 */
	@Override
	public void run() {
		logger.info("Diameter server node started: {0}", localNode);
		try {
			// Each accepted connection is handed to the executor, so reading a slow client's CER
			// does not hold up accept(). Any IOException ends the loop and stops listening.
			while (running.get()) {
				// block and wait for connection
				DiameterConnection connection = serverConnection.accept();
				logger.debug("Received connection from: {0}", connection);
				// establish the peer on a separate thread
				config.getExecutor().execute(new ConnectionEstablisher(
						connection));
			}
		} catch (IOException e) {
			// important to check if we were terminated
			if (running.get()) {
				// After stop() closes the socket, the exception is expected and not logged.
				logger.error("Error listening for peer", e);
			}
		}
	}

	/**
	 * Utility runnable class which understands how to establish a connection
	 * with a remote client.
	 * 
	 * <p>
	 * Before creating a new peer, we must make sure this client is giving us
	 * valid diameter messages.
	 * </p>
	 * 
	 */
	private class ConnectionEstablisher implements Runnable {
		/**
		 * Opened connection with a client.
		 */
		private DiameterConnection connection;

		/**
		 * Construct this runnable.
		 * 
		 * @param connection
		 *            accepted connection with a client
		 */
		ConnectionEstablisher(DiameterConnection connection) {
			this.connection = connection;
		}

		/**
		 * Read the Capabilities-Exchange-Request message from the stream.
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			try {
				// read next message
				DiameterMessage cer = connection.readMessage();
				if (logger.isDebugEnabled()) {
					logger.debug("Read message:\n{0}", DiameterUtil
							.messageToString(cer, Dictionary.getInstance()));
				}
				// validate
				if (cer.getCommandCode() != 257) {
					// Only a Capabilities-Exchange-Request (command code 257) may open a peer.
					// Anything else ends handling before a peer exists.
					throw new DiameterException(
							"Did not receive expected (CER) message: " + cer);
				}
				// get remote host name and port
				InetSocketAddress address = connection.getRemoteAddress();
				if (address == null) {
					throw new DiameterException(
							"Remote peer IP address unknown");
				}
				// getHostString does not trigger a reverse lookup. The string is resolved again by
				// DiameterNode.
				String remoteHost = address.getHostString();
				int remotePort = address.getPort();
				// get host identity (Origin-Host) and realm (Origin-Realm)
				// from the message
				String remoteHostIdentity = cer.getAvps()
						.getAvp(264).getOctetString();
				// Origin-Host (264) and Origin-Realm (296) become the remote node's identity and
				// realm.
				String remoteRealm = cer.getAvps().getAvp(296)
						.getOctetString();
				// construct remote node and peer
				DiameterNode remoteNode = new DiameterNode(remoteHostIdentity,
						remoteHost, remotePort, remoteRealm, config
								.getProtocol());
				// The peer is added to the node before it receives the connection and before its
				// reader starts on the executor. The client follows the same order.
				DiameterPeerImpl peer = new ServerDiameterPeer(localNode,
						remoteNode);

				// add to local node
				localNode.addPeer(peer);

				// init with the connection and cer message
				peer.acceptConnection(connection, cer);

				// now we can start
				config.getExecutor().execute(peer);
				if (logger.isDebugEnabled()) {
					logger.debug("Peer initiated and started: {0}", peer);
				}

			} catch (IOException | AvpDataException | DiameterException e) {
				// Failures only affect this connection, which is closed. The accept loop keeps
				// running.
				logger.error("Error creating peer", e);
				try {
					connection.close();
				} catch (IOException ignored) {
					// already failed
				}
			}
		}
	}

	/**
	 * Class for our own disconnect handling.
	 * 
	 * <p>
	 * We need to remove the peer from the local node we are holding it from!
	 * </p>
	 * 
	 */
	private class ServerDiameterPeer extends DiameterPeerImpl {
		ServerDiameterPeer(LocalDiameterNode localNode, DiameterNode remoteNode) {
			super(localNode, remoteNode, config.getProtocol(), config
					.getSctpConfiguration(), config.getTimer(), config
					.getLogger());
		}

		/**
		 * Removes itself from the local node on disconnect, so stopAllPeers no longer reaches a
		 * dead peer.
		 */
		@Override
		public void disconnect() {
			// let the peer do it's logic
			super.disconnect();
			// finally remove from local node
			localNode.removePeer(this);
		}
	}

}
