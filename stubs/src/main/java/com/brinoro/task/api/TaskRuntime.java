/*
 * Stand-in for the host program's task API (com.brinoro.task.api), which cannot be had: a plain
 * replacement with the members the Diameter tasks call.
 */
package com.brinoro.task.api;

/**
 * What a running task sees of the host: the log, attributes kept between the tasks of a script,
 * runtime attributes kept for the whole run, and script variables.
 */
public interface TaskRuntime extends TaskLog {

    Object getAttribute(String name);

    void setAttribute(String name, Object value);

    Object getRuntimeAttribute(String name);

    void setRuntimeAttribute(String name, Object value);

    void setVariable(String name, String value);
}
