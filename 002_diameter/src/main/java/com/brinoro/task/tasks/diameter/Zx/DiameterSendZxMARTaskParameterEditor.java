/*
 * Swing editor for the Zx MAR task. initComponents lays out a timeout field, an editable combo box
 * for the authentication scheme, a text field for the public identity, the session id field and
 * the shared AVP and expected-code components. initTaskParameter and applyTaskParameter move the
 * scheme and identity parameters between the task and these widgets by name. Every other parameter
 * is left to the base class.
 */
package com.brinoro.task.tasks.diameter.Zx;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import se.pureit.swing.util.PureSwingUtil;

public class DiameterSendZxMARTaskParameterEditor extends AbstractDiameterTaskParameterEditor
{
    /**
     * Combo box holding the scheme, read and written as a String through SchemeField's own
     * setValue and getValue.
     */
    private SchemeField schemeTF;
    private JTextField identityTF;

    @Override
    protected void initComponents()
    {
        // Timeout
        initTimeoutComponent();
        
        // scheme        
        schemeTF = new SchemeField();
        String tip = "SIP-Authentication-Scheme AVP value";
        // The key scheme must match the bean property name so that the init and apply methods
        // below can find it.
        addLabelAndComponent("scheme", "Authentication Scheme", tip, schemeTF, false, 0.0);

        // identity        
        identityTF = new JTextField(20);
        tip = "Public-Identity AVP value";
        // The key identity must likewise match the bean property name.
        addLabelAndComponent("identity", "Public Identity", tip, identityTF, true, 0.0);

        // Session ID
        initSessionIdComponent();

        // AVPs and Expected Codes
        initDefaultComponents();
    }

    @Override
    protected void initTaskParameter(TaskParameter taskParameter)
    {
        // Parameters are matched by name; anything other than scheme or identity goes to the base
        // class.
        if (taskParameter.getName().equals("scheme"))
        {
            schemeTF.setValue(taskParameter.getValue().toString());
        }
        else if (taskParameter.getName().equals("identity"))
        {
            identityTF.setText(taskParameter.getValue().toString());
        }
        else
        {
            initDefaultParameters(taskParameter);
        }
    }

    @Override
    protected void applyTaskParameter(TaskParameter taskParameter)
    {
        if (taskParameter.getName().equals("scheme"))
        {
            // Stored through SchemeField.getValue, which gets the combo box's current value from
            // PureSwingUtil.
            taskParameter.setValue(schemeTF.getValue());
        }
        else if (taskParameter.getName().equals("identity"))
        {
            taskParameter.setValue(identityTF.getText());
        }
        else
        {
            applyDefaultParameters(taskParameter);
        }
    }
    

    /**
     * Combo box that offers Digest and SSO but still accepts any typed scheme. Its String setValue
     * and getValue let the editor treat it like a text field.
     */
    static class SchemeField extends JComboBox
    {
        private static final String[] ITEMS = {"Digest", "SSO"};
        
        public SchemeField()
        {
            super(ITEMS);
            // Editable, so a scheme outside ITEMS can be typed in.
            setEditable(true);
        }
        
        public void setValue(String val)
        {
            // On an editable box, setSelectedItem also accepts a value not in ITEMS, such as a
            // scheme loaded from a saved task.
            setSelectedItem(val);
        }
        
        public String getValue()
        {
            return PureSwingUtil.getJComboBoxValue(this);
        }
    }
}
