/*
 * Builds server and client scripts from small string helpers, runs them through ScriptPair (or
 * alone through a runner), and checks each run's OK flag, printed text and script variables. Each
 * script is a task line followed by four-space-indented parameter lines. The init helpers put
 * every node on the loopback address and write PORT, which ScriptPair swaps for a free port. Tests
 * with a single script use runAlone and expect it to fail. The last test round-trips each task's
 * defaults through its parameter editor, the runner's format and the runner's parser.
 */
package com.brinoro.task.tasks.diameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.model.gui.objectprops.AbstractTaskCustomParameterEditor;
import com.brinoro.task.model.gui.objectprops.TaskObjectPanel;
import com.brinoro.task.runtime.ScriptRunner;
import com.sun.nio.sctp.SctpChannel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Every task job through the runner: a server script and a client script on the loopback address,
 * on the BeanInfo defaults but for the addresses.
 */
class TaskJobsTest {

    /** A task line and its indented parameter lines. */
    static String task(String name, String... parameters) {
        // With no parameters this is just the name and a newline, e.g.
        // "DiameterWaitForRequestTask\n".
        return name + '\n' + parameters(parameters);
    }

    static String parameters(String... parameters) {
        StringBuilder sb = new StringBuilder();
        for (String parameter : parameters) {
            // Trimming removes the padding from the CSV columns, so "command = SAR;
            // serverAssignmentType = REGISTRATION", split on ';', gives two clean lines indented
            // by four spaces.
            sb.append("    ").append(parameter.trim()).append('\n');
        }
        return sb.toString();
    }

    /**
     * The extra parameters follow the init's own lines, so they belong to the same init task. With
     * handleCer false, the script has to take the CER and answer it itself.
     */
    static String serverInit(boolean handleCer, String... parameters) {
        return task("server.DiameterServerInitTask", "ownHost = 127.0.0.1", "ownPort = PORT", "originHost = server.test",
                "ownRealm = serverrealm", "handleCerAutomatically = " + handleCer) + parameters(parameters);
    }

    /**
     * As with serverInit, the extra parameters become further lines of the client init task.
     */
    static String clientInit(String... parameters) {
        return task("client.DiameterClientInitTask", "localHost = 127.0.0.1", "originHost = client.test",
                "serverHost = 127.0.0.1", "serverPort = PORT", "destinationHost = server.test")
                + parameters(parameters);
    }

    /**
     * The answer's command name goes into the variable Command, and the AVP, given by name or by
     * number as the callers do, goes into the named variable.
     */
    static String extract(String avp, String variable) {
        return task("DiameterExtractTask", "commandCodeVariable = Command", "avpName = " + avp, "avpVariable = " + variable);
    }

    /**
     * ScriptPair holds the server back after its next-to-last task until the client is done, so
     * this close has to be the server script's last task line.
     */
    static final String SERVER_CLOSE = "server.DiameterServerCloseTask\n";
    static final String CLIENT_CLOSE = "client.DiameterClientCloseTask\n";

    /**
     * The failure message is the whole printed run, so a failing assertion shows the tasks'
     * output.
     */
    static void assertOk(ScriptPair pair) {
        assertTrue(pair.serverOk, pair.serverText.toString());
        assertTrue(pair.clientOk, pair.clientText.toString());
    }

    static void assertContains(CharSequence text, String part) {
        assertTrue(text.toString().contains(part), part + " in\n" + text);
    }

    /**
     * The middle column is empty for most rows and then arrives as null, which is why a
     * zero-length parameter array replaces it below.
     */
    @ParameterizedTest(name = "{0} {1}")
    @CsvSource(delimiter = '|', value = {
        "Gx.DiameterSendGxCCRTask |                                                   | Credit-Control-Answer",
        "Gy.DiameterSendGyCCRTask |                                                   | Credit-Control-Answer",
        "Rf.DiameterSendRfACRTask |                                                   | Accounting-Answer",
        "Rx.DiameterSendRxAARTask |                                                   | AA-Answer",
        "Sd.DiameterSendSdCCRTask |                                                   | Credit-Control-Answer",
        "Sh.DiameterSendShUDRTask |                                                   | User-Data-Answer",
        "Sh.DiameterSendShPURTask |                                                   | Profile-Update-Answer",
        "Sh.DiameterSendShSNRTask |                                                   | Subscribe-Notifications-Answer",
        "Zh.DiameterSendZhMARTask |                                                   | Multimedia-Auth-Answer",
        "Zx.DiameterSendZxMARTask |                                                   | Multimedia-Auth-Answer",
        "SWx.DiameterSendSWxTask  | command = MAR                                     | Multimedia-Auth-Answer",
        "SWx.DiameterSendSWxTask  | command = PPR                                     | Push-Profile-Answer",
        "SWx.DiameterSendSWxTask  | command = SAR; serverAssignmentType = REGISTRATION | Server-Assignment-Answer",
        "SWx.DiameterSendSWxTask  | command = RTR                                     | Registration-Termination-Answer",
        "SWm.DiameterSendSWmTask  | command = DER                                     | Diameter-EAP-Answer",
        "SWm.DiameterSendSWmTask  | command = AAR                                     | AA-Answer",
        "SWm.DiameterSendSWmTask  | command = STR                                     | Session-Termination-Answer",
        "SWm.DiameterSendSWmTask  | command = ASR                                     | Abort-Session-Answer",
        "SWm.DiameterSendSWmTask  | command = RAR                                     | Re-Auth-Answer",
        "S6b.DiameterSendS6bTask  | command = DER                                     | Diameter-EAP-Answer",
        "S6b.DiameterSendS6bTask  | command = AAR                                     | AA-Answer",
        "S6b.DiameterSendS6bTask  | command = STR                                     | Session-Termination-Answer",
        "S6b.DiameterSendS6bTask  | command = ASR                                     | Abort-Session-Answer",
        "S6b.DiameterSendS6bTask  | command = RAR                                     | Re-Auth-Answer",
    })
    void clientRequestIsAnsweredByTheServerScript(String request, String parameters, String answerName) throws Exception {
        // The server takes one request, answers it with the answer task's defaults and closes;
        // handleCer true lets the node answer the client's CER without script tasks.
        ScriptPair pair = ScriptPair.run(
                serverInit(true) + "DiameterWaitForRequestTask\nDiameterSendAnswerTask\n" + SERVER_CLOSE,
                clientInit() + task(request, parameters == null ? new String[0] : parameters.split(";"))
                        + extract("268", "ResultCode") + CLIENT_CLOSE);
        assertOk(pair);
        // With no parameters, the answer task produces this result code.
        assertEquals("2001", pair.clientVariable("ResultCode"));
        assertEquals(answerName, pair.clientVariable("Command"));
        // Requests go to the server's realm.
        assertContains(pair.serverText, "    Destination-Realm: serverrealm\n");
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({
        "Gx.DiameterSendGxRARTask, Re-Auth-Answer",
        "Gy.DiameterSendGyRARTask, Re-Auth-Answer",
        "Rx.DiameterSendRxASRTask, Abort-Session-Answer",
        "Rx.DiameterSendRxRARTask, Re-Auth-Answer",
        "Sd.DiameterSendSdRARTask, Re-Auth-Answer",
        "Sd.DiameterSendSdTSRTask, TDF-Session-Answer",
        "Sh.DiameterSendShPNRTask, Push-Notification-Answer",
    })
    void serverRequestIsAnsweredByTheClientScript(String request, String answerName) throws Exception {
        // The server script takes the CER itself and completes the CEA, then sends its request.
        ScriptPair pair = ScriptPair.run(serverInit(false)
                + task("DiameterWaitForRequestTask", "commandCode = 257")
                + task("DiameterSendAnswerTask", "AVPs += Auth-Application-Id = 16777238")
                + request + "\n" + extract("Result-Code", "ResultCode") + SERVER_CLOSE,
                clientInit() + "DiameterWaitForRequestTask\nDiameterSendAnswerTask\n" + CLIENT_CLOSE);
        // The Auth-Application-Id in the client's printout shows that the CEA built by the
        // script's answer task reached the client.
        assertOk(pair);
        assertContains(pair.clientText, "    Auth-Application-Id: 16777238\n");
        // These variables belong to the server's runtime, because the extract runs in the server
        // script.
        assertEquals("2001", pair.server.getRuntime().getVariables().get("ResultCode"));
        assertEquals(answerName, pair.server.getRuntime().getVariables().get("Command"));
    }

    @Test
    void sharedServerNodeIsReusedAndItsCeaCarriesTheCeaAvps() throws Exception {
        // The same array goes to both server inits, so the second init asks for the same shared
        // node with the same CEA AVPs.
        String[] cea = {"shared = true", "AVPs += Product-Name = Scripted Server", "AVPs += Auth-Application-Id = 16777236"};
        // The close leaves the shared node open; the second init of the same origin host gets it.
        ScriptPair pair = ScriptPair.run(serverInit(true, cea) + SERVER_CLOSE + serverInit(true, cea)
                + "DiameterWaitForRequestTask\nDiameterSendAnswerTask\n" + SERVER_CLOSE,
                clientInit() + "DiameterSendRequestTask\n" + CLIENT_CLOSE);
        // The client's single default request is what the server's one wait and answer handle.
        assertOk(pair);
        // Both AVPs have to appear on consecutive printed lines, in the order they were given.
        assertContains(pair.clientText, "    Product-Name: Scripted Server\n    Auth-Application-Id: 16777236\n");
    }

    @Test
    void genericRequestWaitAnswerExtractAndSessions() throws Exception {
        // This local variable is never used; the client script below writes its own requests.
        String request = task("DiameterSendRequestTask", "proxiable = true", "AVPs += User-Name = alice");
        // The server has three wait/answer pairs, one for each of the client's three requests. The
        // first pair takes only command 271 and answers it with 2002 and an Error-Message.
        ScriptPair pair = ScriptPair.run(serverInit(true)
                + task("DiameterWaitForRequestTask", "commandCode = 271")
                + task("DiameterSendAnswerTask", "resultCode = 2002", "AVPs += Error-Message = later")
                + "DiameterWaitForRequestTask\nDiameterSendAnswerTask\nDiameterWaitForRequestTask\nDiameterSendAnswerTask\n"
                + SERVER_CLOSE,
                // A shared connection stays open after the close task.
                clientInit("shared = true") + CLIENT_CLOSE
                + task("DiameterSendRequestTask", "proxiable = true", "expectedResultCodes = 2002", "AVPs += User-Name = alice")
                + extract("Error-Message", "Error") + extract("Session-Id", "Session1")
                + task("DiameterExtractTask", "FailOnError = false", "avpName = Experimental-Result", "avpVariable = Missing")
                + "DiameterSendRequestTask\n" + extract("Session-Id", "Session2")
                + task("DiameterSendRequestTask", "sessionId = RESET") + extract("Session-Id", "Session3")
                + task("DiameterExtractTask", "FailOnError = true", "avpName = Experimental-Result", "avpVariable = Missing"));

        // Only the server is checked for success here; the client is meant to fail at its last
        // extract.
        assertTrue(pair.serverOk, pair.serverText.toString());
        // The client's request with no command code arrives as command 271, so the first wait
        // matches it.
        assertContains(pair.serverText, "Command Code: 271 (Accounting-Request)\n");
        // proxiable = true shows up in the printed header flags of the request.
        assertContains(pair.serverText, "    Flags: c0\n");
        assertContains(pair.serverText, "    User-Name: alice\n");
        assertEquals("Accounting-Answer", pair.clientVariable("Command"));
        assertEquals("later", pair.clientVariable("Error"));
        // The missing AVP leaves this text in the variable when the extract does not fail.
        assertEquals("<not found>", pair.clientVariable("Missing"));
        // An empty Session ID keeps the session, RESET starts a new one.
        assertEquals(pair.clientVariable("Session1"), pair.clientVariable("Session2"));
        assertNotEquals(pair.clientVariable("Session1"), pair.clientVariable("Session3"));
        // The final extract has FailOnError true, so the missing AVP fails that task and the
        // client script.
        assertFalse(pair.clientOk);
        assertContains(pair.clientText, "DiameterExtractTask FAILED: AVP Experimental-Result not found.");
    }

    @Test
    void unexpectedResultCodeAndErrorBitFailTheTask() throws Exception {
        // The server script answers the CER itself with Result-Code 5012, which is not among the
        // client init's expected codes, so the client init fails.
        ScriptPair notListed = ScriptPair.run(serverInit(false)
                + task("DiameterWaitForRequestTask", "commandCode = 257")
                + task("DiameterSendAnswerTask", "AVPs += Result-Code = 5012") + SERVER_CLOSE,
                clientInit("expectedResultCodes = 2001, 2002"));
        assertFalse(notListed.clientOk);
        assertContains(notListed.clientText, "FAILED: Diameter Result-Code: 5012 (expected: 2001, 2002)");

        // A wait for the CCR answers the request before it 3001; the answer of 3002 ends its task OK.
        ScriptPair errorBit = ScriptPair.run(serverInit(true) + task("DiameterWaitForRequestTask", "commandCode = 272", "Timeout = 10000")
                + task("DiameterSendAnswerTask", "resultCode = 3002") + SERVER_CLOSE,
                clientInit() + task("DiameterSendRequestTask", "commandCode = 999", "expectedResultCodes = 3001",
                        "Timeout = 3000") + extract("268", "ResultCode") + "Gx.DiameterSendGxCCRTask\n");
        // The server runs OK, even though the client fails at its Gx request.
        assertTrue(errorBit.serverOk, errorBit.serverText.toString());
        // The answer to command 999 is printed with its header flags after an OK task, because
        // 3001 was listed as expected.
        assertContains(errorBit.clientText, "DiameterSendRequestTask OK\n    Version: 1\n    Flags: 20\n");
        // The dictionary has no command 999: its name is a null variable, printed as such.
        assertContains(errorBit.clientText, "  variable Command = null\n  variable ResultCode = 3001\n");
        // The Gx request lists no expected result codes, so the 3002 answer from the server fails
        // it.
        assertFalse(errorBit.clientOk);
        assertContains(errorBit.clientText, "Gx.DiameterSendGxCCRTask FAILED: Diameter protocol error (E bit is set in message)");
    }

    @Test
    void shUserDataSpansScriptLines() throws Exception {
        // The userData continuation lines are indented deeper than the parameter line. The parser
        // strips eight leading spaces from each, so 10 spaces become 2 and 8 become 0, giving the
        // value the test expects.
        ScriptPair pair = ScriptPair.run(serverInit(true) + "DiameterWaitForRequestTask\nDiameterSendAnswerTask\n" + SERVER_CLOSE,
                clientInit() + "Sh.DiameterSendShPURTask\n    userData = <Sh-Data>\n          <RepositoryData/>\n        </Sh-Data>\n");
        assertOk(pair);
        // The value is printed as upper-case hex of its bytes; these bytes are ASCII, so the
        // platform charset does not change them.
        assertContains(pair.serverText, "    User-Data: 0x"
                + HexFormat.of().withUpperCase().formatHex("<Sh-Data>\n  <RepositoryData/>\n</Sh-Data>".getBytes()) + "\n");
    }

    /**
     * The script's wait does not take the CER, so after maxWaitTime (1000 ms) the node answers it
     * with 5012. The client's Timeout of 3000 ms is longer than that, and 5012 is listed as
     * expected, so the client init passes.
     */
    @Test
    void cerNotTakenByTheScriptIsAnsweredAfterMaxWaitTime() throws Exception {
        // The timed-out CER is no longer pending, so the script's answer goes to the next request.
        ScriptPair pair = ScriptPair.run(serverInit(false, "maxWaitTime = 1000")
                + "DiameterWaitForRequestTask\nDiameterSendAnswerTask\n" + SERVER_CLOSE,
                clientInit("Timeout = 3000", "expectedResultCodes = 5012")
                        + task("Gx.DiameterSendGxCCRTask", "Timeout = 3000"));
        assertOk(pair);
        // The 5012 CEA comes from the server's own origin host.
        assertContains(pair.clientText, "    Result-Code: 5012\n    Origin-Host: server.test\n");
        assertContains(pair.clientText, "    Error-Message: Timeout waiting for CEA\n");
        // The Gx CCR is the request that the server script's wait and answer actually handle.
        assertContains(pair.clientText, "Gx.DiameterSendGxCCRTask OK\n");
    }

    /**
     * Runs one script with no partner into memory and asserts that the script fails. The printed
     * text is returned so the caller can check which task failed and why.
     */
    static String runAlone(String script) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        assertFalse(new ScriptRunner(new PrintStream(text, true)).run(script), text.toString());
        return text.toString();
    }

    @Test
    void waitForRequestTimesOut() {
        // Port 0 lets the server listen on any free port, since no ScriptPair supplies one. The
        // 200 ms timeout makes the wait fail quickly, because nothing connects.
        String text = runAlone(serverInit(true).replace("PORT", "0") + task("DiameterWaitForRequestTask", "Timeout = 200"));
        assertContains(text, "DiameterWaitForRequestTask FAILED: Timeout waiting for incoming request message");
    }

    @ParameterizedTest
    @CsvSource({"Sh.DiameterSendShUDRTask, dataReference = IMSUserStat, Unknown Data Reference value: IMSUserStat",
        "Sh.DiameterSendShSNRTask, subsReqType = Subscrib, Unknown Subscription Request Type value: Subscrib"})
    void unknownShEnumNameFailsTheTask(String request, String parameter, String message) {
        // The request task follows only a server init. The expected failure is the enum message,
        // carried in a DiameterException's text.
        String text = runAlone(serverInit(true).replace("PORT", "0") + task(request, parameter));
        assertContains(text, request + " FAILED: com.brinoro.diameter.DiameterException: " + message);
    }

    @Test
    void sctpInitAndCloseWhereTheKernelHasSctp() throws Exception {
        // Only the task names change. The SCTP server init also gets localHosts, added as a
        // further parameter line.
        String server = serverInit(true).replace("server.DiameterServerInitTask", "server.DiameterSctpServerInitTask")
                + parameters("localHosts = 127.0.0.1");
        String client = clientInit().replace("client.DiameterClientInitTask", "client.DiameterSctpClientInitTask");
        boolean sctp;
        // Opening and closing a channel probes the kernel: UnsupportedOperationException or
        // IOException means SCTP is not available here.
        try {
            SctpChannel.open().close();
            sctp = true;
        } catch (UnsupportedOperationException | IOException e) {
            sctp = false;
        }
        if (sctp) {
            // Where SCTP works, both inits must connect and both closes must succeed.
            assertOk(ScriptPair.run(server + SERVER_CLOSE, client + CLIENT_CLOSE));
        } else {
            // The tasks reach the SCTP connection and fail there.
            assertTrue(runAlone(server.replace("PORT", "0")).matches("(?s).*Sctp\\w+InitTask FAILED: .*SCTP.*"));
            // A fixed port replaces PORT because no ScriptPair is running; the test expects a
            // failure whose text names SCTP.
            assertTrue(runAlone(client.replace("PORT", "3868")).matches("(?s).*Sctp\\w+InitTask FAILED: .*SCTP.*"));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"DiameterSendAnswerTask", "DiameterSendRequestTask", "Gx.DiameterSendGxCCRTask",
        "Gx.DiameterSendGxRARTask", "Gy.DiameterSendGyCCRTask", "Gy.DiameterSendGyRARTask", "Rf.DiameterSendRfACRTask",
        "Rx.DiameterSendRxAARTask", "Rx.DiameterSendRxASRTask", "Rx.DiameterSendRxRARTask", "S6b.DiameterSendS6bTask",
        "SWm.DiameterSendSWmTask", "SWx.DiameterSendSWxTask", "Sd.DiameterSendSdCCRTask", "Sd.DiameterSendSdRARTask",
        "Sd.DiameterSendSdTSRTask", "Sh.DiameterSendShPNRTask", "Sh.DiameterSendShPURTask", "Sh.DiameterSendShSNRTask",
        "Sh.DiameterSendShUDRTask", "Zh.DiameterSendZhMARTask", "Zx.DiameterSendZxMARTask",
        "client.DiameterClientInitTask", "client.DiameterSctpClientInitTask", "server.DiameterSctpServerInitTask",
        "server.DiameterServerInitTask"})
    void parameterEditorShowsTheDefaultsAndAppliesThemBack(String taskName) throws Exception {
        // Each task's editor class is found by name: the task class name plus "ParameterEditor". A
        // task without one throws ClassNotFoundException.
        Class<?> taskClass = Class.forName("com.brinoro.task.tasks.diameter." + taskName);
        AbstractTaskCustomParameterEditor editor = (AbstractTaskCustomParameterEditor) Class
                .forName(taskClass.getName() + "ParameterEditor").getDeclaredConstructor().newInstance();
        // The editor is filled from a fresh copy of the task's BeanInfo defaults.
        editor.initParameters(new TaskObjectPanel(editor), ScriptRunner.defaultParameters(taskClass));

        // Applied into other values, so a parameter that fill or apply misses shows (ReportResult is
        // the host's own, edited outside the task's editor).
        List<TaskParameter> applied = ScriptRunner.defaultParameters(taskClass);
        // KeyValueVector parameters get an empty vector and all others get the string "other". If
        // the editor fails to write a parameter back, that parameter keeps the changed value and
        // the comparison below catches it.
        applied.stream().filter(p -> !p.getName().equals("ReportResult"))
                .forEach(p -> p.setValue(p.getValue() instanceof KeyValueVector ? new KeyValueVector() : "other"));
        editor.applyParameters(applied);
        // Parameters are compared by index, so apply has to keep the defaults' order and count.
        List<TaskParameter> defaults = ScriptRunner.defaultParameters(taskClass);
        StringBuilder printed = new StringBuilder(taskName + "\n");
        for (int i = 0; i < defaults.size(); i++) {
            assertEquals(ScriptRunner.format(defaults.get(i)), ScriptRunner.format(applied.get(i)));
            // Every line of a formatted parameter is indented, multi-line values included, so the
            // printed block reads as one task.
            printed.append(ScriptRunner.format(applied.get(i)).replaceAll("(?m)^", "    ")).append('\n');
        }

        // The printed lines, read by the runner's parser, give the same values (an empty list's
        // "AVPs =" reads back as an empty value).
        StringBuilder reread = new StringBuilder(taskName + "\n");
        // The parser gives each parameter as either a name/value pair or a name, key and value for
        // a list entry, which is printed back as "name += key = value".
        for (String[] p : ScriptRunner.parse(printed.toString()).get(0).parameters) {
            String line = p.length == 2 ? ScriptRunner.format(new TaskParameter(p[0], p[1])) : p[0] + " += " + p[1] + " = " + p[2];
            reread.append(line.replaceAll("(?m)^", "    ")).append('\n');
        }
        // Trailing spaces before line ends are dropped on both sides, so an empty value printed as
        // "AVPs = " still matches its reread form.
        assertEquals(printed.toString().replace(" \n", "\n"), reread.toString().replace(" \n", "\n"));
    }
}
