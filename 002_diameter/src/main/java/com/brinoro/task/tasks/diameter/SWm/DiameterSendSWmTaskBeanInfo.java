package com.brinoro.task.tasks.diameter.SWm;

import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * Describes the SWm task's parameters to the editor. Each property name matches a getter and
 * setter on DiameterSendSWmTask.
 */
public class DiameterSendSWmTaskBeanInfo extends AbstractDiameterTaskBeanInfo {

    private static final Class beanClass = DiameterSendSWmTask.class;

    /**
     * Constructor.
     */
    public DiameterSendSWmTaskBeanInfo() {
    }

    /**
     * @return PropertyDescriptors
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Default DER is the first item in the editor's command list. Any other accepted value
        // must be one of the five names checked in createMessage.
        addTaskParameter(beanClass, "command", "SWm " +
                         "Command", "SWm Command code to send (DER, AAR, STR, ASR or RAR)", "DER");
        addTaskParameter(beanClass, "eapPayload", "EAP Payload", "EAP-Payload " +
                         "(only used for DER command)", "");
        // Defaults are enumerated names, converted at run time through the matching AVP
        // definition, not numeric codes.
        addTaskParameter(beanClass, "authRequestType", "Auth Request Type",
                         "Auth-Request-Type (only used for DER and AAR command)",
                         "AUTHENTICATE_ONLY");
        addTaskParameter(beanClass, "reAuthRequestType", "Re-Auth " +
                         "Request Type", "Re-Auth-Request-Type (only used for RAR command)",
                         "AUTHORIZE_ONLY");
        addTaskParameter(beanClass, "terminationCause", "Termination " +
                         "Cause", "Termination-Cause (only used for STR command)",
                         "DIAMETER_ADMINISTRATIVE");

        // Session id, AVP and expected result code parameters are common to all Diameter tasks and
        // follow the command-specific ones.
        addSessionIdParameter(beanClass);
        addAVPs(beanClass);
        addExpectedResultCodesParameter(beanClass);

        return this.getBeanProperties();
    }

    /**
     * @return BeanDescriptor
     */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Diameter client task to send Diameter " +
                         "SWm messages");
        // User-facing help text only. It has no effect on which AVPs are sent.
        bd.setValue("classInfo", "" +
                         "Task to send SWm messages to server. The task will send a Diameter message"
                         + "\n" +
                         "" + "\n" +
                         "and wait for response message." + "\n" +
                         "" + "\n" +
                         "The following mandatory AVPs are generated based on parameters and what's defined using" +
                         "\n" +
                         "DiameterClientInitTask: Session-Id, Origin-Host, Origin-Realm , Auth-Application-Id," +
                         "\n" +
                         "EAP-Payload, Auth-Request-Type, Termination-Cause, Destination-Realm and Destination-Host. "
                         + "\n" +
                         "" + "\n" +
                         "The received response message will be saved in text format, to allow validation and/or "
                         + "\n" +
                         "extract of information using any standard utility tasks." + "\n" +
                         "" + "\n" +
                         "" + "\n" +
                         "");
        return bd;
    }

}
