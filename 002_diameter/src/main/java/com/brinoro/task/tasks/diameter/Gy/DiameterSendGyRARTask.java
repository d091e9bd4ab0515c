/*
 * Sends one Gy Re-Auth-Request and returns the answer. executeDiameterOperation resolves the
 * configured re-auth type to an integer and builds the RAR with a generated session id and the
 * remote node's host identity and realm. It overlays the configured AVPs and sends the request
 * with the given timeout.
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

public class DiameterSendGyRARTask extends AbstractDiameterTask {

    private String reAuthReqType;

    @Override
    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, DiameterContext cntx, DiameterTaskNode node, int timeout) 
            throws DiameterException {
        // Parsing happens before the message is built, so an invalid type aborts without sending
        // anything.
        int reAuthType = getReAuthRequestType(reAuthReqType);
        DiameterNode remoteNode = node.getRemoteNode(null);
        // Unlike the CCR, the RAR also takes the remote node's host identity along with its realm.
        DiameterMessage requestMessage = node.getMessageFactory().gy().createRAR(generateSessionId(node), remoteNode.getHostIdentity(), 
                remoteNode.getRealmName(), reAuthType);
        // Configured AVPs are applied after creation, so they can add to or replace factory-built
        // values.
        DiameterTaskUtil.createAndOverrideAvpSet(requestMessage, getAVPs(), getDictionary());
        return node.sendRequest(requestMessage, timeout);
    }

    private static int getReAuthRequestType(String reAuthReqTypeStr) throws DiameterException {
        // Same scheme as the CCR type: -1 stays only if the text does not start with a digit. "1"
        // gives 1, and "AUTHORIZE_ONLY" is looked up by name.
        int reAuthType = -1;
        // An empty string throws. A null string throws NullPointerException at length().
        if (reAuthReqTypeStr.length() < 1) {
            throw new DiameterException("Re-Auth Request Type must be AUTHORIZE_ONLY or AUTHORIZE_AUTHENTICATE");
        }
        if (Character.isDigit(reAuthReqTypeStr.charAt(0))) {
            try {
                reAuthType = Integer.parseInt(reAuthReqTypeStr);
            } catch (NumberFormatException ex) {
                throw new DiameterException("Can not parse Re-Auth Request Type", ex);
            }
        }
        if (reAuthType < 0) {
            // Looks the name up in the Re-Auth-Request-Type enumeration.
            reAuthType = DiameterUtil.stringToEnumValue(reAuthReqTypeStr, "Re-Auth-Request-Type", 0L);
        }
        return reAuthType;
    }


    public String getReAuthReqType() {
        return reAuthReqType;
    }

    public void setReAuthReqType(String reAuthReqType) {
        this.reAuthReqType = reAuthReqType;
    }
}
