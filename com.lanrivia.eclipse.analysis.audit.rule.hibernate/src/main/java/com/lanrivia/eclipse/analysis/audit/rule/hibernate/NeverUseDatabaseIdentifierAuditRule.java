/*
 * Audits Java classes and reports any equals(x) or hashCode() method that calls the getter
 * returning the class's database identifier on a variable typed as that same class. The
 * HibernateAssistant supplies a map from qualified class name to identifier property name. Each
 * type visit pushes its name and its identifier getter onto two stacks, which are popped in the
 * matching endVisit, so nested and anonymous types are each checked against their own values. Each
 * method visit pushes whether the method is equals or hashCode together with a "found" flag. When
 * the method ends, a set flag produces a violation on the method's name.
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
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class NeverUseDatabaseIdentifierAuditRule extends CompilationUnitAuditRule {

	protected static final String VIOLATION_ID =
	"com.lanrivia.assist.eclipse.hibernate.neverUseDatabaseIdentifier.useDBIdentifier";
	
	/**
	 * Caches the assistant's Class object on first use; both the rule and the auditor use the same
	 * value to register and then look up the assistant.
	 */
	static Class hibernateAssistantClass;

	/*
	 * @see AuditRule#getDefaultSeverity
	 */
	public int getDefaultSeverity() {
		return HIGH_SEVERITY;
	}

	/*
	 * @see Rule#createAnalysisAssistants(AnalysisContext)
	 */
	public void createAnalysisAssistants(AnalysisContext context) {
		Class c =
			hibernateAssistantClass != null
				? hibernateAssistantClass
				: (hibernateAssistantClass =
					HibernateAssistant.class);
		context.createAnalysisAssistant(c);
	}

	/*
	 * @see Rule#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new NeverUseDatabaseIdentifierCodeAuditor(this, context, this);
	}

	public static class NeverUseDatabaseIdentifierCodeAuditor
		extends AbstractCodeAuditor
	{

		private HibernateAssistant assistant;
		private BooleanStack inEqualsOrHasCode;
		private BooleanStack useDatabaseId;
		private SimpleStack idGetter;
		private SimpleStack typeNameStack;
		final NeverUseDatabaseIdentifierAuditRule rule;

		public NeverUseDatabaseIdentifierCodeAuditor(final NeverUseDatabaseIdentifierAuditRule rule, final AnalysisContext context, final AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			inEqualsOrHasCode = new BooleanStack();
			useDatabaseId = new BooleanStack();
			idGetter = new SimpleStack();
			typeNameStack = new SimpleStack();
			Class c =
				hibernateAssistantClass != null
					? hibernateAssistantClass
					: (hibernateAssistantClass =
						HibernateAssistant.class);
			// The context is expected to already hold the assistant registered in
			// createAnalysisAssistants, since it is used at once.
			assistant = (HibernateAssistant)context.getAnalysisAssistant(c);
			assistant.setContext(context);
			// This bottom entry gives method invocations outside any method, such as those in
			// field initializers, a false value to peek at.
			inEqualsOrHasCode.push(false);
		}
	
		public boolean visit(AnnotationTypeDeclaration node) {
			return processType(node.resolveBinding(), node.bodyDeclarations());
		}

		public void endVisit(AnnotationTypeDeclaration node) {
			idGetter.pop();
			typeNameStack.pop();
		}

		public boolean visit(AnonymousClassDeclaration node) {
			// Anonymous classes push no type name and no getter, so calls inside them never match;
			// endVisit pops both stacks as for named types.
			typeNameStack.push("");
			idGetter.push(null);
			return true;
		}

		public void endVisit(AnonymousClassDeclaration node) {
			idGetter.pop();
			typeNameStack.pop();
		}

		public boolean visit(EnumDeclaration node) {
			return processType(node.resolveBinding(), node.bodyDeclarations());
		}

		public void endVisit(EnumDeclaration node) {
			idGetter.pop();
			typeNameStack.pop();
		}

		public boolean visit(TypeDeclaration node) {
			return processType(node.resolveBinding(), node.bodyDeclarations());
		}

		public void endVisit(TypeDeclaration node) {
			idGetter.pop();
			typeNameStack.pop();
		}

		public boolean visit(MethodDeclaration node) {
			inEqualsOrHasCode.push(isEqualsOrHashCode(node));
			useDatabaseId.push(false);
			// the body must be visited to find calls to the id getter
			return true;
		}
		
		public boolean visit(MethodInvocation node) {
			Object id = idGetter.peek();
			// Only a call of the form receiver.getter() counts when the receiver is a plain
			// variable, such as other.getId(). An unqualified getId() or this.getId() has no
			// SimpleName receiver and is ignored.
			if(id instanceof SimpleName && node.getName().getIdentifier().equals(((SimpleName)id).getIdentifier())
				&& node.getExpression() instanceof SimpleName){
				
				ITypeBinding typeBinding = ((SimpleName)node.getExpression()).resolveTypeBinding();
				if (typeBinding == null) {
					addIncompleteBindingsViolation();
				}
				else if(typeBinding.getQualifiedName().equals((String)typeNameStack.peek())){
					if(inEqualsOrHasCode.peek()){
							useDatabaseId.replaceTop(true);
							return true;
					}		
				}
			}
			return true;
		}

		public void endVisit(MethodDeclaration node) {
			// Pops the flag pushed in visit(MethodDeclaration), so each method is reported at most
			// once, however many matching calls it makes.
			if (useDatabaseId.pop()) {
				createViolation(node.getName());
			}
			inEqualsOrHasCode.pop();
		}

		private boolean processType(ITypeBinding typeBinding, List bodyDeclarations) {
			// Without a binding, placeholder values are still pushed, so the pops in endVisit stay
			// balanced.
			if (typeBinding == null) {
				addIncompleteBindingsViolation();
				typeNameStack.push("");
				idGetter.push(null);
				return true;
			}
			String typeName = typeBinding.getQualifiedName();
			typeNameStack.push(typeName);
			// Classes that have no mapped identifier push null, which turns off matching in
			// visit(MethodInvocation).
			String id = (String)assistant.getMappedResourcesIds().get(typeName);
			if (id == null) {
				idGetter.push(null);
			}
			else {
				idGetter.push(findIdGetter(bodyDeclarations, id));
			}
			return true;
		}

		/**
		 * Searches only the type's own direct members for a getter whose last statement is "return
		 * id;" with a bare name. For example, getId() { return id; } matches when the id is "id",
		 * but "return this.id;" does not. The method's name node is returned.
		 */
		private SimpleName findIdGetter(List members, String id) {
			MethodDeclaration method;
			Statement statement;
			ReturnStatement returnStatement;
			BodyDeclaration node;
			for (int i=0; i < members.size(); i++) {
				node = (BodyDeclaration)members.get(i);
				if (node instanceof MethodDeclaration) {
					method = (MethodDeclaration)node;
					if (ASTNodeUtilities.isGetter(method)) {
						List statements = method.getBody().statements();
						statement = (Statement)statements.get(statements.size()-1);
						if (statement instanceof ReturnStatement) {
							returnStatement = (ReturnStatement)statement;
							if (returnStatement.getExpression() instanceof SimpleName
								&& ((SimpleName) returnStatement.getExpression()).
								getIdentifier().equals(id)) {
								return method.getName();
							}
						}
					}
				}
			}
			return null;
		}

		/**
		 * Matching uses only the name and the parameter count, so equals(Cat) counts just as
		 * equals(Object) does.
		 */
		private boolean isEqualsOrHashCode(MethodDeclaration method) {
			String name = method.getName().getIdentifier();
			if ((name.equals("equals") && method.parameters().size() == 1)
					|| (name.equals("hashCode") && method.parameters().size() == 0)) {
				return true;
			}
			return false;
		}

		private void createViolation(SimpleName node) {
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();
			AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID, getContext(), startIndex, endIndex,
					new String[] { node.getIdentifier()});
			addViolation(violation);
		}
	}
}
