/*
 * Holds the invariant, precondition and postcondition tags found for one Javadoc comment. Each
 * array starts as the shared DBCTag.EMPTY_TAGS, so the getters return a non-null array unless a
 * setter is given null. The setters keep the passed array itself, not a copy.
 */
package com.lanrivia.assist.eclipse.analysis.dbc;

public class DBCTagSet
{
    private DBCTag invariants[];
    private DBCTag preconditions[];
    private DBCTag postconditions[];

    public DBCTagSet()
    {
        invariants = DBCTag.EMPTY_TAGS;
        preconditions = DBCTag.EMPTY_TAGS;
        postconditions = DBCTag.EMPTY_TAGS;
    }

    public DBCTag[] getInvariants()
    {
        return invariants;
    }

    public void setInvariants(DBCTag tags[])
    {
        invariants = tags;
    }

    public DBCTag[] getPreconditions()
    {
        return preconditions;
    }

    public void setPreconditions(DBCTag tags[])
    {
        preconditions = tags;
    }

    public DBCTag[] getPostconditions()
    {
        return postconditions;
    }

    public void setPostconditions(DBCTag tags[])
    {
        postconditions = tags;
    }
}
