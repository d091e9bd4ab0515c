/*
 * Sends one Gy Credit-Control-Request and returns the answer. executeDiameterOperation turns the
 * configured request type into an integer, builds the CCR from the node's message factory with a
 * generated session id and the remote node's realm, and overlays the configured AVPs. It then
 * sends the request with the given timeout. The three bean properties are set through the
 * accessors before execution.
 */
package com.brinoro.task.tasks.diameter.Gy;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.DiameterUtil;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskUtil;

public class DiameterSendGyCCRTask extends AbstractDiameterTask {

    private String serviceContextId;
    private String ccRequestType;
    private int ccRequestNumber;

    @Override
    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, DiameterContext cntx, DiameterTaskNode node, int timeout) 
            throws DiameterException {
        // Resolve the type first, so a bad value throws DiameterException before any message is
        // built.
        int requestType = getRequestType(ccRequestType);
        DiameterNode remoteNode = node.getRemoteNode(null);
        DiameterMessage requestMessage = node.getMessageFactory().gy().createCCR(generateSessionId(node), remoteNode.getRealmName(), 
                serviceContextId, requestType, ccRequestNumber);
        // Runs after createCCR, so configured AVPs can add to or replace what the factory set.
        DiameterTaskUtil.createAndOverrideAvpSet(requestMessage, getAVPs(), getDictionary());
        // The returned message is the received reply, which becomes this operation's result.
        return node.sendRequest(requestMessage, timeout);
    }

    private static int getRequestType(String requestTypeStr) throws DiameterException {
        // The value -1 means "not parsed as a number yet". A parsed number is never negative, so
        // the check below only falls through to the name lookup when the first character is not a
        // digit.
        int requestType = -1;
        // An empty string throws here. A null string throws NullPointerException at length().
        if (requestTypeStr.length() < 1) {
            throw new DiameterException("Can not parse CC Request Type must be INITIAL_REQUEST, UPDATE_REQUEST, "
                    + "TERMINATION_REQUEST or EVENT_REQUEST");
        }
        // Only a leading digit picks the numeric path. For example, "3" gives 3, but "3x" fails in
        // parseInt and is rethrown as DiameterException. "-1" starts with '-', so it goes to the
        // name lookup.
        if (Character.isDigit(requestTypeStr.charAt(0))) {
            try {
                requestType = Integer.parseInt(requestTypeStr);
            } catch (NumberFormatException ex) {
                throw new DiameterException("Can not parse CC Request Type", ex);
            }
        }
        if (requestType < 0) {
            // Resolves a name such as INITIAL_REQUEST against the CC-Request-Type enumeration.
            requestType = DiameterUtil.stringToEnumValue(requestTypeStr, "CC-Request-Type", 0L);
        }
        return requestType;
    }

    public String getServiceContextId() {
        return serviceContextId;
    }

    public void setServiceContextId(String serviceContextId) {
        this.serviceContextId = serviceContextId;
    }

    public String getCcRequestType() {
        return ccRequestType;
    }

    public void setCcRequestType(String ccRequestType) {
        this.ccRequestType = ccRequestType;
    }

    public Integer getCcRequestNumber() {
        return ccRequestNumber;
    }

    /**
     * Unboxes into the int field, so a null argument throws NullPointerException.
     */
    public void setCcRequestNumber(Integer ccRequestNumber) {
        this.ccRequestNumber = ccRequestNumber;
    }

}
