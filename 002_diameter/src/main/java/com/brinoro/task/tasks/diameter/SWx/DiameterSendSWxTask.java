package com.brinoro.task.tasks.diameter.SWx;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.DiameterUtil;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.diameter.message.factories.SWxMessageFactory;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskUtil;

/**
 * Sends one SWx request, chosen by the command property, and returns the answer from the node.
 * Only MAR, PPR, SAR and RTR are accepted.
 */
public class DiameterSendSWxTask extends AbstractDiameterTask {

    private String command; //MAR,PPR,SAR,RTR
    private String userName;
    private String serverAssignmentType;

    @Override
    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, DiameterContext cntx, DiameterTaskNode node, int timeout) throws DiameterException {
        // Create message with common AVPs
        DiameterNode remoteNode = node.getRemoteNode(null);
        // The factory builds the base message with the generated AVPs first. The task's own AVPs
        // are applied afterwards so they can add to or override those.
        DiameterMessage requestMessage = createMessage(node, remoteNode);

        // Add or override AVPs defined by the task
        DiameterTaskUtil.createAndOverrideAvpSet(requestMessage, getAVPs(), getDictionary());

        return node.sendRequest(requestMessage, timeout);
    }

    private DiameterMessage createMessage(DiameterTaskNode node, DiameterNode remoteNode) throws DiameterException {
        // Upper-casing makes the match case-insensitive, so "sar" selects SAR.
        String commandStr = command.toUpperCase();

        SWxMessageFactory factory = node.getMessageFactory().swx();
        String sessionId = generateSessionId(node);

        if ("MAR".equals(commandStr)) {
            return factory.createMAR(sessionId, remoteNode.getHostIdentity(), remoteNode.getRealmName(), userName);
        }
        else if ("PPR".equals(commandStr)) {
            return factory.createPPR(sessionId, remoteNode.getHostIdentity(), remoteNode.getRealmName(), userName);
        }
        else if ("SAR".equals(commandStr)) {
            // 10415 is the 3GPP vendor id
            int serverAssignmentTypeInt = DiameterUtil.stringToEnumValue(serverAssignmentType, "Server-Assignment-Type", 10415L);
            // serverAssignmentType is resolved only here, so the other commands ignore whatever it
            // holds.
            return factory.createSAR(sessionId, remoteNode.getHostIdentity(), remoteNode.getRealmName(), userName, serverAssignmentTypeInt);
        }
        else if ("RTR".equals(commandStr)) {
            return factory.createRTR(sessionId, remoteNode.getHostIdentity(), remoteNode.getRealmName(), userName);
        }
        else {
            // Any other value, including an empty string, fails the task before anything is sent.
            // The message shows the value as entered, not upper-cased.
            throw new DiameterException("Unknown SWx command: " + command + " (only MAR, PPR, SAR or RTR allowed)");
        }
    }
    

    /**
     * @return Returns the command.
     */
    public String getCommand() {
        return command;
    }
    /**
     * @param command The command to set.
     */
    public void setCommand(String command) {
        this.command = command;
    }
    /**
     * @return Returns the userName.
     */
    public String getUserName() {
        return userName;
    }
    /**
     * @param userName The userName to set.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getServerAssignmentType() {
        return serverAssignmentType;
    }

    public void setServerAssignmentType(String serverAssignmentType) {
        this.serverAssignmentType = serverAssignmentType;
    }

}
