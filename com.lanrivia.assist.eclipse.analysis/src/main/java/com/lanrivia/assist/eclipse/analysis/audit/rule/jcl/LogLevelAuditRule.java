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
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * This class represents the rule that checks for Jakarta commons-logging logging methods
 * that have been called that are not previously approved of in the preference store.
 * For example, a project could disallow the use of Log.fatal.
 */
public class LogLevelAuditRule extends CompilationUnitAuditRule
{
  /** The preference name used for the fatalAllowed settings. */
  protected static final String FATAL_ALLOWED_PREFERENCE_SUFFIX = ".fatalAllowed";

  /** The preference name used for the errorAllowed settings. */
  protected static final String ERROR_ALLOWED_PREFERENCE_SUFFIX = ".errorAllowed";

  /** The preference name used for the warnAllowed settings. */
  protected static final String WARN_ALLOWED_PREFERENCE_SUFFIX = ".warnAllowed";

  /** The preference name used for the infoAllowed settings. */
  protected static final String INFO_ALLOWED_PREFERENCE_SUFFIX = ".infoAllowed";

  /** The preference name used for the debugAllowed settings. */
  protected static final String DEBUG_ALLOWED_PREFERENCE_SUFFIX = ".debugAllowed";

  /** The preference name used for the traceAllowed settings. */
  protected static final String TRACE_ALLOWED_PREFERENCE_SUFFIX = ".traceAllowed";

  /**
   * Gets the preference setting that describes whether calls to the logging method
   * Log.fatal should be allowed.  To set this preference value, use the method
   * setFatalAllowed(boolean).
   * 
   * @return <code>true</code> if calls to Log.fatal should be allowed and <code>false</code>
   *         otherwise.
   */
  public boolean getFatalAllowed()
  {
    // The default of true is registered on each read, so every level is allowed until a user
    // disallows it. Storing false is the only way this rule reports anything.
    String preferenceName = getPreferenceIdentifier() + FATAL_ALLOWED_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault(preferenceName, true);
    return getPreferenceStore().getBoolean(preferenceName);
   }

  /**
   * Sets the preference setting that describes whether calls to the logging method
   * Log.fatal should be allowed.  To check this preference value, use the method
   * getFatalAllowed().
   * 
   * @param allowed <code>true</code> if calls to Log.fatal should be allowed and
   *          <code>false</code> otherwise.
   */
  public void setFatalAllowed(boolean allowed)
  {
    String preferenceName = getPreferenceIdentifier() + FATAL_ALLOWED_PREFERENCE_SUFFIX;
    // Only the value is stored here. The default of true is registered by the matching getter on
    // its next read.
    getPreferenceStore().setValue(preferenceName, allowed);
  }

  /**
   * Gets the preference setting that describes whether calls to the logging method
   * Log.error should be allowed.  To set this preference value, use the method
   * setErrorAllowed(boolean).
   * 
   * @return <code>true</code> if calls to Log.error should be allowed and <code>false</code>
   *         otherwise.
   */
  public boolean getErrorAllowed()
  {
    String preferenceName = getPreferenceIdentifier() + ERROR_ALLOWED_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault(preferenceName, true);
    return getPreferenceStore().getBoolean(preferenceName);
   }

  /**
   * Sets the preference setting that describes whether calls to the logging method
   * Log.error should be allowed.  To check this preference value, use the method
   * getErrorAllowed().
   * 
   * @param allowed <code>true</code> if calls to Log.error should be allowed and
   *          <code>false</code> otherwise.
   */
  public void setErrorAllowed(boolean allowed)
  {
    String preferenceName = getPreferenceIdentifier() + ERROR_ALLOWED_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceName, allowed);
  }

  /**
   * Gets the preference setting that describes whether calls to the logging method
   * Log.warn should be allowed.  To set this preference value, use the method
   * setWarnAllowed(boolean).
   * 
   * @return <code>true</code> if calls to Log.warn should be allowed and <code>false</code>
   *         otherwise.
   */
  public boolean getWarnAllowed()
  {
    String preferenceName = getPreferenceIdentifier() + WARN_ALLOWED_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault(preferenceName, true);
    return getPreferenceStore().getBoolean(preferenceName);
   }

  /**
   * Sets the preference setting that describes whether calls to the logging method
   * Log.warn should be allowed.  To check this preference value, use the method
   * getWarnAllowed().
   * 
   * @param allowed <code>true</code> if calls to Log.warn should be allowed and
   *          <code>false</code> otherwise.
   */
  public void setWarnAllowed(boolean allowed)
  {
    String preferenceName = getPreferenceIdentifier() + WARN_ALLOWED_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceName, allowed);
  }

  /**
   * Gets the preference setting that describes whether calls to the logging method
   * Log.info should be allowed.  To set this preference value, use the method
   * setInfoAllowed(boolean).
   * 
   * @return <code>true</code> if calls to Log.info should be allowed and <code>false</code>
   *         otherwise.
   */
  public boolean getInfoAllowed()
  {
    String preferenceName = getPreferenceIdentifier() + INFO_ALLOWED_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault(preferenceName, true);
    return getPreferenceStore().getBoolean(preferenceName);
   }

  /**
   * Sets the preference setting that describes whether calls to the logging method
   * Log.info should be allowed.  To check this preference value, use the method
   * getInfoAllowed().
   * 
   * @param allowed <code>true</code> if calls to Log.info should be allowed and
   *          <code>false</code> otherwise.
   */
  public void setInfoAllowed(boolean allowed)
  {
    String preferenceName = getPreferenceIdentifier() + INFO_ALLOWED_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceName, allowed);
  }

  /**
   * Gets the preference setting that describes whether calls to the logging method
   * Log.debug should be allowed.  To set this preference value, use the method
   * setDebugAllowed(boolean).
   * 
   * @return <code>true</code> if calls to Log.debug should be allowed and <code>false</code>
   *         otherwise.
   */
  public boolean getDebugAllowed()
  {
    String preferenceName = getPreferenceIdentifier() + DEBUG_ALLOWED_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault(preferenceName, true);
    return getPreferenceStore().getBoolean(preferenceName);
   }

  /**
   * Sets the preference setting that describes whether calls to the logging method
   * Log.debug should be allowed.  To check this preference value, use the method
   * getDebugAllowed().
   * 
   * @param allowed <code>true</code> if calls to Log.debug should be allowed and
   *          <code>false</code> otherwise.
   */
  public void setDebugAllowed(boolean allowed)
  {
    String preferenceName = getPreferenceIdentifier() + DEBUG_ALLOWED_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceName, allowed);
  }

  /**
   * Gets the preference setting that describes whether calls to the logging method
   * Log.trace should be allowed.  To set this preference value, use the method
   * setTraceAllowed(boolean).
   * 
   * @return <code>true</code> if calls to Log.trace should be allowed and <code>false</code>
   *         otherwise.
   */
  public boolean getTraceAllowed()
  {
    String preferenceName = getPreferenceIdentifier() + TRACE_ALLOWED_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault(preferenceName, true);
    return getPreferenceStore().getBoolean(preferenceName);
   }

  /**
   * Sets the preference setting that describes whether calls to the logging method
   * Log.trace should be allowed.  To check this preference value, use the method
   * getTraceAllowed().
   * 
   * @param allowed <code>true</code> if calls to Log.trace should be allowed and
   *          <code>false</code> otherwise.
   */
  public void setTraceAllowed(boolean allowed)
  {
    String preferenceName = getPreferenceIdentifier() + TRACE_ALLOWED_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceName, allowed);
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
    // The rule serves both as the source of the allowed-level preferences read in checkLevel and
    // as the AnalysisItem given to the superclass.
    return new LogLevelCodeAuditor(this, context, this);
  }

  /**
   * Inner class implementing the logic for the rule.
   */
  public static class LogLevelCodeAuditor extends AbstractCodeAuditor
  {
    final LogLevelAuditRule rule;

    /**
     * Constructor.
     * 
     * @param rule the rule associated with this analyzer
     * @param context the context for this analysis
     * @param item the rule associated with this analyzer
     */
    public LogLevelCodeAuditor(LogLevelAuditRule rule, AnalysisContext context, AnalysisItem item)
    {
      super(context, item);

      this.rule = rule;
    }

    /**
     * @see ASTVisitor#visit(MethodInvocation)
     */
    public boolean visit(MethodInvocation node)
    {
      // Unqualified calls such as fatal(message) have no receiver and are skipped. Only calls made
      // through a receiver expression are checked.
      Expression expression = node.getExpression();
      if (expression == null)
      {
        return true;
      }
      ITypeBinding typeBinding = expression.resolveTypeBinding();
      // The binding is null when the receiver's type cannot be resolved, and such calls are never
      // reported.
      if (typeBinding == null)
      {
        return true;
      }
      // The receiver must be org.apache.commons.logging.Log or a subtype. A type that merely has
      // methods named like the levels is not matched.
      if (!ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "org.apache.commons.logging.Log"))
      {
        return true;
      }
      String methodName = node.getName().getIdentifier();
      // Only the six logging method names count, so level checks such as isDebugEnabled() never
      // raise this violation. The level itself is still taken from LoggingUtilities.getJCLLevel
      // rather than from the name.
      if (methodName.equals("fatal") || methodName.equals("error") || methodName.equals("warn")
          || methodName.equals("info") || methodName.equals("debug") || methodName.equals("trace"))
      {
        // The violation marks only the method name, not the receiver or the arguments. For
        // log.fatal("x"), the range covers just fatal.
        checkLevel(LoggingUtilities.getJCLLevel(node), node.getName(),
            "com.lanrivia.assist.eclipse.audit.logLevel.jcl.disallowedMethod");
      }
      return true;
    }

    /**
     * Adds a violation on the given node if logging at the given level is not
     * allowed.
     * 
     * @param jclLevel the level to check
     * @param levelNode the node to mark
     * @param violationId the identifier of the violation
     */
    private void checkLevel(int jclLevel, ASTNode levelNode, String violationId)
    {
      // Levels run from 5 for fatal down to 0 for trace, matching
      // CheckEnabledBeforeLoggingAuditRule. At most one preference is read per call, because each
      // test compares the level first. A level outside 0 to 5, such as -1, reports nothing.
      if ((jclLevel == 5 && !rule.getFatalAllowed())
          || (jclLevel == 4 && !rule.getErrorAllowed())
          || (jclLevel == 3 && !rule.getWarnAllowed())
          || (jclLevel == 2 && !rule.getInfoAllowed())
          || (jclLevel == 1 && !rule.getDebugAllowed())
          || (jclLevel == 0 && !rule.getTraceAllowed()))
      {
        int startIndex = levelNode.getStartPosition();
        int endIndex = startIndex + levelNode.getLength();
        // The single message parameter is the level's display text from
        // LoggingUtilities.textForJCLLevel.
        AuditViolationImpl violation = new AuditViolationImpl(violationId,
            getContext(), startIndex, endIndex, new String[] { LoggingUtilities.textForJCLLevel(jclLevel) });
        addViolation(violation);
      }
    }
  }
}
