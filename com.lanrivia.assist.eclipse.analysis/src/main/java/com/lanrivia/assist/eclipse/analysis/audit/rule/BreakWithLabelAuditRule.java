/*
 * Reports every break statement that names a label. BreakWithLabelAuditRule accepts compilation
 * units and JSP scriptlets, is enabled by default, and creates a BreakWithLabelCodeAuditor that
 * visits break statements. Unlabeled breaks produce nothing. For a labeled break, the violation
 * covers just the label identifier and passes it as the message argument.
 */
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

import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.SimpleName;

public class BreakWithLabelAuditRule extends CompilationUnitAuditRule {
  public boolean isEnabledByDefault() {
    return true;
  }

  public boolean isAppropriateFor(AnalysisTargetType targetType) {
    if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPScriptletAnalysisTargetType)) {
      return false;
    }
    return true;
  }

  public boolean isAppropriateFor(AnalysisTarget target) {
    if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPScriptletAnalysisTarget)) {
      return false;
    }
    return true;
  }

  public Analyzer createAnalyzer(AnalysisContext context) {
    return new BreakWithLabelCodeAuditor(this, context, this);
  }

  public static class BreakWithLabelCodeAuditor extends AbstractCodeAuditor {
    final BreakWithLabelAuditRule rule;

    public BreakWithLabelCodeAuditor(BreakWithLabelAuditRule rule, AnalysisContext context, AnalysisItem item) {
      super(context, item);

      this.rule = rule;
    }

    /**
     * The start is the label node's position plus the identifier's index in the node's source, and
     * the end adds the identifier's length. For example, a label outer at offset 40 whose source
     * begins with the identifier gives the range 40 to 45.
     */
    public boolean visit(BreakStatement node) {
      SimpleName labelNode = node.getLabel();
      if (labelNode != null) {
        String source = getSource(labelNode);
        String label = labelNode.getIdentifier();
        int startIndex = labelNode.getStartPosition() + source.indexOf(label);
        int endIndex = startIndex + label.length();

        addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.breakWithLabel.label", getContext(), startIndex, endIndex, new String[] { label }));
      }
      return true;
    }
  }
}
