package com.brinoro.task.tasks.diameter.SWx;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import se.pureit.swing.util.PureSwingUtil;

/**
 * Swing editor for the SWx task. Each component is tied to a task parameter by the name passed to
 * addLabelAndComponent.
 */
public class DiameterSendSWxTaskParameterEditor extends AbstractDiameterTaskParameterEditor {

    private CommandTypeField commandTF;
    private JTextField userNameTF;
    private JTextField serverAssigmentTypeTF;

    @Override
    protected void initComponents() {

        // We create different components based on parameter name
        initTimeoutComponent();

        // An editable combo box, so a command outside the four listed can be typed. The task
        // rejects such values only when it runs.
        commandTF = new CommandTypeField();
        String tip = "SWx command to send (MAR, PPR, SAR or RTR)";
        addLabelAndComponent("command", "SWx Command", tip, commandTF, false, 0.0);

        userNameTF = new JTextField(24);
        tip = "User-Name AVP value";
        addLabelAndComponent("userName", "User Name", tip, userNameTF, false, 0.0);

        serverAssigmentTypeTF = new JTextField(30);
        tip = "Server-Assignment-Type AVP in textual representation or numeric (only used for SAR command)";
        addLabelAndComponent("serverAssignmentType", "Server Assignment Type", tip, serverAssigmentTypeTF, false, 0.0);

        initSessionIdComponent();

        initDefaultComponents();
    }

    @Override
    protected void initTaskParameter(TaskParameter taskParameter) {

        // These names must match the ones declared in the BeanInfo. Any parameter not matched here
        // falls through to the default handling of common parameters.
        if (taskParameter.getName().equals("command"))
            commandTF.setValue(taskParameter.getValue().toString());
        else if (taskParameter.getName().equals("userName"))
            userNameTF.setText(taskParameter.getValue().toString());
        else if (taskParameter.getName().equals("serverAssignmentType"))
            serverAssigmentTypeTF.setText(taskParameter.getValue().toString());
        else
            initDefaultParameters(taskParameter);

    }

    @Override
    protected void applyTaskParameter(TaskParameter taskParameter) {

        // This mirrors initTaskParameter. Each value is written back as the text currently held by
        // its component.
        if (taskParameter.getName().equals("command"))
            taskParameter.setValue(commandTF.getValue());
        else if (taskParameter.getName().equals("userName"))
            taskParameter.setValue(userNameTF.getText());
        else if (taskParameter.getName().equals("serverAssignmentType"))
            taskParameter.setValue(serverAssigmentTypeTF.getText());
        else
            applyDefaultParameters(taskParameter);
    }

    /**
     * Offers the four SWx commands but accepts free text, because it is editable.
     */
    static class CommandTypeField extends JComboBox {

        private static final String[] ITEMS = { "MAR", "PPR", "SAR", "RTR" };

        public CommandTypeField() {
            super(ITEMS);
            setEditable(true);
        }

        public void setValue(String val) {
            setSelectedItem(val);
        }

        public String getValue() {
            return PureSwingUtil.getJComboBoxValue(this);
        }
    }
}
