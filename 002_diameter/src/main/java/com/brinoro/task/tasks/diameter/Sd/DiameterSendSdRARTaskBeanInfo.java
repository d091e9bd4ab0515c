package com.brinoro.task.tasks.diameter.Sd;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * Declares the RAR task's single specific parameter and its help text to the task framework.
 */
public class DiameterSendSdRARTaskBeanInfo extends AbstractDiameterTaskBeanInfo {

    private static final Class beanClass = DiameterSendSdRARTask.class;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Add base
        addSessionIdParameter(beanClass);

        // Add RAR-Request specific parameters
        addTaskParameter(beanClass, "reAuthReqType", "Re-Auth Request Type", "Defines the request type: AUTHORIZE_ONLY or AUTHORIZE_AUTHENTICATE.", "AUTHORIZE_ONLY");

        // Add other common parameters
        addAVPs(beanClass, getDefaultAvps());
        addExpectedResultCodesParameter(beanClass);

        return getBeanProperties();
    }

    @Override
    @SuppressWarnings("unchecked")
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Diameter client task to send Diameter Sd RAR message");
        // This text lists the AVPs the task generates itself. Keep it in step with what createRAR
        // is given.
        bd.setValue("classInfo", "Task to send RAR message to server. The task will send an RAR message\n\n" + "and wait for RAA message.\n\n"
                + "The following AVPs are generated based on parameters and what's defined using\n"
                + "DiameterClientInitTask: Session-Id, Authentication-Application-Id, Origin-Host,\n"
                + "Origin-Realm, Destination-Realm, Destination-Host and Re-Auth-Request-Type.\n\n"
                + "The received RAA message will be saved in text format, to allow validation and/or \n"
                + "extract of information from the RAA using any standard utility tasks.\n\n\n");

        return bd;
    }

    /**
     * Returns an empty set, so a new task starts with no extra AVPs beyond the generated ones.
     */
    private KeyValueVector getDefaultAvps() {
        return new KeyValueVector();
    }
}
