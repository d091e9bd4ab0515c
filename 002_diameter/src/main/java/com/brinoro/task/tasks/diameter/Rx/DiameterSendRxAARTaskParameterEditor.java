/*
 * Swing editor for the AAR task, which has no parameters of its own. It adds only the shared
 * timeout, session id and default components, and hands every parameter to the base class in both
 * directions.
 */
package com.brinoro.task.tasks.diameter.Rx;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

public class DiameterSendRxAARTaskParameterEditor
    extends AbstractDiameterTaskParameterEditor
{

    protected void initComponents() {
        initTimeoutComponent();       
        initSessionIdComponent();
        initDefaultComponents();
    }

    protected void initTaskParameter(TaskParameter taskParameter) {
        initDefaultParameters(taskParameter);
    }

    protected void applyTaskParameter(TaskParameter taskParameter) {
        applyDefaultParameters(taskParameter);
    }
}
