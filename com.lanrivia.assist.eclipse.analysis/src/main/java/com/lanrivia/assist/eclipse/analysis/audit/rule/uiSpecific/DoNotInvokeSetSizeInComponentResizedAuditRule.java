package com.lanrivia.assist.eclipse.analysis.audit.rule.uiSpecific;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * An Audit rule looking for invocations of "Component.setSize(int, int)" from inside a 
 * "ComponentListener.componentResized(ComponentEvent)" method override.  If we find such an 
 * example, we report violations for every such invocation we find in the method.
 */
public class DoNotInvokeSetSizeInComponentResizedAuditRule extends CompilationUnitAuditRule {

	/** Unique identifer of the violation */
	protected static final String DO_NOT_INVOKE_SET_SIZE_IN_COMPONENT_RESIZED_VIOLATION_ID_FOUND_SET_SIZE = 
		"com.lanrivia.assist.eclipse.audit.uiSpecific.doNotInvokeSetSizeInComponentResized.calledSetSize";	//$NON-NLS-1$
	
	public int getDefaultSeverity() {
		return HIGH_SEVERITY;
	}
	/**
	 * We can only function with compilation units or JSP files
	 * @param targetType Target type to work on
	 * @return Whether or not we can handle this target type
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Only compilation unit and JSP expression targets are analyzed; every other target type
		// is rejected.
		if(!(targetType instanceof CompilationUnitAnalysisTargetType) && 
				!(targetType instanceof JSPExpressionAnalysisTargetType)) return false;
		return true;
	}
	
	/**
	 * We can only function with compilation units or JSP files
	 * @param target Target to work on
	 * @return Whether or not we can handle this target type
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		// Same restriction as the type check above, applied to a concrete target.
		if(!(target instanceof CompilationUnitAnalysisTarget) && 
				!(target instanceof JSPExpressionAnalysisTarget)) return false;
		return true;
	}
	
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new DoNotInvokeSetSizeInComponentResizedAuditRuleCodeAuditor(this, context, this);
	}

	/**
	 * The auditor keeps no state between visits. Each setSize call is judged on its own, so every
	 * such call in componentResized is reported, not just the first.
	 */
	public static class DoNotInvokeSetSizeInComponentResizedAuditRuleCodeAuditor extends AbstractCodeAuditor {
		
		/** Reference to the rule itself */
		final DoNotInvokeSetSizeInComponentResizedAuditRule rule;
		
		/**
		 * Our constructor simply initializes the internal structures
		 * @param rule The rule is passed in here so we can retrieve its properties
		 */
		public DoNotInvokeSetSizeInComponentResizedAuditRuleCodeAuditor(
				DoNotInvokeSetSizeInComponentResizedAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		
		/**
		 * Visits method invocations searching for occurrences of Component.setSize(int, int).  We 
		 * check to make sure this occurrences is in a valid place (ie in a method that overrides 
		 * ComponentListener#componentResized).
		 * @param node The node being visited.
		 * @return Whether or not we should continue processing from here.
		 */
		public boolean visit(MethodInvocation node) {
			
			//First, see if this is even an invocation of setSize(int, int) which is on 
			// a Component object:
			MethodDeclaration enclosingMethod = ASTNodeUtilities.getEnclosingMethod(node);
			// Invocations outside any method, such as in field initializers, are skipped. The
			// cheap null test runs before any binding resolution.
			if(enclosingMethod != null 
					&& this.isSetSizeMethod(node) 
					&& this.methodDoesOverride_ComponentListener_componentResized(enclosingMethod)) {
				// One violation is raised per matching invocation.
				this.createSetSizeMethodFoundViolation(node);
			} 

			//If we want children, return true, else return false:
			return true;
		}
		
		/**
		 * Determines whether not a method would be an appropriate override of the ComponentListener
		 * componentResized method.  To be so, it must match the ComponentListener#componentResized 
		 * method's signature which is
		 * "public void componentResized(ComponentEvent e);"
		 */
		private boolean methodDoesOverride_ComponentListener_componentResized(MethodDeclaration method) {
			
			//We get the method binding:
			IMethodBinding methodBinding = method.resolveBinding();			
			
			if(methodBinding == null) return false;
			
			//Now, we grab the parameter types
			ITypeBinding[] inputTypeSet = methodBinding.getParameterTypes();
			
			//Compare the received method with 
			// "void componentResized(ComponentEvent variable)"
			if((method.getName().getIdentifier().equals("componentResized")) && 	//$NON-NLS-1$
				(Modifier.isPublic(method.getModifiers())) &&
				(!Modifier.isStatic(method.getModifiers())) &&
				(ASTNodeUtilities.isVoid(ASTNodeUtilities.getReturnType(method))) && 
				(inputTypeSet.length == 1) &&
				(ITypeBindingUtilities.isType(
						inputTypeSet[0], "java.awt.event", "ComponentEvent")) &&  //$NON-NLS-1$ //$NON-NLS-2$
				(ITypeBindingUtilities.isTypeOrSubtype(
						methodBinding.getDeclaringClass(), 
						"java.awt.event", //$NON-NLS-1$
						"ComponentListener"))) { //$NON-NLS-1$
				// Every condition must hold: the name, public, non-static, void, and exactly one
				// parameter whose type is exactly java.awt.event.ComponentEvent. The declaring
				// class must be ComponentListener or a subtype.
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Checks to make sure the method invocation is of the 'setSize' method.
		 * @param node Method invocation to check for matching 'setSize'
		 * @return Whether or not the method is the setSize mehod from java.awt.Component
		 */
		private boolean isSetSizeMethod(MethodInvocation node) {
			IMethodBinding methodBinding = node.resolveMethodBinding();
			// An unresolved invocation is treated as not setSize, so it is never reported.
			if(methodBinding == null) return false;
			// Both parameters must be primitive int. Overloads such as setSize(Dimension) are not
			// reported, nor is a setSize declared outside Component and its subtypes.
			ITypeBinding[] inputTypeSet = methodBinding.getParameterTypes();
			
			//Compare the received method with
			// "setSize(int, int)" declared on a Component
			if((node.getName().getIdentifier().equals("setSize")) &&  //$NON-NLS-1$
				(inputTypeSet.length == 2) &&
				(inputTypeSet[0].isPrimitive()) && 
				(inputTypeSet[0].getName().equals("int")) && //$NON-NLS-1$
				(inputTypeSet[1].isPrimitive()) && 
				(inputTypeSet[1].getName().equals("int")) && //$NON-NLS-1$
				(ITypeBindingUtilities.isTypeOrSubtype(
						node.resolveMethodBinding().getDeclaringClass(), 
						"java.awt", "Component"))) {  //$NON-NLS-1$ //$NON-NLS-2$
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * This method creates the "I found a setSize(int,int) method" in the violation 
		 * collector system.
		 *
		 * @param node MethodInvocationNode displaying that this is a setSize
		 */
		public void createSetSizeMethodFoundViolation(MethodInvocation node) {
			
			//Create a new violation
			int startIndex = node.getStartPosition();
			// The range covers the whole invocation, receiver and arguments included. For example,
			// start 200 and length 18 give 200..218.
			int endIndex = startIndex + node.getLength(); 
			AuditViolationImpl violation = new AuditViolationImpl(
					DO_NOT_INVOKE_SET_SIZE_IN_COMPONENT_RESIZED_VIOLATION_ID_FOUND_SET_SIZE, 
					this.getContext(),
					startIndex,
					endIndex,
					AbstractAuditRule.EMPTY_PARAMETERS);
			this.addViolation(violation);
		}
	}
}
