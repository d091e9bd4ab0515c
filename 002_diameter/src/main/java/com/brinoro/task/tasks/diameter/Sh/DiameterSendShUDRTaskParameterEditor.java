/*
 * Swing editor for the Sh UDR task's parameters. It builds its components through the base class's
 * initComponents with three flags, and hands every parameter's loading and storing to the base
 * class.
 */
package com.brinoro.task.tasks.diameter.Sh;

import com.brinoro.task.model.TaskParameter;

import javax.swing.JTextField;

public class DiameterSendShUDRTaskParameterEditor extends AbstractShTaskParameterEditor
{
    private JTextField userNameTF;


    @Override
    protected void initComponents()
    {
    	initComponents(false, true, false);
    }

    @Override
    protected void initTaskParameter(TaskParameter taskParameter)
    {
        initDefaultParameters(taskParameter);
    }

    @Override
    protected void applyTaskParameter(TaskParameter taskParameter)
    {
        applyDefaultParameters(taskParameter);
    }
}
