/*
 * Describes the client close task to JavaBeans introspection. Its only registered property is the
 * expected result codes, and getBeanDescriptor gives a short description and classInfo help text.
 */
package com.brinoro.task.tasks.diameter.client;

import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class DiameterClientCloseTaskBeanInfo extends AbstractDiameterTaskBeanInfo
{

    private static final Class beanClass = DiameterClientCloseTask.class;


    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // Only expected result codes are registered, because the close task declares no properties
        // of its own.
        addExpectedResultCodesParameter(beanClass);
        
        return getBeanProperties();
    }

    @Override
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Diameter client close task");

        // The help text describes a DPR/DPA exchange, but the close task skips it and returns null
        // when the context is shared.
        bd.setValue("classInfo", ""
        + "Task to close connection to server. The task will send a DPR message and\n"
        + "wait for a DPA message, before the connection is closed.\n\n"
        + "The received DPA message will be saved in text format, to allow validation and/or \n"
        + "extract of information from the DPA using any standard utility tasks.\n\n"
        + "\n");

        return bd;
    }
}
