/*
 * Immutable pairing of a Diameter message with a DiameterPeer. The constructor is package-private,
 * so only code in this package creates instances.
 */
package com.brinoro.task.tasks.diameter.impl;

import com.brinoro.diameter.DiameterPeer;
import com.brinoro.diameter.message.DiameterMessage;

/**
 * Bundles a request message with the peer it belongs to.
 */
public class RequestMessageInformation {
    private final DiameterMessage message;
    private final DiameterPeer peer;

    RequestMessageInformation(DiameterMessage message, DiameterPeer peer){
        this.message = message;
        this.peer = peer;
    }

    public DiameterMessage getMessage() {
        return message;
    }

    public DiameterPeer getPeer(){
        return peer;
    }
}
