/*
 * Reports each interesting method, as chosen by ReleaseRelatedAuditor, whose body contains no
 * top-level expression statement of the form super.release(...). Only the body's direct statements
 * are scanned. A call nested in an if, try or inner block, or one used inside a larger expression,
 * is not found. The violation is placed on the method's name.
 */
package com.lanrivia.eclipse.analysis.audit.rule.javaserverfaces;

import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.JavaServerFacesAssistant;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.ReleaseRelatedAuditor;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

public class TagHandlerReleaseShouldCallSuper extends CompilationUnitAuditRule {

	private static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.javaserverfaces."
			+ "invokeSuperRelease.notInvoked";

	public TagHandlerReleaseShouldCallSuper() {
	}

	public void createAnalysisAssistants(AnalysisContext context) {
		context.createAnalysisAssistant(JavaServerFacesAssistant.class);
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new Auditor(context, this);
	}

	public static class Auditor extends ReleaseRelatedAuditor {

		public Auditor(AnalysisContext context, AnalysisItem parentItem) {
			super(context, parentItem);
		}

		protected boolean enterInterestingMethod(MethodDeclaration node) {
			Block body = node.getBody();
			// A method without a body is never reported.
			if (body != null) {
				List statements = body.statements();
				boolean superCallExists = false;
				// An empty body leaves superCallExists false, so it is reported.
				if (!statements.isEmpty()) {
					for (Iterator iterator = statements.iterator(); iterator
							.hasNext();) {
						Statement statement = (Statement) iterator.next();
						if (statement instanceof ExpressionStatement) {
							ExpressionStatement expressionStatement = (ExpressionStatement) statement;
							Expression expression = expressionStatement
									.getExpression();
							if (expression instanceof SuperMethodInvocation) {
								SuperMethodInvocation invocation = (SuperMethodInvocation) expression;
								SimpleName methodName = invocation.getName();
								String methodNameString = methodName
										.getIdentifier();
								// Only the invoked name is compared. Arguments and any qualifier
								// are ignored, so super.release(x) also counts.
								if ("release".equals(methodNameString)) {
									superCallExists = true;
									break;
								}
							}
						}
					}
				}
				if (!superCallExists) {
					createViolation(VIOLATION_ID, node.getName(), new String[] {
							null, null });
				}
			}
			// Returning false keeps the traversal out of the method body.
			return false;
		}

	}

}
