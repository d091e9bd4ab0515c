/*
 * Stand-in for the host program's task API (com.brinoro.task.api), which cannot be had: a plain
 * replacement with the members the Diameter tasks call.
 */
package com.brinoro.task.api;

/**
 * The task log. Levels: debug 10000, info 20000, error 40000; a message is written when its level
 * is at least the log level.
 */
public interface TaskLog {

    int getLogLevel();

    /** Logs at info level. */
    void log(String message);

    void log(int level, String message);

    /** Logs the pattern formatted with {@link java.text.MessageFormat}. */
    void log(int level, String pattern, Object[] params);

    void log(int level, String message, Throwable throwable);
}
