/*
 * Sends an Sh Profile Notification Request built from the bean properties set on the task: user
 * identity, MSISDN flag and user data. executeDiameterOperation reads the node's remote peer for
 * destination host and realm and creates the request with a generated session id. It then applies
 * the task's configured AVPs and returns whatever sendRequest gives back within the timeout.
 */
package com.brinoro.task.tasks.diameter.Sh;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskUtil;

public class DiameterSendShPNRTask extends AbstractDiameterTask
{

	private String userIdentity;
	private boolean isMsisdn;
	/**
	 * Must be set before the task runs, since its text is passed to createPNR as the user data.
	 */
	private StringBuffer userData;

	public DiameterSendShPNRTask()
	{
	}

	@Override
	protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, 
			DiameterContext cntx, DiameterTaskNode node, int timeout)
			throws DiameterException {
		DiameterNode remoteNode = node.getRemoteNode(null);
		DiameterMessage requestMessage = node.getMessageFactory().sh().createPNR(
				generateSessionId(node),
				remoteNode.getHostIdentity(),
				remoteNode.getRealmName(),
				userIdentity,
				isMsisdn,
				userData.toString());
		// Applied only after the request is built, so the configured AVPs act on its finished AVP
		// set.
		DiameterTaskUtil.createAndOverrideAvpSet(requestMessage, getAVPs(), getDictionary());
		return node.sendRequest(requestMessage, timeout);
	}


	
	// Getter/setters for bean properties
	
	public String getUserIdentity() {
		return userIdentity;
	}

	public void setUserIdentity(String userIdentity) {
		this.userIdentity = userIdentity;
	}

	public Boolean isMsisdn() {
		return isMsisdn;
	}

	public void setMsisdn(Boolean msisdn) {
		isMsisdn = msisdn;
	}
	
	public StringBuffer getUserData() {
		return userData;
	}

	public void setUserData(StringBuffer userData) {
		this.userData = userData;
	}
	
}
