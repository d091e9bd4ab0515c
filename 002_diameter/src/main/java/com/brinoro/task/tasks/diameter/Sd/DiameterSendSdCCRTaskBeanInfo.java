package com.brinoro.task.tasks.diameter.Sd;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * Declares the CCR task's parameters and help text to the task framework.
 */
public class DiameterSendSdCCRTaskBeanInfo extends AbstractDiameterTaskBeanInfo {

    private static final Class beanClass = DiameterSendSdCCRTask.class;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Add base
        addSessionIdParameter(beanClass);

        // Add CC-Request specific parameters
        addTaskParameter(beanClass, "ccRequestType", "CC Request Type", "Defines the request type: INITIAL_REQUEST, UPDATE_REQUEST, TERMINATION_REQUEST or EVENT_REQUEST.", "INITIAL_REQUEST");
        // The default request number is given as the Integer 1, matching the Integer type of the
        // task's getter and setter.
        addTaskParameter(beanClass, "ccRequestNumber", "CC Request Number", "Defines the request number.", 1);

        // Add other common parameters
        addAVPs(beanClass, getDefaultAvps());
        addExpectedResultCodesParameter(beanClass);

        return getBeanProperties();
    }

    @Override
    @SuppressWarnings("unchecked")
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Diameter client task to send Diameter Sd CCR message");
        // This text lists the AVPs the task generates itself. Keep it in step with what createCCR
        // is given.
        bd.setValue("classInfo", "Task to send CCR message to server. The task will send an CCR message\n\n" + "and wait for CCA message.\n\n"
                + "The following AVPs are generated based on parameters and what's defined using\n"
                + "DiameterClientInitTask: Session-Id, Authentication-Application-Id, Origin-Host,\n"
                + "Origin-Realm, Destination-Realm, CC-Request-Type and CC-Request-Number.\n\n"
                + "The received CCA message will be saved in text format, to allow validation and/or \n"
                + "extract of information from the CCA using any standard utility tasks.\n\n\n");

        return bd;
    }

    /**
     * Returns an empty set, so a new task starts with no extra AVPs beyond the generated ones.
     */
    private KeyValueVector getDefaultAvps() {
        return new KeyValueVector();
    }
}
