/*
 * Supplies an ArrayList as the gatherer's collection, so results keep insertion order and
 * duplicates.
 */
package com.lanrivia.assist.eclipse.junit.model.util;

import java.util.ArrayList;
import java.util.Collection;

public class ExpressionListGatherer extends ExpressionGatherer {

    protected Collection createCollection() {
        return new ArrayList();
    }
}
