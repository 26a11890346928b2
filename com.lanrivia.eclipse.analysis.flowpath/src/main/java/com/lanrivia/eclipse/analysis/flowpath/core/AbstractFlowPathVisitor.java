package com.lanrivia.eclipse.analysis.flowpath.core;

/**
 * Base visitor that does nothing and returns true from every visit, so a FlowPath's decision
 * points are visited. Subclasses override only the node types they need. Decision points ignore
 * the return value and always get endVisit as well.
 */
public class AbstractFlowPathVisitor implements FlowPathVisitor
{
	/**
	 * Visit a ArrayLengthDecisionPoint
	 * @param arrayLengthDecisionPoint is the ArrayLengthDecisionPoint
	 * @return boolean
	 */
	public boolean visit(ArrayLengthDecisionPoint arrayLengthDecisionPoint) {return true;}

	/**
	 * End visiting a ArrayLengthDecisionPoint
	 * @param arrayLengthDecisionPoint is the ArrayLengthDecisionPoint
	 */
	public void endVisit(ArrayLengthDecisionPoint arrayLengthDecisionPoint) {}

	/**
	 * Visit a BooleanDecisionPoint
	 * @param booleanDecisionPoint is the BooleanDecisionPoint
	 * @return boolean
	 */
	public boolean visit(BooleanDecisionPoint booleanDecisionPoint) {return true;}

	/**
	 * End visiting a BooleanDecisionPoint
	 * @param booleanDecisionPoint is the BooleanDecisionPoint
	 */
	public void endVisit(BooleanDecisionPoint booleanDecisionPoint) {}

	/**
	 * Visit a EmptyCollectionDecisionPoint
	 * @param emptyCollectionDecisionPoint is the EmptyCollectionDecisionPoint
	 * @return boolean
	 */
	public boolean visit(EmptyCollectionDecisionPoint emptyCollectionDecisionPoint) {return true;}

	/**
	 * End visiting a EmptyCollectionDecisionPoint
	 * @param emptyCollectionDecisionPoint is the EmptyCollectionDecisionPoint
	 */
	public void endVisit(EmptyCollectionDecisionPoint emptyCollectionDecisionPoint) {}

	/**
	 * Visit a ExceptionThrownDecisionPoint
	 * @param exceptionThrownDecisionPoint is the ExceptionThrownDecisionPoint
	 * @return boolean
	 */
	public boolean visit(ExceptionThrownDecisionPoint exceptionThrownDecisionPoint) {return true;}

	/**
	 * End visiting a ExceptionThrownDecisionPoint
	 * @param exceptionThrownDecisionPoint is the ExceptionThrownDecisionPoint
	 */
	public void endVisit(ExceptionThrownDecisionPoint exceptionThrownDecisionPoint) {}

	/**
	 * Visit a FlowPath
	 * @param flowPath is the FlowPath
	 * @return boolean
	 */
	public boolean visit(FlowPath flowPath) {return true;}

	/**
	 * End visiting a FlowPath
	 * @param flowPath is the FlowPath
	 */
	public void endVisit(FlowPath flowPath) {}

	/**
	 * Visit a NotAnyDecisionPoint
	 * @param notAnyDecisionPoint is the NotAnyDecisionPoint
	 * @return boolean
	 */
	public boolean visit(NotAnyDecisionPoint notAnyDecisionPoint) {return true;}

	/**
	 * End visiting a NotAnyDecisionPoint
	 * @param notAnyDecisionPoint is the NotAnyDecisionPoint
	 */
	public void endVisit(NotAnyDecisionPoint notAnyDecisionPoint) {}

	/**
	 * Visit a ReturnDecisionPoint
	 * @param returnDecisionPoint is the ReturnDecisionPoint
	 * @return boolean
	 */
	public boolean visit(ReturnDecisionPoint returnDecisionPoint) {return true;}

	/**
	 * End visiting a ReturnDecisionPoint
	 * @param returnDecisionPoint is the ReturnDecisionPoint
	 */
	public void endVisit(ReturnDecisionPoint returnDecisionPoint) {}

	/**
	 * Visit a ValueDecisionPoint
	 * @param valueDecisionPoint is the ValueDecisionPoint
	 * @return boolean
	 */
	public boolean visit(ValueDecisionPoint valueDecisionPoint) {return true;}

	/**
	 * End visiting a ValueDecisionPoint
	 * @param valueDecisionPoint is the ValueDecisionPoint
	 */
	public void endVisit(ValueDecisionPoint valueDecisionPoint) {}

}
