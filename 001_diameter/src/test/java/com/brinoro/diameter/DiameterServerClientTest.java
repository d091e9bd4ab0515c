/*
 * Runs a Diameter server and clients in one JVM over the loopback address and checks the
 * capabilities exchange, routing of a request to a registered application, answers to unclaimed
 * commands, timeouts and disconnection. One shared server is started before all tests on a free
 * port, and each client is pointed at the port its local node then reports. Some tests replace the
 * server with a hand-written peer on a raw ServerSocket that reads and writes messages through
 * DiameterMarshaller. That peer drives missing answers, undecodable bytes and each reaction to a
 * DPR step by step.
 */
package com.brinoro.diameter;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinoro.diameter.config.DiameterClientConfiguration;
import com.brinoro.diameter.config.DiameterConfiguration;
import com.brinoro.diameter.config.DiameterProtocol;
import com.brinoro.diameter.impl.DiameterMarshaller;
import com.brinoro.diameter.impl.DiameterPeerImpl;
import com.brinoro.diameter.logging.SimpleLogger;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.diameter.message.MessageFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A server and a client in one JVM over the loopback address.
 */
class DiameterServerClientTest {

    /**
     * Daemon threads let a peer thread still blocked on a socket end with the JVM; the cached pool
     * grows for every server, client and fake peer running at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });
    private static final Timer TIMER = new Timer(true);
    /**
     * Set in startServer; client() reads its port, so it must be started before any test builds a
     * client.
     */
    private static DiameterServer server;

    /** Answers CCRs (272) with 2001 and claims nothing else. */
    static class CreditControlApp extends DiameterApp {
        @Override
        public boolean processRequest(DiameterMessage request, DiameterPeerImpl peer) throws DiameterException {
            // Returning false leaves the request unclaimed, which the tests see answered with
            // result 3001.
            if (request.getCommandCode() != 272) {
                return false;
            }
            // Builds the answer with createAnswerMessage, whose copied Session-Id and end-to-end
            // identifier the first test compares.
            peer.sendAnswer(localNode.getMessageFactory().createAnswerMessage(localNode.getLogger(), request, 2001, null));
            return true;
        }

        @Override
        public void completeCEA(DiameterMessage cer, DiameterMessage cea, DiameterPeerImpl peer) {
        }
    }

    @BeforeAll
    static void startServer() throws DiameterException {
        // Port 0 takes a free port; the clients later read the bound port from
        // getLocalNode().getPort().
        DiameterConfiguration config = new DiameterConfiguration(new SimpleLogger(), EXECUTOR, false, TIMER,
                "127.0.0.1", 0, "serverrealm", 0, "server");
        // Must equal the destination host that client() sets, "server.test".
        config.setOriginHost("server.test");
        server = new DiameterServer(config);
        server.getLocalNode().registerApp(new CreditControlApp());
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /**
     * Builds an unstarted client of the shared server; the caller must start it and close it.
     */
    private static DiameterClient client(String originHost) throws DiameterException {
        DiameterClientConfiguration config = new DiameterClientConfiguration(new SimpleLogger(), EXECUTOR, false,
                TIMER, "127.0.0.1", 0, "clientrealm", "127.0.0.1", server.getLocalNode().getPort(), "serverrealm",
                0, "client");
        config.setOriginAndDestinationHost(originHost, "server.test");
        return new DiameterClient(config);
    }

    @Test
    void clientExchangesCapabilitiesRequestsAndDisconnect() throws DiameterException {
        DiameterClient client = client("client.test");
        try {
            // start performs the capabilities exchange and returns the answer, waiting at most
            // 5000 ms.
            DiameterMessage cea = client.start(null, 5000);
            assertEquals(257, cea.getCommandCode());
            assertEquals(2001, cea.getResultCode());

            DiameterMessage ccr = client.getMessageFactory().gx().createCCR(
                    client.getLocalNode().generateSessionId(), "serverrealm", 1, 0);
            DiameterMessage cca = client.sendRequest(ccr, 5000);
            assertEquals(272, cca.getCommandCode());
            assertEquals(2001, cca.getResultCode());
            assertEquals(ccr.getSessionId(), cca.getSessionId());
            assertEquals(ccr.getEndToEndIdentifier(), cca.getEndToEndIdentifier());

            // CreditControlApp only claims 272, so command 271 with application 3 comes back with
            // 3001 and the E bit set.
            DiameterMessage unclaimed = client.getMessageFactory().createGenericRequestMessage(271, 3L, "s;1");
            DiameterMessage answer = client.sendRequest(unclaimed, 5000);
            assertEquals(3001, answer.getResultCode());
            assertTrue(answer.isError());

            // stop sends a DPR and returns its answer; the finally block closes the client even
            // when an assertion fails.
            DiameterMessage dpa = client.stop(5000);
            assertEquals(282, dpa.getCommandCode());
            assertEquals(2001, dpa.getResultCode());
        } finally {
            client.close();
        }
    }

    @Test
    void nodeWithoutApplicationsAnswers3001WithDebugLogging() throws DiameterException {
        SimpleLogger debug = new SimpleLogger();
        debug.setLogLevel(SimpleLogger.LogLevel.Debug);
        DiameterConfiguration config = new DiameterConfiguration(debug, EXECUTOR, false, TIMER, "127.0.0.1", 0,
                "serverrealm", 0, "bare");
        DiameterServer bare = new DiameterServer(config);
        bare.start();
        DiameterClientConfiguration clientConfig = new DiameterClientConfiguration(new SimpleLogger(), EXECUTOR,
                false, TIMER, "127.0.0.1", 0, "clientrealm", "127.0.0.1", bare.getLocalNode().getPort(),
                "serverrealm", 0, "client");
        DiameterClient client = new DiameterClient(clientConfig);
        try {
            client.start(null, 5000);
            // This server registers no application, so even this request must be answered with
            // 3001.
            DiameterMessage request = client.getMessageFactory().createGenericRequestMessage(306, 16777217L, "s;3");
            assertEquals(3001, client.sendRequest(request, 5000).getResultCode());
        } finally {
            client.close();
            bare.stop();
        }
    }

    @Test
    void requestWithoutStartFailsAsNotOpen() throws DiameterException {
        DiameterClient client = client("idle.test");
        DiameterMessage request = client.getMessageFactory().createGenericRequestMessage(271, 3L, "s;2");
        // Without start there is no open peer, and sendRequest fails with "not open" instead of
        // waiting for a timeout.
        DiameterException e = assertThrows(DiameterException.class, () -> client.sendRequest(request, 1000));
        assertTrue(e.getMessage().contains("not open"), e.getMessage());
        client.close();
    }

    /** A client of the fake peer that listens on listener. */
    private static DiameterClient peerClient(ServerSocket listener) throws DiameterException {
        return new DiameterClient(new DiameterClientConfiguration(new SimpleLogger(), EXECUTOR, false, TIMER,
                "127.0.0.1", 0, "clientrealm", "127.0.0.1", listener.getLocalPort(), "peerrealm", 0, "client"));
    }

    @Test
    void serverClosesAConnectionThatDoesNotStartWithCer() throws Exception {
        // A raw socket lets the first message be a DWR instead of a CER.
        try (Socket socket = new Socket("127.0.0.1", server.getLocalNode().getPort())) {
            socket.setSoTimeout(5000);
            // This client only supplies a message factory and is never started.
            DiameterMarshaller.marshalMessage(client("raw.test").getMessageFactory().createDWR(),
                    new DataOutputStream(socket.getOutputStream()));
            // read gives -1 once the server closes the connection; the 5000 ms socket timeout
            // makes a server that keeps it open fail the test instead of hanging it.
            assertEquals(-1, socket.getInputStream().read());
        }
    }

    /**
     * Against a peer that answers the CER, leaves a request unanswered and then sends bytes that
     * are no Diameter message: the timed-out request is forgotten and the client closes.
     */
    @Test
    void timedOutRequestIsDroppedAndUndecodableMessageCloses() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            MessageFactory peer = new MessageFactory(
                    new DiameterNode("peer.test", "127.0.0.1", 0, "peerrealm", 0, "peer", DiameterProtocol.TCP));
            // Holds the peer back until the client has timed out, so the bad bytes arrive only
            // after the pending-request map has been checked.
            CountDownLatch timedOut = new CountDownLatch(1);
            Future<Integer> peerSide = EXECUTOR.submit(() -> {
                try (Socket socket = listener.accept()) {
                    socket.setSoTimeout(5000);
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    DiameterMarshaller.marshalMessage(
                            peer.createCEA(DiameterMarshaller.unmarshalMessage(in), 2001, null), out);
                    // The request is read but never answered.
                    assertEquals(271, DiameterMarshaller.unmarshalMessage(in).getCommandCode());
                    timedOut.await();
                    out.writeInt(0x02000014); // version 2
                    // After the undecodable header the client should close, so this read returns
                    // -1.
                    return in.read();
                }
            });
            DiameterClient client = peerClient(listener);
            try {
                client.start(null, 5000);
                DiameterMessage request = client.getMessageFactory().createGenericRequestMessage(271, 3L, "s;4");
                // 300 ms is far below the time the peer waits on the latch, so the timeout fires
                // first.
                assertThrows(DiameterTimeoutException.class, () -> client.sendRequest(request, 300));
                // Reflection reaches the client's private peer and its requesters map; after the
                // timeout the request must no longer be in it.
                Field peerField = DiameterClient.class.getDeclaredField("peer");
                Field requesters = DiameterPeerImpl.class.getDeclaredField("requesters");
                peerField.setAccessible(true);
                requesters.setAccessible(true);
                assertTrue(((Map<?, ?>) requesters.get(peerField.get(client))).isEmpty());
                timedOut.countDown();
                // -1 means the client closed the connection; the 10 s limit keeps a client that
                // stays open from hanging the test.
                assertEquals(-1, peerSide.get(10, TimeUnit.SECONDS));
            } finally {
                client.close();
            }
        }
    }

    /**
     * Starts a client against a peer that answers its CER and then, on the client's DPR, sends a
     * DPR of its own ("dpr"), closes the connection ("close") or stays silent ("silent").
     */
    private static DiameterMessage stopAgainstPeerThat(String onDpr) throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            MessageFactory peer = new MessageFactory(
                    new DiameterNode("peer.test", "127.0.0.1", 0, "peerrealm", 0, "peer", DiameterProtocol.TCP));
            EXECUTOR.submit(() -> {
                try (Socket socket = listener.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    DiameterMarshaller.marshalMessage(
                            peer.createCEA(DiameterMarshaller.unmarshalMessage(in), 2001, null), out);
                    assertEquals(282, DiameterMarshaller.unmarshalMessage(in).getCommandCode());
                    if (onDpr.equals("dpr")) {
                        // Answers the DPR with a DPR of its own instead of a DPA.
                        DiameterMarshaller.marshalMessage(peer.createDPR(0), out);
                    }
                    // For "close" the loop is skipped and try-with-resources closes the socket at
                    // once; otherwise the peer reads until the client closes.
                    while (!onDpr.equals("close") && in.read() >= 0) {
                        // until the client closes
                    }
                }
                return null;
            });
            DiameterClient client = peerClient(listener);
            try {
                client.start(null, 5000);
                // stop waits at most 1000 ms; the test below expects null after the peer's DPR or
                // close and an exception when the peer stays silent.
                return client.stop(1000);
            } finally {
                client.close();
            }
        }
    }

    @Test
    void stopEndsWhenThePeerDisconnectsAndFailsWhenItIsSilent() {
        assertNull(assertDoesNotThrow(() -> stopAgainstPeerThat("dpr")));
        assertNull(assertDoesNotThrow(() -> stopAgainstPeerThat("close")));
        assertThrows(DiameterException.class, () -> stopAgainstPeerThat("silent"));
    }
}
