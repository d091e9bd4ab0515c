/*
 * Sends an Sh Subscribe Notifications Request from the task's bean properties. Both the
 * subscription request type and data reference strings are turned into numbers first, by
 * getSubsReqTypeInt here and by DiameterSendShUDRTask.getDataReferenceInt. A bad value of either
 * therefore throws before any message is built. The request is then created with a generated
 * session id and the remote peer's host and realm, the task's configured AVPs are applied to it,
 * and it is sent with the timeout.
 */
package com.brinoro.task.tasks.diameter.Sh;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.impl.dictionary.Dictionary;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskUtil;

public class DiameterSendShSNRTask extends AbstractDiameterTask
{

	private String userIdentity;
	private boolean isMsisdn;
	private String subsReqType;
	private String dataReference;

	public DiameterSendShSNRTask()
	{
	}

	@Override
	protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, 
			DiameterContext cntx, DiameterTaskNode node, int timeout)
			throws DiameterException {
		int subsReqTypeInt = getSubsReqTypeInt(subsReqType);
		int dataRefInt = DiameterSendShUDRTask.getDataReferenceInt(dataReference);
		DiameterNode remoteNode = node.getRemoteNode(null);
		DiameterMessage requestMessage = node.getMessageFactory().sh().createSNR(
				generateSessionId(node),
				remoteNode.getHostIdentity(),
				remoteNode.getRealmName(),
				userIdentity,
				isMsisdn,
				subsReqTypeInt,
				dataRefInt);
		DiameterTaskUtil.createAndOverrideAvpSet(requestMessage, getAVPs(), getDictionary());
		return node.sendRequest(requestMessage, timeout);
	}

	/**
	 * Accepts a number or a Subs-Req-Type enum name. "1" parses directly to 1 without a dictionary
	 * lookup, while a name like "Subscribe" is looked up under vendor 10415. An unknown name or a
	 * negative number, e.g. "-1", throws.
	 */
	protected static int getSubsReqTypeInt(String subsReqTypeStr) throws DiameterException {
		// -1 marks the value as not resolved. It stays when the dictionary has no such name, so
		// the single check below rejects unknown names and negative numbers alike.
		int subsReqTypeInt = -1; 
		try {
			// A number too large for an int, such as "3000000000", also raises
			// NumberFormatException here and is then looked up in the dictionary as a name.
			subsReqTypeInt = Integer.parseInt(subsReqTypeStr);
		} catch (NumberFormatException e) {
			Long subsReqTypeLong = Dictionary.getInstance().getEnumValue(subsReqTypeStr, "Subs-Req-Type", 10415L);
			if (subsReqTypeLong != null) {
				subsReqTypeInt = subsReqTypeLong.intValue();
			}
		}
		if (subsReqTypeInt < 0) {
			throw new DiameterException("Unknown Subscription Request Type value: " + subsReqTypeStr);
		}
		return subsReqTypeInt;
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
	
	public String getSubsReqType() {
		return subsReqType;
	}

	public void setSubsReqType(String subsReqType) {
		this.subsReqType = subsReqType;
	}
	
	public String getDataReference() {
		return dataReference;
	}

	public void setDataReference(String dataReference) {
		this.dataReference = dataReference;
	}
	
}
