/*
 * Reports explicit uses of "this" inside classes that implement javax.ejb.EnterpriseBean. The
 * auditor keeps a stack of flags, one per enclosing type declaration, and each declaration kind's
 * visit pushes whether that type is an EJB class. The matching endVisit pops it, so the top of the
 * stack always describes the innermost type. A "this" expression is reported when the innermost
 * type is an EJB, unless it qualifies a field access.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.ejb;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class NoExplicitThisUseInEJBsAuditRule extends CompilationUnitAuditRule
{
	// **************************************************************************
	// Methods
	// **************************************************************************

	public boolean isEnabledByDefault()
	{
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new NoExplicitThisUseInEJBsCodeAuditor(this, context, this);
	}

	/** The CodeAuditor class for NoExplicitThisUseInEJBsCheck rule. */
	public static class NoExplicitThisUseInEJBsCodeAuditor extends AbstractCodeAuditor
	{
		// **************************************************************************
		// Fields
		// **************************************************************************

		//	 Stack recording, for each enclosing type declaration, whether it is an EJB class.
		private BooleanStack inEJBClass;

		final NoExplicitThisUseInEJBsAuditRule rule;

		// **************************************************************************
		// Methods
		// **************************************************************************

		public NoExplicitThisUseInEJBsCodeAuditor(NoExplicitThisUseInEJBsAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
			inEJBClass = new BooleanStack();
			// A base false entry is pushed so that peek and pop never run on an empty stack, even
			// for "this" outside any type. Visits and end visits stay balanced above it.
			inEJBClass.push(false);
		}
	
		public boolean visit(AnnotationTypeDeclaration node)
		{
			ITypeBinding typeBinding = node.resolveBinding();
			inEJBClass.push(isEJBClass(typeBinding));
			return true;
		}
		
		public void endVisit(AnnotationTypeDeclaration node)
		{
			inEJBClass.pop();
		}
		
		public boolean visit(AnonymousClassDeclaration node)
		{
			ITypeBinding typeBinding = node.resolveBinding();
			// An anonymous class gets its own entry, so "this" inside a non-EJB anonymous class
			// nested in an EJB is not reported.
			inEJBClass.push(isEJBClass(typeBinding));
			return true;
		}
		
		public void endVisit(AnonymousClassDeclaration node)
		{
			inEJBClass.pop();
		}
		
		public boolean visit(EnumDeclaration node)
		{
			ITypeBinding typeBinding = node.resolveBinding();
			inEJBClass.push(isEJBClass(typeBinding));
			return true;
		}
		
	
		public void endVisit(EnumDeclaration node)
		{
			inEJBClass.pop();
		}
		
		public boolean visit(ThisExpression node)
		{
			ASTNode parent = node.getParent();
			// Expressions such as "this.count" are left alone. A bare "this", such as one passed
			// as an argument or returned, falls through to the check below.
			if (parent instanceof FieldAccess) 
			{
				// "this" qualifying a field access is not reported
				return true;
			}
			// Only the innermost enclosing type matters, so a non-EJB nested type inside an EJB
			// suppresses reports within its body.
			if (inEJBClass.peek())
			{
				int start = node.getStartPosition();
				int end = start + node.getLength();
				AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.noExplicitThisUseInEJBs.use", getContext(), start, end, EMPTY_PARAMETERS);
				addViolation(violation);
			}
			return true;
		}
		
		public boolean visit(TypeDeclaration node)
		{
			ITypeBinding typeBinding = node.resolveBinding();
			// Named classes and interfaces both push a flag here. isEJBClass returns false for
			// interfaces, so "this" in an interface body is never reported.
			inEJBClass.push(isEJBClass(typeBinding));
			return true;
		}
		
		public void endVisit(TypeDeclaration node)
		{
			inEJBClass.pop();
		}

		private boolean isEJBClass (ITypeBinding type)
		{
			// A null binding, which happens when resolution fails, counts as not an EJB.
			// Interfaces are excluded even when they extend EnterpriseBean, so only implementing
			// classes are checked.
			if (type != null && (! type.isInterface()) && ITypeBindingUtilities.isTypeOrSubtype(type, "javax.ejb.EnterpriseBean"))
				return true;
			return false;
		}
	}

}
