package com.brinoro.diameter.impl;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterTimeoutException;
import com.brinoro.diameter.impl.connection.DiameterConnection;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.diameter.message.MessageFactory;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>This class implements the basic state machine specified for Diameter
 * peers.</p>
 *
 * <p>The number of states and the names of the states does not exactly reflect
 * the specification.</p>
 */
final class PeerStateHandler {

    private static final Random random = new Random();

    enum State {
        /** Neither a transport connection exists local / remote or the last received message indicated a Disconnect.
         * CEA was not send or received.
         */
        CLOSED,

        /** Local / remote is waiting from an acknowledgement from the transport layer that a connection has been established.
         */
        WAIT_CONNECTION,

        /** Local / remote is waiting for a CEA message from remote / local */
        WAIT_CEA,

        /** A CEA message has been received or send. No DisconnectPeer-Request (DPR) was send or received. */
        OPEN,

        /** A DPR message has been sent. */
        CLOSING;
    }


    // -- Timeouts --
    private static final int DEFAULT_TIMEOUT = 10 * 1000;

    private static final long IAC_TIMEOUT = 20 * 1000L;
    // --------------



    private final DiameterPeerImpl peer;
    private final DiameterLogger logger;
    private final Timer timer;
    private final MessageFactory messageFactory;

    private DiameterMessage cer;
    private int defaultTimeout;
    private TimerTask timerTask;
    private boolean watchdogSentButNoAnswer;
    private boolean isSuspect;
    // Set when the peer sent a DPR or closed the connection; cleared on entering OPEN
    private volatile boolean closedByPeer;

    private final Lock stateLock = new ReentrantLock();
    private final Condition stateCondition = stateLock.newCondition();
    private State state;

    // some statistic variables. Those are set to zero after reading
    private final AtomicLong bytesSent = new AtomicLong();
    private final AtomicLong bytesRead = new AtomicLong();

    PeerStateHandler(DiameterPeerImpl peer, DiameterLogger logger, Timer timer) {
        this.peer = peer;
        this.logger = logger;
        this.timer = timer;
        messageFactory = peer.getLocalNode().getMessageFactory();
        watchdogSentButNoAnswer = false;
        isSuspect = false;
        state = State.CLOSED;
        defaultTimeout = DEFAULT_TIMEOUT;
    }

    void close() {
        actionDisconnect();
    }

    boolean isOpen() {
        return state == State.OPEN;
    }

    boolean isClosed() {
        return state == State.CLOSED;
    }

    boolean isClosedByPeer() {
        return closedByPeer;
    }

    void peerClosedConnection() {
        closedByPeer = true;
    }

    void setDefaultTimeout(int defaultTimeout) {
        // A non-positive value means 60 seconds, not "no timeout".
        if (defaultTimeout <= 0) {
            defaultTimeout = 60 * 1000;
        }
        this.defaultTimeout = defaultTimeout;
    }

    void start(DiameterMessage cer, int timeout) {
        this.cer = cer;
        processEvent(new Event(Event.Type.START, null, timeout));
    }

    void waitForState(State waitingForState, int timeout) throws DiameterTimeoutException {
        long nanosTimeout = TimeUnit.MILLISECONDS.toNanos(timeout);
        // A timeout of zero or less returns immediately without checking the state and without
        // throwing.
        if (nanosTimeout <= 0) {
            return;
        }

        stateLock.lock();
        try {
            for (;;) {
                if (state != waitingForState) {
                    try {
                        if (nanosTimeout > 0) {
                            // awaitNanos returns the time still left. The loop re-checks the state
                            // after every wake-up, so spurious wake-ups only shorten the remaining
                            // wait.
                            nanosTimeout = stateCondition.awaitNanos(nanosTimeout);
                        } else {
                            throw new DiameterTimeoutException("Timeout waiting for state OPEN");
                        }
                    } catch (InterruptedException ignored) {
                        // An interrupt is reported as a timeout, and the thread's interrupt status
                        // is not restored.
                        throw new DiameterTimeoutException("Interrupted waiting for state OPEN");
                    }
                } else {
                    return;
                }
            }
        } finally {
            stateLock.unlock();
        }
    }

    void connCER(DiameterConnection connection, DiameterMessage cer) {
        processEvent(new Event(Event.Type.CONN_CER, cer, connection));
    }

    void stop(DiameterMessage dpr) {
        processEvent(new Event(Event.Type.STOP, dpr));
    }

    synchronized void sendMessage(DiameterMessage message) throws DiameterException {
        if (state != State.OPEN) {
            throw new DiameterException("Connection not open (state="+state+")");
        }
        processEvent(new Event(Event.Type.SEND_MSG, message));
    }

    long getBytesSent() {
        // Reading returns the count since the previous read and resets it to zero, so each value
        // is consumed once.
        return bytesSent.getAndSet(0);
    }

    long getBytesReceived() {
        return bytesRead.getAndSet(0);
    }

    void connectionOpened() {
        processEvent(new Event(Event.Type.CONNECTED));
    }

    void connectionClosed() {
        processEvent(new Event(Event.Type.DISCONNECTED));
    }

    void messageSent(DiameterMessage message) {
        bytesSent.getAndAdd(message.getMessageLength());
    }

    void messageReceived(DiameterMessage message) {
        bytesRead.getAndAdd(message.getMessageLength());

        int cmd = message.getCommandCode();
        Event.Type type = Event.Type.RECEIVE_MSG;

        boolean isRequest = message.isRequest();
        // 257, 280 and 282 are the Diameter base command codes for capabilities exchange, device
        // watchdog and disconnect peer. The request flag selects the request or answer event.
        // Every other code is passed on as RECEIVE_MSG.
        switch (cmd) {
            case 257: // Capabilities-Exchange
                type = isRequest ? Event.Type.CER : Event.Type.CEA;
                break;

            case 280: // Device-Watchdog
                type = isRequest ? Event.Type.DWR : Event.Type.DWA;
                break;

            case 282: // Disconnect-Peer
                type = isRequest ? Event.Type.DPR : Event.Type.DPA;
                break;

        }

        processEvent(new Event(type, message));
    }

    void internalError(String errorMsg, Exception cause) {
        StringBuilder sb = new StringBuilder(errorMsg);
        if (cause != null) {
            // With a null or empty exception message, the exception's toString is used so the
            // cause still appears in the text.
            if (cause.getMessage() == null || !(cause.getMessage().length() > 0)) {
                sb.append(" (").append(cause).append(')');
            } else {
                sb.append(" (").append(cause.getMessage()).append(')');
            }
        }

        processEvent(new Event(Event.Type.INTERNAL, null, sb.toString()));
    }

    private synchronized void processEvent(final Event event) {
        Event.Type eventType = event.getType();
        logger.debug("Process event type: {0} in state {1}", eventType, state);

        // always test for Internal failure
        if (eventType == Event.Type.INTERNAL && state != State.CLOSED) {
            // INTERNAL is handled the same way in every state except CLOSED: the error is
            // reported and the transport closed. In CLOSED it falls through to the switch below
            // and is only logged as unknown.
            String errorMsg = (String) event.getData();
            logger.debug("Internal Error: {0}", errorMsg);
            doProcessError(errorMsg);
            peer.disconnect();

            switchState(State.CLOSED);
            return;
        }

        switch (state) {
            // initial state
            case CLOSED:
                switch (eventType) {
                    // A user requests to start the peer
                    case START: {
                        int timeout = (Integer)event.getData();
                        actionSndConnReq(timeout);
                        switchState(State.WAIT_CONNECTION);
                        break;
                    }

                    // this peer is a listener and processes a TCP connection we have to wait for the CER
                    case CONN_CER: {
                        // actionAccept always returns true here. The CEA is sent and the state
                        // becomes OPEN even when the CEA carries an error result code.
                        if (actionAccept((DiameterConnection)event.getData())) {
                            DiameterMessage cea = actionProcessCER(event.getMessage());

                            // send the CEA in any case. If it contains an error code
                            // the remote peer knows it is not connected!
                            if (actionSndCEA(cea)) {
                                switchState(State.OPEN);
                            } else {
                                logger.error("Can not send CEA. Disconnecting...");
                                actionDisconnect();
                            }
                        }
                        break;
                    }

                    // a user requests to stop but we are not connected and
                    // could not be connected
                    case STOP:
                        actionDisconnect();
                        break;

                    default:
                        logger.debug("Unknown event type: {0} in state {1}", eventType, state);
                }
                break;


            case WAIT_CONNECTION: {
                switch (eventType) {
                    // event from I/O indicates a successful connection
                    case CONNECTED:
                        if (actionSndCER()) {
                            switchState(State.WAIT_CEA);
                        } else {
                            // A failed CER send has already been reported by doSendMessage.
                            // Switching to CLOSED cancels the connect timer.
                            peer.disconnect();
                            switchState(State.CLOSED);
                        }
                        break;

                    // even from I/O indicates a disconnect while waiting for a connection
                    case DISCONNECTED:
                        actionCleanup();
                        switchState(State.CLOSED);
                        break;

                    // a timeout occurs while waiting for a successful connection
                    case TIMEOUT:
                        actionError("Timeout connecting to peer");
                        switchState(State.CLOSED);
                        break;

                    default:
                        logger.debug("Unknown event type: {0} in state {1}", eventType, state);
                        actionError("Unknown event: "+eventType+" received in state: "+state);
                        switchState(State.CLOSED);
                }
                break;
            }

            // waiting for the CEA to come
            case WAIT_CEA:
                switch (eventType) {
                    // must be CEA
                    case CEA:
                        actionProcessCEA(event.getMessage());
                        switchState(State.OPEN);
                        break;

                    // a timeout
                    case TIMEOUT:
                       actionError("Timeout waiting for CEA");
                       switchState(State.CLOSED);
                        break;

                    // disconnect while waiting for the CEA
                     case DISCONNECTED:
                        actionDisconnect();
                        switchState(State.CLOSED);
                        break;

                    // Anything other than CEA, TIMEOUT or DISCONNECTED, including a CER or DPR,
                    // ends the handshake and closes the peer.
                    default:
                        logger.debug("Unknown event type: {0} in state {1}", eventType, state);
                        actionError("Unknown event: "+eventType+" received in state: "+state);
                        switchState(State.CLOSED);

                }
                break;


            case OPEN:
                // There is no default branch, so events not listed here, such as START or
                // CONNECTED, are ignored while OPEN.
                switch (eventType) {
                    // process Disconnect Peer Request (DPR) messages
                    case DPR:
                        closedByPeer = true;
                        actionSndDPA(event.getMessage());
                        actionDisconnect();

                        switchState(State.CLOSED);
                        break;

                    // A disconnect at I/O level occured
                    case DISCONNECTED:
                        actionDisconnect();
                        switchState(State.CLOSED);
                        break;

                    // a timeout - must be watchdog timer - since we have no pending events
                    case TIMEOUT:
                        if (isSuspect) {
                            logger.debug("DWR sent but no DWA received. Consider peer as dead?");
                            actionDisconnect();
                            switchState(State.CLOSED);
                            break;
                        }
                        // If the DWR cannot be sent, the peer is closed. Otherwise the first
                        // unanswered timeout sets watchdogSentButNoAnswer and the next one sets
                        // isSuspect. A DWA clears both flags. A received DWR or ordinary message
                        // clears only isSuspect.
                        if (actionSndDWR() == false) {
                            actionDisconnect();
                            switchState(State.CLOSED);
                        } else if (!watchdogSentButNoAnswer) {
                            watchdogSentButNoAnswer = true;
                        } else {
                            isSuspect = true;
                        }
                        break;

                    case CEA:
                        actionProcessCEA(event.getMessage());
                        break;

                    case SEND_MSG:
                        if (actionSndMessage(event.getMessage()) == false) {
                            actionDisconnect();
                            switchState(State.CLOSED);
                        }
                        break;

                    case RECEIVE_MSG:
                        actionProcess(event.getMessage());
                        isSuspect = false;
                        break;

                    case DWR:
                        if (!actionProcessDWR(event.getMessage())) {
                            actionDisconnect();
                            switchState(State.CLOSED);
                        }
                        isSuspect = false;
                        break;

                    case DWA:
                        actionProcessDWA(event.getMessage());
                        watchdogSentButNoAnswer = false;
                        isSuspect = false;
                        break;

                    case DPA:
                        break;

                    case STOP:
                        // The DPR send arms the default timer. If no DPA arrives before it fires,
                        // TIMEOUT in CLOSING disconnects.
                        actionSndDPR(event.getMessage());
                        switchState(State.CLOSING);
                        break;

                    case CER:
                        logger.debug("Received CER in state OPEN; ignored");
                        break;
                }
                break;

            /*
             * we already sent a DPR and are now waiting for a DPA.
             */
            case CLOSING:
                // Events not listed here are ignored in CLOSING. SEND_MSG never gets this far,
                // because sendMessage rejects any state but OPEN.
                switch (eventType) {
                    case DPA:
                        actionProcessDPA(event.getMessage());
                        actionDisconnect();
                        switchState(State.CLOSED);
                        break;

                    // the peer's DPR crossed ours
                    case DPR:
                        closedByPeer = true;
                        actionSndDPA(event.getMessage());
                        actionDisconnect();
                        switchState(State.CLOSED);
                        break;

                    // peer disconnects
                    case DISCONNECTED:
                        actionDisconnect();
                        switchState(State.CLOSED);
                        break;

                    // peer does not respond
                    case TIMEOUT:
                        actionDisconnect();
                        switchState(State.CLOSED);
                        break;
                }
                break;
        }
    }


    // ---------------------- state changes -----------------
    private void switchState(State state) {
        logger.debug("Switch state {0} --> {1}", this.state, state);
        // The state is written under stateLock and waiters are signalled so waitForState sees the
        // change. The state-specific timer work below runs after the lock is released.
        stateLock.lock();
        try {
            this.state = state;
            stateCondition.signalAll();
        } finally {
            stateLock.unlock();
        }
        // do some state specific things
        switch (state) {
            case CLOSED:
                cancelTimer();
                break;

            // Every entry to OPEN starts the idle timer and clears both watchdog flags. A stale
            // suspicion from an earlier session therefore cannot carry over.
            case OPEN:
                setInactivityTimeout();
                watchdogSentButNoAnswer = false;
                isSuspect = false;
                closedByPeer = false;
                break;
        }
    }
    // ------------------------- actions ----------------------


    // Ask the peer to connect (TCP connecction)
    private void actionSndConnReq(int timeout) {
        // setup the timeout
        setTimer(timeout);

        // The timer is armed before connecting, so a connection that never reports back ends as a
        // TIMEOUT in WAIT_CONNECTION.
        peer.connect(timeout);
    }

    private boolean actionAccept(DiameterConnection connection) {
        peer.accept(connection);
        return true;
    }


    private boolean actionSndCER() {
        return doSendMessage(cer);
    }


    private boolean actionSndCEA(DiameterMessage cea) {
        boolean ret = doSendMessage(cea);
        // The idle timer is armed even if the send failed. The caller then disconnects, which
        // cancels it again.
        setInactivityTimeout();
        return ret;
    }


    private void actionCleanup() {
        logger.debug("Cleanup.");
        actionDisconnect();
    }

    private void actionError(String msg) {
        logger.debug("Error: {0}", msg);
        doProcessError(msg);
        actionDisconnect();
    }

    private void actionProcessCEA(DiameterMessage cea) {
        doProcess(cea);
    }


    // process the CER message and create a CEA. Maybe
    // used when processing a CER, we received with
    // disconnected peer
    private DiameterMessage actionProcessCER(DiameterMessage cer) {
        logger.debug("Process CER: {0}", cer);

        // 2001 = DIAMETER_SUCCESS
        DiameterMessage cea = messageFactory.createCEA(cer, 2001, null);

        // allow local node to complete the CEA. It is possible that
        // CEA needs to contain an error indication
        // Maybe an exception is thrown. In this case a CEA with error
        // response is returned (and the remote peer will disconnect)
        try {
            peer.getLocalNode().completeCEA(cer, cea, peer);
        } catch (DiameterException e) {
            Integer resultCode = e.getResultCode();
            if (resultCode == null) {
                // 5012 = DIAMETER_UNABLE_TO_COMPLY
                resultCode = 5012;
            }
            // When completeCEA throws, a fresh CEA is built from the exception. Anything
            // completeCEA had already added to the first CEA is discarded.
            cea = messageFactory.createCEA(cer, resultCode, e.getMessage());
        }

        return cea;
    }


    private void actionSndDPR(DiameterMessage dpr) {
       doSendMessage(dpr);
    }


    private void actionSndDPA(DiameterMessage dpr) {
        doSendMessage(messageFactory.createDPA(dpr, 2001, null));
    }

    private void actionDisconnect() {
        logger.debug("Disconnect");
        cancelTimer();
        // Every disconnect also reports "disconnect" through handleStateError. This includes a
        // STOP while already CLOSED.
        peer.disconnect();

        // report the disconnect to the peer
        doProcessError("disconnect");
    }

    private boolean actionSndDWR() {
        DiameterMessage dwr = messageFactory.createDWR();
        return doSendMessage(dwr);
    }


    private boolean actionProcessDWR(DiameterMessage dwr) {
        DiameterMessage dwa = messageFactory.createDWA(dwr, 2001, null);
        // The DWA send re-arms the short default timer, so the idle timer is restored afterwards.
        // Sending a DWA does not count as a sent DWR for the watchdog flags.
        boolean status = doSendMessage(dwa);
        setInactivityTimeout();
        return status;
    }


    private void actionProcessDWA(DiameterMessage message) {
        doProcess(message);
    }


    private void actionProcessDPA(DiameterMessage message) {
        doProcess(message);
    }


    private void actionProcess(DiameterMessage message) {
        doProcess(message);
    }

    private boolean actionSndMessage(DiameterMessage message) {
        return doSendMessage(message);
    }


    // --------------------------- timoutes -------------------------------------
    private void setInactivityTimeout() {
        // use a random part for setting the timeout
        long timeout = IAC_TIMEOUT - 2 * 1000 + random.nextInt(5) * 1000/*seconds*/;
        // IAC_TIMEOUT - 2 s + nextInt(5) s gives an idle timeout of 18, 19, 20, 21 or 22 seconds.
        // For example, nextInt returning 3 arms 20000 - 2000 + 3000 = 21000 ms. The random part is
        // drawn from one Random shared by every handler.
        setTimer(timeout);
    }

    private void setDefaultTimeout() {
        // The argument is read before setTimer calls cancelTimer, which resets defaultTimeout to
        // 10 s. A value from setDefaultTimeout(int) therefore covers only the next send.
        setTimer(defaultTimeout);
    }

    /**
     * This synchronizes on the same monitor as processEvent, so arming or cancelling the timer
     * never overlaps event handling.
     */
    private synchronized void setTimer(long timeout) {
        // first cancel any current time
        if (timerTask != null) {
           cancelTimer();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The handler runs on the Timer thread. processEvent is synchronized, so a TIMEOUT
                // is queued behind any event already being processed rather than interleaved with
                // it.
                defaultTimeout = DEFAULT_TIMEOUT;
                processEvent(new Event(Event.Type.TIMEOUT));
            }
        };
        timer.schedule(timerTask, timeout);
    }

    private synchronized void cancelTimer() {
        if (timerTask != null ) {
            timerTask.cancel();
            timerTask = null;
        }
        defaultTimeout = DEFAULT_TIMEOUT;
    }

    // ----------------- internal helper methods ---------------------------
    // process a received message
    private void doProcess(DiameterMessage message) {
        logger.debug("Process: {0}", message);
        // Any processed incoming message restarts the idle timer. This is what keeps an active
        // connection from sending DWRs.
        peer.processMessage(message);
        // a message received - so reset the idle timer
        setInactivityTimeout();
    }

    private boolean doSendMessage(DiameterMessage message) {
        // Every send replaces whatever timer is running with one of defaultTimeout ms. This bounds
        // the wait for the answer (CEA after CER, DPA after DPR, DWA after DWR). Callers that
        // expect no answer re-arm the idle timer afterwards.
        setDefaultTimeout();
        logger.debug("Send message: {0}", message);
        try {
            peer.sendMessage(message);
            return true;
        } catch (IOException e) {
            logger.debug("Can not send message {0}", message);
            doProcessError("Can not send message ("+e.getMessage()+")");
            return false;
        }
    }


    private void doProcessError(String errorMsg) {
        // let the local peer object process this error
        peer.handleStateError(errorMsg);
    }


    // -------------------- Event Type -----------------------------------------
    private static class Event {
        final Type eventType;
        final DiameterMessage message;
        /**
         * The data holds an Integer timeout for START, the DiameterConnection for CONN_CER and the
         * error text for INTERNAL. processEvent casts it according to the event type.
         */
        final Object data; // generic data objet for internal usage

        enum Type {
            // from user
            START,        // after an external start request
            STOP,         // after an external stop request

            // action CER for a connection
            CONN_CER,     // accept a disconnected peer with a CER

            INTERNAL,     // indicates an internal error occured in a handler

            // from I/O
            CONNECTED,    // TCP connected
            DISCONNECTED, // TCP disconnected
            TIMEOUT,      // a timeout expired

            // messages
            CER,
            CEA,
            DPR,
            DPA,
            DWR,
            DWA,
            SEND_MSG,     // trigger sending a message
            RECEIVE_MSG   // a received normal message
        }

        Event(Type eventType) {
            this(eventType, null, null);
        }

        Event(Type eventType, DiameterMessage message) {
            this(eventType, message, null);
        }

        Event(Type eventType, DiameterMessage message, Object data) {
            this.eventType = eventType;
            this.message = message;
            this.data = data;
        }

        Type getType() {
            return eventType;
        }

        DiameterMessage getMessage() {
            return message;
        }

        Object getData() {
            return data;
        }
    }
}
