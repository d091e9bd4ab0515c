/*
 * Supplies JavaBeans metadata for DiameterSendGxCCRTask. getPropertyDescriptors registers the
 * CC-Request-Type and CC-Request-Number parameters with their defaults, then the session id, an
 * AVP list seeded from getDefaultAvps and the expected result codes, and returns what the base
 * class has collected. getBeanDescriptor adds the short description and the longer help text.
 */
package com.brinoro.task.tasks.diameter.Gx;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * DiameterSendGxCCRTaskBeanInfo.
 */
public class DiameterSendGxCCRTaskBeanInfo extends AbstractDiameterTaskBeanInfo {
	private static final Class beanClass = DiameterSendGxCCRTask.class;

	public PropertyDescriptor[] getPropertyDescriptors() {
		// The default INITIAL_REQUEST does not start with a digit, so the task's getRequestType
		// resolves it through the CC-Request-Type enum lookup rather than Integer.parseInt.
		addTaskParameter(beanClass, "ccRequestType", "CC Request Type", "Defines the request type: INITIAL_REQUEST, UPDATE_REQUEST, TERMINATION_REQUEST or EVENT_REQUEST.", "INITIAL_REQUEST");
        addTaskParameter(beanClass, "ccRequestNumber", "CC Request Number",
                "Defines the request number.", 1);
        addSessionIdParameter(beanClass);
        addAVPs(beanClass, getDefaultAvps());
        addExpectedResultCodesParameter(beanClass);
		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);

		bd.setValue("description", "Diameter client task to send Diameter Gx CCR message");
		// The AVPs listed here are the ones executeDiameterOperation builds through createCCR, so
		// this text should change if that call changes.
		bd.setValue("classInfo",
				"Task to send CCR message to server. The task will send an CCR message\n" +
				"\nand wait for CCA message.\n" +
				"\nThe following AVPs are generated based on parameters and what's defined using\n" +
				"DiameterClientInitTask: Session-Id, Authentication-Application-Id, Origin-Host,\n" +
				"Origin-Realm, Destination-Realm, CC-Request-Type and CC-Request-Number.\n" +
				"\nThe received CCA message will be saved in text format, to allow validation and/or \n" +
				"extract of information from the CCA using any standard utility tasks.\n\n\n");
		
		return bd;
	}
	
    private KeyValueVector getDefaultAvps()
    {

        // Keys repeat: Subscription-Id gets two entries and Supported-Features three, each value
        // holding a single name:value pair rather than one combined value.
        KeyValueVector kvv = new KeyValueVector();
        
		kvv.addKeyValue("Subscription-Id", "Subscription-Id-Type:END_USER_E164");
		kvv.addKeyValue("Subscription-Id", "Subscription-Id-Data:100000011");
		kvv.addKeyValue("Called-Station-Id", "brinoro");
		kvv.addKeyValue("Framed-IP-Address", "203.0.113.255");
		kvv.addKeyValue("3GPP-SGSN-Address <10415>", "192.168.0.1");
		kvv.addKeyValue("3GPP-RAT-Type <10415>", "01");
		kvv.addKeyValue("RAT-Type <10415>", "UTRAN");
		kvv.addKeyValue("Supported-Features <10415>", "Vendor-Id:10415");
		kvv.addKeyValue("Supported-Features <10415>", "Feature-List-ID:1");
		kvv.addKeyValue("Supported-Features <10415>", "Feature-List:3");
		return kvv;

    }
}
