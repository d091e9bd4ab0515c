/*
 * Describes the Zh MAR task to JavaBeans introspection. getPropertyDescriptors registers the
 * editable properties through the base class and returns the collected set. getBeanDescriptor
 * supplies a short description and a longer classInfo help text.
 */
package com.brinoro.task.tasks.diameter.Zh;

import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class DiameterSendZhMARTaskBeanInfo extends AbstractDiameterTaskBeanInfo
{

    /**
     * Class whose properties are described; it is passed to each add call as the bean the property
     * belongs to.
     */
    private static final Class beanClass = DiameterSendZhMARTask.class;


    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        addTaskParameter(beanClass, "userName", "User Name", "User-Name AVP value.", "user@test.com");
        addSessionIdParameter(beanClass);

        addAVPs(beanClass);
        addExpectedResultCodesParameter(beanClass);
        
        // Returns the descriptors gathered by the add calls above.
        return getBeanProperties();
    }

    @Override
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Diameter client task to send Diameter Zh MAR message");

        // classInfo holds the help text; the empty leading string only starts the concatenation.
        bd.setValue("classInfo", ""
        + "Task to send MAR message to server. The task will send an MAR message\n\n"
        + "and wait for MAA message.\n\n"
        + "The following mandatory AVPs are generated based on parameters and what's defined using\n"
        + "DiameterClientInitTask: Session-Id, Vendor-Specific-Application-Id, Auth-Session-State\n"
        + "Origin-Host, Origin-Realm and Destination-Realm. \n\n"
        + "The received MAA message will be saved in text format, to allow validation and/or \n"
        + "extract of information from the MAA using any standard utility tasks.\n\n"
        + "\n");

        return bd;
    }
}
