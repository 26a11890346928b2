/*
 * Checks that getter and setter types in validators and backing beans match the attribute types
 * configured for the validator class. Non-abstract types are entered if they are Validator
 * subtypes or are known to the assistant as backing beans. The whole check runs inside
 * isInterestingMethod. For a relaxed getter or setter, it derives the attribute name, finds the
 * configured attribute through the validator registered for the enclosing class, and compares the
 * qualified name of the return or parameter type with the attribute's full class name.
 * isInterestingMethod always returns false, so no method is entered.
 */
package com.lanrivia.eclipse.analysis.audit.rule.javaserverfaces;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.JavaServerFacesAssistant;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.StringMethodAuditor;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.Validator;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.Validator.Attribute;
import com.lanrivia.eclipse.analysis.audit.utils.JavaASTUtils;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class ValidatorAttributeTypeDoesNotMatchConfiguration extends
		CompilationUnitAuditRule {

	/**
	 * Getters and setters are reported under separate IDs.
	 */
	protected static final String GETTER_VIOLATION_ID = "com.lanrivia.assist.eclipse.javaserverfaces"
			+ ".inconsistentValidatorAttribute.getter";

	protected static final String SETTER_VIOLATION_ID = "com.lanrivia.assist.eclipse.javaserverfaces"
			+ ".inconsistentValidatorAttribute.setter";

	public static class Auditor extends StringMethodAuditor {

		public Auditor(ValidatorAttributeTypeDoesNotMatchConfiguration validatorAttributeTypeDoesNotMatchConfiguration,
				AnalysisContext context, AnalysisItem parentItem) {
			super(context, parentItem);
			this.configuration = validatorAttributeTypeDoesNotMatchConfiguration;
		}
	
		protected boolean tryEnterInterestingType(TypeDeclaration node) {
			int modifiers = node.getModifiers();
			// Abstract types are skipped before binding resolution, so they never produce an
			// incomplete-bindings report.
			if ((modifiers & org.eclipse.jdt.core.dom.Modifier.ABSTRACT) != 0) {
				return false;
			}
			
			final ITypeBinding typeBinding = node.resolveBinding();
			if (typeBinding == null) {
				addIncompleteBindingsViolation();
				return false;
			}

			if (ITypeBindingUtilities.isSubtype(
					typeBinding, "javax.faces.validator.Validator") || getAssistant().isBackingBean(typeBinding.getQualifiedName()) ) {
				return true;
			}
			return false; 
		}

		protected boolean isInterestingMethodName(String name) {
			// Throws if reached. This auditor selects methods through its override of
			// isInterestingMethod instead.
			throw new UnsupportedOperationException(
					"Should not be called");
		}

		protected boolean isInterestingMethod(MethodDeclaration node) {
			// The getter test runs first, so a method that passes both relaxed tests is treated as
			// a getter.
			boolean isGetter = JavaASTUtils.isGetterRelaxed(node);
			if (isGetter) {
				String getterMethodName = node.getName().getIdentifier();
				// For example, getMaximum yields maximum.
				String attributeName = getAttributeName(getterMethodName);
				Attribute attribute = findAttribute(node, attributeName);
				Type returnType = ASTNodeUtilities.getReturnType(node);
				if (returnType != null) {
					ITypeBinding typeBinding = returnType.resolveBinding();
					if (typeBinding == null) {
						addIncompleteBindingsViolation();
						return false;
					}
	
					// A primitive return type gives a name such as "int", which does not equal a
					// configured "java.lang.Integer", so that case is reported.
					String qualifiedAttributeType = typeBinding.getQualifiedName();
					// no configured attribute to compare against
					if (attribute == null) {
						return false;
					}
					String correctAttributeType = attribute.getFullClassName();
					if (!(qualifiedAttributeType.equals(correctAttributeType))) {
						AuditViolationImpl violation = createViolation(
								GETTER_VIOLATION_ID, returnType, new String[] {
										null, null, attributeName, correctAttributeType });
						violation.setResolutionParameter("recommendationParam1", correctAttributeType);
					}
				}
			} else if (JavaASTUtils.isSetterRelaxed(node)) {
				String setterMethodName = node.getName().getIdentifier();
				String attributeName = getAttributeName(setterMethodName);
				Attribute attribute = findAttribute(node, attributeName);
				
				List parameters = node.parameters();
				// Setters with any other parameter count are skipped without a report.
				if (parameters.size() == 1) {
					SingleVariableDeclaration svd = (SingleVariableDeclaration) parameters.get(0);
					Type argType = svd.getType();
					if (argType != null) {
						ITypeBinding typeBinding = argType.resolveBinding();
						if (typeBinding == null) {
							addIncompleteBindingsViolation();
							return false;
						}
						String qualifiedAttributeType = typeBinding.getQualifiedName();
						// no configured attribute to compare against
						if (attribute == null) {
							return false;
						}
						String correctAttributeType = attribute.getFullClassName();
						if (!(qualifiedAttributeType.equals(correctAttributeType))) {
							AuditViolationImpl violation = createViolation(
									SETTER_VIOLATION_ID, svd, new String[] {
											null, null, attributeName, correctAttributeType });
							violation.setResolutionParameter("recommendationParam1", correctAttributeType);
						}
					}
				}
			}
			// Always false, so the method is never entered. The check above is the whole effect.
			return false;
		}

		private Attribute findAttribute(MethodDeclaration node, String attributeName) {
			// Uses the nearest enclosing TypeDeclaration, which for a member of a nested class is
			// that nested class.
			TypeDeclaration typeNode = (TypeDeclaration) JavaASTUtils.getSpecificParent(node, TypeDeclaration.class);
			if (typeNode != null) {
				ITypeBinding typeBinding = typeNode.resolveBinding();
				if (typeBinding == null) {
					addIncompleteBindingsViolation();
					return null;
				}

				String qualifiedName = typeBinding.getQualifiedName();
				Validator validator = getAssistant().findValidatorByClass(qualifiedName);
				if (validator != null) {
					Attribute[] attributes = validator.getAttributes();
					for (int i = 0; i < attributes.length; i++) {
						Attribute attribute = attributes[i];
						// Names are compared case-sensitively, and the first matching attribute
						// wins.
						if (attribute.getName().equals(attributeName)) {
							return attribute;
						}
					}
				}
			}
			return null;
		}

		final ValidatorAttributeTypeDoesNotMatchConfiguration configuration;
		
	}

	/**
	 * Strips the accessor prefix and lowercases the next character. For example, isEnabled becomes
	 * enabled and setMinLength becomes minLength.
	 */
	private static String getAttributeName(String methodName) {
		if (methodName.startsWith("get")) {
			return methodName.substring(3, 4).toLowerCase()
					+ methodName.substring(4);
		}
		if (methodName.startsWith("is")) {
			return methodName.substring(2, 3).toLowerCase()
					+ methodName.substring(3);
		}
		if (methodName.startsWith("set")) {
			return methodName.substring(3, 4).toLowerCase()
					+ methodName.substring(4);
		}

		// Names without a get, is or set prefix are returned unchanged.
		return methodName;
	}

	public ValidatorAttributeTypeDoesNotMatchConfiguration() {
	}

	public void createAnalysisAssistants(AnalysisContext context) {
		context.createAnalysisAssistant(JavaServerFacesAssistant.class);
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule is passed both as the auditor's configuration and as its parent analysis item.
		return new Auditor(this,context,this);
	}

}
