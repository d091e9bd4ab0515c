/*
 * Swing editor for the RAR task's one specific parameter, the re-auth type. initComponents must
 * run before the init and apply methods, which use requestTypeTF. Any parameter not named
 * "reAuthReqType" is passed to the base class's default handling.
 */
package com.brinoro.task.tasks.diameter.Gy;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import javax.swing.JComboBox;

import se.pureit.swing.util.PureSwingUtil;

public class DiameterSendGyRARTaskParameterEditor extends AbstractDiameterTaskParameterEditor {

    private RequestTypeField requestTypeTF;

    @Override
    protected void initComponents() {
        // The timeout field is added first, then the type box, then the session id and default
        // components.
        initTimeoutComponent();
        requestTypeTF = new RequestTypeField();
        String tip = "Defines the request type";
        this.addLabelAndComponent("reAuthReqType", "Re-Auth Request Type", tip, requestTypeTF, false, 0);

        initSessionIdComponent();
        initDefaultComponents();
    }

    @Override
    protected void initTaskParameter(TaskParameter taskParameter) {
        if (taskParameter.getName().equals("reAuthReqType")) {
            // Calls toString on the stored value, so a null value throws NullPointerException.
            requestTypeTF.setValue(taskParameter.getValue().toString());
        } else {
            initDefaultParameters(taskParameter);
        }
    }

    @Override
    protected void applyTaskParameter(TaskParameter taskParameter) {
        if (taskParameter.getName().equals("reAuthReqType")) {
            taskParameter.setValue(requestTypeTF.getValue());
        } else {
            applyDefaultParameters(taskParameter);
        }
    }

    /**
     * An editable box of the two named types. A typed number or another name is also accepted, and
     * the task resolves it at run time.
     */
    static class RequestTypeField extends JComboBox {

        private static final String[] ITEMS = {"AUTHORIZE_ONLY",
            "AUTHORIZE_AUTHENTICATE"};

        public RequestTypeField() {
            super(ITEMS);
            super.setEditable(true);
        }

        public void setValue(String val) {
            // Because the box is editable, a value missing from ITEMS is still shown as the
            // selection.
            super.setSelectedItem(val);
        }

        public String getValue() {
            return PureSwingUtil.getJComboBoxValue(this);
        }
    }
}
