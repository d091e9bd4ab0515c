package com.brinoro.task.tasks.diameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinoro.task.runtime.ScriptRunner;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/**
 * The runner, as a user starts it, on the example scripts and on faulty scripts.
 */
class ScriptRunnerTest {

    static String example(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("../examples", name)), "UTF-8");
    }

    @Test
    void exampleServerAnswersExampleClient() throws Exception {
        // The server closes after the client is done, as two users would run them: both
        // sending DPR at once leaves both waiting for a DPA.
        CountDownLatch clientDone = new CountDownLatch(1);
        StringBuffer serverText = new StringBuffer();
        ScriptRunner server = new ScriptRunner(new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                super.println(line);
                serverText.append(line).append('\n');
                if (line.startsWith("DiameterSendAnswerTask")) {
                    await(clientDone);
                }
            }
        });
        String serverScript = example("server.task");
        CompletableFuture<Boolean> serverDone = CompletableFuture.supplyAsync(() -> server.run(serverScript));
        awaitNode(server);

        ScriptRunner client = new ScriptRunner(System.out);
        assertTrue(client.run(example("client.task")));
        clientDone.countDown();
        assertEquals("2001", client.getRuntime().getVariables().get("ResultCode"));
        assertEquals("Credit-Control-Answer", client.getRuntime().getVariables().get("Command"));
        assertTrue(serverDone.get());
        // The CCR is routed to the server's realm, not to its host identity.
        assertTrue(serverText.toString().contains("    Destination-Realm: serverrealm\n"), serverText.toString());
    }

    static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits until the script's first task has created its Diameter node (and so bound its port).
     */
    static void awaitNode(ScriptRunner runner) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            DiameterContext context = DiameterContext.getContext(runner.getRuntime());
            if (context != null && context.getDiameterNode() != null) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no Diameter node was created");
    }

    @Test
    void unknownTaskAndUnknownParameterFailNamingThem() {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        ScriptRunner runner = new ScriptRunner(new PrintStream(text, true));
        assertFalse(runner.run("NoSuchTask\n"));
        assertTrue(text.toString().contains("unknown task NoSuchTask"), text.toString());

        assertFalse(runner.run("DiameterExtractTask\n    noSuchParameter = 1\n"));
        assertTrue(text.toString().contains("has no parameter noSuchParameter"), text.toString());
    }
}
