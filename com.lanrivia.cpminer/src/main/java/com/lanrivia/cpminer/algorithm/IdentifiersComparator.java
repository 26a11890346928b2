/*
 * Gives each registered identifier string a sequential integer code held in shared static state,
 * so identifiers can be compared by code; init must run before the other methods because the map
 * is null until then.
 */
package com.lanrivia.cpminer.algorithm;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps string identifiers to integer codes so that identifiers can be compared.
 */
public class IdentifiersComparator {

    private static Map indetifierMapping;
    private static int counter = 0;

    public static void init() {
        indetifierMapping = new HashMap();
        counter = 0;
    }

    public static void addStringIdentifier(String identifier) {
        // Re-adding a string replaces its code with a fresh one while the counter still advances,
        // e.g. adding "a", "b", "a" leaves a=2 and b=1.
        indetifierMapping.put(identifier, new Integer(counter++));
    }

    public static int getIntIdentifier(String identifier) {
        Integer value = (Integer)indetifierMapping.get(identifier);
        if(value == null) {
            // Every unregistered string yields -1, so equals treats any two of them as equal.
            return -1;
        }
        return value.intValue();
    }

    public static boolean equals(String id1, String id2) {
        if(IdentifiersComparator.getIntIdentifier(id1) ==
            IdentifiersComparator.getIntIdentifier(id2)) {
            return true;
        }
        return false;
    }
    
    
    public static boolean equals(IdentifierMappingElement element1, IdentifierMappingElement element2) {
        
        return false;
    }
    
    public static boolean equals(IdentifierMappingElement element, int value) {
        
        return false;
    }
    
}
