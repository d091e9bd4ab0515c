/*
 * Exposes one parameter, the command code to wait for with default -1, and gives the editor's
 * description and help text.
 */
package com.brinoro.task.tasks.diameter;

import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo file used by the GUI to present the bean properties for the editor.
 */
public class DiameterWaitForRequestTaskBeanInfo extends AbstractDiameterTaskBeanInfo {
    
    private static final Class beanClass = DiameterWaitForRequestTask.class;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {

        // The default -1 is what the help text calls waiting for any message.
        addTaskParameter(beanClass, "commandCode", "Wait for Command Code", 
                "Command code to wait for (-1 to wait for any message)", -1);

        // No addAVPs call here, because the task builds no outgoing message and has no AVP list to
        // configure.
        return getBeanProperties();
    }

    @Override
    public BeanDescriptor getBeanDescriptor() {
        
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Diameter server wait for request task");
        bd.setValue("classInfo",
                "Task to wait for a diameter request message. The task will block until a request message is received.\n\n"
                        + "If Command Code is specified, messages received with non expected command codes,\n"
                        + "will be answered with a 3001 (COMMAND_UNSUPPORTED) answer message.\n\n"
                        + "The received message will be saved in text format, to allow validation and/or\n"
                        + "extract of information from the message using any standard utility tasks.\n\n\n");

        return bd;
    }
}
