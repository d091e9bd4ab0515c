/*
 * Builds Diameter messages for the base commands and supplies the generic request and answer
 * shapes that the application-specific factories extend. Requests get a fresh hop-by-hop id from a
 * per-instance counter. Answers instead copy the request's hop-by-hop id, end-to-end id and
 * proxiable flag so they pair with it. Both kinds carry AVPs 264 and 296 from the local node.
 * createAnswerMessage picks a builder from the request's command code, and subclasses override it
 * and fall back to this version for codes they do not handle.
 */
package com.brinoro.diameter.message.factories;

import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.impl.UIDGenerator;
import com.brinoro.diameter.logging.DiameterLogger;
import com.brinoro.diameter.message.DiameterMessage;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicLong;

public class BaseMessageFactory {

    /**
     * Shared by all factory instances and used only once per instance, to seed that instance's
     * counter.
     */
    private static final UIDGenerator uid = new UIDGenerator();
    
    // Hop-by-hop identifiers start at a generated value and increase per request
    private final AtomicLong hopByHopId = new AtomicLong(uid.nextInt());

    /**
     * Source of the address, vendor, product, host and realm values written into the messages.
     */
    private final DiameterNode localNode;

    public BaseMessageFactory(DiameterNode localNode) {
        this.localNode = localNode;
    }

    public DiameterMessage createCER() {
        DiameterMessage message = createGenericRequestMessage(257, 0, null);

        message.getAvps().addAvp(257, localNode.getAddress(), true, false);
        // AVP 257 is added for the main address and then once per additional address, in that
        // order; a null or empty array adds nothing more.
        InetAddress[] additionalAdresses = localNode.getAdditionalAdresses();
        if (additionalAdresses != null && additionalAdresses.length > 0)
            for (InetAddress adress : additionalAdresses) {
                message.getAvps().addAvp(257, adress, true, false);
            }

        message.getAvps().addAvp(266, localNode.getVendorId(), true, false, true);
        message.getAvps().addAvp(269, localNode.getProductName(), false);

        return message;
    }

    /**
     * The same 257, 266 and 269 AVPs as createCER follow the generic answer fields; the session id
     * is null, so no AVP 263 is added.
     */
    public DiameterMessage createCEA(DiameterMessage cer, int resultCode, String errMessage) {
        DiameterMessage message = createGenericAnswerMessage(cer, 257, 0, resultCode, errMessage, null);

        message.getAvps().addAvp(257, localNode.getAddress(), true, false);
        InetAddress[] additionalAdresses = localNode.getAdditionalAdresses();
        if (additionalAdresses != null && additionalAdresses.length > 0)
            for (InetAddress adress : additionalAdresses) {
                message.getAvps().addAvp(257, adress, true, false);
            }

        message.getAvps().addAvp(266, localNode.getVendorId(), true, false, true);
        message.getAvps().addAvp(269, localNode.getProductName(), false);

        return message;
    }

    /**
     * Besides the generic request AVPs, this carries only the disconnect cause in AVP 273.
     */
    public DiameterMessage createDPR(int disconnectCause) {
        DiameterMessage message = createGenericRequestMessage(282, 0, null);

        message.getAvps().addAvp(273, disconnectCause, true, false);

        return message;
    }

    public DiameterMessage createDPA(DiameterMessage dpr, int resultCode, String errorMessage) {
        return createGenericAnswerMessage(dpr, 282, 0, resultCode, errorMessage, null);
    }

    public DiameterMessage createDWR() {
        return createGenericRequestMessage(280, 0, null);
    }

    public DiameterMessage createDWA(DiameterMessage dwr, int resultCode, String errorMessage) {
        return createGenericAnswerMessage(dwr, 280, 0, resultCode, errorMessage, null);
    }

    public DiameterMessage createAnswerMessage(DiameterLogger logger, DiameterMessage req, int resultCode, String errorMessage) {
        // Only 257 gets the extra CEA AVPs; any other code, such as 280 or 282, gets a generic
        // answer that reuses the request's command code, application id and session id.
        switch (req.getCommandCode()) {
            case 257 :
                logger.debug("Create CEA");
                return createCEA(req, resultCode, errorMessage);

            default :
                logger.debug("Create Generic answer message");
                return createGenericAnswerMessage(req, req.getCommandCode(), req.getApplicationId(), resultCode,
                        errorMessage, req.getSessionId());
        }
    }

    public DiameterMessage createGenericRequestMessage(int commandCode, long headerAppId, String sessionId) {
        DiameterMessage message = createEmptyMessage(commandCode, headerAppId);

        message.setRequest(true);
        message.setHopByHopIdentifier(getHopByHopIdentifier());
        // AVP 263 is added before 264 and 296, so when present it comes first; no end-to-end
        // identifier is set on requests here.
        if (sessionId != null)
            message.getAvps().addAvp(263, sessionId, true, false, false);

        message.getAvps().addAvp(264, localNode.getHostIdentity(), true, false, true);
        message.getAvps().addAvp(296, localNode.getRealmName(), true, false, true);

        return message;
    }

    public DiameterMessage createGenericAnswerMessage(DiameterMessage request, int commandCode, long headerAppId,
            int resultCode, String errorMessage, String sessionId) {
        DiameterMessage message = createEmptyMessage(commandCode, headerAppId);

        message.setRequest(false);
        message.setProxiable(request.isProxiable());
        // Copying both ids ties the answer to its request; a freshly drawn hop-by-hop id would no
        // longer match the request's.
        message.setHopByHopIdentifier(request.getHopByHopIdentifier());
        message.setEndToEndIdentifier(request.getEndToEndIdentifier());

        // Protocol error result codes set the error flag in the header
        if ((resultCode >= 3001) && (resultCode <= 3010)) {
            // Both bounds are inclusive: 3001 and 3010 set the flag, while 2001 or 5001 leave it
            // unset.
            message.setError(true);
        }

        if (sessionId != null)
            message.getAvps().addAvp(263, sessionId, true, false, false);

        // A result code of -1 means none, so AVP 268 is omitted.
        if (resultCode != -1)
            message.getAvps().addAvp(268, resultCode, true, false);

        message.getAvps().addAvp(264, localNode.getHostIdentity(), true, false, true);
        message.getAvps().addAvp(296, localNode.getRealmName(), true, false, true);

        if (errorMessage != null) {
            // The error text is added last, after the origin AVPs, and only when one is given.
            message.getAvps().addAvp(281, errorMessage, false);
        }

        return message;
    }

    protected long getHopByHopIdentifier() {
        // incrementAndGet returns the seed plus one on the first call and keeps ids distinct when
        // threads share the factory.
        return hopByHopId.incrementAndGet();
    }

    private DiameterMessage createEmptyMessage(int commandCode, long headerAppId) {
        return new DiameterMessage(commandCode, headerAppId);
    }

}
