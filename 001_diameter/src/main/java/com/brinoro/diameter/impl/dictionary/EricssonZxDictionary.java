package com.brinoro.diameter.impl.dictionary;

import com.brinoro.diameter.DiameterException;
import com.brinoro.diameter.logging.DiameterLogger;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * A dictionary containing the AVPs and Message templates necessary to
 * implement the Ericsson ZX interface, built from a base dictionary
 * extended with the ZX dictionary definitions.
 */

public class EricssonZxDictionary extends Dictionary {

    /**
     * Resource holding the ZX definitions. It is loaded on top of the copied base entries.
     */
    private static final String ERICSSON_ZX_DICTIONARY_XML = "ericsson-zx-dictionary.xml";
    private static final String UNDEFINED_AVP_TYPE = "UNDEFINED";

    /**
     * Single shared instance. It holds no definitions until init has run.
     */
    private static final EricssonZxDictionary INSTANCE = new EricssonZxDictionary();

    public static EricssonZxDictionary getInstance() {
        return INSTANCE;
    }

    private boolean zxConfigured = false;
    private Dictionary baseDictionary;

    /**
     * Initialize the dictionary from a base dictionary, using a {@link DiameterLogger} instance.
     *
     * @param logger         the logger to be used for the dictionary
     * @param baseDictionary the base dictionary to copy definitions from
     * @throws DiameterException if initialization of the dictionary failed
     */
    public synchronized void init( DiameterLogger logger, Dictionary baseDictionary ) throws DiameterException {

        // Only the first init takes effect. Later calls keep the first logger and base dictionary,
        // even if different ones are passed.
        if ( zxConfigured ) {
            return;
        }

        setLogger( logger );
        this.baseDictionary = baseDictionary;
        // Order matters: copy the base, remove the entries listed in modifyForEricssonZx, then
        // load the ZX file.
        initFromBase();
        modifyForEricssonZx();
        initDictionary( ERICSSON_ZX_DICTIONARY_XML );

        zxConfigured = true;
    }

    private void initFromBase() {
        // The maps are copied, so removals here leave the base dictionary unchanged. The
        // representation objects themselves are shared with the base.
        avpMap = new HashMap<>( baseDictionary.avpMap );
        avpByNameMap = new TreeMap<>( baseDictionary.avpByNameMap );
        vendorMap = new HashMap<>( baseDictionary.vendorMap );
        commandMap = new HashMap<>( baseDictionary.commandMap );
        typedefMap = new HashMap<>( baseDictionary.typedefMap );

        avpEnumMap = new HashMap<>( baseDictionary.avpEnumMap );
        configured = true;
    }

    /**
     * Removes AVP definitions copied from the base dictionary that the ZX interface does not use as defined there
     */
    private void modifyForEricssonZx() {

        // Each entry is removed from both the code map and the name map, so lookups by code and by
        // name stay in step. Only code 601 is looked up with a vendor.
        AvpRepresentation repr = getAvp( 601, 10415L );
        avpMap.remove( repr );
        avpByNameMap.remove( repr.getName() );

        repr = getAvp( 103 );
        avpMap.remove( repr );
        avpByNameMap.remove( repr.getName() );

        repr = getAvp( 104 );
        avpMap.remove( repr );
        avpByNameMap.remove( repr.getName() );

        repr = getAvp( 105 );
        avpMap.remove( repr );
        avpByNameMap.remove( repr.getName() );

        repr = getAvp( 110 );
        avpMap.remove( repr );
        avpByNameMap.remove( repr.getName() );

        repr = getAvp( 111 );
        avpMap.remove( repr );
        avpByNameMap.remove( repr.getName() );

        repr = getAvp( 114 );
        avpMap.remove( repr );
        avpByNameMap.remove( repr.getName() );

        repr = getAvp( 115 );
        avpMap.remove( repr );
        avpByNameMap.remove( repr.getName() );

    }

    /**
     * Private constructor
     */
    private EricssonZxDictionary() {
    }

}
