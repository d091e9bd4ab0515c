/*
 * Swing editor for the server-init task's parameters. initComponents creates one text field or
 * checkbox per parameter and registers it with the base class. initTaskParameter copies a stored
 * value into its widget, chosen by exact parameter name. applyTaskParameter writes the widget
 * contents back. Names this class does not match, including the AVP list set up by
 * initDefaultComponents, are passed to the base class's default handlers. Text fields always write
 * back strings and checkboxes write Booleans, so any conversion to numbers happens outside this
 * class.
 */
package com.brinoro.task.tasks.diameter.server;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Edits DiameterServerInit parameters.
 *
 */
public class DiameterServerInitTaskParameterEditor
		extends AbstractDiameterTaskParameterEditor {

	private JTextField ownHostTF;
	private JTextField originHostTF;
	private JTextField ownPortTF;
	private JTextField ownRealmTF;
	private JTextField productNameTF;
	private JTextField vendorIdTF;
	private JTextField maxWaitTimeTF;
	private JCheckBox handleCerCB;
	private JCheckBox sharedCB;

	protected void initComponents() {
		// Sets up the base class's timeout input before this editor's own fields.
		initTimeoutComponent();

		ownHostTF = new JTextField(20);
		String tip = "Local server host or IP Adress (blank for default host)";
		addLabelAndComponent("ownHost", "Host", tip, ownHostTF, true, 0.0);

		originHostTF = new JTextField(20);
		tip	= "Origin host fqdn used to set Origin-Host AVP. By default \"Host\" is used.";
		addLabelAndComponent("originHost", "Origin Host", tip, originHostTF, true, 0.0);
		
		ownPortTF = new JTextField(20);
		// Per this tip, a port of 0 lets the server use any available port.
		tip	= "Local server port (0 to use any available port)";
		addLabelAndComponent("ownPort", "Port", tip, ownPortTF, false, 0.0);

		ownRealmTF = new JTextField(20);
		tip	= "Local server realm";
		addLabelAndComponent("ownRealm", "Realm", tip, ownRealmTF, true, 0.0);
		  
		productNameTF = new JTextField(20);
		tip = "Vendor assigned name for the product\n (used to generate Product-Name AVP for messages)";
		addLabelAndComponent("productName", "Product Name", tip, productNameTF, true, 0.0);
			
		vendorIdTF = new JTextField(20);
		tip = "Vendor ID (use 0 for default)";
		addLabelAndComponent("vendorId", "Vendor ID", tip, vendorIdTF, false, 0.0);

		maxWaitTimeTF = new JTextField(20);
		tip = "Maximum time in milliseconds to wait between a received request until an answer must be sent using DiameterSendAnswerTask.";
		addLabelAndComponent("maxWaitTime", "Max Wait Time", tip, maxWaitTimeTF, false, 0.0);		
		
		handleCerCB = new JCheckBox();
		tip = "If selected Handle CER requests and CEA answers automatically.";
		// Checkboxes use the overload that takes no property name, only a label.
		addLabelAndComponent("Handle CER", tip, handleCerCB, false, 0.0);		
		
		sharedCB = new JCheckBox();
    tip = "If selected shared connection(s) (per worker) will be used.";
    addLabelAndComponent("Shared Connection", tip, sharedCB, false, 0.0);		
		
		// Adds the inherited AVP list, labelled here as the AVPs sent in a CEA.
		initDefaultComponents("CEA AVP List", "CEA AVPs to be used when sending CEA");
	}

	protected void initTaskParameter(TaskParameter taskParameter) {

		// Matching is case-sensitive and checks names in order; the first equal name wins.
		if (taskParameter.getName().equals("ownHost")) {
			// toString is called on the stored value, so a null value throws NullPointerException.
			ownHostTF.setText(taskParameter.getValue().toString());
		} else if (taskParameter.getName().equals("originHost")) {
			originHostTF.setText(taskParameter.getValue().toString());
		} else if (taskParameter.getName().equals("ownPort")) {
			ownPortTF.setText(taskParameter.getValue().toString());
		} else if (taskParameter.getName().equals("ownRealm")) {
			ownRealmTF.setText(taskParameter.getValue().toString());
		} else if (taskParameter.getName().equals("productName")) {
			productNameTF.setText(taskParameter.getValue().toString());
		} else if (taskParameter.getName().equals("vendorId")) {
			vendorIdTF.setText(taskParameter.getValue().toString());
		} else if (taskParameter.getName().equals("maxWaitTime")) {
			maxWaitTimeTF.setText(taskParameter.getValue().toString());
		} else if (taskParameter.getName().equals("handleCerAutomatically")) {
			// The cast expects a Boolean. A value of another type throws ClassCastException, and
			// null fails when it is unboxed for setSelected.
			handleCerCB.setSelected((Boolean) taskParameter.getValue());
		} else if (taskParameter.getName().equals("shared")) {
      sharedCB.setSelected((Boolean) taskParameter.getValue());
		} else {
			// Any unmatched name, such as AVPs or the timeout, is handled by the base class.
			initDefaultParameters(taskParameter);
		}
	}

	protected void applyTaskParameter(TaskParameter taskParameter) {
		if (taskParameter.getName().equals("ownHost")) {
			// Values are stored as typed, with no trimming or validation. For example, typing "
			// 3868" stores that string with its leading space.
			taskParameter.setValue(ownHostTF.getText());
		} else if (taskParameter.getName().equals("originHost")) {
			taskParameter.setValue(originHostTF.getText());
		} else if (taskParameter.getName().equals("ownPort")) {
			taskParameter.setValue(ownPortTF.getText());
		} else if (taskParameter.getName().equals("ownRealm")) {
			taskParameter.setValue(ownRealmTF.getText());
		} else if (taskParameter.getName().equals("productName")) {
			taskParameter.setValue(productNameTF.getText());
		} else if (taskParameter.getName().equals("vendorId")) {
			taskParameter.setValue(vendorIdTF.getText());
		} else if (taskParameter.getName().equals("maxWaitTime")) {
			taskParameter.setValue(maxWaitTimeTF.getText());
		} else if (taskParameter.getName().equals("handleCerAutomatically")) {
			// The boolean is autoboxed, so the stored value is a Boolean, which is what
			// initTaskParameter casts back.
			taskParameter.setValue(handleCerCB.isSelected());
		} else if (taskParameter.getName().equals("shared")) {
		  taskParameter.setValue(sharedCB.isSelected());
		} else {
			// Keeps the base class's parameters in step with its own widgets.
			applyDefaultParameters(taskParameter);
		}
	}

}
