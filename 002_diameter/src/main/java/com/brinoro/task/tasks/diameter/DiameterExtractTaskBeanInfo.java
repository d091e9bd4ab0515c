/*
 * Describes DiameterExtractTask to the task editor. getPropertyDescriptors hides the inherited
 * Timeout property and makes ReportResult default to false. It then registers the four extraction
 * parameters with labels, tips and defaults, and returns the collected descriptors.
 * getBeanDescriptor supplies the display name and help text.
 */
package com.brinoro.task.tasks.diameter;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class DiameterExtractTaskBeanInfo extends TaskBeanInfo {

    private static final Class beanClass = DiameterExtractTask.class;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {

        // execute never waits on the network, so a Timeout setting would have nothing to control.
        removeBeanProperty("Timeout");
        changeDefaultValue("ReportResult", Boolean.FALSE);

        // Default false matches the task's own field default, so a missing AVP yields "<not
        // found>" instead of an error.
        addTaskParameter(beanClass, "FailOnError", "Fail On Error", "Select " +
                "to fail on error (when specified attribute found)", false);

        // Empty-string defaults leave both extraction steps off until the user names a variable,
        // because execute skips a step whose name is "".
        addTaskParameter(beanClass, "commandCodeVariable", "Command Code Variable",
                "Name of variable where to save previously received message " +
                "command code (textual format).", "");

        // The value may be a dictionary name or a number; getAvpValue compares the text against
        // both.
        addTaskParameter(beanClass, "avpName", "AVP Name", "AVP Name or code " +
                "(number) of AVP to be extracted.", "");

        addTaskParameter(beanClass, "avpVariable", "AVP Variable", "Name of " +
                "variable where to save extracted AVP value (in text " +
                "format).", "");

        return getBeanProperties();
    }

    @Override
    public BeanDescriptor getBeanDescriptor() {

        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Diameter Extract Task");

        bd.setValue("classInfo", "This task is used to extract previously " +
                "received Diameter message command code or AVP value.\n\n" +
                "Extracted message command code and AVP values are saved in " +
                "textual formats.\n");

        return bd;
    }
}
