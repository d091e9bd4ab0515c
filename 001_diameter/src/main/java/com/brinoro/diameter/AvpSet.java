package com.brinoro.diameter;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The AVPs of a message or of a grouped AVP, in insertion order. The add methods encode a value
 * by its Java type and return the new AVP; a vendor id other than 0 sets the V bit.
 */
public class AvpSet implements Iterable<Avp> {

    private final List<Avp> avps = new ArrayList<>();

    @Override
    public Iterator<Avp> iterator() {
        return avps.iterator();
    }

    /**
     * @return the first AVP with the code, or null
     */
    public Avp getAvp(int code) {
        for (Avp avp : avps) {
            if (avp.getCode() == code) {
                return avp;
            }
        }
        return null;
    }

    /**
     * @return the last AVP with the code, or null
     */
    public Avp getLastAvp(int code) {
        for (int i = avps.size() - 1; i >= 0; i--) {
            if (avps.get(i).getCode() == code) {
                return avps.get(i);
            }
        }
        return null;
    }

    public Avp getAvpByIndex(int index) {
        return avps.get(index);
    }

    public Avp[] asArray() {
        return avps.toArray(new Avp[0]);
    }

    /**
     * Replaces the first AVP with the same code and vendor id, or appends when there is none.
     */
    public Avp addOrReplaceAvp(Avp avp) {
        for (int i = 0; i < avps.size(); i++) {
            if (avps.get(i).getCode() == avp.getCode() && avps.get(i).getVendorId() == avp.getVendorId()) {
                avps.set(i, avp);
                return avp;
            }
        }
        return addAvp(avp);
    }

    /**
     * Appends the AVP; a null AVP (one that a request did not hold) adds nothing.
     */
    public Avp addAvp(Avp avp) {
        if (avp != null) {
            avps.add(avp);
        }
        return avp;
    }

    public void addAvp(AvpSet avpSet) {
        avps.addAll(avpSet.avps);
    }

    public AvpSet addGroupedAvp(int code, boolean mandatory, boolean protect) {
        return addGroupedAvp(code, 0L, mandatory, protect);
    }

    public AvpSet addGroupedAvp(int code, long vendorId, boolean mandatory, boolean protect) {
        AvpSet children = new AvpSet();
        addAvp(new Avp(code, flags(vendorId, mandatory, protect), vendorId, children));
        return children;
    }

    /** UTF8String, not protected. */
    public Avp addAvp(int code, String value, boolean mandatory) {
        return addAvp(code, value, 0L, mandatory, false, false);
    }

    public Avp addAvp(int code, String value, boolean mandatory, boolean protect, boolean asOctetString) {
        return addAvp(code, value, 0L, mandatory, protect, asOctetString);
    }

    /** OctetString (ISO-8859-1) when asOctetString is set, else UTF8String. */
    public Avp addAvp(int code, String value, long vendorId, boolean mandatory, boolean protect,
            boolean asOctetString) {
        return addAvp(code, asOctetString ? DiameterUtil.octetStringToBytes(value)
                : DiameterUtil.utf8StringToBytes(value), vendorId, mandatory, protect);
    }

    /** Integer32. */
    public Avp addAvp(int code, int value, boolean mandatory, boolean protect) {
        return addAvp(code, value, 0L, mandatory, protect);
    }

    public Avp addAvp(int code, int value, long vendorId, boolean mandatory, boolean protect) {
        return addAvp(code, DiameterUtil.int32ToBytes(value), vendorId, mandatory, protect);
    }

    /** Unsigned32 when asUnsigned32 is set, else 8 bytes. */
    public Avp addAvp(int code, long value, boolean mandatory, boolean protect, boolean asUnsigned32) {
        return addAvp(code, value, 0L, mandatory, protect, asUnsigned32);
    }

    public Avp addAvp(int code, long value, long vendorId, boolean mandatory, boolean protect,
            boolean asUnsigned32) {
        return addAvp(code, asUnsigned32 ? DiameterUtil.intU32ToBytes(value) : DiameterUtil.int64ToBytes(value),
                vendorId, mandatory, protect);
    }

    /** Integer64. */
    public Avp addAvp(int code, long value, long vendorId, boolean mandatory, boolean protect) {
        return addAvp(code, value, vendorId, mandatory, protect, false);
    }

    public Avp addAvp(int code, float value, long vendorId, boolean mandatory, boolean protect) {
        return addAvp(code, DiameterUtil.float32ToBytes(value), vendorId, mandatory, protect);
    }

    public Avp addAvp(int code, double value, long vendorId, boolean mandatory, boolean protect) {
        return addAvp(code, DiameterUtil.float64ToBytes(value), vendorId, mandatory, protect);
    }

    /** Diameter Address (with its address family). */
    public Avp addAvp(int code, InetAddress value, boolean mandatory, boolean protect) {
        return addAvp(code, value, 0L, mandatory, protect);
    }

    public Avp addAvp(int code, InetAddress value, long vendorId, boolean mandatory, boolean protect) {
        return addAvp(code, value, vendorId, mandatory, protect, false);
    }

    /** The bare 4 or 16 address bytes when radiusAddress is set, else a Diameter Address. */
    public Avp addAvp(int code, InetAddress value, long vendorId, boolean mandatory, boolean protect,
            boolean radiusAddress) {
        return addAvp(code, radiusAddress ? DiameterUtil.radiusAddressToBytes(value)
                : DiameterUtil.addressToBytes(value), vendorId, mandatory, protect);
    }

    public Avp addAvp(int code, Date value, long vendorId, boolean mandatory, boolean protect) {
        return addAvp(code, DiameterUtil.dateToBytes(value), vendorId, mandatory, protect);
    }

    public Avp addAvp(int code, DiameterURI value, long vendorId, boolean mandatory, boolean protect) {
        return addAvp(code, value.toString(), vendorId, mandatory, protect, false);
    }

    public Avp addAvp(int code, byte[] value, boolean mandatory, boolean protect) {
        return addAvp(code, value, 0L, mandatory, protect);
    }

    public Avp addAvp(int code, byte[] value, long vendorId, boolean mandatory, boolean protect) {
        return addAvp(new Avp(code, flags(vendorId, mandatory, protect), (int) vendorId, value));
    }

    private static short flags(long vendorId, boolean mandatory, boolean protect) {
        return (short) ((vendorId != 0 ? Avp.FLAG_VENDOR : 0) | (mandatory ? Avp.FLAG_MANDATORY : 0)
                | (protect ? Avp.FLAG_PROTECTED : 0));
    }
}
