/*
 * Local Diameter node that tracks connected peers by remote host identity and dispatches incoming
 * requests to registered applications. Peers enter and leave the map through addPeer and
 * removePeer. processRequest either answers at once when no application is registered or wraps the
 * request in an ApplicationRequestProcessor, which runs inline or on the executor. Applications
 * are asked in registration order, and errors or unclaimed requests become error answers sent back
 * through the same peer.
 */
package com.brinoro.diameter;

import com.brinoro.diameter.config.DiameterProtocol;
import com.brinoro.diameter.impl.DiameterPeerImpl;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.diameter.message.MessageFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class LocalDiameterNode extends DiameterNode {
    /**
     * Keyed by the remote node's host identity, so a second peer with the same identity replaces
     * the first.
     */
    private final ConcurrentHashMap<String, DiameterPeerImpl> peerMap;

    /**
     * Order matters: request dispatch and CEA completion visit applications in registration order.
     */
    private final List<DiameterApp> applications;
    private MessageFactory messageFactory;
    private Executor executor;
    private boolean threadPerRequest;
    private DiameterLogger logger;

    public LocalDiameterNode(String hostIdentity, String host, String realmName, long vendorId, String productName, DiameterProtocol protocol,
            Executor executor, boolean threadPerRequest, DiameterLogger logger) throws DiameterException {
        // The port is passed to the base node as 0.
        super(hostIdentity, host, 0, realmName, vendorId, productName, protocol);
        this.executor = executor;
        this.threadPerRequest = threadPerRequest;
        this.logger = logger;

        peerMap = new ConcurrentHashMap<String, DiameterPeerImpl>();
        applications = new ArrayList<DiameterApp>();

        messageFactory = new MessageFactory(this);
    }

    /**
     * The app receives a back-reference to this node before it is added to the list.
     */
    public void registerApp(DiameterApp diameterApp) {
        diameterApp.setLocalNode(this);
        applications.add(diameterApp);
    }

    /**
     * A null identity returns whichever peer the map's key enumeration yields first, or null when
     * there are no peers; the loop always returns on its first pass.
     */
    public DiameterPeer lookupPeer(String remoteHostIdentity) {
        if (remoteHostIdentity == null) {
            for (Enumeration<String> e = peerMap.keys(); e.hasMoreElements();) {
                String key = e.nextElement();
                return peerMap.get(key);
            }
            return null;
        } else {
            return peerMap.get(remoteHostIdentity);
        }
    }

    public String[] getRemotePeers() {
        Set<String> identitySet = peerMap.keySet();
        return identitySet.toArray(new String[identitySet.size()]);
    }

    /**
     * Each peer is stopped with -1. A DiameterException from one peer is ignored so that the
     * remaining peers are still stopped.
     */
    public void stopAllPeers() {
        for (DiameterPeerImpl peer : peerMap.values()) {
            try {
                peer.stop(-1);
            } catch (DiameterException ignored) {
            }
        }
    }

    /**
     * Sums each peer's two counters element by element over the peers present now; with no peers,
     * both totals are 0.
     */
    public long[] getByteCounts() {
        long[] ret = new long[2];
        for (DiameterPeerImpl peer : peerMap.values()) {
            long[] peerCounts = peer.getByteCounts();
            ret[0] += peerCounts[0];
            ret[1] += peerCounts[1];
        }
        return ret;

    }

    /**
     * Returns the live list, not a copy.
     */
    public List<DiameterApp> getApplications() {
        return applications;
    }

    public MessageFactory getMessageFactory() {
        return messageFactory;
    }

    public DiameterLogger getLogger() {
        return logger;
    }

    public void processRequest(DiameterMessage request, DiameterPeerImpl peer) {
        // With no applications, the request is answered at once with result code 3001, and the
        // error text names the command code.
        if (!applications.isEmpty()) {
            ApplicationRequestProcessor processor = new ApplicationRequestProcessor(request, peer);
            // With threadPerRequest the processor goes to the executor; otherwise it runs on the
            // caller's thread, which waits until the applications finish.
            if (threadPerRequest) {
                executor.execute(processor);
            } else {
                processor.run();
            }
        } else {
            int cmdCode = request.getCommandCode();
            logger.debug("Received unknown request: {0}, peer: {1}", cmdCode, peer);
            DiameterMessage answer = messageFactory.createAnswerMessage(logger, request, 3001, "Command: " + cmdCode
                    + " not supported");
            sendAnswerIgnoreError(peer, answer);
        }
    }

    /**
     * Send failures are only logged, not rethrown.
     */
    private void sendAnswerIgnoreError(DiameterPeerImpl peer, DiameterMessage answer) {
        try {
            peer.sendAnswer(answer);
        } catch (DiameterException de) {
            logger.error("Can not send error answer message", de);
        }
    }

    /**
     * Each application may add to the CEA in turn. A DiameterException from one stops the loop and
     * propagates, so later applications don't run.
     */
    public void completeCEA(DiameterMessage cer, DiameterMessage cea, DiameterPeerImpl peer) throws DiameterException {
        for (DiameterApp app : applications) {
            app.completeCEA(cer, cea, peer);
        }
    }

    void addPeer(DiameterPeerImpl peer) {
        peerMap.put(peer.getRemoteNode().getHostIdentity(), peer);
    }

    void removePeer(DiameterPeerImpl peer) {
        peerMap.remove(peer.getRemoteNode().getHostIdentity());
    }

    /**
     * Runnable wrapper so that the same dispatch can run inline or on the executor.
     */
    class ApplicationRequestProcessor implements Runnable {
        private final DiameterMessage request;
        private final DiameterPeerImpl peer;

        ApplicationRequestProcessor(DiameterMessage request, DiameterPeerImpl peer) {
            this.request = request;
            this.peer = peer;
        }

        @Override
        public void run() {
            processRequest();
        }

        /**
         * The first application that returns true claims the request, and no answer is sent here.
         * A DiameterException becomes an answer with its result code, or 5012 if it carries none,
         * and any other exception becomes 5012. If no application claims the request and nothing
         * threw, the answer carries 3001.
         */
        void processRequest() {
            boolean processed = false;
            DiameterMessage answer = null;
            try {
                for (DiameterApp app : applications) {
                    if (app.processRequest(request, peer)) {
                        processed = true;
                        break;
                    }
                }
            } catch (DiameterException e) {
                Integer resultCode = e.getResultCode();
                if (resultCode == null) {
                    resultCode = 5012;
                }
                logger.error("Application error: {0} [{1}]. Returning error answer.", e.getMessage(), resultCode);
                answer = messageFactory.createAnswerMessage(logger, request, resultCode, e.getMessage());
            } catch (Exception e) {
                int resultCode = 5012;
                logger.error("Internal error: {0} [{1}]. Returning error answer.", e.getMessage(), resultCode);
                answer = messageFactory.createAnswerMessage(logger, request, resultCode, e.getMessage());
            }
            if (answer == null && !processed) {
                int cmdCode = request.getCommandCode();
                logger.error("Received unknown/unsupported request: {0}. Return error answer.", cmdCode);
                answer = messageFactory.createAnswerMessage(logger, request, 3001, "Command: " + cmdCode + " not supported");
            }
            if (answer != null) {
                sendAnswerIgnoreError(peer, answer);
            }
        }

    }
}
