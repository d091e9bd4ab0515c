/*
 * Stand-in for the host program's task model (com.brinoro.task.model), which cannot be had: a
 * plain replacement with the members the Diameter tasks call.
 */
package com.brinoro.task.model;

/**
 * One named task parameter value, as a parameter editor reads and writes it.
 */
public class TaskParameter {

    private final String name;
    private Object value;

    public TaskParameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
