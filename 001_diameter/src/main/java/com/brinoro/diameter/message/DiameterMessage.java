/*
 * Holds a message's header fields beside an AvpSet, with the R, P and E bits packed into one flags
 * value that setFlag edits. The identifiers and the application id are masked to 32 bits on each
 * write. The Session-Id and result-code lookups turn decode failures into null or -1 instead of
 * throwing.
 */
package com.brinoro.diameter.message;

import com.brinoro.diameter.Avp;
import com.brinoro.diameter.AvpSet;
import com.brinoro.diameter.DiameterUtil;
import com.brinoro.diameter.impl.AvpDataException;

/**
 * A Diameter message (RFC 6733 section 3): header fields and AVPs. Application id, Hop-by-Hop and
 * End-to-End identifiers are kept as unsigned 32-bit values.
 */
public class DiameterMessage {

    /**
     * Bits of the header's command flags: R (request), P (proxiable) and E (error).
     */
    private static final int FLAG_REQUEST = 0x80;
    private static final int FLAG_PROXIABLE = 0x40;
    private static final int FLAG_ERROR = 0x20;

    private final int commandCode;
    private final long applicationId;
    private short flags;
    private long hopByHopIdentifier;
    private long endToEndIdentifier;
    private final AvpSet avps;
    /**
     * Neither constructor sets this, so it stays 0 until setMessageLength is called.
     */
    private int messageLength;

    /**
     * A new message with no flags set, no AVPs and the next End-To-End Identifier.
     */
    public DiameterMessage(int commandCode, long applicationId) {
        // Hop-by-Hop starts at 0, and the shared generator's int may be negative, which the other
        // constructor masks to unsigned.
        this(commandCode, applicationId, (short) 0, 0L, DiameterUtil.END_TO_END_GEN.nextInt(), new AvpSet());
    }

    public DiameterMessage(int commandCode, long applicationId, short flags, long hopByHopIdentifier,
            long endToEndIdentifier, AvpSet avps) {
        this.commandCode = commandCode;
        // Masking keeps the 32 bits as an unsigned value, so passing -1 stores 4294967295.
        this.applicationId = applicationId & 0xFFFFFFFFL;
        this.flags = flags;
        this.hopByHopIdentifier = hopByHopIdentifier & 0xFFFFFFFFL;
        this.endToEndIdentifier = endToEndIdentifier & 0xFFFFFFFFL;
        // The given set is kept rather than copied, so AVPs the caller adds later belong to this
        // message.
        this.avps = avps;
    }

    public int getVersion() {
        // Always 1, because the version is not stored.
        return 1;
    }

    public int getCommandCode() {
        return commandCode;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public short getFlags() {
        return flags;
    }

    public boolean isRequest() {
        return (flags & FLAG_REQUEST) != 0;
    }

    public void setRequest(boolean request) {
        setFlag(FLAG_REQUEST, request);
    }

    public boolean isProxiable() {
        return (flags & FLAG_PROXIABLE) != 0;
    }

    public void setProxiable(boolean proxiable) {
        setFlag(FLAG_PROXIABLE, proxiable);
    }

    public boolean isError() {
        return (flags & FLAG_ERROR) != 0;
    }

    public void setError(boolean error) {
        setFlag(FLAG_ERROR, error);
    }

    public long getHopByHopIdentifier() {
        return hopByHopIdentifier;
    }

    public void setHopByHopIdentifier(long hopByHopIdentifier) {
        this.hopByHopIdentifier = hopByHopIdentifier & 0xFFFFFFFFL;
    }

    public long getEndToEndIdentifier() {
        return endToEndIdentifier;
    }

    public void setEndToEndIdentifier(long endToEndIdentifier) {
        this.endToEndIdentifier = endToEndIdentifier & 0xFFFFFFFFL;
    }

    public int getMessageLength() {
        return messageLength;
    }

    public void setMessageLength(int messageLength) {
        this.messageLength = messageLength;
    }

    public AvpSet getAvps() {
        return avps;
    }

    /**
     * @return the Session-Id (263), or null when there is none
     */
    public String getSessionId() {
        Avp avp = avps.getAvp(263);
        try {
            return avp == null ? null : avp.getUTF8String();
        } catch (AvpDataException e) {
            // An undecodable Session-Id reads the same as a missing one.
            return null;
        }
    }

    /**
     * @return the Result-Code (268), else the Experimental-Result-Code (298) inside
     *         Experimental-Result (297), else -1
     */
    public long getResultCode() {
        try {
            // The first Result-Code takes precedence over any Experimental-Result, and both
            // lookups take the first match.
            Avp avp = avps.getAvp(268);
            if (avp != null) {
                return avp.getUnsigned32();
            }
            avp = avps.getAvp(297);
            if (avp != null) {
                // An Experimental-Result built locally returns its live children, while a received
                // one is decoded from its bytes.
                avp = avp.getGrouped().getAvp(298);
                if (avp != null) {
                    return avp.getUnsigned32();
                }
            }
        } catch (AvpDataException e) {
            // no readable result code
        }
        // Also reached when Experimental-Result has no code inside or decoding failed, and -1 lies
        // outside the Unsigned32 range.
        return -1;
    }

    private void setFlag(int flag, boolean set) {
        // Setting ORs the bit in and clearing ANDs with its complement: flags 0xC0 with the P bit
        // cleared gives 0x80.
        flags = (short) (set ? flags | flag : flags & ~flag);
    }

    @Override
    public String toString() {
        // Calls getSessionId, so the Session-Id is decoded on each call.
        return "DiameterMessage{commandCode=" + commandCode + ", applicationId=" + applicationId + ", flags="
                + Integer.toHexString(flags) + ", hopByHop=" + hopByHopIdentifier + ", endToEnd="
                + endToEndIdentifier + ", sessionId=" + getSessionId() + '}';
    }
}
