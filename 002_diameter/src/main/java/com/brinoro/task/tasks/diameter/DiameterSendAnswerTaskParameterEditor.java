/*
 * Swing editor for DiameterSendAnswerTask. initComponents lays out the timeout field, a Result
 * Code text field and the shared fields. initTaskParameter and applyTaskParameter move the
 * resultCode value between its TaskParameter and the text field, and hand every other parameter
 * name to the inherited default handlers.
 */
package com.brinoro.task.tasks.diameter;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import javax.swing.JTextField;

public class DiameterSendAnswerTaskParameterEditor extends AbstractDiameterTaskParameterEditor {
    
    private JTextField resultCodeTF;

    @Override
    protected void initComponents() {

        initTimeoutComponent();

        resultCodeTF = new JTextField(20);
        String tip = "Result Code (used to define Result-Code AVP)";
        addLabelAndComponent("resultCode", "Result Code", tip, resultCodeTF, false, 0.0);

        initDefaultComponents();
    }

    @Override
    protected void initTaskParameter(TaskParameter taskParameter) {
        
        if (taskParameter.getName().equals("resultCode")) {
            // getValue() must be non-null. toString turns the default 2001 into the text "2001".
            resultCodeTF.setText(taskParameter.getValue().toString());
        } else {
            initDefaultParameters(taskParameter);
        }
    }

    @Override
    protected void applyTaskParameter(TaskParameter taskParameter) {

        if (taskParameter.getName().equals("resultCode")) {
            // Stored as the raw field text, for example the String "2001", not as an Integer.
            taskParameter.setValue(resultCodeTF.getText());
        } else {
            applyDefaultParameters(taskParameter);
        }
    }
}
