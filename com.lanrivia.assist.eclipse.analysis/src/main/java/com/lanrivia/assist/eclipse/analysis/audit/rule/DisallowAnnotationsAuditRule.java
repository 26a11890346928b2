package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;

/**
 * This is an class that implements disallowing the use of Annotations.
 */
public class DisallowAnnotationsAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Filled on first use and kept for the rule's lifetime, so a changed annotations parameter is
	 * not picked up by this instance.
	 */
	private String		annotationNames[] = null;
	
    private static final String	ANNOTATIONS = "annotations";
    
    //  getAnnotationNames
    /**
     * Returns the list of disallowed annotation names for the rule.
     */
    public String[] getAnnotationNames()
    {
    	if (annotationNames == null)
    	    annotationNames = StringUtilities.splitString(getParameter(ANNOTATIONS), ",", false);
    		
    	return annotationNames;
    }
    
    //  isDisallowedAnnotation
    /**
     * Returns whether the given annotation name is disallowed by the rule.
     */
    public boolean isDisallowedAnnotation(String annotationName)
    {
    	String names[] = getAnnotationNames();
    	for (int i=0; i<names.length; ++i)    	    
    	{
    		// Exact, case-sensitive match against the fully qualified name, so entries must be
    		// written like java.lang.Deprecated; a simple name such as Deprecated does not match
    		// an annotation declared in a package.
    		if (names[i].equals(annotationName))
    			return true;
    	}    	
    	return false;
    }    

    //  createAnalyzer
    /**
     * Creates and returns the rule's analyzer.
     */
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new DisallowAnnotationsCodeAuditor(this, context, this);
    }

    // DisallowAnnotationsCodeAuditor
    /**
     * Inner class creating the code auditor that checks annotations against
     * the disallowed list.
     */
    public static class DisallowAnnotationsCodeAuditor extends AbstractCodeAuditor
    {
        final DisallowAnnotationsAuditRule    rule;
        
        //  Constructor
        public DisallowAnnotationsCodeAuditor(DisallowAnnotationsAuditRule rule,
                                              AnalysisContext context,
                                              AnalysisItem parentItem)
        {
            super(context, parentItem);
            this.rule = rule;
        }

        /**
         * Checks marker annotations (@Init).
         */
		public boolean visit(MarkerAnnotation node)
		{
			checkAnnotation(node);
			// Returning true also visits member values, so a nested annotation as in @A(@B) is
			// checked too.
			return true;
		}

        /**
         * Checks normal annotations (@Init(param="param", param2="param2")).
         */
		public boolean visit(NormalAnnotation node)
		{
			checkAnnotation(node);
			return true;
		}

        /**
         * Checks single-member annotations (@Init("col"))
         */
		public boolean visit(SingleMemberAnnotation node)
		{
			checkAnnotation(node);
			return true;
		}

        /**
         * Checks to see whether this is a valid annotation for this context.  
         * This code presumes that the resources for the audit rule don't 
         * change during the course of an analysis pass.
         */
		protected void checkAnnotation(Annotation node)
		{
            // Get the binding for this annotation
		    ITypeBinding	typeBinding = node.resolveTypeBinding();
		    // Without a binding the qualified name is unknown, so an incomplete-bindings violation
		    // is reported instead.
		    if (typeBinding == null)
		    {
                addIncompleteBindingsViolation();
                return;
		    }
		    
            // Get the qualified name for this annotation.
			String	annotationName = typeBinding.getQualifiedName();
			// The name comes from the binding, so how the annotation is written or imported does
			// not matter.
			if (rule.isDisallowedAnnotation(annotationName))
			{
				// Get the type name for this annotation.			    
				Name	typeName = node.getTypeName();

				// Get the indices into the source code
				int	startIndex = typeName.getStartPosition();
                // The marked range covers only the type name, and its source text as written is
                // the message parameter.
                int	endIndex = startIndex + typeName.getLength();
		        
		        // Create the Audit Violation.		        
		        AuditViolationImpl violation = 
                        new AuditViolationImpl(rule.getPreferenceIdentifier() + ".disallowed",
                                               getContext(),
                                               startIndex,
                                               endIndex,
                                               new String[]{getSource(typeName)});
		        // The deletion range is the whole annotation, from the @ through any arguments,
		        // with the end one past its last character.
		        violation.setResolutionParameter("deletionStart", new Integer(node.getStartPosition()));
                violation.setResolutionParameter("deletionEnd", new Integer(node.getStartPosition() + node.getLength()));
                addViolation(violation);
			}
		}
    }
}
