/*
 * Builds requests and answers for one Diameter application whose id is fixed per instance,
 * labelling log lines as SWm or S6b. Request builders create the generic request, then
 * addSWmRequestAVPs adds Auth-Application-Id, Destination-Realm and, when given, Destination-Host
 * and Auth-Request-Type. Some request builders then add one command-specific AVP. Answer builders
 * create the generic answer with a fixed command code and the request's session id, then
 * addSWmResultAVPs adds the result AVPs and reuses the request's Auth-Request-Type.
 * createAnswerMessage dispatches on the request's command code.
 */
package com.brinoro.diameter.message.factories;

import com.brinoro.diameter.Avp;
import com.brinoro.diameter.DiameterApplicationId;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;

public class SWmS6bMessageFactory extends BaseMessageFactory {
    /**
     * Application id used in the header and the Auth-Application-Id AVP of every message this
     * instance builds. The same class serves both applications by being constructed with different
     * ids.
     */
    private final long applicationId;

    public SWmS6bMessageFactory(DiameterNode localPeer, long applicationId) {
        super(localPeer);
        this.applicationId = applicationId;
    }

    /**
     * Diameter-EAP request (268). It passes no Destination-Host, so the request carries only
     * Destination-Realm. The EAP payload is added after the common AVPs.
     */
    public DiameterMessage createDER(String sessionId, String destRealm, int authRequestType, byte [] eapPayload) {
        DiameterMessage result = createGenericRequestMessage(268, applicationId, sessionId);
        result.setProxiable(true);

        addSWmRequestAVPs(result, null, destRealm, authRequestType);
        result.getAvps().addAvp(462 /*EAP-Payload*/, eapPayload, true, false);

        return result;
    }

    public DiameterMessage createDEA(DiameterMessage der, int resultCode, String errorMessage) {
        // Unlike the S6a answers, the command code is fixed here rather than read from the
        // request, so the answer's command code is 268 whatever request is passed. The same holds
        // for each answer method in this class.
        DiameterMessage result = createGenericAnswerMessage(der, 268, applicationId, -1, null, der.getSessionId());
        result.setProxiable(true);
        addSWmResultAVPs(result, der, resultCode, errorMessage);

        return result;
    }

    public DiameterMessage createAAR(String sessionId, String destRealm, int authRequestType) {
        DiameterMessage result = createGenericRequestMessage(265, applicationId, sessionId);
        result.setProxiable(true);

        addSWmRequestAVPs(result, null, destRealm, authRequestType);

        return result;
    }

    public DiameterMessage createAAA(DiameterMessage der, int resultCode, String errorMessage) {
        DiameterMessage result = createGenericAnswerMessage(der, 265, applicationId, -1, null, der.getSessionId());
        result.setProxiable(true);
        addSWmResultAVPs(result, der, resultCode, errorMessage);

        return result;
    }

    public DiameterMessage createSTR(String sessionId, String destRealm, int terminationCause) {
        DiameterMessage result = createGenericRequestMessage(275, applicationId, sessionId);
        result.setProxiable(true);

        // Passing -1 omits Auth-Request-Type from the session-termination request.
        // Termination-Cause is always added afterwards.
        addSWmRequestAVPs(result, null, destRealm, -1);

        result.getAvps().addAvp(295 /*Termination-Cause*/, terminationCause, true, false);
        return result;
    }

    public DiameterMessage createSTA(DiameterMessage der, int resultCode, String errorMessage) {
        DiameterMessage result = createGenericAnswerMessage(der, 275, applicationId, -1, null, der.getSessionId());
        result.setProxiable(true);
        addSWmResultAVPs(result, der, resultCode, errorMessage);

        return result;
    }

    public DiameterMessage createASR(String sessionId, String destHost, String destRealm) {
        DiameterMessage result = createGenericRequestMessage(274, applicationId, sessionId);
        result.setProxiable(true);

        // ASR and RAR are the only builders here that pass a Destination-Host; DER, AAR and STR
        // pass null.
        addSWmRequestAVPs(result, destHost, destRealm, -1);

        return result;
    }

    public DiameterMessage createASA(DiameterMessage der, int resultCode, String errorMessage) {
        DiameterMessage result = createGenericAnswerMessage(der, 274, applicationId, -1, null, der.getSessionId());
        result.setProxiable(true);
        addSWmResultAVPs(result, der, resultCode, errorMessage);

        return result;
    }

    
    public DiameterMessage createRAR(String sessionId, String destHost, String destRealm, int reAuthRequestType) {
        DiameterMessage result = createGenericRequestMessage(258, applicationId, sessionId);
        result.setProxiable(true);

        addSWmRequestAVPs(result, destHost, destRealm, -1);
        // Re-Auth-Request-Type is always added, while Auth-Request-Type is omitted because -1 was
        // passed above.
        result.getAvps().addAvp(285 /*Re-Auth-Request-Type*/, reAuthRequestType, true, false, true);

        return result;
    }

    public DiameterMessage createRAA(DiameterMessage der, int resultCode, String errorMessage) {
        DiameterMessage result = createGenericAnswerMessage(der, 258, applicationId, -1, null, der.getSessionId());
        result.setProxiable(true);
        addSWmResultAVPs(result, der, resultCode, errorMessage);

        return result;
    }

    /**
     * The Auth-Application-Id value comes from DiameterApplicationId built from the instance's
     * application id. Destination-Realm is added without any null check, unlike the two
     * conditional AVPs below.
     */
    private void addSWmRequestAVPs(DiameterMessage msg, String destHost, String destRealm, int authRequestType) {
        final DiameterApplicationId diameterAppId = DiameterApplicationId.createByAuthAppId(applicationId);

        msg.getAvps().addAvp(258 /*Auth-Application-Id*/, diameterAppId.getAuthAppId(), true, false, true);
        msg.getAvps().addAvp(283 /*Destination-Realm*/, destRealm, true, false, true);

        if (destHost != null) {
            msg.getAvps().addAvp(293 /*Destination-Host*/, destHost, true, false, true);
        }

        if (authRequestType >= 0) {
            msg.getAvps().addAvp(274 /*Auth-Request-Type*/, authRequestType, true, false, true);
        }
    }

    private void addSWmResultAVPs(DiameterMessage result, DiameterMessage request, int resultCode, String errorMessage) {
        final DiameterApplicationId diameterAppId = DiameterApplicationId.createByAuthAppId(applicationId);

        result.getAvps().addAvp(258 /*Auth-Application-Id*/, diameterAppId.getAuthAppId(), true, false, true);

        // The Avp object found on the request is added to the answer, so the answer echoes
        // whatever Auth-Request-Type the sender used. A request without one yields an answer
        // without one; for example, an STR from createSTR has none, so its STA has none.
        Avp authReqTypeAvp = request.getAvps().getAvp(274 /*Auth-Request-Type*/);
        if(authReqTypeAvp != null) {
            result.getAvps().addAvp(authReqTypeAvp);
        }

        // Answers from this factory always use the plain Result-Code; no Experimental-Result form
        // is offered.
        result.getAvps().addAvp(268 /*Result-Code*/, resultCode, true, false, true);

        if(errorMessage != null) {
            result.getAvps().addAvp(281 /*Error-Message*/, errorMessage, false);
        }
    }

    @Override
    public DiameterMessage createAnswerMessage(DiameterLogger logger, DiameterMessage req, int resultCode, String errorMessage) {
        // Only the exact id 16777264 is labelled "SWm", and any other id is logged as "S6b". The
        // label affects only the log text.
        String applIdStr = applicationId == 16777264L ? "SWm" : "S6b";            
        switch(req.getCommandCode()) {
            // Unlike the S6a and SWx factories, this dispatch passes errorMessage through to every
            // answer.
            case 268:/*DER*/
                logger.debug("Create "+applIdStr+" DEA");
                return createDEA(req, resultCode, errorMessage);
            case 265:/*AAR*/
                logger.debug("Create "+applIdStr+" AAA");
                return createAAA(req, resultCode, errorMessage);
            case 275:/*STR*/
                logger.debug("Create "+applIdStr+" STA");
                return createSTA(req, resultCode, errorMessage);
            case 274:/*ASR*/
                logger.debug("Create "+applIdStr+" ASA");
                return createASA(req, resultCode, errorMessage);
            case 258:/*RAR*/
                logger.debug("Create "+applIdStr+" RAA");
                return createRAA(req, resultCode, errorMessage);
            default:
                return super.createAnswerMessage(logger, req, resultCode, errorMessage);
            }
    }    
}
