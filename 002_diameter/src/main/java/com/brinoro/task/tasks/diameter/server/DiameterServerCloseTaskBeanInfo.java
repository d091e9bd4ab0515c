package com.brinoro.task.tasks.diameter.server;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;

/**
 * Declares no task parameters, only the bean descriptor; closing needs nothing beyond the node
 * itself.
 */
public class DiameterServerCloseTaskBeanInfo extends TaskBeanInfo {
	private static final Class beanClass = DiameterServerCloseTask.class;

	/**
	 * The getBeanDescriptor method can be used to return information about the
	 * bean class as a whole.
	 *
	 * @return A BeanDescriptor describing the properties of this bean.
	 */
	public BeanDescriptor getBeanDescriptor() {

		BeanDescriptor bd = new BeanDescriptor(beanClass);

		bd.setValue("description", "Diameter server close task");
		// The shown description; the trailing newlines are part of the text.
		bd.setValue("classInfo",
				"Task to close any open connections.\n\n\n");

		return bd;
	}
}
