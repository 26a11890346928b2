/*
 * Reports transient fields declared in classes that are not Serializable, each with two fixes: add
 * java.io.Serializable to the class header, or remove the keyword. visit handles each type
 * declaration on its own. Interfaces, and types that ITypeBindingUtilities.isTypeOrSubtype matches
 * against java.io.Serializable, are passed over, yet the walk still descends so nested classes get
 * their own check. createTransientFoundViolation highlights the whole field and works out where
 * the implements clause is extended or inserted.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.modifierUsage;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeParameter;

/**
 * This rule looks for transient fields in classes that are not Serializable.
 */
public class TransientFieldInNonSerializableAuditRule extends CompilationUnitAuditRule {
	// Constants
	protected static final String TRANSIENT_FIELD_IN_NON_SERIALIZABLE_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.transientFieldInNonSerializable.transientFound";

	/**
	 * Compilation units and JSP declarations qualify, the same pair that the target overload below
	 * accepts.
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if (!(targetType instanceof CompilationUnitAnalysisTargetType)
				&& !(targetType instanceof JSPDeclarationAnalysisTargetType)) {
			return false;
		}

		return true;
	}

	public boolean isAppropriateFor(AnalysisTarget target) {
		if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPDeclarationAnalysisTarget)) {
			return false;
		}

		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new TransientFieldInNonSerializableAuditRuleCodeAuditor(this, context, this);
	}

	public static class TransientFieldInNonSerializableAuditRuleCodeAuditor extends AbstractCodeAuditor {
		final TransientFieldInNonSerializableAuditRule rule;

		public TransientFieldInNonSerializableAuditRuleCodeAuditor(TransientFieldInNonSerializableAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(TypeDeclaration node) {
			if (node.isInterface()) {
				return true;
			}

			if (ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), "java.io", "Serializable")) {
				return true;
			}

			// getFields holds only this type's own fields, so a transient field of a nested class
			// is reported when that class is visited, naming that class.
			FieldDeclaration[] fields = node.getFields();
			for (int i = 0; i < fields.length; ++i) {
				if (Modifier.isTransient(fields[i].getModifiers())) {
					createTransientFoundViolation(fields[i], node);
				}
			}
			return true;
		}

		public void createTransientFoundViolation(FieldDeclaration field, TypeDeclaration type) {
			// The highlight covers the whole field declaration, and the message names only its
			// first fragment, so in transient int a, b; only the fragment of a is named.
			int startIndex = field.getStartPosition();
			int endIndex = startIndex + field.getLength();

			AuditViolationImpl violation = new AuditViolationImpl(TRANSIENT_FIELD_IN_NON_SERIALIZABLE_VIOLATION_ID,
				getContext(), 
				startIndex, 
				endIndex, 
				new String[]{field.fragments().get(0).toString(), type.getName().getIdentifier()});

			// make serializable
			if (type.superInterfaceTypes().isEmpty()) {
				// When there are no interfaces, the implements clause goes right after the
				// superclass or, when there is none, right after the type name and its type parameters.
				if (type.getSuperclassType() == null) {
					List typeParameters = type.typeParameters();
					int start;
					if (typeParameters.isEmpty()) {
						// Without type parameters the clause goes right after the name: in class
						// Foo starting at 0 the name spans 6 to 9, so start is 9.
						start = type.getName().getStartPosition() + type.getName().getLength();
					}
					else {
						// Step past the closing '>' that follows the last type parameter.
						TypeParameter lastTypeParameter = (TypeParameter)typeParameters.get(typeParameters.size() - 1);
						// The type parameter's range includes its bounds, so for class Foo<T
						// extends List<String>> the search starts past the inner '>' and finds the
						// closing one; adding 1 moves past it.
						start = getAuditContext().getSource().indexOf('>', lastTypeParameter.getStartPosition() + lastTypeParameter.getLength()) + 1;
					}
					// An end one before start marks an empty range, so the clause is inserted and
					// no text is replaced; start 9 gives end 8.
					int end = start - 1;
					violation.setReplaceTextResolutionParameters("com.lanrivia.assist.eclipse.audit.transientFieldInNonSerializable.transientFound.makeSerializable", 
						start, 
						end, 
						" implements java.io.Serializable");
				}
				else {
					// With a superclass the clause follows it, so class Foo extends Base becomes
					// class Foo extends Base implements java.io.Serializable.
					int start = type.getSuperclassType().getStartPosition() + type.getSuperclassType().getLength();
					int end = start - 1;
					violation.setReplaceTextResolutionParameters("com.lanrivia.assist.eclipse.audit.transientFieldInNonSerializable.transientFound.makeSerializable", 
						start, 
						end, 
						" implements java.io.Serializable");
				}
			}
			else {
				List interfaces = type.superInterfaceTypes();
				Type lastInterfaceName = (Type)interfaces.get(interfaces.size() - 1);
				// Existing interfaces are extended after the last one, so implements Runnable
				// becomes implements Runnable, java.io.Serializable.
				int start = lastInterfaceName.getStartPosition() + lastInterfaceName.getLength();
				int end = start - 1;
				violation.setReplaceTextResolutionParameters("com.lanrivia.assist.eclipse.audit.transientFieldInNonSerializable.transientFound.makeSerializable", 
					start, 
					end, 
					", java.io.Serializable");
			}

			// remove transient keyword
			CharacterRange transientKeyword = highlightModifierTransient(field);
			// The keyword range comes from highlightModifierTransient of the base auditor and is
			// replaced with nothing, and both fixes sit on this one violation.
			violation.setReplaceTextResolutionParameters("com.lanrivia.assist.eclipse.audit.transientFieldInNonSerializable.transientFound.removeTransientKeyword", 
				transientKeyword.getStartIndex(), 
				transientKeyword.getEndIndex(), 
				"");

			addViolation(violation);
		}
	}
}
