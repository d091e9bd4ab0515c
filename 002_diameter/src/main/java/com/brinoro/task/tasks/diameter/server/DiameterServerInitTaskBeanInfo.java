/*
 * Supplies JavaBean metadata for DiameterServerInitTask. getPropertyDescriptors registers each
 * editable parameter with a property name, label, help text and default value, then returns the
 * collected descriptors. getBeanDescriptor adds the short description and the longer classInfo
 * text.
 */
package com.brinoro.task.tasks.diameter.server;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * A BeanInfo class for DiameterServerInitTask.
 */

public class DiameterServerInitTaskBeanInfo extends TaskBeanInfo {
    private final static Class beanClass = DiameterServerInitTask.class;

    /**
     * Each name matches an accessor pair on the task; for example, ownPort maps to getOwnPort and
     * setOwnPort. AVPs refers to the AVP list the task reads through getAVPs.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {

        addTaskParameter(beanClass, "ownHost", "Host", "Local server host or IP Adress (blank for default host)", "");
        addTaskParameter(beanClass, "originHost", "Origin Host", "Origin host fqdn used to set Origin-Host AVP. \nBy default \"Host\" is used", "");
        // The defaults registered here are separate from the task's field initialisers. For
        // example, the port default here is 3868, while the field starts at 1812.
        addTaskParameter(beanClass, "ownPort", "Port", "Local server port", 3868);
        addTaskParameter(beanClass, "ownRealm", "Realm", "Local server realm", "myrealm");
        addTaskParameter(beanClass, "productName", "Product Name", "Vendor assigned name for the product\n (used to generate Product-Name AVP for CEA messages)", "BrinoRo Diameter");
        // Unlike ownPort and maxWaitTime, this default is given as the String "0" rather than a
        // number.
        addTaskParameter(beanClass, "vendorId", "Vendor ID", "Vendor ID (use 0 for default)", "0");
        addTaskParameter(beanClass, "shared", "Share Connection", "If selected shared connection(s) (per worker) will be used.", false);        
        addTaskParameter(beanClass, "maxWaitTime", "Max Wait Time", "Maximum time in milliseconds to wait between a received request until an answer must be sent using DiameterSendAnswerTask.", 5000);
        addTaskParameter(beanClass, "handleCerAutomatically", "Handle CER", "If selected Handle CER requests and CEA answers automatically.", false);
        // Starts as an empty KeyValueVector. The task turns these pairs into the CEA AVP set
        // through createAvpSet.
        addTaskParameter(beanClass, "AVPs", "CEA AVPs", "CEA Attribute-Value pairs to be used to send CEA.", new KeyValueVector());     
                
        return getBeanProperties();
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Diameter server init task");
        bd.setValue("classInfo"
            , "Task to initialise Diameter stack to be prepared to receive Diameter messages\n"
              + "The provided parameters are used by all other tasks to define default AVPs.\n\n");

        return bd;
    }

}
