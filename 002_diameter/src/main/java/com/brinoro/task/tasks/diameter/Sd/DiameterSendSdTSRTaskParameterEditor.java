package com.brinoro.task.tasks.diameter.Sd;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import javax.swing.JTextField;

/**
 * Swing editor with only the common components. Every parameter is read and written through the
 * default handling.
 */
public class DiameterSendSdTSRTaskParameterEditor extends AbstractDiameterTaskParameterEditor {

    private JTextField sessionIdTF;

    @Override
    protected void initComponents() {

        // We create different components based on parameter name
        initTimeoutComponent();
        initSessionIdComponent();

        initDefaultComponents();
    }

    @Override
    protected void initTaskParameter(TaskParameter taskParameter) {
        initDefaultParameters(taskParameter);
    }

    @Override
    protected void applyTaskParameter(TaskParameter taskParameter) {
        applyDefaultParameters(taskParameter);
    }
}
