package com.brinoro.task.tasks.diameter.S6b;

import com.brinoro.task.tasks.diameter.SWm.DiameterSendSWmTaskParameterEditor;

public class DiameterSendS6bTaskParameterEditor extends
                DiameterSendSWmTaskParameterEditor {

    /**
     * Same fields as the SWm editor. Only the command label and its tooltip say S6b.
     */
    protected void initComponents() {
        initComponents("S6b");
    }


}
