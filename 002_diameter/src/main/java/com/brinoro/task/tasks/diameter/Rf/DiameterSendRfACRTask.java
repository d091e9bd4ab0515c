/*
 * Sends one Diameter Rf Accounting-Request and returns the answer. The record type property is
 * first turned into a numeric code. The ACR is then built through the node's message factory from
 * a generated session id, the remote node's realm, that code and the record number. The task's
 * configured AVPs are applied to the built message before it is sent with the given timeout.
 */
package com.brinoro.task.tasks.diameter.Rf;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.DiameterUtil;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskUtil;

public class DiameterSendRfACRTask
    extends AbstractDiameterTask 
{
    private String accRecordType;
    private int accRecordNumber;

    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, DiameterContext cntx, DiameterTaskNode node, int timeout) throws DiameterException {
        int recordType = getRecordType(accRecordType);
        DiameterNode remoteNode = node.getRemoteNode(null);
        DiameterMessage requestMessage = node.getMessageFactory().rf().createACR(generateSessionId(node),remoteNode.getRealmName(), recordType, accRecordNumber);
        DiameterTaskUtil.createAndOverrideAvpSet(requestMessage, getAVPs(), getDictionary());
        return node.sendRequest(requestMessage, timeout);
    }

    /**
     * Tries three ways in turn: text with a leading digit is parsed as a number, then the
     * dictionary's Accounting-Record-Type enum is tried, then fixed names. For example "3" gives
     * 3, and "stop" gives the enum value or else 4.
     */
    private static int getRecordType(String recordTypeStr) throws DiameterException {
        int recordType = -1;
        // An empty string is rejected here, and a null one fails with NullPointerException at
        // length().
        if (recordTypeStr.length() < 1)
            throw new DiameterException("Accounting Record Type must be START, INTERIM, STOP or EVENT");
        if (Character.isDigit(recordTypeStr.charAt(0))) {
            try {
                recordType = Integer.parseInt(recordTypeStr);
            } catch (NumberFormatException ex) {
                // Text such as "2x" starts with a digit but fails to parse, so it ends here rather
                // than reaching the name lookup.
                throw new DiameterException("Can not parse Accounting Record Type", ex);
            }
        }
        if (recordType < 0) {
            try {
                recordType = DiameterUtil.stringToEnumValue(recordTypeStr, "Accounting-Record-Type", 0);
            } catch (DiameterException ex) {
                // A failed dictionary lookup is swallowed so that the fixed names below still get
                // a chance.
                recordType = -1;
            }
        }
        // Fixed codes apply only when neither parsing nor the dictionary produced a value.
        if (recordType < 0) {
            if ("START".equalsIgnoreCase(recordTypeStr))
                recordType = 2;
            else if ("INTERIM".equalsIgnoreCase(recordTypeStr))
                recordType = 3;
            else if ("STOP".equalsIgnoreCase(recordTypeStr))
                recordType = 4;
            else if ("EVENT".equalsIgnoreCase(recordTypeStr))
                recordType = 1;
            else
                throw new DiameterException("Accounting Record Type must be START, INTERIM, STOP or EVENT");
        }
        return recordType;
    }
    
    public String getAccRecordType() {
        return accRecordType;
    }

    public void setAccRecordType(String accRecordType) {
        this.accRecordType = accRecordType;
    }

    public Integer getAccRecordNumber() {
        return accRecordNumber;
    }

    /**
     * Unboxed on assignment, so passing null throws NullPointerException.
     */
    public void setAccRecordNumber(Integer accRequestNumber) {
        this.accRecordNumber = accRequestNumber;
    }

}
