package com.brinoro.task.tasks.diameter.SWm;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import se.pureit.swing.util.PureSwingUtil;

/**
 * Edits the SWm task parameters and greys out fields the chosen command does not use. The S6b
 * editor reuses it with a different label.
 */
public class DiameterSendSWmTaskParameterEditor extends
                AbstractDiameterTaskParameterEditor {

    private CommandTypeField commandTF;
    private JTextField eapPayloadTF;
    private JTextField authRequestTypeTF;
    private JTextField reAuthRequestTypeTF;
    private JTextField terminationCauseTF;

    protected void initComponents() {
        initComponents("SWm");
    }

    /**
     * appIdStr only changes the command label and tooltip. The parameter names stay the same for
     * SWm and S6b.
     */
    protected void initComponents(String appIdStr) {
        initTimeoutComponent();

        // All five fields must exist before uiStateChanged can run, because it reads the combo box
        // and enables the others.
        commandTF = new CommandTypeField();
        String tip = appIdStr + " command to send (DER, AAR, STR, ASR or RAR)";
        addLabelAndComponent("command", appIdStr + " Command", tip, commandTF,
                        false, 0.0D);

        eapPayloadTF = new JTextField(40);
        tip = "EAP-Payload AVP (only used for DER command)";
        addLabelAndComponent("eapPayload", "EAP Payload", tip, eapPayloadTF,
                        false, 0.0D);

        authRequestTypeTF = new JTextField(30);
        tip = "Auth-Request-Type AVP (only used for DER and AAR command)";
        addLabelAndComponent("authRequestType", "Auth Request Type", tip,
                        authRequestTypeTF, false, 0.0D);

        reAuthRequestTypeTF = new JTextField(30);
        tip = "Re-Auth-Request-Type AVP (only used for RAR command)";
        addLabelAndComponent("reAuthRequestType", "Re-Auth Request Type", tip,
                        reAuthRequestTypeTF, false, 0.0D);

        terminationCauseTF = new JTextField(30);
        tip = "Termination-Cause AVP (only used for STR command)";
        addLabelAndComponent("terminationCause", "Termination Cause", tip,
                        terminationCauseTF, false, 0.0D);

        initSessionIdComponent();
        initDefaultComponents();
    }

    protected void initTaskParameter(TaskParameter taskParameter) {
        if (taskParameter.getName().equals("command")) {
            commandTF.setValue(taskParameter.getValue().toString());
        } else if (taskParameter.getName().equals("eapPayload")) {
            eapPayloadTF.setText(taskParameter.getValue().toString());
        } else if (taskParameter.getName().equals("authRequestType")) {
            authRequestTypeTF.setText(taskParameter.getValue().toString());
        } else if (taskParameter.getName().equals("reAuthRequestType")) {
            reAuthRequestTypeTF.setText(taskParameter.getValue().toString());
        } else if (taskParameter.getName().equals("terminationCause")) {
            terminationCauseTF.setText(taskParameter.getValue().toString());
        } else {
            initDefaultParameters(taskParameter);
        }
        // Runs after every parameter, so field enabling follows the loaded command whatever order
        // the parameters arrive in.
        uiStateChanged();
    }

    protected void applyTaskParameter(TaskParameter taskParameter) {
        if (taskParameter.getName().equals("command")) {
            // Stores the combo box text as typed. It is not upper-cased or checked against the
            // five commands.
            taskParameter.setValue(commandTF.getValue());
        } else if (taskParameter.getName().equals("eapPayload")) {
            taskParameter.setValue(eapPayloadTF.getText());
        } else if (taskParameter.getName().equals("authRequestType")) {
            taskParameter.setValue(authRequestTypeTF.getText());
        } else if (taskParameter.getName().equals("reAuthRequestType")) {
            taskParameter.setValue(reAuthRequestTypeTF.getText());
        } else if (taskParameter.getName().equals("terminationCause")) {
            taskParameter.setValue(terminationCauseTF.getText());
        } else {
            applyDefaultParameters(taskParameter);
        }
        uiStateChanged();
    }

    protected void checkComponentState() {
        uiStateChanged();
    }

    // Enables only the fields used by the selected command
    private void uiStateChanged() {
        String commandStr = commandTF.getValue();

        // Unlike the task, matching here is case-sensitive. Text such as "der", or an unknown
        // command, matches no branch and leaves the enabled states unchanged.
        if ("DER".equals(commandStr)) {
            eapPayloadTF.setEnabled(true);
            authRequestTypeTF.setEnabled(true);
            reAuthRequestTypeTF.setEnabled(false);
            terminationCauseTF.setEnabled(false);
        } else if ("AAR".equals(commandStr)) {
            eapPayloadTF.setEnabled(false);
            authRequestTypeTF.setEnabled(true);
            reAuthRequestTypeTF.setEnabled(false);
            terminationCauseTF.setEnabled(false);
        } else if ("STR".equals(commandStr)) {
            eapPayloadTF.setEnabled(false);
            authRequestTypeTF.setEnabled(false);
            reAuthRequestTypeTF.setEnabled(false);
            terminationCauseTF.setEnabled(true);
        } else if ("ASR".equals(commandStr)) {
            eapPayloadTF.setEnabled(false);
            authRequestTypeTF.setEnabled(false);
            reAuthRequestTypeTF.setEnabled(false);
            terminationCauseTF.setEnabled(false);
        } else if ("RAR".equals(commandStr)) {
            eapPayloadTF.setEnabled(false);
            authRequestTypeTF.setEnabled(false);
            reAuthRequestTypeTF.setEnabled(true);
            terminationCauseTF.setEnabled(false);
        }
    }

    /**
     * Order is the drop-down order. Each string must match the names compared in uiStateChanged
     * and in the task's createMessage.
     */
    private static final String ITEMS[] = {
                    "DER", "AAR", "STR", "ASR", "RAR"
    };

    /**
     * Editable combo box, so a command can be typed as well as picked.
     */
    class CommandTypeField extends JComboBox {

        CommandTypeField() {
            super(DiameterSendSWmTaskParameterEditor.ITEMS);
            setEditable(true);
            // Both an action listener and an item listener refresh the fields, so typed text and
            // list selection both update the enabled states.
            addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    uiStateChanged();
                }
            });
            addItemListener(e -> uiStateChanged());
        }

        public void setValue(String val) {
            setSelectedItem(val);
        }

        public String getValue() {
            return PureSwingUtil.getJComboBoxValue(this);
        }
    }

}
