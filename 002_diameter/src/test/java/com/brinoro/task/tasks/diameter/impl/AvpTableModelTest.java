package com.brinoro.task.tasks.diameter.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinoro.task.api.KeyValueVector;

import org.junit.jupiter.api.Test;

/**
 * The AVP table of the parameter editors, filled as a paste fills a row: each cell gets its text.
 */
class AvpTableModelTest {

    @Test
    void pastedRowKeepsItsVendorId() {
        AbstractDiameterTaskParameterEditor.AvpModel model = new AbstractDiameterTaskParameterEditor.AvpModel();
        model.addRow();
        String[] pasted = "Ericsson-Digest-HA2\tXXXXX\t193".split("\t");
        for (int col = 0; col < pasted.length; col++) {
            model.setValueAt(pasted[col], 0, col);
        }
        KeyValueVector avps = new KeyValueVector();
        DiameterTaskUtil.avpListToKvv(model.getAvpList(), avps);
        assertEquals("Ericsson-Digest-HA2 <193>", avps.keyAt(0));
        assertEquals("XXXXX", avps.valueAt(0));
    }
}
