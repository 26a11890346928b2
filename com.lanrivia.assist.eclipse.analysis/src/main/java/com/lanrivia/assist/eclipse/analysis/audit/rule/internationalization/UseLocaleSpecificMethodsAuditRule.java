package com.lanrivia.assist.eclipse.analysis.audit.rule.internationalization;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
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

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * This rule flags calls to String.toUpperCase() and String.toLowerCase() that
 * do not take a locale, so that the locale specific variants are used instead.
 */
public class UseLocaleSpecificMethodsAuditRule extends CompilationUnitAuditRule
{
  /**
   * MethodDescriptor for String.toUpperCase()
   */
  private final static MethodDescriptor TOUPPERCASE = new MethodDescriptor("java.lang.String.toUpperCase()");
  /**
   * MethodDescriptor for String.toLowerCase()
   */
  private final static MethodDescriptor TOLOWERCASE = new MethodDescriptor("java.lang.String.toLowerCase()");

  /**
   * Determine if this analysis is appropriate for a given target type. This
   * check is performed outside of type association and is used as a
   * short-circuit to avoid checks that are useless given the target type.
   * <p>
   * This is particularly useful for analysis that need to switch on type. We
   * can do this type check once and from then on know the context type instead
   * of continually checking with instanceof.
   * 
   * @param targetType the target type
   * @return true if this analyzer is appropriate for the target type and false
   *         otherwise
   * @see #isAppropriateFor(AnalysisTarget)
   */
  public boolean isAppropriateFor(AnalysisTargetType targetType)
  {
    // Only Java compilation units and JSP expressions are analyzed. Any other target type,
    // including null, makes the rule inapplicable, because instanceof is false for null.
    if (!(targetType instanceof CompilationUnitAnalysisTargetType
        || targetType instanceof JSPExpressionAnalysisTargetType))
    {
      return false;
    }

    return true;
  }

  /**
   * Determine if this analysis is appropriate for a given target. This check
   * is performed outside of association and is used as a short-circuit to
   * avoid checks that are useless given the target.
   * <p>
   * This is particularly useful for analysis that need to switch on type. We
   * can do this type check once and from then on know the context type instead
   * of continually checking with instanceof.
   * 
   * @param target the target
   * @return true if this analyzer is appropriate for the target and false
   *         otherwise
   * @see #isAppropriateFor(AnalysisTargetType)
   */
  public boolean isAppropriateFor(AnalysisTarget target)
  {
    if (!(target instanceof CompilationUnitAnalysisTarget || target instanceof JSPExpressionAnalysisTarget))
    {
      return false;
    }

    return true;
  }

  /**
   * Return the analyzer to use in order to perform the analysis.
   * 
   * @param context the context to use for the analysis
   * @return the analyzer to use
   */
  public Analyzer createAnalyzer(AnalysisContext context)
  {
    // The rule is passed twice: once as the rule the auditor keeps, and once as the AnalysisItem
    // handed to the superclass.
    return new UseLocaleSpecificMethodsCodeAuditor(this, context, this);
  }

  /**
   * Inner class implementing the logic for the rule.
   */
  public static class UseLocaleSpecificMethodsCodeAuditor extends AbstractCodeAuditor
  {
    final UseLocaleSpecificMethodsAuditRule rule;

    /**
     * Constructor.
     * 
     * @param rule the rule associated with this analyzer
     * @param context the context for this analysis
     * @param item the rule associated with this analyzer
     */
    public UseLocaleSpecificMethodsCodeAuditor(UseLocaleSpecificMethodsAuditRule rule, AnalysisContext context, AnalysisItem item)
    {
      super(context, item);

      this.rule = rule;
    }

    /**
     * @see ASTVisitor#visit(MethodInvocation)
     */
    public boolean visit(MethodInvocation node)
    {
      IMethodBinding methodBinding = node.resolveMethodBinding();
      // The binding is null when the invocation cannot be resolved, and such calls are never
      // reported. Both descriptors name the forms with an empty parameter list.
      if (methodBinding != null && (TOUPPERCASE.isIncluded(methodBinding) || TOLOWERCASE.isIncluded(methodBinding)))
      {
        // The violation covers the invocation after the receiver expression
        int startIndex = node.getStartPosition() + node.getExpression().getLength();
        // The receiver begins at the node's start, so this end is the end of the whole invocation.
        // For name.toUpperCase() at offset 100 with length 18 and a receiver of length 4, the
        // range is 104 to 118, which covers .toUpperCase().
        int endIndex = startIndex + node.getLength() - node.getExpression().getLength();
        AuditViolationImpl violation = new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.analysis.audit.rule.internationalization.useLocaleSpecificMethods.foundGenericMethod", getContext(),
            startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
        addViolation(violation);
      }
      // Returning true keeps visiting children. Calls nested in the receiver or the arguments, as
      // in a.toLowerCase().toUpperCase(), are each checked and reported separately.
      return true;
    }
  }
}
