/*
 * Loads the base dictionary into the shared instance, and into a separate TYPES dictionary that
 * also takes the test file. It then checks how AvpStringUtil turns AVP names and text into AVPs
 * and back, and how DiameterUtil prints round-tripped messages with dictionary names. It also
 * checks how enumerated names map to values and how the Zx dictionary adds vendor AVPs beside the
 * shared one. The lookups through Dictionary.getInstance() need load to have run first. Printing a
 * marshalled and unmarshalled copy makes those checks cover the wire form, not just the objects
 * built in memory.
 */
package com.brinoro.diameter.impl.dictionary;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinoro.diameter.Avp;
import com.brinoro.diameter.AvpSet;
import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterNode;
import com.brinoro.diameter.DiameterUtil;
import com.brinoro.diameter.config.DiameterProtocol;
import com.brinoro.diameter.impl.DiameterMarshaller;
import com.brinoro.diameter.logging.SimpleLogger;
import com.brinoro.diameter.message.DiameterMessage;
import com.brinoro.diameter.message.MessageFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The dictionary data as the library and the tasks use it.
 */
class DictionaryTest {

    /** The base dictionary and AVPs of the types it has none of. */
    static final Dictionary TYPES = new Dictionary();

    @BeforeAll
    static void load() throws DiameterException {
        // Fills the shared instance that getEnumValue and getAvp query in the tests below.
        Dictionary.getInstance().init(new SimpleLogger());
        // The base file comes first, then the test file that supplies names such as Test-Float32
        // and Test-Float64.
        TYPES.initDictionary("dictionary.xml");
        TYPES.initDictionary("test-dictionary.xml");
    }

    /**
     * Encodes and decodes again, so the printout shows what a peer would receive.
     */
    static DiameterMessage roundTrip(DiameterMessage msg) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DiameterMarshaller.marshalMessage(msg, new DataOutputStream(bytes));
        return DiameterMarshaller.unmarshalMessage(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    static MessageFactory factory() throws DiameterException {
        // Origin host client.test and realm clientrealm, which the CCR printout expects as
        // Origin-Host and Origin-Realm.
        return new MessageFactory(new DiameterNode("client.test", "127.0.0.1", 0, "clientrealm", DiameterProtocol.TCP));
    }

    @Test
    void gxCcrWithDefaultAvpsPrintsDictionaryNames() throws Exception {
        DiameterMessage ccr = factory().gx().createCCR("client.test;1;2", "serverrealm", 1, 0);
        // Two calls with the same grouped name fill one Subscription-Id, printed as a single group
        // with both members; END_USER_E164 prints as 0.
        AvpStringUtil.addAvp(ccr.getAvps(), "Subscription-Id", "Subscription-Id-Type:END_USER_E164", 0L);
        AvpStringUtil.addAvp(ccr.getAvps(), "Subscription-Id", "Subscription-Id-Data:100000011", 0L);
        AvpStringUtil.addAvp(ccr.getAvps(), "Framed-IP-Address", "203.0.113.255", 0L);
        // Vendor 10415; UTRAN prints back as 1000.
        AvpStringUtil.addAvp(ccr.getAvps(), "RAT-Type", "UTRAN", 10415L);
        AvpStringUtil.addAvp(ccr.getAvps(), "Supported-Features", "Vendor-Id:10415", 10415L);
        AvpStringUtil.addAvp(ccr.getAvps(), "Supported-Features", "Feature-List-ID:1", 10415L);

        String text = DiameterUtil.messageToString(roundTrip(ccr));

        assertTrue(text.contains("Command Code: 272 (Credit-Control-Request)"), text);
        for (String line : new String[] {"Session-Id: client.test;1;2", "Origin-Host: client.test",
                "Origin-Realm: clientrealm", "Auth-Application-Id: 16777238", "Destination-Realm: serverrealm",
                "CC-Request-Type: 1", "CC-Request-Number: 0", "Subscription-Id: <Grouped>",
                "  Subscription-Id-Type: 0", "  Subscription-Id-Data: 100000011", "Framed-IP-Address: 203.0.113.255",
                "RAT-Type: 1000", "Supported-Features: <Grouped>", "  Vendor-Id: 10415", "  Feature-List-ID: 1"}) {
            // The surrounding newlines make each check match a whole line, so "CC-Request-Type: 1"
            // cannot match a longer value; two leading spaces mark a member of a grouped AVP.
            assertTrue(text.contains("\n" + line + "\n"), line + " in\n" + text);
        }
    }

    /**
     * Each row is the AVP name, the input text and the text printed back. For example, 0x10 gives
     * 16, UPDATE_REQUEST gives 2, IPv6 prints uncompressed and in upper case for prefixes, and the
     * escape \x41 gives A.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "CC-Request-Number   | 7                                     | 7",
        "Exponent            | -3                                    | -3",
        "Value-Digits        | 0x10                                  | 16",
        "Test-Float32        | 1.5                                   | 1.5",
        "Test-Float64        | 2.25                                  | 2.25",
        "Auth-Application-Id | 16777238                              | 16777238",
        "CC-Request-Type     | UPDATE_REQUEST                        | 2",
        "CC-Request-Type     | 3                                     | 3",
        "Host-IP-Address     | 192.0.2.1                             | 192.0.2.1",
        "Framed-IP-Address   | 2001:db8::7                           | 2001:db8:0:0:0:0:0:7",
        "Redirect-Host       | aaa://host.example:3868;transport=tcp | aaa://host.example:3868;transport=tcp",
        "Framed-IPv6-Prefix  | 2001:db8:1:2::1/48                    | 2001:0DB8:0001:0000:0000:0000:0000:0000/48",
        "Framed-Interface-Id | 1::2                                  | 0001:0000:0000:0002",
        "Framed-Interface-Id | ::1                                   | 0000:0000:0000:0001",
        "User-Password       | 0x0a1b                                | 0x0A1B",
        "User-Name           | a\\x41b                               | aAb",
    })
    void addAvpEncodesEachTypeAndPrintsItBack(String name, String value, String shown) throws Exception {
        AvpSet avps = new AvpSet();
        // The form with a dictionary argument looks the name up in TYPES, with vendor 0.
        Avp avp = AvpStringUtil.addAvp(avps, name, value, 0L, TYPES);
        assertEquals(shown, AvpStringUtil.getAvpValue(avp, TYPES));
    }

    @Test
    void addressesTimeAndHexKeepTheirWireForm() throws Exception {
        AvpSet avps = new AvpSet();
        // An Address AVP carries two bytes of address family, 1 for IPv4, then the four address
        // bytes.
        assertArrayEquals(new byte[] {0, 1, (byte) 192, 0, 2, 1},
                AvpStringUtil.addAvp(avps, "Host-IP-Address", "192.0.2.1", 0L, TYPES).getRaw());
        // This AVP holds only the four address bytes, with no family prefix.
        assertArrayEquals(new byte[] {(byte) 203, 0, 113, (byte) 255},
                AvpStringUtil.addAvp(avps, "Framed-IP-Address", "203.0.113.255", 0L, TYPES).getRaw());
        // The escape \x00 puts a zero byte inside the octet string.
        assertArrayEquals(new byte[] {'a', 0, 'b'}, AvpStringUtil.addAvp(avps, "User-Password", "a\\x00b", 0L, TYPES).getRaw());

        Avp time = AvpStringUtil.addAvp(avps, "Event-Timestamp", "2020-01-02 03:04:05", 0L, TYPES);
        // The expected Date is parsed in the JVM's default zone, so addAvp must read the text the
        // same way.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 03:04:05"), time.getTime());
        // An http URI and an unknown enumerated name must both raise DiameterException.
        assertThrows(DiameterException.class, () -> AvpStringUtil.addAvp(avps, "Redirect-Host", "http://x", 0L, TYPES));
        assertThrows(DiameterException.class, () -> AvpStringUtil.addAvp(avps, "CC-Request-Type", "NO_SUCH", 0L, TYPES));

        // Application and vendor ids are unsigned: the relay id is not -1.
        assertEquals("4294967295", AvpStringUtil.getAvpValue(avps.addAvp(258, 4294967295L, true, false, true), TYPES));
        assertEquals("4294967295", AvpStringUtil.getAvpValue(avps.addAvp(266, 4294967295L, true, false, true), TYPES));
    }

    @Test
    void groupedValuesNestAndStarStartsANewInstance() throws Exception {
        AvpSet avps = new AvpSet();
        // The first value builds a nested Media-Sub-Component with Flow-Number 5; the second adds
        // Media-Type, stored as 0, to the same description instead of starting a new one.
        AvpStringUtil.addAvp(avps, "Media-Component-Description", "Media-Sub-Component:Flow-Number:5", 10415L);
        AvpStringUtil.addAvp(avps, "Media-Component-Description", "Media-Type:AUDIO", 10415L);
        AvpStringUtil.addAvp(avps, "Subscription-Id", "Subscription-Id-Data:1", 0L);
        // A trailing * starts a new Subscription-Id, so the set ends with three AVPs and the third
        // holds data "2".
        AvpStringUtil.addAvp(avps, "Subscription-Id*", "Subscription-Id-Data:2", 0L);

        AvpSet description = avps.getAvp(517).getGrouped();
        assertEquals(5, description.getAvp(519).getGrouped().getAvp(509).getUnsigned32());
        assertEquals(0, description.getAvp(520).getInteger32());
        assertEquals(10415L, avps.getAvp(517).getVendorId());
        Avp[] all = avps.asArray();
        assertEquals(3, all.length);
        assertEquals("2", all[2].getGrouped().getAvp(444).getUTF8String());

        // An unknown name fails with a message that names it.
        DiameterException e = assertThrows(DiameterException.class,
                () -> AvpStringUtil.addAvp(avps, "No-Such-Avp", "1", 0L));
        assertTrue(e.getMessage().contains("No-Such-Avp"));
    }

    /**
     * Rows are the enumerated name, the AVP, its vendor and the value; AUTHORIZE_ONLY gives 0 or 2
     * depending on the AVP, and a plain number such as 17 passes through unchanged.
     */
    @ParameterizedTest
    @CsvSource({
        "INITIAL_REQUEST, CC-Request-Type, 0, 1",
        "AUTHORIZE_ONLY, Re-Auth-Request-Type, 0, 0",
        "AUTHORIZE_ONLY, Auth-Request-Type, 0, 2",
        "DIAMETER_ADMINISTRATIVE, Termination-Cause, 0, 4",
        "REGISTRATION, Server-Assignment-Type, 10415, 1",
        "START_RECORD, Accounting-Record-Type, 0, 2",
        "CHARGING_CORRELATION_EXCHANGE, Specific-Action, 10415, 1",
        "BEARER_RELEASED, Abort-Cause, 10415, 0",
        "17, Abort-Cause, 10415, 17",
    })
    void stringToEnumValueKnowsTheTaskNames(String name, String avp, long vendor, int value) throws DiameterException {
        assertEquals(value, DiameterUtil.stringToEnumValue(name, avp, vendor));
    }

    @Test
    void stringToEnumValueRejectsUnknownNames() {
        assertThrows(DiameterException.class, () -> DiameterUtil.stringToEnumValue("NO_SUCH", "CC-Request-Type", 0L));
        // getEnumValue returns null for an unknown AVP, where stringToEnumValue throws.
        assertNull(Dictionary.getInstance().getEnumValue("Subscribe", "No-Such-Avp", 10415L));
        assertEquals(10L, Dictionary.getInstance().getEnumValue("IMSPublicIdentity", "Data-Reference", 10415L));
    }

    @Test
    void zxDictionaryRedefinesIdentityAndDigestAvps() throws Exception {
        EricssonZxDictionary zx = EricssonZxDictionary.getInstance();
        // Initialised against the shared dictionary; the vendor 193 AVPs below are named through
        // zx.
        zx.init(new SimpleLogger(), Dictionary.getInstance());

        DiameterMessage mar = factory().zx().createMAR("client.test;1;3", "server.test", "serverrealm",
                "sip:user@example.com", "Digest");
        AvpStringUtil.addAvp(mar.getAvps(), "Ericsson-Digest-HA2", "XXXXX", 193L, zx);
        for (String member : new String[] {"Digest-Username:user1", "Digest-Realm:realm", "Digest-Nonce:nounce",
                "Digest-Response:foo"}) {
            AvpStringUtil.addAvp(mar.getAvps(), "Ericsson-SIP-Authorization", member, 193L, zx);
        }

        String text = DiameterUtil.messageToString(roundTrip(mar));
        for (String line : new String[] {"Command Code: 506 (Multimedia-Auth-Request)", "Public-Identity: sip:user@example.com", "SIP-Authentication-Scheme: Digest",
                "Ericsson-Digest-HA2: XXXXX", "Ericsson-SIP-Authorization: <Grouped>", "  Digest-Username: user1",
                "  Digest-Realm: realm", "  Digest-Nonce: nounce", "  Digest-Response: foo"}) {
            assertTrue(text.contains("\n" + line + "\n"), line + " in\n" + text);
        }
        // The member with code 103 inside the grouped AVP must carry vendor 193.
        assertEquals(193L, mar.getAvps().getAvp(zx.getAvp("Ericsson-SIP-Authorization").getCode()).getGrouped()
                .getAvp(103).getVendorId());
        // After zx is loaded, the shared dictionary must still give these names for codes 601 and
        // 2 under vendor 10415.
        assertEquals("Public-Identity", Dictionary.getInstance().getAvp(601, 10415L).getName());
        assertEquals("3GPP-Charging-Id", Dictionary.getInstance().getAvp(2, 10415L).getName());
    }
}
