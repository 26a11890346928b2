/*
 * Reports methods whose body uses nothing of the instance of its enclosing type, for compilation
 * units and JSP expressions, unless the enclosing class counts as a utility class. A stack of
 * booleans holds one flag per open method, field declaration or initializer. A method pushes true
 * when it is a candidate, and the others push false. References to this, to super, or to fields,
 * methods and constructors that pass definedInType clear the top flag through replaceTop. When a
 * method's endVisit pops a flag that is still true and no exemption applies, the method name is
 * reported.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class AvoidUtilityMethodsAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Fixed at true, so isUtilityMethodAllowed always tries the utility-class exemption first.
	 */
	public boolean getAllowedInUtilityClasses()
	{
		return true;
	}

	/**
	 * Fixed at false, so a static modifier alone never exempts a method.
	 */
	public boolean getAllowedIfStatic()
	{
		return false;
	}

	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPExpressionAnalysisTargetType))
			return false;
		return true;
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget))
			return false;
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new AvoidUtilityMethodsCodeAuditor(this, context, this);
	}

	public static class AvoidUtilityMethodsCodeAuditor extends AbstractCodeAuditor
	{
		private BooleanStack isUtilityMethod;
		final AvoidUtilityMethodsAuditRule rule;

		public AvoidUtilityMethodsCodeAuditor(AvoidUtilityMethodsAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
			isUtilityMethod = new BooleanStack();
			// The bottom false gives replaceTop an entry for references met outside any method,
			// field or initializer.
			isUtilityMethod.push(false); 
		}

		private boolean definedInType(ASTNode node, IBinding binding)
		{
			// Resolves the type that encloses the reference; any other kind of enclosing node
			// returns false, so the reference clears nothing.
			ASTNode enclosingType = ASTNodeUtilities.getEnclosingType(node);
			ITypeBinding typeBinding; 
			if(enclosingType instanceof AnonymousClassDeclaration)
				typeBinding = ((AnonymousClassDeclaration)enclosingType).resolveBinding();
			else if(enclosingType instanceof AbstractTypeDeclaration)
				typeBinding = ((AbstractTypeDeclaration)enclosingType).resolveBinding();
			else
				return false;
			
			ITypeBinding declaringType;
			// Only variable and method bindings carry a declaring class here; any other binding
			// returns false.
			if(binding instanceof IVariableBinding)
				declaringType = ((IVariableBinding)binding).getDeclaringClass();				
			else if(binding instanceof IMethodBinding)
				declaringType = ((IMethodBinding)binding).getDeclaringClass();
			else 
				return false;
			
			return ITypeBindingUtilities.isTypeOrSubtype(typeBinding, declaringType);
		}		

		public boolean visit(ClassInstanceCreation node)
		{
			// Creating an object through a constructor that passes definedInType counts as a use
			// of the instance.
			if(definedInType(node, node.resolveConstructorBinding()))
				isUtilityMethod.replaceTop(false);
			return true;
		}
		
		public boolean visit(FieldAccess node)
		{
			if(definedInType(node, node.resolveFieldBinding()))
				isUtilityMethod.replaceTop(false);
			return true;
		}
		

		public boolean visit(FieldDeclaration node)
		{
			// A field declaration gets its own false entry, so references in its initializer never
			// clear the flag of an enclosing method; only a method's endVisit reports, so this
			// entry never is.
			isUtilityMethod.push(false);
			return true;
		}
		
		public void endVisit(FieldDeclaration node)
		{
			isUtilityMethod.pop();
		}
		
		public boolean visit(Initializer node)
		{
			isUtilityMethod.push(false);
			return true;
		}
		
		public void endVisit(Initializer node)
		{
			isUtilityMethod.pop();
		}
			
		public boolean visit(MethodDeclaration node)
		{
			// A method is a candidate only if it is not a constructor, overrides no method and has
			// a body, so methods without a body are never reported.
			isUtilityMethod.push(
				!node.isConstructor() && 
				ASTNodeUtilities.findOverriddenMethod(node.resolveBinding()) == null &&
				node.getBody() != null);
			return true;
		}

		public void endVisit(MethodDeclaration node)
		{
			// The pop happens on every path, keeping the stack aligned with the declarations still
			// open.
			boolean isUtilityMethodDecl = isUtilityMethod.pop();
			if (isUtilityMethodDecl && !isUtilityMethodAllowed(node))
			{
				SimpleName methodName = node.getName();
				int startIndex = methodName.getStartPosition();
				int endIndex = startIndex + methodName.getLength();
				AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.avoidUtilityMethods.utilityMethod", getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
				addViolation(violation);
			}
		}
		
		public boolean visit(MethodInvocation node)
		{
			// An invocation without an explicit target that resolves to a method
			// of the enclosing type counts as using the instance.
			Expression expression = node.getExpression();
			// this.m() is still caught, because its receiver is a ThisExpression that
			// visit(ThisExpression) handles.
			if (expression == null)
			{
				if(definedInType(node, node.resolveMethodBinding()))
					isUtilityMethod.replaceTop(false);
			}
			return true;
		}		
		
		public boolean visit(QualifiedName node)
		{
			IBinding binding = node.resolveBinding();	
			// Only variable bindings are checked, so a qualified type or package name clears
			// nothing; the names inside it are visited too because this returns true.
			if (binding instanceof IVariableBinding)
			{
				if(definedInType(node, binding))
					isUtilityMethod.replaceTop(false);	
			}
			return true;
		}
		
		public boolean visit(SimpleName node)	
		{
			// Bare field names such as count land here; parameters and local variables also
			// resolve to variable bindings and go through the same check.
			IBinding binding = node.resolveBinding();	
			if (binding instanceof IVariableBinding)
			{
				if(definedInType(node, binding))
					isUtilityMethod.replaceTop(false);	
			}
			return true;
		}
		
		public boolean visit(SuperFieldAccess node)
		{
			// Any super access uses the inherited instance, so no binding check is done.
			isUtilityMethod.replaceTop(false);
			return true;
		}
		
		public boolean visit(SuperMethodInvocation node)
		{
			isUtilityMethod.replaceTop(false);
			return true;
		}
		
		public boolean visit(ThisExpression node)
		{
			// Any this expression, qualified or not, clears only the innermost flag, so a this
			// inside a method of an anonymous class leaves the surrounding method's flag alone.
			isUtilityMethod.replaceTop(false);
			return true;
		}	
		
		private boolean isUtilityMethodAllowed(MethodDeclaration node)
		{
			if (rule.getAllowedInUtilityClasses() && isUtilityClass(ASTNodeUtilities.getEnclosingType(node)))
				return true;
			if (rule.getAllowedIfStatic() && Modifier.isStatic(node.getModifiers()))
				return true;
			return false;
		}

		private boolean isUtilityClass(ASTNode node)
		{
			// Only a TypeDeclaration can qualify, and interfaces are rejected next.
			if (!(node instanceof TypeDeclaration))
				return false;
			TypeDeclaration type = (TypeDeclaration) node;
			if (type.isInterface())
				return false;
			MethodDeclaration constructor = null;
			MethodDeclaration[] methods = type.getMethods();
			// Every non-constructor method must be static and at most one constructor may be
			// declared; a second constructor or an instance method returns false at once.
			for (int i = 0; i < methods.length; i++)
			{
				if (methods[i].isConstructor())
				{
					if (constructor != null)
						return false;
					constructor = methods[i];
				}
				else
				{
					if (!Modifier.isStatic(methods[i].getModifiers()))
						return false;
				}
			}
			// The single constructor must exist and be private: a class with a private constructor
			// and only static methods qualifies, while one with no declared constructor does not.
			if (constructor != null && Modifier.isPrivate(constructor.getModifiers()))
				return true;
			return false;
		}
	}
}
