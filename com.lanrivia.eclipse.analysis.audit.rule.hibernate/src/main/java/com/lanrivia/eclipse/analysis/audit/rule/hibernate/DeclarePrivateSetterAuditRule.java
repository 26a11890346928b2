/*
 * Reports setters that are not private and assign the identifier field of a mapped type. Each type
 * visit resolves that type's id field binding and pushes it, with a setter flag, onto parallel
 * stacks. Each method pushes a per-method flag that an assignment to the id field sets. When a
 * flagged non-private setter ends with that flag set, a violation is placed on its name.
 */
package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;

import java.util.List;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Eclipse audit rule.
 * Enforces that the setters for properties mapped to database id fields are declared private.
 * This rule finds non-private setters that assign the id field of a mapped class.
 */

public class DeclarePrivateSetterAuditRule extends CompilationUnitAuditRule {

	protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.hibernate.declarePrivateSetter.publicIdSetterFound";

	/**
	 * Violations of this rule default to low severity.
	 */
	public int getDefaultSeverity() {
		return LOW_SEVERITY;
	}

	public static class DeclarePrivateSetterCodeAuditor extends AbstractCodeAuditor {
		private HibernateAssistant assistant;
		/**
		 * One level per open type; the top is true only while inside a non-private setter of a
		 * type whose id field was found.
		 */
		private BooleanStack flagSetters;
		/**
		 * One level per method, set to true once the method assigns the id field.
		 */
		private BooleanStack notPrivateSetter;
		/**
		 * Holds the resolved id field binding for each open type, or null when the type is
		 * unmapped or its field is absent.
		 */
		private SimpleStack idStack;
		final DeclarePrivateSetterAuditRule rule;		


		public DeclarePrivateSetterCodeAuditor(DeclarePrivateSetterAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			flagSetters = new BooleanStack();
			notPrivateSetter = new BooleanStack();
			idStack = new SimpleStack();	

			Class type = hibernateAssistantClass;
			if (type == null){
				try {
					type = Class.forName("com.lanrivia.eclipse.analysis.audit.rule.hibernate.HibernateAssistant"); //$NON-NLS-1$
				} catch (ClassNotFoundException ex){
					throw new NoClassDefFoundError(ex.getMessage());
				}
				hibernateAssistantClass = type;
			}
			assistant = (HibernateAssistant) context.getAnalysisAssistant(type);
			assistant.setContext(context);
			// Base entries beneath the per-type levels: each type visit pushes one of each and its
			// endVisit pops them, so these stay at the bottom.
			flagSetters.push(false);  
			idStack.push(null);
		}

		public boolean visit(AnnotationTypeDeclaration node) {
			// All four kinds of type go through visitType, so each gets its own id level and
			// assignments are compared with the nearest type's field.
			visitType(node.resolveBinding(), node.bodyDeclarations());
			return true;
		}

		public void endVisit(AnnotationTypeDeclaration node) {
			idStack.pop();
			flagSetters.pop(); 
		}


		public boolean visit(AnonymousClassDeclaration node) {
			visitType(node.resolveBinding(), node.bodyDeclarations());
			return true;
		}

		public void endVisit(AnonymousClassDeclaration node) {
			idStack.pop();
			flagSetters.pop(); 
		}	    

		public boolean visit(EnumDeclaration node) {
			visitType(node.resolveBinding(), node.bodyDeclarations());
			return true;
		}

		public void endVisit(EnumDeclaration node) {
			idStack.pop();
			flagSetters.pop(); 
		}	    

		public boolean visit(TypeDeclaration node) {		
			visitType(node.resolveBinding(), node.bodyDeclarations());
			return true;
		}

		public void endVisit(TypeDeclaration node) {
			idStack.pop(); 
			flagSetters.pop(); 
		}

		public boolean visit(MethodDeclaration node) {
			IVariableBinding idField = (IVariableBinding) idStack.peek();
			// Every method pushes its own level, while the setter flag is written into the
			// enclosing type's level rather than pushed.
			notPrivateSetter.push(false);
			// Example: in a mapped Order with id field id, public void setId(Long v) raises the
			// flag; a private setter or any type without an id field leaves it false.
			if ((idField != null) && ASTNodeUtilities.isSetter(node) && !Modifier.isPrivate(node.getModifiers())) {
				flagSetters.replaceTop(true);
				return true;
			}
			return true;
		}

		public void endVisit(MethodDeclaration node) {		
			// Repeats the setter and visibility test so only a flagged setter can report, and only
			// if it assigned the id field.
			if (ASTNodeUtilities.isSetter(node) && !Modifier.isPrivate(node.getModifiers())) {
				if ((flagSetters.peek() == true) && (notPrivateSetter.peek() == true)) {
					createViolation(node);
				}
			}
			// Clears the type level so the next method in the same type starts unflagged.
			flagSetters.replaceTop(false);  
			notPrivateSetter.pop();
		}

		public boolean visit(Assignment node) {
			// Outside flagged setters the assignment is skipped along with its subexpressions;
			// inside one, idField is non-null because the flag is only raised when it is.
			if (flagSetters.peek()) {
				IVariableBinding idField = (IVariableBinding) idStack.peek();
				if (node.getLeftHandSide() instanceof FieldAccess) {
					IVariableBinding binding = (IVariableBinding) ((FieldAccess) node.getLeftHandSide()).getName().resolveBinding();
					if (binding == null) {
						addIncompleteBindingsViolation();
					} else {
						// Tries identity first, then isEqualTo, which also matches a distinct
						// binding object that stands for the same variable.
						if (idField == binding) {
							notPrivateSetter.replaceTop(true);
						} else if (idField.isEqualTo(binding)) {
							notPrivateSetter.replaceTop(true);
						}
					}
				}
				if (node.getLeftHandSide() instanceof SimpleName) {
					IVariableBinding binding = (IVariableBinding) ((SimpleName) node.getLeftHandSide()).resolveBinding();
					if (binding == null) {
						addIncompleteBindingsViolation();
					} else {
						if (idField == binding) {
							notPrivateSetter.replaceTop(true);
						} else if (idField.isEqualTo(binding)) {
							notPrivateSetter.replaceTop(true);
						}
					}
				}
				return true;
			}
			return false;
		}

		//Takes the binding and members rather than the node,
		//since anonymous classes don't have names
		private void visitType(ITypeBinding typeBinding, List members) {
			// An unresolved type is reported and treated as unmapped, so its setters are never
			// flagged.
			String id;
			if (typeBinding == null) {
				addIncompleteBindingsViolation();
				id = null;
			} else {
				id = (String) assistant.getMappedResourcesIds().get(typeBinding.getQualifiedName());
			}
			IVariableBinding idField;
			if (id == null) {
				idField = null;
			} else {
				idField = findIdField(members, id);
			}
			flagSetters.push(false);
			idStack.push(idField);
		}


		/**
		 * Returns the binding of the first fragment named like the id, or null when none is
		 * declared in this body; an unresolved match is reported and also yields null.
		 */
		private IVariableBinding findIdField(List members, String id) {
			int memberCount = members.size();
			for (int i = 0; i < memberCount; i++) {
				BodyDeclaration member = (BodyDeclaration) members.get(i);
				if (member instanceof FieldDeclaration) {
					List fragments = ((FieldDeclaration) member).fragments();
					int fragmentCount = fragments.size();
					for (int j = 0; j < fragmentCount; j++) {
						VariableDeclarationFragment fragment = (VariableDeclarationFragment) fragments.get(j);
						String fieldName = fragment.getName().getIdentifier();
						if (fieldName.equals(id)) {
							IVariableBinding fieldBinding = fragment.resolveBinding();
							if (fieldBinding == null) {
								addIncompleteBindingsViolation();
							}
							return fieldBinding;
						}
					}
				}
			}
			return null;
		}

		private void createViolation(MethodDeclaration node) {
			// The violation spans the setter's name and carries it as the only argument.
			int startIndex = node.getName().getStartPosition();
			int endIndex = startIndex + node.getName().getLength();
			AuditViolationImpl violation = new AuditViolationImpl(
					VIOLATION_ID,
					getContext(), 
					startIndex, 
					endIndex, 
					new String[] {node.getName().getIdentifier()}
			);
			addViolation(violation);
		}
	}

	/**
	 * One cached class object shared by every auditor of this rule.
	 */
	static Class hibernateAssistantClass;

	/**
	 * Registers the assistant with the context, where each auditor's constructor fetches it by the
	 * same class.
	 */
	public void createAnalysisAssistants(AnalysisContext context) {
		Class type = hibernateAssistantClass;
		if (type == null){
			try {
				type = Class.forName("com.lanrivia.eclipse.analysis.audit.rule.hibernate.HibernateAssistant"); //$NON-NLS-1$
			} catch (ClassNotFoundException ex){
				throw new NoClassDefFoundError(ex.getMessage());
			}
			hibernateAssistantClass = type;
		}
		context.createAnalysisAssistant(type);
	}

	//create analyzers for code	
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new DeclarePrivateSetterCodeAuditor(this, context, this);
	}



}
