/*
 * Stand-in for the host program's task API (com.brinoro.task.api), which cannot be had: a plain
 * replacement with the members the Diameter tasks call.
 */
package com.brinoro.task.api;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a task for the host: one property descriptor each, with display name,
 * description and the default value under "default". It starts with the host's own parameters
 * Timeout (the execute timeout in ms, -1 for none) and ReportResult.
 */
public class TaskBeanInfo extends SimpleBeanInfo {

    public static final String DEFAULT = "default";

    private final Map<String, PropertyDescriptor> properties = new LinkedHashMap<>();

    public TaskBeanInfo() {
        add(descriptor("Timeout", null, null), "Timeout", "Max time (ms) to execute or wait for result (-1 for no limit)", -1);
        add(descriptor("ReportResult", null, null), "Report Result", "Report the task's result text", true);
    }

    /**
     * Adds (or replaces) the parameter bound to the task's getter (is/get) and setter.
     *
     * @throws IllegalArgumentException when the task has no such property
     */
    protected void addTaskParameter(Class bean, String name, String displayName, String description, Object defaultValue) {
        String property = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        Method getter = method(bean, "is" + property, 0);
        if (getter == null) {
            getter = method(bean, "get" + property, 0);
        }
        Method setter = method(bean, "set" + property, 1);
        if (getter == null || setter == null) {
            throw new IllegalArgumentException("No property " + name + " in " + bean.getName());
        }
        add(descriptor(name, getter, setter), displayName, description, defaultValue);
    }

    protected void removeBeanProperty(String name) {
        properties.remove(name);
    }

    protected void changeDefaultValue(String name, Object defaultValue) {
        properties.get(name).setValue(DEFAULT, defaultValue);
    }

    protected PropertyDescriptor[] getBeanProperties() {
        return properties.values().toArray(new PropertyDescriptor[0]);
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return getBeanProperties();
    }

    private void add(PropertyDescriptor pd, String displayName, String description, Object defaultValue) {
        pd.setDisplayName(displayName);
        pd.setShortDescription(description);
        pd.setValue(DEFAULT, defaultValue);
        properties.put(pd.getName(), pd);
    }

    private static PropertyDescriptor descriptor(String name, Method getter, Method setter) {
        try {
            return new PropertyDescriptor(name, getter, setter);
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static Method method(Class<?> bean, String name, int parameters) {
        for (Method m : bean.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == parameters) {
                return m;
            }
        }
        return null;
    }
}
