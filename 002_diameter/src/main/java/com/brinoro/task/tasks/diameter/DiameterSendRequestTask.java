/*
 * Client-side task that builds a generic Diameter request from the configured command code,
 * application id and proxiable flag. It adds the configured AVPs to the request, sends it through
 * the node with the given timeout, and returns the message the node hands back.
 */
package com.brinoro.task.tasks.diameter;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskUtil;

/**
 * Client side task used to send a generic request message and wait for its answer.
 */
public class DiameterSendRequestTask extends AbstractDiameterTask {
    
    /**
     * Primitive fields default to 0 and false until the bean setters apply the editor values.
     */
    private int commandCode;
    private long appId;
    private boolean proxiable;

    @Override
    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime,
            DiameterContext cntx, DiameterTaskNode node, int timeout) throws DiameterException {

        // The session id is generated per execution from the node, so each sent request gets its
        // own value from generateSessionId.
        DiameterMessage requestMessage = node.getMessageFactory().createGenericRequestMessage(commandCode, appId, generateSessionId(node));
        requestMessage.setProxiable(proxiable);
        
        // Runs after the header fields are set and before sending, so the AVPs configured for the
        // task are part of the request that goes out.
        DiameterTaskUtil.createAndOverrideAvpSet(requestMessage, getAVPs(), getDictionary());
        return node.sendRequest(requestMessage, timeout);
    }

    public Integer getCommandCode() {
        return commandCode;
    }

    /**
     * Boxed setter for the bean property; a null argument fails when unboxed into the int field.
     */
    public void setCommandCode(Integer commandCode) {
        this.commandCode = commandCode;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Boolean getProxiable() {
        return proxiable;
    }

    public void setProxiable(Boolean proxiable) {
        this.proxiable = proxiable;
    }
}
