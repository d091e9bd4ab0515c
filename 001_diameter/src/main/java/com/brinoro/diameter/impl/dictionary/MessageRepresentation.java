package com.brinoro.diameter.impl.dictionary;

import java.util.Objects;

/**
 * Dictionary entry of one command in one application, request or answer. Two entries are equal
 * when command code, application id and request flag are.
 */
public class MessageRepresentation {

    private final int commandCode;
    private final long applicationId;
    private final boolean request;
    private final String name;

    public MessageRepresentation(int commandCode, long applicationId, boolean request, String name) {
        this.commandCode = commandCode;
        this.applicationId = applicationId;
        this.request = request;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageRepresentation)) {
            return false;
        }
        MessageRepresentation m = (MessageRepresentation) o;
        return m.commandCode == commandCode && m.applicationId == applicationId && m.request == request;
    }

    @Override
    public int hashCode() {
        return Objects.hash(commandCode, applicationId, request);
    }
}
