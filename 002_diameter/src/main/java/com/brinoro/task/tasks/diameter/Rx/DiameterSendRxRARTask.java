/*
 * Sends a Diameter Rx re-auth request and returns the answer. executeDiameterOperation turns
 * specificAction into a number and builds the request from a new session id, the remote host
 * identity and realm, and that action. It then lays the user AVPs over the request and sends it
 * with the given timeout.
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

public class DiameterSendRxRARTask
    extends AbstractDiameterTask 
{
    
    private String specificAction;
    
    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, DiameterContext cntx, DiameterTaskNode node, int timeout) throws DiameterException {
        int action = getSpecificAction(specificAction);
        DiameterNode remoteNode = node.getRemoteNode(null);
        DiameterMessage requestMessage = node.getMessageFactory().rx().createRAR(generateSessionId(node), remoteNode.getHostIdentity(), remoteNode.getRealmName(), action);
        DiameterTaskUtil.createAndOverrideAvpSet(requestMessage, getAVPs(), getDictionary());
        return node.sendRequest(requestMessage, timeout);
    }

    /**
     * Follows the same order as the ASR cause parser: a leading digit means parseInt, and anything
     * else goes to the Specific-Action enum lookup, whose failure reaches the caller. For example
     * "5" gives 5, "5b" throws from parseInt, and "-1" is looked up as a name because '-' is not a
     * digit.
     */
    private static int getSpecificAction(String specificActionStr) throws DiameterException {
        int action = -1;
        if (specificActionStr.length() < 1)
            throw new DiameterException("Can not parse Specific Action");
        if (Character.isDigit(specificActionStr.charAt(0))) {
            try {
                action = Integer.parseInt(specificActionStr);
            } catch (NumberFormatException ex) {
                throw new DiameterException("Can not parse Specific Action", ex);
            }
        }
        if (action < 0) {
            // 10415 is the 3GPP vendor id
            action = DiameterUtil.stringToEnumValue(specificActionStr, "Specific-Action", 10415L);
        }
        return action;
    }
    
    public String getSpecificAction() {
        return specificAction;
    }

    public void setSpecificAction(String specificAction) {
        this.specificAction = specificAction;
    }
}
