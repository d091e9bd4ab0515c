/*
 * Shows the Sh form with User Data as its only optional field for the PNR task and passes every
 * parameter to the shared default load and apply handlers.
 */
package com.brinoro.task.tasks.diameter.Sh;

import com.brinoro.task.model.TaskParameter;

import javax.swing.JTextField;

public class DiameterSendShPNRTaskParameterEditor extends
		AbstractShTaskParameterEditor {

	private JTextField userNameTF;
	
	@Override
	protected void initComponents() {
		initComponents(false, false, true);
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
