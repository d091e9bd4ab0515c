/*
 * Builds Gx messages for commands 272 and 258 under application id 0x1000016, which goes both into
 * the header and, through createByAuthAppId, into AVP 258. Each builder starts from the base
 * generic request or answer, then forces the proxiable flag on and adds its own AVPs.
 * createAnswerMessage routes 258 and 272 requests to the matching answer builder and hands every
 * other code to the base factory.
 */
package com.brinoro.diameter.message.factories;

import com.brinoro.diameter.DiameterApplicationId;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;

public class GxMessageFactory extends BaseMessageFactory {

    public GxMessageFactory(DiameterNode localNode) {
        super(localNode);
    }

    /**
     * The request type and number go into AVPs 416 and 415, which createCCA later copies from this
     * request.
     */
    public DiameterMessage createCCR(String sessionId, String destRealm, int ccRequestType, int ccRequestNumber) {
        DiameterMessage message = createGenericRequestMessage(272, 0x1000016, sessionId);

        message.setProxiable(true);
        DiameterApplicationId appId = DiameterApplicationId.createByAuthAppId(0x1000016);
        message.getAvps().addAvp(258, appId.getAuthAppId(), true, false, true);
        message.getAvps().addAvp(283, destRealm, true, false, true);
        message.getAvps().addAvp(416, ccRequestType, true, false);
        message.getAvps().addAvp(415, ccRequestNumber, true, false);

        return message;
    }

    public DiameterMessage createCCA(DiameterMessage ccr, String sessionId, int resultCode, String errorMessage) {
        DiameterMessage message = createGenericAnswerMessage(ccr, 272, 0x1000016, resultCode, errorMessage, sessionId);

        // This is set after the generic build, so it replaces the proxiable flag copied from the
        // request.
        message.setProxiable(true);
        DiameterApplicationId appId = DiameterApplicationId.createByAuthAppId(0x1000016);

        // mandatory AVPs
        message.getAvps().addAvp(258, appId.getAuthAppId(), true, false, true);
        // The request's own 416 and 415 AVPs are reused, so the answer repeats its type and number
        // unchanged.
        message.getAvps().addAvp(ccr.getAvps().getAvp(416));
        message.getAvps().addAvp(ccr.getAvps().getAvp(415));

        return message;
    }

    public DiameterMessage createRAR(String sessionId, String destHost, String destRealm, int reAuthReqType) {
        DiameterMessage message = createGenericRequestMessage(258, 0x1000016, sessionId);

        message.setProxiable(true);
        DiameterApplicationId appId = DiameterApplicationId.createByAuthAppId(0x1000016);

        // mandatory AVPs
        message.getAvps().addAvp(258, appId.getAuthAppId(), true, false, true);
        // destRealm and destHost are added without null checks, unlike the optional host in the Rx
        // AAR.
        message.getAvps().addAvp(283, destRealm, true, false, true);
        message.getAvps().addAvp(293, destHost, true, false, true);
        message.getAvps().addAvp(285, reAuthReqType, true, false, true);

        return message;
    }

    /**
     * Only the proxiable flag is set beyond the generic answer fields; AVP 258 is not repeated
     * here.
     */
    public DiameterMessage createRAA(DiameterMessage rar, String sessionId, int resultCode, String errorMessage) {
        DiameterMessage message = createGenericAnswerMessage(rar, 258, 0x1000016, resultCode, errorMessage, sessionId);

        message.setProxiable(true);

        return message;
    }

    @Override
    public DiameterMessage createAnswerMessage(DiameterLogger logger, DiameterMessage req, int resultCode, String errorMessage) {

        switch (req.getCommandCode()) {
            case 258 :
                // RAA
                logger.debug("Create Gx RAA");
                // The session id is taken from the request, so the answer carries the same AVP
                // 263.
                return createRAA(req, req.getSessionId(), resultCode, errorMessage);

            case 272 :
                // CCA
                logger.debug("Create Gx CCA");
                return createCCA(req, req.getSessionId(), resultCode, errorMessage);

            default :
                return super.createAnswerMessage(logger, req, resultCode, errorMessage);
        }
    }

}
