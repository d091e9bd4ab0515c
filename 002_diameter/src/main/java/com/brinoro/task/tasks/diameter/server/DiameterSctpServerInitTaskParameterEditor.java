/*
 * Swing editor for the SCTP server init task's parameters. initComponents creates one widget per
 * parameter and registers it with a label and tooltip. initTaskParameter copies a stored value
 * into the matching widget, and applyTaskParameter copies the widget's value back. Both dispatch
 * on the parameter name, and names they do not list go to the base class's default handlers. Each
 * name compared here must equal the name registered in the bean info, or its value falls through
 * to those defaults.
 */
package com.brinoro.task.tasks.diameter.server;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import se.pureit.swing.textfield.IntegerTextField;

public class DiameterSctpServerInitTaskParameterEditor extends AbstractDiameterTaskParameterEditor {

	/**
	 * Host, port, realm, product name, vendor id and max wait use plain text fields, so their
	 * values are stored back as strings even where the bean info default is a number.
	 */
	private JTextField ownHostTF;
	private JTextField localHostsTF;

	private JTextField originHostTF;
	private JTextField ownPortTF;
	private JTextField ownRealmTF;
	private JTextField productNameTF;
	private JTextField vendorIdTF;
	private JTextField maxWaitTimeTF;

	/**
	 * The SCTP stream counts and ttl use integer fields, and applyTaskParameter stores their
	 * getValue result rather than their text.
	 */
	private IntegerTextField maxInStreamsTF;
	private IntegerTextField maxOutStreamsTF;
	private IntegerTextField ttlTF;

	private JCheckBox handleCerCB;
	private JCheckBox sharedCB;

	protected void initComponents() {
		// initTimeoutComponent runs before any task-specific widget, and initDefaultComponents
		// runs after the last one.
		initTimeoutComponent();
		ownHostTF = new JTextField(20);
		String tip = "SCTP Primary local server host or IP Adress (blank for default host)";
		addLabelAndComponent("ownHost",
				"Primary Local Host",
				tip,
				ownHostTF, true, 0.0);

		// This field is 80 columns wide because it takes the comma-separated host list that
		// createConfiguration splits.
		localHostsTF = new JTextField(80);
		tip = "Comma separated list of additional SCTP local hosts or IP Adresses";
		addLabelAndComponent("localHosts",
				"Additional Local Hosts",
				tip,
				localHostsTF, true, 0.0);

		originHostTF = new JTextField(20);
		tip = "Origin host fqdn used to set Origin-Host AVP. By default \"Host\" is used.";
		addLabelAndComponent("originHost",
				"Origin Host",
				tip,
				originHostTF, true, 0.0);

		ownPortTF = new JTextField(20);
		// This tooltip says 0 selects any available port, while the bean info sets the default to
		// 3868.
		tip = "Local server port (0 to use any available port)";
		addLabelAndComponent("ownPort",
				"Port",
				tip,
				ownPortTF, false, 0.0);

		ownRealmTF = new JTextField(20);
		tip = "Local server realm";
		addLabelAndComponent("ownRealm",
				"Realm",
				tip,
				ownRealmTF, true, 0.0);

		productNameTF = new JTextField(20);
		tip = "Vendor assigned name for the product\n (used to generate Product-Name AVP for messages)";
		addLabelAndComponent("productName",
				"Product Name",
				tip,
				productNameTF, true, 0.0);

		vendorIdTF = new JTextField(20);
		tip = "Vendor ID (use 0 for default)";
		addLabelAndComponent("vendorId",
				"Vendor ID",
				tip,
				vendorIdTF, false, 0.0);

		maxWaitTimeTF = new JTextField(20);
		tip = "Maximum time in milliseconds to wait between a received request until an answer must be sent using DiameterSendAnswerTask.";
		addLabelAndComponent("maxWaitTime",
				"Max Wait Time",
				tip,
				maxWaitTimeTF, false, 0.0);

		maxInStreamsTF = new IntegerTextField(4);
		tip = "SCTP Max Inbound Streams";
		addLabelAndComponent("maxInStreams",
				"Max Inbound Streams",
				tip,
				maxInStreamsTF, true, 0.0);

		maxOutStreamsTF = new IntegerTextField(4);
		tip = "SCTP Max Outbound Streams";
		addLabelAndComponent("maxOutStreams",
				"Max Outbound Streams",
				tip,
				maxOutStreamsTF, true, 0.0);

		ttlTF = new IntegerTextField(8);
		tip = "SCTP Time-to-live, 0 for no timeout";
		addLabelAndComponent("ttl",
				"Time-to-live",
				tip,
				ttlTF, true, 0.0);

		handleCerCB = new JCheckBox();
		tip = "If selected Handle CER requests and CEA answers automatically.";
		// The checkboxes are registered with a label only and no parameter name. Their values are
		// still matched by the names "handleCerAutomatically" and "shared" in the methods below.
		addLabelAndComponent("Handle CER",
				tip,
				handleCerCB, false, 0.0);

		sharedCB = new JCheckBox();
		tip = "If selected shared connection(s) (per worker) will be used.";
		addLabelAndComponent("Shared Connection",
				tip,
				sharedCB, false, 0.0);

		// Sets up the shared list widget with its title and tooltip for the CEA AVPs.
		initDefaultComponents("CEA AVP List", "CEA AVPs to be used when sending CEA");
	}

	protected void initTaskParameter(TaskParameter taskParameter) {
		// Each text value comes from toString, so a null stored value throws NullPointerException.
		if (taskParameter.getName().equals("ownHost")) {
			ownHostTF.setText(taskParameter.getValue().toString());
		} else if (taskParameter.getName().equals("localHosts")) {
			localHostsTF.setText(taskParameter.getValue().toString());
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
		} else if (taskParameter.getName().equals("maxInStreams")) {
			maxInStreamsTF.setText(taskParameter.getValue().toString());
		} else if (taskParameter.getName().equals("maxOutStreams")) {
			maxOutStreamsTF.setText(taskParameter.getValue().toString());
		} else if (taskParameter.getName().equals("ttl")) {
			ttlTF.setText(taskParameter.getValue().toString());
		} else if (taskParameter.getName().equals("handleCerAutomatically")) {
			// The stored value is cast to Boolean and unboxed, so it must be a non-null Boolean,
			// which is the type applyTaskParameter writes back.
			handleCerCB.setSelected((Boolean) taskParameter.getValue());
		} else if (taskParameter.getName().equals("shared")) {
			sharedCB.setSelected((Boolean) taskParameter.getValue());
		} else {
			// Names not listed above, such as the timeout and the AVP list, are handled by the
			// base class.
			initDefaultParameters(taskParameter);
		}
	}

	protected void applyTaskParameter(TaskParameter taskParameter) {
		// This checks the same names as initTaskParameter. The type written here (a String for
		// text fields, the getValue result for integer fields, a Boolean for checkboxes) is the
		// type initTaskParameter reads on the next load.
		if (taskParameter.getName().equals("ownHost")) {
			taskParameter.setValue(ownHostTF.getText());
		} else if (taskParameter.getName().equals("localHosts")) {
			taskParameter.setValue(localHostsTF.getText());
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
		} else if (taskParameter.getName().equals("maxInStreams")) {
			taskParameter.setValue(maxInStreamsTF.getValue());
		} else if (taskParameter.getName().equals("maxOutStreams")) {
			taskParameter.setValue(maxOutStreamsTF.getValue());
		} else if (taskParameter.getName().equals("ttl")) {
			taskParameter.setValue(ttlTF.getValue());
		} else if (taskParameter.getName().equals("handleCerAutomatically")) {
			taskParameter.setValue(handleCerCB.isSelected());
		} else if (taskParameter.getName().equals("shared")) {
			taskParameter.setValue(sharedCB.isSelected());
		} else {
			applyDefaultParameters(taskParameter);
		}
	}

}
