/*
 * Flags switch statements with more than 256 case labels and reports each one on its `switch`
 * keyword; the threshold is fixed, with no preference behind it. The auditor keeps a stack of case
 * counters, one for each switch statement that is open during the tree walk. Visiting a switch
 * pushes a zero, each case label of that switch adds to the top entry, and leaving the switch pops
 * the entry and checks it. This push, count, pop order relies on the walk calling visit before a
 * switch's children and endVisit after them.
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

import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;

public class LargeNumberOfSwitchStatementCasesAuditRule extends CompilationUnitAuditRule {
  // **************************** Methods **************************** //

  @Override
  public boolean isEnabledByDefault() {
    return true;
  }

  /**
   * Unlike the declaration-based rules, this one accepts JSP scriptlet targets alongside
   * compilation units; any other type is rejected.
   */
  public boolean isAppropriateFor(AnalysisTargetType analysisTargetType) {
    if ((!(analysisTargetType instanceof CompilationUnitAnalysisTargetType))
        && (!(analysisTargetType instanceof JSPScriptletAnalysisTargetType))) { return false; }
    return true;
  }

  public boolean isAppropriateFor(AnalysisTarget analysisTarget) {
    if ((!(analysisTarget instanceof CompilationUnitAnalysisTarget))
        && (!(analysisTarget instanceof JSPScriptletAnalysisTarget))) { return false; }
    return true;
  }

  public Analyzer createAnalyzer(AnalysisContext analysisContext) {
    return new LargeNumberOfSwitchStatementCasesCodeAuditor(this, analysisContext, this);
  }

  // **************************** Inner Classes **************************** //

  public static class LargeNumberOfSwitchStatementCasesCodeAuditor extends AbstractCodeAuditor {
    final LargeNumberOfSwitchStatementCasesAuditRule rule;

    // **************************** Instance Data **************************** //

    // One case counter per currently open (nested) switch statement
    protected int[] caseCounts;

    // **************************** Initializing **************************** //

    public LargeNumberOfSwitchStatementCasesCodeAuditor(LargeNumberOfSwitchStatementCasesAuditRule rule,
        AnalysisContext analysisContext,
        AnalysisItem analysisScope) {
      super(analysisContext, analysisScope);
      this.rule = rule;
      // The stack starts empty. A case is counted only under a SwitchStatement parent, whose visit
      // has already pushed an entry, so the top index is always valid when it is used.
      caseCounts = new int[0];
    }

    // **************************** Visiting **************************** //

    @Override
    public boolean visit(SwitchStatement node) {
      // The array grows by one for each open switch and keeps the outer counters, so they resume
      // once the inner switch ends.
      final int oldSize = caseCounts.length;
      final int[] newCounts = new int[oldSize + 1];
      System.arraycopy(caseCounts, 0, newCounts, 0, oldSize);
      newCounts[oldSize] = 0;
      caseCounts = newCounts;
      return true;
    }

    @Override
    public void endVisit(SwitchStatement node) {
      // The innermost counter is popped before reporting, so the stack is back to the depth it had
      // before this switch was entered.
      final int newSize = caseCounts.length - 1;
      final int caseCount = caseCounts[newSize];
      final int[] newCounts = new int[newSize];
      System.arraycopy(caseCounts, 0, newCounts, 0, newSize);
      caseCounts = newCounts;
      // The comparison is strict against 256: a switch with 256 labels passes, and one with 257 is
      // reported with the argument "257".
      if (caseCount > 256) {
        final int startPosition = node.getStartPosition();
        final int endPosition = startPosition + 6; // "switch".length()

        addViolation(new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.largeNumberOfSwitchStatementCases.tooMany",
            getContext(), startPosition, endPosition, new String[] { Integer.toString(caseCount) }));
      }
    }

    @Override
    public boolean visit(SwitchCase node) {
      // Only cases of a switch statement are counted, in the innermost switch's counter. Cases of
      // a nested switch, or of a switch expression, therefore never add to the outer switch.
      if (node.getParent() instanceof SwitchStatement) {
        // A `default` label is also a SwitchCase and counts here, and a label such as `case 1, 2,
        // 3 ->` is a single SwitchCase node that adds only 1.
        caseCounts[caseCounts.length - 1]++;
      }
      return true;
    }
  }
}
