package com.brinoro.diameter.impl.dictionary;

import java.util.Objects;

/**
 * Dictionary entry of one AVP. Two entries are equal when code and vendor id are.
 */
public class AvpRepresentation {

    /**
     * The data types AvpStringUtil tells apart: the RFC 6733 types, the application and vendor id
     * forms of Unsigned32, and the two IP address forms.
     */
    public enum Type {
        Grouped, Integer32, Unsigned32, AppId, VendorId, Float32, Integer64, Unsigned64, Float64,
        OctetString, UTF8String, Address, Time, DiameterIdentity, DiameterURI, Enumerated,
        IPFilterRule, QOSFilterRule, IPAddress, IPAddressRadius, Unknown
    }

    private final int code;
    private final long vendorId;
    private final String name;
    private final String type;
    private final boolean mandatory;
    private final boolean protect;

    public AvpRepresentation(int code, long vendorId, String name, String type, boolean mandatory, boolean protect) {
        this.code = code;
        this.vendorId = vendorId;
        this.name = name;
        this.type = type;
        this.mandatory = mandatory;
        this.protect = protect;
    }

    /**
     * A lookup key for the code and vendor id.
     */
    AvpRepresentation(int code, long vendorId) {
        this(code, vendorId, null, null, false, false);
    }

    public int getCode() {
        return code;
    }

    public long getVendorId() {
        return vendorId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isProtected() {
        return protect;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AvpRepresentation && ((AvpRepresentation) o).code == code
                && ((AvpRepresentation) o).vendorId == vendorId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, vendorId);
    }

    @Override
    public String toString() {
        return name + " (" + code + ", vendor " + vendorId + ", " + type + ")";
    }
}
