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
 * Task to send Diameter CCR to Server.
 * May contain AVPs, defined as key/values, to be added to the CCR.
 */
public class DiameterSendGxCCRTask extends AbstractDiameterTask
{
    private String ccRequestType;
    private int ccRequestNumber;

    /**
     * Creates and executes a Diameter message.
     * 
     * This is for creating and sending a Diameter CCR message to remote node.
     * Values for the Request Type is either defined by the requestType parameter
     * or by the defined AVP values.
     * 
     */
    @Override
    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, DiameterContext cntx,
            DiameterTaskNode node, int timeOut) throws DiameterException
    {
        // Parsed before the message is built, so a bad type fails without sending anything.
        // ccRequestType must be non-null.
        int requestType = getRequestType(ccRequestType);
        DiameterNode remoteNode = node.getRemoteNode(null);
        DiameterMessage requestMessage = node.getMessageFactory().gx()
                .createCCR(generateSessionId(node), remoteNode.getRealmName(), requestType, ccRequestNumber);

        // Runs after createCCR so the configured AVP list can override generated values such as
        // CC-Request-Type.
        DiameterTaskUtil.createAndOverrideAvpSet(requestMessage, getAVPs(), getDictionary());
        return node.sendRequest(requestMessage, timeOut);
    }

    /**
     * Text starting with a digit is parsed as a number, so "3" gives 3, while "3x" or a value
     * beyond int range throws. Other text is looked up by name, and empty text throws.
     */
    private static int getRequestType(String requestTypeStr) throws DiameterException
    {
        int requestType = -1;
        if (requestTypeStr.length() < 1)
        {
            throw new DiameterException(
                    "Can not parse CC Request Type must be INITIAL_REQUEST, UPDATE_REQUEST, TERMINATION_REQUEST or EVENT_REQUEST");
        }
        else
        {
            if (Character.isDigit(requestTypeStr.charAt(0)))
            {
                try
                {
                    requestType = Integer.parseInt(requestTypeStr);
                } catch (NumberFormatException ex)
                {
                    throw new DiameterException("Can not parse CC Request Type", ex);
                }
            }
            // Still -1 only when the text did not start with a digit.
            if (requestType < 0)
            {
                requestType = DiameterUtil.stringToEnumValue(requestTypeStr, "CC-Request-Type", 0L);
            }
        }
        return requestType;
    }

    /**
     * @return Returns the requestType.
     */
    public String getCcRequestType()
    {
        return ccRequestType;
    }

    /**
     * @param requestType
     *            The requestType to set.
     */
    public void setCcRequestType(String requestType)
    {
        this.ccRequestType = requestType;
    }

    /**
     * @return Returns the CC-Request-Number.
     */
    public Integer getCcRequestNumber()
    {
        return ccRequestNumber;
    }

    /**
     * @param requestNumber
     *            The CC-Request-Number to set.
     */
    public void setCcRequestNumber(Integer requestNumber)
    {
        // A null Integer fails on unboxing. Until this is set, the number is 0.
        this.ccRequestNumber = requestNumber;
    }
}
