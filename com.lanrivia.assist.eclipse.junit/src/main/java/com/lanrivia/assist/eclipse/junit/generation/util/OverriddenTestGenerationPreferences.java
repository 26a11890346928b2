/*
 * Layers setting changes over another TestGenerationPreferences without changing it. Each setter
 * stores its value as a string in a map. Each getter returns the stored value, converted back, or
 * asks the base preferences when the name has no entry.
 */
package com.lanrivia.assist.eclipse.junit.generation.util;

import java.util.HashMap;

/**
 * A TestGenerationPreferences that overrides one or more settings.
 */
public class OverriddenTestGenerationPreferences extends TestGenerationPreferences {

    public OverriddenTestGenerationPreferences(TestGenerationPreferences basePreferences) {
        this.basePreferences = basePreferences;
    }

    /**
     * Returns this same object, so later changes go into this one override map.
     */
    public TestGenerationPreferences overridden() {
        return this;
    }

    /**
     * Only the exact string "true" reads as true. Any other stored value reads as false.
     */
    protected boolean getBoolean(String preferenceName) {
        String value = (String) overriddenPreferences.get(preferenceName);
        if (value == null) {
            return basePreferences.getBoolean(preferenceName);
        } else {
            return value.equals("true");
        }
    }

    protected void setBoolean(String preferenceName, boolean value) {
        overriddenPreferences.put(preferenceName, value ? "true" : "false");
    }

    /**
     * A stored value is parsed with Integer.parseInt, which throws NumberFormatException if it is
     * not a valid int.
     */
    protected int getInt(String preferenceName) {
        String value = (String) overriddenPreferences.get(preferenceName);
        if (value == null) {
            return basePreferences.getInt(preferenceName);
        } else {
            return Integer.parseInt(value);
        }
    }

    protected void setInt(String preferenceName, int value) {
        overriddenPreferences.put(preferenceName, Integer.toString(value));
    }

    protected long getLong(String preferenceName) {
        String value = (String) overriddenPreferences.get(preferenceName);
        if (value == null) {
            return basePreferences.getLong(preferenceName);
        } else {
            return Long.parseLong(value);
        }
    }

    protected void setLong(String preferenceName, long value) {
        overriddenPreferences.put(preferenceName, Long.toString(value));
    }
    
    protected String getString(String preferenceName) {
        String value = (String) overriddenPreferences.get(preferenceName);
        if (value == null) {
            return basePreferences.getString(preferenceName);
        } else {
            return value;
        }
    }

    /**
     * Storing null leaves an entry whose value is null, so getString falls back to the base value.
     */
    protected void setString(String preferenceName, String value) {
        overriddenPreferences.put(preferenceName, value);
    }

    private TestGenerationPreferences basePreferences;

    private HashMap overriddenPreferences = new HashMap();
	
}
