/*
 * Flags calls whose receiver expression resolves to a type with the simple name Runtime and that
 * invoke gc, runFinalization or runFinalizersOnExit, or to a type named System and that invoke gc.
 * The rule accepts Java compilation units and JSP expression targets. For each context,
 * createAnalyzer builds a RuntimeMethodUsageCodeAuditor, whose visit method inspects every
 * MethodInvocation it receives and records one violation per matching call, covering the whole
 * call expression.
 */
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
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class RuntimeMethodUsageAuditRule extends CompilationUnitAuditRule {
/*******************************************************************************
 * The following constants define audit violation identifiers.
 ******************************************************************************/
protected static final String AVOID_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.runtimeMethodUsage.avoid"; 

/*******************************************************************************
 * Rule life cycle methods.
 ******************************************************************************/
public int getDefaultSeverity() {
	// Low severity is only the default.
	return LOW_SEVERITY;
}

/**
 * Only compilation-unit and JSP expression target types qualify; any other type, null included,
 * fails both instanceof tests and returns false.
 */
public boolean isAppropriateFor(AnalysisTargetType targetType) {
	if (	!(targetType instanceof CompilationUnitAnalysisTargetType) &&
			!(targetType instanceof JSPExpressionAnalysisTargetType))
		return false;
	return true;
}

public boolean isAppropriateFor(AnalysisTarget target) {
	if (	!(target instanceof CompilationUnitAnalysisTarget) &&
			!(target instanceof JSPExpressionAnalysisTarget))
		return false;
	return true;
}

public Analyzer createAnalyzer(AnalysisContext context) {
	// The rule is passed both as the rule the auditor reads and as its parent analysis item.
	return new RuntimeMethodUsageCodeAuditor(this, context, this);
}

//--------------------------------------------------------------------------------

public static class RuntimeMethodUsageCodeAuditor extends AbstractCodeAuditor {
	final RuntimeMethodUsageAuditRule	rule;
	
	public RuntimeMethodUsageCodeAuditor(RuntimeMethodUsageAuditRule rule, AnalysisContext context, AnalysisItem parent) {
		super(context, parent);
		this.rule = rule;
	}
	
	public boolean visit(MethodInvocation node) {
		Expression	expression;
		ITypeBinding typeBinding;
		String		typeName, methodName;
		
		// Calls with no receiver expression, such as an unqualified gc() brought in by a static
		// import, are not checked.
		expression = node.getExpression();
		if (expression == null)
			return true;
		try {
			typeBinding = expression.resolveTypeBinding();
		}
		catch (Exception x) {
			typeBinding = null;
		}
		if (typeBinding == null)
			return true;
		// getName gives the simple name without the package, so a user type named Runtime or
		// System in any package also matches.
		typeName = typeBinding.getName();
		methodName = node.getName().getIdentifier();
		if (typeName.equals("Runtime")) {
			if (methodName.equals("gc"))
				createAvoidViolation(node, "gc", typeName);
			else if (methodName.equals("runFinalization"))
				createAvoidViolation(node, "runFinalization", typeName);
			else if (methodName.equals("runFinalizersOnExit"))
				createAvoidViolation(node, "runFinalizersOnExit", typeName);
		}
		else if (typeName.equals("System")) {
			if (methodName.equals("gc"))
				createAvoidViolation(node, "gc", typeName);
		}
		// Returning true for every node, reported or not, lets the visitor go on into nested calls
		// such as those in the arguments.
		return true;
	}
	
	public void createAvoidViolation(MethodInvocation node, String methodName, String typeName) {
		AuditViolationImpl	violation;
		int					startPosition, endPosition;
		
		startPosition = node.getStartPosition();
		// The end offset is start plus length; a call starting at offset 120 with length 12 spans
		// 120 to 132.
		endPosition = startPosition + node.getLength();
		// The message arguments are ordered type name first, then method name.
		violation = new AuditViolationImpl(RuntimeMethodUsageAuditRule.AVOID_VIOLATION_ID, getContext(), startPosition, endPosition, new String[] {typeName, methodName});
		addViolation(violation);
	}
}
}
