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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;

import java.util.List;

import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SwitchStatement;

/**
 * An analyzer that reports any labeled statement that appears directly within a switch statement.
 */
public class NonCaseLabelInSwitchAuditRule extends CompilationUnitAuditRule {

  /** {@inheritDoc} */
  public boolean isEnabledByDefault() {
    return true;
  }
  
  /** {@inheritDoc} */
  public boolean isAppropriateFor(AnalysisTargetType targetType) {
    // This rule is only appropriate for compilation unit and JSP scriptlet types
    return (targetType instanceof CompilationUnitAnalysisTargetType ||
        targetType instanceof JSPScriptletAnalysisTargetType);
  }

  /** {@inheritDoc} */
  public boolean isAppropriateFor(AnalysisTarget target) {
    // This rule is only appropriate for compilation unit and JSP scriptlet targets.
    return (target instanceof CompilationUnitAnalysisTarget ||
        target instanceof JSPScriptletAnalysisTarget);
  }

  
  /** {@inheritDoc} */
  public Analyzer createAnalyzer(AnalysisContext context) {
    return new NonCaseLabelInSwitchCodeAuditor(this, context, this);
  }
  
  /**
   * A code audit that performs the actual work of finding violations. 
   */
  public static class NonCaseLabelInSwitchCodeAuditor extends AbstractCodeAuditor {

    final NonCaseLabelInSwitchAuditRule owner;
    
    /**
     * Creates a new code auditor to perform the specified work.
     * @param owner the rule that built this auditor.
     * @param context the context in which violations should be reported.
     * @param source the object producing the violations.
     */
    public NonCaseLabelInSwitchCodeAuditor(NonCaseLabelInSwitchAuditRule owner, AnalysisContext context, AnalysisItem source) {
      super(context, source);
      this.owner = owner; 
    }
    
    /** 
     * {@inheritDoc}
     */
    public boolean visit(SwitchStatement node) {
      // Only statements directly in the switch body are examined. For example, mistyping
      // "default:" as "defualt:" parses as a labeled statement and is reported here.
      List statementList = node.statements();
      int statementCount = statementList.size();
      for (int i = 0; i < statementCount; i++) {
        Statement statement = (Statement)statementList.get(i);
        if (statement instanceof LabeledStatement) {
          SimpleName label = ((LabeledStatement) statement).getLabel();
          // Only the label name is highlighted, not the statement it labels.
          int startIndex = label.getStartPosition();
          int endIndex = startIndex + label.getLength();
          addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.nonCaseLabelInSwitch.label", getContext(), startIndex, endIndex, new String[] { label.getIdentifier() })); //$NON-NLS-1$
        }
      }
      // Returning true lets switches nested inside case bodies be visited and checked on their
      // own.
      return true;
    }
    

  }
}
