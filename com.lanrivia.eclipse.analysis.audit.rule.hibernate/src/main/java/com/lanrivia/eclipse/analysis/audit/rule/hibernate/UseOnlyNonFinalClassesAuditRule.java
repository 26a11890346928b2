/*
 * Reports each mapped class that is declared final, highlights its name and attaches resolution
 * parameters that delete the final modifier. The rule's createAnalysisAssistants registers a
 * HibernateAssistant type on the analysis context. The auditor built by createAnalyzer fetches
 * that assistant from the same context to look up which classes are mapped. Both paths load the
 * assistant class through the shared static assistantClass, resolving it by name only on first
 * use.
 */
package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * An audit rule that checks for Hibernate mapped classes which are final.
 */
public class UseOnlyNonFinalClassesAuditRule extends CompilationUnitAuditRule
{
	/** The violation id reported by this rule */
	protected final static String VIOLATION_ID = "com.lanrivia.assist.eclipse.hibernate.useOnlyNonFinalClasses.finalClass";

	/**
	 * Checks each class declaration passed to visit against the assistant's mapped classes.
	 */
	public static class UseOnlyNonFinalClassesCodeAuditor extends AbstractCodeAuditor
	{
		private HibernateAssistant assistant;
		final UseOnlyNonFinalClassesAuditRule rule;

		/**
		 * Constructor for UseOnlyNonFinalClassesCodeAuditor.
		 *
		 * @param rule the owning rule
		 * @param context the analysis context
		 * @param item the current analysis item
		 */
		public UseOnlyNonFinalClassesCodeAuditor(UseOnlyNonFinalClassesAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
			
			// Reuses the class cached by an earlier lookup; a failed lookup is rethrown as an
			// error because the auditor cannot work without the assistant type.
			Class type = assistantClass;
			
			if(type == null)
			{
				try
				{
					type = (assistantClass = Class.forName("com.lanrivia.eclipse.analysis.audit.rule.hibernate.HibernateAssistant"));
				}
				catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			} 
			
			assistant = (HibernateAssistant) context.getAnalysisAssistant(type);
			// The assistant receives this auditor's context before any mapped-class lookup is made
			// through it.
			assistant.setContext(context);
		}
		
		public boolean visit(TypeDeclaration node)
		{
			ITypeBinding typeBinding = node.resolveBinding();
		    // Without a binding the qualified name is unknown, so the node is reported as
		    // incomplete and the walk continues into its members.
		    if(typeBinding == null)
		    {
		        addIncompleteBindingsViolation();
		        return true;
		    }
			
			// Mapped-class ids are keyed by fully qualified name, and a null id means the class is
			// not mapped. Returning true in every case lets nested member classes be visited and
			// checked as well.
			String id = (String) assistant.getMappedResourcesIds().get(typeBinding.getQualifiedName());
			if(id != null)
			{
			    if(Modifier.isFinal(node.getModifiers()))
			        createViolation(node);
			}
				
			return true;
		}

		/**
		 * Creates an audit violation.
		 * 
		 * @param node the type declaration for which the violation occurs
		 */
		private void createViolation(TypeDeclaration node)
		{
		    int startIndex = node.getName().getStartPosition();
		    int endIndex = startIndex + node.getName().getLength();
		    
		    // The violation marks the class name, while the fix range covers the final keyword;
		    // the empty replacement text below deletes that range.
		    CharacterRange finalCharRange = highlightModifierFinal(node);
		    
        	final AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID,
                    getContext(), startIndex, endIndex,
                    new String[] { node.getName().getIdentifier() });
        	
        	violation.setResolutionParameter("replacementStart", new Integer(finalCharRange.getStartIndex()));
        	violation.setResolutionParameter("replacementEnd", new Integer(finalCharRange.getEndIndex()));
        	violation.setResolutionParameter(VIOLATION_ID + ".removeFinal.replacementText", "");
        	addViolation(violation);
		}
	}

	/**
	 * Lazily filled cache of the assistant class, shared by every auditor constructor and by
	 * createAnalysisAssistants.
	 */
	static Class assistantClass;

	/**
	 * Constructor.
	 */
	public UseOnlyNonFinalClassesAuditRule()
	{
		super();
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule passes itself as both the owning rule and the analysis item.
		return new UseOnlyNonFinalClassesCodeAuditor(this, context, this);
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#getDefaultSeverity()
	 */
	public int getDefaultSeverity()
	{
		return LOW_SEVERITY;
	}
	
	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalysisAssistants(AnalysisContext)
	 */
	public void createAnalysisAssistants(AnalysisContext context)
	{
		Class type = assistantClass;
		
		if(type == null)
		{
			try
			{
				type = (assistantClass = Class.forName("com.lanrivia.eclipse.analysis.audit.rule.hibernate.HibernateAssistant"));
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
		} 
		
		context.createAnalysisAssistant(type);
	}

}
