/*
 * Builds Rx messages under application id 0x1000014 for four request and answer pairs: commands
 * 265, 258, 275 and 274. Each request starts from the base generic request, is forced proxiable,
 * and gets AVP 258 from createByAuthAppId plus its own AVPs. Only the 265 answer adds AVP 258; the
 * other answers carry just the generic answer fields. createAnswerMessage maps each of the four
 * codes to its answer builder and sends any other code to the base factory.
 */
package com.brinoro.diameter.message.factories;

import com.brinoro.diameter.DiameterApplicationId;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;

public class RxMessageFactory extends BaseMessageFactory {

    public RxMessageFactory(DiameterNode localNode) {
        super(localNode);
    }

    /**
     * destHost is optional here: null leaves out AVP 293, whereas createRAR and createASR always
     * add it.
     */
    public DiameterMessage createAAR(String sessionId, String destHost, String destRealm) {
        DiameterMessage message = createGenericRequestMessage(265, 0x1000014, sessionId);

        message.setProxiable(true);
        DiameterApplicationId appId = DiameterApplicationId.createByAuthAppId(0x1000014);

        // mandatory AVPs, but some of them ensured by base message factory
        message.getAvps().addAvp(258, appId.getAuthAppId(), true, false, true);
        message.getAvps().addAvp(283, destRealm, true, false, true);

        if (destHost != null) {
            message.getAvps().addAvp(293, destHost, true, false, true);
        }

        return message;
    }

    /**
     * AVP 258 is the only AVP added beyond the generic answer fields.
     */
    public DiameterMessage createAAA(DiameterMessage aar, String sessionId, int resultCode, String errorMessage) {
        DiameterMessage message = createGenericAnswerMessage(aar, 265, 0x1000014, resultCode, errorMessage, sessionId);

        message.setProxiable(true);
        DiameterApplicationId appId = DiameterApplicationId.createByAuthAppId(0x1000014);

        // mandatory AVPs
        message.getAvps().addAvp(258, appId.getAuthAppId(), true, false, true);

        return message;
    }

    public DiameterMessage createRAR(String sessionId, String destHost, String destRealm, int specificAction) {
        DiameterMessage message = createGenericRequestMessage(258, 0x1000014, sessionId);

        message.setProxiable(true);
        message.getAvps().addAvp(283, destRealm, true, false, true);
        message.getAvps().addAvp(293, destHost, true, false, true);
        DiameterApplicationId appId = DiameterApplicationId.createByAuthAppId(0x1000014);

        // mandatory AVPs
        message.getAvps().addAvp(258, appId.getAuthAppId(), true, false, true);

        // AVP 513 uses the overload that takes an extra long argument, 10415, before the two
        // flags.
        message.getAvps().addAvp(513, specificAction, 10415L, true, false);

        return message;
    }

    /**
     * The 258, 275 and 274 answers differ only in command code; each just forces proxiable on.
     */
    public DiameterMessage createRAA(DiameterMessage rar, String sessionId, int resultCode, String errorMessage) {
        DiameterMessage message = createGenericAnswerMessage(rar, 258, 0x1000014, resultCode, errorMessage, sessionId);

        message.setProxiable(true);

        return message;
    }

    /**
     * The termination cause goes into AVP 295; unlike createRAR and createASR, no destination host
     * is added.
     */
    public DiameterMessage createSTR(String sessionId, String destRealm, int terminationCause) {
        DiameterMessage message = createGenericRequestMessage(275, 0x1000014, sessionId);

        message.setProxiable(true);
        message.getAvps().addAvp(283, destRealm, true, false, true);

        DiameterApplicationId appId = DiameterApplicationId.createByAuthAppId(0x1000014);

        // mandatory AVPs
        message.getAvps().addAvp(258, appId.getAuthAppId(), true, false, true);

        message.getAvps().addAvp(295, terminationCause, true, false);

        return message;
    }

    public DiameterMessage createSTA(DiameterMessage str, String sessionId, int resultCode, String errorMessage) {
        DiameterMessage message = createGenericAnswerMessage(str, 275, 0x1000014, resultCode, errorMessage, sessionId);

        message.setProxiable(true);

        return message;
    }

    /**
     * destRealm and destHost are added as given, in that order, before AVP 258.
     */
    public DiameterMessage createASR(String sessionId, String destHost, String destRealm, int abortCause) {
        DiameterMessage message = createGenericRequestMessage(274, 0x1000014, sessionId);

        message.setProxiable(true);
        message.getAvps().addAvp(283, destRealm, true, false, true);
        message.getAvps().addAvp(293, destHost, true, false, true);

        DiameterApplicationId appId = DiameterApplicationId.createByAuthAppId(0x1000014);

        // mandatory AVPs
        message.getAvps().addAvp(258, appId.getAuthAppId(), true, false, true);

        // This uses the same long-argument overload as AVP 513 in createRAR, here carrying
        // abortCause in AVP 500.
        message.getAvps().addAvp(500, abortCause, 10415L, true, false);

        return message;
    }

    public DiameterMessage createASA(DiameterMessage asr, String sessionId, int resultCode, String errorMessage) {
        DiameterMessage message = createGenericAnswerMessage(asr, 274, 0x1000014, resultCode, errorMessage, sessionId);

        message.setProxiable(true);

        return message;
    }

    @Override
    public DiameterMessage createAnswerMessage(DiameterLogger logger, DiameterMessage req, int resultCode, String errorMessage) {

        switch (req.getCommandCode()) {
            // Each case passes the request's own session id, so the answer repeats its AVP 263.
            case 258 :
                // RAA
                logger.debug("Create Rx RAA");
                return createRAA(req, req.getSessionId(), resultCode, errorMessage);
            case 265 :
                // AAA
                logger.debug("Create Rx AAA");
                return createAAA(req, req.getSessionId(), resultCode, errorMessage);
            case 274 :
                // ASA
                logger.debug("Create Rx ASA");
                return createASA(req, req.getSessionId(), resultCode, errorMessage);
            case 275 :
                // STA
                logger.debug("Create Rx STA");
                return createSTA(req, req.getSessionId(), resultCode, errorMessage);
            // Unhandled codes, including 257, fall to the base switch, which still builds a CEA
            // for 257.
            default :
                return super.createAnswerMessage(logger, req, resultCode, errorMessage);
        }
    }

}
