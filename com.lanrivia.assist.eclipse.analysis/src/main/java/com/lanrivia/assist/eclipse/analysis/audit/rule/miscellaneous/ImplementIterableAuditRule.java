/*
 * Reports classes that declare a suitable iterator method but are not Iterable, and suggests
 * implementing Iterable with the same type arguments as the iterator's return type. For each type
 * declaration, visit resolves the binding and asks findIteratorMethod for a matching declared
 * method. If one is found and the type is not Iterable or a subtype of it, makeViolation builds
 * the message and the resolution parameters from the method's return type. A new auditor is
 * created per analysis context by createAnalyzer.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.miscellaneous;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * ImplementIterableAuditRule find classes that do not implement the java.lang.Iterable
 * interface, but that have a public, non-final, non-static method
 * that takes no arguments and returns java.util.Iterator<>.
 */
public class ImplementIterableAuditRule extends CompilationUnitAuditRule
{
	//==============================================================*
	//========== Public methods ====================================*

	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Only compilation-unit and JSP declaration targets are accepted; anything else yields
		// false.
		if (targetType instanceof CompilationUnitAnalysisTargetType ||
			targetType instanceof JSPDeclarationAnalysisTargetType) {
			return true;
		}
		
		return false;
	}

	public boolean isAppropriateFor(AnalysisTarget target) {
		if (target instanceof CompilationUnitAnalysisTarget ||
			target instanceof JSPDeclarationAnalysisTarget) {
			return true;
		}
		
		return false;
	}

	public int getDefaultSeverity() {
		// Violations from this rule default to low severity.
		return LOW_SEVERITY;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new ImplementIterableCodeAuditor(this, context, this);
	}
	
	//==============================================================*
	//========== Inner classes =====================================*
	
	public static class ImplementIterableCodeAuditor
		extends AbstractCodeAuditor
	{
		final ImplementIterableAuditRule auditRule;
		
		public ImplementIterableCodeAuditor(ImplementIterableAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			auditRule = rule;
		}
		
		//===== ASTVisitor methods =======================================*
		
		public boolean visit(TypeDeclaration node) {
			// The binding comes from the name node and may be null; findIteratorMethod then
			// returns null, so no violation is reported.
			ITypeBinding typeBind = node.getName().resolveTypeBinding();
			IMethodBinding method = findIteratorMethod(typeBind);
			// The null test comes first, so the Iterable check runs only when a method was found,
			// which also means the binding is non-null.
			if (method != null && !ITypeBindingUtilities.isTypeOrSubtype(typeBind, "java.lang.Iterable")) {
				addViolation(makeViolation(node, typeBind, method));
			}
			
			return true;
		}
		
		/**
		 * True exactly when findIteratorMethod finds a matching method for the binding.
		 */
		public boolean hasIteratorMethod(ITypeBinding typeBind) {
			if (findIteratorMethod(typeBind) != null) {
				return true;
			}
			
			return false;
		}
		
		public IMethodBinding findIteratorMethod(ITypeBinding typeBind) {
			if (typeBind != null) {
				// Only methods declared directly in this type are examined, not inherited ones.
				// The first method that meets every condition is returned.
				IMethodBinding[] methods = typeBind.getDeclaredMethods();
				for (int i=0; i < methods.length; i++) {
					IMethodBinding current = methods[i];
					// The return type may be Iterator or any subtype of it, and the method must
					// take exactly zero parameters.
					if (current.getName().equals("iterator") &&
						ITypeBindingUtilities.isTypeOrSubtype(current.getReturnType(), "java.util.Iterator") &&
						Modifier.isPublic(current.getModifiers()) &&
						!Modifier.isFinal(current.getModifiers()) &&
						!Modifier.isStatic(current.getModifiers()) &&
						current.getParameterTypes().length == 0) {
						return current;
					}
				}
				
				return null;
			}
			
			return null;
		}
		
		private AuditViolationImpl makeViolation(TypeDeclaration node, ITypeBinding typeBind, IMethodBinding methodBind) {
			Name name = node.getName();
			// For a parameterized return type, JDT's getName includes the type arguments, e.g.
			// "Iterator<String>".
			String returnType = methodBind.getReturnType().getName();
			String typeName = ASTNodeUtilities.getTypeQualifiedName(typeBind);
			String shouldImplement = "Iterable";
			// A raw Iterator has no '<', so the suggestion stays "Iterable". For
			// "Iterator<Map.Entry<K,V>>", everything from the first '<' is appended, giving
			// "Iterable<Map.Entry<K,V>>".
			if (returnType.indexOf('<') > 0) {
				shouldImplement += returnType.substring(returnType.indexOf('<'));
			}
			// Angle brackets become HTML entities, so "Iterable<String>" turns into
			// "Iterable&lt;String&gt;". The message receives both forms, and the resolution
			// receives only the escaped one.
			String escaped = shouldImplement.replaceAll("\\<", "&lt;").replaceAll("\\>", "&gt;");
			AuditViolationImpl violation = new AuditViolationImpl(
				"com.lanrivia.assist.eclipse.audit.implementIterable.couldImplement",
				getContext(),
				name.getStartPosition(),
				name.getStartPosition() + name.getLength(),
				new String[] {typeName, shouldImplement, escaped}
			);
			// The resolution receives the type name and the escaped Iterable text.
			violation.setResolutionParameter("recommendationParam1", typeName);
			violation.setResolutionParameter("recommendationParam2", escaped);
			return violation;
		}
	}
}
