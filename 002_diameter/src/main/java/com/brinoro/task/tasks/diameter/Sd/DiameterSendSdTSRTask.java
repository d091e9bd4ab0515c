package com.brinoro.task.tasks.diameter.Sd;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;

/**
 * Has no parameters of its own. The TSR is built only from the generated session id and the remote
 * node's host and realm.
 */
public class DiameterSendSdTSRTask extends AbstractDiameterTask {

    @Override
    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, DiameterContext cntx, DiameterTaskNode node, int timeout) throws DiameterException {
        // create parameters and create message
        DiameterNode remoteNode = node.getRemoteNode(null);
        DiameterMessage requestMessage =
                node.getMessageFactory().sd().createTSR(generateSessionId(node), remoteNode.getHostIdentity(), remoteNode.getRealmName());

        // Send and wait for response
        return sendAndWait(node, requestMessage, timeout);
    }
}
