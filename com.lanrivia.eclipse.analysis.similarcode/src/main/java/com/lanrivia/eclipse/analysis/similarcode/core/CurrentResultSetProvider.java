/*
 * Contract for an object that holds one current result set and notifies registered listeners when
 * it is replaced.
 */
package com.lanrivia.eclipse.analysis.similarcode.core;

public interface CurrentResultSetProvider
{
	void setCurrentResultSet(SimilarCodeResultSet resultSet);

	SimilarCodeResultSet getCurrentResultSet();

	void addCurrentResultSetListener(CurrentResultSetListener listener);

	void removeCurrentResultSetListener(CurrentResultSetListener listener);
}
