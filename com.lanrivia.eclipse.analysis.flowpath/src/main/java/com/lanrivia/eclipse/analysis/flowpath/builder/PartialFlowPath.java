package com.lanrivia.eclipse.analysis.flowpath.builder;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.analysis.flowpath.core.DecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.ExceptionNotThrownDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.ExceptionThrownDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;
import com.lanrivia.eclipse.analysis.flowpath.core.ReturnDecisionPoint;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A flow path typically consists of different kinds of decision points:<br>
 * boolean decision points (if statements and ternary expressions),<br>
 * exception decision points (method calls that may throw exceptions),<br>
 * value decision points (switch statements, switch expressions, and constant assignments), and<br>
 * not-any decision points (default switch cases and default switch case expression).<br>
 * Partial flow paths consist of exception, boolean, and not-any decision points<br>
 * because value decision points are collapsed into the flow path children at the<br>
 * next-outer level of recursion when a flow path is reduced.
 */
public class PartialFlowPath {
	/**
	 * Ordered as the path is walked; the last element decides getThrownException and forceReturn.
	 */
	private ArrayList decisionPoints = new ArrayList();
	
	/**
	 * Create an instance of a PartialFlowPath.
	 */
	public PartialFlowPath() {}
	
	/**
	 * Copies the list only; the decision point objects are shared with the source path.
	 */
	private PartialFlowPath(PartialFlowPath flowPath) {
		decisionPoints.addAll(flowPath.decisionPoints);
	}
	
	/**
	 * Indicate whether the receiver has any decision points.
	 * @return true if the partial flow path has no decision points.
	 */
	public boolean isEmpty() {
		return decisionPoints.isEmpty();
	}
	
	/**
	 * Add a boolean, exception, or not-any decision point.
	 * If this decision point is a return decision point without a return
	 * value expression, then the <code>forceReturn()</code> method is
	 * preferred because an undefined return value is to be treated as a null.
	 * @param decisionPoint a decision point to be appended to the path's decision points.
	 * @see #forceReturn()
	 */
	public void addDecisionPoint(DecisionPoint decisionPoint) {
		decisionPoints.add(decisionPoint);
	}

	/**
	 * Add an array of boolean, exception, or not-any decision points.
	 * Value decision points are not expected; they are expected to be
	 * recursively reduced to other decision points for the flow path.
	 * Empty arrays are ignored.
	 * @param points the decision points to be appended to the path's decision points.
	 */
	public void addDecisionPoints(DecisionPoint[] points) {
		// Appends in array order with no filtering, so return points are kept.
		for (int i = 0; i < points.length; i += 1) {
			decisionPoints.add(points[i]);
		}
	}
	
	/**
	 * Add an array of boolean, exception, or not-any decision points,
	 * discarding any return decision points.  This method is useful when
	 * decision points from a sub-expression are identified in the midst
	 * of building a flow path, e.g., the sub-expression of a boolean decision
	 * point.
	 * Value decision points are not expected; they are expected to be
	 * recursively reduced to other decision points for the flow path.
	 * Empty arrays are ignored.
	 * @param points the decision points to be appended to the path's other
	 * boolean, exception, or not-any decision points.
	 */
	public void addNonReturnDecisionPoints(DecisionPoint[] points) {
		for (int i = 0; i < points.length; i += 1) {
			// Return points from a sub-expression are dropped so they do not end the enclosing
			// path early.
			if (! (points[i] instanceof ReturnDecisionPoint)) {
				decisionPoints.add(points[i]);
			}
		}
	}
	
	/**
	 * Get the decision points.
	 * @return the path's ordered boolean, exception, or not-any decision points.
	 */
	public DecisionPoint[] getDecisionPoints() {
		return (DecisionPoint[])decisionPoints.toArray(new DecisionPoint[decisionPoints.size()]);
	}
	
	/**
	 * Get the exception thrown by the last decision point in the partial
	 * flow path.
	 * @return the decision point if the path contains an exception thrown
	 * as its last decision point; null if the last decision point is not
	 * an exception thrown decision point.
	 */
	public ExceptionThrownDecisionPoint getThrownException() {
		int count = decisionPoints.size();
		if (count > 0) {
			// Only the last point counts; an exception thrown earlier in the path is not reported.
			DecisionPoint lastDecisiontPoint = (DecisionPoint)decisionPoints.get(count - 1);
			if (lastDecisiontPoint instanceof ExceptionThrownDecisionPoint) {
				return (ExceptionThrownDecisionPoint)lastDecisiontPoint;
			}
		}
		return null;
	}
	
	/**
	 * Create a duplicate of the partial flow path.
	 * @return a partial flow path containing the same decision points.
	 */
	public PartialFlowPath copy() {
		return new PartialFlowPath(this);
	}
	
	/**
	 * Force the partial flow path to return from the method after its
	 * last decision point.
	 * <p>
	 * Nothing is added if the path is empty, or if it already ends with
	 * a return decision point or an exception thrown decision point.
	 * </p>
	 */
	public void forceReturn() {
		int count = decisionPoints.size();
		// An empty path stays empty; no return point is added.
		if (count > 0) {
			DecisionPoint lastDecisiontPoint = (DecisionPoint)decisionPoints.get(count - 1);
			// A path ending in a thrown exception already leaves the method, so no return point
			// follows it.
			if (lastDecisiontPoint instanceof ExceptionThrownDecisionPoint) { return; }
			
			if (! (lastDecisiontPoint instanceof ReturnDecisionPoint)) {
				// A null return expression stands for an undefined return value, treated as null.
				decisionPoints.add(ReturnDecisionPoint.mustReturn(null));
			}
		}
	}
	
	/**
	 * Convert the partial flow path to a flow path, removing any
	 * exception not-thrown decision points that are only needed
	 * as part of the building process.
	 * @return the final form of the flow path.
	 */
	public FlowPath toFlowPath() {
		// Removes points from this path's own list, so the receiver is changed too; copy first if
		// it is still being built.
		for (Iterator points = decisionPoints.iterator(); points.hasNext(); ) {
			DecisionPoint point = (DecisionPoint)points.next();
			if (point instanceof ExceptionNotThrownDecisionPoint) {
				points.remove();
			}
		}
		return new FlowPath((DecisionPoint[])decisionPoints.toArray(new DecisionPoint[decisionPoints.size()]));
	}
	
	public String toString() {
		PrintStringWriter writer = new PrintStringWriter();
		int count = decisionPoints.size();
		for (int i = 0; i < count; i += 1) {
			writer.println(decisionPoints.get(i));
		}
		return writer.toString();
	}
	
	/**
	 * Empty paths print nothing, not even the index.
	 */
	public void dumpState(PrintStringWriter writer, int indent, int index) {
		int count = decisionPoints.size();
		for (int i = 0; i < count; i += 1) {
			if (i == 0) {
				String number = Integer.toString(index);
				// Right-aligns the index so number plus ". " fills the indent; e.g. indent 6,
				// index 12 gives 2 spaces, "12. ". A number wider than the indent gets no padding.
				for (int j = indent - number.length() - 2; j > 0; j -= 1) { writer.print(" "); }
				writer.print(number);
				writer.print(". ");
			} else {
				// Later lines line up under the first decision point's text.
				for (int j = 0; j < indent; j += 1) { writer.print(' '); }
			}
			writer.println(decisionPoints.get(i));
		}
	}
}
