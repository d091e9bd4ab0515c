/*
 * Wraps a DiameterClient and forwards start, stop, close, request sending and byte counts to it.
 * The constructor registers the blocking app inherited from the superclass with the client's local
 * node. The CER setting is ignored here, so the client's capabilities exchange never goes through
 * that app.
 */
package com.brinoro.task.tasks.diameter.impl;

import com.brinoro.diameter.AvpSet;
import com.brinoro.diameter.DiameterClient;
import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.LocalDiameterNode;
import com.brinoro.diameter.config.DiameterClientConfiguration;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;

public class DiameterClientTaskNode extends DiameterTaskNode {

	private DiameterClient client;

	public DiameterClientTaskNode(DiameterClientConfiguration config) throws DiameterException {
		// Must run before the next line, because getLocalDiameterNode reads client.getLocalNode()
		// and client is still null until this assignment.
		client = new DiameterClient(config);

		getLocalDiameterNode().registerApp(blockingApp);
		blockingApp.setLogger(client.getLogger());
	}

	@Override
	public void setHandleCerAutomatically(boolean handleCerAutomatically, AvpSet cerAvps) {
		// CER/CEA handling is done by the client API.
	}

	@Override
	public DiameterLogger getLogger() {
		return client.getLogger();
	}

	@Override
	public DiameterMessage start(AvpSet cerAvps, int timeout) throws DiameterException {
		return client.start(cerAvps, timeout);
	}

	@Override
	public DiameterMessage stop(int timeout) throws DiameterException {
		return client.stop(timeout);
	}

	@Override
	public void close() throws DiameterException {
		getLogger().debug("Client Task: close");
		client.close();
	}

	@Override
	public DiameterMessage sendRequest(DiameterMessage request, int timeout) throws DiameterException {
		getLogger().debug("Client Task: Sending request message: {0}", request.getCommandCode());
		final DiameterMessage answer = client.sendRequest(request, timeout);
		// The answer comes back from client.sendRequest, which blocks for up to timeout ms.
		getLogger().debug("Client Task: Received answer message: {0}", answer.getCommandCode());
		return answer;
	}

	@Override
	public long[] getByteCounts() {
		return client.getByteCounts();
	}

	@Override
	public DiameterNode getRemoteNode(String remoteHostIdentity) {
		return client.getRemoteNode();
	}

	@Override
	protected LocalDiameterNode getLocalDiameterNode() {
		return client.getLocalNode();
	}
}
