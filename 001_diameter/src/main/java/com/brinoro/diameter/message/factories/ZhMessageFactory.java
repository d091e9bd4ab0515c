/*
 * Builds the Zh request with command 303 under application id 16777221, and its answer, using
 * BaseMessageFactory's generic builders. Both messages carry grouped AVP 260 and AVP 277 set to 1;
 * the answer adds the result and, optionally, the user name. createAnswerMessage turns an incoming
 * 303 request into the answer with the user name left out.
 */
package com.brinoro.diameter.message.factories;

import com.brinoro.diameter.AvpSet;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;

/**
 * This class introduces the protocol handling for the 3GPP Zh-interface.
 * All application specific messages have to be stated in this class.
 */
public class ZhMessageFactory extends BaseMessageFactory {

	public ZhMessageFactory(DiameterNode localNode) {
		super(localNode);
	}

	/**
	 * destHost is optional and omitted when null, while destRealm is always present. userName is
	 * sent in AVP 1, the last AVP added.
	 */
	public DiameterMessage createMAR(String sessionId, String destHost, String destRealm, String userName) {
		DiameterMessage m = createGenericRequestMessage(303, 16777221L, sessionId);

        m.setProxiable(true);

        AvpSet grouped = m.getAvps().addGroupedAvp(260, true, false);
        grouped.addAvp(266, 10415, true, false);
        grouped.addAvp(258, 16777221L, true, false, true);

        m.getAvps().addAvp(277, 1, true, false);
        m.getAvps().addAvp(283, destRealm, true, false, true);
        
        if(destHost != null) {
            m.getAvps().addAvp(293, destHost, true, false, true);
        }

        m.getAvps().addAvp(1, userName, true, false, false);

		return m;
	}
	
	/**
	 * Result rule: with experimentalResultCode true, resultCode is nested in group 297 with vendor
	 * 10415; otherwise AVP 268 is added for any value. userName and errorMessage are each optional
	 * and omitted when null.
	 */
	public DiameterMessage createMAA(DiameterMessage req, int resultCode, boolean experimentalResultCode, String userName, String errorMessage) {
		DiameterMessage m = createGenericAnswerMessage(req, 303, 16777221L, -1, null, req.getSessionId());

        m.setProxiable(true);
        
        AvpSet grouped = m.getAvps().addGroupedAvp(260, true, false);
        grouped.addAvp(266, 10415, true, false);
        grouped.addAvp(258, 16777221L, true, false, true);

        if(experimentalResultCode) {
            grouped = m.getAvps().addGroupedAvp(297, true, false);
            grouped.addAvp(266, 10415, true, false);
            grouped.addAvp(298, resultCode, true, false);
        } else {
        	m.getAvps().addAvp(268, resultCode, true, false, true);
        }

        m.getAvps().addAvp(277, 1, true, false);
        
        if(userName != null) {
            m.getAvps().addAvp(1, userName, true, false, false);
        }
        
        if(errorMessage != null) {
            m.getAvps().addAvp(281, errorMessage, false);
        }
        
		return m;
	}
	
	/**
	 * Answers command 303 with experimentalResultCode false and no user name, so the answer has
	 * AVP 268 and no AVP 1. Other codes go to the base class.
	 */
	@Override
	public DiameterMessage createAnswerMessage(DiameterLogger logger, DiameterMessage req, int resultCode, String errorMessage) {
		switch ( req.getCommandCode() ) {
		// MAR (Multimedia Authentication Request)
		case 303: logger.debug("Create Zh MAA");
			return createMAA(req, resultCode, false, null, errorMessage);
	        
		// fall back to base class
		default: return super.createAnswerMessage(logger, req, resultCode, errorMessage);
		}
	}
	
}
