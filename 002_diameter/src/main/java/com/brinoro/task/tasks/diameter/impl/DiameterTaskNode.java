package com.brinoro.task.tasks.diameter.impl;

import com.brinoro.diameter.AvpSet;
import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.LocalDiameterNode;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.diameter.message.MessageFactory;

/**
 * Base for the node a Diameter task talks through. Each instance owns its own BlockingApp, so
 * requests waited for and answers sent through one node never mix with another node's.
 */
public abstract class DiameterTaskNode {

	protected final BlockingApp blockingApp;
	private String sessionId;
	
	/**
	 * Package-private, so only subclasses in this package can create nodes.
	 */
	DiameterTaskNode() {
		this.blockingApp = new BlockingApp();
	}

	abstract public void setHandleCerAutomatically(boolean handleCerAutomatically, AvpSet set);

	/**
	 * Sets how long, in ms, a CER waits for its CEA to be sent through sendAnswer.
	 */
	public void setMaxWaitTime(int maxWaitTime) {
		blockingApp.setMaxTimeToWaitForCeaSent(maxWaitTime);
	}
	
	/**
	 * Returns the {@link DiameterLogger} for this node.
	 * 
	 * @return the {@link DiameterLogger} for this node.
	 */
	abstract public DiameterLogger getLogger();

	abstract public DiameterMessage start(AvpSet cea, int timeout) throws DiameterException;

	abstract public DiameterMessage stop(int timeout) throws DiameterException;

	abstract public void close() throws DiameterException;

	abstract public DiameterMessage sendRequest(DiameterMessage request, int timeout) throws DiameterException;

	/**
	 * Waits for a request with the supplied command code for at most
	 * <code>timeout</code> milliseconds.
	 * 
	 * @param waitForCommandCode
	 *            the command code of the sought request.
	 * @param timeout
	 *            duration, in ms, of the operation.
	 * 
	 * @return the received request.
	 * @throws DiameterException
	 *             if waiting for the request fails.
	 */
	public DiameterMessage waitForRequest(int waitForCommandCode, int timeout) throws DiameterException {
		return blockingApp.waitForRequest(waitForCommandCode, timeout);
	}

	/**
	 * Sends an answer for a received request. This method must be invoked with
	 * the returned value from a previous call to
	 * {@link #waitForRequest(int, int)}.
	 * 
	 * @param resultCode
	 *            the resulting code for this answer.
	 * @param returnedAvps
	 *            a set of AVPs for this answer.
	 * 
	 * @return the sent answer.
	 * @throws DiameterException
	 *             if sending the answer fails.
	 */
	public DiameterMessage sendAnswer(int resultCode, AvpSet returnedAvps) throws DiameterException {
		// The answer is built with this node's own message factory. It relies on the request that
		// the preceding waitForRequest call left in blockingApp.
		return blockingApp.sendAnswer(getMessageFactory(), resultCode, returnedAvps);
	}

	/**
	 * Returns the message factory for creating messages for this node.
	 * 
	 * @return the message factory for creating messages for this node.
	 */
	public MessageFactory getMessageFactory() {
		return getLocalDiameterNode().getMessageFactory();
	}

	/**
	 * Returns the session id that is currently used by this node.
	 * 
	 * @return the session id that is currently used by this node.
	 */
	public String getSessionId() {
		// The id is created lazily on first use and then reused for every call until
		// resetSessionId clears it.
		if (sessionId == null) {
			sessionId = getLocalDiameterNode().generateSessionId();
		}

		return sessionId;
	}

	/**
	 * Resets the current session id.
	 * 
	 * @see #getSessionId()
	 */
	public void resetSessionId() {
		// The next getSessionId call generates a fresh id from the local node.
		this.sessionId = null;
	}

	/**
	 * @return the byte counts of this node.
	 */
	abstract public long[] getByteCounts();

	/**
	 * Returns the remote node that has the supplied FQDN.
	 * @param fqdn the FQDN of the remote node to return
	 * @return the remote node with the supplied FQDN.
	 */
	abstract public DiameterNode getRemoteNode(String fqdn) throws DiameterException;

	abstract protected LocalDiameterNode getLocalDiameterNode();

}
