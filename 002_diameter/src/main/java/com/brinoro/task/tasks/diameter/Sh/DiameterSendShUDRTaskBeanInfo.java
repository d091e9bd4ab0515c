/*
 * Describes the UDR task's parameters to the task framework: user identity, MSISDN flag and Data
 * Reference, then the shared session id, AVP and expected result code parameters.
 * getBeanDescriptor adds the description and help text. The parameter names are the keys that
 * AbstractShTaskParameterEditor matches when it loads and applies values.
 */
package com.brinoro.task.tasks.diameter.Sh;

import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class DiameterSendShUDRTaskBeanInfo extends AbstractDiameterTaskBeanInfo {

	private final static Class beanClass = DiameterSendShUDRTask.class;

	public DiameterSendShUDRTaskBeanInfo() {
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		addTaskParameter(beanClass, "userIdentity", "User Identity",
				"Public identity or MSISDN", "user@test.com");
		addTaskParameter(beanClass, "msisdn", "Is MSISDN",
				"Select if specified User Identity is MSISDN", false);
		// getDataReferenceInt converts this default name at run time, and it also accepts a number
		// string such as "13" here.
		addTaskParameter(beanClass, "dataReference", "Data Reference",
				"Data-Reference AVP value", "IMSPublicIdentity");
		addSessionIdParameter(beanClass);
		addAVPs(beanClass);
		addExpectedResultCodesParameter(beanClass);

		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "Diameter client task to send Diameter Sh UDR message"); //$NON-NLS-1$
		bd.setValue("classInfo", "Task to send UDR message to server. The task will send an UDR message\n\nand wait for UDA message.\n\nThe following mandatory AVPs are generated based on parameters and what's defined using\nDiameterClientInitTask: Session-Id, Vendor-Specific-Application-Id, Auth-Session-State\nOrigin-Host, Origin-Realm, Destination-Realm, User-Identity and Data-Reference. \n\nThe received UDA message will be saved in text format, to allow validation and/or \nextract of information from the UDA using any standard utility tasks.\n\n\n");  //$NON-NLS-1$
		return bd;
	}
}
