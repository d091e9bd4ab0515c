/*
 * Stand-in for the host program's task API (com.brinoro.task.api), which cannot be had: a plain
 * replacement with the members the Diameter tasks call.
 */
package com.brinoro.task.api;

/**
 * A task ran out of time.
 */
public class TaskTimeoutException extends TaskExecuteException {

    public TaskTimeoutException(String message) {
        super(message);
    }
}
