/*
 * Registers DiameterSendRequestTask's editable properties: command code, application id and the
 * proxiable flag. It then adds the shared session id, AVP and expected result code parameters from
 * the base class. getBeanDescriptor gives the editor's label and help text.
 */
package com.brinoro.task.tasks.diameter;

import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo file used by the GUI to present the bean properties for the editor.
 */
public class DiameterSendRequestTaskBeanInfo extends AbstractDiameterTaskBeanInfo {
    
    private static final Class beanClass = DiameterSendRequestTask.class;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {

        // With 271 as the command code and 3 as the application id, the defaults produce a
        // Diameter Accounting-Request in the base accounting application.
        addTaskParameter(beanClass, "commandCode", "Command Code", 
                "Diameter Command Code", 271);
        
        // The long literal 3L matches the task's Long appId property.
        addTaskParameter(beanClass, "appId", "Application Id",
                "Diameter Application Id", 3L);

        addTaskParameter(beanClass, "proxiable", "Proxiable",
                "If set, the 'P' bit in the Command Flags is set,\n" +
                "indicating that the message is proxiable", false);
        
        // Of the Diameter BeanInfo classes here, only this request task adds the session id and
        // expected result code parameters.
        addSessionIdParameter(beanClass);
        addAVPs(beanClass);
        addExpectedResultCodesParameter(beanClass);
        return getBeanProperties();
    }

    @Override
    public BeanDescriptor getBeanDescriptor() {

        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Diameter client task to send request message");
        bd.setValue("classInfo", "Task to send generic Diameter request " + 
                "message to diameter node. The task will\n" +
                "send specified message and wait " + "for answer message.\n\n" +

                "The following AVPs are generated based on parameters and what's defined using\n" +
                "DiameterClientInitTask: Session-Id, Origin-Host and Origin-Realm.\n" +
                "The received answer message will be saved in text format, to allow validation and/or\n" +
                "extract of information from the ACA using any standard utility tasks.\n\n\n");

        return bd;
    }
}
