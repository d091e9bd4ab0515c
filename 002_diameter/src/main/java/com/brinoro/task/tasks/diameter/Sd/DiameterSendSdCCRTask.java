package com.brinoro.task.tasks.diameter.Sd;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.DiameterUtil;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;

/**
 * Sends an Sd CCR built from the request type and number, and waits for the answer.
 */
public class DiameterSendSdCCRTask extends AbstractDiameterTask {

    private String ccRequestType; // INITIAL_REQUEST, UPDATE_REQUEST,
                                    // TERMINATION_REQUEST, EVENT_REQUEST
    private int ccRequestNumber;

    @Override
    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, DiameterContext cntx, DiameterTaskNode node, int timeout) throws DiameterException {
        // Handle CC-Request-Type
        int requestType = -1;

        // An empty value is rejected here, before charAt(0) below would throw
        // StringIndexOutOfBoundsException.
        if (ccRequestType.length() < 1)
            throw new DiameterException("Can not parse CC Request Type must be INITIAL_REQUEST, UPDATE_REQUEST, TERMINATION_REQUEST or EVENT_REQUEST");

        // A leading digit means the value is a numeric code, so "1" is parsed as 1. Any other
        // value is looked up by name, for example "INITIAL_REQUEST".
        if (Character.isDigit(ccRequestType.charAt(0)))
            try {
                requestType = Integer.parseInt(ccRequestType);
            }
            catch (NumberFormatException ex) {
                throw new DiameterException("Can not parse CC Request Type", ex);
            }

        // requestType stays -1 only when no number was parsed. In that case the name is resolved
        // through the dictionary using vendor id 0.
        if (requestType < 0)
            requestType = DiameterUtil.stringToEnumValue(ccRequestType, "CC-Request-Type", 0L);

        // create parameters and create message
        DiameterNode remoteNode = node.getRemoteNode(null);
        DiameterMessage requestMessage = node.getMessageFactory().sd().createCCR(generateSessionId(node), remoteNode.getRealmName(), requestType, ccRequestNumber);

        // Send and wait for response
        return sendAndWait(node, requestMessage, timeout);
    }

    public String getCcRequestType() {
        return ccRequestType;
    }

    public void setCcRequestType(String ccRequestType) {
        this.ccRequestType = ccRequestType;
    }

    /**
     * These are boxed accessors over an int field, which holds 0 until it is set.
     */
    public Integer getCcRequestNumber() {
        return ccRequestNumber;
    }

    public void setCcRequestNumber(Integer ccRequestNumber) {
        this.ccRequestNumber = ccRequestNumber;
    }
}
