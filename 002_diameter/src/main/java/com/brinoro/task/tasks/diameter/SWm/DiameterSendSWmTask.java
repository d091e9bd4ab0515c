package com.brinoro.task.tasks.diameter.SWm;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.DiameterUtil;
import com.brinoro.diameter.impl.dictionary.AvpStringUtil;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.diameter.message.factories.SWmS6bMessageFactory;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskUtil;

/**
 * Builds one of five requests (DER, AAR, STR, ASR or RAR) from the task properties, sends it and
 * returns the response. Each command reads only its own properties, so unused ones may hold
 * anything.
 */
public class DiameterSendSWmTask extends AbstractDiameterTask {

    private String command;
    private String eapPayload;
    private String reAuthRequestType;
    private String authRequestType;
    private String terminationCause;

    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, DiameterContext cntx,
                    DiameterTaskNode node, int timeout)
                    throws DiameterException {

        DiameterNode remoteNode = node.getRemoteNode(null);
        DiameterMessage requestMessage = createMessage(node, remoteNode);

        // Runs after the factory has built the full request, so the configured AVPs act on the
        // generated ones, not the other way round.
        DiameterTaskUtil.createAndOverrideAvpSet(requestMessage, getAVPs(),
                        getDictionary());

        return node.sendRequest(requestMessage, timeout);
    }

    private DiameterMessage createMessage(DiameterTaskNode node,
                    DiameterNode remoteNode) throws DiameterException {

        // Matching ignores case, so "der" selects DER. A null command fails here with a
        // NullPointerException before any message is built.
        String commandStr = command.toUpperCase();

        SWmS6bMessageFactory factory = getMessageFactory(node);
        String sessionId = generateSessionId(node);
        if ("DER".equals(commandStr)) {
            // Converts an enumerated name such as AUTHENTICATE_ONLY using the Auth-Request-Type
            // AVP definition. AAR reuses the same property.
            int authRequestTypeInt = DiameterUtil.stringToEnumValue(
                            authRequestType, "Auth-Request-Type", 0L);
            // DER, AAR and STR take only the remote realm, and ASR and RAR the host identity too.
            return factory.createDER(sessionId, remoteNode.getRealmName(),
                            authRequestTypeInt, getEapPayloadAsBytes());
        } else if ("AAR".equals(commandStr)) {
            int authRequestTypeInt = DiameterUtil.stringToEnumValue(
                            authRequestType, "Auth-Request-Type", 0L);
            return factory.createAAR(sessionId, remoteNode.getRealmName(),
                            authRequestTypeInt);
        } else if ("STR".equals(commandStr)) {
            int terminationCauseInt = DiameterUtil.stringToEnumValue(
                            terminationCause, "Termination-Cause", 0L);
            return factory.createSTR(sessionId,
                            remoteNode.getRealmName(), terminationCauseInt);
        } else if ("ASR".equals(commandStr)) {
            return factory.createASR(sessionId, remoteNode.getHostIdentity(),
                            remoteNode.getRealmName());
        } else if ("RAR".equals(commandStr)) {
            int reAuthRequestTypeInt = DiameterUtil.stringToEnumValue(
                            reAuthRequestType, "Re-Auth-Request-Type", 0L);
            return factory.createRAR(sessionId, remoteNode.getHostIdentity(),
                            remoteNode.getRealmName(), reAuthRequestTypeInt);
        }
        // Any other text, including an empty string, ends here. The message shows the command as
        // entered, not upper-cased.
        throw new DiameterException("Unknown SWx command: " + command
                        + " (only DER, AAR, STR, ASR or RAR allowed)");
    }

    /**
     * Overridden by the S6b task, which is the only difference between the two.
     */
    protected SWmS6bMessageFactory getMessageFactory(DiameterTaskNode node) {
        return node.getMessageFactory().swm();
    }

    /**
     * Only called for DER, so a payload set for other commands is never parsed.
     */
    private byte[] getEapPayloadAsBytes() {
        return AvpStringUtil.escapedStringToBytes(eapPayload, true);
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getEapPayload() {
        return eapPayload;
    }

    public void setEapPayload(String eapPayload) {
        this.eapPayload = eapPayload;
    }

    public String getAuthRequestType() {
        return authRequestType;
    }

    public void setAuthRequestType(String authRequestType) {
        this.authRequestType = authRequestType;
    }

    public String getReAuthRequestType() {
        return reAuthRequestType;
    }

    public void setReAuthRequestType(String reAuthRequestType) {
        this.reAuthRequestType = reAuthRequestType;
    }

    public String getTerminationCause() {
        return terminationCause;
    }

    public void setTerminationCause(String terminationCause) {
        this.terminationCause = terminationCause;
    }
}
