package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.InheritanceContext;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * A rule that audits for the condition where a method in a sub-class overrides
 * an existing private method in one of its parent classes.
 */
public class OverridingPrivateMethodAuditRule extends CompilationUnitAuditRule
{
    /*
     * (non-Javadoc)
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisComponent#isEnabledByDefault()
     */
	public boolean isEnabledByDefault()
	{
		return true;
	}

	/*
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisComponent#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
	 */
	public boolean isAppropriateFor( AnalysisTargetType targetType )
	{
		if (!( targetType instanceof CompilationUnitAnalysisTargetType ) &&
			!(targetType instanceof JSPDeclarationAnalysisTargetType))
			return false;
		
		return true;
	}
	
	/*
     * (non-Javadoc)
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisComponent#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
     */
    public boolean isAppropriateFor( AnalysisTarget target )
    {
		if (!( target instanceof CompilationUnitAnalysisTarget ) &&
			!(target instanceof JSPDeclarationAnalysisTarget))
			return false;
		
		return true;
    }
	
	/**
	 * Factory method used to create an Analyzer that implements this
	 * rule when using the default traversal mode.
	 * <p>
	 * @param context The AnalysisContext in which this rule is to be applied.
	 * @return The new Analyzer.
	 */
	public Analyzer createAnalyzer( AnalysisContext context )
	{
		return new OverridingPrivateMethodCodeAuditor( this, context, this );
	}

	/**
	 * The internal class that implements the functionality of this audit rule.
	 */
	public static class OverridingPrivateMethodCodeAuditor extends AbstractCodeAuditor
	{
		final OverridingPrivateMethodAuditRule rule;
		public OverridingPrivateMethodCodeAuditor( OverridingPrivateMethodAuditRule rule,
		                                               AnalysisContext context, AnalysisItem item )
		{
			super( context, item);
			this.rule = rule;
		}
	    public boolean visit(TypeDeclaration node)
	    {
	    	// Interfaces are skipped; only class declarations are examined.
	    	if (node.isInterface()) return true; // no need to check when this is the case.
	    	
	    	// Get the type binding so that we can get at the type hierarchy:
	    	ITypeBinding typeBinding = node.resolveBinding();
            // Without a type binding there is no hierarchy to search. In that case the type is
            // skipped silently, but its children are still visited.
            if (typeBinding == null)
                return true;
	    	// The inheritance context is built once per type and reused for every method of that
	    	// type.
	    	InheritanceContext context = new InheritanceContext( typeBinding );
	    	
	    	// Get a list of all the methods for this type. Note that this
	    	// will NOT include methods of any nested types...
	    	MethodDeclaration methodDeclarations[] = node.getMethods();
	    	// Every non-constructor method of this type is checked, whatever its own modifiers.
	    	// Nested types are handled when the traversal reaches them.
	    	for (int i = 0; i < methodDeclarations.length; i++)
	    	{
	    		MethodDeclaration methodDeclaration = methodDeclarations[i];
	
	    		// Constructors are skipped.
	    		if (methodDeclaration.isConstructor())
	    			continue; // doesn't apply to constructors
	    		
        		// is this method declared in ANY of the parent classes?
        		IMethodBinding overriddenMethod = context.findMatching( methodDeclaration );
        			        		
        		// A null result means no supertype declares a matching method.
        		if (overriddenMethod == null)
        			continue; // nothing to do here...
        		
        		// Is this modified "private" in the parent?
    		    if (Flags.isPrivate( overriddenMethod.getModifiers() ))
	    		{
			    	// The violation range covers only the method's name.
			    	int startIndex = methodDeclaration.getName().getStartPosition();
			    	int endIndex   = startIndex + methodDeclaration.getName().getLength();
			        AuditViolationImpl violation = new AuditViolationImpl(
			                "com.lanrivia.assist.eclipse.audit.overridingPrivateMethod.override",
			                getContext(), startIndex, endIndex,
			                new String[] { methodDeclaration.getName().getIdentifier() } );
			        addResolutionToDelete( violation, methodDeclaration );

			        addViolation( violation );	    		
	    		}
	    	}

	        // Returning true lets nested types be visited and checked on their own.
	        return true;
	    }
	}
}
