package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.IMethodBinding;

/**
 * This is a subclass which implements the audit rule for defining capacities when using
 * certain collection classes.
 */
public class DefineInitialCapacityAuditRule extends CompilationUnitAuditRule
{
    /** list of types which are analyzed.  StringBuilder and StringBuffer are listed 
     *  later.  Non-capitalized versions are not checked. */
    private static final String[] TYPES = new String[] {"ArrayList", "HashMap", "HashSet", "Hashtable", "WeakHashMap", "Vector"};
    /** list of types which are analyzed which require special parameters */
    private static final String[] STRING_BUFFER = new String[] {"StringBuilder", "StringBuffer"};
    /** special size **/
    private static final String DEFAULT_CAPACITY = "32";
    
    //  isEnabledByDefault
    /**
     * Returns true if the rule is enabled under default settings.
     */
    public boolean isEnabledByDefault()
    {
        return true;
    }
    
    //  isAppropriateFor
    /**
     *  This rule checks compilation unit and JSP expression target types.
     */
    public boolean isAppropriateFor(AnalysisTargetType targetType)
    {
        // Must agree with the target overload below, so that a target accepted by type is also
        // accepted per target.
        return targetType instanceof CompilationUnitAnalysisTargetType
        		|| targetType instanceof JSPExpressionAnalysisTargetType;
    }

    //  isAppropriateFor
    /**
     *  This rule checks compilation unit and JSP expression targets.
     */
    public boolean isAppropriateFor(AnalysisTarget target)
    {
        return target instanceof CompilationUnitAnalysisTarget
        		|| target instanceof JSPExpressionAnalysisTarget;
    }

    //  createAnalyzer
    /**
     * Creates and returns the rule's analyzer.
     */
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new DefineInitialCapacityCodeAuditor(this, context, this);
    }

    //	DefineInitialCapacityCodeAuditor
    /**
     * Inner class creating the code auditor that checks object creations for
     * a missing initial capacity.
     */
    public static class DefineInitialCapacityCodeAuditor extends AbstractCodeAuditor
    {
        //  Constructor
        public DefineInitialCapacityCodeAuditor(DefineInitialCapacityAuditRule rule,
                                                AnalysisContext context,
                                                AnalysisItem parentItem)
        {
            super(context, parentItem);
        }
        
        //  visit
        /* (non-Javadoc)
         * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ClassInstanceCreation)
         */
        public boolean visit(ClassInstanceCreation node)
        {        
            // Get the binding to figure out what constructor this is.
            boolean	includedType = false;
            boolean isStringBuffer = false;
        	// For a constructor the binding's name is the simple name of the class being created,
        	// so matching below is by simple name only and any class called, for example, Vector
        	// is checked whatever its package.
        	IMethodBinding binding = node.resolveConstructorBinding();
            // Without a resolved binding the creation is skipped, but returning true still visits
            // its children.
            if (binding == null) return true;
            String name = binding.getName();

            // Check if this is a StringBuilder or StringBuffer
            for (int i=0; i<STRING_BUFFER.length; ++i)
            {
                if (STRING_BUFFER[i].equals(name))
                    isStringBuffer = true;
            }

            // StringBuilder and StringBuffer bypass the TYPES list; every other class not named
            // there is ignored.
            if (isStringBuffer == false)
            {
    	        // See what type this is
    	        for (int i=0; i<TYPES.length; ++i)
    	        {
    	            if (TYPES[i].equals(name))
    	                includedType = true;
    	        }
    	        
    	        if (includedType == false) return true;
            }
	        
	        // See if there were any arguments for the object create.  If the list of
	        // arguments are empty, then issue a warning.
	        if (node.arguments().isEmpty())
	        {
                // Reached only when there are no arguments; any argument, even a source collection
                // as in new ArrayList(other), counts as a capacity. The range spans the empty
                // argument list after the type, which the replacement text rewrites.
                int	startIndex = node.getType().getStartPosition() + node.getType().getLength();
                int	endIndex = node.getAnonymousClassDeclaration() == null
                        ? node.getStartPosition() + node.getLength()
                        : node.getAnonymousClassDeclaration().getStartPosition();
		        AuditViolationImpl violation;

		        if (isStringBuffer)
		        {
		            violation = new AuditViolationImpl(
		                   "com.lanrivia.assist.eclipse.audit.defineInitialCapacity.stringBufferCapacity",
				                   getContext(),
				                   startIndex,
				                   endIndex,
				                   new String[]{name});
		        
		            // The replacement is the argument list with the capacity filled in, e.g.
		            // (32).
		            violation.setResolutionParameter("replacementText",
		                                        new StringBuffer("(")
		                                                .append(DEFAULT_CAPACITY)
		                                                .append(node.getAnonymousClassDeclaration() == null ? ")" : ") ").toString());
		        }
		        else
		        {
		            // Same replacement as the branch above; only the violation id, and so the
		            // message, differs.
		            violation = new AuditViolationImpl(
				                   "com.lanrivia.assist.eclipse.audit.defineInitialCapacity.defineCapacity",
				                   getContext(),
				                   startIndex,
				                   endIndex,
				                   new String[]{name});
		        
		            violation.setResolutionParameter("replacementText",
		                                            new StringBuffer("(")
		                                                    .append(DEFAULT_CAPACITY)
		                                                    .append(node.getAnonymousClassDeclaration() == null ? ")" : ") ").toString());
		        }
		        
                // Create the violation
	            addViolation(violation);
	        }
	        
            // Returning true keeps visiting, so creations nested in an anonymous class body are
            // checked as well.
            return true;
        }
    }
}
