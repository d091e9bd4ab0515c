package com.brinoro.task.tasks.diameter;

import com.brinoro.task.runtime.ScriptRunner;
import com.brinoro.task.tasks.diameter.impl.DiameterContext;

import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A server script and a client script run by the runner, as two users would run them: the
 * client starts once the server's node exists, and the server's last task (its close) waits until
 * the client script is done, so the server serves every task of the client script.
 * "PORT" in the scripts stands for a free port.
 */
final class ScriptPair {

    final StringBuffer serverText = new StringBuffer();
    final StringBuffer clientText = new StringBuffer();
    ScriptRunner server;
    ScriptRunner client;
    boolean serverOk;
    boolean clientOk;

    static ScriptPair run(String serverScript, String clientScript) throws Exception {
        String port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = String.valueOf(free.getLocalPort());
        }
        String serverTasks = serverScript.replace("PORT", port);
        ScriptPair pair = new ScriptPair();
        CountDownLatch clientDone = new CountDownLatch(1);
        AtomicLong tasksLeft = new AtomicLong(
                serverTasks.lines().filter(l -> l.matches("[^\\s#].*")).count());
        pair.server = new ScriptRunner(stream(pair.serverText, () -> {
            if (tasksLeft.decrementAndGet() == 1) {
                await(clientDone);
            }
        }));
        CompletableFuture<Boolean> serverDone = CompletableFuture.supplyAsync(() -> pair.server.run(serverTasks));
        for (int i = 0; i < 200 && !serverDone.isDone(); i++) {
            DiameterContext context = DiameterContext.getContext(pair.server.getRuntime());
            if (context != null && context.getDiameterNode() != null) {
                break;
            }
            Thread.sleep(25);
        }
        pair.client = new ScriptRunner(stream(pair.clientText, null));
        pair.clientOk = pair.client.run(clientScript.replace("PORT", port));
        clientDone.countDown();
        pair.serverOk = serverDone.get();
        return pair;
    }

    String clientVariable(String name) {
        return client.getRuntime().getVariables().get(name);
    }

    /**
     * Echoes the runner's lines to stdout and keeps them; calls onTaskEnd after each task's
     * OK or FAILED line.
     */
    private static PrintStream stream(StringBuffer text, Runnable onTaskEnd) {
        return new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                super.println(line);
                text.append(line).append('\n');
                if (onTaskEnd != null && line.matches("\\S+ (OK|FAILED.*)")) {
                    onTaskEnd.run();
                }
            }
        };
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
