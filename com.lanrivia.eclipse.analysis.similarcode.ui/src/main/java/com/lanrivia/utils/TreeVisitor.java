/*
 * Visit callback returning bit flags; CONTINUE sets all three, SKIP omits VISIT_CHILDREN, ABORT
 * sets none.
 */
package com.lanrivia.utils;

public interface TreeVisitor {
	public static final int VISIT_CHILDREN = 1;
    public static final int VISIT_SIBLINGS = 2;
    public static final int VISIT_OTHERS = 4;
	public static final int ABORT = 0;
    public static final int CONTINUE = VISIT_CHILDREN | VISIT_SIBLINGS |  VISIT_OTHERS;
    public static final int SKIP = VISIT_SIBLINGS |  VISIT_OTHERS;
    int visit(Object element);
}
