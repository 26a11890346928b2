/*
 * Catch-all strategy: match returns any object unchanged, a null input comes back as null, and
 * descriptions use String.valueOf of the object.
 */
package com.lanrivia.util.description_strategies;

import com.lanrivia.util.NameUtils;

public class UnknownObjectDescriptionStrategy extends DescriptionStrategy {

    public String formatSingle(Object object) {
        return "object " + formatPure(object); 
    }

    public String formatPure(Object object) {
        return String.valueOf(object);
    }

    public String formatCommonName(Object[] objects) {
        return "objects"; 
    }

    public String formatCommonDescription(Object[] objects) {
        // The counted form says "unknown objects", while formatCommonName says only "objects".
        return NameUtils.formatNumeral(objects.length, "unknown object", "unknown objects"); 
    }

    public Object match(Object object) {
        return object;
    }
}
