package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.Type;

/**
 * An audit rule which checks for methods returning null.
 */
public class ReturnValueAuditRule extends CompilationUnitAuditRule
{
	protected static final String ALLOW_ARRAYS_PREFERENCE_SUFFIX = ".allowArrays"; //$NON-NLS-1$
	protected static final String ALLOW_ENUMERATIONS_PREFERENCE_SUFFIX = ".allowEnumerations"; //$NON-NLS-1$
	protected static final String ALLOW_ITERATORS_PREFERENCE_SUFFIX = ".allowIterators"; //$NON-NLS-1$
	protected static final String ALLOW_OBJECTS_PREFERENCE_SUFFIX = ".allowObjects"; //$NON-NLS-1$

	/**
	 * Returns whether arrays are allowed.
	 * 
	 * @return true if arrays are allowed.
	 */
	public boolean getAllowArrays()
	{
		String key = getPreferenceIdentifier() + ALLOW_ARRAYS_PREFERENCE_SUFFIX;
		// Unset means not allowed, so by default a null returned from an array method is reported.
		// Enumerations and iterators use the same default.
		getPreferenceStore().setDefault(key, false);
		return getPreferenceStore().getBoolean(key);
	}

	/**
	 * Sets whether arrays are allowed.
	 * 
	 * @param value whether arrays are allowed.
	 */
	public void setAllowArrays(boolean value)
	{
		String key = getPreferenceIdentifier() + ALLOW_ARRAYS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(key, value);
	}

	/**
	 * Returns whether enumerations are allowed.
	 * 
	 * @return whether enumerations are allowed.
	 */
	public boolean getAllowEnumerations()
	{
		String key = getPreferenceIdentifier() + ALLOW_ENUMERATIONS_PREFERENCE_SUFFIX;
		// The default is set on every read, so a store without a stored value still answers false.
		getPreferenceStore().setDefault(key, false);
		return getPreferenceStore().getBoolean(key);
	}

	/**
	 * Sets whether enumerations are allowed.
	 * 
	 * @param value whether enumerations are allowed.
	 */
	public void setAllowEnumerations(boolean value)
	{
		String key = getPreferenceIdentifier() + ALLOW_ENUMERATIONS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(key, value);
	}

	/**
	 * Returns whether iterators are allowed.
	 * 
	 * @return whether iterators are allowed.
	 */
	public boolean getAllowIterators()
	{
		String key = getPreferenceIdentifier() + ALLOW_ITERATORS_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(key, false);
		return getPreferenceStore().getBoolean(key);
	}

	/**
	 * Sets whether iterators are allowed
	 * 
	 * @param value whether iterators are allowed.
	 */
	public void setAllowIterators(boolean value)
	{
		String key = getPreferenceIdentifier() + ALLOW_ITERATORS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(key, value);
	}

	/**
	 * Returns whether objects are allowed.
	 * 
	 * @return whether objects are allowed.
	 */
	public boolean getAllowObjects()
	{
		String key = getPreferenceIdentifier() + ALLOW_OBJECTS_PREFERENCE_SUFFIX;
		// Objects are allowed unless set. By default only array, Enumeration and Iterator return
		// types are reported.
		getPreferenceStore().setDefault(key, true);
		return getPreferenceStore().getBoolean(key);
	}

	/**
	 * Sets whether objects are allowed.
	 * 
	 * @param value whether objects are allowed.
	 */
	public void setAllowObjects(boolean value)
	{
		String key = getPreferenceIdentifier() + ALLOW_OBJECTS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(key, value);
	}

	/**
	 * Returns whether this target is appropriate for this type of item.
	 * 
	 * @param analysisTargetType the analysis target type.
	 * @return true if this target is appropriate for this type of item.
	 */
	public boolean isAppropriateFor(AnalysisTargetType analysisTargetType)
	{
		if ((!(analysisTargetType instanceof CompilationUnitAnalysisTargetType)) && (!(analysisTargetType instanceof JSPScriptletAnalysisTargetType)))
		{
			return false;
		}
	
		return true;
	}

	/**
	 * Returns whether this target is appropriate for this item.
	 * 
	 * @param analysisTarget The analysis target.
	 * @return true if this target is appropriate for this item.
	 */
	public boolean isAppropriateFor(AnalysisTarget analysisTarget)
	{
		if ((!(analysisTarget instanceof CompilationUnitAnalysisTarget)) && (!(analysisTarget instanceof JSPScriptletAnalysisTarget)))
		{
			return false;
		}

		return true;
	}

	/**
	 * Returns a code auditor for this audit rule.
	 * 
	 * @param context the AnalysisContext.
	 * @return a new CodeAnalyser for this rule.
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new ReturnValueCodeAuditor(this, context, this);
	}

	/**
	 * Implements a code auditor that checks whether null may be returned for a method's return type.
	 */
	public static class ReturnValueCodeAuditor extends AbstractCodeAuditor
	{
		final ReturnValueAuditRule rule;

		/**
		 * Constructor.
		 * 
		 * @param rule the rule that generated this auditor, may not be null.
		 * @param context the AnalysisContext, may not be null.
		 * @param analysisItem the analysis item that this auditor will analyze, may not be null.
		 */
		public ReturnValueCodeAuditor(ReturnValueAuditRule rule, AnalysisContext context, AnalysisItem analysisItem)
		{
			super(context, analysisItem);
			this.rule = rule;
		}

		/**
		 * Check the return statement value to see if it's of an appropriate type.
		 */
		public boolean visit(ReturnStatement node)
		{
			// nothing to check without a node
			if (node == null) { return true; }

			// make sure we actually have an expression
			Expression returnValueExpression = node.getExpression();
			// A bare return, as in a void method, has no expression to check.
			if (returnValueExpression == null) { return true; }

			// get the return value type for this node
			ITypeBinding nodeTypeBinding = returnValueExpression.resolveTypeBinding();

			// if we don't have a type, or if we don't have a null type
			if ((nodeTypeBinding == null) || (!nodeTypeBinding.isNullType())) { return true; }

			// if we allow the types no matter what
			if ((rule.getAllowArrays()) && (rule.getAllowObjects()) && (rule.getAllowEnumerations()) && (rule.getAllowIterators())) { return true; }

			// now that we know we have a return null type, we'll get the method declaration
			// for which it is returning the value.
			MethodDeclaration methodDeclaration = ASTNodeUtilities.getEnclosingMethod(node);
			// Only an expression of the null type, such as the literal null, gets this far. A
			// variable that holds null is not checked. When all four kinds are allowed, the method
			// lookup is skipped. Without an enclosing method or a return type, nothing is
			// reported.
			if (methodDeclaration == null) { return true; }

			Type type = ASTNodeUtilities.getReturnType(methodDeclaration);
			if (type == null) { return true; }

			// The range covers only the returned expression, not the return keyword.
			int returnValueStartPosition = returnValueExpression.getStartPosition();
			int returnValueEndPosition = returnValueStartPosition + returnValueExpression.getLength();

			// null returned for an array type
			if (type.isArrayType())
			{
				if (!rule.getAllowArrays()) 
				{
					// getElementType gives the innermost type. For int[] it is int, so the
					// replacement text becomes "new int[0]".
					Type elementType = ((ArrayType)type).getElementType();
					StringBuffer dimensions = new StringBuffer("[0]"); //$NON-NLS-1$
					for (int i = 1; i < ((ArrayType)type).getDimensions(); i++)
					{
						dimensions.append("[]"); //$NON-NLS-1$
					}
					AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.returnValue.returnArrayType", //$NON-NLS-1$
						getContext(), returnValueStartPosition, returnValueEndPosition, EMPTY_PARAMETERS
					);
					// new <elementType>[0] followed by [] for each further dimension
					violation.setResolutionParameter("replacementText", "new " + getSource(elementType) + dimensions.toString()); //$NON-NLS-1$ //$NON-NLS-2$
					addViolation(violation);
				}
			}

			// null returned for a simple type
			else if (type.isSimpleType())
			{
				// Return types that are neither array nor simple types match no branch, and their
				// null returns are not reported.
				nodeTypeBinding = type.resolveBinding();
				// The checks run in the order Enumeration, Iterator, object, and at most one
				// report is made. An Enumeration or Iterator whose own kind is allowed falls
				// through to the object check. With enumerations allowed and objects not,
				// returning null for an Enumeration is reported as an object type.
				if ((!rule.getAllowEnumerations()) && (ITypeBindingUtilities.isTypeOrSubtype(nodeTypeBinding, "java.util", "Enumeration")) ) //$NON-NLS-1$ //$NON-NLS-2$
				{
					AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.returnValue.returnEnumerationType", //$NON-NLS-1$
						getContext(), returnValueStartPosition, returnValueEndPosition, EMPTY_PARAMETERS
					);
					addViolation(violation);
				}
				else if ((!rule.getAllowIterators()) && (ITypeBindingUtilities.isTypeOrSubtype(nodeTypeBinding, "java.util", "Iterator")) ) //$NON-NLS-1$ //$NON-NLS-2$
				{
					AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.returnValue.returnIteratorType", //$NON-NLS-1$
						getContext(), returnValueStartPosition, returnValueEndPosition, EMPTY_PARAMETERS
					);
					addViolation(violation);
				}
				else if (!rule.getAllowObjects())
				{
					AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.returnValue.returnObjectType", //$NON-NLS-1$
						getContext(), returnValueStartPosition, returnValueEndPosition, EMPTY_PARAMETERS
					);
					addViolation(violation);
				}
			}

			return true;
		}
	}
}
