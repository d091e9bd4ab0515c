/*
 * Builds the Swing form for the Diameter client init task and moves values between its fields and
 * the task's named parameters. initComponents creates one text field per connection setting plus a
 * shared-connection check box, between calls to the inherited timeout and default component
 * set-up. initTaskParameter copies a stored value into the matching field, and applyTaskParameter
 * writes the field back. Both pick the field by comparing the parameter name with a fixed string
 * and pass any other name to an inherited default handler, so the name strings must stay the same
 * in both methods and in the form rows.
 */
package com.brinoro.task.tasks.diameter.client;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * TaskParameterEditor for DiameterClientInitTask
 *
 */
public class DiameterClientInitTaskParameterEditor extends AbstractDiameterTaskParameterEditor {

	/**
	 * One text field per string parameter. Each is created in initComponents, and its parameter
	 * name is tested in both initTaskParameter and applyTaskParameter.
	 */
	private JTextField localHostTF;
	private JTextField originHostTF;
	private JTextField localRealmTF;
	private JTextField serverHostTF;
	private JTextField destinationHostTF;
	private JTextField serverPortTF;
	private JTextField serverRealmTF;
	private JTextField productNameTF;
	private JTextField vendorIdTF;
	/**
	 * Holds the boolean "shared" parameter. Unlike the text fields, its row is added without a
	 * parameter name.
	 */
	private JCheckBox sharedCB;
	
	/**
	 * Must run before any parameter is loaded or applied, because the other two methods use these
	 * fields without null checks. Each row gives a parameter name, a label, a tooltip and the
	 * field.
	 */
	protected void initComponents() {
		
		initTimeoutComponent();
	
		// Local host
		localHostTF = new JTextField(20);
		String tip = "Local host or IP Adress (blank for default host)";
		addLabelAndComponent("localHost", "Local Host", tip, localHostTF, true, 0);
		
		// Origin host
		originHostTF = new JTextField(20);
		tip = "Origin host fqdn used to set Origin-Host AVP. By default \"Local Host\" is used.";
		addLabelAndComponent("originHost", "Origin Host", tip, originHostTF, true, 0);

		// Local realm 
		localRealmTF = new JTextField(20);
		tip = "Local (client) realm";
		addLabelAndComponent("localRealm", "Local Realm", tip, localRealmTF, true, 0);

		// Server host
		serverHostTF = new JTextField(20);
		tip = "Remote Diameter Server host or IP Adress";
		addLabelAndComponent("serverHost", "Server Host", tip, serverHostTF, true, 0);

		// Destination host
		destinationHostTF = new JTextField(20);
		tip = "Origin host fqdn used to set Destination-Host AVP. By default \"Server Host\" is used.";
		addLabelAndComponent("destinationHost", "Destination Host", tip, destinationHostTF, true, 0);

		// Server port
		serverPortTF = new JTextField(20);
		tip = "Remote Diameter Server port";
		addLabelAndComponent("serverPort", "Server Port", tip, serverPortTF, false, 0);

		// Server realm 
		serverRealmTF = new JTextField(20);
		tip = "Remote Diameter Server realm";
		addLabelAndComponent("serverRealm", "Server Realm", tip, serverRealmTF, true, 0);
		
		// Product name
		productNameTF = new JTextField(20);
		tip = "Vendor assigned name for the product\n (used to generate Product-Name AVP for messages)";
		addLabelAndComponent("productName", "Product Name", tip, productNameTF, true, 0);

		// Vendor id
		vendorIdTF = new JTextField(20);
		tip = "Vendor ID (use 0 for default)";
		addLabelAndComponent("vendorId", "Vendor ID", tip, vendorIdTF, false, 0);

		// Shared connection (per worker).
		sharedCB = new JCheckBox();
		tip = "If selected shared connection(s) (per worker) will be used.";
		addLabelAndComponent("Shared Connection", tip, sharedCB, false, 0);
			
		initDefaultComponents();

	}

	/**
	 * Copies one stored value into its field when the name matches exactly, with case counting.
	 * The value becomes text through toString, so a stored port of 3868 shows as "3868".
	 */
	protected void initTaskParameter(TaskParameter taskParameter) {
		if(taskParameter.getName().equals("localHost")) {
			localHostTF.setText(taskParameter.getValue().toString());
		} else if(taskParameter.getName().equals("originHost")) {
			originHostTF.setText(taskParameter.getValue().toString());
		} else if(taskParameter.getName().equals("localRealm")) {
			localRealmTF.setText(taskParameter.getValue().toString());
		} else if(taskParameter.getName().equals("serverHost")) {
			serverHostTF.setText(taskParameter.getValue().toString());
		} else if(taskParameter.getName().equals("destinationHost")) {
			destinationHostTF.setText(taskParameter.getValue().toString());
		} else if(taskParameter.getName().equals("serverPort")) {
			serverPortTF.setText(taskParameter.getValue().toString());
		} else if(taskParameter.getName().equals("serverRealm")) {
			serverRealmTF.setText(taskParameter.getValue().toString());
		} else if(taskParameter.getName().equals("productName")) {
			productNameTF.setText(taskParameter.getValue().toString());
		} else if(taskParameter.getName().equals("vendorId")) {
			vendorIdTF.setText(taskParameter.getValue().toString());
		} else if(taskParameter.getName().equals("shared")) {
			// The value is cast straight to Boolean, so this parameter must hold a Boolean, not
			// the text "true".
			sharedCB.setSelected((Boolean) taskParameter.getValue());
		} else {
			// Any name not matched above falls through to the inherited handler.
			initDefaultParameters(taskParameter);
		}
	}

	@SuppressWarnings("unchecked")
	protected void applyTaskParameter(TaskParameter taskParameter) {
		if(taskParameter.getName().equals("localHost")) {
			taskParameter.setValue(localHostTF.getText());
		} else if(taskParameter.getName().equals("originHost")) {
			taskParameter.setValue(originHostTF.getText());
		} else if(taskParameter.getName().equals("localRealm")) {
			taskParameter.setValue(localRealmTF.getText());
		} else if(taskParameter.getName().equals("serverHost")) {
			taskParameter.setValue(serverHostTF.getText());
		} else if(taskParameter.getName().equals("destinationHost")) {
			taskParameter.setValue(destinationHostTF.getText());
		} else if(taskParameter.getName().equals("serverPort")) {
			taskParameter.setValue(serverPortTF.getText());
		} else if(taskParameter.getName().equals("serverRealm")) {
			taskParameter.setValue(serverRealmTF.getText());
		} else if(taskParameter.getName().equals("productName")) {
			taskParameter.setValue(productNameTF.getText());
		} else if(taskParameter.getName().equals("vendorId")) {
			taskParameter.setValue(vendorIdTF.getText());
		} else if(taskParameter.getName().equals("shared")) {
			taskParameter.setValue(sharedCB.isSelected());
		} else {
			// Names not handled here are written back by the parent editor, in the same way as
			// initDefaultParameters.
			applyDefaultParameters(taskParameter);
		}
	}
}
