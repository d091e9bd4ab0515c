/*
 * Describes DiameterSendRxAARTask to the bean tooling. getPropertyDescriptors registers the shared
 * session id, AVP and expected result code parameters, and seeds the AVP parameter with a sample
 * media and subscription set from getDefaultAvps. getBeanDescriptor supplies the short and long
 * descriptions.
 */
package com.brinoro.task.tasks.diameter.Rx;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.tasks.diameter.impl.AbstractDiameterTaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class DiameterSendRxAARTaskBeanInfo
    extends AbstractDiameterTaskBeanInfo
{

    private static final Class beanClass = DiameterSendRxAARTask.class;

    public PropertyDescriptor[] getPropertyDescriptors() {
        addSessionIdParameter(beanClass);
        addAVPs(beanClass, getDefaultAvps());
        addExpectedResultCodesParameter(beanClass);
        return getBeanProperties();
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Diameter client task to send Diameter Rx AAR message");
        bd.setValue("classInfo",
                "Task to send AAR message to server. The task will send an AAR message\n" +
                "\nand wait for AAA message.\n" +
                "\nThe following AVPs are generated based on parameters and what's defined using\n" +
                "DiameterClientInitTask: Session-Id, Authentication-Application-Id, Origin-Host,\n" +
                "Origin-Realm, Destination-Realm and Destination-Host.\n" +
                "\nThe received AAA message will be saved in text format, to allow validation and/or \n" +
                "extract of information from the AAA using any standard utility tasks.\n\n" +
                "\n");
        return bd;
    }
    
    /**
     * Builds the sample AVP list. Keys repeat, so one key carries several entries, and the <10415>
     * in the key is the vendor id. Each value lists child AVP names and a final value, separated
     * by colons. The two flow descriptions use ports 8000 and 8001, and the codec data names port
     * 8000.
     */
    private static KeyValueVector getDefaultAvps() {
        KeyValueVector kvv = new KeyValueVector();
        kvv.addKeyValue("Media-Component-Description <10415>", "Media-Component-Number:1");
        kvv.addKeyValue("Media-Component-Description <10415>", "Media-Sub-Component:Flow-Number:1");
        kvv.addKeyValue("Media-Component-Description <10415>", "Media-Sub-Component:Flow-Description:permit out ip from 127.0.0.1  to 127.0.0.1 8000 ");
        kvv.addKeyValue("Media-Component-Description <10415>", "Media-Sub-Component:Flow-Description:permit out ip from 127.0.0.1  to 127.0.0.1 8001 ");
        kvv.addKeyValue("Media-Component-Description <10415>", "Media-Type:AUDIO");
        kvv.addKeyValue("Media-Component-Description <10415>", "Flow-Status:ENABLED");
        // The doubled backslash in the source leaves a literal backslash followed by n in the
        // value, not a line break.
        kvv.addKeyValue("Media-Component-Description <10415>", "Codec-Data:uplink\\noffer\\nm=audio 8000 RTP/AVP 0");
        kvv.addKeyValue("Subscription-Id", "Subscription-Id-Type:END_USER_SIP_URI");
        kvv.addKeyValue("Subscription-Id", "Subscription-Id-Data:<sip:bob@ims.test>");
        return kvv;
    }
}
