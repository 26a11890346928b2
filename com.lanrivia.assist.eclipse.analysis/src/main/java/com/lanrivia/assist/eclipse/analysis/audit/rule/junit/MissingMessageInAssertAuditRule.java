/*
 * Reports each resolved call to a JUnit assertion method whose arguments do not begin with a
 * String message, and attaches a text insertion that adds a default message. No enclosing-type
 * state is kept, so calls are checked wherever they appear in the compilation unit. hasMessage
 * decides by the method name and the parameter types of the resolved binding.
 * visit(MethodInvocation) works out where the inserted text goes from the source text of the call.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.junit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.JUnitUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * <code>MissingMessageInAssertAuditRule</code> is rule that checks all assert* invocations in a CompilationUnit
 * for the existence of a message. If a message does not exist the analyzer creates a violation.
 * The violation contains a quick fix that will add a specified message to the assert method.
 */
public class MissingMessageInAssertAuditRule extends CompilationUnitAuditRule {

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new MissingMessageInAssertCodeAuditor(this, context, this);
	}

	public static class MissingMessageInAssertCodeAuditor extends AbstractCodeAuditor {
		final MissingMessageInAssertAuditRule rule;

		public MissingMessageInAssertCodeAuditor(
			MissingMessageInAssertAuditRule rule,
			AnalysisContext context,
			AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(MethodInvocation node) {
			IMethodBinding method = node.resolveMethodBinding();
			if (method != null && JUnitUtilities.isAssertionMethod(method)) {
				if (!hasMessage(method)) {
					SimpleName name = node.getName();
					int startPosition = name.getStartPosition();
					int endPosition = startPosition + name.getLength();
					AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.missingMessageInAssert.missingMessage",
						getContext(),
						startPosition,
						endPosition,
						new String[] {
							name.getIdentifier() });
					int nodeStart = node.getStartPosition();
					String matchString = getSource(node);
					// endPosition - nodeStart is the distance from the start of the call to the
					// end of the method name, so the whitespace skip starts right after the name.
					// One is then added past the skipped position. For "assertTrue(x)" at offset
					// 100, the name ends at 110, and if no whitespace is skipped the offset
					// becomes 111, just after the parenthesis.
					int skipLength = skipWhiteSpace(matchString, endPosition - nodeStart);
					int offset = nodeStart + skipLength + 1;
					// The comma separates the new message from the arguments that follow. fail
					// without a message takes no other arguments, so its text has no comma.
					String replacementText = "\"assertion failed\",";
					if (method.getName().equals("fail")) {
						replacementText = "\"fail invoked\"";
					}
					violation.setReplaceTextResolutionParameters(
						"com.lanrivia.assist.eclipse.audit.missingMessageInAssert.missingMessage.insertMessage",
						offset,
						offset - 1,
						replacementText);
					addViolation(violation);
				}
				return true;
			}
			return true;
		}

		private boolean hasMessage(IMethodBinding method) {
			String methodName = method.getName();
			ITypeBinding[] parameterTypes = method.getParameterTypes();

			if (methodName.equals("assertTrue")) {
				return hasMessage(parameterTypes, 0);
			} else if (methodName.equals("assertFalse")) {
				return hasMessage(parameterTypes, 0);
			} else if (methodName.equals("assertEquals")) {
				// A two-argument assertEquals has no message even when its first parameter is a
				// String, as in assertEquals(String, String). The first-parameter test is
				// therefore only trusted with three or more parameters.
				if (parameterTypes.length <= 2) {
					return false;
				} else {
					return hasMessage(parameterTypes, 0);
				}
			} else if (methodName.equals("assertNotNull")) {
				return hasMessage(parameterTypes, 0);
			} else if (methodName.equals("assertNull")) {
				return hasMessage(parameterTypes, 0);
			} else if (methodName.equals("assertSame")) {
				return hasMessage(parameterTypes, 0);
			} else if (methodName.equals("assertNotSame")) {
				return hasMessage(parameterTypes, 0);
			} else if (methodName.equals("fail")) {
				return hasMessage(parameterTypes, 0);
			}

			// Assertion methods not named above count as having a message and are never reported.
			return true;
		}

		private boolean hasMessage(ITypeBinding[] parameterTypes, int idx) {
			// An empty parameter list, as for fail(), gives false.
			if (idx >= parameterTypes.length || idx < 0) {
				return false;
			} else {
				return ITypeBindingUtilities.isType(parameterTypes[idx], "java.lang", "String");
			}
		}
	} // MissingMessageInAssertCodeAuditor
}
