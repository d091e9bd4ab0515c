/*
 * Runs one Diameter peer link: a read thread waits in run() until connect() or accept() sets the
 * running flag, opens a client connection when none was handed in, then reads messages and passes
 * each to a PeerStateHandler that calls back into sendMessage, processMessage and
 * handleStateError. Outgoing CER, DPR and ordinary requests register a Requester under their
 * hop-by-hop identifier in a shared concurrent map. The read thread completes the matching
 * Requester when an answer arrives, and state errors fail every registered one. The running flag
 * with its start condition ties callers to the read thread, and sendLock keeps concurrent writes
 * from interleaving.
 */
package com.brinoro.diameter.impl;

import com.brinoro.diameter.AvpSet;
import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.DiameterPeer;
import com.brinoro.diameter.DiameterTimeoutException;
import com.brinoro.diameter.DiameterUtil;
import com.brinoro.diameter.LocalDiameterNode;
import com.brinoro.diameter.config.DiameterProtocol;
import com.brinoro.diameter.config.DiameterSctpConfiguration;
import com.brinoro.diameter.impl.connection.DiameterConnection;
import com.brinoro.diameter.impl.connection.DiameterConnectionFactory;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DiameterPeerImpl implements DiameterPeer, Runnable {

    private static final int DEFAULT_TIMEOUT = 60000;

    /**
     * Read once when the class loads, falling back to 60000 ms when the property is unset; it is
     * applied only to connections opened by initAndConnect.
     */
    public static final int SO_TIMEOUT = Integer.valueOf(System.getProperties()
            .getProperty("brinoro.diameter.so-timeout", String.valueOf(DEFAULT_TIMEOUT)));

    private final LocalDiameterNode localNode;

    private final DiameterNode remoteNode;

    private final DiameterLogger logger;

    private final DiameterProtocol protocol;

    private final DiameterSctpConfiguration sctpConfiguration;

    /**
     * Keyed by hop-by-hop identifier; a second put with the same identifier replaces the earlier
     * Requester, which can then only end by timeout or error.
     */
    private final ConcurrentHashMap<Long, Requester> requesters;

    private final PeerStateHandler stateHandler;

    /**
     * Volatile because connect() writes it on a caller thread while initAndConnect reads it on the
     * read thread.
     */
    private volatile int connectTimeout;

    private final Lock startLock = new ReentrantLock();

    private final Condition started = startLock.newCondition();

    private final AtomicBoolean running = new AtomicBoolean();

    private final Lock sendLock = new ReentrantLock();

    /**
     * Null until accept() sets it before raising the running flag, or initAndConnect creates it on
     * the read thread; run() uses null to tell the client case apart.
     */
    private DiameterConnection connection;

    public DiameterPeerImpl(LocalDiameterNode localNode, DiameterNode remoteNode, DiameterProtocol protocol,
            DiameterSctpConfiguration sctpConfiguration, Timer timer, DiameterLogger logger) {

        this.localNode = localNode;
        this.remoteNode = remoteNode;
        this.logger = logger;
        this.protocol = protocol;
        this.sctpConfiguration = sctpConfiguration;

        requesters = new ConcurrentHashMap<>();
        stateHandler = new PeerStateHandler(this, logger, timer);

        if (logger.isDebugEnabled()) {
            logger.debug("Created peer: {0}", this);
        }
    }

    /**
     * Returns null when already open, otherwise the CEA; one timeout budget covers both waits, so
     * with 5000 ms, if start takes 200 ms the CEA wait gets 4800, and if the CEA arrives at 3000
     * ms the OPEN wait gets 2000.
     */
    public DiameterMessage connectToServer(AvpSet cerAvps, int timeout) throws DiameterException {

        if (stateHandler.isOpen()) {
            logger.debug("Connection already open");
            return null;
        }

        if (timeout <= 0) {
            timeout = DEFAULT_TIMEOUT;
        }

        long time0 = System.currentTimeMillis();

        DiameterMessage cer = localNode.getMessageFactory().createCER();

        if (cerAvps != null) {
            cer.getAvps().addAvp(cerAvps);
        }

        Requester cerRequester = new Requester(cer);
        // Registered before the state handler sends the CER so the CEA finds its waiter in
        // processMessage, which also removes the entry.
        requesters.put(cer.getHopByHopIdentifier(), cerRequester);
        stateHandler.setDefaultTimeout(timeout);
        stateHandler.start(cer, timeout);

        int remainingTimeout = timeout - (int) (System.currentTimeMillis() - time0);
        if (remainingTimeout <= 0) {
            throw new DiameterTimeoutException("Timeout waiting for CEA");
        }
        DiameterMessage cea = cerRequester.waitForAnswer(remainingTimeout);

        remainingTimeout = timeout - (int) (System.currentTimeMillis() - time0);
        if (remainingTimeout <= 0) {
            throw new DiameterTimeoutException("Timeout waiting for connection to be OPEN");
        }
        stateHandler.waitForState(PeerStateHandler.State.OPEN, remainingTimeout);

        return cea;
    }

    @Override
    public boolean isOpen() {
        return stateHandler.isOpen();
    }

    @Override
    public void waitUntilOpen(int timeout) throws DiameterException {
        stateHandler.waitForState(PeerStateHandler.State.OPEN, timeout);
    }

    /**
     * Server side: the incoming connection and the CER already read from it go straight to the
     * state handler.
     */
    public void acceptConnection(DiameterConnection connection, DiameterMessage cer) {
        stateHandler.connCER(connection, cer);
    }

    @Override
    public void sendAnswer(DiameterMessage answer) throws DiameterException {
        stateHandler.sendMessage(answer);
    }

    @Override
    public DiameterMessage sendRequest(DiameterMessage request, int timeout) throws DiameterException {

        if (timeout <= 0) {
            timeout = DEFAULT_TIMEOUT;
        }

        Requester requester = new Requester(request);
        // Registered before sending so an answer cannot arrive unmatched, and dropped once the
        // wait ends, whether it got an answer or not.
        requesters.put(request.getHopByHopIdentifier(), requester);
        try {
            stateHandler.sendMessage(request);

            return requester.waitForAnswer(timeout);
        } finally {
            // The two-argument remove drops the entry only if it still maps to this Requester, so
            // a newer request that reused the identifier keeps its waiter.
            requesters.remove(request.getHopByHopIdentifier(), requester);
        }
    }

    @Override
    public DiameterMessage stop(int timeout) throws DiameterException {

        DiameterMessage dpa = null;

        if (stateHandler.isOpen()) {
            DiameterMessage dpr = localNode.getMessageFactory().createDPR(0);
            // With a positive timeout the caller blocks for the DPA; otherwise the DPR is handed
            // to the state handler and null is returned at once.
            if (timeout > 0) {
                Requester dprRequester = new Requester(dpr);
                requesters.put(dpr.getHopByHopIdentifier(), dprRequester);
                stateHandler.setDefaultTimeout(timeout);
                stateHandler.stop(dpr);
                try {
                    dpa = dprRequester.waitForAnswer(timeout);
                } catch (DiameterException e) {
                    // A peer that sent its own DPR or closed the connection has ended it as asked
                    if (!stateHandler.isClosedByPeer()) {
                        throw e;
                    }
                }
            } else {
                stateHandler.stop(dpr);
            }
        }

        // Entries still registered are dropped here, so answers arriving for them later are logged
        // as unmatched.
        requesters.clear();

        return dpa;
    }

    @Override
    public void close() {
        stateHandler.close();
    }

    @Override
    public void disconnect() {
        // Running is cleared before closing so the read loop's EOF and IO catch blocks see false
        // and skip reporting the close as an error.
        if (running.get()) {
            logger.debug("Stopping connection [{0}]", connection);
            running.set(false);
            try {
                connection.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public LocalDiameterNode getLocalNode() {
        return localNode;
    }

    @Override
    public DiameterNode getRemoteNode() {
        return remoteNode;
    }

    @Override
    public long[] getByteCounts() {
        // Index 0 holds bytes received and index 1 bytes sent, both as counted by the state
        // handler.
        long[] ret = new long[2];
        ret[0] = stateHandler.getBytesReceived();
        ret[1] = stateHandler.getBytesSent();
        return ret;
    }

    @Override
    public void run() {

        logger.debug("Running Diameter peer");

        // Waits at most 30 seconds for connect() or accept(); if neither comes, the check below
        // ends the thread without reading.
        if (!running.get()) {
            startLock.lock();
            try {
                logger.debug("Waiting for Diameter peer to start...");
                // Checked again under the lock, so a start signalled since the first check is not
                // missed.
                if (!running.get()) {
                    started.await(30000L, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                // Clears the interrupt status and carries on, leaving the running check below to
                // decide.
                Thread.interrupted();
                logger.debug("Interrupted waiting for Diameter peer to start (ignored)");
            } finally {
                startLock.unlock();
            }
        }

        if (!running.get()) {
            logger.debug("Failed starting Diameter peer");
            return;
        }

        // A null connection means connect() started this peer as a client, so the socket is opened
        // here on the read thread.
        if (connection == null) {
            if (!initAndConnect()) {
                return;
            }
        }

        try {
            logger.debug("Running Diameter peer for connection: {0} ", connection);
            while (running.get()) {
                try {
                    logger.debug("Reading from connection: {0}", connection);
                    DiameterMessage message = connection.readMessage();

                    if (logger.isDebugEnabled()) {
                        logger.debug("Read message {0}:\n{1}", message.getCommandCode(),
                                DiameterUtil.messageToString(message));
                    }
                    stateHandler.messageReceived(message);
                } catch (EOFException e) {
                    if (running.get()) {
                        // The peer's close is reported to the state handler before the error, and
                        // the loop then stops.
                        stateHandler.peerClosedConnection();
                        String msg = createErrorMessage("EOF reading message");
                        logger.error(msg);
                        stateHandler.internalError(msg, e);
                        running.set(false);
                    }
                } catch (IOException e) {
                    if (running.get()) {
                        String msg = createErrorMessage("error reading message");
                        logger.error(msg, e);
                        stateHandler.internalError(msg, e);
                        running.set(false);
                    }
                } catch (AvpDataException e) {
                    String msg = createErrorMessage("error decoding message");
                    logger.error(msg, e);
                    stateHandler.internalError(msg, e);
                } catch (Exception e) {
                    String msg = createErrorMessage("unhandled exception (ignored)");
                    logger.error(msg, e);
                }
            }
        } finally {
            // Runs on every exit from the loop; exceptions from closing are swallowed so running
            // is still cleared and the state handler is still told when close succeeds.
            try {
                connection.close();
                stateHandler.connectionClosed();
            } catch (Exception e) {
                // ignore
            }
            running.set(false);
            logger.debug("Read thread is stopped");
        }
    }

    void connect(int connectTimeout) {
        // A value of zero or less falls back to 60000 ms before the read thread uses it.
        this.connectTimeout = connectTimeout > 0 ? connectTimeout : DEFAULT_TIMEOUT;
        running.set(true);
        signalStarted();
    }

    void accept(DiameterConnection connection) {
        // The connection is stored before running is set, so run() sees it and skips
        // initAndConnect.
        this.connection = connection;
        running.set(true);
        signalStarted();
    }

    private void signalStarted() {
        startLock.lock();
        try {
            started.signalAll();
        } finally {
            startLock.unlock();
        }
    }

    /**
     * Called from caller threads and from the read thread alike; the lock keeps two writes from
     * mixing on the wire.
     */
    void sendMessage(DiameterMessage message) throws IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("Send message [{0}] over connection [{1}]:\n{2}", message.getCommandCode(), connection,
                    DiameterUtil.messageToString(message));
        }
        sendLock.lock();
        try {
            connection.writeMessage(message);
        } catch (Exception e) {
            String msg = createErrorMessage("send error: " + e);
            // Any write failure is rethrown as IOException, which also skips messageSent, so only
            // messages that were written are counted as sent.
            throw new IOException(msg, e);
        } finally {
            sendLock.unlock();
        }
        stateHandler.messageSent(message);
    }

    /**
     * Requests go to the local node with this peer for the reply; answers are matched by
     * hop-by-hop identifier and removed, so a repeated answer with the same identifier is logged
     * as unmatched.
     */
    void processMessage(DiameterMessage message) {
        if (message.isRequest()) {
            localNode.processRequest(message, this);
        } else {
            Requester requester = requesters.remove(message.getHopByHopIdentifier());
            if (requester != null) {
                requester.deliverAnswer(message);
            } else {
                logger.debug("Received answer message with no matching request");
            }
        }
    }

    /**
     * Every registered Requester is woken with the error; entries stay in the map until their
     * senders or stop() remove them.
     */
    void handleStateError(String errorMsg) {
        for (Requester requester : requesters.values()) {
            requester.signalError(errorMsg);
        }
    }

    /**
     * One-shot hand-off between the thread waiting for an answer and the read thread that delivers
     * it or an error.
     */
    static private class Requester {

        private final DiameterMessage request;

        private DiameterMessage answer;

        private String error;

        private final Lock lock = new ReentrantLock();

        private final Condition condition = lock.newCondition();

        Requester(DiameterMessage request) {
            this.request = request;
            this.answer = null;
            this.error = null;
        }

        /**
         * Loops on the remaining nanos returned by awaitNanos to ride out spurious wakeups; an
         * answer delivered before the call returns at once, and if both answer and error are set
         * the answer wins. A timeout of 0 gives 0 nanos and times out at once unless the answer is
         * already there.
         */
        DiameterMessage waitForAnswer(int timeout) throws DiameterException {

            long nanosTimeout = TimeUnit.MILLISECONDS.toNanos(timeout);

            lock.lock();
            try {
                while ((answer == null) && (error == null)) {
                    try {
                        if (nanosTimeout > 0) {
                            nanosTimeout = condition.awaitNanos(nanosTimeout);
                        } else {
                            throw new DiameterTimeoutException("timeout waiting for answer message");
                        }
                    } catch (InterruptedException ignored) {
                        // An interrupt ends the wait and is reported as a timeout.
                        throw new DiameterTimeoutException("timeout waiting for answer message");
                    }
                }
                if (answer != null) {
                    return answer;
                } else {
                    if (error != null) {
                        throw new DiameterException(error);
                    }
                }
            } finally {
                lock.unlock();
            }

            throw new DiameterTimeoutException("internal error waiting for answer message");
        }

        void deliverAnswer(DiameterMessage answer) {
            lock.lock();
            try {
                this.answer = answer;
                condition.signalAll();
            } finally {
                lock.unlock();
            }
        }

        void signalError(final String errorMsg) {
            lock.lock();
            try {
                this.error = errorMsg;
                condition.signalAll();
            } finally {
                lock.unlock();
            }
        }

    }

    private boolean initAndConnect() {

        logger.debug("Starting transport for local node [{0}] connecting to {1}", localNode, remoteNode);

        try {

            // Port 0 lets the system pick the local port; the chosen one is copied back onto the
            // local node after connecting.
            InetSocketAddress localAddress = new InetSocketAddress(localNode.getAddress(), 0);

            InetSocketAddress remoteAddress = new InetSocketAddress(remoteNode.getAddress(), remoteNode.getPort());

            connection = DiameterConnectionFactory.createClientConnection(protocol, localAddress, sctpConfiguration,
                    logger);

            // Connect uses connectTimeout, while the read timeout set next applies to every later
            // read on this connection.
            connection.connect(remoteAddress, connectTimeout);
            connection.setSoTimeout(SO_TIMEOUT);

            stateHandler.connectionOpened();

            logger.debug("Connected to {0}", connection.getRemoteAddress());

            localNode.setPort(connection.getLocalAddress().getPort());

        } catch (IOException ioe) {
            String msg = "Can not connect to remote node: " + remoteNode;
            logger.error(msg, ioe);
            stateHandler.internalError(msg, ioe);
            // On failure the error goes to the state handler and run() returns without entering
            // the read loop.
            return false;
        }

        return true;
    }

    // ===========================================================================

    @Override
    public String toString() {
        return "[local " + localNode + ", remote " + remoteNode + "]";
    }

    /**
     * Builds text such as "EOF reading message[local A, remote B]: " from the message and this
     * peer's toString.
     */
    private String createErrorMessage(final String msg) {
        return msg + this + ": ";
    }

}
