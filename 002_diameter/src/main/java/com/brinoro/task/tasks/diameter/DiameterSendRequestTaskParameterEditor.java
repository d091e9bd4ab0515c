/*
 * Swing editor for DiameterSendRequestTask. initComponents adds the timeout field, text fields for
 * the command code and application id, a proxiable checkbox, the session id component and the
 * shared components. initTaskParameter and applyTaskParameter match parameters by name and copy
 * each of the three request-specific values between its TaskParameter and its widget. Any other
 * name goes to the inherited default handlers.
 */
package com.brinoro.task.tasks.diameter;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class DiameterSendRequestTaskParameterEditor extends AbstractDiameterTaskParameterEditor {
    
    private JTextField commandCodeTF;
    private JTextField appIdTF;
    private JCheckBox proxiableCB;
    private JTextField sessionIdTF;

    @Override
    protected void initComponents() {

        initTimeoutComponent();

        commandCodeTF = new JTextField(20);
        String tip = "Diameter Command Code";
        addLabelAndComponent("commandCode", "Command Code", tip, commandCodeTF, false, 0.0);
        
        appIdTF = new JTextField(20);
        tip = "Diameter Application Id";
        addLabelAndComponent("appId", "Application Id", tip, appIdTF, false, 0.0);
        
        proxiableCB = new JCheckBox();
        tip = "If set, the 'P' bit in the Command Flags is set,\n" +
                "indicating that the message is proxiable";
        addLabelAndComponent("proxiable", "Proxiable", tip, proxiableCB, false, 0.0);
        
        initSessionIdComponent();
        initDefaultComponents();
    }

    @Override
    protected void initTaskParameter(TaskParameter taskParameter) {
        
        if (taskParameter.getName().equals("commandCode")) {
            // getValue() must be non-null; the default 271 appears as "271".
            commandCodeTF.setText(taskParameter.getValue().toString());
        } else if (taskParameter.getName().equals("appId")) {
            appIdTF.setText(taskParameter.getValue().toString());
        } else if (taskParameter.getName().equals("proxiable")) {
            // The cast needs a Boolean value, which the BeanInfo default false provides.
            proxiableCB.setSelected((Boolean)taskParameter.getValue());
        } else {
            initDefaultParameters(taskParameter);
        }
    }

    @Override
    protected void applyTaskParameter(TaskParameter taskParameter) {

        if (taskParameter.getName().equals("commandCode")) {
            // Stored as raw text, for example "271", not as an Integer; the same holds for appId
            // below.
            taskParameter.setValue(commandCodeTF.getText());
        } else if (taskParameter.getName().equals("appId")) {
            taskParameter.setValue(appIdTF.getText());
        } else if (taskParameter.getName().equals("proxiable")) {
            // isSelected autoboxes to Boolean, which lets the cast in initTaskParameter read it
            // back.
            taskParameter.setValue(proxiableCB.isSelected());
        } else {
            applyDefaultParameters(taskParameter);
        }
    }
}
