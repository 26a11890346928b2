/*
 * Reports Hibernate Session variables declared in methods of mapped classes when no argument-free
 * close() call inside a finally block closes them. Two stacks move in step with the AST walk. Each
 * type, enum, annotation or anonymous class pushes whether it is mapped, according to the shared
 * HibernateAssistant, plus a null entry. Each method pushes a fresh set of pending session
 * declarations when its type is mapped, or null otherwise. Declarations enter the top set,
 * qualifying close calls remove them, and whatever is left when the method ends becomes a
 * violation naming that method.
 */
package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class CloseAllOpenedSessionsAuditRule extends CompilationUnitAuditRule
{
	protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.hibernate.closeSessionsWhereOpened.notClosed"; //$NON-NLS-1$
	protected static final String SESSION_CLASS = "org.hibernate.Session"; //$NON-NLS-1$
	
	/**
	 * Loaded once by name and shared by every instance. Both createAnalysisAssistants and the
	 * auditor constructor load it if it is still null.
	 */
	static Class hibernateAssistantClass;
	
	public static class CloseAllOpenedSessionsCodeAuditor extends AbstractCodeAuditor 
	{
		private HibernateAssistant assistant;
		
		/**
		 * One entry per enclosing type-like declaration, and the top tells whether the innermost
		 * one is mapped. Anonymous classes always push false, so their bodies are never checked.
		 */
		private BooleanStack isPersistent;
		/**
		 * Holds null for each type-like declaration and, for each method, either null or a HashSet
		 * of VariableDeclarationFragment nodes still waiting to be closed. A null on top turns off
		 * both collecting and matching.
		 */
		private SimpleStack unclosedSessionsStack;

		public CloseAllOpenedSessionsCodeAuditor(CloseAllOpenedSessionsAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			
			isPersistent = new BooleanStack();
			unclosedSessionsStack = new SimpleStack();
			
			if(hibernateAssistantClass == null)
			{
				try
				{
					hibernateAssistantClass = Class.forName("com.lanrivia.eclipse.analysis.audit.rule.hibernate.HibernateAssistant");
				}

				catch (ClassNotFoundException e)
				{
					throw new java.lang.NoClassDefFoundError(e.getMessage());
				}
			}
			
			// setContext is called on the result straight away, so the assistant must already be
			// registered in the context, which createAnalysisAssistants does.
			assistant = (HibernateAssistant)context.getAnalysisAssistant(hibernateAssistantClass);
			assistant.setContext(context);
		}
		
		public boolean visit(AnnotationTypeDeclaration node)
		{
			ITypeBinding annotationBinding = node.resolveBinding();
			
			if (annotationBinding == null)
			{
				addIncompleteBindingsViolation();
				
				// Even when the binding is missing, both stacks get an entry, so the pops in
				// endVisit stay balanced.
				isPersistent.push(false);
				unclosedSessionsStack.push(null);
				return true;
			}
			
			Map mappedResourceNames = assistant.getMappedResourcesIds();
			String id = (String)mappedResourceNames.get(annotationBinding.getQualifiedName());
		
			isPersistent.push(id != null);
			unclosedSessionsStack.push(null);
			return true;
		}

		public void endVisit(AnnotationTypeDeclaration node)
		{
			unclosedSessionsStack.pop();
			isPersistent.pop();
		}

		public boolean visit(AnonymousClassDeclaration node)
		{
			isPersistent.push(false);
			unclosedSessionsStack.push(null);
			return true;
		}

		public void endVisit(AnonymousClassDeclaration node)
		{
			unclosedSessionsStack.pop();
			isPersistent.pop();
		}

		public boolean visit(EnumDeclaration node)
		{
			ITypeBinding enumBinding = node.resolveBinding();
			
			if (enumBinding == null)
			{
				addIncompleteBindingsViolation();
				
				isPersistent.push(false);
				unclosedSessionsStack.push(null);
				return true;
			}
			
			Map mappedResourceNames = assistant.getMappedResourcesIds();
			String id = (String)mappedResourceNames.get(enumBinding.getQualifiedName());
		
			isPersistent.push(id != null);
			unclosedSessionsStack.push(null);
			return true;
		}
		
		public void endVisit(EnumDeclaration node)
		{
			unclosedSessionsStack.pop();
			isPersistent.pop();
		}

		public boolean visit(TypeDeclaration node)
		{
			ITypeBinding typeBinding = node.resolveBinding();

			if (typeBinding == null)
			{
				addIncompleteBindingsViolation();

				isPersistent.push(false);
				unclosedSessionsStack.push(null);
				return true;
			}
			
			Map mappedResourceNames = assistant.getMappedResourcesIds();
			String id = (String)mappedResourceNames.get(typeBinding.getQualifiedName());

			isPersistent.push(id != null);
			unclosedSessionsStack.push(null);
			return true;
		}

		public void endVisit(TypeDeclaration node)
		{
			unclosedSessionsStack.pop();
			isPersistent.pop();
		}

		public boolean visit(MethodDeclaration node)
		{
			// Methods of unmapped types, anonymous classes included, get null, so nothing inside
			// them is tracked.
			if (!isPersistent.peek())
				unclosedSessionsStack.push(null);
			
			else
				unclosedSessionsStack.push(new HashSet());
	
			return true;
		}
		
		public void endVisit(MethodDeclaration node)
		{
			// Pops the set that visit(MethodDeclaration) pushed. Any entries left had no
			// qualifying close, and because the set is a HashSet their violations come out in no
			// fixed order.
			HashSet unclosedSessions = (HashSet)unclosedSessionsStack.pop();
			
			if (unclosedSessions == null)
				return;
			
			// Create a violation for each unclosed session
			Iterator sessions = unclosedSessions.iterator();
			while(sessions.hasNext())
			{
				createViolation(node.getName(), (VariableDeclarationFragment)sessions.next());
			}
		}
			
		public boolean visit(VariableDeclarationFragment node)
		{
			// Only VariableDeclarationFragment nodes arrive here: locals, fields and
			// for-initialiser variables, but not method parameters, which JDT models as
			// SingleVariableDeclaration. Fields meet a type-level null entry and are ignored.
			if (isPersistent.peek())
			{
				IVariableBinding variableBinding = node.resolveBinding();
				
				if (variableBinding == null)
				{
					addIncompleteBindingsViolation();
					return true;
				}
					
				if (ITypeBindingUtilities.isTypeOrSubtype(variableBinding.getType(), SESSION_CLASS))
				{
					// A session was found, add this to the peeked stack
					HashSet unclosedSessions = (HashSet)unclosedSessionsStack.peek();
					
					if (unclosedSessions != null)
						unclosedSessions.add(node);
				}
			}
			
			return true;
		}

		public boolean visit(MethodInvocation node)
		{
			HashSet unclosedSessions = (HashSet)unclosedSessionsStack.peek();

			if (unclosedSessions == null)
				return true;

			// Only calls of the form name.close() with no arguments qualify. this.session.close()
			// or getSession().close() have a different receiver expression and leave the set
			// unchanged.
			if (node.getExpression() instanceof SimpleName)
			{
				SimpleName name = (SimpleName)node.getExpression();
		
				// Was the session closed?
				if (!node.getName().getIdentifier().equals("close")   ||
					node.arguments().size() != 0)
				{
					// We don't care about this method invocation
					return true;
				}
				
				if (!isInFinally(node))
				{
					// Not closing in a finally block
					return true;
				}
				
				IBinding binding = name.resolveBinding();

				if (binding == null)
				{
					addIncompleteBindingsViolation();
					return true;
				}
				
				// Matches by variable binding, first by identity and then by isEqualTo. The first
				// match is removed and the method returns, so one close clears one declaration.
				Iterator sessions = unclosedSessions.iterator();
				while(sessions.hasNext())
				{
					IVariableBinding variableBinding = ((VariableDeclarationFragment)sessions.next()).resolveBinding();
					
					if(variableBinding == null)
					{
						addIncompleteBindingsViolation();
						continue;
					}

					if (binding == variableBinding)
					{
						sessions.remove();
						return true;
					}
					
					if (binding.isEqualTo(variableBinding))
					{
						sessions.remove();
						return true;
					}
				}
			}
			
			return true;
		}

		private void createViolation(SimpleName method, VariableDeclarationFragment node)
		{
			// The span runs from the start of the fragment over the variable name, so session
			// declared at offset 200 gives 200 to 207. The enclosing method's name is the message
			// parameter.
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getName().getLength();
			
			AuditViolationImpl violation =
				new AuditViolationImpl(
					VIOLATION_ID,
					getContext(),
					startIndex,
					endIndex,
					new String[]{method.getIdentifier()});
					
			addViolation(violation);
		}
		
		/**
		 * Climbs the parents and returns true at the first Block that is the finally block of its
		 * TryStatement. It returns false on reaching an anonymous class, type or enum declaration,
		 * or the root. Try bodies and catch-clause blocks are passed over. In finally { if (s !=
		 * null) { s.close(); } } the climb goes through the if body and the if statement to the
		 * finally block and returns true.
		 */
		private boolean isInFinally(ASTNode node)
		{
			ASTNode parent = node.getParent();
		
			while (parent != null)
			{
				if (parent instanceof Block
					&& parent.getParent() instanceof TryStatement)
				{
					TryStatement tryStatement = (TryStatement)parent.getParent();

					if (parent == tryStatement.getFinally())
						return true;
				}
				
				else if (parent instanceof AnonymousClassDeclaration
						 || parent instanceof TypeDeclaration)
				{
					return false;
				}
				
				else if (parent instanceof AnonymousClassDeclaration
						 || parent instanceof EnumDeclaration)
				{
					return false;
				}
				
				parent = parent.getParent();
			}
			
			return false;
		}
	}
	
	/**
	 * Registers the shared HibernateAssistant with the context, where the auditor constructor
	 * later looks it up.
	 */
	public void createAnalysisAssistants(AnalysisContext context)
	{
		if(hibernateAssistantClass == null)
		{
			try
			{
				hibernateAssistantClass = Class.forName("com.lanrivia.eclipse.analysis.audit.rule.hibernate.HibernateAssistant");
			}

			catch (ClassNotFoundException e)
			{
				throw new java.lang.NoClassDefFoundError(e.getMessage());
			}
		}

		context.createAnalysisAssistant(hibernateAssistantClass);
	}
	
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new CloseAllOpenedSessionsCodeAuditor(this,
											  		 context,
											  		 this);
	}
}
