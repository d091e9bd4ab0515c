/*
 * Describes the CCR task's configurable bean properties and its help text. getPropertyDescriptors
 * registers the service context id, request type and request number with their defaults. It then
 * registers the session id, AVP and expected result code parameters, and returns what the base
 * class gathered. getDefaultAvps supplies the AVP list that new tasks start with.
 */
package com.brinoro.task.tasks.diameter.Gy;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class DiameterSendGyCCRTaskBeanInfo extends AbstractDiameterTaskBeanInfo {

    private static final Class beanClass = DiameterSendGyCCRTask.class;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // The last argument is the default value shown for a new task.
        addTaskParameter(beanClass, "serviceContextId", "Service Context Id", "Defines the Service-Context-Id.", "12.32251@3gpp.org");

        // The default INITIAL_REQUEST is a name, so at run time it takes the name lookup in the
        // task's getRequestType, not the numeric path.
        addTaskParameter(beanClass, "ccRequestType", "CC Request Type", "Defines the request type: INITIAL_REQUEST, UPDATE_REQUEST, "
                + "TERMINATION_REQUEST or EVENT_REQUEST.", "INITIAL_REQUEST");
        // This default is an Integer, matching the task's Integer accessors for ccRequestNumber.
        addTaskParameter(beanClass, "ccRequestNumber", "CC Request Number", "Defines the request number.", 1);

        addSessionIdParameter(beanClass);

        addAVPs(beanClass,getDefaultAvps());

        addExpectedResultCodesParameter(beanClass);

        // Returns the descriptors built up by the add calls above.
        return getBeanProperties();
    }

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        // "description" holds the short title. "classInfo" holds the longer text set below.
        bd.setValue("description", "Diameter client task to send Diameter Gy CCR message");
        String info = "Task to send CCR message to server. The task will send an CCR message\n\n"
                + "and wait for CCA message.\n\n"
                + "The following AVPs are generated based on parameters and what's defined using\n" +
                "DiameterClientInitTask: Session-Id, Authentication-Application-Id, Origin-Host,\n"
                + "Origin-Realm, Destination-Realm, Service-Context-Id, CC-Request-Type and \n"
                + "CC-Request-Number.\n\n"
                + "The received CCA message will be saved in text format, to allow validation and/or \n"
                + "extract of information from the CCA using any standard utility tasks.\n"
                + "\n\n";

        bd.setValue("classInfo", info);
        return bd;
    }

    /**
     * A fresh vector is built on each call, so tasks do not share one list. Subscription-Id and
     * Supported-Features appear more than once, and each of those entries carries one "Name:value"
     * pair. The remaining entries carry a plain value.
     */
    private KeyValueVector getDefaultAvps() {
        KeyValueVector kvv = new KeyValueVector();
        kvv.addKeyValue("Subscription-Id", "Subscription-Id-Type:END_USER_E164");
        kvv.addKeyValue("Subscription-Id", "Subscription-Id-Data:100000011");
        kvv.addKeyValue("Called-Station-Id", "brinoro");
        kvv.addKeyValue("Framed-IP-Address", "172.35.60.255");
        kvv.addKeyValue("3GPP-SGSN-Address <10415>", "192.168.0.1");
        kvv.addKeyValue("3GPP-RAT-Type <10415>", "01");
        kvv.addKeyValue("RAT-Type <10415>", "UTRAN");
        kvv.addKeyValue("Supported-Features <10415>", "Vendor-Id:10415");
        kvv.addKeyValue("Supported-Features <10415>", "Feature-List-ID:1");
        kvv.addKeyValue("Supported-Features <10415>", "Feature-List:3");

        return kvv;

    }
}
