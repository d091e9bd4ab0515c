/*
 * Builds S6a request and answer messages on top of BaseMessageFactory's generic request and answer
 * builders. Every message uses application id 16777251 and has the proxiable flag set. Each
 * request method creates the generic request, adds the shared AVPs through addDefaultS6aAvps, then
 * adds its own optional AVPs, skipping each one whose argument is negative or null. Each answer
 * method delegates to createS6aAnswer, which takes the command code and session id from the
 * request being answered. createAnswerMessage maps an incoming request's command code to the
 * matching answer builder and hands any other code to the base factory.
 */
package com.brinoro.diameter.message.factories;

import com.brinoro.diameter.AvpSet;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.impl.dictionary.AvpStringUtil;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;

public class S6aMessageFactory extends BaseMessageFactory {

    public S6aMessageFactory(DiameterNode localPeer) {
        super(localPeer);
    }

    /**
     * Builds an Update-Location request (command 316). A ratType or ulrFlags of -1 leaves that AVP
     * out, but 0 is a valid value and is added. For example, ratType 0 with ulrFlags -1 yields
     * RAT-Type and no ULR-Flags.
     */
    public DiameterMessage createULR(String sessionId, String destHost,
            String destRealm, String userName, int ratType, int ulrFlags, String visitedPLMNId) {
        DiameterMessage result = createGenericRequestMessage(316, 16777251L, sessionId);
        result.setProxiable(true);

        addDefaultS6aAvps(result.getAvps(), destHost, destRealm, userName);

        if (ratType >= 0)
            result.getAvps().addAvp(1032 /*RAT-Type*/, ratType, 10415L, true, false);
        if (ulrFlags >= 0)
            result.getAvps().addAvp(1405 /*ULR-Flags*/, ulrFlags, 10415L, true, false, true);
        if (visitedPLMNId != null) {
            // The PLMN id arrives as an escaped text string and is converted to raw bytes before
            // being stored as an octet-string AVP. A null id omits the AVP entirely.
            byte[] data = AvpStringUtil.escapedStringToBytes(visitedPLMNId, true);
            result.getAvps().addAvp(1407 /*Visited-PLMN-Id*/, data, 10415L, true, false);
        }

        return result;
    }

    /**
     * Every answer builder takes the request it answers. The experimental flag chooses between
     * Experimental-Result and Result-Code, as handled in createS6aAnswer.
     */
    public DiameterMessage createULA(DiameterMessage ulr, int resultCode, boolean experimental) {
        return createS6aAnswer(ulr, resultCode, experimental);
    }

    /**
     * Authentication-information request (318). It shares the Visited-PLMN-Id handling of
     * createULR but carries no RAT-Type or flags.
     */
    public DiameterMessage createAIR(String sessionId, String destHost, String destRealm, String userName, String visitedPLMNId) {
        DiameterMessage result = createGenericRequestMessage(318, 16777251L, sessionId);
        result.setProxiable(true);

        addDefaultS6aAvps(result.getAvps(), destHost, destRealm, userName);

        if (visitedPLMNId != null) {
            byte[] data = AvpStringUtil.escapedStringToBytes(visitedPLMNId, true);
            result.getAvps().addAvp(1407 /*Visited-PLMN-Id*/, data, 10415L, true, false);
        }

        return result;
    }

    public DiameterMessage createAIA(DiameterMessage air, int resultCode, boolean experimental) {
        return createS6aAnswer(air, resultCode, experimental);
    }

    public DiameterMessage createCLR(String sessionId, String destHost,
            String destRealm, String userName, int cancellationType) {
        DiameterMessage result = createGenericRequestMessage(317, 16777251L, sessionId);
        result.setProxiable(true);

        addDefaultS6aAvps(result.getAvps(), destHost, destRealm, userName);

        // A negative cancellationType omits Cancellation-Type, so callers pass -1 when the cancel
        // request should carry no type.
        if (cancellationType >= 0)
            result.getAvps().addAvp(1420 /*Cancellation-Type*/, cancellationType, 10415L, true, false);

        return result;
    }

    public DiameterMessage createCLA(DiameterMessage clr, int resultCode, boolean experimental) {
        return createS6aAnswer(clr, resultCode, experimental);
    }

    /**
     * The IDR, PUR, RSR and NOR requests carry only the shared AVPs and differ from each other
     * only in command code (319, 321, 322, 323).
     */
    public DiameterMessage createIDR(String sessionId, String destHost,
            String destRealm, String userName) {
        DiameterMessage result = createGenericRequestMessage(319, 16777251L, sessionId);
        result.setProxiable(true);

        addDefaultS6aAvps(result.getAvps(), destHost, destRealm, userName);

        return result;
    }

    public DiameterMessage createIDA(DiameterMessage idr, int resultCode, boolean experimental) {
        return createS6aAnswer(idr, resultCode, experimental);
    }

    public DiameterMessage createDSR(String sessionId, String destHost,
            String destRealm, String userName, int dsrFlags) {
        DiameterMessage result = createGenericRequestMessage(320, 16777251L, sessionId);
        result.setProxiable(true);

        addDefaultS6aAvps(result.getAvps(), destHost, destRealm, userName);

        // DSR-Flags follows the same rule as ulrFlags: a negative value means the AVP is absent,
        // and 0 is still added.
        if (dsrFlags >= 0)
            result.getAvps().addAvp(1421 /*DSR-Flags*/, dsrFlags, 10415L, true, false, true);

        return result;
    }

    public DiameterMessage createDSA(DiameterMessage dsr, int resultCode, boolean experimental) {
        return createS6aAnswer(dsr, resultCode, experimental);
    }

    public DiameterMessage createPUR(String sessionId, String destHost,
            String destRealm, String userName) {
        DiameterMessage result = createGenericRequestMessage(321, 16777251L, sessionId);
        result.setProxiable(true);

        addDefaultS6aAvps(result.getAvps(), destHost, destRealm, userName);

        return result;
    }

    public DiameterMessage createPUA(DiameterMessage pur, int resultCode, boolean experimental) {
        return createS6aAnswer(pur, resultCode, experimental);
    }

    public DiameterMessage createRSR(String sessionId, String destHost,
            String destRealm, String userName) {
        DiameterMessage result = createGenericRequestMessage(322, 16777251L, sessionId);
        result.setProxiable(true);

        addDefaultS6aAvps(result.getAvps(), destHost, destRealm, userName);

        return result;
    }

    public DiameterMessage createRSA(DiameterMessage rsr, int resultCode, boolean experimental) {
        return createS6aAnswer(rsr, resultCode, experimental);
    }

    public DiameterMessage createNOR(String sessionId, String destHost,
            String destRealm, String userName) {
        DiameterMessage result = createGenericRequestMessage(323, 16777251L, sessionId);
        result.setProxiable(true);

        addDefaultS6aAvps(result.getAvps(), destHost, destRealm, userName);

        return result;
    }

    public DiameterMessage createNOA(DiameterMessage nor, int resultCode, boolean experimental) {
        return createS6aAnswer(nor, resultCode, experimental);
    }

    /**
     * Adds the AVPs common to every S6a request. Auth-Session-State is always set to 1, and the
     * other three are optional.
     */
    private void addDefaultS6aAvps(AvpSet set, String destHost, String destRealm, String userName) {
        set.addAvp(277 /*Auth-Session-State*/, 1, true, false);
        // Destination-Host is left out when it is null or exactly "localhost" (the comparison is
        // case-sensitive), so requests addressed to "localhost" carry no Destination-Host.
        if (destHost != null && !destHost.equals("localhost"))
            set.addAvp(293 /*Destination-Host*/, destHost, true, false, true);
        // An empty realm is treated like null and omitted. The host check above does not do this,
        // so an empty destHost is still added.
        if (destRealm != null && !destRealm.isEmpty())
            set.addAvp(283 /*Destination-Realm*/, destRealm, true, false, true);
        // User-Name is checked only for null, so an empty string is still added.
        if (userName != null)
            set.addAvp(1 /*User-Name*/, userName, true, false, false);
    }

    /**
     * Shared builder for all S6a answers. Because the command code and session id are read from
     * the request, this one method serves every command.
     */
    private DiameterMessage createS6aAnswer(DiameterMessage req, int resultCode, boolean experimental) {
        DiameterMessage result = createGenericAnswerMessage(req, req.getCommandCode(),
                16777251L, -1, null, req.getSessionId());
        result.setProxiable(true);

        // With experimental set, the code goes inside a grouped Experimental-Result that also
        // carries Vendor-Id 10415; otherwise it goes into a plain top-level Result-Code. For
        // example, createULA(ulr, 5001, true) yields Experimental-Result {Vendor-Id 10415,
        // Experimental-Result-Code 5001} and no Result-Code.
        if (experimental) {
            AvpSet set = result.getAvps().addGroupedAvp(297 /*Experimental-Result*/, true, false);
            set.addAvp(266 /*Vendor-Id*/, 10415, true, false);
            set.addAvp(298 /*Experimental-Result-Code*/, resultCode, true, false);
        }
        else
            result.getAvps().addAvp(268 /*Result-Code*/, resultCode, true, false, true);

        // Answers carry the same Auth-Session-State value 1 that addDefaultS6aAvps puts on
        // requests.
        result.getAvps().addAvp(277 /*Auth-Session-State*/, 1, true, false);

        return result;
    }
    
    /**
     * Generic answer path for when only the request and a result code are known. It always builds
     * a non-experimental answer. errorMessage is used only when the command code falls through to
     * the base factory, because none of the S6a answer builders accept it.
     */
    @Override
    public DiameterMessage createAnswerMessage(DiameterLogger logger, DiameterMessage req, int resultCode, String errorMessage) {
        switch(req.getCommandCode()) {
            case 316:/*ULR*/
                logger.debug("Create S6a ULA");
                return createULA(req, resultCode, false);
            case 317:/*CLR*/
                logger.debug("Create S6a CLA");
                return createCLA(req, resultCode, false);
            case 318:/*AIR*/
                logger.debug("Create S6a AIA");
                return createAIA(req, resultCode, false);
            case 319:/*IDR*/
                logger.debug("Create S6a IDA");
                return createIDA(req, resultCode, false);
            case 320:/*DSR*/
                logger.debug("Create S6a DSA");
                return createDSA(req, resultCode, false);
            case 321:/*PUR*/
                logger.debug("Create S6a PUA");
                return createPUA(req, resultCode, false);
            case 322:/*RSR*/
                logger.debug("Create S6a RSA");
                return createRSA(req, resultCode, false);
            case 323:/*NOR*/
                logger.debug("Create S6a NOA");
                return createNOA(req, resultCode, false);
            default:
                return super.createAnswerMessage(logger, req, resultCode, errorMessage);
            }
    }    
}
