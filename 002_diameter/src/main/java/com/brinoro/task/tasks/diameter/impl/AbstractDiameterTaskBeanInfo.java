/*
 * Registers the diameter task's bean parameters through the inherited addTaskParameter, passing
 * each parameter's property name, display label, description and default value. Each subclass's
 * BeanInfo calls only the helpers for the parameters its task supports; addAVPs without a default
 * uses a new empty KeyValueVector.
 */
package com.brinoro.task.tasks.diameter.impl;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.TaskBeanInfo;

/**
 * Base BeanInfo class for tasks.
 */
public abstract class AbstractDiameterTaskBeanInfo extends TaskBeanInfo {
    
    protected void addSessionIdParameter( Class beanClass ) {
        addTaskParameter( beanClass, "sessionId", "Session ID",
            "Session Id. Leave empty for default session handling.", "" );
    }

    protected void addAVPs( Class beanClass ) {
        
        addAVPs( beanClass, new KeyValueVector() );
    }

    /**
     * The property name "AVPs" must match the getAVPs/setAVPs pair on the task bean.
     */
    protected void addAVPs( Class beanClass, KeyValueVector def ) {
        
            addTaskParameter( beanClass, "AVPs", "AVPs",
                    "Attribute-Value pairs",
                    def );
    }

    protected void addExpectedResultCodesParameter( Class beanClass ) {
        
        addTaskParameter( beanClass, "expectedResultCodes", "Expected Result Codes",
                "Comma separated list of valid status codes. Empty value means accept answer message where error bit not set",
                "" );
    }

}
