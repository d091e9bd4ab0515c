/*
 * Describes DiameterSendRxASRTask to the bean tooling. It covers an abortCause parameter, the
 * shared session id, AVP and expected result code parameters, and the short and long descriptions.
 * getPropertyDescriptors adds them through base class helpers and returns getBeanProperties.
 */
package com.brinoro.task.tasks.diameter.Rx;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class DiameterSendRxASRTaskBeanInfo
    extends AbstractDiameterTaskBeanInfo
{
    private static final Class beanClass = DiameterSendRxASRTask.class;

    public PropertyDescriptor[] getPropertyDescriptors() {

        // The default "BEARER_RELEASED" is also the first item that the editor's combo box offers.
        addTaskParameter(beanClass,
                         "abortCause",
                         "Abort Cause",
                         "Defines the Abort Cause.",
                         "BEARER_RELEASED");
        addSessionIdParameter(beanClass);
        addAVPs(beanClass, getDefaultAvps());
        addExpectedResultCodesParameter(beanClass);
        return getBeanProperties();
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Diameter client task to send Diameter Rx ASR message");
        bd.setValue("classInfo",
                "Task to send ASR message to server. The task will send an Rx ASR message\n" +
                "\nand wait for ASA message.\n" +
                "\nThe following AVPs are generated based on parameters and what's defined using\n" +
                "DiameterClientInitTask: Session-Id, Authentication-Application-Id, Origin-Host,\n" +
                "Origin-Realm, Destination-Realm, Destination-Host and Specific-Action.\n" +
                "\nThe received ASR message will be saved in text format, to allow validation and/or \n" +
                "extract of information from the ASR using any standard utility tasks.\n\n" +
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
