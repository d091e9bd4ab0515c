/*
 * Sends a Diameter Rx abort session request and returns the answer. executeDiameterOperation turns
 * the abortCause text into a number and builds the request from a new session id, the remote host
 * identity and realm, and that cause. It then lays the user AVPs over the request and sends it
 * with the given timeout. abortCause is set through the bean setter before execution.
 */
package com.brinoro.task.tasks.diameter.Rx;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.DiameterUtil;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskUtil;

public class DiameterSendRxASRTask
    extends AbstractDiameterTask 
{
    private String abortCause;
    
    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, DiameterContext cntx, DiameterTaskNode node, int timeout) throws DiameterException {
        int cause = getAbortCause(abortCause);
        DiameterNode remoteNode = node.getRemoteNode(null);
        DiameterMessage requestMessage = node.getMessageFactory().rx().createASR(generateSessionId(node), remoteNode.getHostIdentity(), remoteNode.getRealmName(), cause);
        DiameterTaskUtil.createAndOverrideAvpSet(requestMessage, getAVPs(), getDictionary());
        return node.sendRequest(requestMessage, timeout);
    }

    /**
     * A leading digit means a plain integer; otherwise the Abort-Cause enum lookup decides, and
     * any DiameterException it throws reaches the caller, because there is no name table fallback
     * here as there is in the ACR task. For example "0" is returned as 0, "1a" throws from
     * parseInt, and empty text throws at once.
     */
    private static int getAbortCause(String abortCauseStr) throws DiameterException {
        int cause = -1;
        if (abortCauseStr.length() < 1)
            throw new DiameterException("Can not parse Abort Cause");
        if (Character.isDigit(abortCauseStr.charAt(0))) {
            try {
                cause = Integer.parseInt(abortCauseStr);
            } catch (NumberFormatException ex) {
                throw new DiameterException("Can not parse Abort Cause", ex);
            }
        }
        if (cause < 0) {
            // 10415 is the 3GPP vendor id
            cause = DiameterUtil.stringToEnumValue(abortCauseStr, "Abort-Cause", 10415L);
        }
        return cause;
    }
    
    public String getAbortCause() {
        return abortCause;
    }

    public void setAbortCause(String abortCause) {
        this.abortCause = abortCause;
    }
}
