/*
 * Sends a Diameter Rx AA request and returns the answer. The Rx message factory builds the request
 * from a new session id and the remote node's host identity and realm, the user AVPs are laid over
 * it, and it is sent with the given timeout. Unlike the other Rx tasks, this one has no parameter
 * of its own to resolve first.
 */
package com.brinoro.task.tasks.diameter.Rx;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskUtil;

public class DiameterSendRxAARTask
    extends AbstractDiameterTask 
{
    
    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, DiameterContext cntx, DiameterTaskNode node, int timeout) throws DiameterException {
        DiameterNode remoteNode = node.getRemoteNode(null);
        DiameterMessage requestMessage = node.getMessageFactory().rx().createAAR(generateSessionId(node), remoteNode.getHostIdentity(), remoteNode.getRealmName());
        DiameterTaskUtil.createAndOverrideAvpSet(requestMessage, getAVPs(), getDictionary());
        return node.sendRequest(requestMessage, timeout);
    }
}
