package com.brinoro.diameter;

/**
 * A wait for a message or a state ran out of time.
 */
public class DiameterTimeoutException extends DiameterException {

    public DiameterTimeoutException(String message) {
        super(message);
    }
}
