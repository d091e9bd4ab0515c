/*
 * Sends an Sh Profile Update Request from the task's bean properties. The data reference string is
 * resolved to a number first through DiameterSendShUDRTask.getDataReferenceInt, so an unknown
 * value throws before any message is built or sent. The request is then created with a generated
 * session id and the remote peer's host and realm. The configured AVPs are applied, and the
 * request is sent with the given timeout.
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

public class DiameterSendShPURTask extends AbstractDiameterTask
{

	private String userIdentity;
	/**
	 * Primitive, so it reads false until setMsisdn is called; the Boolean setter unboxes into it.
	 */
	private boolean isMsisdn;
	private String dataReference;
	/**
	 * Must be non-null when the task runs, since its text becomes the request's user data.
	 */
	private StringBuffer userData;

	public DiameterSendShPURTask()
	{
	}

	@Override
	protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, 
			DiameterContext cntx, DiameterTaskNode node, int timeout)
			throws DiameterException {
		int dataRefInt = DiameterSendShUDRTask.getDataReferenceInt(dataReference);
		DiameterNode remoteNode = node.getRemoteNode(null);
		DiameterMessage requestMessage = node.getMessageFactory().sh().createPUR(
				generateSessionId(node),
				remoteNode.getHostIdentity(),
				remoteNode.getRealmName(),
				userIdentity,
				isMsisdn,
				dataRefInt,
				userData.toString());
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
	
	public String getDataReference() {
		return dataReference;
	}

	public void setDataReference(String dataReference) {
		this.dataReference = dataReference;
	}
	
	public StringBuffer getUserData() {
		return userData;
	}

	public void setUserData(StringBuffer userData) {
		this.userData = userData;
	}
	
}
