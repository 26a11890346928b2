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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * Flags single-argument parse calls such as Integer.parseInt(s) made through an unqualified
 * wrapper class name.
 */
public class ParseMethodUsageAuditRule extends CompilationUnitAuditRule {
	
	/**
	 * @see CodeAuditRule#getDefaultSeverity()
	 */
	public int getDefaultSeverity() {
		return LOW_SEVERITY;
	}
	
	/**
	 * @see Rule#isAppropriateFor(AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if ((targetType instanceof CompilationUnitAnalysisTargetType)
			|| (targetType instanceof JSPExpressionAnalysisTargetType)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * @see Rule#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		if ((target instanceof CompilationUnitAnalysisTarget)
			|| (target instanceof JSPExpressionAnalysisTarget)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * @see Rule#createAnalyzer
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new ParseMethodUsageCodeAuditor(this, context, this);
	}
	
	/**
	 * This auditor looks for invocations of the primitive wrappers' "parse"
	 * methods (e.g., Integer.parseInt).
	 */
	public static class ParseMethodUsageCodeAuditor extends AbstractCodeAuditor {
		/**
		 * The rule that created this auditor.
		 */
		final ParseMethodUsageAuditRule rule;

		/**
		 * Constructs a new instance of the ParseMethodUsageCodeAuditor.
		 */
		public ParseMethodUsageCodeAuditor(ParseMethodUsageAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
	
		/**
	 	* @see ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodInvocation)
		 */
		public boolean visit(MethodInvocation node) {
			// Only calls with a simple-name receiver and exactly one argument qualify. Neither
			// java.lang.Integer.parseInt(s) nor the radix form Integer.parseInt(s, 16) is
			// reported. Matching is on name text rather than resolved type, so any simple-name
			// receiver spelled like a wrapper class matches.
			if (node.getExpression() instanceof SimpleName && node.arguments().size() == 1) {
				// checkMethod always returns false, so every check runs. Because the method names
				// differ, at most one of them can report.
				if (checkMethod(node, "parseByte", "Byte")) return true;
				if (checkMethod(node, "parseDouble", "Double")) return true;
				if (checkMethod(node, "parseFloat", "Float")) return true;
				if (checkMethod(node, "parseInt", "Integer")) return true;
				if (checkMethod(node, "parseLong", "Long")) return true;
				if (checkMethod(node, "parseShort", "Short")) return true;
			}
			
			return true;
		}
	
		/**
		 * Checks whether a call to a primitive wrapper's "parse" method has been used.
		 * 
	 	* @param node method invocation node to check/report
		 * @param methodName name of method being invoked
		 * @param className name of class containing method
		 * @return always false
		 */
		private boolean checkMethod(MethodInvocation node, String methodName, String className) {
			// Receiver name and method name must both match exactly. The class and method names
			// become the message parameters.
			if (getName(node.getExpression()).equals(className)
				&& node.getName().getIdentifier().equals(methodName)) {
				int start = node.getStartPosition();
				int end = start + node.getLength();
	
				AuditViolationImpl auditViolationImpl = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.parseMethodUsage.parse", getContext(), start, end, new String[] {className, methodName});
				addViolation(auditViolationImpl);
			}
	
			return false;
		}
		
		/**
		 * Extracts the name from the specified expression.
		 * 
		 * @param node invocation expression containing name
		 * @return name (e.g., "Boolean")
		 */
		private String getName(Expression node) {
			// Only name-like expressions yield an identifier. Any other receiver gives an empty
			// string, which equals none of the class names.
			if (node instanceof SimpleName)
				return ((SimpleName)node).getIdentifier();
			else if (node instanceof QualifiedName)
				return ((QualifiedName)node).getName().getIdentifier();
			else if (node instanceof FieldAccess)
				return ((FieldAccess)node).getName().getIdentifier();
			else
				return "";
		}
	}
}
