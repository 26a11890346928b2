/*
 * Reports each non-static field declared directly in a type that is, or is a subtype of,
 * javax.portlet.Portlet. The rule only creates the auditor, and the auditor walks the syntax tree.
 * On entering each class, interface, annotation type, enum or anonymous class, it pushes one flag
 * onto a BooleanStack saying whether that type is a portlet, and it pops the flag on exit. The top
 * of the stack therefore always describes the innermost enclosing type. Field visits read that top
 * flag and add one violation per declared variable name.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.portlet;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * NoInstanceFieldsInPortlets checks if your class implements added in instance
 * variables in Portlets (which are shared between sessions/threads)
 *
 */
public class NoInstanceFieldsInPortletsAuditRule extends CompilationUnitAuditRule {

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule is passed twice, once as the owning rule and once as the AnalysisItem the
		// violations are attributed to.
		return new NoInstanceVariablesInServletsCodeAuditor(this, context, this);
	}
	
	public static class NoInstanceVariablesInServletsCodeAuditor extends AbstractCodeAuditor {
		/**
		 * Holds one entry per type currently being traversed, and true means that type is a
		 * portlet. A nested non-portlet class inside a portlet pushes false, so its fields are not
		 * reported.
		 */
		private BooleanStack inPortlet;

		final NoInstanceFieldsInPortletsAuditRule rule;

		public NoInstanceVariablesInServletsCodeAuditor(NoInstanceFieldsInPortletsAuditRule rule, 
												 AnalysisContext context, 
												 AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			this.inPortlet = new BooleanStack();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AnnotationTypeDeclaration)
		 */
		public boolean visit(AnnotationTypeDeclaration node) {
			// Pushing here and popping in the matching endVisit keeps the stack balanced.
			// Returning true lets the walk reach the member fields.
			this.inPortlet.push(ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), "javax.portlet.Portlet"));
			return true;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.AnnotationTypeDeclaration)
		 */
		public void endVisit(AnnotationTypeDeclaration node) {
			this.inPortlet.pop();
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AnonymousClassDeclaration)
		 */
		public boolean visit(AnonymousClassDeclaration node) {
			// Anonymous classes get their own entry. An anonymous Portlet implementation created
			// inside any class is checked on its own, and an ordinary anonymous class inside a
			// portlet is not.
			this.inPortlet.push(ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), "javax.portlet.Portlet"));
			return true;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.AnonymousClassDeclaration)
		 */
		public void endVisit(AnonymousClassDeclaration node) {
			this.inPortlet.pop();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EnumDeclaration)
		 */
		public boolean visit(EnumDeclaration node) {
			this.inPortlet.push(ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), "javax.portlet.Portlet"));
			return true;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.EnumDeclaration)
		 */
		public void endVisit(EnumDeclaration node) {
			this.inPortlet.pop();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public boolean visit(TypeDeclaration node) {
			this.inPortlet.push(ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), "javax.portlet.Portlet"));
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public void endVisit(TypeDeclaration node) {
			this.inPortlet.pop();
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.FieldDeclaration)
		 */
		public boolean visit(FieldDeclaration node) {
			// Static fields are skipped, and any other field is reported, including a final one.
			// peek relies on a type visit having pushed first, which holds because fields can only
			// be declared inside a type body.
			if (this.inPortlet.peek() && !Modifier.isStatic(node.getModifiers())) {
				@SuppressWarnings("unchecked") List<VariableDeclarationFragment> fragments = (List<VariableDeclarationFragment>)node.fragments();
				int fragmentCount = fragments.size();
				// A declaration such as "int a, b;" has two fragments and yields two violations,
				// each covering only its variable name.
				for (int i = 0; i < fragmentCount; i++) {
					VariableDeclarationFragment fragment = (VariableDeclarationFragment) fragments.get(i);
					SimpleName name = fragment.getName();
					int startIndex = name.getStartPosition();
					// The end is the start plus the name's length, one past the last character: a
					// name starting at 40 with length 5 gives the range 40 to 45.
					int endIndex = startIndex + name.getLength();
					AuditViolationImpl violation = 
						new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.noInstanceFieldsInPortlets.declared", 
											   getContext(), 
											   startIndex, 
											   endIndex, 
											   AbstractAuditRule.EMPTY_PARAMETERS);
					this.addViolation(violation);
				}
				// Both paths return true, so the walk continues into field initializers and any
				// anonymous classes created there are still checked.
				return true;
			}
			return true;
		}
	}
}
