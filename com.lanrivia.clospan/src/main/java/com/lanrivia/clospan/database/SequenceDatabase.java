/*
 * Input side of the database, through which callers add each sequence to mine.
 */
package com.lanrivia.clospan.database;

public interface SequenceDatabase {

	public void addSequence(Sequence seq);
}
