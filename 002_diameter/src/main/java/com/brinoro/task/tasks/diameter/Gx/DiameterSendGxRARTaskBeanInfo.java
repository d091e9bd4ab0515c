/*
 * Supplies JavaBeans metadata for DiameterSendGxRARTask. getPropertyDescriptors registers the
 * Re-Auth-Request-Type parameter, the session id, the AVP list and the expected result codes, then
 * returns what the base class collected. getBeanDescriptor adds the description and help text.
 */
package com.brinoro.task.tasks.diameter.Gx;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * DiameterSendGxRARTaskBeanInfo.
 */
public class DiameterSendGxRARTaskBeanInfo extends AbstractDiameterTaskBeanInfo {
	private static final Class beanClass = DiameterSendGxRARTask.class;

	public PropertyDescriptor[] getPropertyDescriptors() {
		// AUTHORIZE_ONLY has no leading digit, so the task's getReAuthRequestType resolves it
		// through the Re-Auth-Request-Type enum lookup.
		addTaskParameter(beanClass, "reAuthReqType", "Re-Auth Request Type", "Defines the request type: AUTHORIZE_ONLY or AUTHORIZE_AUTHENTICATE.", "AUTHORIZE_ONLY");
        addSessionIdParameter(beanClass);
        addAVPs(beanClass, getDefaultAvps());
        addExpectedResultCodesParameter(beanClass);
		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);

		bd.setValue("description", "Diameter client task to send Diameter Gx RAR message");
		bd.setValue("classInfo",
				"Task to send RAR message to server. The task will send an RAR message\n" +
				"\nand wait for RAA message.\n" +
				"\nThe following AVPs are generated based on parameters and what's defined using\n" +
				"DiameterClientInitTask: Session-Id, Authentication-Application-Id, Origin-Host,\n" +
				"Origin-Realm, Destination-Realm, Destination-Host and Re-Auth-Request-Type.\n" +
				"\nThe received RAA message will be saved in text format, to allow validation and/or \n" +
				"extract of information from the RAA using any standard utility tasks.\n\n\n");
		
		return bd;
	}
	
    private KeyValueVector getDefaultAvps()
    {

        // Returned empty, so the AVP parameter starts with no entries by default.
        KeyValueVector kvv = new KeyValueVector();
        return kvv;

    }
}
