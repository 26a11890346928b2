package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithMethodReplacements;
import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * This class represents a UseDeepArraysMethods audit rule.
 * 
 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithMethodReplacements
 */
public class UseDeepArraysMethodsAuditRule extends AuditRuleWithMethodReplacements
{
	/**
	 * Each key is a fully qualified Arrays method. Each value is the name of the deep variant
	 * suggested in its place.
	 */
	public Map getDefaultMethodMapping() 
	{
		HashMap defaultMapping = new HashMap();
		
		defaultMapping.put(new MethodDescriptor("java.util.Arrays.toString"), "deepToString");
		defaultMapping.put(new MethodDescriptor("java.util.Arrays.equals"), "deepEquals");
		defaultMapping.put(new MethodDescriptor("java.util.Arrays.hashCode"), "deepHashCode");
		
		return defaultMapping;
	}
   
  /**
   * Gets whether the AuditRule is appropriate for the specified AnalysisTargetType.
   * @param targetType the AnalysisTargetType in question
   * @return true if appropriate; false otherwise.
   */
  public boolean isAppropriateFor(final AnalysisTargetType targetType)
  {
    if (   !(targetType instanceof CompilationUnitAnalysisTargetType)
        && !(targetType instanceof JSPExpressionAnalysisTargetType)
       )
    {
      return false;
    }
    return true;
  }
  
  /**
   * Gets whether the AuditRule is appropriate for the specified AnalysisTarget.
   * @param target the AnalysisTarget in question
   * @return true if appropriate; false otherwise.
   */
  public boolean isAppropriateFor(final AnalysisTarget target)
  {
    if (   !(target instanceof CompilationUnitAnalysisTarget)
        && !(target instanceof JSPExpressionAnalysisTarget)
       )
    {
      return false;
    }
    return true;
  }
  
	public int getDefaultSeverity()
	{
		return MEDIUM_SEVERITY;
	}
  
  /**
   * Creates the Analyzer for the AnalysisContext in question.
   * @param context the AnalysisContext for which to create an Analyzer
   * @return the Analyzer to be used in analyzing the context
   */
  public Analyzer createAnalyzer( AnalysisContext context )
  {
    return new UseDeepArraysMethodsCodeAuditor( this, context, this );
  }
  
////////////////////////////////////////////////////////////////////////////////  
  
  /**
   * This class represents the code auditor for the UseDeepArraysMethods audit rule. 
   */
  public static class UseDeepArraysMethodsCodeAuditor extends AbstractCodeAuditor
  {
  
    final UseDeepArraysMethodsAuditRule rule;
    public UseDeepArraysMethodsCodeAuditor(UseDeepArraysMethodsAuditRule rule,  AnalysisContext context, AnalysisItem item)
    {
      super(context, item);
      this.rule = rule;
    }
    
    /**
     * Visits a MethodInvocation in order to check whether the method being
     * invoked comes from [java.util.Arrays] and that one parameter to the
     * method is multi-dimensional.
     */
    public boolean visit( MethodInvocation node )
    {
    	// md is null when the binding matches no mapped method. A violation also requires at least
    	// one argument to be a nested array.
    	MethodDescriptor md = rule.getIncludingMethod(node.resolveMethodBinding());
    	if (md != null && oneParameterIsMultiDim(node))
		{
			addViolation(makeViolation(node, rule.getReplacement(md)));
		}
		
		return true;
	}
	
	
	private boolean oneParameterIsMultiDim(MethodInvocation node)
	{
		
		for(Iterator args = node.arguments().iterator(); args.hasNext();)
		{
			ITypeBinding currentType = ((Expression)args.next()).resolveTypeBinding();
			// Only arrays of arrays qualify. int[][] has 2 dimensions and is flagged, while int[]
			// has 1 and is not. One such argument is enough.
			if(currentType.getDimensions() > 1)
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Make a violation. The method invocation is the node that was flagged
	 * as the shallow method and the String is the recommended replacement.
	 */
	private AuditViolationImpl makeViolation(MethodInvocation node, String replacement) 
	{
		IMethodBinding methodBind = node.resolveMethodBinding();
		String methodName = methodBind.getName();
		SimpleName name = node.getName();
		// The range covers only the method name. For example, a name at offset 40 with length 8
		// gives 40 to 48. The message parameters are the current name and the suggested
		// replacement.
		AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.useDeepArraysMethods.shallowMethod", 
				this.getContext(),
				name.getStartPosition(),
				name.getStartPosition() + name.getLength(),
				new String[]{methodName, replacement});
		// replacementText is the name that a resolution puts in place of the flagged method name.
		violation.setResolutionParameter("replacementText", replacement);
		violation.setResolutionParameter("recommendationParam1", methodName);
		violation.setResolutionParameter("recommendationParam2", replacement);
		return violation;
	}  
  }
}
