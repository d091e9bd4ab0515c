/*
 * Stand-in for the host program's task runtime (com.brinoro.task.runtime), which cannot be had:
 * a plain replacement with the members the Diameter tasks and the runner call.
 */
package com.brinoro.task.runtime;

import com.brinoro.task.api.TaskRuntime;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The runtime shared by the tasks of one script: log, attributes, runtime attributes, variables
 * and a pool of daemon threads.
 */
public class SystemTaskRuntime implements TaskRuntime {

    private final PrintStream out;
    private final int logLevel;
    private final Map<String, Object> attributes = new LinkedHashMap<>();
    private final Map<String, Object> runtimeAttributes = new LinkedHashMap<>();
    private final Map<String, String> variables = new LinkedHashMap<>();
    private final ExecutorService threadPool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });

    public SystemTaskRuntime(PrintStream out, int logLevel) {
        this.out = out;
        this.logLevel = logLevel;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public void log(String message) {
        log(20000, message);
    }

    @Override
    public void log(int level, String message) {
        log(level, message, (Throwable) null);
    }

    @Override
    public void log(int level, String pattern, Object[] params) {
        if (level >= logLevel) {
            log(level, MessageFormat.format(pattern, params));
        }
    }

    @Override
    public void log(int level, String message, Throwable throwable) {
        if (level >= logLevel) {
            out.println("  [" + (level >= 40000 ? "error" : level >= 20000 ? "info" : "debug") + "] " + message);
            if (throwable != null) {
                throwable.printStackTrace(out);
            }
        }
    }

    @Override
    public synchronized Object getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public synchronized void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    @Override
    public synchronized Object getRuntimeAttribute(String name) {
        return runtimeAttributes.get(name);
    }

    @Override
    public synchronized void setRuntimeAttribute(String name, Object value) {
        runtimeAttributes.put(name, value);
    }

    @Override
    public synchronized void setVariable(String name, String value) {
        variables.put(name, value);
    }

    public synchronized Map<String, String> getVariables() {
        return new LinkedHashMap<>(variables);
    }

    /**
     * @return the attributes and runtime attributes
     */
    public synchronized List<Object> getAllAttributes() {
        List<Object> all = new ArrayList<>(attributes.values());
        all.addAll(runtimeAttributes.values());
        return all;
    }
}
