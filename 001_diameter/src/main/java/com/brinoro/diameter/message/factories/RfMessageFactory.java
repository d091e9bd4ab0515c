/*
 * Builds Rf messages for command 271 under application id 3. The id is written to the header and,
 * via createByAccAppId, to AVP 259 rather than the AVP 258 the other factories use.
 * createAnswerMessage routes 271 to createACA and all other codes to the base factory.
 */
package com.brinoro.diameter.message.factories;

import com.brinoro.diameter.DiameterApplicationId;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;

public class RfMessageFactory extends BaseMessageFactory {

    public RfMessageFactory(DiameterNode localNode) {
        super(localNode);
    }

    /**
     * The record type and number go into AVPs 480 and 485, which createACA copies back from this
     * request.
     */
    public DiameterMessage createACR(String sessionId, String destRealm, int recordType, int recordNumber) {
        DiameterMessage message = createGenericRequestMessage(271, 3L, sessionId);

        message.setProxiable(true);
        message.getAvps().addAvp(283, destRealm, true, false, true);
        message.getAvps().addAvp(480, recordType, true, false);
        message.getAvps().addAvp(485, recordNumber, true, false);
        DiameterApplicationId appId = DiameterApplicationId.createByAccAppId(3L);
        message.getAvps().addAvp(259, appId.getAcctAppId(), true, false, true);

        return message;
    }

    public DiameterMessage createACA(DiameterMessage acr, String sessionId, int resultCode) {
        // No error text is passed, so AVP 281 is never added and the errorMessage given to
        // createAnswerMessage is dropped for 271.
        DiameterMessage message = createGenericAnswerMessage(acr, 271, 3L, resultCode, null, sessionId);

        // mandatory AVPs
        message.getAvps().addAvp(acr.getAvps().getAvp(480));
        message.getAvps().addAvp(acr.getAvps().getAvp(485));
        // Proxiable is not forced on here, so the answer keeps the flag copied from the request.
        DiameterApplicationId appId = DiameterApplicationId.createByAccAppId(3L);
        message.getAvps().addAvp(259, appId.getAcctAppId(), true, false, true);

        return message;
    }

    @Override
    public DiameterMessage createAnswerMessage(DiameterLogger logger, DiameterMessage req, int resultCode, String errorMessage) {

        switch (req.getCommandCode()) {
            case 271 :
                // ACA
                logger.debug("Create Rf ACA");
                return createACA(req, req.getSessionId(), resultCode);

            default :
                return super.createAnswerMessage(logger, req, resultCode, errorMessage);
        }
    }
}
