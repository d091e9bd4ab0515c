package com.brinoro.task.tasks.diameter.S6b;

import com.brinoro.diameter.message.factories.SWmS6bMessageFactory;
import com.brinoro.task.tasks.diameter.SWm.DiameterSendSWmTask;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;

/**
 * Reuses all SWm request building. Only the message factory differs, and it is taken from the S6b
 * set.
 */
public class DiameterSendS6bTask extends DiameterSendSWmTask {

    @Override
    protected SWmS6bMessageFactory getMessageFactory(DiameterTaskNode node) {
        return node.getMessageFactory().s6b();
    }


}
