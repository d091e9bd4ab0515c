package com.brinoro.task.tasks.diameter.Gx;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.DiameterUtil;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskUtil;

/**
 * Task to send Diameter RAR to Server.
 * May contain AVPs, defined as key/values, to be added to the RAR.
 */
public class DiameterSendGxRARTask extends AbstractDiameterTask
{
    private String reAuthReqType;

    /**
     * Creates and executes a Diameter message.
     * 
     * This is for creating and sending a Diameter RAR message to remote node.
     * Values for the Re-Auth Request Type is either defined by the reAuthReqType parameter
     * or by the defined AVP values.
     * 
     */
    @Override
    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, DiameterContext cntx,
            DiameterTaskNode node, int timeOut) throws DiameterException
    {
        // Parsed first, so an empty type throws before a message is created. reAuthReqType must be
        // non-null.
        int reAuthType = getReAuthRequestType(reAuthReqType);
        DiameterNode remoteNode = node.getRemoteNode(null);
        // The remote node's host identity and realm are passed to createRAR, and classInfo lists
        // Destination-Host and Destination-Realm among the generated AVPs.
        DiameterMessage requestMessage = node.getMessageFactory().gx()
                .createRAR(generateSessionId(node),
                		remoteNode.getHostIdentity(), remoteNode.getRealmName(), reAuthType);

        // Runs after createRAR, so configured AVPs can override the generated
        // Re-Auth-Request-Type.
        DiameterTaskUtil.createAndOverrideAvpSet(requestMessage, getAVPs(), getDictionary());
        return node.sendRequest(requestMessage, timeOut);
    }

    /**
     * A leading digit means the value is parsed as a number, so "1" gives 1 and "1a" throws.
     * Otherwise the value is looked up by name under Re-Auth-Request-Type.
     */
    private static int getReAuthRequestType(String reAuthReqTypeStr) throws DiameterException
    {
        int reAuthType = -1;
        if (reAuthReqTypeStr.length() < 1)
        {
            throw new DiameterException("Re-Auth Request Type must be AUTHORIZE_ONLY or AUTHORIZE_AUTHENTICATE");
        }
        else
        {
            if (Character.isDigit(reAuthReqTypeStr.charAt(0)))
            {
                try
                {
                	reAuthType = Integer.parseInt(reAuthReqTypeStr);
                } catch (NumberFormatException ex)
                {
                    throw new DiameterException("Can not parse Re-Auth Request Type", ex);
                }
            }
            // Still -1 only when the text did not start with a digit.
            if (reAuthType < 0)
            {
            	reAuthType = DiameterUtil.stringToEnumValue(reAuthReqTypeStr, "Re-Auth-Request-Type", 0L);
            }
        }
        return reAuthType;
    }

    /**
     * @return Returns the reAuthReqType.
     */
    public String getReAuthReqType()
    {
        return reAuthReqType;
    }

    /**
     * @param requestType
     *            The reAuthReqType to set.
     */
    public void setReAuthReqType(String requestType)
    {
        this.reAuthReqType = requestType;
    }
}
