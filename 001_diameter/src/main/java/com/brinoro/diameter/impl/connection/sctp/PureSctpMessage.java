/*
 * Holds one SCTP message payload with its stream number, payload protocol identifier, ordering
 * flag and time-to-live. One constructor takes explicit values for sending; the other wraps a
 * received MessageInfo and keeps it, so association, address and completeness can be read back
 * later. createOutgoing turns the stored fields into a MessageInfo aimed at either an association
 * or a socket address.
 */
package com.brinoro.diameter.impl.connection.sctp;

import com.sun.nio.sctp.Association;
import com.sun.nio.sctp.MessageInfo;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class PureSctpMessage {
	private final byte[] payload;
	private final int streamIdentifier;
	private final int ppid;
	private final boolean unordered;
	private long timeToLive = 0;
	private final MessageInfo msgInfo;
	
	public PureSctpMessage(int protocolIdentifier, int streamIdentifier, boolean unordered, long timeToLive, byte[] payload) {
		this.payload = payload;
		this.ppid = protocolIdentifier;
		this.streamIdentifier = streamIdentifier;
		this.unordered = unordered;
		this.timeToLive = timeToLive;
		this.msgInfo = null;
	}
	
	/**
	 * msgInfo must be non-null; its stream, protocol id, ordering and time-to-live are copied into
	 * fields when the object is built.
	 */
	public PureSctpMessage(MessageInfo msgInfo, byte[] payload) {
		this.payload = payload;
		this.streamIdentifier = msgInfo.streamNumber();
		this.ppid = msgInfo.payloadProtocolID();
		this.unordered = msgInfo.isUnordered();
		this.timeToLive = msgInfo.timeToLive();
		this.msgInfo = msgInfo;
	}
	
	public int getStreamIdentifier() {
		return streamIdentifier;
	}

	public int getProtocolIdentifier() {
		return ppid;
	}

	public boolean isUnordered() {
		return unordered;
	}
	
	public long getTimeToLive() {
		return timeToLive;
	}

	public MessageInfo getMessageInfo() {
		return msgInfo;
	}

	public MessageInfo createOutgoing(Association association) {
		MessageInfo mi = MessageInfo.createOutgoing(association, null, streamIdentifier);
		return createOutgoing(mi);
	}
	
	public MessageInfo createOutgoing(InetSocketAddress address) {
		MessageInfo mi = MessageInfo.createOutgoing(address, streamIdentifier);
		return createOutgoing(mi);
	}

	/**
	 * Sets the stream number again after the factory call, then the protocol id, ordering and
	 * time-to-live, and returns the same MessageInfo it was given.
	 */
	private MessageInfo createOutgoing(MessageInfo mi) {
		mi.payloadProtocolID(ppid);
		mi.streamNumber(streamIdentifier);
		mi.unordered(unordered);
		mi.timeToLive(timeToLive);
		
		return mi;
	}
	
	public byte[] getPayload() {
		return payload;
	}

	public Association getAssociation(){
		if(msgInfo != null)
			return msgInfo.association();
		return null;
	}
	
	public SocketAddress getAddress() {
		if(msgInfo != null)
			return msgInfo.address();
		return null;
	}

	/**
	 * A message built for sending has no MessageInfo and counts as complete; a received one
	 * reports whether the whole message was read.
	 */
	public boolean isComplete() {
		if(msgInfo != null)
			return msgInfo.isComplete();
		return true;
	}

	@Override
	public String toString() {
		String info = "{streamIdentifier=" + streamIdentifier + ", protocolIdentifier=" + ppid +
		", unordered=" + unordered + ", timeToLive=" + timeToLive +
		", data=" + this.getDataToString();
		
		if (msgInfo != null && msgInfo.association() != null)
			info += ", association=" + SctpUtil.toString(msgInfo.association());
		
		info += '}';
		return info;
	}

	// **************** PRIVATE METHODS
	private String getDataToString() {
		// A payload of 64 bytes or more is cut to its first 64, giving 128 hex characters followed
		// by "..."; a 10-byte payload prints all 20 characters.
		if(payload.length < 64)
			return bytesToHex(payload, payload.length);
		else
			return bytesToHex(payload, 64) + "...";
	}
	
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Each byte becomes two characters, high nibble then low, so 0x3C gives '3' then 'C'; the mask
	 * with 0xFF keeps negative bytes in 0..255 so both indexes stay within hexArray.
	 */
	private static String bytesToHex(byte[] bytes, int len) {
	    char[] hexChars = new char[len * 2];
	    for ( int j = 0; j < len; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
}
