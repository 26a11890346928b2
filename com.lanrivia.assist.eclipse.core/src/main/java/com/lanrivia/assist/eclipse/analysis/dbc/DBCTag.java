package com.lanrivia.assist.eclipse.analysis.dbc;

/**
 * One design-by-contract tag: the source of its condition and of its optional message.
 */
public class DBCTag
{
    public static final DBCTag[] EMPTY_TAGS = new DBCTag[0];

    private String condition;
    private String message;

    public DBCTag(String condition, String message)
    {
        this.condition = condition;
        this.message = message;
    }

    public String getCondition()
    {
        return condition;
    }

    /**
     * Returns the source of the message, or null when the tag has none.
     */
    public String getMessage()
    {
        return message;
    }
}
