/*
 * Double-dispatch callbacks for a flow path and for each decision point type. FlowPath.accept
 * calls visit, walks its points only when visit returns true, then calls endVisit. The point
 * classes shown here call visit and endVisit back to back and ignore the returned flag.
 */
package com.lanrivia.eclipse.analysis.flowpath.core;

public interface FlowPathVisitor 
{
	public boolean visit(ArrayLengthDecisionPoint node);
	public void endVisit(ArrayLengthDecisionPoint node);
	public boolean visit(BooleanDecisionPoint node);
	public void endVisit(BooleanDecisionPoint node);
	public boolean visit(EmptyCollectionDecisionPoint node);
	public void endVisit(EmptyCollectionDecisionPoint node);
	public boolean visit(ExceptionThrownDecisionPoint node);
	public void endVisit(ExceptionThrownDecisionPoint node);
	public boolean visit(FlowPath node);
	public void endVisit(FlowPath node);
	public boolean visit(NotAnyDecisionPoint node);
	public void endVisit(NotAnyDecisionPoint node);
	public boolean visit(ReturnDecisionPoint node);
	public void endVisit(ReturnDecisionPoint node);
	public boolean visit(ValueDecisionPoint node);
	public void endVisit(ValueDecisionPoint node); 
}
