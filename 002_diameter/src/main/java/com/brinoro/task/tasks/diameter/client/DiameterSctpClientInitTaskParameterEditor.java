/*
 * Builds the Swing form for the SCTP variant of the Diameter client init task and moves values
 * between its fields and the task's named parameters. It has the same fields as the plain client
 * editor, plus a list of extra local addresses and three integer SCTP settings: inbound streams,
 * outbound streams and time-to-live. initComponents must run first to create the fields.
 * initTaskParameter then fills a field from a stored value, and applyTaskParameter reads it back.
 * Both choose the field by exact parameter name and pass unknown names to the inherited default
 * handlers. The names used here match those declared in DiameterSctpClientInitTaskBeanInfo.
 */
package com.brinoro.task.tasks.diameter.client;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import se.pureit.swing.textfield.IntegerTextField;

/**
 * TaskParameterEditor for DiameterSctpClientInitTask
 *
 */
public class DiameterSctpClientInitTaskParameterEditor extends AbstractDiameterTaskParameterEditor {

	private JTextField localHostTF;
	private JTextField localHostsTF;
	private JTextField originHostTF;
	private JTextField localRealmTF;
	private JTextField serverHostTF;
	private JTextField destinationHostTF;
	private JTextField serverPortTF;
	private JTextField serverRealmTF;
	/**
	 * The numeric SCTP settings use IntegerTextField. applyTaskParameter reads these three fields
	 * with getValue(), while every other text field is read with getText().
	 */
	private IntegerTextField maxInStreamsTF;
	private IntegerTextField maxOutStreamsTF;
	private IntegerTextField ttlTF;
	private JTextField productNameTF;
	private JTextField vendorIdTF;
	/**
	 * Holds the boolean "shared" parameter. Its row is added without a parameter name, but the
	 * methods below still match its value as "shared".
	 */
	private JCheckBox sharedCB;
	
	/**
	 * Rows are added in this order: the inherited timeout component first, then each SCTP task
	 * row, then the inherited default components.
	 */
	protected void initComponents() {
		
		initTimeoutComponent();
	
		// Local host
		localHostTF = new JTextField(20);
		String tip = "SCTP Primary local host or IP Adress (blank for default host)";
		addLabelAndComponent("localHost", "Primary Local Host", tip, localHostTF, true, 0);
		
		// Local hosts
		localHostsTF = new JTextField(80);
		tip = "Comma separated list of additional SCTP local hosts or IP Adresses";
		addLabelAndComponent("localHosts", "Additional Local Hosts", tip, localHostsTF, true, 0);
		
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

		// Max Inbound Streams
		maxInStreamsTF = new IntegerTextField(4);
		tip = "SCTP Max Inbound Streams";
		addLabelAndComponent("maxInStreams", "Max Inbound Streams", tip, maxInStreamsTF, true, 0);

		// Max Outbound Streams
		maxOutStreamsTF = new IntegerTextField(4);
		tip = "SCTP Max Outbound Streams";
		addLabelAndComponent("maxOutStreams", "Max Outbound Streams", tip, maxOutStreamsTF, true, 0);
		
		// SCTP Time-to-live
		ttlTF = new IntegerTextField(8);
		tip = "SCTP Time-to-live, 0 for no timeout";
		addLabelAndComponent("ttl", "Time-to-live", tip, ttlTF, true, 0);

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
	 * Fills one field from a stored value through toString, so the integer defaults 2, 2 and 0
	 * show as "2", "2" and "0". Names must match exactly, with case counting, and the first match
	 * wins.
	 */
	protected void initTaskParameter(TaskParameter taskParameter) {
		if(taskParameter.getName().equals("localHost")) {
			localHostTF.setText(taskParameter.getValue().toString());
		} else if(taskParameter.getName().equals("localHosts")) {
			localHostsTF.setText(taskParameter.getValue().toString());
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
		} else if(taskParameter.getName().equals("maxInStreams")) {
			maxInStreamsTF.setText(taskParameter.getValue().toString());
		} else if(taskParameter.getName().equals("maxOutStreams")) {
			maxOutStreamsTF.setText(taskParameter.getValue().toString());
		} else if(taskParameter.getName().equals("ttl")) {
			ttlTF.setText(taskParameter.getValue().toString());
		} else if(taskParameter.getName().equals("productName")) {
			productNameTF.setText(taskParameter.getValue().toString());
		} else if(taskParameter.getName().equals("vendorId")) {
			vendorIdTF.setText(taskParameter.getValue().toString());
		} else if(taskParameter.getName().equals("shared")) {
			// Cast straight to Boolean, which matches the boolean false default declared for
			// shared in the bean info.
			sharedCB.setSelected((Boolean) taskParameter.getValue());
		} else {
			// Any name not listed here falls through to the inherited handler.
			initDefaultParameters(taskParameter);
		}
	}

	/**
	 * Writes each field back under its parameter name. Host, realm, port and vendor values are
	 * stored as String text, the three SCTP numbers come from IntegerTextField.getValue(), and
	 * shared is stored from the check box state.
	 */
	protected void applyTaskParameter(TaskParameter taskParameter) {
		if(taskParameter.getName().equals("localHost")) {
			taskParameter.setValue(localHostTF.getText());
		} else if(taskParameter.getName().equals("localHosts")) {
			taskParameter.setValue(localHostsTF.getText());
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
		} else if(taskParameter.getName().equals("maxInStreams")) {
			// The task's setter for this property takes an Integer and keeps it in an int field.
			// createConfiguration then passes it to the DiameterSctpConfiguration constructor.
			taskParameter.setValue(maxInStreamsTF.getValue());
		} else if(taskParameter.getName().equals("maxOutStreams")) {
			taskParameter.setValue(maxOutStreamsTF.getValue());
		} else if(taskParameter.getName().equals("ttl")) {
			taskParameter.setValue(ttlTF.getValue());
		} else if(taskParameter.getName().equals("productName")) {
			taskParameter.setValue(productNameTF.getText());
		} else if(taskParameter.getName().equals("vendorId")) {
			taskParameter.setValue(vendorIdTF.getText());
		} else if(taskParameter.getName().equals("shared")) {
			taskParameter.setValue(sharedCB.isSelected());
		} else {
			// Parameters not handled here are written back by the parent editor, in the same way
			// as the fallback in initTaskParameter.
			applyDefaultParameters(taskParameter);
		}
	}
}
