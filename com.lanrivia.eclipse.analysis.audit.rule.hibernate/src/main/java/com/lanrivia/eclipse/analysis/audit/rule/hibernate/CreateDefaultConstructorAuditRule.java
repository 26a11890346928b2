/*
 * Reports classes mapped by Hibernate that declare no constructor without parameters. Every
 * TypeDeclaration is checked, nested ones included, since visit returns true. Each is looked up by
 * qualified name in the HibernateAssistant's map of mapped resource ids, and unmapped types are
 * skipped. A mapped type with no zero-parameter constructor among its declared methods gets a
 * high-severity violation on its name. createAnalysisAssistants registers the assistant that the
 * auditor constructor fetches.
 */
package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import java.util.Map;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class CreateDefaultConstructorAuditRule extends CompilationUnitAuditRule
{
	protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.hibernate.implementZeroArgConstructor.noConstructor"; //$NON-NLS-1$

	/**
	 * Loaded once by reflection; if the class cannot be found, the failure surfaces as
	 * NoClassDefFoundError.
	 */
	static Class hibernateAssistantClass;

	public static class CreateDefaultConstructorCodeAuditor extends AbstractCodeAuditor 
	{
		private HibernateAssistant assistant;

		public CreateDefaultConstructorCodeAuditor(CreateDefaultConstructorAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			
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
			// registered in the context.
			assistant = (HibernateAssistant)context.getAnalysisAssistant(hibernateAssistantClass);
			assistant.setContext(context);
		}

		public boolean visit(TypeDeclaration node)
		{
			/* Examine the given type declaration */
			checkDefaultConstructor(node);
		
			return true;
		}

		private void checkDefaultConstructor(TypeDeclaration node)
		{
			/* Get the type binding for node */
			ITypeBinding typeBinding = node.resolveBinding();
			
			// An unresolved binding is reported as incomplete bindings, and the type is not
			// checked.
			if (typeBinding == null)
			{
				addIncompleteBindingsViolation();
				return;
			}

			/* Is the resolved type a persistable class */
			Map mappedResourceNames = assistant.getMappedResourcesIds();
			String id = (String)mappedResourceNames.get(typeBinding.getQualifiedName());

			if (id == null)
			{
				/* Not a persistable class */
				return;
			}
			
			/* It is persistable so see if it has a zero argument constructor */
			MethodDeclaration[] methods = node.getMethods();
			
			for (int i = 0; i < methods.length; i++)
			{
				if (methods[i].isConstructor()   &&
					methods[i].parameters().size() == 0)
				{
					return;
				}
			}
			
			createViolation(node.getName());
		}

		private void createViolation(SimpleName node)
		{
			// The span covers the simple name, so Person at offset 120 gives 120 to 126, with
			// Person as the message parameter.
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();
			
			AuditViolationImpl violation =
				new AuditViolationImpl(
					VIOLATION_ID,
					getContext(),
					startIndex,
					endIndex,
					new String[]{node.getIdentifier()});
					
			addViolation(violation);
		}
	}

	public int getDefaultSeverity()
	{
		return HIGH_SEVERITY;
	}
	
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
		return new CreateDefaultConstructorCodeAuditor(this,
												 	   context,
												 	   this);
	}
}
