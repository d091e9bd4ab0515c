/*
 * Describes the ACR task's editable properties and help text for JavaBeans introspection.
 * getPropertyDescriptors registers the record type (default START) and record number (default 1),
 * then the session id, AVP and expected result code parameters, and returns what the base class
 * collected. getBeanDescriptor supplies a short description and longer class help.
 */
package com.brinoro.task.tasks.diameter.Rf;

import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class DiameterSendRfACRTaskBeanInfo
    extends AbstractDiameterTaskBeanInfo
{

    private static final Class beanClass = DiameterSendRfACRTask.class;

    public PropertyDescriptor[] getPropertyDescriptors() {

        // The property names must match the task's getter and setter names, since introspection
        // pairs them by name.
        addTaskParameter(beanClass,
                         "accRecordType",
                         "Accounting Record Type",
                         "Defines the record type: START, INTERIM, STOP or EVENT.",
                         "START");
        addTaskParameter(beanClass,
                         "accRecordNumber",
                         "Accounting Record Number",
                         "Defines the accounting record number.",
                         1);
        addSessionIdParameter(beanClass);
        addAVPs(beanClass);
        addExpectedResultCodesParameter(beanClass);
        return getBeanProperties();
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Diameter client task to send Diameter RF ACR message");
        // The help lists which AVPs the task generates from its parameters and from the client
        // init task, and says the ACA is saved as text.
        bd.setValue("classInfo",
                "Task to send ACR message to server. The task will send an ACR message\n" +
                "\nand wait for ACA message.\n" +
                "\nThe following AVPs are generated based on parameters and what's defined using\n" +
                "DiameterClientInitTask: Session-Id, Origin-Host, Origin-Realm, Destination-Realm,\n" +
                "Accounting-Record-Type, Accounting-Record-Number and Accounting-Application-Id.\n" +
                "\nThe received ACA message will be saved in text format, to allow validation and/or \n" +
                "extract of information from the ACA using any standard utility tasks.\n\n" +
                "\n");
        return bd;
    }
}
