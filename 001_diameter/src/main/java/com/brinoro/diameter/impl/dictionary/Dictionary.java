package com.brinoro.diameter.impl.dictionary;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.logging.DiameterLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * AVP, command, vendor and enumerated value definitions, loaded from an XML resource on the
 * classpath ("dictionary.xml" for the shared instance).
 *
 * <p>
 * The file holds <code>vendor</code> (id, name), <code>typedef</code> (name, parent),
 * <code>application</code> (id, name) with its <code>command</code>s (code, request, answer), and
 * <code>avp</code> (name, code, vendor, type, mandatory, protected) with its <code>enum</code>s
 * (name, value).
 * </p>
 */
public class Dictionary {

    private static final String DICTIONARY_XML = "dictionary.xml";

    private static final Dictionary INSTANCE = new Dictionary();

    protected Map<AvpRepresentation, AvpRepresentation> avpMap = new HashMap<>();
    protected Map<String, AvpRepresentation> avpByNameMap = new TreeMap<>();
    protected Map<Long, String> vendorMap = new HashMap<>();
    protected Map<MessageRepresentation, MessageRepresentation> commandMap = new HashMap<>();
    protected Map<String, String> typedefMap = new HashMap<>();
    protected Map<AvpRepresentation, Map<String, Long>> avpEnumMap = new HashMap<>();
    protected boolean configured;

    private DiameterLogger logger;

    protected Dictionary() {
    }

    public static Dictionary getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the dictionary once; later calls change nothing.
     */
    public synchronized void init(DiameterLogger logger) throws DiameterException {
        if (configured) {
            return;
        }
        setLogger(logger);
        initDictionary(DICTIONARY_XML);
        configured = true;
    }

    protected void setLogger(DiameterLogger logger) {
        this.logger = logger;
    }

    /**
     * Adds the definitions of an XML resource to this dictionary.
     */
    protected void initDictionary(String resource) throws DiameterException {
        try (InputStream in = Dictionary.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new DiameterException("Dictionary resource not found: " + resource);
            }
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            for (Element e : elements(root, "vendor")) {
                vendorMap.put(Long.valueOf(e.getAttribute("id")), e.getAttribute("name"));
            }
            for (Element e : elements(root, "typedef")) {
                typedefMap.put(e.getAttribute("name"), e.getAttribute("parent"));
            }
            for (Element app : elements(root, "application")) {
                long appId = Long.parseLong(app.getAttribute("id"));
                for (Element e : elements(app, "command")) {
                    int code = Integer.parseInt(e.getAttribute("code"));
                    putCommand(new MessageRepresentation(code, appId, true, e.getAttribute("request")));
                    putCommand(new MessageRepresentation(code, appId, false, e.getAttribute("answer")));
                }
            }
            for (Element e : elements(root, "avp")) {
                String vendor = e.getAttribute("vendor");
                AvpRepresentation avp = new AvpRepresentation(Integer.parseInt(e.getAttribute("code")),
                        vendor.isEmpty() ? 0L : Long.parseLong(vendor), e.getAttribute("name"),
                        e.getAttribute("type"), "true".equals(e.getAttribute("mandatory")),
                        "true".equals(e.getAttribute("protected")));
                avpMap.put(avp, avp);
                avpByNameMap.put(avp.getName(), avp);
                for (Element en : elements(e, "enum")) {
                    avpEnumMap.computeIfAbsent(avp, k -> new HashMap<>())
                            .put(en.getAttribute("name"), Long.valueOf(en.getAttribute("value")));
                }
            }
        } catch (DiameterException e) {
            throw e;
        } catch (Exception e) {
            throw new DiameterException("Can not load dictionary " + resource + ": " + e.getMessage(), e);
        }
        if (logger != null) {
            logger.debug("Loaded dictionary {0}: {1} AVPs", resource, avpMap.size());
        }
    }

    /**
     * @return the AVP with the code and no vendor, or null
     */
    public AvpRepresentation getAvp(int code) {
        return getAvp(code, 0L);
    }

    public AvpRepresentation getAvp(int code, long vendorId) {
        return avpMap.get(new AvpRepresentation(code, vendorId));
    }

    public AvpRepresentation getAvp(String name) {
        return avpByNameMap.get(name);
    }

    /**
     * @return the AVP with the name when it has the vendor id, or null
     */
    public AvpRepresentation getAvp(String name, long vendorId) {
        AvpRepresentation avp = avpByNameMap.get(name);
        return avp != null && avp.getVendorId() == vendorId ? avp : null;
    }

    public MessageRepresentation getMessage(int commandCode, long applicationId, boolean request) {
        return commandMap.get(new MessageRepresentation(commandCode, applicationId, request, null));
    }

    /**
     * @return the value of the enumerated name of the AVP (by name and vendor id, else by name),
     *         or null
     */
    public Long getEnumValue(String enumName, String avpName, long vendorId) {
        AvpRepresentation avp = getAvp(avpName, vendorId);
        if (avp == null) {
            avp = getAvp(avpName);
        }
        Map<String, Long> values = avp == null ? null : avpEnumMap.get(avp);
        return values == null ? null : values.get(enumName);
    }

    private void putCommand(MessageRepresentation command) {
        commandMap.put(command, command);
    }

    private static Iterable<Element> elements(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }
}
