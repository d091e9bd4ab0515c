/*
 * Builds SWx requests and answers, all under application id 16777265 with the proxiable flag set.
 * Request builders create the generic request and add the shared AVPs through addSWxRequestAVPs.
 * Answer builders create the generic answer with a fixed command code and the request's session
 * id, then add the shared AVPs and the result through addSWxResultAVPs. Both helpers emit a
 * Vendor-Specific-Application-Id group with Vendor-Id 10415 and the same Auth-Application-Id as
 * the message header. createAnswerMessage maps the four request codes to their answers and hands
 * anything else to the base factory.
 */
package com.brinoro.diameter.message.factories;

import com.brinoro.diameter.AvpSet;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;

public class SWxMessageFactory extends BaseMessageFactory {

    public SWxMessageFactory(DiameterNode localPeer) {
        super(localPeer);
    }

    /**
     * The MAR, PPR and RTR builders differ only in command code (303, 305, 304); SAR adds one
     * extra AVP.
     */
    public DiameterMessage createMAR(String sessionId, String destHost, String destRealm, String userName) {
        DiameterMessage result = createGenericRequestMessage(303, 16777265L, sessionId);
        result.setProxiable(true);

        addSWxRequestAVPs(result, destHost, destRealm, userName);

        return result;
    }

    /**
     * The caller chooses experimental, userName and errorMessage. A null userName or errorMessage
     * omits the matching AVP.
     */
    public DiameterMessage createMAA(DiameterMessage mar, int resultCode, boolean experimental, String userName, String errorMessage) {
        DiameterMessage result = createGenericAnswerMessage(mar, 303, 16777265L, -1, null, mar.getSessionId());
        result.setProxiable(true);
        addSWxResultAVPs(result, resultCode, experimental, userName, errorMessage);

        return result;
    }

    public DiameterMessage createPPR(String sessionId, String destHost, String destRealm, String userName) {
        DiameterMessage result = createGenericRequestMessage(305, 16777265L, sessionId);
        result.setProxiable(true);

        addSWxRequestAVPs(result, destHost, destRealm, userName);

        return result;
    }

    public DiameterMessage createPPA(DiameterMessage ppr, int resultCode, boolean experimental, String userName, String errorMessage) {
        DiameterMessage result = createGenericAnswerMessage(ppr, 305, 16777265L, -1, null, ppr.getSessionId());
        result.setProxiable(true);
        addSWxResultAVPs(result, resultCode, experimental, userName, errorMessage);

        return result;
    }

    public DiameterMessage createSAR(String sessionId, String destHost, String destRealm, String userName, int serverAssigmentType) {
        DiameterMessage result = createGenericRequestMessage(301, 16777265L, sessionId);
        result.setProxiable(true);
        // Server-Assignment-Type is added before the shared AVPs and is always present, because
        // there is no negative-value check here as there is for the S6a optional integers.
        result.getAvps().addAvp(614 /*Server-Assignment-Type*/, serverAssigmentType, 10415L, true, false);
        addSWxRequestAVPs(result, destHost, destRealm, userName);

        return result;
    }

    public DiameterMessage createSAA(DiameterMessage sar, int resultCode, boolean experimental, String userName, String errorMessage) {
        DiameterMessage result = createGenericAnswerMessage(sar, 301, 16777265L, -1, null, sar.getSessionId());
        result.setProxiable(true);
        addSWxResultAVPs(result, resultCode, experimental, userName, errorMessage);

        return result;
    }

    public DiameterMessage createRTR(String sessionId, String destHost, String destRealm, String userName) {
        DiameterMessage result = createGenericRequestMessage(304, 16777265L, sessionId);
        result.setProxiable(true);

        addSWxRequestAVPs(result, destHost, destRealm, userName);

        return result;
    }

    public DiameterMessage createRTA(DiameterMessage rtr, int resultCode, boolean experimental, String userName, String errorMessage) {
        DiameterMessage result = createGenericAnswerMessage(rtr, 304, 16777265L, -1, null, rtr.getSessionId());
        result.setProxiable(true);
        addSWxResultAVPs(result, resultCode, experimental, userName, errorMessage);

        return result;

    }

    /**
     * Shared request AVPs. Unlike the S6a helper, Destination-Realm and Destination-Host have no
     * null, empty or "localhost" checks, so whatever the caller passes, including null, is handed
     * to addAvp.
     */
    private void addSWxRequestAVPs(DiameterMessage msg, String destHost, String destRealm, String userName) {
        AvpSet set = msg.getAvps().addGroupedAvp(260 /*Vendor-Specific-Application-Id*/, true, false);
        set.addAvp(266 /*Vendor-Id*/, 10415, true, false);
        set.addAvp(258 /*Auth-Application-Id*/, 16777265L, true, false, true);

        msg.getAvps().addAvp(277 /*Auth-Session-State*/, 1, true, false);
        msg.getAvps().addAvp(283 /*Destination-Realm*/, destRealm, true, false, true);
        msg.getAvps().addAvp(293 /*Destination-Host*/, destHost, true, false, true);

        // User-Name is the only optional request AVP here and is omitted when null.
        if (userName != null)
            msg.getAvps().addAvp(1 /*User-Name*/, userName, true, false, false);
    }

    /**
     * Adds the shared answer AVPs in this order: the application-id group, Auth-Session-State 1,
     * the optional User-Name, the result, then the optional Error-Message.
     */
    private void addSWxResultAVPs(DiameterMessage result, int resultCode, boolean experimental, String userName, String errorMessage) {
        AvpSet set = result.getAvps().addGroupedAvp(260 /*Vendor-Specific-Application-Id*/, true, false);
        set.addAvp(266 /*Vendor-Id*/, 10415, true, false);
        set.addAvp(258 /*Auth-Application-Id*/, 16777265L, true, false, true);

        result.getAvps().addAvp(277 /*Auth-Session-State*/, 1, true, false);
        if (userName != null)
            result.getAvps().addAvp(1 /*User-Name*/, userName, true, false, false);

        if (experimental) {
            // The local set is reassigned to the new Experimental-Result group, so the Vendor-Id
            // and code that follow go inside it rather than into the application-id group.
            set = result.getAvps().addGroupedAvp(297 /*Experimental-Result*/, true, false);
            set.addAvp(266 /*Vendor-Id*/, 10415, true, false);
            set.addAvp(298 /*Experimental-Result-Code*/, resultCode, true, false);
        } else {
            result.getAvps().addAvp(268 /*Result-Code*/, resultCode, true, false, true);
        }

        if(errorMessage != null) {
            result.getAvps().addAvp(281 /*Error-Message*/, errorMessage, false);
        }
    }

    /**
     * This generic path always builds non-experimental answers without User-Name, passing only
     * resultCode and errorMessage through.
     */
    @Override
    public DiameterMessage createAnswerMessage(DiameterLogger logger, DiameterMessage req, int resultCode, String errorMessage) {
        switch(req.getCommandCode()) {
            case 301:/*SAR*/
                logger.debug("Create SWx SAA");
                return createSAA(req, resultCode, false, null, errorMessage);
            case 303:/*MAR*/
                logger.debug("Create SWx MAA");
                return createMAA(req, resultCode, false, null, errorMessage);
            case 304:/*RTR*/
                logger.debug("Create SWx RTA");
                return createRTA(req, resultCode, false, null, errorMessage);
            case 305:/*PPR*/
                logger.debug("Create SWx PPA");
                return createPPA(req, resultCode, false, null, errorMessage);
            default:
                return super.createAnswerMessage(logger, req, resultCode, errorMessage);
            }
    }    
}
