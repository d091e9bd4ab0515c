/*
 * Registers DiameterSendAnswerTask's Result Code parameter and the shared AVP parameters for the
 * editor, and supplies the task's description and help text.
 */
package com.brinoro.task.tasks.diameter;

import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo file used by the GUI to present the bean properties for the editor.
 */
public class DiameterSendAnswerTaskBeanInfo extends AbstractDiameterTaskBeanInfo {
    
    private static final Class beanClass = DiameterSendAnswerTask.class;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {

        // 2001 is the Diameter success result code, so an answer sent with the default settings
        // reports success. The value is passed on as the first argument of node.sendAnswer.
        addTaskParameter(beanClass, "resultCode", "Result Code",
                "Result Code (used to define Result-Code AVP)", 2001);

        // The AVPs listed here go through createAvpSet into the answer. Mandatory AVPs not listed
        // are left to the server init settings described in the help text.
        addAVPs(beanClass);
        return getBeanProperties();
    }

    @Override
    public BeanDescriptor getBeanDescriptor() {
        
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Diameter server send answer task");
        bd.setValue("classInfo", 
                "Task to send an answer message matching previously received \n" +
                "request message.\n\n" +

                "Mandatory AVP's, not defined by parameters, in the answer will be\n" +
                "generated from whats defined by DiameterServerInitTasks\n\n" +

                "The send answer will be saved in text format, to allow validation and/or\n" +
                "extract of information from the message using any standard utility tasks.\n\n\n" );

        return bd;
    }
}
