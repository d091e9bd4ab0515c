/*
 * Wraps one AVP's header fields and value bytes, and decodes those bytes on demand into the
 * Diameter data types. Most decoding goes through DiameterUtil, and each failure surfaces as an
 * AvpDataException. The flags are a bit mask read through package-private constants that AvpSet
 * also uses to build AVPs. A grouped AVP either holds a live AvpSet given at construction or holds
 * bytes that getGrouped parses through DiameterMarshaller.
 */
package com.brinoro.diameter;

import com.brinoro.diameter.impl.AvpDataException;
import com.brinoro.diameter.impl.DiameterMarshaller;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * One AVP: code, header flags, vendor id and its data. A grouped AVP built locally holds its live
 * child set and an empty raw until the marshaller fills it; a received one decodes its raw.
 */
public class Avp {

    /**
     * Header flag bits V (vendor id present), M (mandatory) and P (protected), which AvpSet
     * combines when it builds an AVP.
     */
    static final int FLAG_VENDOR = 0x80;
    static final int FLAG_MANDATORY = 0x40;
    static final int FLAG_PROTECTED = 0x20;

    private final int code;
    private final short flags;
    private final long vendorId;
    private byte[] raw;
    private AvpSet grouped;

    public Avp(int code, short flags, int vendorId, byte[] raw) {
        this.code = code;
        this.flags = flags;
        // Stored unsigned, so an int of -1 becomes 4294967295 and vendor ids above 2^31-1 survive
        // the int parameter.
        this.vendorId = vendorId & 0xFFFFFFFFL;
        this.raw = raw;
    }

    Avp(int code, short flags, long vendorId, AvpSet grouped) {
        // The long is narrowed to int here and masked back to unsigned by the other constructor,
        // so any 32-bit vendor id round-trips; raw starts as zero bytes.
        this(code, flags, (int) vendorId, new byte[0]);
        this.grouped = grouped;
    }

    public int getCode() {
        return code;
    }

    public long getVendorId() {
        return vendorId;
    }

    public boolean isMandatory() {
        return (flags & FLAG_MANDATORY) != 0;
    }

    public boolean isEncrypted() {
        return (flags & FLAG_PROTECTED) != 0;
    }

    public byte[] getRaw() {
        return raw;
    }

    public void setRaw(byte[] raw) {
        this.raw = raw;
    }

    public String getOctetString() throws AvpDataException {
        return DiameterUtil.bytesToOctetString(raw);
    }

    public String getUTF8String() throws AvpDataException {
        return DiameterUtil.bytesToUtf8String(raw);
    }

    public String getDiameterIdentity() throws AvpDataException {
        return getOctetString();
    }

    public DiameterURI getDiameterURI() throws AvpDataException {
        try {
            return new DiameterURI(getUTF8String());
        } catch (IllegalArgumentException e) {
            // A malformed URI rejected by the DiameterURI constructor surfaces as
            // AvpDataException, like the other decode failures.
            throw new AvpDataException(e.getMessage(), this);
        }
    }

    public InetAddress getAddress() throws AvpDataException {
        try {
            // 4 or 16 bare bytes (RADIUS style), or 6 or 18 with the address family in front.
            switch (raw.length) {
                case 16:
                    // Sixteen bytes are taken directly as a bare IPv6 address.
                    return InetAddress.getByAddress(raw);
                case 4:
                case 6:
                case 18:
                    return DiameterUtil.bytesToAddress(raw);
                default:
                    // Thrown inside the try but not caught by it, since only UnknownHostException
                    // is handled.
                    throw new AvpDataException("Incorrect address length", this);
            }
        } catch (UnknownHostException e) {
            throw new AvpDataException(e, this);
        }
    }

    public Date getTime() throws AvpDataException {
        if (raw.length != 4) {
            throw new AvpDataException("Incorrect data length", this);
        }
        return DiameterUtil.bytesToDate(raw);
    }

    public int getInteger32() throws AvpDataException {
        return DiameterUtil.bytesToInt(raw);
    }

    public long getUnsigned32() throws AvpDataException {
        // Masking reads the 4 bytes as unsigned: FF FF FF FF gives 4294967295, not -1.
        return DiameterUtil.bytesToInt(raw) & 0xFFFFFFFFL;
    }

    public long getInteger64() throws AvpDataException {
        return DiameterUtil.bytesToLong(raw);
    }

    public long getUnsigned64() throws AvpDataException {
        // These are the same bits as Integer64, so a value of 2^63 or more comes back negative.
        return DiameterUtil.bytesToLong(raw);
    }

    public float getFloat32() throws AvpDataException {
        return DiameterUtil.bytesToFloat(raw);
    }

    public double getFloat64() throws AvpDataException {
        return DiameterUtil.bytesToDouble(raw);
    }

    public AvpSet getGrouped() throws AvpDataException {
        if (grouped != null) {
            return grouped;
        }
        try {
            // A received AVP is parsed anew on every call, over the full raw length.
            return DiameterMarshaller.unmarshalAvpSet(new DataInputStream(new ByteArrayInputStream(raw)), raw.length);
        } catch (IOException e) {
            throw new AvpDataException("Can not decode grouped AVP", e, this);
        }
    }

    @Override
    public String toString() {
        // For a grouped AVP built locally, raw stays empty until it is set, so its children are
        // not shown here.
        return "Avp{code=" + code + ", vendorId=" + vendorId + ", flags=" + Integer.toHexString(flags)
                + ", raw=" + DiameterUtil.toHexString(raw) + '}';
    }
}
