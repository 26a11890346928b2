/*
 * Reports calls to setDescription or setText on a MimeBodyPart, and to setDescription, setSubject
 * or setText on a MimeMessage, as low-severity violations. The auditor walks each method
 * invocation, resolves the type of its receiver expression, and compares that type's simple name
 * and the method name against these fixed pairs. Each match is reported with a source range
 * covering the whole call. The rule applies to Java compilation units and JSP expressions, and
 * createAnalyzer builds one auditor per analysis context.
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

public class MimeEncodingMethodUsageAuditRule extends CompilationUnitAuditRule {

	// IDs of the violations reported by this audit rule.
	protected static final String AVOID_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.mimeEncodingMethodUsage.avoid";


	public static class MimeEncodingMethodUsageCodeAuditor extends AbstractCodeAuditor {

		// The rule associated with this auditor.
		final MimeEncodingMethodUsageAuditRule rule;


		public MimeEncodingMethodUsageCodeAuditor(MimeEncodingMethodUsageAuditRule rule, AnalysisContext context, AnalysisItem owner) {
			super(context, owner);
			this.rule = rule;
		}

		@Override
		public boolean visit(MethodInvocation node) {

			// Calls with no receiver expression, such as an unqualified setText(...) made inside a
			// subclass, are skipped, as are receivers whose type binding can't be resolved;
			// returning true still lets the visitor descend into the call's arguments.
			Expression expression = node.getExpression();
			if (expression == null) return true;
			ITypeBinding type = expression.resolveTypeBinding();
			if (type == null) return true;

			// getName gives the simple name without the package, so any class named MimeBodyPart
			// or MimeMessage matches whatever its package, while a subclass with another name does
			// not.
			String typeName = type.getName();
			String methodName = node.getName().getIdentifier();

			if (typeName.equals("MimeBodyPart")) {
				if (methodName.equals("setDescription")) {
					createAvoidViolation(node, "setDescription", "MimeBodyPart");
				} else if (methodName.equals("setText")) {
					createAvoidViolation(node, "setText", "MimeBodyPart");
				}
			} else if (typeName.equals("MimeMessage")) {
				if (methodName.equals("setDescription")) {
					createAvoidViolation(node, "setDescription", "MimeMessage");
				} else if (methodName.equals("setSubject")) {
					createAvoidViolation(node, "setSubject", "MimeMessage");
				} else if (methodName.equals("setText")) {
					createAvoidViolation(node, "setText", "MimeMessage");
				}
			}

			return true;
		}

		public void createAvoidViolation(MethodInvocation node, String methodName, String typeName) {
			int issueStartPosition = node.getStartPosition();
			// The end offset is exclusive: a call starting at offset 100 with length 20 yields the
			// range 100 to 120.
			int issueEndPosition = issueStartPosition + node.getLength();
			AuditViolationImpl violation = new AuditViolationImpl(
				MimeEncodingMethodUsageAuditRule.AVOID_VIOLATION_ID,
				getContext(),
				issueStartPosition,
				issueEndPosition,
				new String[] { typeName, methodName });
			addViolation(violation);
		}

	}


	public MimeEncodingMethodUsageAuditRule() {
		super();
	}
	
	@Override
	public int getDefaultSeverity() {
		return LOW_SEVERITY;
	}

	@Override
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Only compilation-unit and JSP-expression target types pass; the target overload below
		// accepts the matching two target classes.
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPExpressionAnalysisTargetType))
			return false;
		return true;
	}

	@Override
	public boolean isAppropriateFor(AnalysisTarget target) {
		if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget))
			return false;
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule itself is passed both as the rule and as the owning analysis item.
		return new MimeEncodingMethodUsageCodeAuditor(this, context, this);
	}

}
