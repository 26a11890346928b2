package com.lanrivia.assist.eclipse.analysis.audit.rule.jcl;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.LoggingUtilities;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import java.util.HashSet;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * This class captures the rule that calls into a logging method of a
 * logger created through the Jakarta commons-logging API should only be made if
 * the log level is enabled.
 * <p>
 * By passing Strings to the logging method that are derived from computation,
 * performance will suffer due the construction of the String every time the
 * method is called, whether the logging level is enabled or not. Therefore, log
 * invocations should always be wrapped with code that checks to see if the
 * logging level is enabled.
 */
public class CheckEnabledBeforeLoggingAuditRule extends CompilationUnitAuditRule
{
  /** The preference name used for the wrap fatal settings. */
  protected static final String WRAP_FATAL_PREFERENCE_SUFFIX = ".wrapFatal";

  /** The preference name used for the wrap error settings. */
  protected static final String WRAP_ERROR_PREFERENCE_SUFFIX = ".wrapError";

  /** The preference name used for the wrap warn settings. */
  protected static final String WRAP_WARN_PREFERENCE_SUFFIX = ".wrapWarn";

  /** The preference name used for the wrap info settings. */
  protected static final String WRAP_INFO_PREFERENCE_SUFFIX = ".wrapInfo";

  /** The preference name used for the wrap debug settings. */
  protected static final String WRAP_DEBUG_PREFERENCE_SUFFIX = ".wrapDebug";

  /** The preference name used for the wrap trace settings. */
  protected static final String WRAP_TRACE_PREFERENCE_SUFFIX = ".wrapTrace";

  /**
   * Returns whether or not logging calls made at the fatal level should be wrapped
   * by a check to see if the fatal level is enabled.
   * 
   * @return <code>true</code> if log statements at the fatal level should be
   *         wrapped; <code>false</code> otherwise.
   */
  public boolean getWrapFatal()
  {
    // Registering a default of true on every read makes an unset preference mean wrap, so all six
    // levels are checked until a user turns one off. The key is the rule's preference identifier
    // followed by the suffix, here .wrapFatal.
    String preferenceName = getPreferenceIdentifier() + WRAP_FATAL_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault(preferenceName, true);
    return getPreferenceStore().getBoolean(preferenceName);
   }

  /**
   * Sets whether or not logging calls made at the fatal level should be wrapped
   * by a check to see if the fatal level is enabled.
   * 
   * @param wrap <code>true</code> if log statements at the fatal level should
   *          be wrapped; <code>false</code> otherwise.
   */
  public void setWrapFatal(boolean wrap)
  {
    String preferenceName = getPreferenceIdentifier() + WRAP_FATAL_PREFERENCE_SUFFIX;
    // Only the value is stored here. The default of true is registered by the matching getter on
    // its next read.
    getPreferenceStore().setValue(preferenceName, wrap);
  }

  /**
   * Returns whether or not logging calls made at the error level should be wrapped
   * by a check to see if the error level is enabled.
   * 
   * @return <code>true</code> if log statements at the error level should be
   *         wrapped; <code>false</code> otherwise.
   */
  public boolean getWrapError()
  {
    String preferenceName = getPreferenceIdentifier() + WRAP_ERROR_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault(preferenceName, true);
    return getPreferenceStore().getBoolean(preferenceName);
   }

  /**
   * Sets whether or not logging calls made at the error level should be wrapped
   * by a check to see if the error level is enabled.
   * 
   * @param wrap <code>true</code> if log statements at the error level should
   *          be wrapped; <code>false</code> otherwise.
   */
  public void setWrapError(boolean wrap)
  {
    String preferenceName = getPreferenceIdentifier() + WRAP_ERROR_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceName, wrap);
  }

  /**
   * Returns whether or not logging calls made at the warn level should be wrapped
   * by a check to see if the warn level is enabled.
   * 
   * @return <code>true</code> if log statements at the warn level should be
   *         wrapped; <code>false</code> otherwise.
   */
  public boolean getWrapWarn()
  {
    String preferenceName = getPreferenceIdentifier() + WRAP_WARN_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault(preferenceName, true);
    return getPreferenceStore().getBoolean(preferenceName);
   }

  /**
   * Sets whether or not logging calls made at the warn level should be wrapped
   * by a check to see if the warn level is enabled.
   * 
   * @param wrap <code>true</code> if log statements at the warn level should
   *          be wrapped; <code>false</code> otherwise.
   */
  public void setWrapWarn(boolean wrap)
  {
    String preferenceName = getPreferenceIdentifier() + WRAP_WARN_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceName, wrap);
  }

  /**
   * Returns whether or not logging calls made at the info level should be wrapped
   * by a check to see if the info level is enabled.
   * 
   * @return <code>true</code> if log statements at the info level should be
   *         wrapped; <code>false</code> otherwise.
   */
  public boolean getWrapInfo()
  {
    String preferenceName = getPreferenceIdentifier() + WRAP_INFO_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault(preferenceName, true);
    return getPreferenceStore().getBoolean(preferenceName);
   }

  /**
   * Sets whether or not logging calls made at the info level should be wrapped
   * by a check to see if the info level is enabled.
   * 
   * @param wrap <code>true</code> if log statements at the info level should
   *          be wrapped; <code>false</code> otherwise.
   */
  public void setWrapInfo(boolean wrap)
  {
    String preferenceName = getPreferenceIdentifier() + WRAP_INFO_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceName, wrap);
  }

  /**
   * Returns whether or not logging calls made at the debug level should be wrapped
   * by a check to see if the debug level is enabled.
   * 
   * @return <code>true</code> if log statements at the debug level should be
   *         wrapped; <code>false</code> otherwise.
   */
  public boolean getWrapDebug()
  {
    String preferenceName = getPreferenceIdentifier() + WRAP_DEBUG_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault(preferenceName, true);
    return getPreferenceStore().getBoolean(preferenceName);
   }

  /**
   * Sets whether or not logging calls made at the debug level should be wrapped
   * by a check to see if the debug level is enabled.
   * 
   * @param wrap <code>true</code> if log statements at the debug level should
   *          be wrapped; <code>false</code> otherwise.
   */
  public void setWrapDebug(boolean wrap)
  {
    String preferenceName = getPreferenceIdentifier() + WRAP_DEBUG_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceName, wrap);
  }

  /**
   * Returns whether or not logging calls made at the trace level should be wrapped
   * by a check to see if the trace level is enabled.
   * 
   * @return <code>true</code> if log statements at the trace level should be
   *         wrapped; <code>false</code> otherwise.
   */
  public boolean getWrapTrace()
  {
    String preferenceName = getPreferenceIdentifier() + WRAP_TRACE_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault(preferenceName, true);
    return getPreferenceStore().getBoolean(preferenceName);
   }

  /**
   * Sets whether or not logging calls made at the trace level should be wrapped
   * by a check to see if the trace level is enabled.
   * 
   * @param wrap <code>true</code> if log statements at the trace level should
   *          be wrapped; <code>false</code> otherwise.
   */
  public void setWrapTrace(boolean wrap)
  {
    String preferenceName = getPreferenceIdentifier() + WRAP_TRACE_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceName, wrap);
  }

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
    // The rule serves both as the source of the wrap preferences read during the visit and as the
    // AnalysisItem given to the superclass.
    return new CheckEnabledBeforeLoggingCodeAuditor(this, context, this);
  }

  /**
   * Inner class implementing the logic for the rule.
   */
  public static class CheckEnabledBeforeLoggingCodeAuditor extends AbstractCodeAuditor
  {
    /**
     * Indexed by level, 0 for trace through 5 for fatal, as mapped in visit(MethodInvocation).
     * Each set holds the conditions and then-statements of the if statements currently being
     * visited that check that level.
     */
    private HashSet[] safeNodes;
    final CheckEnabledBeforeLoggingAuditRule rule;

    /**
     * Constructor.
     * 
     * @param rule the rule associated with this analyzer
     * @param context the context for this analysis
     * @param item the rule associated with this analyzer
     */
    public CheckEnabledBeforeLoggingCodeAuditor(CheckEnabledBeforeLoggingAuditRule rule, AnalysisContext context, AnalysisItem item)
    {
      super(context, item);

      this.rule = rule;

      // One set of guarded nodes per JCL level (trace through fatal)
      this.safeNodes = new HashSet[6];
      for (int i = 0; i < safeNodes.length; i++)
      {
        safeNodes[i] = new HashSet();
      }
    }

    /**
     * @see ASTVisitor#visit(IfStatement)
     */
    public boolean visit(IfStatement node)
    {
      Expression condition = node.getExpression();
      // Only the highest level the condition checks is recorded. The else branch is never added,
      // so logging there counts as unguarded.
      int level = getLevel(condition);
      if (level >= 0)
      {
        // getLevel found a level in this condition through LoggingUtilities.getJCLLevel, the same
        // call visit(MethodInvocation) makes. Without this entry, the guard call inside the
        // condition would itself be reported as unguarded logging.
        safeNodes[level].add(condition);
        safeNodes[level].add(node.getThenStatement());
      }
      return true;
    }

    /**
     * @see ASTVisitor#endVisit(IfStatement)
     */
    public void endVisit(IfStatement node)
    {
      Expression condition = node.getExpression();
      // The level is recomputed rather than stored, which relies on getLevel giving the same
      // answer as in visit for the unchanged tree. Removing the nodes here limits each set to the
      // if statements that enclose the current position.
      int level = getLevel(condition);
      if (level >= 0)
      {
        safeNodes[level].remove(condition);
        safeNodes[level].remove(node.getThenStatement());
      }
    }

    /**
     * @see ASTVisitor#visit(MethodInvocation)
     */
    public boolean visit(MethodInvocation node)
    {
      // A negative level means the call is not a JCL logging call and is ignored. Each wrap
      // preference is read only when the level matches, because each test compares the level
      // first.
      int level = LoggingUtilities.getJCLLevel(node);
      // Don't do anything if the call isn't into one of the logger's methods
      // or if the level is in a level we aren't supposed to wrap.
      if (level >= 0 && !(level == 0 && !rule.getWrapTrace())
          && !(level == 1 && !rule.getWrapDebug())
          && !(level == 2 && !rule.getWrapInfo())
          && !(level == 3 && !rule.getWrapWarn())
          && !(level == 4 && !rule.getWrapError())
          && !(level == 5 && !rule.getWrapFatal()))
      {
        if (!isSafe(level, node))
        {
          int startIndex = node.getStartPosition();
          int endIndex = startIndex + node.getLength();
          // A call guarded only by a check of some other level gets the wrongLevelEnabled message
          // instead. The lowest such level is named, with the method name, the call's level and
          // the guard's level as parameters.
          for (int i = 0; i < safeNodes.length; i++)
          {
            if (level != i && isSafe(i, node))
            {
              AuditViolationImpl violation = new AuditViolationImpl(
                  "com.lanrivia.assist.eclipse.audit.checkEnabledBeforeLogging.jcl.wrongLevelEnabled",
                  getContext(), startIndex, endIndex, new String[] { node.getName().getIdentifier(), LoggingUtilities.textForJCLLevel(level), LoggingUtilities.textForJCLLevel(i) });
              addViolation(violation);
              // Returning here keeps the notEnabled violation below from also being added for the
              // same call.
              return true;
            }
          }
          // Reached only when no enclosing if statement checks any level.
          AuditViolationImpl violation = new AuditViolationImpl(
              "com.lanrivia.assist.eclipse.audit.checkEnabledBeforeLogging.jcl.notEnabled",
              getContext(), startIndex, endIndex, new String[] { node.getName().getIdentifier(), LoggingUtilities.textForJCLLevel(level) });
          addViolation(violation);
        }
      }
      return true;
    }

    /**
     * Returns the highest JCL level checked by the given condition, looking
     * through conditional AND operands.
     * 
     * @param condition the condition to examine
     * @return the level, or -1 if the condition does not check a level
     */
    private int getLevel(Expression condition)
    {
      if (condition instanceof MethodInvocation)
      {
        // A lone invocation yields whatever level LoggingUtilities.getJCLLevel assigns to it, or a
        // negative value when it has none.
        return LoggingUtilities.getJCLLevel(condition);
      }
      else if (condition instanceof InfixExpression)
      {
        InfixExpression expression = (InfixExpression) condition;
        if (expression.getOperator() == InfixExpression.Operator.CONDITIONAL_AND)
        {
          // Only && chains are searched. Conditions using ||, negations, parenthesized expressions
          // and stored flags all give -1, so logging under them counts as unguarded. Operands
          // without a level give -1 and lose to any level in Math.max: operands at -1, 1 and 3
          // give 3.
          int level = Math.max(getLevel(expression.getLeftOperand()), getLevel(expression.getRightOperand()));
          // A chain like a && b && c is a single InfixExpression with c among its extended
          // operands, so these must be scanned as well.
          List operands = expression.extendedOperands();
          int size = operands.size();
          for (int i = 0; i < size; i++)
          {
            level = Math.max(level, getLevel((Expression) operands.get(i)));
          }
          return level;
        }
      }
      return -1;
    }

    /**
     * Returns whether the node or one of its ancestors is guarded by a check
     * of the given level.
     * 
     * @param levelIndex the level to check
     * @param node the invocation to check
     * @return true if the node is guarded at the given level
     */
    private boolean isSafe(int levelIndex, MethodInvocation node)
    {
      HashSet levelNodes = safeNodes[levelIndex];
      // The walk starts at the invocation itself, so a call that is a recorded condition counts as
      // guarded. It continues up to the root, so a guard on any enclosing if statement also covers
      // nested blocks and loops.
      for (ASTNode currentNode = node; currentNode != null; currentNode = currentNode.getParent())
      {
        if (levelNodes.contains(currentNode))
        {
          return true;
        }
      }
      return false;
    }
  }
}
