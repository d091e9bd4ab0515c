package com.brinoro.diameter.impl.dictionary;

import com.brinoro.diameter.Avp;
import com.brinoro.diameter.AvpSet;
import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.DiameterURI;
import com.brinoro.diameter.DiameterUtil;
import com.brinoro.diameter.impl.AvpDataException;
import com.brinoro.diameter.impl.dictionary.AvpRepresentation.Type;
import com.brinoro.diameter.message.DiameterMessage;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Utilities for working with Strings and AVPs containing Strings
 */
public class AvpStringUtil {

    /**
     * SimpleDateFormat is not thread-safe, so every parse through DFM and TFM runs inside a
     * synchronized block on that formatter. Both use the default time zone and locale.
     */
    private static final DateFormat DFM = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
    private static final DateFormat TFM = new SimpleDateFormat( "HH:mm:ss" );

    /**
     * Name prefix for codes 131500..131599, which get no dictionary lookup. The suffix is 1-based,
     * so 131500 is "Sd-MSP-Specific-Attr-1" and 131599 is "Sd-MSP-Specific-Attr-100".
     */
    private static final String SD_MSP_SPECIFIC_ATTR_NAME = "Sd-MSP-Specific-Attr-";

    /**
     * Gets the Diameter command name of a DiameterMessage from the Dictionary.
     *
     * @param msg the DiameterMessage to get the command name from
     * @return the command name
     */
    public static String getCommandName( DiameterMessage msg ) {
        return getCommandName( msg, Dictionary.getInstance() );
    }

    /**
     * Gets the Diameter command  name of a DiameterMessage from the specified Dictionary.
     *
     * @param msg        the DiameterMessage to get the command name from
     * @param dictionary the Dictionary to use
     * @return the command name
     */
    public static String getCommandName( DiameterMessage msg, Dictionary dictionary ) {
        // The lookup key includes the request flag, so a request and its answer can resolve to
        // different names. Returns null when the dictionary has no matching command.
        MessageRepresentation repr = dictionary.getMessage( msg.getCommandCode(), msg.getApplicationId(), msg.isRequest() );
        if ( repr == null ) return null;
        return repr.getName();
    }

    /**
     * Converts an AVP to a String using the built-in Dictionary.
     *
     * @param avp the AVP to convert to a String
     * @param sb  the StringBuilder where to store the AVP name and value
     * @return a boolean depending on whether or not the AVP value was appended to the StringBuilder;
     * a value of true indicates that the AVP was a Grouped AVP and the value appended to the String builder was the String "<Grouped>"
     */
    public static boolean avpToString( Avp avp, StringBuilder sb ) {
        return avpToString( avp, sb, Dictionary.getInstance() );
    }

    /**
     * Gets the AVP name using the specified Dictionary.
     *
     * @param avp        the AVP to get the name for
     * @param dictionary the Dictionary to use
     * @return the AVP name
     */
    public static String getAvpName( Avp avp, Dictionary dictionary ) {

        // Names in this range come from arithmetic, never from the dictionary, and the vendor id
        // is ignored. Example: code 131502 gives nn = 3, so the name is "Sd-MSP-Specific-Attr-3".
        if ( avp.getCode() >= 131500 && avp.getCode() <= 131599 ) {
            int nn = avp.getCode() - 131500 + 1;
            return SD_MSP_SPECIFIC_ATTR_NAME + nn;
        }

        // A vendor-specific definition wins. A lookup by code alone is the fallback when the
        // vendor has no entry for this code.
        AvpRepresentation avpRepr = dictionary.getAvp( avp.getCode(), avp.getVendorId() );
        if ( avpRepr == null ) {
            avpRepr = dictionary.getAvp( avp.getCode() );
        }
        if ( avpRepr != null ) {
            return avpRepr.getName();
        }
        return "Unknown (" + avp.getCode() + ")";
    }

    /**
     * Gets the AVP value as a String using the specified Dictionary.
     *
     * @param avp        the AVP to get the value for
     * @param dictionary the Dictionary to use
     * @return the AVP value
     */
    public static String getAvpValue( Avp avp, Dictionary dictionary ) {

        // Values in the Sd-MSP range are always decoded as UTF8String, whatever the dictionary
        // holds.
        if ( avp.getCode() >= 131500 && avp.getCode() <= 131599 ) {
            return getAvpValue( avp, AvpRepresentation.Type.UTF8String ).toString();
        }

        AvpRepresentation avpRepr = dictionary.getAvp( avp.getCode(), avp.getVendorId() );
        if ( avpRepr == null ) {
            avpRepr = dictionary.getAvp( avp.getCode() );
        }
        StringBuilder sb = new StringBuilder();
        // A null representation is allowed here. It resolves to Type.Unknown and gives the
        // raw-octet text.
        appendAvpValue( avp, avpRepr, sb );
        return sb.toString();
    }

    /**
     * Converts an AVP to a String using the specified Dictionary.
     *
     * @param avp        the AVP to convert to a String
     * @param sb         the StringBuilder where to store the AVP name and value
     * @param dictionary the Dictionary to use
     * @return a boolean depending on whether or not the AVP value was appended to the StringBuilder;
     * a value of true indicates that the AVP was a Grouped AVP and the value appended to the String builder was the String "<Grouped>"
     */
    public static boolean avpToString( Avp avp, StringBuilder sb, Dictionary dictionary ) {

        // Same naming rule as getAvpName. Returns false because these values are never shown as
        // Grouped.
        if ( avp.getCode() >= 131500 && avp.getCode() <= 131599 ) {
            int nn = avp.getCode() - 131500 + 1;
            sb.append( SD_MSP_SPECIFIC_ATTR_NAME ).append( nn );
            sb.append( ": " );
            sb.append( getAvpValue( avp, AvpRepresentation.Type.UTF8String ) );
            return false;
        }

        AvpRepresentation avpRepr = dictionary.getAvp( avp.getCode(), avp.getVendorId() );
        if ( avpRepr == null ) {
            avpRepr = dictionary.getAvp( avp.getCode() );
        }
        appendAvpName( avp, avpRepr, sb );
        sb.append( ": " );
        // The result tells the caller that only "<Grouped>" was written, so any child AVPs still
        // have to be printed separately.
        return appendAvpValue( avp, avpRepr, sb );
    }

    /**
     * Appends the AVP name to a StringBuilder
     *
     * @param avp      the AVP
     * @param avpRepr  the representation of the AVP in a Dictionary
     * @param sb       the StringBuilder to append the AVP name to
     */
    public static void appendAvpName( Avp avp, AvpRepresentation avpRepr, StringBuilder sb ) {

        // A missing representation and a representation without a name both end up as "Unknown
        // (code)".
        String avpName = null;

        if ( avpRepr != null ) {
            avpName = avpRepr.getName();
        }

        if ( avpName != null ) {
            sb.append( avpName );
        }
        else {
            sb.append( "Unknown (" ).append( avp.getCode() ).append( ")" );
        }
    }

    /**
     * Gets the AVP value as a String
     *
     * @param avp     the AVP
     * @param avpRepr the representation of the AVP in a Dictionary
     * @return the AVP value
     */
    public static String getAvpStringValue( Avp avp, AvpRepresentation avpRepr ) {
        StringBuilder sb = new StringBuilder();
        appendAvpValue( avp, avpRepr, sb );
        return sb.toString();
    }

    /**
     * Appends the AVP value to a StringBuilder
     *
     * @param avp      the AVP
     * @param avpRepr  the representation of the AVP in a Dictionary
     * @param sb       the StringBuilder to append the AVP value to
     * @return a boolean depending on whether or not the AVP value was appended to the StringBuilder;
     * a value of true indicates that the AVP was a Grouped AVP and the value appended to the String builder was the String "<Grouped>"
     */
    public static boolean appendAvpValue( Avp avp, AvpRepresentation avpRepr, StringBuilder sb ) {

        Object avpValue;
        boolean isGrouped = false;

        // Any failure in type resolution or decoding falls back to the raw octets with CR and LF
        // stripped, which keeps the value on one line. If even that fails, Avp.toString is used,
        // so bad payload data never escapes as an exception.
        try {
            Type type = getType( avpRepr );
            switch ( type ) {
                case Grouped:
                    avpValue = "<Grouped>";
                    isGrouped = true;
                    break;
                default:
                    avpValue = getAvpValue( avp, type );
                    break;
            }
        }
        catch ( Exception ignore ) {
            try {
                avpValue = avp.getOctetString().replaceAll( "\r", "" ).replaceAll( "\n", "" );
            }
            catch ( AvpDataException e ) {
                avpValue = avp.toString();
            }
        }

        sb.append( avpValue );

        return isGrouped;
    }

    /**
     * Decodes the payload by type into an object whose toString is the display text. It uses the
     * same fallback chain as appendAvpValue.
     */
    private static Object getAvpValue( Avp avp, Type type ) {

        Object avpValue;

        try {
            switch ( type ) {

                case Grouped:

                    avpValue = "<Grouped>";
                    break;

                case Integer32:

                    avpValue = avp.getInteger32();
                    break;

                case Unsigned32:

                case AppId:

                case VendorId:

                    avpValue = avp.getUnsigned32();
                    break;

                case Float32:

                    avpValue = avp.getFloat32();
                    break;

                case Integer64:

                    avpValue = avp.getInteger64();
                    break;

                case Unsigned64:

                    // Interface-Id (code 96) is shown as IPv6 interface identifier text rather
                    // than a number. This matches the parsing in addAvp.
                    if ( avp.getCode() == 96 ) {
                        avpValue = DiameterUtil.bytesToIPv6InterfaceIdString( avp.getRaw() );
                    }
                    else {
                        avpValue = avp.getUnsigned64();
                    }
                    break;

                case Float64:

                    avpValue = avp.getFloat64();
                    break;

                case OctetString:

                    if ( avp.getCode() == 97 ) { // Framed-IPv6-Prefix needs special treatment!
                        avpValue = DiameterUtil.bytesToFramedIPv6PrefixString( avp.getRaw() );
                    }
                    else {
                        // Bytes are shown as text only if every byte is printable ISO-8859-1.
                        // Otherwise they are shown as "0x" plus hex digits, the same prefix that
                        // escapedStringToBytes accepts when building a value.
                        if ( containsPrintableISO8859_1( avp.getRaw() ) ) {
                            avpValue = avp.getOctetString();
                        }
                        else {
                            avpValue = "0x" + DiameterUtil.toHexString( avp.getRaw() );
                        }
                    }
                    break;

                case UTF8String:

                    avpValue = avp.getUTF8String();
                    break;

                case Address:

                    avpValue = avp.getAddress();
                    break;

                case Time:

                    avpValue = avp.getTime();
                    break;

                case DiameterIdentity:

                    avpValue = avp.getDiameterIdentity();
                    break;

                case DiameterURI:

                    avpValue = avp.getDiameterURI();
                    break;

                case Enumerated:

                    // Enumerated values are shown as their number, not their dictionary name.
                    // addAvp accepts either form.
                    avpValue = avp.getInteger32();
                    break;

                case IPFilterRule:

                    avpValue = avp.getOctetString();
                    break;

                case QOSFilterRule:

                    avpValue = avp.getOctetString();
                    break;

                case IPAddress:

                case IPAddressRadius:

                    // getHostAddress gives the numeric address text without any reverse lookup.
                    avpValue = avp.getAddress().getHostAddress();
                    break;

                default:

                    // Reached for Type.Unknown, that is, with no dictionary entry or an
                    // unrecognised type string.
                    avpValue = avp.getOctetString().replaceAll( "\r", "" ).replaceAll( "\n", "" );
                    break;
            }
        }
        catch ( Exception ignore ) {
            try {
                avpValue = avp.getOctetString().replaceAll( "\r", "" ).replaceAll( "\n", "" );
            }
            catch ( AvpDataException e ) {
                avpValue = avp.toString();
            }
        }
        return avpValue;
    }

    public static Avp addAvp( AvpSet avps, String name, String value, long vendorID ) throws DiameterException {
        return addAvp( avps, name, value, vendorID, Dictionary.getInstance() );
    }

    /**
     * Builds one AVP from a dictionary name and a text value and appends it to avps. A trailing
     * '*' on a Grouped name forces a new group instance instead of reusing the last one. Example:
     * "Foo*" becomes "Foo" with newGroup set. A name that is only "*" keeps the '*' because ind is
     * 0.
     */
    public static Avp addAvp( AvpSet avps, String name, String value, long vendorID,
                              Dictionary dictionary ) throws DiameterException {

        boolean newGroup = false;
        if ( name.endsWith( "*" ) ) {
            int ind = name.indexOf( '*' );
            if ( ind > 0 ) {
                // truncate at '*'
                name = name.substring( 0, ind );
                newGroup = true;
            }
        }

        // Sd-MSP names skip the dictionary and reverse getAvpName. Example:
        // "Sd-MSP-Specific-Attr-3" gives 131500 + 2 = 131502. A suffix that is not an int raises
        // DiameterException.
        if ( name.startsWith( SD_MSP_SPECIFIC_ATTR_NAME ) ) {

            int avpCode = 131500;

            try {
                String nnStr = name.substring( SD_MSP_SPECIFIC_ATTR_NAME.length() );
                int nn = Integer.parseInt( nnStr );
                avpCode += ( nn - 1 );
            }
            catch ( Exception e ) {
                throw new DiameterException( "Can not parse " + SD_MSP_SPECIFIC_ATTR_NAME + " attrbute" );
            }

            // For these AVPs a vendor of 0 is replaced by 9. Any other value is used as given.
            long vendor = vendorID;
            if ( vendor == 0 ) {
                vendor = 9;
            }

            return avps.addAvp( avpCode, value, vendor, false, false, false );
        }

        // Looks up the vendor-specific definition first, then falls back to the name alone.
        AvpRepresentation avpRepr = dictionary.getAvp( name, vendorID );
        if ( avpRepr == null ) {
            avpRepr = dictionary.getAvp( name );
        }
        if ( avpRepr == null ) {
            throw new DiameterException( "Unknown AVP: " + name );
        }
        String avpTypeStr = avpRepr.getType();

        // The new AVP always carries the vendor of the dictionary entry. The vendorID argument
        // only selects which entry is used.
        long reprVendorId = avpRepr.getVendorId();

        Type type = getType( avpRepr );
        switch ( type ) {
            case Grouped:

                // Without '*', children go into the most recent group with this code, so repeated
                // calls with the same group name fill one instance.
                Avp groupAvp = avps.getLastAvp( avpRepr.getCode() );

                AvpSet groupAvpSet;

                if ( !newGroup && groupAvp != null ) {
                    try {
                        groupAvpSet = groupAvp.getGrouped();
                    }
                    catch ( AvpDataException ex ) {
                        throw new DiameterException( "Can not get existing Grouped AVP: " + name );
                    }
                }
                else {
                    groupAvpSet = avps.addGroupedAvp( avpRepr.getCode(), reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected() );
                    groupAvp = avps.getLastAvp( avpRepr.getCode() );
                }

                // A blank value only creates or selects the group and adds no child.
                if ( value.trim().isEmpty() ) {
                    return groupAvp;
                }

                // For a Grouped AVP, value holds one child as "name:value". Nesting is written by
                // chaining: group "Outer" with value "Inner:Leaf:5" adds Inner to Outer and then
                // Leaf=5 to Inner. The child lookup uses the group's vendor.
                addAvp( groupAvpSet, value, reprVendorId, dictionary );
                return groupAvp;
            case Integer32:
                return avps.addAvp( avpRepr.getCode(), stringToInt( value ), reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected() );
            case Unsigned32:
            case AppId:
            case VendorId:
                // The text is parsed as a signed int, so only -2147483648..2147483647 is accepted.
                return avps.addAvp( avpRepr.getCode(), stringToInt( value ), reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected(), true );
            case Float32:
                return avps.addAvp( avpRepr.getCode(), stringToFloat( value ), reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected() );
            case Integer64:
                // Long.decode accepts decimal, hex with "0x" or "#", and octal with a leading
                // zero. For example, "0x10" gives 16 and "010" gives 8.
                return avps.addAvp( avpRepr.getCode(), stringToLong( value ), reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected() );
            case Unsigned64: {
                if ( avpRepr.getCode() == 96 ) {
                    // Interface-Id
                    try {
                        byte[] interfaceId = DiameterUtil.getIPv6InterfaceIdValue( value );
                        return avps.addAvp( avpRepr.getCode(), interfaceId, reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected() );
                    }
                    catch ( AvpDataException ade ) {
                        throw new DiameterException( ade.getMessage() );
                    }
                }
                return avps.addAvp( avpRepr.getCode(), stringToLong( value ), reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected() );
            }
            case Float64:
                return avps.addAvp( avpRepr.getCode(), stringToDouble( value ), reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected() );
            case OctetString: {
                if ( avpRepr.getCode() == 97 ) {
                    // Framed-IPv6-Prefix
                    try {
                        byte[] ipv6Prefix = DiameterUtil.getFramedIPv6PrefixValue( value );
                        return avps.addAvp( avpRepr.getCode(), ipv6Prefix, reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected() );
                    }
                    catch ( AvpDataException ade ) {
                        throw new DiameterException( ade.getMessage() );
                    }
                }
                // OctetString text is encoded as ISO-8859-1, while UTF8String below uses UTF-8.
                // Both accept the escape forms of escapedStringToBytes.
                return avps.addAvp( avpRepr.getCode(), escapedStringToBytes( value, true ), reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected() );
            }
            case UTF8String:
                return avps.addAvp( avpRepr.getCode(), escapedStringToBytes( value, false ), reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected() );
            case Address:
                return avps.addAvp( avpRepr.getCode(), value, reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected(), true );
            case Time:
                return avps.addAvp( avpRepr.getCode(), stringToDate( value ), reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected() );
            case DiameterIdentity:
                return avps.addAvp( avpRepr.getCode(), value, reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected(), true );
            case DiameterURI:
                return avps.addAvp( avpRepr.getCode(), stringToURI( value ), reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected() );
            case Enumerated:
                // The value can be either a number or an enum name defined for this AVP.
                return avps.addAvp( avpRepr.getCode(), stringToEnum( avpRepr, value, dictionary ), reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected() );
            case IPFilterRule:
                return avps.addAvp( avpRepr.getCode(), value, reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected(), true );
            case QOSFilterRule:
                return avps.addAvp( avpRepr.getCode(), value, reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected(), true );
            case IPAddress:
                return avps.addAvp( avpRepr.getCode(), stringToAddress( value ), reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected() );
            case IPAddressRadius:
                return avps.addAvp( avpRepr.getCode(), stringToAddress( value ), reprVendorId, avpRepr.isMandatory(), avpRepr.isProtected(), true );

            default:
                throw new DiameterException( "AVP support not yet implemented for: : " + avpTypeStr );
        }
    }

    /**
     * Parses one grouped child as "name:value". It splits at the first colon only, so the value
     * may itself contain colons. A missing colon, or a colon at index 0 (empty name), is rejected.
     * Both parts are trimmed.
     */
    private static void addAvp( AvpSet avps, String groupStr, long vendorId,
                                Dictionary dictionary ) throws DiameterException {
        // format: name:value

        int colon = groupStr.indexOf( ':' );
        if ( colon <= 0 ) {
            throw new DiameterException( "Can not parse Grouped value: " + groupStr );
        }

        String name = groupStr.substring( 0, colon );
        String value = groupStr.substring( colon + 1 );

        addAvp( avps, name.trim(), value.trim(), vendorId, dictionary );
    }

    private static DiameterURI stringToURI( String strVal ) throws DiameterException {
        try {
            return new DiameterURI( strVal );
        }
        catch ( Exception ex ) {
            throw new DiameterException( "Can not parse URI value: " + strVal + " (" + ex.getMessage() + ")" );
        }
    }

    /**
     * Numeric text is used as is, without checking that it is a defined value. Otherwise the text
     * is looked up among this AVP's enum names. The Long result is narrowed to int with intValue.
     */
    private static int stringToEnum( AvpRepresentation avpRepr, String strVal,
                                     Dictionary dictionary ) throws DiameterException {
        int intVal;
        try {
            intVal = Integer.parseInt( strVal );
        }
        catch ( NumberFormatException nfe ) {
            Long longVal = dictionary.getEnumValue( strVal, avpRepr.getName(), avpRepr.getVendorId() );
            if ( longVal == null ) {
                throw new DiameterException( "Can not parse enum value: " + strVal );
            }
            intVal = longVal.intValue();
        }
        return intVal;
    }

    /**
     * Three input forms. A "0x" prefix means the rest is hex: "0x0a1b" gives {0x0A, 0x1B}, and an
     * odd number of hex digits throws IllegalArgumentException. Any
     * "\x" switches to escape mode, where "\xHH" is one byte, so "a\x00b" gives {0x61, 0x00,
     * 0x62}, and any other backslash escape throws IllegalArgumentException. Otherwise the plain
     * text is encoded, and backslashes stay literal.
     */
    public static byte[] escapedStringToBytes( String str, boolean octetString ) {

        if ( str.startsWith( "0x" ) ) {
            return convertHexString( str );
        }

        if ( str.contains( "\\x" ) ) {

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            int len = str.length();

            for ( int x = 0; x < len; ) {
                char c = str.charAt( x++ );
                if ( c == '\\' ) {
                    c = str.charAt( x++ );
                    switch ( c ) {
                        case 'x':
                            byte b = (byte) ( ( Character.digit( str.charAt( x++ ), 16 ) << 4 ) + Character.digit( str.charAt( x++ ), 16 ) );
                            out.write( b );
                            break;
                        default:
                            throw new IllegalArgumentException( "Malformed escape. \\" + c + " is not supported." );
                    }
                }
                else {
                    // In ISO-8859-1 mode each char is one byte, and chars outside that charset
                    // become '?'. In UTF-8 mode one char can take up to three bytes.
                    byte[] bytes = charToBytes( c, octetString );

                    out.write( bytes, 0, bytes.length );
                }
            }

            return out.toByteArray();
        }

        return str.getBytes( octetString ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8 );
    }

    private static byte[] charToBytes( char c, boolean octetString ) {
        return String.valueOf( c ).getBytes( octetString ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8 );
    }

    /**
     * Skips "0x" and reads two hex digits per byte. Example: "0x0a1b" has length 6, giving (6 - 2)
     * / 2 = 2 bytes.
     */
    private static byte[] convertHexString( String strVal ) {

        int len = strVal.length();
        if ( len % 2 != 0 ) {
            throw new IllegalArgumentException( "Malformed hex string: " + strVal );
        }
        byte[] data = new byte[( len - 2 ) / 2];

        int arrayIndex = 0;
        for ( int i = 2; i < len; i += 2 ) {
            data[arrayIndex++] = (byte) ( ( Character.digit( strVal.charAt( i ), 16 ) << 4 ) + Character.digit( strVal.charAt( i + 1 ), 16 ) );
        }
        return data;
    }

    private static int stringToInt( String strVal ) throws DiameterException {
        try {
            return Integer.parseInt( strVal );
        }
        catch ( NumberFormatException nfe ) {
            throw new DiameterException( "Can not convert string value: " + strVal + " to int" );
        }
    }

    private static float stringToFloat( String strVal ) throws DiameterException {
        try {

            return Float.parseFloat( strVal );
        }
        catch ( NumberFormatException nfe ) {
            throw new DiameterException( "Can not convert string value: " + strVal + " to float" );
        }
    }

    private static double stringToDouble( String strVal ) throws DiameterException {
        try {
            return Double.parseDouble( strVal );
        }
        catch ( NumberFormatException nfe ) {
            throw new DiameterException( "Can not convert string value: " + strVal + " to double" );
        }
    }

    private static long stringToLong( String strVal ) throws DiameterException {
        try {
            return Long.decode( strVal );
        }
        catch ( NumberFormatException nfe ) {
            throw new DiameterException( "Can not convert string value: " + strVal + " to long" );
        }
    }

    // Can handle full time specs - "yyyy-MM-dd HH:mm:ss" or only clock spec - "HH:mm:ss"
    // Only clock spec is treated as relative time - from now(), not in the past
    private static Date stringToDate( String strVal ) throws DiameterException {

        // Tries the full date-time format first, then the clock-only form. relativeStringToDate
        // locks TFM while DFM is still held, so the lock order is always DFM then TFM.
        synchronized ( DFM ) {
            try {
                return DFM.parse( strVal );
            }
            catch ( ParseException pe ) {
                return relativeStringToDate( strVal );
            }
        }
    }

    // Parses only clock spec - "HH:mm:ss"
    private static Date relativeStringToDate( final String HHmmss ) throws DiameterException {

        synchronized ( TFM ) {
            try {

                // The parsed clock time has no meaningful date part. Only hour, minute and second
                // are copied onto today, and next keeps the current milliseconds.
                Calendar timeCal = new GregorianCalendar();
                timeCal.setTime( TFM.parse( HHmmss ) );

                Calendar now = new GregorianCalendar();
                Calendar next = new GregorianCalendar();
                next.set( Calendar.HOUR_OF_DAY, timeCal.get( Calendar.HOUR_OF_DAY ) );
                next.set( Calendar.MINUTE, timeCal.get( Calendar.MINUTE ) );
                next.set( Calendar.SECOND, timeCal.get( Calendar.SECOND ) );

                // Example at 14:00: "09:30:00" gives 09:30:00 tomorrow, and "15:00:00" gives
                // 15:00:00 today. An equal time counts as not yet passed.
                if ( next.before( now ) ) {
                    // we have already passed that time today -> move to next day
                    next.add( Calendar.HOUR, 24 );
                }
                return next.getTime();
            }
            catch ( ParseException e ) {
                throw new DiameterException( "Can not parse date: " + HHmmss );
            }
        }
    }

    /**
     * InetAddress.getByName accepts literals and may resolve host names. If it fails, IPConverter
     * tries IPv4 text and then IPv6 text. If both give null, a DiameterException is thrown.
     */
    private static InetAddress stringToAddress( String strVal ) throws DiameterException {

        InetAddress rc;

        try {
            rc = InetAddress.getByName( strVal );
        }
        catch ( UnknownHostException e ) {
            rc = IPConverter.InetAddressByIPv4( strVal );
            if ( rc == null ) {
                rc = IPConverter.InetAddressByIPv6( strVal );
            }
        }

        if ( rc == null ) {
            throw new DiameterException( "Can't parse address: " + strVal );
        }

        return rc;
    }

    /**
     * Maps the dictionary type string to the enum. A null representation or an unrecognised string
     * yields Unknown. Display code turns Unknown into raw octets, and addAvp rejects it.
     */
    private static AvpRepresentation.Type getType( AvpRepresentation avpRepr ) {

        if ( avpRepr == null ) {
            return Type.Unknown;
        }

        String avpType = avpRepr.getType();

        if ( "Integer32".equals( avpType ) ) {
            return Type.Integer32;
        }

        if ( "Unsigned32".equals( avpType ) || "AppId".equals( avpType ) || "VendorId".equals( avpType ) ) {
            return Type.Unsigned32;
        }

        if ( "Float32".equals( avpType ) ) {
            return Type.Float32;
        }

        if ( "Integer64".equals( avpType ) ) {
            return Type.Integer64;
        }

        if ( "Unsigned64".equals( avpType ) ) {
            return Type.Unsigned64;
        }

        if ( "Float64".equals( avpType ) ) {
            return Type.Float64;
        }

        if ( "OctetString".equals( avpType ) ) {
            return Type.OctetString;
        }

        if ( "UTF8String".equals( avpType ) ) {
            return Type.UTF8String;
        }

        if ( "Grouped".equals( avpType ) ) {
            return Type.Grouped;
        }

        if ( "Address".equals( avpType ) ) {
            return Type.Address;
        }

        if ( "Time".equals( avpType ) ) {
            return Type.Time;
        }

        if ( "DiameterIdentity".equals( avpType ) ) {
            return Type.DiameterIdentity;
        }

        if ( "DiameterURI".equals( avpType ) ) {
            return Type.DiameterURI;
        }

        if ( "Enumerated".equals( avpType ) ) {
            return Type.Enumerated;
        }

        if ( "IPFilterRule".equals( avpType ) ) {
            return Type.IPFilterRule;
        }

        if ( "QOSFilterRule".equals( avpType ) ) {
            return Type.QOSFilterRule;
        }

        if ( "IPAddress".equals( avpType ) ) {
            return Type.IPAddress;
        }

        if ( "IPAddressRadius".equals( avpType ) ) {
            return Type.IPAddressRadius;
        }

        return Type.Unknown;
    }

    private static boolean containsPrintableISO8859_1( byte[] buf ) {
        for ( byte b : buf ) {
            int val = b & 0xff;
            // Rejects control bytes below 32, DEL and the 127..159 controls, and 173. An empty
            // array counts as printable.
            if ( val < 32 || ( val > 126 && val < 160 ) || val == 173 ) {
                return false;
            }
        }
        return true;
    }
}
