/*
 * Describes the SCTP client init task to java.beans introspection. The property list sets each
 * editable parameter's name, label, tooltip and default value, and adds the AVP and expected
 * result code parameters. The bean descriptor carries a short description and a longer help text
 * that explains the CER/CEA exchange the task performs.
 */
package com.brinoro.task.tasks.diameter.client;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class DiameterSctpClientInitTaskBeanInfo extends DiameterClientInitTaskBeanInfo {
	
	/**
	 * Every descriptor here is built against the SCTP task class, so each parameter name must
	 * match one of that class's bean properties.
	 */
	private static final Class beanClass = DiameterSctpClientInitTask.class;

	 /*
	  *  (non-Javadoc)
	  * @see java.beans.BeanInfo#getPropertyDescriptors()
	  */
	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
	
		// The SCTP-only names localHosts, maxInStreams, maxOutStreams and ttl match getters and
		// setters in DiameterSctpClientInitTask, and the keys tested in the SCTP parameter editor.
		addTaskParameter(beanClass, "localHost", "Primary Local Host", "SCTP Primary local host or IP Adress (blank for default host)", "");
		addTaskParameter(beanClass, "localHosts", "Additional Local Hosts", "Comma separated list of additional SCTP local hosts or IP Adresses", "");
		addTaskParameter(beanClass, "originHost", "Origin Host", "Origin host fqdn used to set Origin-Host AVP. \nBy default \"Local Host\" is used", "");
		addTaskParameter(beanClass, "localRealm", "Local Realm", "Local (client) realm", "clientrealm");
		addTaskParameter(beanClass, "serverHost", "Primary Server Host", "SCTP Diameter Server host or IP Adress", "");
		addTaskParameter(beanClass, "destinationHost", "Destination Host", "Origin host fqdn used to set Destination-Host AVP. \nBy default \"Server Host\" is used", "");
		// 3868 is the standard Diameter port. It is given as an int, while vendorId below defaults
		// to the String "0".
		addTaskParameter(beanClass, "serverPort", "Server Port", "Diameter Server port", 3868);
		addTaskParameter(beanClass, "serverRealm", "Server Realm", "Diameter Server realm", "serverrealm");
		addTaskParameter(beanClass, "maxInStreams", "Max Inbound Streams", "SCTP Max Inbound Streams", 2);
		addTaskParameter(beanClass, "maxOutStreams", "Max Outbound Streams", "SCTP Max Outbound Streams", 2);
		// Following its tooltip, the default of 0 leaves SCTP messages with no time-to-live
		// timeout. The value is passed on unchanged to the task's SCTP configuration.
		addTaskParameter(beanClass, "ttl", "Time-to-live", "SCTP Time-to-live, 0 for no timeout", 0);
		addTaskParameter(beanClass, "productName", "Product Name", "Vendor assigned name for the product\n (used to generate Product-Name AVP for CER messages)", "BrinoRo Diameter");
		addTaskParameter(beanClass, "vendorId", "Vendor ID", "Vendor ID (use 0 for default)", "0");
		addTaskParameter(beanClass, "shared", "Share Connection", "If selected shared connection(s) (per worker) will be used.", false);
		addAVPs(beanClass);
		addExpectedResultCodesParameter(beanClass);

		return getBeanProperties();
	}

	/* (non-Javadoc)
	 * @see java.beans.BeanInfo#getBeanDescriptor()
	 */
	@Override
	public BeanDescriptor getBeanDescriptor() {
		// The description and classInfo texts are stored as named attributes on the descriptor, so
		// tools that read it can look them up by those keys.
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "Diameter SCTP client init task");
		bd.setValue("classInfo", "Task to initialise using SCTP and connect to server. The task will initialize the diameter stack\n"
								+"create client peer, establish connection between the client peer and the server, \n"
								+"send CER message and wait for a CEA message.\n\n"
								+"The received CEA message will be saved in text format, to allow validation and/or \n"
								+"extract of information from the CEA using any standard utility tasks.\n\n\n");

		return bd;
	}
}
