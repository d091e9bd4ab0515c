/*
 * Swing editor for the Zh MAR task. initComponents builds a timeout field, a User Name text field,
 * a session id field and the shared AVP and expected-code components. initTaskParameter then
 * copies each stored parameter into its field, and applyTaskParameter writes the field back.
 * userName is handled here and every other name in the base class.
 */
package com.brinoro.task.tasks.diameter.Zh;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import javax.swing.JTextField;

public class DiameterSendZhMARTaskParameterEditor extends AbstractDiameterTaskParameterEditor
{
    private JTextField userNameTF;

    @Override
    protected void initComponents()
    {
        // Timeout
        initTimeoutComponent();
        
        // User Name        
        userNameTF = new JTextField(20);
        String tip = "User-Name AVP value";
        // The key userName must match the parameter name registered in the bean info so that both
        // init and apply can find it.
        addLabelAndComponent("userName", "User Name", tip, userNameTF, true, 0.0);

        // Session ID
        initSessionIdComponent();

        // AVPs and Expected Codes
        initDefaultComponents();
    }

    @Override
    protected void initTaskParameter(TaskParameter taskParameter)
    {
        // Only the userName parameter is handled here; any other name falls through to the base
        // class.
        if (taskParameter.getName().equals("userName"))
        {
            userNameTF.setText(taskParameter.getValue().toString());
        }
        else
        {
            initDefaultParameters(taskParameter);
        }
    }

    @Override
    protected void applyTaskParameter(TaskParameter taskParameter)
    {
        if (taskParameter.getName().equals("userName"))
        {
            taskParameter.setValue(userNameTF.getText());
        }
        else
        {
            applyDefaultParameters(taskParameter);
        }
    }
}
