/*
 * Stand-in for the host program's task API (com.brinoro.task.api), which cannot be had: a plain
 * replacement with the members the Diameter tasks call.
 */
package com.brinoro.task.api;

/**
 * A task failed.
 */
public class TaskExecuteException extends Exception {

    public TaskExecuteException(String message) {
        super(message);
    }

    public TaskExecuteException(String message, Throwable cause) {
        super(message, cause);
    }

    public TaskExecuteException(Throwable cause) {
        super(cause);
    }
}
