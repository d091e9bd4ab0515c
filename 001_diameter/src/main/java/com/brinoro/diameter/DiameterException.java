package com.brinoro.diameter;

/**
 * Failure in Diameter processing. An application may attach the Result-Code that the answer to
 * the failed request should carry.
 */
public class DiameterException extends Exception {

    /**
     * Result-Code for the error answer, or null when none was given.
     */
    private final Integer resultCode;

    public DiameterException(String message) {
        super(message);
        this.resultCode = null;
    }

    public DiameterException(String message, Throwable cause) {
        super(message, cause);
        this.resultCode = null;
    }

    public DiameterException(String message, int resultCode) {
        super(message);
        this.resultCode = resultCode;
    }

    public Integer getResultCode() {
        return resultCode;
    }
}
