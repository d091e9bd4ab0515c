/*
 * Server-side task that asks the node for the next request with the configured command code and
 * returns it as the task's message. All other task handling is inherited from
 * AbstractDiameterTask.
 */
package com.brinoro.task.tasks.diameter;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;

/**
 * Implements server side task to wait for a request.
 */
public class DiameterWaitForRequestTask extends AbstractDiameterTask {
    
    /**
     * Stays 0 unless set; the editor default is -1, which the help text describes as accepting any
     * command.
     */
    private int commandCode;

    @Override
    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime,
            DiameterContext cntx, DiameterTaskNode node, int timeout) throws DiameterException {

        // Blocks inside the node for up to the timeout given by the base class.
        return node.waitForRequest(commandCode, timeout);
    }

    public Integer getCommandCode() {
        return commandCode;
    }

    public void setCommandCode(Integer commandCode) {
        this.commandCode = commandCode;
    }
}
