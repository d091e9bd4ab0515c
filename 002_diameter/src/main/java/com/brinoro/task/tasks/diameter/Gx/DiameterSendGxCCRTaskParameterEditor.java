/*
 * Swing editor for the CCR task's parameters. initComponents builds, in order, the timeout field,
 * a CC Request Type combo box, a CC Request Number text field, the session id field and the shared
 * default components. initTaskParameter copies a stored value into the matching widget, and
 * applyTaskParameter writes it back; each passes any other parameter name to the base class
 * defaults. Both dereference the widget fields, so initComponents must run first.
 */
package com.brinoro.task.tasks.diameter.Gx;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import se.pureit.swing.util.PureSwingUtil;

/**
 * DiameterSendGxCCRTaskParameterEditor.
 */
public class DiameterSendGxCCRTaskParameterEditor extends AbstractDiameterTaskParameterEditor
{
    private RequestTypeField ccRequestTypeTF;
    private JTextField ccRequestNumberTF;

    /**
     * Initialize Swing components.
     */
    protected void initComponents()
    {
        initTimeoutComponent();

        // CC-Request-Type
        ccRequestTypeTF = new RequestTypeField();
        String tip = "Defines the request type";
        addLabelAndComponent("ccRequestType", "CC Request Type", tip, ccRequestTypeTF, false, 0.0);
        
        // CC-Request-Number
        ccRequestNumberTF = new JTextField(20);
        tip = "Defines the request number";
        addLabelAndComponent("ccRequestNumber", "CC Request Number", tip, ccRequestNumberTF,
                false, 0.0);        
        
        initSessionIdComponent();
        initDefaultComponents();
    }

    protected void initTaskParameter(TaskParameter taskParameter)
    {
        if (taskParameter.getName().equals("ccRequestType"))
        {
            // Requires a non-null value, since toString is called on it. A name outside the list
            // is still shown because the combo box is editable.
            ccRequestTypeTF.setValue(taskParameter.getValue().toString());
        }        
        else if (taskParameter.getName().equals("ccRequestNumber"))
        {
            ccRequestNumberTF.setText(taskParameter.getValue().toString());
        }        
        else
        {
            initDefaultParameters(taskParameter);
        }
    }

    protected void applyTaskParameter(TaskParameter taskParameter)
    {
        if (taskParameter.getName().equals("ccRequestType"))
        {
            taskParameter.setValue(ccRequestTypeTF.getValue());
        }        
        else if (taskParameter.getName().equals("ccRequestNumber"))
        {
            // The number goes back as the raw typed text, with no check that it parses as an
            // integer.
            taskParameter.setValue(ccRequestNumberTF.getText());
        }        
        else
        {
            applyDefaultParameters(taskParameter);
        }

    }

    static class RequestTypeField extends JComboBox
    {
        private static final String[] ITEMS = { "INITIAL_REQUEST", "UPDATE_REQUEST", "TERMINATION_REQUEST", "EVENT_REQUEST" };

        public RequestTypeField()
        {
            super(ITEMS);
            // Editable so that a numeric code can be typed. The task treats a value whose first
            // character is a digit as a number instead of a name.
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
