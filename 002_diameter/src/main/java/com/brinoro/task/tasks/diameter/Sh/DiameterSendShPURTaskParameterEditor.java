/*
 * Shows the Sh form with the Data Reference and User Data fields for the PUR task, leaves
 * Subscription Request Type out, and sends every parameter through the shared default handlers.
 */
package com.brinoro.task.tasks.diameter.Sh;

import com.brinoro.task.model.TaskParameter;

import javax.swing.JTextField;

public class DiameterSendShPURTaskParameterEditor extends
		AbstractShTaskParameterEditor {

	private JTextField userNameTF;
	
	@Override
	protected void initComponents() {
		initComponents(false, true, true);
	}
	
	@Override
	protected void initTaskParameter(TaskParameter taskParameter) {
		initDefaultParameters(taskParameter);
	}

	@Override
	protected void applyTaskParameter(TaskParameter taskParameter) {
		applyDefaultParameters(taskParameter);
	}

}
