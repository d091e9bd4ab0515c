/*
 * Shows the Sh form with Subscription Request Type and Data Reference but no User Data field for
 * the SNR task, and routes every parameter through the shared default handlers.
 */
package com.brinoro.task.tasks.diameter.Sh;

import com.brinoro.task.model.TaskParameter;

import javax.swing.JTextField;

public class DiameterSendShSNRTaskParameterEditor extends
		AbstractShTaskParameterEditor {

	private JTextField userNameTF;
	
	@Override
	protected void initComponents() {
		initComponents(true, true, false);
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
