/*
 * Stops and then closes the Diameter node, unless the context uses a shared connection. In the
 * shared case it only logs and leaves the node open. It returns null on both paths.
 */
package com.brinoro.task.tasks.diameter.server;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTask;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;
import com.brinoro.task.tasks.diameter.impl.DiameterTaskNode;

public class DiameterServerCloseTask extends AbstractDiameterTask {

	@Override
	protected DiameterMessage executeDiameterOperation(TaskRuntime runtime, DiameterContext cntx, DiameterTaskNode node, int timeout) throws DiameterException {
		// A shared server is left open, as the client close leaves a shared connection.
		if (cntx.isShared()) {
			runtime.log(10000, "Shared pool used. Server not closed");
			return null;
		}

		// close sits in finally so the node is closed even when stop throws. The stop exception
		// then propagates, unless close also throws, in which case close's exception replaces it.
		try {
			node.stop(timeout);
		} finally {
			node.close();
		}

		return null;
	}

}
