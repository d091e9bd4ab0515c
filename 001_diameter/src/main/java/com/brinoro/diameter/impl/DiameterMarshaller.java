/*
 * Converts Diameter messages to and from their wire form: a 20-byte header (version, length,
 * flags, command code, application id, hop-by-hop id and end-to-end id) followed by a run of AVPs.
 * Marshalling serializes the AVP set into a byte array first, so the total length is known before
 * the header is written. Grouped AVPs with empty raw data are filled by recursively marshalling
 * their grouped set. Unmarshalling reads and checks the header, then reads AVPs until the declared
 * length is used up. All integers are big-endian, as DataInput and DataOutput use.
 */
package com.brinoro.diameter.impl;

import com.brinoro.diameter.Avp;
import com.brinoro.diameter.AvpSet;
import com.brinoro.diameter.message.DiameterMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Serialize/deserialize Diameter message.
 */
public final class DiameterMarshaller {

    /**
     * Marshal DiameterMessage on given DataOutput.
     *
     * @param msg Diameter message object.
     * @param out DataOutput to write data on.
     * @throws IOException      IO exception.
     * @throws AvpDataException AVP data exception.
     */
    public static void marshalMessage(DiameterMessage msg, DataOutput out) throws IOException, AvpDataException {
        // AVPs are serialized first because the header's 24-bit length field must hold the full
        // message size; for example, 36 bytes of AVPs gives a length of 56.
        byte[] rawData = marshalAvpSet(msg.getAvps());

        msg.setMessageLength(20 + rawData.length);

        // Version 1 goes in the top byte of the first word and the length in its low 24 bits.
        int val = 0x01 << 24;
        val += 20 + rawData.length;
        out.writeInt(val);
        // Flags take the top byte of the second word and the command code its low 24 bits.
        val = msg.getFlags() << 24;
        val += msg.getCommandCode();
        out.writeInt(val);
        // toBytes writes only the low 32 bits of each identifier.
        out.write(toBytes(msg.getApplicationId()));
        out.write(toBytes(msg.getHopByHopIdentifier()));
        out.write(toBytes(msg.getEndToEndIdentifier()));
        out.write(rawData);
    }

    /**
     * Unmarshal DiameterMessage from given DataInput.
     *
     * @param in DataInput to read data from.
     * @return Diameter message.
     * @throws IOException      IO exception.
     * @throws AvpDataException AVP data exception.
     */
    public static DiameterMessage unmarshalMessage(DataInput in) throws IOException, AvpDataException {
        // readInt returns a signed value, so the mask and shift pick out the length and version
        // bytes from the word.
        long val = in.readInt();
        int len = (int) (val & 0xFFFFFF);
        short version = (short) (val >> 24);

        if (version != 0x01) {
            throw new AvpDataException("Illegal value of version " + version);
        }

        if (len < 20) {
            throw new AvpDataException("Illegal message length " + len);
        }

        val = in.readInt();
        short flags = (short) ((val >> 24) & 0xFF);

        int commandCode = (int) (val & 0xFFFFFF);

        // Shifting left and then unsigned right by 32 clears sign extension, so identifiers come
        // back as non-negative longs in 0 to 2^32-1.
        long applicationId = ((long) in.readInt() << 32) >>> 32;
        long hopByHopId = ((long) in.readInt() << 32) >>> 32;
        long endToEndId = ((long) in.readInt() << 32) >>> 32;

        // The AVP area is the declared length minus the 20-byte header.
        AvpSet avpSet = unmarshalAvpSet(in, len - 20);

        DiameterMessage msg = new DiameterMessage(commandCode, applicationId, flags, hopByHopId, endToEndId, avpSet);
        msg.setMessageLength(len);
        return msg;
    }

    /**
     * Unmarshal AvpSet from given DataInput.
     *
     * @param in  DataInput to read data from.
     * @param len the length of Avps in byte.
     * @return AvpSet
     * @throws IOException      IO exception.
     * @throws AvpDataException AVP data exception.
     */
    public static AvpSet unmarshalAvpSet(DataInput in, int len) throws IOException, AvpDataException {
        AvpSet avps = new AvpSet();
        int avpRead;
        // Each pass reads one AVP: its code, the flags-and-length word, a vendor id when flag bit
        // 0x80 is set, then its data and padding. avpRead counts all of these, so totalRead
        // advances by the padded size.
        for (int totalRead = 0; totalRead < len; totalRead += avpRead) {
            avpRead = 0;

            int code = in.readInt();
            int val = in.readInt();
            avpRead += 8;
            int flags = ((val >> 24) & 0xFF);
            int avpLen = val & 0xFFFFFF;
            if ((avpLen < 0) || ((totalRead + avpLen) > len)) {
                throw new AvpDataException("Not enough data in buffer!");
            }
            int vendor = 0;
            if ((flags & 0x80) != 0) {
                vendor = in.readInt();
                avpRead += 4;
            }
            // The AVP length covers its header and data, so it must be at least the header bytes
            // already read.
            if (avpLen < avpRead) {
                throw new AvpDataException("Illegal AVP length " + avpLen);
            }
            byte[] rawData = new byte[avpLen - avpRead];
            in.readFully(rawData);
            avpRead += rawData.length;
            // skip padding, if any
            if (avpRead % 4 != 0) {
                // Padding aligns each AVP to 4 bytes; an AVP of length 13 is followed by 3 padding
                // bytes.
                avpRead += in.skipBytes(4 - (avpRead % 4));
            }
            avps.addAvp(new Avp(code, (short) flags, vendor, rawData));
        }
        return avps;
    }

    private static byte[] marshalAvpSet(AvpSet avps) throws AvpDataException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        for (Avp a : avps) {
            if ((a.getRaw().length == 0) && (a.getRaw() != null)) {
                a.setRaw(marshalAvpSet(a.getGrouped()));
            }
            data.write(marshalAvp(a));
        }
        return out.toByteArray();
    }

    private static byte[] marshalAvp(Avp avp) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(avp.getCode());
        int flags = ((avp.getVendorId() != 0 ? 1 : 0) << 7) |
                ((avp.isMandatory() ? 1 : 0) << 6) |
                ((avp.isEncrypted() ? 1 : 0) << 5);
        // The written length leaves out padding: the data plus 8 header bytes, plus 4 when a
        // vendor id is present. For example, 5 data bytes with no vendor gives 13.
        int origLength = avp.getRaw().length + 8 + (avp.getVendorId() != 0 ? 4 : 0);

        data.writeInt(((flags << 24) & 0xFF000000) + origLength);

        if (avp.getVendorId() != 0) {
            data.writeInt((int) avp.getVendorId());
        }
        // add data with padding
        data.write(avp.getRaw());
        // Zero bytes pad the data to a multiple of four, so 5 data bytes get 3 zeros.
        if (avp.getRaw().length % 4 != 0) {
            for (int i = 0; i < 4 - (avp.getRaw().length % 4); i++) {
                data.write(0);
            }
        }
        return out.toByteArray();
    }

    /**
     * Returns the low 32 bits of value as 4 big-endian bytes.
     */
    private static byte[] toBytes(long value) {
        byte[] data = new byte[4];

        data[0] = (byte) ((value >> 24) & 0xff);
        data[1] = (byte) ((value >> 16) & 0xff);
        data[2] = (byte) ((value >> 8) & 0xff);
        data[3] = (byte) (value & 0xff);

        return data;
    }

}
