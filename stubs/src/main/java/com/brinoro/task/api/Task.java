/*
 * Stand-in for the host program's task API (com.brinoro.task.api), which cannot be had: a plain
 * replacement with the members the Diameter tasks call.
 */
package com.brinoro.task.api;

/**
 * A step of a test script that the host runs.
 */
public interface Task {

    void execute(TaskRuntime taskRuntime, TaskResultHandler taskResultHandler) throws TaskExecuteException;
}
