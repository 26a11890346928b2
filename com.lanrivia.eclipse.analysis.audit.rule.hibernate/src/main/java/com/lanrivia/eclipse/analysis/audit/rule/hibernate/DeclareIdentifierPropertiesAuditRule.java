/*
 * Reports each class declaration that the Hibernate assistant maps to an identifier name but whose
 * own body declares no field with that name. The check runs once per visited TypeDeclaration,
 * nested ones included, and the violation is placed on the class name.
 */
package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Eclipse audit rule.
 * Enforces that all the mapped classes declare their "identity" property.
 * This rule finds classes where the identity attribute is not present in the class body.
 */

public class DeclareIdentifierPropertiesAuditRule extends CompilationUnitAuditRule {
	
	/**
	 * Reported on the class name when its identifier field is absent.
	 */
	protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.hibernate.declareIdentifierProperties.noIdentifierProperty";
    
	public static class DeclareIdentifierPropertiesCodeAuditor extends AbstractCodeAuditor {

		private HibernateAssistant assistant;
		final DeclareIdentifierPropertiesAuditRule rule;

		public DeclareIdentifierPropertiesCodeAuditor(DeclareIdentifierPropertiesAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			// Loads the assistant class once into the static cache and fetches the instance that
			// createAnalysisAssistants registered under it.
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
		}

		public boolean visit(TypeDeclaration node) {
			checkId(node);
			// Returning true lets nested class declarations be checked on their own.
			return true;
		}


		private void checkId(TypeDeclaration node) {
			ITypeBinding typeBinding = node.resolveBinding();
			// An unresolved type is reported as incomplete bindings and not checked further.
			if (typeBinding == null) {
				addIncompleteBindingsViolation();
				return;
			}
			String id = (String) assistant.getMappedResourcesIds().get(typeBinding.getQualifiedName());
			// Classes with no mapped identifier are not subject to this rule.
			if (id == null) {
				return;
			}
			// Only fields declared in this body count; each fragment of a declaration like int a,
			// id; is tested, and the first match ends the check.
			FieldDeclaration[] fields = node.getFields();
			for (int i = 0; i < fields.length; i++) {
				for (int j = 0; j < fields[i].fragments().size(); j++) {
					if (((VariableDeclarationFragment) fields[i].fragments().get(j)).getName().getIdentifier().equals(id)) {
						return;
					}
				}
			}
			createViolation(node);
		}

		private void createViolation(TypeDeclaration node) {
			// The violation spans the class name and carries it as the only argument.
			int startIndex = node.getName().getStartPosition();
			int endIndex = startIndex + node.getName().getLength();
			AuditViolationImpl violation = new AuditViolationImpl(
					VIOLATION_ID,
					getContext(), startIndex, endIndex, 
					new String[] {node.getName().getIdentifier()}
			);
			addViolation(violation);
		}

	}

	static Class hibernateAssistantClass;

	/**
	 * Registers the assistant with the context before auditors are created to look it up.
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
		return new DeclareIdentifierPropertiesCodeAuditor(this, context, this);
	}



}
