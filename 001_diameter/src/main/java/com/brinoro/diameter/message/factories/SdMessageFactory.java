/*
 * Builds Diameter requests and answers for the Sd application, all under application id 16777303,
 * on top of the generic builders inherited from BaseMessageFactory. Each create method starts from
 * createGenericRequestMessage or createGenericAnswerMessage, marks the message proxiable and then
 * appends AVPs in a fixed order. createAnswerMessage is the dispatch point: it picks the answer
 * builder from the request's command code and hands unknown codes to the base class.
 */
package com.brinoro.diameter.message.factories;

import com.brinoro.diameter.AvpSet;
import com.brinoro.diameter.DiameterApplicationId;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;

/**
 * This class introduces the protocol handling for the 3GPP Sd-interface.
 * All application specific messages have to be stated in this class.
 */
public class SdMessageFactory extends BaseMessageFactory {

	/**
	 * Only forwards the local node to BaseMessageFactory; this class keeps no state of its own.
	 */
	public SdMessageFactory(DiameterNode localNode) {
		super(localNode);
	}

	/**
	 * Builds a request with command code 8388637 (TSR, per the dispatch below). destRealm is
	 * always added, but destHost may be null, and in that case AVP 293 is left out.
	 */
	public DiameterMessage createTSR(String sessionId, String destHost, String destRealm) {
		DiameterMessage m = createGenericRequestMessage(8388637, 16777303L, sessionId);

        m.setProxiable(true);

        // The application is announced through grouped AVP 260, which holds vendor 10415 and
        // application id 16777303. The CCR and RAR builders instead add AVP 258 directly at the
        // top level.
        AvpSet grouped = m.getAvps().addGroupedAvp(260, true, false);
        grouped.addAvp(266, 10415, true, false);
        grouped.addAvp(258, 16777303L, true, false, true);
        
        m.getAvps().addAvp(283, destRealm, true, false, true);
        
        if(destHost != null) {
            m.getAvps().addAvp(293, destHost, true, false, true);
        }
        
		return m;
	}
	
	/**
	 * Builds the answer to a TSR, with the result placed according to two inputs. With
	 * experimentalResultCode true, resultCode goes into AVP 298 inside grouped AVP 297 together
	 * with vendor 10415. Otherwise it goes into AVP 268, but only if it is zero or more. For
	 * example, resultCode -1 with the flag false yields an answer with no result AVP at all.
	 */
	public DiameterMessage createTSA(DiameterMessage req, String sessionId, int resultCode, boolean experimentalResultCode, String errorMessage) {
		DiameterMessage m = createGenericAnswerMessage(req, 8388637, 16777303L, -1, null, sessionId);
		
		m.setProxiable(true);
		
		AvpSet grouped = m.getAvps().addGroupedAvp(260, true, false);
        grouped.addAvp(266, 10415, true, false);
        grouped.addAvp(258, 16777303L, true, false, true);
        
        if(experimentalResultCode) {
            grouped = m.getAvps().addGroupedAvp(297, true, false);
            grouped.addAvp(266, 10415, true, false);
            grouped.addAvp(298, resultCode, true, false);
        } else if (resultCode>=0) {
        	m.getAvps().addAvp(268, resultCode, true, false, true);
        } 
        
        // AVP 281 is added only when a message text is given; a null errorMessage leaves it out.
        if(errorMessage != null) {
            m.getAvps().addAvp(281, errorMessage, false);
        }
        
		return m;
	}
	
	/**
	 * Builds a CCR (command 272). ccRequestType and ccRequestNumber go into AVPs 416 and 415,
	 * which createCCA later copies into its answer.
	 */
	public DiameterMessage createCCR(String sessionId, String destRealm, int ccRequestType, int ccRequestNumber) {
		DiameterMessage m = createGenericRequestMessage(272, 16777303L, sessionId);

        m.setProxiable(true);

        // The id is wrapped in DiameterApplicationId and read back with getAuthAppId before it is
        // added as a top-level AVP 258.
        DiameterApplicationId appId = DiameterApplicationId.createByAuthAppId(16777303L);
        
        m.getAvps().addAvp(258, appId.getAuthAppId(), true, false, true);
        m.getAvps().addAvp(283, destRealm, true, false, true);
        m.getAvps().addAvp(416, ccRequestType, true, false);
        m.getAvps().addAvp(415, ccRequestNumber, true, false);
        
		return m;
	}
	
	/**
	 * Builds the CCA, choosing the result as createTSA does: the experimental group, or else AVP
	 * 268 only when resultCode is 0 or more. req is read for AVPs 416 and 415, so it should be the
	 * CCR that this message answers.
	 */
	public DiameterMessage createCCA(DiameterMessage req, String sessionId, int resultCode, boolean experimentalResultCode, String errorMessage) {
		DiameterMessage m = createGenericAnswerMessage(req, 272, 16777303L, -1, null, sessionId);
		
		m.setProxiable(true);
		
        DiameterApplicationId appId = DiameterApplicationId.createByAuthAppId(16777303L);
        
        m.getAvps().addAvp(258, appId.getAuthAppId(), true, false, true);
        if(experimentalResultCode) {
            AvpSet grouped = m.getAvps().addGroupedAvp(297, true, false);
            grouped.addAvp(266, 10415, true, false);
            grouped.addAvp(298, resultCode, true, false);
        } else if (resultCode>=0) {
        	m.getAvps().addAvp(268, resultCode, true, false, true);
        }
        
        // copy CC-Request-Type and CC-Request-Number from the request
        m.getAvps().addAvp(req.getAvps().getAvp(416));
        m.getAvps().addAvp(req.getAvps().getAvp(415));
        
        if(errorMessage != null) {
            m.getAvps().addAvp(281, errorMessage, false);
        }
        
		return m;
	}
	
	/**
	 * Builds a RAR (command 258). Unlike createTSR, it adds destHost without a null check, and
	 * reAuthReqType goes into AVP 285.
	 */
	public DiameterMessage createRAR(String sessionId, String destHost, String destRealm, int reAuthReqType) {
		DiameterMessage m = createGenericRequestMessage(258, 16777303L, sessionId);

        m.setProxiable(true);

        DiameterApplicationId appId = DiameterApplicationId.createByAuthAppId(16777303L);
        
        m.getAvps().addAvp(258, appId.getAuthAppId(), true, false, true);

        m.getAvps().addAvp(283, destRealm, true, false, true);
        m.getAvps().addAvp(293, destHost, true, false, true);
        m.getAvps().addAvp(285, reAuthReqType, true, false, true);
        
		return m;
	}
	
	/**
	 * Builds the RAA with only the result AVPs and an optional AVP 281; unlike the other Sd
	 * answers, it adds no application id AVP.
	 */
	public DiameterMessage createRAA(DiameterMessage req, String sessionId, int resultCode, boolean experimentalResultCode, String errorMessage) {
		DiameterMessage m = createGenericAnswerMessage(req, 258, 16777303L, -1, null, sessionId);
		
		m.setProxiable(true);
		
        if(experimentalResultCode) {
            AvpSet grouped = m.getAvps().addGroupedAvp(297, true, false);
            grouped.addAvp(266, 10415, true, false);
            grouped.addAvp(298, resultCode, true, false);
        } else if (resultCode>=0) {
        	m.getAvps().addAvp(268, resultCode, true, false, true);
        } 
        
        if(errorMessage != null) {
            m.getAvps().addAvp(281, errorMessage, false);
        }
        
		return m;
	}
	
	/**
	 * Generic answer entry point: picks the Sd builder from the request's command code and reuses
	 * the request's session id. It always passes experimentalResultCode false, so resultCode ends
	 * up in AVP 268 when it is zero or more and is dropped when negative. Any other command code
	 * is handed to BaseMessageFactory.
	 */
	@Override
	public DiameterMessage createAnswerMessage(DiameterLogger logger, DiameterMessage req, int resultCode, String errorMessage) {
		switch ( req.getCommandCode() ) {
	 		// RAR - Re-Auth-Request		
	 		case 258: logger.debug("Create Sd RAA");
	 			return createRAA(req, req.getSessionId(), resultCode, false, errorMessage);

	 		// CCR - Credit-Control-Request
	 		case 272: logger.debug("Create Sd CCA");
	 			return createCCA(req, req.getSessionId(), resultCode, false, errorMessage);

	 		// TSR
	 		case 8388637: logger.debug("Create Sd TSA");
	 			return createTSA(req, req.getSessionId(), resultCode, false, errorMessage);
	        
	 		// fall back to base class
	 		default: return super.createAnswerMessage(logger, req, resultCode, errorMessage);
		}
	}
	
}
