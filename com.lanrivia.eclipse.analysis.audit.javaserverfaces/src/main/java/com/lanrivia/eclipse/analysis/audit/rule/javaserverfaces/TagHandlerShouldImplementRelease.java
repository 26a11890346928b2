/*
 * Reports a tag handler type that has fields to release but declares no interesting method.
 * enterInterestingMethod records the parent node of each interesting method. When the type is
 * left, its own declaration node is removed from that set. If the node was absent and
 * getFieldsToRelease is non-empty, a violation is placed on the type's name.
 */
package com.lanrivia.eclipse.analysis.audit.rule.javaserverfaces;

import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.JavaServerFacesAssistant;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.ReleaseRelatedAuditor;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class TagHandlerShouldImplementRelease extends CompilationUnitAuditRule {

	private static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.javaserverfaces."
			+ "tagHandlerShouldImplementRelease.releaseNotImplemented";

	public TagHandlerShouldImplementRelease() {
	}

	public void createAnalysisAssistants(AnalysisContext context) {
		context.createAnalysisAssistant(JavaServerFacesAssistant.class);
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new Auditor(context, this);
	}

	public static class Auditor extends ReleaseRelatedAuditor {

		private boolean releaseExists;

		/**
		 * Matched by node identity, so nested types are tracked independently.
		 */
		private final Set<ASTNode> typesWithRelease = new HashSet<ASTNode>();

		public Auditor(AnalysisContext context, AnalysisItem parentItem) {
			super(context, parentItem);
		}

		protected boolean enterInterestingMethod(MethodDeclaration node) {
			// Returning false skips the method body.
			typesWithRelease.add(node.getParent());
			return false;
		}

		protected void leaveInterestingType(TypeDeclaration node) {
			// remove both tests membership and drops the entry, so the set does not keep nodes of
			// types already left.
			releaseExists = typesWithRelease.remove(node);
			if (!releaseExists) {
				FieldDeclaration[] fieldsToRelease = getFieldsToRelease();
				// A handler with no fields to release is not reported, even without the method.
				if (fieldsToRelease.length > 0) {
					createViolation(VIOLATION_ID, node.getName(), new String[] {
							null, null });
				}
			}
			super.leaveInterestingType(node);
		}

	}

}
