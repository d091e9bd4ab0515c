package com.brinoro.task.tasks.diameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * The runner, as a user starts it, on the example scripts.
 */
class ScriptRunnerTest {

    static String example(String name) throws Exception {
        // The examples use the registered port; the test runs them on a free one.
        return new String(Files.readAllBytes(Paths.get("../examples", name)), "UTF-8").replace("3868", "PORT");
    }

    @Test
    void exampleServerAnswersExampleClient() throws Exception {
        ScriptPair pair = ScriptPair.run(example("server.task"), example("client.task"));
        assertTrue(pair.clientOk, pair.clientText.toString());
        assertTrue(pair.serverOk, pair.serverText.toString());
        assertEquals("2001", pair.clientVariable("ResultCode"));
        assertEquals("Credit-Control-Answer", pair.clientVariable("Command"));
        // The CCR is routed to the server's realm, not to its host identity.
        assertTrue(pair.serverText.toString().contains("    Destination-Realm: serverrealm\n"), pair.serverText.toString());
    }
}
