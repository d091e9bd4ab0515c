/*
 * Builds and sends a Diameter Zh MAR request as one task step. The base task calls
 * executeDiameterOperation with a node and a timeout. The request is created from a generated
 * session id, the remote node's host identity and realm, and the userName property. The AVPs from
 * getAVPs are then applied to it using the task's dictionary, and the answer from sending is
 * returned.
 */
package com.brinoro.task.tasks.diameter.Zh;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskUtil;

/**
 * A class representing a separate task to send Diameter Zh MAR.
 */
public class DiameterSendZhMARTask extends AbstractDiameterTask
{
    /**
     * User-Name value for the request, set through the bean property and passed to createMAR as it
     * is.
     */
    private String userName;

    
    @Override
    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, DiameterContext cntx, DiameterTaskNode node, int timeout) throws DiameterException
    {
        DiameterNode remoteNode = node.getRemoteNode(null);
        
        DiameterMessage requestMessage = node.getMessageFactory().zh().createMAR(
                generateSessionId(node), remoteNode.getHostIdentity(), remoteNode.getRealmName(), userName);
        
        // Must follow createMAR, because it works on the finished request message.
        DiameterTaskUtil.createAndOverrideAvpSet(requestMessage, getAVPs(), getDictionary());
        
        // Returns whatever sendRequest yields within the timeout to the calling base task.
        return node.sendRequest(requestMessage, timeout);
    }    


    /**
     * @return the userName
     */
    public String getUserName()
    {
        return userName;
    }


    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName)
    {
        this.userName = userName;
    }    
}
