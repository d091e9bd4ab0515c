/*
 * Builds a fixed text snapshot of a Diameter message. The constructor computes the Result-Code,
 * error flag and printable dump once, and the getters only return those stored values. The dump
 * lists header fields one per line, then each AVP indented two spaces per nesting level, with
 * grouped AVPs expanded recursively.
 */
package com.brinoro.task.tasks.diameter.impl;

import com.brinoro.diameter.Avp;
import com.brinoro.diameter.AvpSet;
import com.brinoro.diameter.DiameterUtil;
import com.brinoro.diameter.impl.AvpDataException;
import com.brinoro.diameter.impl.dictionary.Dictionary;
import com.brinoro.diameter.message.DiameterMessage;

/**
 * Represents a textual view of a Diameter message.
 */
public class DiameterTextMessage {

	/**
	 * 0 when no message was given, -1 when the Result-Code is absent or unreadable.
	 */
	private final long resultCode;
	private final boolean isError;
	private final boolean isRequest;

	private final String asString;

	/**
	 * Constructs a DiameterTextMessage from a DiameterMessage.
	 *
	 * @param message   the DiameterMessage
	 * @param isRequest true if the DiameterMessage is a request
	 * @param dict	  the used Diameter dictionary
	 */
	public DiameterTextMessage(DiameterMessage message,
							   boolean isRequest,
							   Dictionary dict) {
		resultCode = getResultCode(message);
		isError = message != null && message.isError();
		this.isRequest = isRequest;
		asString = messageToString(message, dict);
	}

	public long getResultCode() {
		return resultCode;
	}

	public boolean isError() {
		return isError;
	}

	public boolean isRequest() {
		return isRequest;
	}

	@Override
	public String toString() {
		return asString;
	}

	private long getResultCode(DiameterMessage message) {
		if (message == null) {
			return 0;
		}

		// A missing AVP set, a missing Result-Code and a decode failure all give -1, keeping 0 for
		// the null-message case.
		AvpSet messageAvps = message.getAvps();

		if (messageAvps != null) {
			// 268 = Result-Code AVP
			Avp avp = messageAvps.getAvp(268);
			if (avp != null) {
				try {
					return avp.getUnsigned32();
				} catch (AvpDataException e) {
					return -1;
				}
			} else {
				return -1;
			}
		}

		return -1;
	}

	private static String messageToString(DiameterMessage message, Dictionary dict) {
		// A null message gives an empty dump.
		if (message == null) {
			return "";
		}

		String cmdCodeName = DiameterUtil.getCommandName(message, dict);

		StringBuilder sb = new StringBuilder();
		sb.append("Version: ").append(message.getVersion()).append('\n');
		// Flags print in hex without a prefix, e.g. 128 appears as "80".
		sb.append("Flags: ").append(Integer.toHexString(message.getFlags())).append('\n');
		sb.append("Command Code: ").append(message.getCommandCode());
		// With no name from the dictionary, only the numeric code is printed.
		if (cmdCodeName != null) {
			sb.append(" (").append(cmdCodeName).append(")");
		}
		sb.append('\n');
		sb.append("Application Id: ").append(message.getApplicationId()).append('\n');
		sb.append("Hop-By-Hop Identifier: ").append(message.getHopByHopIdentifier()).append('\n');
		sb.append("End-To-End Identifier: ").append(message.getEndToEndIdentifier()).append('\n');

		for (Avp avp : message.getAvps()) {
			appendAVP(sb, avp, 2, dict);
		}
		return sb.toString();
	}

	private static void appendAVP(StringBuilder sb, Avp avp, int level, Dictionary dict) {
		for (int i = 0; i < level; i++) {
			sb.append(' ');
		}

		// avpToString writes the AVP's own text and reports whether it is grouped.
		boolean isGrouped = DiameterUtil.avpToString(avp, sb, dict);
		sb.append('\n');

		if (isGrouped) {
			// Children of a top-level AVP sit at four spaces. If the group fails to decode, its
			// children are skipped but the parent's line stays.
			try {
				for (Avp subAvp : avp.getGrouped()) {
					appendAVP(sb, subAvp, level + 2, dict);
				}
			} catch (AvpDataException e) {
				// do nothing
			}
		}
	}
}
