package com.brinoro.diameter.message;

import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.factories.BaseMessageFactory;
import com.brinoro.diameter.message.factories.GxMessageFactory;
import com.brinoro.diameter.message.factories.GyMessageFactory;
import com.brinoro.diameter.message.factories.RfMessageFactory;
import com.brinoro.diameter.message.factories.RxMessageFactory;
import com.brinoro.diameter.message.factories.S6aMessageFactory;
import com.brinoro.diameter.message.factories.SWmS6bMessageFactory;
import com.brinoro.diameter.message.factories.SWxMessageFactory;
import com.brinoro.diameter.message.factories.SdMessageFactory;
import com.brinoro.diameter.message.factories.ShMessageFactory;
import com.brinoro.diameter.message.factories.ZhMessageFactory;
import com.brinoro.diameter.message.factories.ZxMessageFactory;

/**
 * Convenience entry-point that wraps all application-specific factories (Gx, Gy, Rx, Rf, …)
 * and exposes the base messages, generic methods {@link #createGenericRequestMessage(int, long, String)}/
 * {@link #createGenericAnswerMessage(DiameterMessage, int, long, int, String, String)} and
 * {@link #createAnswerMessage(DiameterLogger, DiameterMessage, int, String)}.
 */
public class MessageFactory {
	
	private final BaseMessageFactory baseFactory;
	private final GxMessageFactory gxFactory;
	private final GyMessageFactory gyFactory;
	private final RfMessageFactory rfFactory;
	private final RxMessageFactory rxFactory;
	private final SdMessageFactory sdFactory;
	private final ShMessageFactory shFactory;
	private final ZhMessageFactory zhFactory;
	private final ZxMessageFactory zxFactory;
	private final SWxMessageFactory swxFactory;
	private final SWmS6bMessageFactory swmFactory;
	private final SWmS6bMessageFactory s6bFactory;
	private final S6aMessageFactory s6aFactory;

	/**
	 * Every factory shares the same local node and is built once here, so each accessor returns
	 * the same instance on every call.
	 */
	public MessageFactory(DiameterNode localNode) {
		this.baseFactory = new BaseMessageFactory(localNode);
		this.gxFactory = new GxMessageFactory(localNode);
		this.gyFactory = new GyMessageFactory(localNode);
		this.rfFactory = new RfMessageFactory(localNode);
		this.rxFactory = new RxMessageFactory(localNode);
		this.sdFactory = new SdMessageFactory(localNode);
		this.shFactory = new ShMessageFactory(localNode);
		this.zhFactory = new ZhMessageFactory(localNode);
		this.zxFactory = new ZxMessageFactory(localNode);
		this.swxFactory = new SWxMessageFactory(localNode);
		// SWm and S6b share one factory class, distinguished by Application-Id
		this.swmFactory = new SWmS6bMessageFactory(localNode, 16777264L);
		// S6b needs its own instance so its messages carry 16777272 instead of the SWm id
		// 16777264; swm() and s6b() return the same type and are easy to swap by mistake.
		this.s6bFactory = new SWmS6bMessageFactory(localNode, 16777272L);
		this.s6aFactory = new S6aMessageFactory(localNode);
	}

	/**
	 * Builds a Capabilities-Exchange-Request (CER).
	 *
	 * @return CER message
	 */
	public DiameterMessage createCER() {
		return baseFactory.createCER();
	}

	/**
	 * Builds the answer for a CER.
	 *
	 * @param cer original request
	 * @param resultCode Result-Code to emit
	 * @param errMessage optional Error-Message AVP
	 * @return CEA message
	 */
	public DiameterMessage createCEA(DiameterMessage cer, int resultCode, String errMessage) {
    	return baseFactory.createCEA(cer, resultCode, errMessage);
    }

	/**
	 * Builds a Disconnect-Peer-Request (DPR) with the provided cause.
	 *
	 * @param disconnectCause Disconnect-Cause value
	 * @return DPR message
	 */
	public DiameterMessage createDPR(int disconnectCause) {
    	return baseFactory.createDPR(disconnectCause);
    }

	/**
	 * Builds a DPA answer for a DPR.
	 *
	 * @param dpr received disconnect request
	 * @param resultCode Final result
	 * @param errorMessage optional Error-Message
	 * @return DPA answer
	 */
	public DiameterMessage createDPA(DiameterMessage dpr, int resultCode, String errorMessage) {
    	return baseFactory.createDPA(dpr, resultCode, errorMessage);
    }
    
	/**
	 * Builds a Device-Watchdog-Request (DWR).
	 *
	 * @return DWR message
	 */
	public DiameterMessage createDWR() {
    	return baseFactory.createDWR();
    }

	/**
	 * Builds a DWA answer for a DWR.
	 *
	 * @param dwr received watchdog request
	 * @param resultCode Final result
	 * @param errorMessage optional Error-Message
	 * @return DWA answer
	 */
	public DiameterMessage createDWA(DiameterMessage dwr, int resultCode, String errorMessage) {
    	return baseFactory.createDWA(dwr, resultCode, errorMessage);
    }
    

	/** @return Gx factory */
	public GxMessageFactory gx() {
		return gxFactory;
	}
	
	/** @return Gy factory */
    public GyMessageFactory gy() {
		return gyFactory;
	}
    
	/** @return Rf factory */
	public RfMessageFactory rf() {
		return rfFactory;
	}
	
	/** @return Rx factory */
	public RxMessageFactory rx() {
		return rxFactory;
	}
	
	/** @return Sd factory */
	public SdMessageFactory sd() {
		return sdFactory;
	}
	
	/** @return Sh factory */
	public ShMessageFactory sh() {
		return shFactory;
	}
	
	/** @return Zh factory */
	public ZhMessageFactory zh() {
		return zhFactory;
	}
	
	/** @return Zx factory */
	public ZxMessageFactory zx() {
		return zxFactory;
	}
	
	/** @return SWx factory */
	public SWxMessageFactory swx() {
		return swxFactory;
	}
	
	/** @return SWm factory */
	public SWmS6bMessageFactory swm() {
		return swmFactory;
	}
	
	/** @return S6b factory */
	public SWmS6bMessageFactory s6b() {
		return s6bFactory;
	}

	/** @return S6a factory */
	public S6aMessageFactory s6a() {
		return s6aFactory;
	}
	
	/**
	 * Builds an answer for the request, using the factory that matches its Application-Id.
	 * Requests of other applications with command code 271 (Accounting) use the Rf factory,
	 * all others the base factory.
	 *
	 * @param logger logger used inside the factory
	 * @param req original request
	 * @param resultCode Result-Code to emit
	 * @param errorMessage optional Error-Message
	 * @return answer message
	 */
	public DiameterMessage createAnswerMessage(DiameterLogger logger, DiameterMessage req, int resultCode,
			String errorMessage) {
		// Every application factory is assignable to BaseMessageFactory, so this default is used
		// when no branch below matches.
		BaseMessageFactory factory = baseFactory;
    	long appId = req.getApplicationId();
    	if (appId == 16777238L)
    		factory = gxFactory;
    	if (appId == 4L)
    		factory = gyFactory;
    	else if (appId == 16777236L)
    		factory = rxFactory;
    	else if (appId == 16777303L)
    		factory = sdFactory;
    	else if (appId == 16777217L)
    		factory = shFactory;
    	else if (appId == 16777221L)
    		factory = zhFactory;
    	else if (appId == 16777228L)
    		factory = zxFactory;
    	else if (appId == 16777265L)
    		factory = swxFactory;
    	else if (appId == 16777264L)
    		factory = swmFactory;
    	else if (appId == 16777272L)
    		factory = s6bFactory;
    	else if (appId == 16777251L)
    		factory = s6aFactory;
    	else {
    		// Rf has no Application-Id branch. Accounting requests are recognised by command code
    		// 271 alone, so a request with Application-Id 3 and command 271 is answered by the Rf
    		// factory.
    		int cmdCode = req.getCommandCode();
    		if (cmdCode == 271)
    			factory = rfFactory;
    	}
        // The chosen factory's own createAnswerMessage builds the answer, so application-specific
        // answer building applies only when the Application-Id matched above.
        DiameterMessage answer = factory.createAnswerMessage(logger, req, resultCode, errorMessage);
        // A protocol error (3001 to 3010) sets the E bit, also where the factory adds Result-Code itself
        answer.setError(answer.isError() || (resultCode >= 3001 && resultCode <= 3010));
        return answer;
	}

	/**
	 * Creates a generic request for any command code and Application-Id combination.
	 *
	 * @param commandCode command code
	 * @param headerAppId header Application-Id value
	 * @param sessionId Session-Id
	 * @return request message
	 */
	public DiameterMessage createGenericRequestMessage(int commandCode, long headerAppId, String sessionId) {
		// Generic messages always go through the base factory, whatever Application-Id is passed,
		// so no application-specific building is applied.
		return baseFactory.createGenericRequestMessage(commandCode, headerAppId, sessionId);
	}

	/**
	 * Creates a generic answer for a request built via
	 * {@link #createGenericRequestMessage(int, long, String)}.
	 *
	 * @param request original request
	 * @param commandCode command code
	 * @param headerAppId header Application-Id to use in the answer
	 * @param resultCode Result-Code AVP value
	 * @param errorMessage optional Error-Message
	 * @param sessionId Session-Id
	 * @return answer message
	 */
	public DiameterMessage createGenericAnswerMessage(DiameterMessage request, int commandCode, long headerAppId,
			int resultCode, String errorMessage, String sessionId) {
		return baseFactory.createGenericAnswerMessage(request, commandCode, headerAppId, resultCode, errorMessage,
				sessionId);
	}

}
