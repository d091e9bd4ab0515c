/*
 * Describes DiameterSendRxRARTask to the bean tooling. It covers a specificAction parameter, the
 * shared session id, AVP and expected result code parameters, and the short and long descriptions.
 * getPropertyDescriptors adds them through base class helpers and returns getBeanProperties.
 */
package com.brinoro.task.tasks.diameter.Rx;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class DiameterSendRxRARTaskBeanInfo
    extends AbstractDiameterTaskBeanInfo
{
    private static final Class beanClass = DiameterSendRxRARTask.class;

    public PropertyDescriptor[] getPropertyDescriptors() {

        // The default "CHARGING_CORRELATION_EXCHANGE" is one of the names that the editor's combo
        // box lists.
        addTaskParameter(beanClass,
                         "specificAction",
                         "Specific Action",
                         "Defines the Specific Action.",
                         "CHARGING_CORRELATION_EXCHANGE");
        addSessionIdParameter(beanClass);
        addAVPs(beanClass, getDefaultAvps());
        addExpectedResultCodesParameter(beanClass);
        return getBeanProperties();
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Diameter client task to send Diameter Rx RAR message");
        bd.setValue("classInfo",
                "Task to send RAR message to server. The task will send an Rx RAR message\n" +
                "\nand wait for RAA message.\n" +
                "\nThe following AVPs are generated based on parameters and what's defined using\n" +
                "DiameterClientInitTask: Session-Id, Authentication-Application-Id, Origin-Host,\n" +
                "Origin-Realm, Destination-Realm, Destination-Host and Specific-Action.\n" +
                "\nThe received RAA message will be saved in text format, to allow validation and/or \n" +
                "extract of information from the RAA using any standard utility tasks.\n\n" +
                "\n");
        return bd;
    }
    
    /**
     * Returns an empty list, so the AVP parameter starts with no entries.
     */
    private KeyValueVector getDefaultAvps() {
        KeyValueVector kvv = new KeyValueVector();
        return kvv;
    }
}
