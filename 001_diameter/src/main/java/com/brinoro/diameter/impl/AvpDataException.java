/*
 * Checked exception for malformed or unusable AVP or message data. It can carry the offending Avp
 * so that a handler can inspect it through getAvp.
 */
package com.brinoro.diameter.impl;

import com.brinoro.diameter.Avp;

/**
 * An exception thrown when errors in Avp data are found.
 */
public class AvpDataException extends Exception {
    protected Avp avp;

    public AvpDataException(Avp avp) {
        super();
        this.avp = avp;
    }

    public AvpDataException(String message, Avp avp) {
        super(message);
        this.avp = avp;
    }

    public AvpDataException(String message, Throwable cause, Avp avp) {
        super(message, cause);
        this.avp = avp;
    }

    public AvpDataException(Throwable cause, Avp avp) {
        super(cause);
        this.avp = avp;
    }

    /**
     * Constructors without an Avp leave the field null, so getAvp returns null for them. The
     * header checks in unmarshalMessage use this form.
     */
    public AvpDataException() {
        super();
    }

    public AvpDataException(String message) {
        super(message);
    }

    public AvpDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public AvpDataException(Throwable cause) {
        super(cause);
    }

    public Avp getAvp() {
        return avp;
    }
}
