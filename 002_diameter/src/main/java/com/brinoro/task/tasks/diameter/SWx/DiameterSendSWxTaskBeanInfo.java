package com.brinoro.task.tasks.diameter.SWx;

import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * Declares the SWx task's editable parameters and help text to the java.beans based task
 * framework.
 */
public class DiameterSendSWxTaskBeanInfo extends AbstractDiameterTaskBeanInfo {

    private static final Class beanClass = DiameterSendSWxTask.class;


    /**
     * Returns the property descriptors for this task
     * 
     * @return An array of PropertyDescriptor describing the editable
     *         properties supported by this object. If a property is indexed,
     *         then its entry in the result array will belong to the subclass
     *         IndexedPropertyDescriptor. A client of getPropertyDescriptors can
     *         use "instanceof" to check if a given PropertyDescriptor is an
     *         IndexedPropertyDescriptor.
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {

        // Each parameter name must match a bean property of DiameterSendSWxTask, since java.beans
        // binds descriptors by name. For example, "command" binds to getCommand and setCommand.
        addTaskParameter(beanClass, "command", "SWx Command",
                "SWx Command code to send (MAR, PPR, SAR or RTR)", "MAR");

        addTaskParameter(beanClass, "userName", "User Name", "User-Name AVP value.", "user@test.com");

        // The default is empty because only the SAR command reads this value. The other commands
        // can leave it blank.
        addTaskParameter(beanClass, "serverAssignmentType", "Server Assignment Type", "Server-Assignment-Type AVP (only used for SAR command)", "");

        // Add other common parameters
        addSessionIdParameter(beanClass);
        addAVPs(beanClass);
        addExpectedResultCodesParameter(beanClass);

        return getBeanProperties();
    }

    @Override
    @SuppressWarnings("unchecked")
    public BeanDescriptor getBeanDescriptor() {

        BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Diameter client task to send Diameter SWx messages");
        // This text lists the AVPs the task generates itself. Keep it in step with createMessage
        // when commands or generated AVPs change.
        bd.setValue("classInfo", "Task to send SWx messages to server. The task will send a Diameter message\n\n" +
                "and wait for response message.\n\n" +
                "The following mandatory AVPs are generated based on parameters and what's defined using\n" +
                "DiameterClientInitTask: Session-Id, Origin-Host, Origin-Realm , Vendor-Specific-Application-Id,\n" +
                "Auth-Session-State, Destination-Realm, Destination-Host and User-Name. \n\n" +
                "The received response message will be saved in text format, to allow validation and/or \n" +
                "extract of information using any standard utility tasks.\n\n\n");
        
        return bd;
    }

}
