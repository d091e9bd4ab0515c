/*
 * Swing editor for the ACR task parameters. initComponents creates the record type and record
 * number fields alongside the shared timeout, session id and default components. initTaskParameter
 * copies each stored parameter into its field, applyTaskParameter copies it back, and both send
 * any other name to the base class. The name strings used here must match the property names in
 * the BeanInfo.
 */
package com.brinoro.task.tasks.diameter.Rf;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskParameterEditor;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import se.pureit.swing.util.PureSwingUtil;

public class DiameterSendRfACRTaskParameterEditor
    extends AbstractDiameterTaskParameterEditor
{        
    private RecordTypeField recordTypeField;
    private JTextField recordNumberTF;

    protected void initComponents() {
	initTimeoutComponent();       
        recordTypeField = new RecordTypeField();
        String tip = "Defines the record type";
        addLabelAndComponent("accRecordType", "Accounting Record Type", tip, recordTypeField, false, 0);
        recordNumberTF = new JTextField(20);
        tip = "Defines the record number";
        addLabelAndComponent("accRecordNumber", "Accounting Record Number", tip, recordNumberTF, false, 0);
        initSessionIdComponent();
        initDefaultComponents();
    }

    protected void initTaskParameter(TaskParameter taskParameter) {
        if (taskParameter.getName().equals("accRecordType"))
            recordTypeField.setValue(taskParameter.getValue().toString());
        else if (taskParameter.getName().equals("accRecordNumber"))
            recordNumberTF.setText(taskParameter.getValue().toString());
        else
            initDefaultParameters(taskParameter);
    }

    protected void applyTaskParameter(TaskParameter taskParameter) {
        if (taskParameter.getName().equals("accRecordType"))
            taskParameter.setValue(recordTypeField.getValue());
        else if (taskParameter.getName().equals("accRecordNumber"))
            taskParameter.setValue(recordNumberTF.getText());
        else
            applyDefaultParameters(taskParameter);
    }

    /**
     * An editable combo box: the four names are offered, but any text, such as a numeric "2", can
     * be entered. setValue shows a value even when it is not in the list.
     */
    static class RecordTypeField
        extends JComboBox
    {
        private final static String[] ITEMS = {"START", "INTERIM", "STOP", "EVENT"};
        
        public RecordTypeField() {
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
