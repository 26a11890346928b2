/*
 * Keeps one ExpressionDecoration per FlowPath in a HashMap and merges the values of all stored
 * decorations by union when a single result is wanted.
 */
package com.lanrivia.eclipse.analysis.dataflow.decoration;

import com.lanrivia.eclipse.analysis.dataflow.debug.DataflowDebugOptions;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.values.IncompatibleTypesException;
import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.HashMap;
import java.util.Iterator;

public class PathBasedExpressionDecoration
{
	/** Key is FlowPath, value is ExpressionDecoration. */
	private HashMap decorationMap = new HashMap();

	/**
	 * The array follows HashMap iteration order, not any order of the paths.
	 */
	public ExpressionDecoration [] getAllDecorations()
	{
		return (ExpressionDecoration []) this.decorationMap.values().toArray(
			new ExpressionDecoration[this.decorationMap.size()]);
	}

	public ExpressionDecoration getDecorationForPath(FlowPath path)
	{
		return (ExpressionDecoration) this.decorationMap.get(path);
	}

	public void setDecorationForPath(FlowPath path, ExpressionDecoration decoration)
	{
		// Setting a path that already has a decoration replaces the old one.
		this.decorationMap.put(path, decoration);
	}

	/**
	 * The first value seeds the result and each later one is unioned into it; an empty map yields
	 * null.
	 */
	public ExpressionResult getValue()
	{
		ExpressionResult value = null;
		for (Iterator i = this.decorationMap.values().iterator(); i.hasNext();) {
			ExpressionDecoration next = (ExpressionDecoration) i.next();
			// A null seed is replaced by the next decoration's value rather than unioned.
			if (value == null) {
				value = next.getValue();
			} else {
				try {
					value = value.union(next.getValue());
				} catch(IncompatibleTypesException e) {
					// The failing value is dropped and the merge keeps going, so for paths A, B
					// and C where B's type clashes the result is A union C.
					Tracer.trace(DataflowDebugOptions.INCOMPATIBLE_TYPES,
						"Results for different flow paths have incomaptible types");
				}
			}
		}
		return value;
	}

}
