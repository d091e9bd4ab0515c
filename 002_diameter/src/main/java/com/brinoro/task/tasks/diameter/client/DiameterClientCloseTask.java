/*
 * Closes a Diameter client connection as a task step. Unless the context is shared, it stops the
 * node with the timeout and keeps the answer that stop returns. It closes the node even when
 * stopping throws, then returns the answer to the base task.
 */
package com.brinoro.task.tasks.diameter.client;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;

/**
 * A class representing a separate task to close a Diameter connection.
 */
public class DiameterClientCloseTask extends AbstractDiameterTask
{
   
    @Override
    protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, DiameterContext cntx, DiameterTaskNode node, int timeout) throws DiameterException
    {
        // A shared context leaves the node open and returns null, so no answer message is
        // produced.
        if (cntx.isShared())
        {
            runtime.log(10000, "Shared pool used. Connection not closed");
            return null;
        }
        
        DiameterMessage dpa;
        
        try
        {
            dpa = node.stop(timeout);
        }
        finally
        {
            // Placed in finally so the node is closed even if stop throws; the exception still
            // propagates.
            node.close();
        }
        
        return dpa;
    }
}
