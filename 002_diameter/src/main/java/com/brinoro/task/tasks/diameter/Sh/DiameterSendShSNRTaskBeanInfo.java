/*
 * Describes the SNR task's parameters to the task framework: user identity, MSISDN flag,
 * Subscription Request Type and Data Reference, then the shared session id, AVP and expected
 * result code parameters. Unlike the PNR and PUR descriptions it registers no User Data parameter.
 * getBeanDescriptor adds the description and help text.
 */
package com.brinoro.task.tasks.diameter.Sh;

import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class DiameterSendShSNRTaskBeanInfo extends AbstractDiameterTaskBeanInfo {

	private final static Class beanClass = DiameterSendShSNRTask.class;

	public DiameterSendShSNRTaskBeanInfo() {
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		addTaskParameter(beanClass, "userIdentity", "User Identity",
				"Public identity or MSISDN", "user@test.com");
		addTaskParameter(beanClass, "msisdn", "Is MSISDN",
				"Select if specified User Identity is MSISDN", false);
		// The default is a name rather than a number, so at execution it goes through the
		// dictionary lookup in getSubsReqTypeInt.
		addTaskParameter(beanClass, "subsReqType", "Subscription Request Type",
				"Subscription Request Type", "Subscribe");
		// "IMSPublicIdentity" is likewise resolved by getDataReferenceInt.
		addTaskParameter(beanClass, "dataReference", "Data Reference",
				"Data-Reference AVP value", "IMSPublicIdentity");		
		addSessionIdParameter(beanClass);
		addAVPs(beanClass);
		addExpectedResultCodesParameter(beanClass);

		return getBeanProperties();
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "Diameter client task to send Diameter Sh SNR message"); //$NON-NLS-1$
		bd.setValue("classInfo", "Task to send SNR message to server. The task will send an SNR message\n\nand wait for SNA message.\n\nThe following mandatory AVPs are generated based on parameters and what's defined using\nDiameterClientInitTask: Session-Id, Vendor-Specific-Application-Id, Auth-Session-State\nOrigin-Host, Origin-Realm, Destination-Realm, User-Identity and Data-Reference. \n\nThe received SNA message will be saved in text format, to allow validation and/or \nextract of information from the SNA using any standard utility tasks.\n\n\n");  //$NON-NLS-1$
		return bd;
	}
}
