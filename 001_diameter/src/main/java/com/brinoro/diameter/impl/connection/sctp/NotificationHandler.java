/*
 * Reacts to SCTP notifications for one SctpDiameterConnection and lets a caller block until the
 * association comes up. Association-change events set a three-state flag under a lock and wake a
 * waiter through a condition. waitForAssociationisUp loops on that condition until the flag leaves
 * UNDEF or its time budget runs out. Peer-address and send-failure events are only logged, while a
 * shutdown notification closes the owning connection and returns RETURN instead of CONTINUE.
 */
package com.brinoro.diameter.impl.connection.sctp;

import com.brinoro.diameter.logging.DiameterLogger;
import com.sun.nio.sctp.AbstractNotificationHandler;
import com.sun.nio.sctp.AssociationChangeNotification;
import com.sun.nio.sctp.HandlerResult;
import com.sun.nio.sctp.PeerAddressChangeNotification;
import com.sun.nio.sctp.SendFailedNotification;
import com.sun.nio.sctp.ShutdownNotification;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Simple handler for all kinds of notifications (traps)
 */
public class NotificationHandler extends AbstractNotificationHandler<Object> {
	private final SctpDiameterConnection sctpConnection;
	private final DiameterLogger logger;
	private final Lock lock = new ReentrantLock();
	private final Condition isUpCond = lock.newCondition();
	private enum IsUpStatus {
		UNDEF,
		FAILED,
		IS_UP
	}
	/**
	 * Starts as UNDEF and becomes IS_UP only on COMM_UP; CANT_START, COMM_LOST, RESTART and
	 * SHUTDOWN all set FAILED. It is read and written only while holding lock, and nothing sets it
	 * back to UNDEF, so once an event has arrived later waits return the latest state at once.
	 */
	private IsUpStatus isUp = IsUpStatus.UNDEF;

	public NotificationHandler(SctpDiameterConnection sctpConnection, DiameterLogger logger) {
		this.sctpConnection = sctpConnection;
		this.logger = logger;
	}

	/**
	 * Wait for SCTP association is UP or failed
	 * @param timeoutMs Time in ms
	 * @return true if SCTP association is UP, false if timeout elapsed, association was failed, or thread was interrupted
	 */
	public boolean waitForAssociationisUp(int timeoutMs) {
		// The remaining wait is kept in nanoseconds because awaitNanos returns the time left after
		// a wakeup; a 5000 ms timeout starts at 5,000,000,000 ns and shrinks on each pass through
		// the loop.
		long nanos = TimeUnit.MILLISECONDS.toNanos(timeoutMs);
		lock.lock();
		try {
			while (isUp == IsUpStatus.UNDEF) {
				// A zero or negative budget returns false at once while still UNDEF, but a state
				// set earlier is still reported even with a zero timeout.
				if (nanos <= 0L)
					return false;
				try {
					nanos = isUpCond.awaitNanos(nanos);
				} catch (InterruptedException e) {
					// An interrupt ends the wait with false, the same result as a timeout or a
					// failed association.
					return false;
				}
			}
			return (isUp == IsUpStatus.IS_UP);
		} finally {
			lock.unlock();
		}
	}

	public HandlerResult handleNotification(final AssociationChangeNotification notification, Object attachment) {
		AssociationChangeNotification.AssocChangeEvent event = notification.event();
		String msg = "SCTP - ";
		lock.lock();
		try {
			if (event ==AssociationChangeNotification.AssocChangeEvent.CANT_START) {
				msg += "The association failed to start: ";
				isUp = IsUpStatus.FAILED;
			}
			else if (event == AssociationChangeNotification.AssocChangeEvent.COMM_LOST) {
				msg += "The association has failed: ";
				isUp = IsUpStatus.FAILED;
			}
			else if (event == AssociationChangeNotification.AssocChangeEvent.COMM_UP) {
				msg += "A new association is ready: ";
				isUp = IsUpStatus.IS_UP;
			}
			else if (event == AssociationChangeNotification.AssocChangeEvent.RESTART) {
				msg += "Association has restarted: ";
				isUp = IsUpStatus.FAILED;
			}
			else if (event == AssociationChangeNotification.AssocChangeEvent.SHUTDOWN) {
				msg += "Association shutdown: ";
				isUp = IsUpStatus.FAILED;
			}
			// signal wakes only one thread blocked in waitForAssociationisUp; any other waiter
			// stays blocked until its own timeout or a later event.
			isUpCond.signal();
		} finally {
			lock.unlock();
		}
		
		// Logging runs after the lock is released, and the association text is appended only when
		// the notification carries one.
		if (logger.isDebugEnabled()) {
			if (notification.association() != null)
				msg += SctpUtil.toString(notification.association());
			logger.debug(msg);
		}
		return HandlerResult.CONTINUE;
	}
	
	/**
	 * Address events never touch the association status; they only build a debug message.
	 */
	public HandlerResult handleNotification(final PeerAddressChangeNotification notification, Object attachment) {
		PeerAddressChangeNotification.AddressChangeEvent event = notification.event();
		String msg = "SCTP - ";
		switch (event) {
		case ADDR_ADDED:
			msg += "Address is now part of the association: ";
			break;
		case ADDR_AVAILABLE:
			msg += "Address is now reachable: ";
			break;
		case ADDR_CONFIRMED:
			msg += "Address has now been confirmed as a valid address: ";
			break;
		case ADDR_MADE_PRIMARY:
			msg += "Address is now the primary destination address: ";
			break;
		case ADDR_REMOVED:
			msg += "Address is no longer part of the association: ";
			break;
		case ADDR_UNREACHABLE:
			msg += "Address can no longer be reached: ";
			break;
		default:
			break;
		}
		
		// The event text is chosen even when debug is off, but the address and association are
		// appended and logged only when it is on.
		if (logger.isDebugEnabled()) {
			msg += notification.address();
			if (notification.association() != null)
				msg += "\n  Association: " + SctpUtil.toString(notification.association());
			logger.debug(msg);
		}
		return HandlerResult.CONTINUE;
	}
	
	/**
	 * Both lines go to debug without an isDebugEnabled check; the payload that failed to send is
	 * not inspected.
	 */
	public HandlerResult handleNotification(final SendFailedNotification notification, Object attachment) {
		logger.debug("SCTP - Send failed notification received.");
		if (notification.association() != null)
			logger.debug(" Association: {0}", SctpUtil.toString(notification.association()));
		
		return HandlerResult.CONTINUE;
	}
	
	public HandlerResult handleNotification(final ShutdownNotification notification, Object attachment) {
		logger.debug("SCTP - Shutdown notification received.");
		logger.debug(" Association: {0}", SctpUtil.toString(notification.association()));
		try {
			// Closes the owning connection; an IOException from close is printed and otherwise
			// ignored, so the handler still returns normally.
			sctpConnection.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// RETURN, unlike CONTINUE, makes the SCTP channel's receive stop handling notifications
		// and return to its caller.
		return HandlerResult.RETURN;
	}
	
}
