package com.brinoro.task.tasks.diameter.Sd;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import se.pureit.swing.util.PureSwingUtil;

/**
 * Swing editor for the CCR task. Component names must match the parameter names declared in the
 * BeanInfo.
 */
public class DiameterSendSdCCRTaskParameterEditor extends AbstractDiameterTaskParameterEditor {

    private RequestTypeField ccRequestTypeTF;
    private JTextField ccRequestNumberTF;

    @Override
    protected void initComponents() {

        // We create different components based on parameter name
        initTimeoutComponent();
        initSessionIdComponent();

        ccRequestTypeTF = new RequestTypeField();
        String tip = "Defines the request type";
        addLabelAndComponent("ccRequestType", "CC Request Type", tip, ccRequestTypeTF, false, 0.0);

        // The request number is edited as free text. applyTaskParameter stores the text as typed,
        // not a parsed number.
        ccRequestNumberTF = new JTextField(20);
        tip = "Defines the request number";
        addLabelAndComponent("ccRequestNumber", "CC Request Number", tip, ccRequestNumberTF, false, 0.0);

        initDefaultComponents();
    }

    @Override
    protected void initTaskParameter(TaskParameter taskParameter) {
        // Parameters not matched by name go to the default handling of the common parameters.
        if (taskParameter.getName().equals("ccRequestType")) {
            ccRequestTypeTF.setValue(taskParameter.getValue().toString());
        }
        else if (taskParameter.getName().equals("ccRequestNumber")) {
            ccRequestNumberTF.setText(taskParameter.getValue().toString());
        }
        else {
            initDefaultParameters(taskParameter);
        }
    }

    @Override
    protected void applyTaskParameter(TaskParameter taskParameter) {
        if (taskParameter.getName().equals("ccRequestType")) {
            taskParameter.setValue(ccRequestTypeTF.getValue());
        }
        else if (taskParameter.getName().equals("ccRequestNumber")) {
            taskParameter.setValue(ccRequestNumberTF.getText());
        }
        else {
            applyDefaultParameters(taskParameter);
        }

    }

    /**
     * An editable combo box, so a numeric code such as "1" can be typed instead of a name. The
     * task accepts either form.
     */
    static class RequestTypeField extends JComboBox {

        private static final String[] ITEMS = { "INITIAL_REQUEST", "UPDATE_REQUEST", "TERMINATION_REQUEST", "EVENT_REQUEST" };

        public RequestTypeField() {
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
