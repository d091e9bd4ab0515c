/*
 * Describes the Zx MAR task to JavaBeans introspection. getPropertyDescriptors registers the
 * identity and scheme properties, the session id, an AVP list seeded from getDefaultAvps and the
 * expected result codes. It then returns what the base class collected. getBeanDescriptor adds a
 * short description and the classInfo help text.
 */
package com.brinoro.task.tasks.diameter.Zx;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class DiameterSendZxMARTaskBeanInfo extends AbstractDiameterTaskBeanInfo
{

    private static final Class beanClass = DiameterSendZxMARTask.class;


    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // The names identity and scheme must match the task's getter and setter pairs and the keys
        // its parameter editor checks.
        addTaskParameter(beanClass, "identity", "Public Identity", "Public-Identity AVP value.", "user@test.com");
        addTaskParameter(beanClass, "scheme", "Authentication Scheme", "SIP-Authentication-Scheme AVP value.", "Digest");
        addSessionIdParameter(beanClass);

        // This overload seeds the AVP list with the entries built by getDefaultAvps.
        addAVPs(beanClass, getDefaultAvps());
        addExpectedResultCodesParameter(beanClass);
        
        return getBeanProperties();
    }

    @Override
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(beanClass);

        bd.setValue("description", "Diameter client task to send Diameter (Ericsson) Zx MAR message");

        bd.setValue("classInfo", ""
        + "Task to send MAR message to server. The task will send an MAR message\n\n"
        + "and wait for MAA message.\n\n"
        + "The following mandatory AVPs are generated based on parameters and what's defined using\n"
        + "DiameterClientInitTask: Session-Id, Vendor-Specific-Application-Id, Auth-Session-State\n"
        + "Origin-Host, Origin-Realm, Destination-Realm, Destination-Host, SIP-Authentication-Scheme\n"
        + "and Public-Identity.\n\n"
        + "The received MAA message will be saved in text format, to allow validation and/or \n"
        + "extract of information from the MAA using any standard utility tasks.\n\n"
        + "\n");

        return bd;
    }
    
    /**
     * Builds the example AVPs offered for the task: one Ericsson-Digest-HA2 entry followed by four
     * Ericsson-SIP-Authorization entries.
     */
    private KeyValueVector getDefaultAvps()
    {
        KeyValueVector kvv = new KeyValueVector();
        kvv.addKeyValue("Ericsson-Digest-HA2 <193>", "XXXXX");

        // The same key repeats four times, each with a different Digest name:value pair as its
        // value.
        kvv.addKeyValue("Ericsson-SIP-Authorization <193>", "Digest-Username:user1");
        kvv.addKeyValue("Ericsson-SIP-Authorization <193>", "Digest-Realm:realm");
        kvv.addKeyValue("Ericsson-SIP-Authorization <193>", "Digest-Nonce:nounce");
        kvv.addKeyValue("Ericsson-SIP-Authorization <193>", "Digest-Response:foo");
        
        return kvv;
    }
}
