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
 * Sends an Sd RAR addressed to the remote node's host and realm, and waits for the answer.
 */
public class DiameterSendSdRARTask extends AbstractDiameterTask {

    private String reAuthReqType; // AUTHORIZE_ONLY, AUTHORIZE_AUTHENTICATE

    @Override
    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, DiameterContext cntx, DiameterTaskNode node, int timeout) throws DiameterException {
        // Handle Re-Auth-Request-Type
        int reAuthType = -1;

        // An empty value is rejected here, before charAt(0) below would throw
        // StringIndexOutOfBoundsException.
        if (reAuthReqType.length() < 1)
            throw new DiameterException("Re-Auth Request Type must be AUTHORIZE_ONLY or AUTHORIZE_AUTHENTICATE");

        // A leading digit means the value is taken as a numeric code. Any other value is looked up
        // by name, for example "AUTHORIZE_ONLY".
        if (Character.isDigit(reAuthReqType.charAt(0)))
            try {
                reAuthType = Integer.parseInt(reAuthReqType);
            }
            catch (NumberFormatException ex) {
                throw new DiameterException("Can not parse Re-Auth Request Type", ex);
            }

        // This is reached with -1 only when no number was parsed. The name is then resolved
        // through the dictionary using vendor id 0.
        if (reAuthType < 0)
            reAuthType = DiameterUtil.stringToEnumValue(reAuthReqType, "Re-Auth-Request-Type", 0L);

        // create parameters and create message
        DiameterNode remoteNode = node.getRemoteNode(null);
        // Unlike the CCR, the RAR also carries the remote host identity, so the request goes to a
        // specific peer.
        DiameterMessage requestMessage = node.getMessageFactory().sd()
                .createRAR(generateSessionId(node), remoteNode.getHostIdentity(), remoteNode.getRealmName(), reAuthType);

        // Send and wait for response
        return sendAndWait(node, requestMessage, timeout);
    }

    public String getReAuthReqType() {
        return reAuthReqType;
    }

    public void setReAuthReqType(String reAuthReqType) {
        this.reAuthReqType = reAuthReqType;
    }
}
