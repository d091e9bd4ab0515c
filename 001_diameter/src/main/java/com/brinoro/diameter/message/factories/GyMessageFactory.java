/*
 * Builds Gy messages for commands 272 and 258 under application id 4, which is set both in the
 * header and in AVP 258. Requests and answers start from the base generic builders, then force
 * proxiable on and add their own AVPs. The CCR also carries the service context id in AVP 461.
 * createAnswerMessage handles 258 and 272 here and passes all other codes to the base factory.
 */
package com.brinoro.diameter.message.factories;

import com.brinoro.diameter.DiameterApplicationId;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;

public class GyMessageFactory extends BaseMessageFactory {

    public GyMessageFactory(DiameterNode localNode) {
        super(localNode);
    }

    /**
     * After the generic AVPs, the order is 283, 258, 461, then request type 416 and request number
     * 415.
     */
    public DiameterMessage createCCR(String sessionId, String destRealm, String serviceContextId, int ccRequestType,
            int ccRequestNumber) {
        DiameterMessage message = createGenericRequestMessage(272, 4L, sessionId);

        message.setProxiable(true);
        message.getAvps().addAvp(283, destRealm, true, false, true);
        DiameterApplicationId appId = DiameterApplicationId.createByAuthAppId(4L);
        message.getAvps().addAvp(258, appId.getAuthAppId(), true, false, true);
        // AVP 461 is added with the flag pattern true, true, false, unlike the true, false, true
        // used for the string AVPs around it.
        message.getAvps().addAvp(461, serviceContextId, true, true, false);
        message.getAvps().addAvp(416, ccRequestType, true, false);
        message.getAvps().addAvp(415, ccRequestNumber, true, false);

        return message;
    }

    public DiameterMessage createCCA(DiameterMessage ccr, String sessionId, int resultCode, String errorMessage) {
        DiameterMessage message = createGenericAnswerMessage(ccr, 272, 4L, resultCode, errorMessage, sessionId);

        message.setProxiable(true);
        DiameterApplicationId appId = DiameterApplicationId.createByAuthAppId(4L);

        // mandatory AVPs
        message.getAvps().addAvp(258, appId.getAuthAppId(), true, false, true);
        // Copies the request's 416 and 415 AVPs so the answer echoes its type and number.
        message.getAvps().addAvp(ccr.getAvps().getAvp(416));
        message.getAvps().addAvp(ccr.getAvps().getAvp(415));

        return message;
    }

    /**
     * destHost and destRealm are written as given, with no null checks, ahead of AVPs 258 and 285.
     */
    public DiameterMessage createRAR(String sessionId, String destHost, String destRealm, int reAuthReqType) {
        DiameterMessage message = createGenericRequestMessage(258, 4L, sessionId);

        message.setProxiable(true);
        message.getAvps().addAvp(283, destRealm, true, false, true);
        message.getAvps().addAvp(293, destHost, true, false, true);
        DiameterApplicationId appId = DiameterApplicationId.createByAuthAppId(4L);
        message.getAvps().addAvp(258, appId.getAuthAppId(), true, false, true);
        message.getAvps().addAvp(285, reAuthReqType, true, false, true);

        return message;
    }

    /**
     * Besides the generic answer fields, only the proxiable flag is set; AVP 258 is not added.
     */
    public DiameterMessage createRAA(DiameterMessage rar, String sessionId, int resultCode, String errorMessage) {
        DiameterMessage message = createGenericAnswerMessage(rar, 258, 4L, resultCode, errorMessage, sessionId);

        message.setProxiable(true);

        return message;
    }

    @Override
    public DiameterMessage createAnswerMessage(DiameterLogger logger, DiameterMessage req, int resultCode, String errorMessage) {

        switch (req.getCommandCode()) {
            case 258 :
                // RAA
                logger.debug("Create Gy RAA");
                // Both answer builders take the session id from the request itself, so AVP 263
                // matches.
                return createRAA(req, req.getSessionId(), resultCode, errorMessage);

            case 272 :
                // CCA
                logger.debug("Create Gy CCA");
                return createCCA(req, req.getSessionId(), resultCode, errorMessage);

            default :
                return super.createAnswerMessage(logger, req, resultCode, errorMessage);
        }
    }

}
