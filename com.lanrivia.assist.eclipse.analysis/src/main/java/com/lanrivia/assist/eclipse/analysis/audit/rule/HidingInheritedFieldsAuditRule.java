/*
 * Reports field declarations in a class whose variable names hide a non-private field inherited
 * from a supertype. The auditor keeps a stack of enclosing types, pushing on each type visit and
 * popping on the matching endVisit. Named classes push themselves, while interfaces, enums,
 * annotation types and anonymous classes push null, which turns the check off inside them. A
 * separate field records the field declaration being visited, so each variable fragment can tell
 * whether it belongs to a field and whether that field is static. Each hiding fragment gets a
 * violation with delete and rename resolutions.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.InheritanceContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * This audit rule looks for field declarations that hide inherited fields
 */
public class HidingInheritedFieldsAuditRule extends CompilationUnitAuditRule {
	/**
	 * @see AbstractAuditRule#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault() {
		return true;
	}
	
	/**
	 * @see Analyzer#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new HidingInheritedFieldsCodeAuditor(this, context, this);
	}
	

	/**
	 * This class audits for field declarations that hide inherited fields
	 */
	public static class HidingInheritedFieldsCodeAuditor extends AbstractCodeAuditor {
		final HidingInheritedFieldsAuditRule rule;
		/**
		 * Holds class TypeDeclaration nodes or null; each visit pushes one entry and its endVisit
		 * pops it, so the top is the innermost enclosing type.
		 */
		protected SimpleStack types;
		protected FieldDeclaration field;

		public HidingInheritedFieldsCodeAuditor(HidingInheritedFieldsAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			this.types = new SimpleStack();
			// Null means no field declaration is in progress; the fragment visit below depends on
			// this.
			this.field = null;
			// Bottom entry for code outside of any type declaration
			this.types.push(null);
		}

		/**
		 * @see ASTVisitor#visit(AnnotationTypeDeclaration)
		 */
		public boolean visit(AnnotationTypeDeclaration node) {
			// Fields of annotation types are never checked, because a null top stops the fragment
			// visit early.
			this.types.push(null);
			return true;
		}

		/**
		 * @see ASTVisitor#endVisit(AnnotationTypeDeclaration)
		 */
		public void endVisit(AnnotationTypeDeclaration node) {
			this.types.pop();		
		}
		
		/**
		 * @see ASTVisitor#visit(AnonymousClassDeclaration)
		 */
		public boolean visit(AnonymousClassDeclaration node) {
			// Anonymous class bodies push null, so their fields are skipped even when they sit
			// inside a named class.
			this.types.push(null);
			return true;
		}
		
		/**
		 * @see ASTVisitor#endVisit(AnonymousClassDeclaration)
		 */
		public void endVisit(AnonymousClassDeclaration node) {
			this.types.pop();		
		}

		/**
		 * @see ASTVisitor#visit(EnumDeclaration)
		 */
		public boolean visit(EnumDeclaration node) {
			this.types.push(null);
			return true;
		}
		
		/**
		 * @see ASTVisitor#endVisit(EnumDeclaration)
		 */
		public void endVisit(EnumDeclaration node) {
			this.types.pop();		
		}
		
		/**
		 * @see ASTVisitor#visit(TypeDeclaration)
		 */
		public boolean visit(TypeDeclaration node) {
			// Interfaces push null, so their fields are never checked; only classes push the node
			// that the fragment check resolves a binding from.
			if (node.isInterface()) {
				this.types.push(null);
			} else {
				this.types.push(node);
			}
			return true;
		}

		/**
		 * @see ASTVisitor#endVisit(TypeDeclaration)
		 */
		public void endVisit(TypeDeclaration node) {
			this.types.pop();		
		}

	
		/**
		 * @see ASTVisitor#visit(FieldDeclaration)
		 */
		public boolean visit(FieldDeclaration node) {
			// Remembering the declaration lets the fragment visit read its modifiers, since one
			// declaration can hold several fragments, as in int a, b;.
			this.field = node;
			return true;
		}
		
		
		/**
		 * @see ASTVisitor#endVisit(FieldDeclaration)
		 */
		public void endVisit(FieldDeclaration node) {	
			// Clearing this stops local variable fragments in method bodies, which are also
			// VariableDeclarationFragment nodes, from being treated as fields.
			this.field = null;
		}
		
		
		/**
		 * @see ASTVisitor#visit(VariableDeclarationFragment)
		 */
		public boolean visit(VariableDeclarationFragment node) {
			if (this.field == null) {
				return true;
			}
			
			// Only TypeDeclaration nodes or null are pushed, so the cast holds; null covers the
			// bottom entry and every type kind not checked.
			TypeDeclaration declaringType = (TypeDeclaration)this.types.peek();
			if (declaringType == null) {
				return true;
			}
			ITypeBinding declaringBinding = declaringType.resolveBinding();
			if (declaringBinding == null) {
				return true;
			}
			InheritanceContext inheritanceContext = new InheritanceContext(declaringBinding);
			// The inherited lookup takes the fragment and the static flag of its whole
			// declaration; a null result means no match was found.
			IVariableBinding effectiveDeclaration = inheritanceContext.findMatching(node, Modifier.isStatic(this.field.getModifiers()));
			// A match declared private in the supertype is not reported.
			if ((effectiveDeclaration != null) && !Modifier.isPrivate(effectiveDeclaration.getModifiers())) {
				AuditViolationImpl violation;
				int start = node.getName().getStartPosition();
				int end = start + node.getName().getLength();
				violation = new AuditViolationImpl(
								"com.lanrivia.assist.eclipse.audit.hidingInheritedFields.hiddenField",
								getContext(),
								start,
								end,
								new String[] {
									effectiveDeclaration.getDeclaringClass().getName(),
									node.getName().getIdentifier()
								});
				// Two resolutions are attached, one deleting the fragment and one renaming its
				// Java element.
				addResolutionToDelete(violation, node);
				violation.setResolutionParameter("elementToRename", getJavaElement(node));
			
				addViolation(violation);
			}

			return true;
		}
	}
}
