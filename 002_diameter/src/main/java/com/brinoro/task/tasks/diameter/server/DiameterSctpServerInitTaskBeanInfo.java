/*
 * Describes the SCTP server init task's editable properties to the task framework. Each
 * addTaskParameter call registers a property of the task class with a label, a tooltip text and a
 * default value. getPropertyDescriptors then returns what was collected, and getBeanDescriptor
 * supplies the task's description and class info text.
 */
package com.brinoro.task.tasks.diameter.server;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class DiameterSctpServerInitTaskBeanInfo extends TaskBeanInfo {
	private static final Class beanClass = DiameterSctpServerInitTask.class;

	public DiameterSctpServerInitTaskBeanInfo() {
		super();
	}

	/**
	 * The getPropertyDescriptors can be used to return all the PropertyDescriptors
	 * in the bean class.
	 * @return PropertyDescriptor[] An array of PropertyDescriptors describing the
	 * editable properties supported by this bean.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {

		// Property names must match the bean's property names and the names compared in the
		// parameter editor's initTaskParameter and applyTaskParameter.
		addTaskParameter(beanClass,
				"ownHost",
				"Primary Local Host",
				"SCTP Primary local server host or IP Adress (blank for default host)",
				"");
		addTaskParameter(beanClass,
				"localHosts",
				"Additional Local Hosts",
				"Comma separated list of additional SCTP local hosts or IP Adresses",
				"");
		addTaskParameter(beanClass, "originHost",
				"Origin Host",
				"Origin host fqdn used to set Origin-Host AVP. \nBy default \"Host\" is used",
				"");
		// ownPort gets an Integer default here, but the editor stores text from a JTextField back
		// into it, as it does for vendorId, whose default is already the string "0".
		addTaskParameter(beanClass, "ownPort",
				"Port",
				"Local server port",
				3868);
		addTaskParameter(beanClass, "ownRealm",
				"Realm",
				"Local server realm",
				"myrealm");
		addTaskParameter(beanClass, "productName",
				"Product Name",
				"Vendor assigned name for the product\n (used to generate Product-Name AVP for CEA messages)",
				"BrinoRo Diameter");
		addTaskParameter(beanClass, "vendorId",
				"Vendor ID",
				"Vendor ID (use 0 for default)",
				"0");
		addTaskParameter(beanClass, "shared",
				"Share Connection",
				"If selected shared connection(s) (per worker) will be used.",
				false);
		// The default wait is 5000 ms, that is 5 seconds.
		addTaskParameter(beanClass, "maxWaitTime",
				"Max Wait Time",
				"Maximum time in milliseconds to wait between a received request until an answer must be " +
						"sent using DiameterSendAnswerTask.", 5000);

		// Both stream counts default to 2 and ttl defaults to 0. createConfiguration passes these
		// values into the DiameterSctpConfiguration it builds.
		addTaskParameter(beanClass,
				"maxInStreams",
				"Max Inbound Streams",
				"SCTP Max Inbound Streams",
				2);
		addTaskParameter(beanClass, "maxOutStreams",
				"Max Outbound Streams",
				"SCTP Max Outbound Streams",
				2);
		addTaskParameter(beanClass, "ttl",
				"Time-to-live",
				"SCTP Time-to-live, 0 for no timeout",
				0);
		addTaskParameter(beanClass,
				"handleCerAutomatically",
				"Handle CER",
				"If selected Handle CER requests and CEA answers automatically.",
				false);
		// The AVPs default is a new, empty KeyValueVector, the form that DiameterTaskUtil parses
		// with "Name <vendorId>" keys.
		addTaskParameter(beanClass,
				"AVPs",
				"CEA AVPs",
				"CEA Attribute-Value pairs to be used to send CEA.",
				new KeyValueVector());

		return getBeanProperties();
	}

	/**
	 * The getBeanDescriptor method can be used to return information about the
	 * bean class as a whole.
	 *
	 * @return A BeanDescriptor describing the properties of this bean.
	 */
	public BeanDescriptor getBeanDescriptor() {

		// The description and classInfo values describe the task as a whole, separately from the
		// per-property entries above.
		BeanDescriptor bd = new BeanDescriptor(beanClass);

		bd.setValue("description", "Diameter SCTP server init task");
		bd.setValue("classInfo",
				"Task to initialise Diameter stack, using SCTP, to be prepared to receive Diameter messages\n" +
						"The provided parameters are used by all other tasks to define default AVPs.\n\n"
		);

		return bd;
	}

}
