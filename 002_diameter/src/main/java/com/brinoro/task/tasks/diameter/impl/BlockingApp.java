package com.brinoro.task.tasks.diameter.impl;

import com.brinoro.diameter.Avp;
import com.brinoro.diameter.AvpSet;
import com.brinoro.diameter.DiameterApp;
import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterTimeoutException;
import com.brinoro.diameter.impl.DiameterPeerImpl;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.diameter.message.MessageFactory;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Diameter application that hands incoming requests to a blocking task thread. A request moves
 * from the incoming queue to the unanswered queue once a waiter accepts it, and sendAnswer answers
 * the unanswered ones in FIFO order.
 */
class BlockingApp extends DiameterApp {

	private DiameterLogger logger;
	private final BlockingQueue<RequestMessageInformation> incomingRequestMessages;
	private final BlockingQueue<RequestMessageInformation> unansweredRequestMessages;

	private boolean handleCER = true;
	private AvpSet cerAvpSet;
	private CerCeaHandler cerCeaHandler;

	private static final int MAX_INCOMING_REQUEST_QUEUE_SIZE = 1000;
	private static final int MAX_TIME_TO_WAIT_FOR_CEA_SENT = 5000;
	private int maxTimeToWaitForCeaSent = MAX_TIME_TO_WAIT_FOR_CEA_SENT;

	BlockingApp() {
		// Both queues hold at most 1000 entries. add() on a full queue throws
		// IllegalStateException instead of blocking.
		incomingRequestMessages = new ArrayBlockingQueue<RequestMessageInformation>(MAX_INCOMING_REQUEST_QUEUE_SIZE);
		unansweredRequestMessages = new ArrayBlockingQueue<RequestMessageInformation>(MAX_INCOMING_REQUEST_QUEUE_SIZE);
	}

	public void setLogger(DiameterLogger logger) {
		this.logger = logger;
	}

	void setMaxTimeToWaitForCeaSent(int maxTimeToWaitForCeaSent) {
		this.maxTimeToWaitForCeaSent = maxTimeToWaitForCeaSent;
	}

	/**
	 * The handler is created only when automatic handling is off. Without it, waiting for CER or
	 * answering a CER throws. cerAvps are merged into the CEA only when handling is automatic.
	 */
	void setHandleCerAutomatically(boolean handleCerAutomatically, AvpSet cerAvps) {
		this.handleCER = handleCerAutomatically;
		this.cerAvpSet = cerAvps;
		if (!handleCerAutomatically) {
			cerCeaHandler = new CerCeaHandler();
		}
	}

	/**
	 * Command code 257 goes to the CER handler, not the request queue, because a CER arrives
	 * through completeCEA and never through processRequest. A code of -1 accepts any request.
	 */
	DiameterMessage waitForRequest(int waitForCommandCode, int timeout) throws DiameterException {
		// 257: Capabilities-Exchange command code
		if (waitForCommandCode == 257) {
			logger.debug("Waiting for CER...");
			return doWaitForCER(timeout);
		} else {
			logger.debug("Waiting for Request: {0} ...", waitForCommandCode);
			return doWaitForRequest(waitForCommandCode, timeout);
		}
	}

	/**
	 * Answers the oldest accepted request that is still unanswered. It throws if nothing is
	 * pending.
	 */
	DiameterMessage sendAnswer(MessageFactory messageFactory, int resultCode, AvpSet avpSet) throws DiameterException {
		RequestMessageInformation requestInfo = unansweredRequestMessages.poll();
		if (requestInfo == null) {
			throw new DiameterException("No pending request message to send answer for");
		}

		DiameterMessage request = requestInfo.getMessage();
		// A CER here was queued by completeCEA. Its answer is the prepared CEA completed with
		// avpSet, so resultCode and messageFactory are not used.
		if (request.getCommandCode() == 257) {
			// send answer (see after CER is received) .. optionally a CEA
			// has been prepared and we have to complete it, before sending
			// answer.
			if (cerCeaHandler == null) {
				throw new DiameterException("No pending CER message to send answer for");
			}
			return cerCeaHandler.sendCEA(avpSet);
		}

		DiameterMessage answer = messageFactory.createAnswerMessage(logger, request, resultCode, null);

		for (final Avp avp : avpSet) {
			answer.getAvps().addOrReplaceAvp(avp);
		}
		requestInfo.getPeer().sendAnswer(answer);

		return answer;
	}

	/**
	 * The CEA is already built by the caller. In automatic mode the configured AVPs are merged
	 * into it and the method returns at once. Otherwise this thread blocks up to the server init's
	 * maxWaitTime (5000 ms by default) until a task supplies the CEA through sendAnswer.
	 */
	public void completeCEA(DiameterMessage cer, DiameterMessage cea, DiameterPeerImpl peer) throws DiameterException {
		if (handleCER) {
			if (cerAvpSet != null) {
				for (final Avp avp : cerAvpSet) {
					cea.getAvps().addOrReplaceAvp(avp);
				}
			}
		} else {
			// Received CER .. now decoupling: Application (waiting for CER)
			// goes to
			// "waitFor" state now, raising CEA will be done through sendAnswer

			// Add CER in my list of unanswered messages
			RequestMessageInformation cerInformation = new RequestMessageInformation(cer, peer);
			unansweredRequestMessages.add(cerInformation);

			// Now waiting for CEA, to be provided by sendAnswer method
			cerCeaHandler.receivedCER(cer, cea);
			// If no CEA is sent in time, the CER is no longer pending and DiameterTimeoutException
			// propagates to the caller.
			try {
				cerCeaHandler.waitForCEA(maxTimeToWaitForCeaSent);
			} catch (DiameterTimeoutException e) {
				unansweredRequestMessages.remove(cerInformation);
				throw e;
			}
		}
	}

	/**
	 * Only enqueues the request. It returns false and drops the request when 1000 requests are
	 * already waiting.
	 */
	public boolean processRequest(DiameterMessage request, DiameterPeerImpl peer) throws DiameterException {
		logger.debug("Process request with command code: {0}", request.getCommandCode());
		try {
			incomingRequestMessages.add(new RequestMessageInformation(request, peer));
		} catch (IllegalStateException e) {
			// queue full.
			localNode.getLogger().error("Incoming message queue is full. Request message ignored.");
			return false;
		}
		return true;
	}

	/**
	 * Non-matching requests are answered with 3001, not requeued. The total wait is capped at
	 * timeout ms: with timeout 3000 and a mismatch after 1000 ms, the next poll gets 2000 ms.
	 */
	private DiameterMessage doWaitForRequest(int waitForCommandCode, int timeout) throws DiameterException {
		RequestMessageInformation messageInformation = null;
		final long time0 = System.currentTimeMillis();
		int remainingTimeout = timeout;
		while (true) {
			messageInformation = null;
			try {
				// An interrupt leaves messageInformation null, so it is reported as a timeout.
				messageInformation = incomingRequestMessages.poll(remainingTimeout, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// ignore
			}
			if (messageInformation == null) {
				// timeout
				logger.debug("Timeout waiting for incoming request message");
				throw new DiameterTimeoutException("Timeout waiting for incoming request message");
			} else if (waitForCommandCode == -1
					|| waitForCommandCode == messageInformation.getMessage().getCommandCode()) {
				// ok, expected request
				logger.debug("Received expected request");
				unansweredRequestMessages.add(messageInformation);
				return messageInformation.getMessage();
			} else {
				// un-expected
				logger.debug("Received un-expected request, with command code: {0}",
						messageInformation.getMessage().getCommandCode());
				logger.debug("This message will be answered with 3001 (COMMAND_UNSUPPORTED)");
				messageInformation.getPeer().sendAnswer(localNode.getMessageFactory().createAnswerMessage(logger,
						messageInformation.getMessage(), 3001, null));
			}
			// Time is measured from the first poll, so a stream of mismatches cannot extend the
			// wait.
			remainingTimeout = (int) (timeout - (System.currentTimeMillis() - time0));
			if (remainingTimeout <= 0) {
				break;
			}
		}
		// timeout
		logger.debug("Timeout waiting for incoming request message");
		throw new DiameterTimeoutException("Timeout waiting for incoming request message");
	}

	private DiameterMessage doWaitForCER(int timeout) throws DiameterException {
		if (cerCeaHandler == null) {
			throw new DiameterException("Not able to wait for CER (handled automatically)");
		}
		return cerCeaHandler.waitForCER(timeout);
	}

	/**
	 * Passes one CER from the network thread to a task thread and the CEA back. Each direction has
	 * its own lock and condition.
	 */
	static class CerCeaHandler {
		private DiameterMessage cer;
		private DiameterMessage pendingCea; // Waiting for sendAnswer
		private DiameterMessage cea; // Sent

		private final Lock cerLock = new ReentrantLock();
		private final Condition cerCondition = cerLock.newCondition();

		private final Lock ceaLock = new ReentrantLock();
		private final Condition ceaCondition = ceaLock.newCondition();

		/**
		 * Returns null at once for a zero or negative timeout. The CER is cleared on return, so
		 * each CER reaches only one waiter.
		 */
		DiameterMessage waitForCER(int timeout) throws DiameterTimeoutException {
			long nanosTimeout = TimeUnit.MILLISECONDS.toNanos(timeout);
			if (nanosTimeout <= 0L) {
				return null;
			}
			cerLock.lock();
			try {
				while (cer == null) {
					try {
						if (nanosTimeout > 0) {
							// awaitNanos returns the time left, so a spurious wakeup continues the
							// wait instead of restarting it.
							nanosTimeout = cerCondition.awaitNanos(nanosTimeout);
						} else {
							throw new DiameterTimeoutException("Timeout waiting for CER");
						}
					} catch (final InterruptedException ie) {
						throw new DiameterTimeoutException("Interrupted waiting for CER");
					}
				}

				DiameterMessage retCer = cer;
				cer = null;
				return retCer;
			} finally {
				cerLock.unlock();
			}
		}

		void receivedCER(DiameterMessage cer, DiameterMessage cea) {
			cerLock.lock();
			try {
				this.cer = cer;
				this.pendingCea = cea;
				// Clearing cea makes the next waitForCEA block until this CER's answer is sent.
				this.cea = null;

				// Now CER is set and waiting threads
				// can proceed
				cerCondition.signalAll();
			} finally {
				cerLock.unlock();
			}
		}

		/**
		 * Returns at once without waiting when the timeout is zero or negative.
		 */
		void waitForCEA(int timeout) throws DiameterTimeoutException {
			long nanosTimeout = TimeUnit.MILLISECONDS.toNanos(timeout);
			if (nanosTimeout <= 0L) {
				return;
			}
			ceaLock.lock();
			try {
				while (cea == null) {
					try {
						if (nanosTimeout > 0) {
							nanosTimeout = ceaCondition.awaitNanos(nanosTimeout);
						} else {
							throw new DiameterTimeoutException("Timeout waiting for CEA");
						}
					} catch (final InterruptedException ie) {
						throw new DiameterTimeoutException("Interrupted waiting for CEA");
					}
				}
			} finally {
				ceaLock.unlock();
			}
		}

		/**
		 * Completes the CEA stored by receivedCER with avpSet, then wakes the thread blocked in
		 * waitForCEA.
		 */
		DiameterMessage sendCEA(AvpSet avpSet) {
			ceaLock.lock();
			try {
				for (Avp avp : avpSet) {
					pendingCea.getAvps().addOrReplaceAvp(avp);
				}

				// Complete..
				this.cea = pendingCea;

				// ..and signal waiting threads
				ceaCondition.signalAll();

				return cea;
			} finally {
				ceaLock.unlock();
			}
		}
	}
}
