package com.brinoro.diameter;

import com.brinoro.diameter.message.DiameterMessage;

/**
 * Diameter peer (created at the local node) which can be used to send/receive
 * diameter messages between remote peer.
 * 
 */
public interface DiameterPeer {
	/**
	 * Send Diameter answer.
	 * 
	 * @param answer
	 *            answer to send
	 * @throws DiameterException
	 *             when encountered an unrecoverable error while dealing with
	 *             peer
	 */
	public void sendAnswer(DiameterMessage answer) throws DiameterException;

	/**
	 * Send Diameter request.
	 * 
	 * @param request
	 *            request to send
	 * @param timeout
	 *            to wait.
	 * @return received answer
	 * @throws DiameterException
	 *             when encountered an unrecoverable error while dealing with
	 *             peer (either sending or waiting for response)
	 */
	public DiameterMessage sendRequest(DiameterMessage request, int timeout)
			throws DiameterException;

	/**
	 * Disconnect peer.
	 * 
	 * @param timeout
	 *            timeout to wait for the answer
	 * @return received answer
	 * @throws DiameterException
	 *             when encountered an unrecoverable error while dealing with
	 *             peer (either sending or waiting for response)
	 */
	public DiameterMessage stop(int timeout) throws DiameterException;

	/**
	 * Check state of this peer.
	 * 
	 * @return true if the peer is open
	 */
	public boolean isOpen();

	/**
	 * Wait until this peer is opened.
	 * 
	 * @param timeout
	 *            to wait for the peer to open
	 * @throws DiameterException
	 *             if the peer is not yet opened
	 */
	public void waitUntilOpen(int timeout) throws DiameterException;

	/**
	 * Close connection.
	 */
	public void close();

	/**
	 * Disconnect and close this peer.
	 */
	public void disconnect();

	/**
	 * Get local node.
	 * 
	 * @return node
	 */
	public LocalDiameterNode getLocalNode();

	/**
	 * Get remote node.
	 * 
	 * @return node
	 */
	public DiameterNode getRemoteNode();

	/**
	 * Get byte counts this peer sent and received.
	 * 
	 * @return array of sent and received bytes
	 */
	public long[] getByteCounts();

}
