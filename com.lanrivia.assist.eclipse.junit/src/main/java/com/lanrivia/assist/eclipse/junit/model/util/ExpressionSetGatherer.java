/*
 * Supplies a HashSet as the gatherer's collection, so equal results are stored once, in no order.
 */
package com.lanrivia.assist.eclipse.junit.model.util;

import java.util.Collection;
import java.util.HashSet;

public class ExpressionSetGatherer extends ExpressionGatherer {

    protected Collection createCollection() {
        return new HashSet();
    }
}
