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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * A rule that audits for code that overrides the equals(Object) method but 
 * not the hashCode method, or the other way around.
 */
public class OverridingEqualsAndHashCodeAuditRule extends CompilationUnitAuditRule
{	
    /*
     * (non-Javadoc)
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisComponent#isEnabledByDefault()
     */
	public boolean isEnabledByDefault()
	{
		// The rule is on unless it is turned off.
		return true;
	}

	/*
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisComponent#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
	 */
	public boolean isAppropriateFor( AnalysisTargetType targetType )
	{
		// Only Java compilation units and JSP declarations are accepted; every other target type
		// is rejected.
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
		return new OverridingEqualsAndHashcodeCodeAuditor( this, context, this );
	}

	/**
	 * The internal class that implements the functionality of this audit rule.
	 */
	public static class OverridingEqualsAndHashcodeCodeAuditor extends AbstractCodeAuditor
	{
		final OverridingEqualsAndHashCodeAuditRule rule;
		public OverridingEqualsAndHashcodeCodeAuditor( OverridingEqualsAndHashCodeAuditRule rule,
		                                               AnalysisContext context, AnalysisItem item )
		{
			super( context, item);
			this.rule = rule;
		}
	    public boolean visit(TypeDeclaration node)
	    {
	    	// Interfaces are skipped. Only classes are checked for an unmatched pair.
	    	if (node.isInterface()) return true; // nothing to do here
	    	
	    	// Get a list of all the methods for this type. Note that this
	    	// will NOT include methods of any nested types...
	    	MethodDeclaration equalsMethodDeclaration = null;
	    	MethodDeclaration hashCodeMethodDeclaration = null;
	    	// getMethods() returns only this type's own methods. If several methods match, the
	    	// last one found is kept.
	    	MethodDeclaration methodDeclarations[] = node.getMethods();
	    	for (int i = 0; i < methodDeclarations.length; i++)
	    	{
	    		// Matching uses name and parameters only, not return type or modifiers.
	    		if (isEqualsMethod( methodDeclarations[i] ))
	    		{
	    			equalsMethodDeclaration = methodDeclarations[i];
	    		}
	    		else if (isHashCodeMethod( methodDeclarations[i] ))
	    		{
	    			hashCodeMethodDeclaration = methodDeclarations[i];
	    		}
	    	}

	    	// At most one violation is raised per type. Nothing is reported when both methods or
	    	// neither are present.
	    	if (equalsMethodDeclaration != null && hashCodeMethodDeclaration == null)
	    	{
		    	// The violation range covers only the equals method's name.
		    	int startIndex = equalsMethodDeclaration.getName().getStartPosition();
		    	int endIndex   = startIndex + equalsMethodDeclaration.getName().getLength();
		        AuditViolationImpl violation = new AuditViolationImpl(
		                "com.lanrivia.assist.eclipse.audit.overridingEqualsAndHashCode.missing",
		                getContext(), startIndex, endIndex,
		                new String[] { "hashCode()", "equals(Object)" } );
		        // The resolution parameter names the method that has to be added.
		        violation.setResolutionParameter("recommendationParam1","hashCode()");
		        addViolation( violation );	    		
	    	}
	    	
	    	if (equalsMethodDeclaration == null && hashCodeMethodDeclaration != null)
	    	{
		    	int startIndex = hashCodeMethodDeclaration.getName().getStartPosition();
		    	int endIndex   = startIndex + hashCodeMethodDeclaration.getName().getLength();
		        AuditViolationImpl violation = new AuditViolationImpl(
		                "com.lanrivia.assist.eclipse.audit.overridingEqualsAndHashCode.missing",
		                getContext(), startIndex, endIndex,
		                new String[] { "equals(Object)", "hashCode()" } );
		        // The resolution parameter names the missing method here as "equals()".
		        violation.setResolutionParameter("recommendationParam1","equals()");
		        addViolation( violation );	    		
	    	}
	    	
	        // Returning true lets nested and local classes be visited and checked on their own.
	        return true; // traverse the tree.
	    }

	    protected boolean isEqualsMethod( MethodDeclaration methodDeclaration )
	    {
	    	// check the name first:
	    	if (!methodDeclaration.getName().getIdentifier().equals("equals")) return false;
	    	
	    	// check the arguments:
	    	List args = methodDeclaration.parameters();
	    	// Overloads of equals with zero or several parameters are not treated as
	    	// equals(Object).
	    	if (args.size() != 1) return false;
	    	SingleVariableDeclaration arg = (SingleVariableDeclaration)args.get(0);
	    	// Extra dimensions, as in "Object o[]", make the parameter an array, so such a method
	    	// is not equals(Object).
	    	if (arg.getExtraDimensions() != 0 || ASTNodeUtilities.isObject( arg.getType() ) == false)
	    	{
	    		return false;
	    	}
	    	
	    	return true;
	    }
	    
	    protected boolean isHashCodeMethod( MethodDeclaration methodDeclaration )
	    {
	    	// check the name and that there are no arguments:
		    if (methodDeclaration.getName().getIdentifier().equals("hashCode") &&
		            methodDeclaration.parameters().isEmpty())
		    {
		        return true;
		    }
	    	
	    	return false;
	    }

	}
}
