/*
 * Flags return values of getRendererType whose renderer belongs to a different component family
 * than the components the same tag class names in getComponentType. When the Auditor enters a
 * subtype of UIComponentTagBase, it collects the constant String values returned by that class's
 * getComponentType. Each constant String returned inside getRendererType is then looked up as a
 * renderer through the assistant. Its family is compared with the family of every collected
 * component type, and each mismatch raises a violation.
 */
package com.lanrivia.eclipse.analysis.audit.rule.javaserverfaces;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.Component;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.JavaServerFacesAssistant;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.Renderer;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.StringMethodAuditor;
import com.lanrivia.eclipse.analysis.audit.utils.JavaASTUtils;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class GetRendererTypeReturnsUnsuitableValue extends CompilationUnitAuditRule {

	private static final String VIOLATION_ID = "com.lanrivia.assist.eclipse"
			+ ".javaserverfaces.incompatibleRendererType.incompatible";

	public GetRendererTypeReturnsUnsuitableValue() {
	}

	public void createAnalysisAssistants(AnalysisContext context) {
		context.createAnalysisAssistant(JavaServerFacesAssistant.class);
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule itself serves both as the auditor's rule reference and as its parent analysis
		// item.
		return new Auditor(this, context, this);
	}

	/**
	 * componentTypes is filled when a tag type is entered and restored to the enclosing tag type's
	 * when its declaration ends, so return statements are compared with the current type's
	 * component types.
	 */
	public static class Auditor extends StringMethodAuditor {

		/**
		 * Null until the first tag type is entered. Afterwards it holds the constant strings from
		 * the current tag's getComponentType, and can be empty if none resolved.
		 */
		private String[] componentTypes;
		/**
		 * Raw list used as a stack of String[]. The entry pushed for an outermost tag type is
		 * null.
		 */
		private final List enclosingComponentTypes = new ArrayList();
		final GetRendererTypeReturnsUnsuitableValue rule;

		public Auditor(GetRendererTypeReturnsUnsuitableValue rule, AnalysisContext context, AnalysisItem parentItem) {
			super(context, parentItem);
			this.rule = rule;
		}

		protected void leaveInterestingType(TypeDeclaration node) {
			// Pops the array saved by the matching push in tryEnterInterestingType. Pushes only
			// happen on paths that return true, so the stack stays balanced with the entered
			// types.
			componentTypes = (String[]) enclosingComponentTypes.remove(enclosingComponentTypes.size() - 1);
			super.leaveInterestingType(node);
		}

		protected boolean tryEnterInterestingType(final TypeDeclaration node) {
			final ITypeBinding typeBinding = node.resolveBinding();
			// Without a binding the subtype test cannot run, so the type is reported as having
			// incomplete bindings and is not audited.
			if (typeBinding == null) {
				addIncompleteBindingsViolation();
				return false;
			}

			boolean isComponentTag = ITypeBindingUtilities.isSubtype(
					typeBinding, "javax.faces.webapp.UIComponentTagBase");
			if (isComponentTag) {

				// parse method getComponentType

				MethodDeclaration gctMethod = ASTNodeUtilities.findMethod(node,
						"getComponentType()");
				Block body = gctMethod == null ? null : gctMethod.getBody();
				// A tag with no getComponentType, or one without a body, is skipped before
				// anything is pushed. Its getRendererType is then not checked at all.
				if(body == null){
					return false;
				}
				
				final List typeList = new ArrayList();

				body.accept(new ASTVisitor() {
					// Returns whose value is not a compile-time String constant add nothing. For
					// example, returning a non-final local variable leaves typeList unchanged.
					public boolean visit(ReturnStatement node) {
						Expression expr = node.getExpression();
						if (expr != null) {
							Object value = JavaASTUtils
									.resolveConstantExpressionValue(expr);
							if (value instanceof String) {
								typeList.add(value);
							}
						}
						return false;
					}
				});

				// The enclosing type's array must be saved before it is overwritten, so it can be
				// restored when this type is left.
				enclosingComponentTypes.add(componentTypes);
				componentTypes = (String[]) typeList
						.toArray(new String[typeList.size()]);

				return true;
			} else {
				return false;
			}

		}

		protected boolean isInterestingMethodName(String name) {
			// Only return statements inside methods with exactly this name are examined by visit
			// below.
			return "getRendererType".equals(name);
		}

		public boolean visit(ReturnStatement node) {
			if (isInsideInterestingMethod()) {
				Object value = JavaASTUtils.resolveConstantExpressionValue(node
						.getExpression());
				if (value instanceof String) {
					String rendererType = (String) value;
					Renderer renderer = getAssistant().findRendererByType(
							rendererType);
					// Renderer types unknown to the assistant are not reported.
					if (renderer != null) {
						// Each component type is checked separately. With renderer family F1 and
						// component types of families F1 and F2, only the second produces a
						// violation.
						for (int i = 0; i < componentTypes.length; i++) {
							Component component = getAssistant()
									.findComponentByType(componentTypes[i]);
							if (component != null) {
								String rendererFamily = renderer
										.getComponentFamily();
								String componentFamily = component
										.getComponentFamily();
								if (!rendererFamily.equals(componentFamily)) {
									// The message data starts with two null slots, followed by the
									// renderer type, its family, the component type and its
									// family. The recommendation carries the component's family.
									AuditViolationImpl violation = createViolation(
											VIOLATION_ID, node.getExpression(),
											new String[] { null, null,
													rendererType, rendererFamily,
													componentTypes[i],
													componentFamily });
									violation
											.setResolutionParameter(
													"recommendationParam1",
													componentFamily);
								}
							}
						}
					}
				}
			}
			// Returning false keeps the visitor from descending into the returned expression.
			return false;
		}

	}

}
