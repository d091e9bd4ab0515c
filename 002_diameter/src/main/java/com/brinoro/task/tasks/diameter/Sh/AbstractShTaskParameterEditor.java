/*
 * Builds the Swing form shared by the Sh task editors and moves values between its widgets and
 * named task parameters. A subclass calls initComponents with flags choosing which of the optional
 * Subscription Request Type, Data Reference and User Data fields appear; the User Identity field
 * and MSISDN box are always built. initDefaultParameters copies each parameter's value into the
 * widget of the same name, and applyDefaultParameters writes widget contents back. Both hand
 * unmatched names to the superclass and read fields that only initComponents creates, so it must
 * run first.
 */
package com.brinoro.task.tasks.diameter.Sh;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import se.pureit.swing.util.PureSwingUtil;

public abstract class AbstractShTaskParameterEditor extends AbstractDiameterTaskParameterEditor
{

	private JTextField userIdentityTF;
	private JCheckBox msisdnCB;
	
	private JTextField subsReqTypeTF;
	private JTextField dataReferenceTF;
	private UserDataTextArea userDataTA;

	
	/**
	 * Fields whose flag is false stay null, so a subclass must not feed the matching parameter
	 * names to the two methods below.
	 */
	protected void initComponents(boolean subsReqTypeComp, boolean dataRefComp,
			boolean userDataComp)
	{
		initTimeoutComponent();
		// Zero gaps and left alignment keep the text field and MSISDN box together on the single
		// User Identity row.
		JPanel userIdentityPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0,0));
		userIdentityTF = new JTextField(30);
		userIdentityPanel.add(userIdentityTF);
		msisdnCB = new JCheckBox("MSISDN", false);
		msisdnCB.setToolTipText("Select if specified User Identity is MSISDN");
		userIdentityPanel.add(msisdnCB);
		String tip = "Public identity or MSISDN";
		addLabelAndComponent("userIdentity", "User Identity", tip, userIdentityPanel, true, 0.0);

		if (subsReqTypeComp)
		{
			subsReqTypeTF = new JTextField(20);
			tip = "Subs-Req-Type AVP value";
			addLabelAndComponent("subsReqType", "Subscription Request Type", tip, subsReqTypeTF, false, 0.0);
		}

		if (dataRefComp)
		{
			dataReferenceTF = new JTextField(20);
			tip = "Data-Reference AVP value";
			addLabelAndComponent("dataReference", "Data Reference", tip, dataReferenceTF, false, 0.0);
		}
		
		if (userDataComp)
		{
			userDataTA = new UserDataTextArea();
			tip = "User-Data AVP value";
			addLabelAndComponent("userData", "User Data", tip, new JScrollPane(userDataTA), true, 0.5);
		}
		
		initSessionIdComponent();
		initDefaultComponents();
	}

	@Override
	protected void initDefaultParameters(TaskParameter taskParameter)
	{
		String name = taskParameter.getName();
		if ("userIdentity".equals(name)) {
			userIdentityTF.setText(taskParameter.getValue().toString());
		} else if ("msisdn".equals(name)) {
			// The stored value must be a Boolean; any other type fails this cast.
			msisdnCB.setSelected((Boolean) taskParameter.getValue());
		} else if ("subsReqType".equals(name)) {
			subsReqTypeTF.setText(taskParameter.getValue().toString());
		} else if ("dataReference".equals(name)) {
			dataReferenceTF.setText(taskParameter.getValue().toString());
		} else if ("userData".equals(name)) {
			userDataTA.setText(taskParameter.getValue().toString());
		} else {
			super.initDefaultParameters(taskParameter);
		}
	}
	
	@Override
	protected void applyDefaultParameters(TaskParameter taskParameter)
	{
		String name = taskParameter.getName();
		if ("userIdentity".equals(name)) {
			taskParameter.setValue(userIdentityTF.getText());
		} else if ("msisdn".equals(name)) {
			taskParameter.setValue(msisdnCB.isSelected());
		} else if ("subsReqType".equals(name)) {
			taskParameter.setValue(subsReqTypeTF.getText());
		} else if ("dataReference".equals(name)) {
			taskParameter.setValue(dataReferenceTF.getText());
		} else if ("userData".equals(name)) {
			taskParameter.setValue(userDataTA.getText());
		} else {
			super.applyDefaultParameters(taskParameter);
		}
	}
	
	// Text area for XML user data; setting a variable ($...) replaces the current selection
	private static class UserDataTextArea extends JTextArea
	{
		/**
		 * Built once and shared by all instances, sized from the look-and-feel text area font as
		 * read when the first instance is created.
		 */
		private static Font monospacedFont;

		private UserDataTextArea() {
			super();
			setLineWrap(true);
			setWrapStyleWord(true);
			PureSwingUtil.setFocusTraversalForTab(this);
			if (monospacedFont == null) {
				Font font = UIManager.getFont("TextArea.font");
				int size = font.getSize();
				monospacedFont = PureSwingUtil.getDefaultMonospacedFont(Font.PLAIN, size);
			}
			setFont(monospacedFont);
		}
		
		@Override
		public void setText(String txt) {
			// A $ variable set while text is selected replaces only that selection. For example,
			// selecting 42 in <id>42</id> and setting "$ID" yields <id>$ID</id>. Other text, or no
			// selection, replaces the whole content, and initDefaultParameters also passes through
			// this override.
			if (txt.startsWith("$") && getSelectedText() != null) {
				replaceSelection(txt);
			} else {
				super.setText(txt);
			}
		}
	}

}
