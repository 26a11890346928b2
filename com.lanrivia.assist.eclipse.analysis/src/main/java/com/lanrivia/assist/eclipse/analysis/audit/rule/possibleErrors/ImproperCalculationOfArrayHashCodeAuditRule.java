/*
 * Reports two ways an array's inherited Object.hashCode can be relied on: calling hashCode()
 * directly on an array expression, and passing an array as the first argument to a listed
 * hashing-collection method. The rule supplies the default list of map and set methods through its
 * base class. The auditor checks each method invocation first against the hashCode descriptor and
 * otherwise against that list via getIncludingMethod. For a direct call, the message is chosen
 * according to whether the project's classpath provides java.util.Arrays.hashCode(int[]).
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithMethodList;
import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class ImproperCalculationOfArrayHashCodeAuditRule extends AuditRuleWithMethodList {
	
	/**
	 * Arrays do not override hashCode, so a call on an array resolves to this Object method.
	 */
	private static final MethodDescriptor HASHCODE_DESCRIPTOR = new MethodDescriptor("java.lang.Object.hashCode()");
	public ImproperCalculationOfArrayHashCodeAuditRule() {
		super();
	}

	/**
	 * Each listed method takes the key or element as its first argument, which is the only
	 * argument the auditor checks.
	 */
	public MethodDescriptor[] getDefaultMethods() {
		return new MethodDescriptor[] {
				new MethodDescriptor("java.util.HashMap.put"),
				new MethodDescriptor("java.util.HashMap.get"),
				new MethodDescriptor("java.util.HashMap.containsKey"),
				new MethodDescriptor("java.util.HashMap.remove"),
				new MethodDescriptor("java.util.LinkedHashMap.put"),
				new MethodDescriptor("java.util.LinkedHashMap.get"),
				new MethodDescriptor("java.util.LinkedHashMap.containsKey"),
				new MethodDescriptor("java.util.LinkedHashMap.remove"),
				new MethodDescriptor("java.util.WeakHashMap.put"),
				new MethodDescriptor("java.util.WeakHashMap.get"),
				new MethodDescriptor("java.util.WeakHashMap.containsKey"),
				new MethodDescriptor("java.util.WeakHashMap.remove"),
				new MethodDescriptor("java.util.concurrent.ConcurrentHashMap.put"),
				new MethodDescriptor("java.util.concurrent.ConcurrentHashMap.get"),
				new MethodDescriptor("java.util.concurrent.ConcurrentHashMap.containsKey"),
				new MethodDescriptor("java.util.concurrent.ConcurrentHashMap.remove"),				
				new MethodDescriptor("java.util.Hashtable.put"),
				new MethodDescriptor("java.util.Hashtable.get"),
				new MethodDescriptor("java.util.Hashtable.containsKey"),
				new MethodDescriptor("java.util.Hashtable.remove"),				
				new MethodDescriptor("java.util.HashSet.add"),
				new MethodDescriptor("java.util.HashSet.remove"),
				new MethodDescriptor("java.util.HashSet.contains"),
				new MethodDescriptor("java.util.LinkedHashSet.add"),
				new MethodDescriptor("java.util.LinkedHashSet.remove"),
				new MethodDescriptor("java.util.LinkedHashSet.contains")
		};
	}

	public boolean getRequiresParameters() {
		return false;
	}
	
	/** {@inheritDoc} */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {		
		// Accepts compilation units and JSP expressions, not JSP scriptlets.
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && 
		    !(targetType instanceof JSPExpressionAnalysisTargetType)) {
			return false;
		}
		return true;
	}
	
	/** {@inheritDoc} */
	public boolean isAppropriateFor(AnalysisTarget target) {
		if (!(target instanceof CompilationUnitAnalysisTarget) &&
		    !(target instanceof JSPExpressionAnalysisTarget)) {				
			return false;
		}
		return true;		
	}
	
	/** {@inheritDoc} */
	public int getDefaultSeverity() {
		return MEDIUM_SEVERITY;
	}

	/** {@inheritDoc} */
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The auditor reads the configured method list back through the rule it is given.
		return new ImproperCalculationOfArrayHashCodeCodeAuditor(this, context, this);
	}
	
	/**
	 * This class is responsible for the analysis of possible using arrays in hashCode() methods (
	 * that lead to insufficient use of hash codes in various Collections).
	 */
	public static class ImproperCalculationOfArrayHashCodeCodeAuditor extends AbstractCodeAuditor {

		//Rule constants
		private static final String RULE_ID = "com.lanrivia.assist.eclipse.audit.improperCalculationOfArrayHashCode";
		/**
		 * Used for a direct hashCode() call when Arrays.hashCode(int[]) is found on the project
		 * classpath.
		 */
		private static final String USE_ARRAYS_HASHCODE_VIOLATION = "com.lanrivia.assist.eclipse.audit.improperCalculationOfArrayHashCode.useArraysHashCode";
		/**
		 * Used for an array passed to a listed method; its single parameter is that method's name.
		 */
		private static final String WILL_BE_INVOKED_VIOLATION = "com.lanrivia.assist.eclipse.audit.improperCalculationOfArrayHashCode.willBeInvoked";
		/**
		 * Used for a direct hashCode() call when the Arrays lookup fails or throws.
		 */
		private static final String AVOID_VIOLATION = "com.lanrivia.assist.eclipse.audit.improperCalculationOfArrayHashCode.avoid";
		 /** the parent rule **/
		 final ImproperCalculationOfArrayHashCodeAuditRule rule;
		 
		/**
		 * Create a new {@link ImproperCalculationOfArrayHashCodeCodeAuditor ImproperCalculationOfArrayHashCodeCodeAuditor}
		 *
		 * @param rule the parent rule
		 * @param context the {@link AnalysisContext AnalysisContext} the auditor will use to obtain analysis resources
		 * @param item the {@link AnalysisItem AnalysisItem} that will produce the resources analyzed
		 */
		public ImproperCalculationOfArrayHashCodeCodeAuditor(ImproperCalculationOfArrayHashCodeAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			 this.rule = rule;
		}
		
		
		/** reports hashCode() invoked on an array, or an array passed as first argument to a hashing method; always visits children */
		public boolean visit(MethodInvocation node) {
			// With an unresolved binding, nothing is reported.
			IMethodBinding methodBind = node.resolveMethodBinding();
			if (methodBind != null) {
				// The direct case takes precedence: arr.hashCode() gives the first violation, and
				// map.put(arr, v) reaches the else branch.
				if (HASHCODE_DESCRIPTOR.isIncluded(methodBind) && isInvokedOnAnArray(node)) {
					addViolation(makeInvokedViolation(node));
				}
				else if (willInvokeToHashCode(node) && firstParameterIsAnArray(node)) {
					addViolation(makeWillBeInvokedViolation(node));
				}
 			}	

			return true;
		}
		/** returns list of all Expressions involved in an InfixExpression **/
		public List getOperandList(InfixExpression node) {
			// The operands come in source order, left then right then extended; for a + b + c, the
			// JDT keeps c in extendedOperands, giving [a, b, c].
			List allOperands = new ArrayList();


			allOperands.add(node.getLeftOperand());
			allOperands.add(node.getRightOperand());
			allOperands.addAll(node.extendedOperands());
			return allOperands;
		}
		/** returns the operands of the InfixExpression whose type is an array **/
		public List getArraysIn(InfixExpression node) {
			List arrays = new ArrayList();
			List allOperands = getOperandList(node);
			Iterator operIt = allOperands.iterator();
			while  (operIt.hasNext()) {
				Expression current = (Expression) operIt.next();				
				ITypeBinding currentType = current.resolveTypeBinding();
				// Operands whose type cannot be resolved are skipped, not counted as arrays.
				if (currentType != null && currentType.isArray()) {
					arrays.add(current);					
				}
			}
			return arrays;
		}		
		 

		public boolean willInvokeToHashCode(MethodInvocation node) {
				// Non-null exactly when the binding matches one of the rule's configured methods.
				MethodDescriptor metInv = rule.getIncludingMethod(node.resolveMethodBinding());
				if (metInv != null) {
					return true;
				}
				else {
					return false;
				}
		}
		 
		public boolean isInvokedOnAnArray(MethodInvocation node) {
			// An unqualified call has no receiver expression and returns false, because its
			// implicit receiver is this, never an array.
			Expression ex = node.getExpression();
			if (ex != null) {
				ITypeBinding typeInvokedOn = ex.resolveTypeBinding();
				if (typeInvokedOn != null && typeInvokedOn.isArray()) {
					return true;
				}
				else {
					return false;
				}
			}
			else {
				return false;
			}
		}
		
		public boolean firstParameterIsAnArray(MethodInvocation node) {
			// Only the first argument is checked, so put(key, array) is not reported; a call with
			// no arguments gives false.
			Iterator params = node.arguments().iterator();
			if (params.hasNext()) {
				ITypeBinding currentTypeBind = ((Expression) params.next()).resolveTypeBinding();
				if (currentTypeBind != null && currentTypeBind.isArray()) {
					return true;
				}
				
			}
			 return false;
		}

		 
		
		/**
		 * Looks up Arrays through the project's classpath and asks for methods matching hashCode
		 * with signature "[I", which is int[]. A JavaModelException counts as unavailable. The
		 * lookup is repeated for every direct violation.
		 */
		private boolean canUseArraysHashCode() {
			try {
			IJavaProject project = getCompilationUnit().getJavaProject();
			IType arrays = project.findType("java.util.Arrays");		
			if (arrays == null) {
				return false;
			}
			else {
				if (arrays.findMethods(arrays.getMethod("hashCode", new String[] {"[I"})) != null) {					
					return true;
				}
				else {
					return false;
				}
			}			
			}
			catch (JavaModelException e) {
				return false;
			}
		}
		
		private AuditViolationImpl makeInvokedViolation(MethodInvocation node) {
			String violationID = AVOID_VIOLATION;
			if (canUseArraysHashCode()) {
				violationID = USE_ARRAYS_HASHCODE_VIOLATION;
			}
			// The reported range spans the whole invocation, including receiver and arguments.
			AuditViolationImpl violation = new AuditViolationImpl(violationID, getContext(), node.getStartPosition(), node.getStartPosition()
            + node.getLength(), AbstractAuditRule.EMPTY_PARAMETERS);

            return violation;
		}
		
		private AuditViolationImpl makeWillBeInvokedViolation(MethodInvocation node) {
			// This cannot be null here, because visit calls this only after willInvokeToHashCode
			// returned true for the same binding.
			String passedTo = rule.getIncludingMethod(node.resolveMethodBinding()).getMethodName();
			String violationID = WILL_BE_INVOKED_VIOLATION;
			AuditViolationImpl violation = new AuditViolationImpl(violationID, getContext(), node.getStartPosition(), node.getStartPosition()
            + node.getLength(), new String[] {passedTo});

            return violation;
		}
		
	}

}
