/*
 * Builds the Zx request with command 506 under application id 16777228, and its answer, through
 * BaseMessageFactory's generic builders. The request names the peer by realm and host and carries
 * a scheme and an identity. The answer echoes an optional identity and reports the result.
 * createAnswerMessage maps an incoming 506 request to that answer.
 */
package com.brinoro.diameter.message.factories;

import com.brinoro.diameter.AvpSet;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;

/**
 * This class introduces the protocol handling for the 3GPP Zx-interface.
 * All application specific messages have to be stated in this class.
 */
public class ZxMessageFactory extends BaseMessageFactory {

	public ZxMessageFactory(DiameterNode localNode) {
		super(localNode);
	}

	/**
	 * Both destRealm and destHost are added without null checks. scheme goes into AVP 608 and
	 * identity into AVP 2, both with vendor 10415.
	 */
	public DiameterMessage createMAR(String sessionId, String destHost, String destRealm, String identity, String scheme) {
		DiameterMessage m = createGenericRequestMessage(506, 16777228L, sessionId);

        m.setProxiable(true);

        AvpSet grouped = m.getAvps().addGroupedAvp(260, true, false);
        grouped.addAvp(266, 10415, true, false);
        grouped.addAvp(258, 16777228L, true, false, true);

        m.getAvps().addAvp(277, 1, true, false);

        m.getAvps().addAvp(283, destRealm, true, false, true);
        m.getAvps().addAvp(293, destHost, true, false, true);
        
        m.getAvps().addAvp(608, scheme, 10415L, true, false, false);
        m.getAvps().addAvp(2, identity, 10415L, true, false, false);
        
		return m;
	}
	
	/**
	 * Unlike the other factories, the vendor placed in the experimental result group comes from
	 * the vendorId argument rather than being fixed at 10415. identity, when non-null, goes into
	 * AVP 2 ahead of the result AVPs. Without the flag, AVP 268 is added for any resultCode.
	 */
	public DiameterMessage createMAA(DiameterMessage req, int resultCode, int vendorId, boolean experimentalResultCode, String identity, String errorMessage) {
		DiameterMessage m = createGenericAnswerMessage(req, 506, 16777228L, -1, null, req.getSessionId());

        m.setProxiable(true);
        
        AvpSet grouped = m.getAvps().addGroupedAvp(260, true, false);
        grouped.addAvp(266, 10415, true, false);
        grouped.addAvp(258, 16777228L, true, false, true);

        m.getAvps().addAvp(277, 1, true, false);

        if(identity != null) {
        	m.getAvps().addAvp(2, identity, true, false, false);
        }
        
        if(experimentalResultCode) {
            grouped = m.getAvps().addGroupedAvp(297, true, false);
            grouped.addAvp(266, vendorId, true, false);
            grouped.addAvp(298, resultCode, true, false);
        } else {
        	m.getAvps().addAvp(268, resultCode, true, false, true);
        }

        if(errorMessage != null) {
            m.getAvps().addAvp(281, errorMessage, false);
        }
        
		return m;
	}
	
	/**
	 * Answers command 506 with vendor 10415, experimentalResultCode false and no identity, so only
	 * AVP 268 carries the result. Other codes are passed to the base class.
	 */
	@Override
	public DiameterMessage createAnswerMessage(DiameterLogger logger, DiameterMessage req, int resultCode, String errorMessage) {
		switch ( req.getCommandCode() ) {
			// MAR (Multimedia Authentication Request)
			case 506: logger.debug("Create Zx MAA");
				return createMAA(req, resultCode, 10415, false, null, errorMessage);
	        
			// fall back to base class
			default: return super.createAnswerMessage(logger, req, resultCode, errorMessage);
			}
	}
	
}
