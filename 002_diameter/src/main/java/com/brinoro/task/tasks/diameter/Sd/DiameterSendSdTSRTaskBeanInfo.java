package com.brinoro.task.tasks.diameter.Sd;

import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * Declares only the common parameters, because the TSR task has no properties of its own.
 */
public class DiameterSendSdTSRTaskBeanInfo extends AbstractDiameterTaskBeanInfo {

    private static final Class beanClass = DiameterSendSdTSRTask.class;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Add base
        addSessionIdParameter(beanClass);

        // Add other common parameters
        addAVPs(beanClass);
        // AVPs are added without a default set, unlike the CCR and RAR BeanInfos, which pass an
        // empty one.
        addExpectedResultCodesParameter(beanClass);

        return getBeanProperties();
    }

    @Override
    @SuppressWarnings("unchecked")
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Diameter client task to send Diameter Sd TSR message");
        // This text lists the AVPs the task generates itself. Keep it in step with what createTSR
        // is given.
        bd.setValue("classInfo", "Task to send TSR message to server. The task will send an TSR message\n\n" + "and wait for TSA message.\n\n"
                + "The following AVPs are generated based on parameters and what's defined using\n" + "DiameterClientInitTask: Session-Id, Vendor-Specific-Application-Id, \n"
                + "Origin-Host, Origin-Realm and Destination-Realm.\n\n"
                + "The received TSA message will be saved in text format, to allow validation and/or \n"
                + "extract of information from the TSA using any standard utility tasks.\n\n\n");

        return bd;
    }
}
