/*
 * Reports fields of a tag handler that are never assigned through a bare field name, but only when
 * the handler has a method the base auditor treats as interesting. ReleaseRelatedAuditor supplies
 * the fields to check through getFieldsToRelease. Entering any interesting method sets
 * releaseExists. Every assignment to a simple name anywhere in the class marks the field fragments
 * that carry that identifier as touched. On leaving the type, each untouched fragment gets its own
 * violation, and the enclosing handler's state is then restored from a stack, so nested handlers
 * do not share results.
 */
package com.lanrivia.eclipse.analysis.audit.rule.javaserverfaces;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.JavaServerFacesAssistant;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.ReleaseRelatedAuditor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class TagHandlerFieldNotReleased extends CompilationUnitAuditRule {

	private static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.javaserverfaces."
			+ "tagHandlerFieldNotReleased.fieldNotReleased";

	public TagHandlerFieldNotReleased() {
	}

	public void createAnalysisAssistants(AnalysisContext context) {
		context.createAnalysisAssistant(JavaServerFacesAssistant.class);
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new Auditor(context, this);
	}

	public static class Auditor extends ReleaseRelatedAuditor {

		/**
		 * Reset to false for each entered type and set by enterInterestingMethod.
		 */
		public boolean releaseExists;
		/**
		 * Holds VariableDeclarationFragment nodes, so each declarator in a declaration like "int
		 * a, b;" is tracked on its own.
		 */
		private Set touchedFields;
		// The touched fields and release flag of each enclosing tag handler.
		private final List enclosingStates = new ArrayList();

		public Auditor(AnalysisContext context, AnalysisItem parentItem) {
			super(context, parentItem);
		}

		protected boolean tryEnterInterestingType(TypeDeclaration node) {
			boolean result = super.tryEnterInterestingType(node);
			if (result) {
				// Saves the enclosing handler's state before resetting it. The outermost entry
				// stores a null set and false.
				enclosingStates.add(new Object[] { touchedFields, Boolean.valueOf(releaseExists) });
				touchedFields = new HashSet();
				releaseExists = false;
				return true;
			} else {
				return false;
			}
		}

		protected void leaveInterestingType(TypeDeclaration node) {
			// Without an interesting method in this type, no field is reported.
			if (releaseExists) {
				FieldDeclaration[] fieldsToRelease = getFieldsToRelease();
				for (int i = 0; i < fieldsToRelease.length; i++) {
					FieldDeclaration fieldNode = fieldsToRelease[i];
					List fragments = fieldNode.fragments();
					for (Iterator iterator = fragments.iterator(); iterator
							.hasNext();) {
						VariableDeclarationFragment fragment = (VariableDeclarationFragment) iterator
								.next();
						if (!touchedFields.contains(fragment)) {
							String fieldName = fragment.getName().getIdentifier();
							String[] data = new String[] { null, null, fieldName };
							AuditViolationImpl violation = createViolation(
									VIOLATION_ID, fragment, data);
							// data[0] is null, so recommendationParam1 is set to null. The field
							// name goes into recommendationParam2.
							violation.setResolutionParameter(
									"recommendationParam1", data[0]);
							violation.setResolutionParameter(
									"recommendationParam2", fieldName);
						}
					}
				}
			}
			// Restoring happens only after reporting, because the report reads this type's
			// touchedFields.
			Object[] enclosingState = (Object[]) enclosingStates.remove(enclosingStates.size() - 1);
			touchedFields = (Set) enclosingState[0];
			releaseExists = ((Boolean) enclosingState[1]).booleanValue();
			super.leaveInterestingType(node);
		}

		protected boolean enterInterestingMethod(MethodDeclaration node) {
			releaseExists = true;
			return true;
		}

		public boolean visit(Assignment node) {
			if (isInsideInterestingClass()) {
				Expression lhs = node.getLeftHandSide();
				// Only bare names count. An assignment written as this.count = 0 is a FieldAccess
				// and marks nothing, while a local variable with the same identifier does mark the
				// field.
				if (lhs instanceof SimpleName) {
					SimpleName simpleName = (SimpleName) lhs;
					String fieldName = simpleName.getIdentifier();
					FieldDeclaration[] fieldsToRelease = getFieldsToRelease();
					if (fieldsToRelease != null) {
						for (int i = 0; i < fieldsToRelease.length; i++) {
							FieldDeclaration fieldNode = fieldsToRelease[i];
							List fragments = fieldNode.fragments();
							for (Iterator iterator = fragments.iterator(); iterator
									.hasNext();) {
								VariableDeclarationFragment fragment = (VariableDeclarationFragment) iterator
										.next();
								String nodeFieldName = fragment.getName()
										.getIdentifier();
								if (fieldName.equals(nodeFieldName)) {
									touchedFields.add(fragment);
								}
							}
						}
					}
				}
				return true;
			}
			// Both paths return true, so nested assignments are still visited.
			return true;
		}

	}

}
