/*
 * Builds a request with each application helper of one shared MessageFactory and answers it with
 * createAnswerMessage. The answer must keep the request's command, hop-by-hop identifier and
 * Session-Id, carry the expected application id and contain the AVP codes listed for that case. A
 * second test builds 1000 rounds of five request kinds with the same factory and expects no
 * hop-by-hop identifier to repeat. The factory is created once before all tests, so both tests
 * draw identifiers from it.
 */
package com.brinoro.diameter.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.config.DiameterProtocol;
import com.brinoro.diameter.logging.SimpleLogger;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Every factory's requests are answered by their application's own answer.
 */
class MessageFactoryTest {

    static MessageFactory factory;

    @BeforeAll
    static void create() throws DiameterException {
        factory = new MessageFactory(new DiameterNode("node.test", "127.0.0.1", 0, "realm", DiameterProtocol.TCP));
    }

    /**
     * Packs the case name, a function building the request, the application id the answer must
     * carry and the AVP codes it must contain.
     */
    static Arguments answer(String name, Function<MessageFactory, DiameterMessage> request, long appId, int... avps) {
        return Arguments.of(name, request, appId, avps);
    }

    static Stream<Arguments> requests() {
        // One Session-Id for every request; each answer must copy it.
        String s = "node.test;1;1";
        // A row with no AVP codes checks only the header fields and the result code.
        return Stream.of(
            answer("Gx CCA", f -> f.gx().createCCR(s, "r", 1, 0), 16777238L, 258, 416, 415),
            answer("Gx RAA", f -> f.gx().createRAR(s, "h", "r", 0), 16777238L),
            answer("Gy CCA", f -> f.gy().createCCR(s, "r", "ctx", 1, 0), 4L, 258, 416, 415),
            answer("Gy RAA", f -> f.gy().createRAR(s, "h", "r", 0), 4L),
            answer("Rf ACA", f -> f.rf().createACR(s, "r", 2, 0), 3L, 480, 485, 259),
            answer("Rx AAA", f -> f.rx().createAAR(s, "h", "r"), 16777236L, 258),
            answer("Rx RAA", f -> f.rx().createRAR(s, "h", "r", 1), 16777236L),
            answer("Rx STA", f -> f.rx().createSTR(s, "r", 4), 16777236L),
            answer("Rx ASA", f -> f.rx().createASR(s, "h", "r", 0), 16777236L),
            answer("Sd CCA", f -> f.sd().createCCR(s, "r", 1, 0), 16777303L, 258, 416, 415),
            answer("Sd RAA", f -> f.sd().createRAR(s, "h", "r", 0), 16777303L),
            answer("Sd TSA", f -> f.sd().createTSR(s, "h", "r"), 16777303L, 260),
            answer("Sh UDA", f -> f.sh().createUDR(s, "h", "r", "sip:u@x", false, 10), 16777217L, 260, 277),
            answer("Sh PUA", f -> f.sh().createPUR(s, "h", "r", "sip:u@x", false, 0, "<x/>"), 16777217L, 260, 277),
            answer("Sh SNA", f -> f.sh().createSNR(s, "h", "r", "123", true, 0, 10), 16777217L, 260, 277),
            answer("Sh PNA", f -> f.sh().createPNR(s, "h", "r", "sip:u@x", false, "<x/>"), 16777217L, 260, 277),
            answer("Zh MAA", f -> f.zh().createMAR(s, "h", "r", "user"), 16777221L, 260, 277),
            answer("Zx MAA", f -> f.zx().createMAR(s, "h", "r", "sip:u@x", "Digest"), 16777228L, 260, 277),
            answer("SWx MAA", f -> f.swx().createMAR(s, "h", "r", "user"), 16777265L, 260, 277),
            answer("SWx PPA", f -> f.swx().createPPR(s, "h", "r", "user"), 16777265L, 260, 277),
            answer("SWx SAA", f -> f.swx().createSAR(s, "h", "r", "user", 1), 16777265L, 260, 277),
            answer("SWx RTA", f -> f.swx().createRTR(s, "h", "r", "user"), 16777265L, 260, 277),
            answer("SWm DEA", f -> f.swm().createDER(s, "r", 1, new byte[] {1}), 16777264L, 258, 274),
            answer("SWm AAA", f -> f.swm().createAAR(s, "r", 3), 16777264L, 258, 274),
            answer("SWm STA", f -> f.swm().createSTR(s, "r", 4), 16777264L, 258),
            answer("SWm ASA", f -> f.swm().createASR(s, "h", "r"), 16777264L, 258),
            answer("SWm RAA", f -> f.swm().createRAR(s, "h", "r", 0), 16777264L, 258),
            answer("S6b DEA", f -> f.s6b().createDER(s, "r", 1, new byte[] {1}), 16777272L, 258, 274),
            answer("S6b AAA", f -> f.s6b().createAAR(s, "r", 3), 16777272L, 258, 274),
            answer("S6b STA", f -> f.s6b().createSTR(s, "r", 4), 16777272L, 258),
            answer("S6b ASA", f -> f.s6b().createASR(s, "h", "r"), 16777272L, 258),
            answer("S6b RAA", f -> f.s6b().createRAR(s, "h", "r", 0), 16777272L, 258),
            answer("S6a ULA", f -> f.s6a().createULR(s, "h", "r", "imsi", 1004, 1, "\\x12\\xf3\\x45"), 16777251L, 277),
            answer("S6a AIA", f -> f.s6a().createAIR(s, "h", "r", "imsi", null), 16777251L, 277),
            answer("S6a CLA", f -> f.s6a().createCLR(s, "h", "r", "imsi", 0), 16777251L, 277),
            answer("S6a IDA", f -> f.s6a().createIDR(s, "h", "r", "imsi"), 16777251L, 277),
            answer("S6a DSA", f -> f.s6a().createDSR(s, "h", "r", "imsi", 1), 16777251L, 277),
            answer("S6a PUA", f -> f.s6a().createPUR(s, "h", "r", "imsi"), 16777251L, 277),
            answer("S6a RSA", f -> f.s6a().createRSR(s, "h", "r", "imsi"), 16777251L, 277),
            answer("S6a NOA", f -> f.s6a().createNOR(s, "h", "r", "imsi"), 16777251L, 277));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("requests")
    void answerIsTheApplicationsOwn(String name, Function<MessageFactory, DiameterMessage> build, long appId,
            int[] avps) throws Exception {
        DiameterMessage request = build.apply(factory);
        // Result 2001 must give an answer without the E bit.
        DiameterMessage answer = factory.createAnswerMessage(new SimpleLogger(), request, 2001, null);

        assertFalse(answer.isRequest());
        assertEquals(request.getCommandCode(), answer.getCommandCode());
        assertEquals(appId, answer.getApplicationId());
        assertEquals(request.getHopByHopIdentifier(), answer.getHopByHopIdentifier());
        assertEquals(request.getSessionId(), answer.getSessionId());
        assertEquals(2001, answer.getResultCode());
        assertFalse(answer.isError());
        // A 3002 answer to the same request must set the E bit.
        assertTrue(factory.createAnswerMessage(new SimpleLogger(), request, 3002, null).isError(),
                name + " 3002 without the E bit");
        for (int code : avps) {
            assertNotNull(answer.getAvps().getAvp(code), name + " lacks AVP " + code);
            // Codes 258, 260 and 277 are checked only for presence; any other listed code the
            // request carries, such as 416 and 415 of a CCR, must have the same Integer32 value in
            // the answer.
            if (request.getAvps().getAvp(code) != null && code != 258 && code != 260 && code != 277) {
                assertEquals(request.getAvps().getAvp(code).getInteger32(), answer.getAvps().getAvp(code).getInteger32());
            }
        }
    }

    @Test
    void hopByHopIdsOfOneNodeDoNotRepeat() {
        Set<Long> ids = new HashSet<>();
        // Five requests per round over 1000 rounds give 5000 identifiers; any repeat, even across
        // message kinds, leaves the set smaller.
        for (int i = 0; i < 1000; i++) {
            ids.add(factory.rx().createAAR("s", "h", "r").getHopByHopIdentifier());
            ids.add(factory.gx().createCCR("s", "r", 1, 0).getHopByHopIdentifier());
            ids.add(factory.createDWR().getHopByHopIdentifier());
            ids.add(factory.gy().createCCR("s", "r", "ctx", 1, 0).getHopByHopIdentifier());
            ids.add(factory.createDPR(0).getHopByHopIdentifier());
        }
        assertEquals(5000, ids.size());
    }
}
