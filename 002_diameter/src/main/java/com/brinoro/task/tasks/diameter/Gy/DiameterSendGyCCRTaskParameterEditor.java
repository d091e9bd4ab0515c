/*
 * Swing editor for the CCR task's parameters. initComponents creates the fields, and it must run
 * before initTaskParameter and applyTaskParameter, which read and write those fields. Each
 * parameter is matched by name: three names map to this editor's own fields, and any other name
 * goes to the base class's default handling. The request type uses an editable combo box, so the
 * user can pick a listed name or type another value.
 */
package com.brinoro.task.tasks.diameter.Gy;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import se.pureit.swing.util.PureSwingUtil;

public class DiameterSendGyCCRTaskParameterEditor extends AbstractDiameterTaskParameterEditor {

    private JTextField serviceContextIdTF;
    private RequestTypeField ccRequestTypeTF;
    /**
     * Free text that is not checked here. A non-numeric entry is only passed through as a string
     * by applyTaskParameter.
     */
    private JTextField ccRequestNumberTF;

    @Override
    protected void initComponents() {
        // The timeout, the three own fields, the session id and the default components are added
        // in this order.
        initTimeoutComponent();
        serviceContextIdTF = new JTextField(20);
        String tip = "Defines the Service-Context-Id";
        this.addLabelAndComponent("serviceContextId", "Service Context Id", tip, serviceContextIdTF, false, 0);
        ccRequestTypeTF = new RequestTypeField();
        tip = "Defines the request type";
        this.addLabelAndComponent("ccRequestType", "CC Request Type", tip, ccRequestTypeTF, false, 0);
        ccRequestNumberTF = new JTextField(20);
        tip = "Defines the request number";
        this.addLabelAndComponent("ccRequestNumber", "CC Request Number", tip, ccRequestNumberTF, false, 0);
        initSessionIdComponent();
        initDefaultComponents();
    }

    @Override
    protected void initTaskParameter(TaskParameter taskParameter) {
        if (taskParameter.getName().equals("serviceContextId")) {
            // Calls toString on the stored value, so a parameter with a null value throws
            // NullPointerException.
            serviceContextIdTF.setText(taskParameter.getValue().toString());
        } else if (taskParameter.getName().equals("ccRequestType")) {
            ccRequestTypeTF.setValue(taskParameter.getValue().toString());
        } else if (taskParameter.getName().equals("ccRequestNumber")) {
            ccRequestNumberTF.setText(taskParameter.getValue().toString());
        } else {
            initDefaultParameters(taskParameter);
        }
    }

    @Override
    protected void applyTaskParameter(TaskParameter taskParameter) {
        if (taskParameter.getName().equals("serviceContextId")) {
            taskParameter.setValue(serviceContextIdTF.getText());
        } else if (taskParameter.getName().equals("ccRequestType")) {
            taskParameter.setValue(ccRequestTypeTF.getValue());
        } else if (taskParameter.getName().equals("ccRequestNumber")) {
            // Stores the raw text as a String, not as an Integer.
            taskParameter.setValue(ccRequestNumberTF.getText());
        } else {
            applyDefaultParameters(taskParameter);
        }
    }

    /**
     * Offers the four named request types. Because it is editable, a number such as "1" can be
     * typed, which the task accepts through its numeric path.
     */
    static class RequestTypeField extends JComboBox {

        private static final String[] ITEMS = {"INITIAL_REQUEST",
            "UPDATE_REQUEST",
            "TERMINATION_REQUEST",
            "EVENT_REQUEST"};

        public RequestTypeField() {
            super(ITEMS);
            super.setEditable(true);
        }

        public void setValue(String val) {
            // The box is editable, so a stored value not in ITEMS is still shown as the selection.
            super.setSelectedItem(val);
        }

        public String getValue() {
            return PureSwingUtil.getJComboBoxValue(this);
        }
    }
}
