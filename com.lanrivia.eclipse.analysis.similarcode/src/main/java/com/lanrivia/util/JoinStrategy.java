package com.lanrivia.util;

import java.util.Collection;

/**
 * Ways of joining words into one phrase: "a, b, c" or, in plain English, "a, b and c".
 */
public abstract class JoinStrategy {

    public static final JoinStrategy COMMA_JOIN = new JoinStrategy() {
        protected String separatorBefore(int index, int count) {
            return ", ";
        }
    };

    public static final JoinStrategy NATURAL_JOIN = new JoinStrategy() {
        protected String separatorBefore(int index, int count) {
            return index == count - 1 ? " and " : ", ";
        }
    };

    /**
     * The separator put before the element at index (index >= 1) of count elements.
     */
    protected abstract String separatorBefore(int index, int count);

    public String join(String[] strings) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < strings.length; i++) {
            if (i > 0)
                result.append(separatorBefore(i, strings.length));
            result.append(strings[i]);
        }
        return result.toString();
    }

    public String join(Collection strings) {
        return join((String[]) strings.toArray(new String[strings.size()]));
    }
}
