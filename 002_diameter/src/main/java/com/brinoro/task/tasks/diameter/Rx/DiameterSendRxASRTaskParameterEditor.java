/*
 * Swing editor for the ASR task. initComponents adds an editable abort cause combo box between the
 * shared timeout component and the session id component. initTaskParameter and applyTaskParameter
 * move the abortCause value between the parameter and the box, and pass every other parameter to
 * the base class.
 */
package com.brinoro.task.tasks.diameter.Rx;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import javax.swing.JComboBox;

import se.pureit.swing.util.PureSwingUtil;

public class DiameterSendRxASRTaskParameterEditor
    extends AbstractDiameterTaskParameterEditor
{        
    private AbortCauseField abortCauseTF;

    protected void initComponents() {
        initTimeoutComponent();
        abortCauseTF = new AbortCauseField();
        String tip = "Defines the Abort Cause";
        addLabelAndComponent("abortCause", "Abort Cause", tip, abortCauseTF, false, 0);
        initSessionIdComponent();
        initDefaultComponents();
    }

    protected void initTaskParameter(TaskParameter taskParameter) {
        if (taskParameter.getName().equals("abortCause"))
            abortCauseTF.setValue(taskParameter.getValue().toString());
        else
            initDefaultParameters(taskParameter);
    }

    protected void applyTaskParameter(TaskParameter taskParameter) {
        if (taskParameter.getName().equals("abortCause"))
            taskParameter.setValue(abortCauseTF.getValue());
        else
            applyDefaultParameters(taskParameter);
    }

    /**
     * The box is editable, so numbers or cause names outside the three listed can be typed.
     * getAbortCause in the task accepts either an integer with a leading digit or a name, which it
     * hands to the enum lookup.
     */
    static class AbortCauseField
        extends JComboBox
    {
        private final static String[] ITEMS = {"BEARER_RELEASED", "INSUFFICIENT_SERVER_RESOURCES", "INSUFFICIENT_BEARER_RESOURCES"};
        
        public AbortCauseField() {
            super(ITEMS);
            setEditable(true);
        }
        
        public void setValue(String val) {
            setSelectedItem(val);
        }
        
        public String getValue() {
            return PureSwingUtil.getJComboBoxValue(this);
        }
    }
}
