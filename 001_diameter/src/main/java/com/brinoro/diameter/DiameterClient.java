package com.brinoro.diameter;

import com.brinoro.diameter.config.DiameterClientConfiguration;
import com.brinoro.diameter.config.DiameterProtocol;
import com.brinoro.diameter.config.DiameterSctpConfiguration;
import com.brinoro.diameter.impl.DiameterPeerImpl;
import com.brinoro.diameter.impl.dictionary.Dictionary;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.diameter.message.MessageFactory;

/**
 * Class for clients of the Diameter protocol.
 * 
 * <p>
 * Main purpose of this class is to create the necessary peer object and to hand
 * control over to it. Using this you can start a connection to a remote peer.
 * </p>
 * 
 * <p>
 * For servers please use {@link DiameterServer}.
 * </p>
 * 
 * @see DiameterConfiguration
 * @see DiameterPeer
 */
public class DiameterClient {
	/**
	 * Peer used by this application.
	 */
	private DiameterPeerImpl peer;
	private final DiameterLogger logger;

	/**
	 * Main class constructor.
	 * 
	 * <p>
	 * Configures local node and remote node based on the provided
	 * configuration. Keep in mind this function will make the changes globally
	 * so keep your applications separated.
	 * </p>
	 * 
	 * @param config
	 *            configuration to use
	 * @throws DiameterException
	 *             when encountered a problem while configuring the node
	 * @see #stop(int)
	 * @see #start(AvpSet, int)
	 */
	public DiameterClient(DiameterClientConfiguration config)
			throws DiameterException {
		// Final field, so it must be set in the constructor. doInit reads the logger from config
		// itself.
		this.logger = config.getLogger();
		// doInit hands the logger to the shared Dictionary singleton, so this affects every client
		// and server in the JVM. If it throws, no client is returned, so peer is set in every
		// constructed instance.
		doInit(config);
	}

	/**
	 * Get local node.
	 * 
	 * @return local node
	 */
	public LocalDiameterNode getLocalNode() {
		// peer is assigned in doInit, so these accessors never see it unset after construction.
		return peer.getLocalNode();
	}

	/**
	 * Get remote node.
	 * 
	 * @return remote node
	 */
	public DiameterNode getRemoteNode() {
		return peer.getRemoteNode();
	}

	/**
	 * Get message factory.
	 * 
	 * @return message factory the client is configured with
	 */
	public MessageFactory getMessageFactory() {
		return peer.getLocalNode().getMessageFactory();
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
	 * Connect to remote Diameter peer.
	 * 
	 * <p>
	 * If we had an issue connecting to remote peer we throw exception.
	 * Otherwise (success) we return the message exchanged with the remote peer.
	 * </p>
	 * 
	 * @param cerAvps
	 *            Capabilities-Exchange-Request AvpSet
	 * @param timeout
	 *            timeout used when waiting for response
	 * @return remote peer capabilities
	 * @throws DiameterException
	 *             when failed to complete the start (error connecting to server
	 *             or failed to exchange capabilities)
	 * 
	 * @see #stop(int)
	 */
	public DiameterMessage start(AvpSet cerAvps, int timeout)
			throws DiameterException {
		// The peer's reader was already submitted to the executor in doInit. This call opens the
		// connection and performs the capabilities exchange, waiting up to timeout for the answer.
		return peer.connectToServer(cerAvps, timeout);
	}

	/**
	 * Stop Diameter peer.
	 * 
	 * @param timeout
	 *            timeout used when waiting for response
	 * @return received answer
	 * @exception DiameterException
	 *                when encountered unrecoverable error
	 */
	public DiameterMessage stop(int timeout) throws DiameterException {
		return peer.stop(timeout);
	}

	/**
	 * Returns the peer's counts of sent and received bytes.
	 */
	public long[] getByteCounts() {
		return peer.getByteCounts();
	}

	/**
	 * Send Diameter request.
	 * 
	 * @param request
	 *            request to send
	 * @param timeout
	 *            timeout to wait for the response
	 * @return received answer
	 * @throws DiameterException
	 *             when encountered an unrecoverable error while dealing with
	 *             peer (either sending or waiting for response)
	 */
	public DiameterMessage sendRequest(DiameterMessage request, int timeout)
			throws DiameterException {
		return peer.sendRequest(request, timeout);
	}

	/**
	 * Send Diameter answer.
	 * 
	 * @param answer
	 *            answer to send
	 * @throws DiameterException
	 *             when encountered an unrecoverable error while dealing with
	 *             peer
	 */
	public void sendAnswer(DiameterMessage answer) throws DiameterException {
		peer.sendAnswer(answer);
	}

	/**
	 * Close this Diameter client.
	 */
	public void close() {
		if (peer != null) {
			peer.close();
		}
	}

	/**
	 * Initialise local and remote node objects.
	 * 
	 * <p>
	 * Will set singleton dictionary to use the provided logger!
	 * </p>
	 * 
	 * @param config
	 *            configuration to use
	 * @throws DiameterException
	 *             when a node can not be created
	 */
	private void doInit(DiameterClientConfiguration config)
			throws DiameterException {
		// init dictionary
		Dictionary.getInstance().init(config.getLogger());
		// init local node
		LocalDiameterNode localNode = new LocalDiameterNode(config
				.getOriginHost(), config.getLocalHost(), config.getLocalRealm(),
				config.getVendorId(), config.getProductName(),
				config.getProtocol(), config.getExecutor(), config
						.getThreadPerRequest(), config.getLogger());
		// Only SCTP gets the extra local addresses for multihoming. Other protocols use just the
		// single resolved local address.
		if (config.getProtocol() == DiameterProtocol.SCTP) {
			// For SCTP the configuration must supply an SCTP section, because it is dereferenced
			// without a check.
			DiameterSctpConfiguration sctpConfiguration = config
					.getSctpConfiguration();
			// set all local addresses
			localNode.setAdditionalAddresses(sctpConfiguration
					.getLocalAddresses());
		}
		// init remote node
		DiameterNode remoteNode = new DiameterNode(config.getDestinationHost(),
				config.getRemoteHost(), config.getRemotePort(), config
						.getRemoteRealm(), config.getProtocol());
		// finally create the peer
		peer = new DiameterPeerImpl(localNode, remoteNode, config.getProtocol(),
				config.getSctpConfiguration(), config.getTimer(), config
						.getLogger());
		// add peer into the node
		localNode.addPeer(peer);
		// start the peer reader after we added it to the node
		config.getExecutor().execute(peer);
	}
}
