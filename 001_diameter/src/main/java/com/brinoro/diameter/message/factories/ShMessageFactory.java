/*
 * Builds Diameter requests and answers for the Sh application (id 16777217) using
 * BaseMessageFactory's generic builders: four request builders for commands 306 to 309, each with
 * a matching answer builder. Every request carries grouped AVP 260, AVP 277 set to 1, the
 * destination realm, and grouped AVP 700, which holds the user identity in one of two forms chosen
 * by the msisdn flag. Answers take their session id from the request and put the result either in
 * the experimental group or in AVP 268. createAnswerMessage routes a received request to the
 * matching answer builder.
 */
package com.brinoro.diameter.message.factories;

import com.brinoro.diameter.AvpSet;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;

/**
 * This class introduces the protocol handling for the 3GPP Sh-interface.
 * All application specific messages have to be stated in this class.
 */
public class ShMessageFactory extends BaseMessageFactory {

	public ShMessageFactory(DiameterNode localNode) {
		super(localNode);
	}

	/**
	 * Builds a UDR (command 306). destHost is optional and left out when null, while destRealm is
	 * always added. dataReference is written into AVP 703 without any range check.
	 */
	public DiameterMessage createUDR(String sessionId, String destHost, String destRealm, String userIdentity, boolean msisdn, int dataReference) {
		DiameterMessage m = createGenericRequestMessage(306, 16777217L, sessionId);
        
        m.setProxiable(true);

        AvpSet grouped = m.getAvps().addGroupedAvp(260, true, false);
        grouped.addAvp(266, 10415, true, false);
        grouped.addAvp(258, 16777217L, true, false, true);

        m.getAvps().addAvp(277, 1, true, false);

        if(destHost != null) {
            m.getAvps().addAvp(293, destHost, true, false, true);
        }
        
        m.getAvps().addAvp(283, destRealm, true, false, true);
        
        // The identity group 700 and its child carry vendor 10415. msisdn selects the child: true
        // puts userIdentity in AVP 701 and false puts it in AVP 601, so exactly one of the two is
        // present.
        grouped = m.getAvps().addGroupedAvp(700, 10415L, true, false);
        if(msisdn) {
            grouped.addAvp(701, userIdentity, 10415L, true, false, true);
        } else {
            grouped.addAvp(601, userIdentity, 10415L, true, false, false);
        }
        
        m.getAvps().addAvp(703, dataReference, 10415L, true, false);
        
		return m;
	}
	
	/**
	 * Builds a UDA for req and copies its session id. With experimentalResultCode true, the code
	 * goes into AVP 298 inside group 297 with vendor 10415. Otherwise AVP 268 is always added,
	 * even for a negative code, unlike the Sd answers, which skip negatives. Example: resultCode
	 * -1 with the flag false gives AVP 268 holding -1.
	 */
	public DiameterMessage createUDA(DiameterMessage req, int resultCode, boolean experimentalResultCode, String errorMessage) {
		DiameterMessage m = createGenericAnswerMessage(req, 306, 16777217L, -1, null, req.getSessionId());

        m.setProxiable(true);
        
        AvpSet grouped = m.getAvps().addGroupedAvp(260, true, false);
        grouped.addAvp(266, 10415, true, false);
        grouped.addAvp(258, 16777217L, true, false, true);

        if(experimentalResultCode) {
            grouped = m.getAvps().addGroupedAvp(297, true, false);
            grouped.addAvp(266, 10415, true, false);
            grouped.addAvp(298, resultCode, true, false);
        } else {
        	m.getAvps().addAvp(268, resultCode, true, false, true);
        }

        // AVP 277 is set to 1 here, as in every Sh request built by this class.
        m.getAvps().addAvp(277, 1, true, false);
        
        if(errorMessage != null) {
            m.getAvps().addAvp(281, errorMessage, false);
        }
        
		return m;
	}

	/**
	 * Builds a PUR (command 307) with the same layout as createUDR, plus userData in AVP 702 after
	 * the data reference. destHost remains optional.
	 */
	public DiameterMessage createPUR(String sessionId, String destHost, String destRealm, String userIdentity, boolean msisdn, int dataReference, String userData) {
		DiameterMessage m = createGenericRequestMessage(307, 16777217L, sessionId);
        
        m.setProxiable(true);

        AvpSet grouped = m.getAvps().addGroupedAvp(260, true, false);
        grouped.addAvp(266, 10415, true, false);
        grouped.addAvp(258, 16777217L, true, false, true);

        m.getAvps().addAvp(277, 1, true, false);

        if(destHost != null) {
            m.getAvps().addAvp(293, destHost, true, false, true);
        }
        
        m.getAvps().addAvp(283, destRealm, true, false, true);
        
        grouped = m.getAvps().addGroupedAvp(700, 10415L, true, false);
        if(msisdn) {
            grouped.addAvp(701, userIdentity, 10415L, true, false, true);
        } else {
            grouped.addAvp(601, userIdentity, 10415L, true, false, false);
        }

        m.getAvps().addAvp(703, dataReference, 10415L, true, false);

        m.getAvps().addAvp(702, userData, 10415L, true, false, true);
        
		return m;
	}
	
	/**
	 * Builds the PUA with the same AVP set and result rule as createUDA; only the command code
	 * differs.
	 */
	public DiameterMessage createPUA(DiameterMessage req, int resultCode, boolean experimentalResultCode, String errorMessage) {
		DiameterMessage m = createGenericAnswerMessage(req, 307, 16777217L, -1, null, req.getSessionId());

        m.setProxiable(true);
        
        AvpSet grouped = m.getAvps().addGroupedAvp(260, true, false);
        grouped.addAvp(266, 10415, true, false);
        grouped.addAvp(258, 16777217L, true, false, true);

        if(experimentalResultCode) {
            grouped = m.getAvps().addGroupedAvp(297, true, false);
            grouped.addAvp(266, 10415, true, false);
            grouped.addAvp(298, resultCode, true, false);
        } else {
        	m.getAvps().addAvp(268, resultCode, true, false, true);
        }

        m.getAvps().addAvp(277, 1, true, false);
        
        if(errorMessage != null) {
            m.getAvps().addAvp(281, errorMessage, false);
        }
        
		return m;
	}
	
	/**
	 * Builds an SNR (command 308). subsReqType goes into AVP 705, ahead of dataReference in AVP
	 * 703. Otherwise the layout matches createUDR, including the optional destHost.
	 */
	public DiameterMessage createSNR(String sessionId, String destHost, String destRealm, String userIdentity, boolean msisdn, int subsReqType, int dataReference) {
		DiameterMessage m = createGenericRequestMessage(308, 16777217L, sessionId);
        
        m.setProxiable(true);

        AvpSet grouped = m.getAvps().addGroupedAvp(260, true, false);
        grouped.addAvp(266, 10415, true, false);
        grouped.addAvp(258, 16777217L, true, false, true);

        m.getAvps().addAvp(277, 1, true, false);

        if(destHost != null) {
            m.getAvps().addAvp(293, destHost, true, false, true);
        }
        
        m.getAvps().addAvp(283, destRealm, true, false, true);
        
        grouped = m.getAvps().addGroupedAvp(700, 10415L, true, false);
        if(msisdn) {
            grouped.addAvp(701, userIdentity, 10415L, true, false, true);
        } else {
            grouped.addAvp(601, userIdentity, 10415L, true, false, false);
        }

        m.getAvps().addAvp(705, subsReqType, 10415L, true, false);
        m.getAvps().addAvp(703, dataReference, 10415L, true, false);
        
		return m;
	}
	
	/**
	 * Builds the SNA with the same AVPs and result rule as createUDA, under command 308.
	 */
	public DiameterMessage createSNA(DiameterMessage req, int resultCode, boolean experimentalResultCode, String errorMessage) {
		DiameterMessage m = createGenericAnswerMessage(req, 308, 16777217L, -1, null, req.getSessionId());

        m.setProxiable(true);
        
        AvpSet grouped = m.getAvps().addGroupedAvp(260, true, false);
        grouped.addAvp(266, 10415, true, false);
        grouped.addAvp(258, 16777217L, true, false, true);

        if(experimentalResultCode) {
            grouped = m.getAvps().addGroupedAvp(297, true, false);
            grouped.addAvp(266, 10415, true, false);
            grouped.addAvp(298, resultCode, true, false);
        } else {
        	m.getAvps().addAvp(268, resultCode, true, false, true);
        }

        m.getAvps().addAvp(277, 1, true, false);
        
        if(errorMessage != null) {
            m.getAvps().addAvp(281, errorMessage, false);
        }
        
		return m;
	}

	/**
	 * Builds a PNR (command 309). Unlike the other Sh requests, it adds destHost without a null
	 * check and sends no data reference; userData goes into AVP 702.
	 */
	public DiameterMessage createPNR(String sessionId, String destHost, String destRealm, String userIdentity, boolean msisdn, String userData) {
		DiameterMessage m = createGenericRequestMessage(309, 16777217L, sessionId);
        
        m.setProxiable(true);

        AvpSet grouped = m.getAvps().addGroupedAvp(260, true, false);
        grouped.addAvp(266, 10415, true, false);
        grouped.addAvp(258, 16777217L, true, false, true);

        m.getAvps().addAvp(277, 1, true, false);
        m.getAvps().addAvp(293, destHost, true, false, true);        
        m.getAvps().addAvp(283, destRealm, true, false, true);
        
        grouped = m.getAvps().addGroupedAvp(700, 10415L, true, false);
        if(msisdn) {
            grouped.addAvp(701, userIdentity, 10415L, true, false, true);
        } else {
            grouped.addAvp(601, userIdentity, 10415L, true, false, false);
        }

        m.getAvps().addAvp(702, userData, 10415L, true, false, true);
        
		return m;
	}
	
	/**
	 * Builds the PNA with the same AVPs and result rule as createUDA, under command 309.
	 */
	public DiameterMessage createPNA(DiameterMessage req, int resultCode, boolean experimentalResultCode, String errorMessage) {
		DiameterMessage m = createGenericAnswerMessage(req, 309, 16777217L, -1, null, req.getSessionId());

        m.setProxiable(true);
        
        AvpSet grouped = m.getAvps().addGroupedAvp(260, true, false);
        grouped.addAvp(266, 10415, true, false);
        grouped.addAvp(258, 16777217L, true, false, true);

        if(experimentalResultCode) {
            grouped = m.getAvps().addGroupedAvp(297, true, false);
            grouped.addAvp(266, 10415, true, false);
            grouped.addAvp(298, resultCode, true, false);
        } else {
        	m.getAvps().addAvp(268, resultCode, true, false, true);
        }

        m.getAvps().addAvp(277, 1, true, false);
        
        if(errorMessage != null) {
            m.getAvps().addAvp(281, errorMessage, false);
        }
        
		return m;
	}
	
	/**
	 * Maps the four Sh request codes to their answer builders. Each gets experimentalResultCode
	 * false, so the result always lands in AVP 268 whatever its sign. Command codes outside 306 to
	 * 309 fall through to BaseMessageFactory.
	 */
	@Override
	public DiameterMessage createAnswerMessage(DiameterLogger logger, DiameterMessage req, int resultCode, String errorMessage) {
		switch ( req.getCommandCode() ) {
			// UDR - User-Data-Request
			case 306: logger.debug("Create Sh UDA");
				return createUDA(req, resultCode, false, errorMessage);
	
			// PUR - Profile-Update-Request
			case 307: logger.debug("Create Sh PUA");
				return createPUA(req, resultCode, false, errorMessage);
		
			// SNR - Subscribe-Notifications-Request	 		
			case 308: logger.debug("Create Sh SNA");
				return createSNA(req, resultCode, false, errorMessage);
	        
			// PNR - Push-Notification-Request	 		
			case 309: logger.debug("Create Sh PNA");
				return createPNA(req, resultCode, false, errorMessage);
	
			// fall back to base class
			default: return super.createAnswerMessage(logger, req, resultCode, errorMessage);
		}
	}
	
}
