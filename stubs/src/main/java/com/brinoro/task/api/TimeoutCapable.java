/*
 * Stand-in for the host program's task API (com.brinoro.task.api), which cannot be had: a plain
 * replacement with the members the Diameter tasks call.
 */
package com.brinoro.task.api;

/**
 * Marks a task that honours the execute timeout of its result handler.
 */
public interface TimeoutCapable {
}
