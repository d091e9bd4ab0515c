/*
 * Describes the client init task to JavaBeans introspection. getPropertyDescriptors registers the
 * local side (host, origin host, realm) and the server side (host, destination host, port, realm).
 * It also registers the product name, the vendor id and the shared-connection flag, then the AVP
 * list and expected result codes, and returns what the base class collected. getBeanDescriptor
 * supplies a short description and classInfo help text.
 */
package com.brinoro.task.tasks.diameter.client;

import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class DiameterClientInitTaskBeanInfo extends AbstractDiameterTaskBeanInfo
{

    private static final Class beanClass = DiameterClientInitTask.class;


    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // Each name must match a getter and setter on DiameterClientInitTask. The values given
        // here, such as blank for localHost, differ from the task's own field initialisers.
        addTaskParameter(beanClass, "localHost", "Local Host", "Local host or IP Adress (blank for default host)", "");
        addTaskParameter(beanClass, "originHost", "Origin Host", "Origin host fqdn used to set Origin-Host AVP. \nBy default \"Local Host\" is used", "");
        addTaskParameter(beanClass, "localRealm", "Local Realm", "Local (client) realm", "clientrealm");

        addTaskParameter(beanClass, "serverHost", "Server Host", "Diameter Server host or IP Adress", "");
        addTaskParameter(beanClass, "destinationHost", "Destination Host", "Origin host fqdn used to set Destination-Host AVP. \nBy default \"Server Host\" is used", "");
        // serverPort and shared are given as an int and a boolean, matching the Integer and
        // Boolean property types on the task.
        addTaskParameter(beanClass, "serverPort", "Server Port", "Diameter Server port", 3868);
        addTaskParameter(beanClass, "serverRealm", "Server Realm", "Diameter Server realm", "serverrealm");

        addTaskParameter(beanClass, "productName", "Product Name", "Vendor assigned name for the product\n (used to generate Product-Name AVP for CER messages)", "BrinoRo Diameter");
        // A value of 0 selects the default vendor id, as the task's field comment states.
        addTaskParameter(beanClass, "vendorId", "Vendor ID", "Vendor ID (use 0 for default)", "0");
        
        // When true, the init task creates its node under a static lock, one worker at a time. The
        // close task then leaves the connection open.
        addTaskParameter(beanClass, "shared", "Share Connection", "If selected shared connection(s) (per worker) will be used.", false);

        addAVPs(beanClass);
        addExpectedResultCodesParameter(beanClass);
        
        return getBeanProperties();
    }

    @Override
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Diameter client init task");

        bd.setValue("classInfo", ""
        + "Task to initialise and connect to server. The task will initialize the diameter stack\n"
        + "create client peer, establish connection between the client peer and the server, \n"
        + "send CER message and wait for a CEA message.\n\n"
        + "The received CEA message will be saved in text format, to allow validation and/or \n"
        + "extract of information from the CEA using any standard utility tasks.\n\n"
        + "\n");

        return bd;
    }
}
