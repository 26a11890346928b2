/*
 * Reports qualified calls to getName() on a receiver whose erased type is named Class, in Java
 * compilation units and JSP expressions. The rule creates a ClassGetNameUsageCodeAuditor, whose
 * visit filters each method invocation by receiver type and method name. Each match goes to
 * createAvoidViolation, which records a violation under AVOID_VIOLATION_ID that spans the whole
 * call.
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

public class ClassGetNameUsageAuditRule
	extends CompilationUnitAuditRule
{
/*
 * @see com.lanrivia.assist.eclipse.analysis.engine.core.IAnalyzerFactory#isAppropriateFor(AnalysisTargetType)
 */
public boolean isAppropriateFor(AnalysisTargetType targetType) {
	// Adds JSP expression target types to the compilation-unit types accepted by the parent rule.
	if (!(targetType instanceof CompilationUnitAnalysisTargetType)
		&& !(targetType instanceof JSPExpressionAnalysisTargetType))
		return false;
	return true;
}

/*
 * @see com.lanrivia.assist.eclipse.analysis.engine.core.IAnalyzerFactory#isAppropriateFor(AnalysisTarget)
 */
public boolean isAppropriateFor(AnalysisTarget target) {
	if (!(target instanceof CompilationUnitAnalysisTarget)
		&& !(target instanceof JSPExpressionAnalysisTarget))
		return false;
	return true;
}

/*
 * @see com.lanrivia.assist.eclipse.analysis.engine.core.IAnalyzerFactory#createAnalyzer(AnalysisContext)
 */
public Analyzer createAnalyzer(AnalysisContext context) {
	// This rule is passed both as the rule and as the analysis item.
	return new ClassGetNameUsageCodeAuditor(this, context, this);
}

/**
 * The violation identifier for uses of Class.getName().
 */
protected static final String AVOID_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.classGetNameUsage.avoid";

/**
 * This analyzer is responsible for finding invocations of getName() on a Class.
 */
public static class ClassGetNameUsageCodeAuditor
	extends AbstractCodeAuditor
{
	final ClassGetNameUsageAuditRule auditRule;

	/**
	 * @param	rule					The audit rule that this analyzer implements.
	 * @param	context					The analysis context; cannot be <code>null</code>.
	 * @param	item					The analysis item being analyzed.
	 */
	public ClassGetNameUsageCodeAuditor(ClassGetNameUsageAuditRule rule, AnalysisContext context, AnalysisItem item) {
		super(context, item);
		auditRule = rule;
	}

	public boolean visit(MethodInvocation node) {
		Expression expression = node.getExpression();
		// An unqualified call, written without a receiver, has no expression and is skipped.
		if (expression == null) {
			return true;
		}
		
		ITypeBinding type = expression.resolveTypeBinding();
		// When the receiver's type cannot be resolved the binding is null, and the call is
		// ignored.
		if (type == null) {
			return true;
		}
		
		// Erasure removes type arguments, so a receiver of type Class<String> is compared as
		// Class. Only the simple name is compared, not the package.
		String typeName = type.getErasure().getName();
		String methodName = node.getName().getIdentifier();
		
		if (typeName.equals("Class")) {
			// Only the method identifier is compared; the number of arguments is not checked.
			if (methodName.equals("getName")) {
				createAvoidViolation(node, "getName", "Class");
			}			
		}
		
		return true;
	}
	
	/**
	 * The violation covers the full invocation text, receiver included, as in
	 * String.class.getName(). The type name is passed before the method name as message
	 * parameters.
	 */
	public void createAvoidViolation(MethodInvocation node, String methodName, String typeName) {
		int startIndex = node.getStartPosition();
		int endIndex = startIndex + node.getLength();
		AuditViolationImpl violation = new AuditViolationImpl(
			AVOID_VIOLATION_ID,
			getContext(), startIndex, endIndex, new String[] { typeName, methodName });
		addViolation(violation);
	}
}
}
