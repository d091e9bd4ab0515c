package com.brinoro.task.tasks.diameter.Sd;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import javax.swing.JComboBox;

import se.pureit.swing.util.PureSwingUtil;

/**
 * Swing editor for the RAR task. Only reAuthReqType has its own component.
 */
public class DiameterSendSdRARTaskParameterEditor extends AbstractDiameterTaskParameterEditor {

    private RequestTypeField requestTypeTF;

    @Override
    protected void initComponents() {

        // We create different components based on parameter name
        initTimeoutComponent();
        initSessionIdComponent();

        requestTypeTF = new RequestTypeField();
        String tip = "Defines the request type";
        addLabelAndComponent("reAuthReqType", "Re-Auth Request Type", tip, requestTypeTF, false, 0.0);

        initDefaultComponents();
    }

    @Override
    protected void initTaskParameter(TaskParameter taskParameter) {
        // The name must match the BeanInfo's "reAuthReqType". Every other parameter goes to the
        // default handling.
        if (taskParameter.getName().equals("reAuthReqType")) {
            requestTypeTF.setValue(taskParameter.getValue().toString());
        }
        else {
            initDefaultParameters(taskParameter);
        }
    }

    @Override
    protected void applyTaskParameter(TaskParameter taskParameter) {
        if (taskParameter.getName().equals("reAuthReqType")) {
            taskParameter.setValue(requestTypeTF.getValue());
        }
        else {
            applyDefaultParameters(taskParameter);
        }

    }

    /**
     * An editable combo box with the two request type names. A typed numeric code is also accepted
     * by the task.
     */
    static class RequestTypeField extends JComboBox {

        private static final String[] ITEMS = { "AUTHORIZE_ONLY", "AUTHORIZE_AUTHENTICATE" };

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
