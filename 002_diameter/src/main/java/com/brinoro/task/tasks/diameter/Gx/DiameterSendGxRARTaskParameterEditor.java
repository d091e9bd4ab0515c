/*
 * Swing editor for the RAR task's single parameter of its own. initComponents builds the timeout
 * field, an editable Re-Auth Request Type combo box, the session id field and the default
 * components. initTaskParameter and applyTaskParameter move reAuthReqType between the parameter
 * and the combo box and pass every other name to the base class. Both rely on initComponents
 * having created the combo box first.
 */
package com.brinoro.task.tasks.diameter.Gx;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import javax.swing.JComboBox;

import se.pureit.swing.util.PureSwingUtil;

/**
 * DiameterSendGxRARTaskParameterEditor.
 */
public class DiameterSendGxRARTaskParameterEditor extends AbstractDiameterTaskParameterEditor
{
    private RequestTypeField requestTypeTF;

    /**
     * Initialize Swing components.
     */
    protected void initComponents()
    {
        initTimeoutComponent();

        // Re-Auth-Request-Type
        requestTypeTF = new RequestTypeField();
        String tip = "Defines the request type";
        addLabelAndComponent("reAuthReqType", "Re-Auth Request Type", tip, requestTypeTF, false, 0.0);
        
        initSessionIdComponent();
        initDefaultComponents();
    }

    protected void initTaskParameter(TaskParameter taskParameter)
    {
        if (taskParameter.getName().equals("reAuthReqType"))
        {
            // Needs a non-null value because toString is called on it. Because the box is
            // editable, a value outside the two names, such as a numeric code, is still shown.
            requestTypeTF.setValue(taskParameter.getValue().toString());
        }        
        else
        {
            initDefaultParameters(taskParameter);
        }
    }

    protected void applyTaskParameter(TaskParameter taskParameter)
    {
        if (taskParameter.getName().equals("reAuthReqType"))
        {
            taskParameter.setValue(requestTypeTF.getValue());
        }        
        else
        {
            applyDefaultParameters(taskParameter);
        }

    }

    static class RequestTypeField extends JComboBox
    {
        private static final String[] ITEMS = { "AUTHORIZE_ONLY", "AUTHORIZE_AUTHENTICATE" };

        public RequestTypeField()
        {
            super(ITEMS);
            setEditable(true);
        }

        public void setValue(String val)
        {
            setSelectedItem(val);
        }

        public String getValue()
        {
            return PureSwingUtil.getJComboBoxValue(this);
        }
    }
}
