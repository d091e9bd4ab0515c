/*
 * Stand-in for the host program's task API (com.brinoro.task.api), which cannot be had: a plain
 * replacement with the members the Diameter tasks call.
 */
package com.brinoro.task.api;

/**
 * Receives what a task reports and tells it its execute timeout.
 */
public interface TaskResultHandler {

    /** @return the execute timeout in ms, -1 for none */
    int getExecuteTimeout();

    void reportNumTransactions(long transactions);

    void setStringData(StringBuffer data);

    void setByteData(byte[] data);

    void reportBytesRead(long bytes);

    void reportBytesWritten(long bytes);
}
