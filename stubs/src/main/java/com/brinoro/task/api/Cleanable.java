/*
 * Stand-in for the host program's task API (com.brinoro.task.api), which cannot be had: a plain
 * replacement with the members the Diameter tasks call.
 */
package com.brinoro.task.api;

/**
 * An attribute that the host cleans up when the run ends.
 */
public interface Cleanable {

    void cleanUp(TaskLog taskLog);
}
