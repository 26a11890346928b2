/*
 * Reports each object creation whose class, or a superclass of it, declares its own finalize
 * method. For each ClassInstanceCreation, getFinalizableType walks up the superclass chain from
 * the created type. The walk stops with no report at java.lang.Object or at any type named in the
 * rule's type list. It stops with a report at the first type that declares a no-argument void
 * finalize. The rule applies to compilation units and JSP expressions.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.performance;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithTypeList;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

public class DoNotCreateFinalizableObjectsAuditRule extends AuditRuleWithTypeList
{
	/**
	 * The list starts empty, so by default java.lang.Object is the only type that ends the search
	 * without a report.
	 */
	public TypeInfo[] getDefaultTypes()
	{
		return new TypeInfo[0];
	}
	
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		return targetType instanceof CompilationUnitAnalysisTargetType ||
			targetType instanceof JSPExpressionAnalysisTargetType;
	}
	
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		return target instanceof CompilationUnitAnalysisTarget ||
			target instanceof JSPExpressionAnalysisTarget;
	}
	
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new DoNotCreateFinalizableObjectsCodeAuditor(this, context, this);
	}
	
	public static class DoNotCreateFinalizableObjectsCodeAuditor extends AbstractCodeAuditor
	{
		public DoNotCreateFinalizableObjectsCodeAuditor(DoNotCreateFinalizableObjectsAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}
		
		public boolean visit(ClassInstanceCreation node)
		{
			ITypeBinding createdType = node.resolveTypeBinding();
			ITypeBinding finalizableType = getFinalizableType(createdType);
			if(finalizableType != null) {
				String violationId;
				// getFinalizableType returns the very binding it found, so identity tells the
				// cases apart. For example, with B extends A and only A declaring finalize, new
				// B() yields A, which is not B, so B is reported as indirectly finalizable.
				if(finalizableType == createdType) {
					violationId = "com.lanrivia.assist.eclipse.audit.doNotCreateFinalizableObjects.directlyFinalizable";
				} else {
					violationId = "com.lanrivia.assist.eclipse.audit.doNotCreateFinalizableObjects.indirectlyFinalizable";
				}
				int startIndex, endIndex;
				// If reading the type node fails, for example on an AST level that only has the
				// name, the span falls back to the name node.
				try {
					startIndex = node.getType().getStartPosition();
					endIndex = startIndex + node.getType().getLength();
				} catch(Exception e) {
					startIndex = node.getName().getStartPosition();
					endIndex = startIndex + node.getName().getLength();
				}
				// The message parameters are the created type's qualified name, then the name of
				// the type declaring finalize.
				AuditViolationImpl violation = new AuditViolationImpl(violationId, getContext(), startIndex, endIndex, new String[] {
					ASTNodeUtilities.getFullyQualifiedName(createdType),
					ASTNodeUtilities.getFullyQualifiedName(finalizableType),
				});
				addViolation(violation);
			}
			return true;
		}
		
		private ITypeBinding getFinalizableType(ITypeBinding type)
		{
			// A null binding from an unresolved type skips the loop, and no violation is raised.
			ITypeBinding binding = type;
			while(binding != null) {
				// The exemption is tested first, so a listed type stops the walk even if it
				// declares finalize itself. Its superclasses are then never examined.
				if(isFinalizeOk(binding)) {
					return null;
				} else if(implementsFinalize(binding)) {
					return binding;
				}
				binding = binding.getSuperclass();
			}
			return null;
		}
		
		private boolean implementsFinalize(ITypeBinding type)
		{
			// Only the type's own methods are checked here; inherited ones are reached as the
			// caller moves to the superclass.
			IMethodBinding[] methods = type.getDeclaredMethods();
			for(int i = 0; i < methods.length; i++) {
				if(isFinalize(methods[i])) {
					return true;
				}
			}
			return false;
		}
		
		private boolean isFinalize(IMethodBinding method)
		{
			// All three tests must hold, so an overload such as finalize(int) does not count.
			if(method.getName().equals("finalize") // Should be called "finalize"
			&& method.getParameterTypes().length == 0 // Should not accept any parameters
			&& ASTNodeUtilities.getFullyQualifiedName(method.getReturnType()).equals("void")) { // Should return void
				return true;
			} else {
				return false;
			}
		}
		
		private boolean isFinalizeOk(ITypeBinding type)
		{
			String typeName = ASTNodeUtilities.getFullyQualifiedName(type);
			// Object itself declares finalize, so without this check the walk would flag every
			// class that reaches it.
			if(typeName.equals("java.lang.Object")) { // Finalize is declared by java.lang.Object
				return true;
			}
			TypeInfo[] types = rule.getTypes();
			for(int i = 0; i < types.length; i++) {
				if(types[i].getTypeName().equals(typeName)) {
					return true;
				}
			}
			return false;
		}
		
		final DoNotCreateFinalizableObjectsAuditRule rule;
	}
}
