/*
 * Converts Diameter AVPs between key/value vectors, DiameterTextAvp lists or arrays, and
 * dictionary-resolved AvpSets. Keys may carry a vendor id as "Name <vendorId>". The kvv readers
 * parse it out, and avpListToKvv writes it back for non-zero vendors, so the two directions
 * round-trip. The createAndOverrideAvpSet overloads build a set through createAvpSet and merge it
 * into the message's AVPs by code.
 */
package com.brinoro.task.tasks.diameter.impl;

import com.brinoro.diameter.Avp;
import com.brinoro.diameter.AvpSet;
import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.impl.dictionary.AvpStringUtil;
import com.brinoro.diameter.impl.dictionary.Dictionary;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.task.api.KeyValueVector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Util class for working with Diameter tasks.
 */
public class DiameterTaskUtil {

	/**
	 * Converts a KeyValueVector to a List of DiameterTextAvp.
	 *
	 * @param kvv the KeyValueVector
	 * @return list of Diameter AVPs
	 */
	public static List<DiameterTextAvp> kvvToAvpList(KeyValueVector kvv) {
		List<DiameterTextAvp> list = new ArrayList<>();

		// Keys and values are cast to String, so any other type in the vector throws
		// ClassCastException.
		for (int i = 0, max = kvv.size(); i < max; i++) {
			String name = (String) kvv.keyAt(i);
			long vendorId = 0L;

			// Example: "Session-Id <10415>" gives vendorId 10415 and name "Session-Id"; the minus
			// one drops the space before '<'. A '<' with no later '>' makes substring throw, and a
			// non-numeric id throws NumberFormatException.
			if (name.indexOf('<') != -1) {
				// extract the vendorId
				vendorId = Long.valueOf(name.substring(name.indexOf('<') + 1, name.indexOf('>')));
				name = name.substring(0, name.indexOf('<') - 1);
			}

			list.add(new DiameterTextAvp(name, (String) kvv.valueAt(i), vendorId));
		}
		return list;
	}

	/**
	 * Converts a list of DiameterTextAvp to a KeyValueVector.
	 *
	 * @param list		the list of AVPs
	 * @param correctKVV the KeyValueVector to fill
	 */
	public static void avpListToKvv(List<DiameterTextAvp> list, KeyValueVector correctKVV) {
		// Earlier entries are discarded, so the vector ends up holding only this list's AVPs, in
		// list order.
		correctKVV.removeAllElements();
		for (DiameterTextAvp avp : list) {
			String key = avp.getName();
			long vendorId = avp.getVendorId();

			// Vendor 0 is written as a bare name, matching the parsers' default of 0 when no '<'
			// is present.
			if (vendorId != 0) {
				key = key + " <" + vendorId + '>';
			}

			correctKVV.addKeyValue(key, avp.getValue());
		}
	}

	/**
	 * Creates an AvpSet from a KeyValueVector.
	 */
	public static AvpSet createAvpSet(KeyValueVector kvv, Dictionary dict) throws DiameterException {
		AvpSet avps = new AvpSet();
		for (int i = 0, max = kvv.size(); i < max; i++) {
			long vendorId = 0L;
			String name = (String) kvv.keyAt(i);

			// Same vendor-id parsing as kvvToAvpList; name resolution against the dictionary
			// happens in addAvp.
			if (name.indexOf('<') != -1) {
				// extract the vendorId
				vendorId = Long.valueOf(name.substring(name.indexOf('<') + 1, name.indexOf('>')));
				name = name.substring(0, name.indexOf('<') - 1);
			}

			AvpStringUtil.addAvp(avps, name, (String) kvv.valueAt(i), vendorId, dict);
		}
		return avps;
	}

	/**
	 * Creates an AvpSet from an array of DiameterTextAvp.
	 */
	public static AvpSet createAvpSet(DiameterTextAvp[] avpArray, Dictionary dict) throws DiameterException {
		AvpSet avps = new AvpSet();
		// A null or empty array gives an empty set rather than an error.
		if (avpArray != null && avpArray.length > 0) {
			for (DiameterTextAvp avp : avpArray) {
				AvpStringUtil.addAvp(avps, avp.getName(), avp.getValue(), avp.getVendorId(), dict);
			}
		}
		return avps;
	}

	public static void createAndOverrideAvpSet(DiameterMessage message, KeyValueVector body, Dictionary dict) throws DiameterException {
		// A null or empty body leaves the message's AVPs untouched.
		if (body != null && body.size() > 0) {
			AvpSet originAvps = message.getAvps();
			// Keyed by code only, ignoring vendor id; built once before merging, so two body AVPs
			// with a new code are both appended.
			Map<Integer, Avp> originAvpMap = new HashMap<>();
			for (Avp avp : originAvps){
				originAvpMap.put(avp.getCode(), avp);
			}

			AvpSet addAvps = DiameterTaskUtil.createAvpSet(body, dict);
			for (Avp addAvp : addAvps){
				// Codes already present go through addOrReplaceAvp; new codes are appended.
				if (originAvpMap.get(addAvp.getCode()) != null){
					originAvps.addOrReplaceAvp(addAvp);
				} else {
					originAvps.addAvp(addAvp);
				}
			}
		}
	}

	public static void createAndOverrideAvpSet(DiameterMessage message, DiameterTextAvp[] body, Dictionary dict) throws DiameterException {
		if (body != null && body.length > 0) {
			AvpSet originAvps = message.getAvps();
			Map<Integer, Avp> originAvpMap = new HashMap<>();
			for (Avp avp : originAvps){
				originAvpMap.put(avp.getCode(), avp);
			}

			AvpSet addAvps = DiameterTaskUtil.createAvpSet(body, dict);
			for (Avp addAvp : addAvps){
				if (originAvpMap.get(addAvp.getCode()) != null){
					originAvps.addOrReplaceAvp(addAvp);
				} else {
					originAvps.addAvp(addAvp);
				}
			}
		}
	}
}
