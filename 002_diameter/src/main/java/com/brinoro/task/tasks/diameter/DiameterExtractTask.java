/*
 * Reads the Diameter message that an earlier task stored in the runtime and copies parts of it
 * into runtime variables: the command name, and the text value of one AVP picked by dictionary
 * name or numeric code. The setters choose which variables are written and whether a missing AVP
 * aborts the task. execute requires the message attribute to be present, and commandCodeVariable
 * and avpName to be non-null, because their lengths are read without a null check.
 */
package com.brinoro.task.tasks.diameter;

import com.brinoro.diameter.Avp;
import com.brinoro.diameter.impl.dictionary.AvpStringUtil;
import com.brinoro.diameter.impl.dictionary.Dictionary;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;

public class DiameterExtractTask implements Task {

    /**
     * When true, a missing AVP throws; when false, the variable gets a placeholder text instead.
     */
    private boolean failOnError;

    private String commandCodeVariable;
    private String avpName;
    private String avpVariable;

    @Override
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {

        DiameterMessage message = (DiameterMessage) runtime.getAttribute(AbstractDiameterTask.DIAMETER_RESULT_ATTR_NAME);
        if (message == null) {
            throw new TaskExecuteException("No previous Diameter message to extract information from");
        }

        // An empty variable name skips the command step entirely.
        if (commandCodeVariable.length() > 0) {
            String command = AvpStringUtil.getCommandName(message);
            runtime.log(10000, "Setting variable ''{0}'' to ''{1}''", new Object[]{commandCodeVariable, command});
            runtime.setVariable(commandCodeVariable, command);
        }

        // Both the AVP name and the target variable must be non-empty; otherwise no lookup happens
        // and avpVariable is not written.
        if (avpName.length() > 0 && avpVariable.length() > 0) {

            String avpValue = getAvpValue(avpName, message);
            // Example: avpName "263" with no AVP of code 263 fails the task when failOnError is
            // set, and otherwise stores "<not found>".
            if (failOnError && avpValue == null) {
                throw new TaskExecuteException("AVP " + avpName + " not found.");
            }
            else if (avpValue == null) {
                avpValue = "<not found>";
            }

            runtime.log(10000, "Setting variable ''{0}'' to ''{1}''", new Object[]{avpVariable, avpValue});
            runtime.setVariable(avpVariable, avpValue);
        }
    }

    /**
     * Returns the text value of the first AVP whose dictionary name or code equals avpName exactly,
     * or null when none matches. If the name repeats, the first one wins.
     */
    private String getAvpValue(String avpName, DiameterMessage message) {
        Avp[] avps = message.getAvps().asArray();
        for (int i = 0; i < avps.length; i++) {
            String name = AvpStringUtil.getAvpName(avps[i], Dictionary.getInstance());

            // Matching the decimal code as well as the name lets "263" find an AVP of code 263
            // whatever the dictionary calls it.
            if (avpName.equals(name) || avpName.equals(String.valueOf(avps[i].getCode()))) {
                return AvpStringUtil.getAvpValue(avps[i], Dictionary.getInstance());
            }
        }
        return null;
    }

    public Boolean isFailOnError() {
        return failOnError;
    }

    /**
     * The Boolean is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setFailOnError(Boolean failOnError) {
        this.failOnError = failOnError;
    }

    public String getCommandCodeVariable() {
        return commandCodeVariable;
    }

    public void setCommandCodeVariable(String commandCodeVariable) {
        this.commandCodeVariable = commandCodeVariable;
    }

    public String getAvpName() {
        return avpName;
    }

    public void setAvpName(String avpName) {
        this.avpName = avpName;
    }

    public String getAvpVariable() {
        return avpVariable;
    }

    public void setAvpVariable(String avpVariable) {
        this.avpVariable = avpVariable;
    }
}
