/*
 * Swing editor for the RAR task. initComponents adds an editable specific action combo box after
 * the timeout component and before the session id and default components. initTaskParameter and
 * applyTaskParameter move the specificAction value between the parameter and the box, and pass
 * every other parameter to the base class.
 */
package com.brinoro.task.tasks.diameter.Rx;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import javax.swing.JComboBox;

import se.pureit.swing.util.PureSwingUtil;

public class DiameterSendRxRARTaskParameterEditor
    extends AbstractDiameterTaskParameterEditor
{        
    private SpecificActionField specificActionTF;

    protected void initComponents() {
        initTimeoutComponent();       
        specificActionTF = new SpecificActionField();
        String tip = "Defines the Specific Action";
        addLabelAndComponent("specificAction", "Specific Action", tip, specificActionTF, false, 0);
        initSessionIdComponent();
        initDefaultComponents();
    }

    protected void initTaskParameter(TaskParameter taskParameter) {
        if (taskParameter.getName().equals("specificAction"))
            specificActionTF.setValue(taskParameter.getValue().toString());
        else
            initDefaultParameters(taskParameter);
    }

    protected void applyTaskParameter(TaskParameter taskParameter) {
        if (taskParameter.getName().equals("specificAction"))
            taskParameter.setValue(specificActionTF.getValue());
        else
            applyDefaultParameters(taskParameter);
    }

    /**
     * The box lists eleven action names but is editable, so a number or another name can be typed.
     * The task resolves numbers with parseInt and names with the Specific-Action enum lookup.
     */
    static class SpecificActionField
        extends JComboBox
    {
        private final static String[] ITEMS = {
            "SERVICE_INFORMATION_REQUEST", 
            "CHARGING_CORRELATION_EXCHANGE", 
            "INDICATION_OF_LOSS_OF_BEARER", 
            "INDICATION_OF_RECOVERY_OF_BEARER", 
            "INDICATION_OF_RELEASE_OF_BEARER", 
            "INDICATION_OF_ESTABLISHMENT_OF_BEARER", 
            "IP-CAN_CHANGE", 
            "INDICATION_OF_OUT_OF_CREDIT", 
            "INDICATION_OF_SUCCESSFUL_RESOURCES_ALLOCATION", 
            "INDICATION_OF_FAILED_RESOURCES_ALLOCATION", 
            "INDICATION_OF_LIMITED_PCC_DEPLOYMENT"};
        
        public SpecificActionField() {
            super(ITEMS);
            setEditable(true);
        }
        
        /**
         * On an editable box, setSelectedItem shows the value even when it is not one of the
         * items, so a stored number or unlisted name still appears.
         */
        public void setValue(String val) {
            setSelectedItem(val);
        }
        
        public String getValue() {
            return PureSwingUtil.getJComboBoxValue(this);
        }
    }
}
