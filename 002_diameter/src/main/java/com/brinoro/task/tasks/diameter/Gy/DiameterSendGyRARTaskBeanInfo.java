/*
 * Describes the RAR task's bean properties and help text. getPropertyDescriptors registers the
 * re-auth type with the default AUTHORIZE_ONLY, then the session id, AVP and expected result code
 * parameters, and returns what the base class collected. New tasks start with an empty AVP list.
 */
package com.brinoro.task.tasks.diameter.Gy;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class DiameterSendGyRARTaskBeanInfo extends AbstractDiameterTaskBeanInfo {

    private static final Class beanClass = DiameterSendGyRARTask.class;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {

        // The default is a name, so at run time the task resolves it through the enumeration
        // lookup.
        addTaskParameter(beanClass, "reAuthReqType", "Re-Auth Request Type", "Defines the request type: AUTHORIZE_ONLY "
                + "or AUTHORIZE_AUTHENTICATE.", "AUTHORIZE_ONLY");

        addSessionIdParameter(beanClass);

        addAVPs(beanClass,getDefaultAvps());

        addExpectedResultCodesParameter(beanClass);

        // Returns the descriptors built up by the add calls above.
        return getBeanProperties();
    }

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        // "description" is the short title and "classInfo" is the longer help text.
        bd.setValue("description", "Diameter client task to send Diameter Gy RAR message");
        String info = "Task to send RAR message to server. The task will send an RAR message\n\n"
                + "and wait for RAA message.\n\n"
                + "The following AVPs are generated based on parameters and what's defined using\n" +
                "DiameterClientInitTask: Session-Id, Authentication-Application-Id, Origin-Host,\n"
                + "Origin-Realm, Destination-Realm, Destination-Host and Re-Auth-Request-Type.\n\n"
                + "The received RAA message will be saved in text format, to allow validation and/or \n"
                + "extract of information from the RAA using any standard utility tasks.\n"
                + "\n\n";

        bd.setValue("classInfo", info);
        return bd;
    }

    /**
     * Returns a new, empty vector, so a new RAR task adds no AVPs beyond those the factory
     * generates.
     */
    private KeyValueVector getDefaultAvps() {
        KeyValueVector kvv = new KeyValueVector();
         return kvv;
    }
}
