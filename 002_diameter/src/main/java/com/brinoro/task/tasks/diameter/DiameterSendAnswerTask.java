package com.brinoro.task.tasks.diameter;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskUtil;

/**
 * Server side task used to send an answer message matching previously received message.
 */
public class DiameterSendAnswerTask extends AbstractDiameterTask {
    
    /**
     * Value passed as the answer's result code. The bean info defaults it to 2001.
     */
    private int resultCode;

    @Override
    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime,
            DiameterContext cntx, DiameterTaskNode node, int timeout) throws DiameterException {

        // Parameter AVPs are built with the task's dictionary before sending. The result code goes
        // in as its own argument, not as one of those AVPs.
        return node.sendAnswer(resultCode, DiameterTaskUtil.createAvpSet(getAVPs(), getDictionary()));
    }

    /**
     * A sent answer ends the task OK whatever its result code.
     */
    @Override
    protected void validateMessage(DiameterMessage msg) {
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public void setResultCode(Integer resultCode) {
        this.resultCode = resultCode;
    }
}
