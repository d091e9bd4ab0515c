/*
 * Adapts a DiameterServer to the task node interface. The constructor registers the inherited
 * blockingApp with the server's local node so that incoming requests and CERs reach it, and start,
 * stop and close pass through to the server. sendRequest picks the peer from the message's
 * Destination-Host AVP. For any command other than Capabilities-Exchange it first waits for that
 * peer to be open, then sends with the time that is left.
 */
package com.brinoro.task.tasks.diameter.impl;

import com.brinoro.diameter.Avp;
import com.brinoro.diameter.AvpSet;
import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.DiameterPeer;
import com.brinoro.diameter.DiameterServer;
import com.brinoro.diameter.DiameterTimeoutException;
import com.brinoro.diameter.LocalDiameterNode;
import com.brinoro.diameter.config.DiameterConfiguration;
import com.brinoro.diameter.impl.AvpDataException;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.diameter.message.MessageFactory;

public class DiameterServerTaskNode extends DiameterTaskNode {

	private DiameterServer server;

	public DiameterServerTaskNode(DiameterConfiguration config) throws DiameterException {
		// server must be set before getLocalDiameterNode, which reads it, is called on the next
		// line.
		server = new DiameterServer(config);
		getLocalDiameterNode().registerApp(blockingApp);
		blockingApp.setLogger(server.getLogger());
	}

	@Override
	public DiameterLogger getLogger() {
		return server.getLogger();
	}

	@Override
	public DiameterMessage start(AvpSet cerAvps, int timeout) throws DiameterException {
		server.start();
		return null;
	}

	@Override
	public DiameterMessage stop(int timeout) throws DiameterException {
		server.stop();
		return null;
	}

	@Override
	public void close() throws DiameterException {
		getLogger().debug("Server Task: close");
		server.stop();
	}

	@Override
	public DiameterMessage sendRequest(DiameterMessage request, int timeout) throws DiameterException {

		final DiameterPeer peer = lookupPeer(request);

		// 257: Capabilities-Exchange command code
		if (request.getCommandCode() != 257) {
			// Check connection is open (CER/CEA handled)
			if (!peer.isOpen()) {
				// Elapsed time is taken off the caller's budget. With timeout 3000 and 1200 ms
				// spent waiting, sendRequest gets 1800.
				long time0 = System.currentTimeMillis();
				try {
					getLogger().debug("Server Task: peer not open. wait for CCA being sent...");
					peer.waitUntilOpen(timeout);
					int remainingTimeout = timeout - (int) (System.currentTimeMillis() - time0);
					if (remainingTimeout > 0) {
						timeout = remainingTimeout;
					} else {
						// This throw sits inside the try, so it is caught below and turned into a
						// plain DiameterException, like a timeout from waitUntilOpen.
						throw new DiameterTimeoutException("Timeout waiting for CCA being sent");
					}
				} catch (DiameterTimeoutException e) {
					// Convert to generic exception
					throw new DiameterException("Timeout waiting for peer to be open (CCR/CCA processed)");
				}
			}
		}

		getLogger().debug("Server Task: Sending request message: {0}", request.getCommandCode());
		final DiameterMessage answer = peer.sendRequest(request, timeout);
		getLogger().debug("Server Task: Received answer message: {0}", answer.getCommandCode());
		return answer;
	}

	@Override
	public void setHandleCerAutomatically(boolean handleCerAutomatically, AvpSet cerAvps) {
		// If handleCerAutomatically is NOT set (CER handling by API is disabled),
		// then CER has to be waited for explicitly and CEA to be sent explicitly as well.
		blockingApp.setHandleCerAutomatically(handleCerAutomatically, cerAvps);
	}

	@Override
	public MessageFactory getMessageFactory() {
		return server.getMessageFactory();
	}

	@Override
	public long[] getByteCounts() {
		return server.getByteCounts();
	}

	@Override
	public DiameterNode getRemoteNode(String remoteHostIdentity) throws DiameterException {
		final DiameterPeer peer = lookupPeer(remoteHostIdentity);
		return peer.getRemoteNode();
	}

	@Override
	protected LocalDiameterNode getLocalDiameterNode() {
		return server.getLocalNode();
	}

	private DiameterPeer lookupPeer(DiameterMessage message) throws DiameterException {
		// If the Destination-Host AVP is missing or unreadable this is null, and null is passed
		// straight to the node's peer lookup.
		final String remoteHostIdentity = getDestinationHostAvp(message);

		final DiameterPeer peer = this.server.getLocalNode().lookupPeer(remoteHostIdentity);
		if (peer == null) {
			throw new DiameterException("Remote Peer for: " + remoteHostIdentity + " unknown");
		}
		return peer;
	}

	private DiameterPeer lookupPeer(String remoteHostIdentity) throws DiameterException {
		final DiameterPeer peer = this.server.getLocalNode().lookupPeer(remoteHostIdentity);
		if (peer == null) {
			if (remoteHostIdentity != null) {
				throw new DiameterException("Remote Peer for: " + remoteHostIdentity + " unknown");
			} else {
				throw new DiameterException("Default Remote Peer unknown");
			}
		}
		return peer;
	}

	private String getDestinationHostAvp(DiameterMessage message) {
		// Extract DestinationHost (AVP-Code 293) ..
		final Avp avp = message.getAvps().getAvp(293);

		if (avp != null) {
			try {
				// If the value can't be read as an octet string, the exception is swallowed and
				// the method falls through to return null.
				return avp.getOctetString();
			} catch (AvpDataException e) {
				// ignore, no destination host
			}
		}
		return null;
	}
}
