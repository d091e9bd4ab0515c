package com.brinoro.diameter;

import com.brinoro.diameter.impl.DiameterPeerImpl;
import com.brinoro.diameter.message.DiameterMessage;

/**
 * Abstract class handling a set of Diameter procedures.
 * 
 * <p>
 * To add your own Diameter application you should extend this class. We
 * recommend handling one Diameter manageable procedure in every subclass of
 * this class (such as Accounting application handling Accounting-Request).
 * </p>
 * 
 * <p>
 * This design allows you to easily handle only the messages you need to
 * instead of some large if-else or switch blocks.
 * </p>
 * 
 * @see DiameterConfiguration
 */
public abstract class DiameterApp {
	/**
	 * Local node instance this app is registered onto.
	 */
	protected LocalDiameterNode localNode;

	/**
	 * Default constructor.
	 */
	public DiameterApp() {
	}

	/**
	 * Configure the local node this application is using.
	 * 
	 * @param localNode
	 *            node using this application
	 */
	void setLocalNode(LocalDiameterNode localNode) {
		// Package-private, so only classes in this package attach the node. Until this runs,
		// localNode is null, so a subclass cannot use it from its constructor.
		this.localNode = localNode;
	}

	/**
	 * Handle Diameter request.
	 * 
	 * @param request
	 *            received Diameter request
	 * @param peer
	 *            peer instance which received the message
	 * @return true if this application handles the request
	 * @throws DiameterException
	 *             when encountered unrecoverable error while processing the
	 *             request
	 */
	public abstract boolean processRequest(final DiameterMessage request,
			final DiameterPeerImpl peer) throws DiameterException;

	/**
	 * Complete creating a CEA based on a received CER message.
	 * 
	 * <p>
	 * This method can be used by your custom Diameter application to add the
	 * necessary AVPs to the CEA. NOTE: this method should not send the CEA
	 * because this is done by the node.
	 * </p>
	 * 
	 * @param cer
	 *            received Diameter request
	 * @param cea
	 *            constructed Diameter answer
	 * @param peer
	 *            peer instance which received the request
	 * @throws DiameterException
	 *             when encountered unrecoverable error while processing the
	 *             request
	 */
	public abstract void completeCEA(final DiameterMessage cer,
			final DiameterMessage cea, final DiameterPeerImpl peer)
			throws DiameterException;

}
