/*
 * Reports non-static member classes declared inside a mapped class and offers a fix that inserts
 * "static " after the member's access modifier. For each class declaration, the auditor asks the
 * HibernateAssistant whether the class is mapped, then scans only its direct member types.
 * createAnalysisAssistants registers the assistant on the context and the auditor's constructor
 * fetches it. Both load its class through the lazily set static assistantClass.
 */
package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * An audit rule that checks mapped classes for nested classes which are not static.
 */
public class UseOnlyStaticNestedPersistentClassesAuditRule extends CompilationUnitAuditRule
{
	/** The violation id reported by this rule */
	protected final static String VIOLATION_ID = "com.lanrivia.assist.eclipse.hibernate.useOnlyStaticInnerClasses.notStatic";

	public static class UseOnlyStaticNestedPersistentClassesCodeAuditor extends AbstractCodeAuditor
	{
		private HibernateAssistant assistant;
	    final UseOnlyStaticNestedPersistentClassesAuditRule rule;

		/**
		 * Constructor for UseOnlyStaticNestedPersistentClassesCodeAuditor.
		 *
		 * @param rule the owning rule
		 * @param context the analysis context
		 * @param item the current analysis item
		 */
		public UseOnlyStaticNestedPersistentClassesCodeAuditor(UseOnlyStaticNestedPersistentClassesAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
			// Class.forName runs only while assistantClass is still null; later auditors reuse the
			// cached class.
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
			assistant.setContext(context);
		}
		
		public boolean visit(TypeDeclaration node)
		{
			ITypeBinding typeBinding = node.resolveBinding();
            if(typeBinding == null)
            {
                addIncompleteBindingsViolation();
                return true;
            }
            
			// The lookup is by fully qualified name. Unmapped classes are skipped but still return
			// true, so their nested classes are visited and checked as outer classes in turn.
			String id = (String) assistant.getMappedResourcesIds().get(typeBinding.getQualifiedName());
			if(id == null) return true;
		    
			// getTypes returns only direct member class and interface declarations; members nested
			// deeper are checked when their own enclosing class is visited.
			TypeDeclaration[] types = node.getTypes();
			
			// Interfaces are skipped on either side because Java makes a member interface, and any
			// member of an interface, implicitly static. For example, a non-static class Inner
			// inside a mapped class Order is reported, but a class inside a mapped interface is
			// not.
			for(int i=0; i < types.length; i++)
				if(!Modifier.isStatic(types[i].getModifiers()) && !types[i].isInterface() && !node.isInterface())
					createViolation(types[i]);
				
			return true;
		}

		/**
		 * Creates an audit violation.
		 * 
		 * @param node the nested type declaration for which the violation occurs
		 */
		private void createViolation(TypeDeclaration node)
		{
		    int startIndex = node.getName().getStartPosition();
		    int endIndex = startIndex + node.getName().getLength();
		    int insertIndex = node.getStartPosition();
        	
		    insertIndex = computeInsertIndex(node);
		    
        	final AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID,
                    getContext(), startIndex, endIndex,
                    new String[] { node.getName().getIdentifier() });
        	
        	// The fix is an insertion at the computed index, with the end set one below the start;
        	// the trailing space in "static " keeps it apart from the following keyword.
        	violation.setResolutionParameter("replacementStart", new Integer(insertIndex));
        	violation.setResolutionParameter("replacementEnd", new Integer(insertIndex-1));
        	violation.setResolutionParameter(VIOLATION_ID + ".addStatic.replacementText", "static ");
        	addViolation(violation);
		}
		
		/**
		 * Returns the position just after the access modifier, or the start of the declaration if there is none.
		 */
		private int computeInsertIndex(TypeDeclaration node)
		{
		    int index = 0;
		    
		    // Access keywords are tried in the order public, private, protected, and the first one
		    // found decides. With "private class Inner", the index is one past the end index of
		    // the range found for "private". A member with no access keyword gets its declaration
		    // start, so "static " goes in front.
		    if(highlight(node, "public") != null)
		    {
		        index = highlight(node, "public").getEndIndex() + 1;
		    }
		    else if(highlight(node, "private") != null)
		    {
		        index = highlight(node, "private").getEndIndex() + 1;
		    }
		    else if(highlight(node, "protected") != null)
		    {
		        index = highlight(node, "protected").getEndIndex() + 1;
		    }
		    else
		    {
		        index = node.getStartPosition();
		    }
		    
		    return index;
		}
	}

	/**
	 * Cached HibernateAssistant class, set on first lookup by either the constructor or
	 * createAnalysisAssistants.
	 */
	static Class assistantClass;

	/**
	 * Constructor.
	 */
	public UseOnlyStaticNestedPersistentClassesAuditRule()
	{
		super();
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule#createAnalysisAssistants(AnalysisContext)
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

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new UseOnlyStaticNestedPersistentClassesCodeAuditor(this, context, this);
	}

}
