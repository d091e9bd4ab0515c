/*
 * Builds a request with flags, negative identifiers and a mix of plain, grouped, vendor-specific
 * and Unsigned32 AVPs. It marshals the request to bytes, unmarshals those bytes and checks that
 * the header fields and every AVP come back equal. The byte count also has to be a multiple of
 * four and equal to the message length the request reports after marshalling.
 */
package com.brinoro.diameter.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinoro.diameter.Avp;
import com.brinoro.diameter.AvpSet;
import com.brinoro.diameter.message.DiameterMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

class DiameterMarshallerTest {

    @Test
    void messageSurvivesMarshalAndUnmarshal() throws Exception {
        // Negative seeds must come back as the same unsigned identifiers.
        DiameterMessage msg = new DiameterMessage(272, 16777238L, (short) 0, -2L, -5L, new AvpSet());
        msg.setRequest(true);
        msg.setProxiable(true);
        msg.getAvps().addAvp(263, "host;1;2", true, false, false);
        AvpSet group = msg.getAvps().addGroupedAvp(443, true, false);
        group.addAvp(450, 0, true, false);
        group.addAvp(444, "12345", true, false, false);
        msg.getAvps().addAvp(1032, 1000, 10415L, false, false);
        // 4294967295 is the largest Unsigned32 and must not come back as -1.
        msg.getAvps().addAvp(258, 4294967295L, true, false, true);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DiameterMarshaller.marshalMessage(msg, new DataOutputStream(bytes));
        // Diameter pads every AVP to four bytes, so the whole message is aligned as well.
        assertEquals(0, bytes.size() % 4);
        assertEquals(bytes.size(), msg.getMessageLength());

        DiameterMessage back = DiameterMarshaller.unmarshalMessage(
                new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(msg.getFlags(), back.getFlags());
        assertTrue(back.isRequest() && back.isProxiable());
        assertEquals(272, back.getCommandCode());
        assertEquals(16777238L, back.getApplicationId());
        assertEquals(msg.getHopByHopIdentifier(), back.getHopByHopIdentifier());
        assertEquals(4294967291L, back.getEndToEndIdentifier());
        assertEquals("host;1;2", back.getSessionId());

        Avp[] sent = msg.getAvps().asArray();
        Avp[] received = back.getAvps().asArray();
        assertEquals(sent.length, received.length);
        // Compares code, vendor, M flag and raw bytes of each top-level AVP; the grouped AVP's raw
        // bytes also cover its members.
        for (int i = 0; i < sent.length; i++) {
            assertEquals(sent[i].getCode(), received[i].getCode());
            assertEquals(sent[i].getVendorId(), received[i].getVendorId());
            assertEquals(sent[i].isMandatory(), received[i].isMandatory());
            assertArrayEquals(sent[i].getRaw(), received[i].getRaw());
        }
        AvpSet groupBack = back.getAvps().getAvp(443).getGrouped();
        assertEquals(0, groupBack.getAvp(450).getInteger32());
        assertEquals("12345", groupBack.getAvp(444).getUTF8String());
        assertEquals(10415L, back.getAvps().getAvp(1032).getVendorId());
        assertEquals(4294967295L, back.getAvps().getAvp(258).getUnsigned32());
    }
}
