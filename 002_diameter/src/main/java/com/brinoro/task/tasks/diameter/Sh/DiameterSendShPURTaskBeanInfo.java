/*
 * Describes the PUR task's parameters to the task framework: user identity, MSISDN flag, Data
 * Reference and an XML User Data template, followed by the shared session id, AVP and expected
 * result code parameters. getBeanDescriptor adds the description and help text shown to users.
 */
package com.brinoro.task.tasks.diameter.Sh;

import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class DiameterSendShPURTaskBeanInfo extends AbstractDiameterTaskBeanInfo {

	private final static Class beanClass = DiameterSendShPURTask.class;

	public DiameterSendShPURTaskBeanInfo() {
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		addTaskParameter(beanClass, "userIdentity", "User Identity",
				"Public identity or MSISDN", "user@test.com");
		addTaskParameter(beanClass, "msisdn", "Is MSISDN",
				"Select if specified User Identity is MSISDN", false);
		// The default is an enum name rather than a number, so at run time it goes through the
		// dictionary lookup in getDataReferenceInt.
		addTaskParameter(beanClass, "dataReference", "Data Reference",
				"Data-Reference AVP value", "IMSPublicIdentity");
		// Given as a StringBuffer to match the type of the task's userData property.
		addTaskParameter(beanClass, "userData", "User Data",
				"User-Data AVP value",
				new StringBuffer(
						"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<Sh-Data xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
						+ "  <PublicIdentifiers>\n"
						+ "    <IMSPublicIdentity></IMSPublicIdentity>\n"
						+ "  </PublicIdentifiers>\n"
						+ "</Sh-Data>"));		
		addSessionIdParameter(beanClass);
		addAVPs(beanClass);
		addExpectedResultCodesParameter(beanClass);

		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "Diameter client task to send Diameter Sh UDR message"); //$NON-NLS-1$
		bd.setValue("classInfo", "Task to send UDR message to server. The task will send an UDR message\n\nand wait for UDA message.\n\nThe following mandatory AVPs are generated based on parameters and what's defined using\nDiameterClientInitTask: Session-Id, Vendor-Specific-Application-Id, Auth-Session-State\nOrigin-Host, Origin-Realm, Destination-Realm, User-Identity, Data-Reference and User-Data. \n\nThe received UDA message will be saved in text format, to allow validation and/or \nextract of information from the UDA using any standard utility tasks.\n\n\n");  //$NON-NLS-1$
		return bd;
	}
}
