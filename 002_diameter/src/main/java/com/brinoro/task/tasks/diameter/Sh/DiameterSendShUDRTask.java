/*
 * Sends an Sh User Data Request from the task's user identity, MSISDN flag and data reference. It
 * also holds the data reference parser that the PUR and SNR tasks call. The reference is resolved
 * before the remote peer is read or the message built, so an unknown value throws a
 * DiameterException without sending anything. After the request is created with a generated
 * session id and the peer's host and realm, the configured AVPs are applied and the request is
 * sent with the timeout.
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

public class DiameterSendShUDRTask extends AbstractDiameterTask
{

	private String userIdentity;
	private boolean isMsisdn;
	private String dataReference;

	public DiameterSendShUDRTask()
	{
	}

	@Override
	protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, 
			DiameterContext cntx, DiameterTaskNode node, int timeout)
			throws DiameterException {
		int dataRefInt = getDataReferenceInt(dataReference);
		DiameterNode remoteNode = node.getRemoteNode(null);
		DiameterMessage requestMessage = node.getMessageFactory().sh().createUDR(
				generateSessionId(node),
				remoteNode.getHostIdentity(),
				remoteNode.getRealmName(),
				userIdentity,
				isMsisdn,
				dataRefInt);
		DiameterTaskUtil.createAndOverrideAvpSet(requestMessage, getAVPs(), getDictionary());
		return node.sendRequest(requestMessage, timeout);
	}

	/**
	 * Shared by the UDR, PUR and SNR tasks. A numeric string such as "13" parses directly to 13.
	 * Any other text is looked up as a Data-Reference enum name under vendor 10415. An unknown
	 * name or a negative number, e.g. "-5", throws.
	 */
	protected static int getDataReferenceInt(String dataReferenceStr) throws DiameterException {
		// Stays -1 when the lookup returns null, so the one check below rejects both unknown names
		// and negative numbers.
		int dataRefInt = -1; 
		try {
			// Surrounding whitespace, as in " 13", makes parsing fail, so such input is looked up
			// as a name instead.
			dataRefInt = Integer.parseInt(dataReferenceStr);
		} catch (NumberFormatException e) {
			Long dataRefLong = Dictionary.getInstance().getEnumValue(dataReferenceStr, "Data-Reference", 10415L);
			if (dataRefLong != null) {
				dataRefInt = dataRefLong.intValue();
			}
		}
		if (dataRefInt < 0) {
			throw new DiameterException("Unknown Data Reference value: " + dataReferenceStr);
		}
		return dataRefInt;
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
	
}
