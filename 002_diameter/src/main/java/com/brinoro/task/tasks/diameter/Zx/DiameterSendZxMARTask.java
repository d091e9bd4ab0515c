/*
 * Builds and sends a Zx MAR request using the Ericsson Zx dictionary. Each execution first
 * initialises that dictionary with the node's logger and the general Dictionary instance. It then
 * creates the request from a generated session id, the remote node's host identity and realm, and
 * the identity and scheme properties. The AVPs from getAVPs are laid over it before it is sent
 * with the given timeout. getDictionary is overridden so AVP lookups in this task go through the
 * Zx dictionary.
 */
package com.brinoro.task.tasks.diameter.Zx;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.impl.dictionary.Dictionary;
import com.brinoro.diameter.impl.dictionary.EricssonZxDictionary;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskUtil;

/**
 * A class representing a separate task to send Diameter Zx MAR.
 */
public class DiameterSendZxMARTask extends AbstractDiameterTask
{
    /**
     * Public-Identity value for the request, set through the bean property.
     */
    private String identity;
    /**
     * SIP-Authentication-Scheme value, for example Digest.
     */
    private String scheme;
    

    @Override
    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, DiameterContext cntx, DiameterTaskNode node, int timeout) throws DiameterException
    {
        // Runs before any message is built, so the Zx dictionary is ready when createMAR and the
        // AVP overlay use it.
        EricssonZxDictionary.getInstance().init(node.getLogger(), Dictionary.getInstance());

        DiameterNode remoteNode = node.getRemoteNode(null);
        
        DiameterMessage requestMessage = node.getMessageFactory().zx().createMAR(
                generateSessionId(node), remoteNode.getHostIdentity(), remoteNode.getRealmName(), identity, scheme);
        
        // Uses getDictionary, which here returns the Zx dictionary, so Ericsson AVP names in the
        // configured list can be resolved.
        DiameterTaskUtil.createAndOverrideAvpSet(requestMessage, getAVPs(), getDictionary());
        
        return node.sendRequest(requestMessage, timeout);
    }


    /**
     * Replaces the base dictionary with the Zx singleton, the same instance
     * executeDiameterOperation initialises.
     */
    @Override
    protected Dictionary getDictionary()
    {
        return EricssonZxDictionary.getInstance();
    }

    /**
     * @return the identity
     */
    public String getIdentity()
    {
        return identity;
    }


    /**
     * @param identity the identity to set
     */
    public void setIdentity(String identity)
    {
        this.identity = identity;
    }


    /**
     * @return the scheme
     */
    public String getScheme()
    {
        return scheme;
    }


    /**
     * @param scheme the scheme to set
     */
    public void setScheme(String scheme)
    {
        this.scheme = scheme;
    }
}
