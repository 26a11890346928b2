/*
 * Reports local variables declared without an initializer, and while loops over an Iterator or
 * Enumeration that could become for loops, each behind its own preference. The auditor gets AST
 * visits and, as a VariableScopeListener registered with the VariableInformationAssistant, scope
 * entry and exit events. The scope events keep currentScope, which the while checks use to look up
 * reference and assignment counts. Each method declaration pushes a fresh list of candidate loops
 * on whileLoops, so candidates never cross methods. A loop becomes a candidate when visited, gets
 * its reference count stored when its visit ends, and is reported when a scope of kind 2 that
 * defines its variable exits with that count unchanged.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableInformation;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableScope;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableScopeListener;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.WhileStatement;

public class MinimizeScopeOfLocalVariablesAuditRule extends CompilationUnitAuditRule {
  /**
   * Violation kinds passed to AuditViolationImpl; the no-initializer one marks the variable name
   * and the while one marks the loop keyword.
   */
  protected static final String NOINITIALIZER_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.minimizeScopeOfLocalVariables.noInitializer";
  protected static final String CONVERTWHILETOFOR_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.minimizeScopeOfLocalVariables.convertWhileToFor";
  protected static final String DETECTVARIABLESWITHOUTINITIALIZERS_PREFERENCE_SUFFIX = ".detectVariablesWithoutInitializers";
  protected static final String DETECTCONVERTIBLEWHILELOOPS_PREFERENCE_SUFFIX = ".detectConvertibleWhileLoops";

  public MinimizeScopeOfLocalVariablesAuditRule() {
    super();
  }

  /**
   * The preference key is the rule's preference identifier plus the suffix; setDefault runs on
   * every read so an unset key reads false, making this check opt-in.
   */
  public boolean getDetectVariablesWithoutInitializers() {
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(DETECTVARIABLESWITHOUTINITIALIZERS_PREFERENCE_SUFFIX).toString();
    getPreferenceStore().setDefault(preferenceName, false);
    return getPreferenceStore().getBoolean(preferenceName);
  }

  /**
   * Writes under the same key the getter builds, so changing a suffix changes both together.
   */
  public void setDetectVariablesWithoutInitializers(boolean detectVariablesWithoutInitializers) {
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(DETECTVARIABLESWITHOUTINITIALIZERS_PREFERENCE_SUFFIX).toString();
    getPreferenceStore().setValue(preferenceName, detectVariablesWithoutInitializers);
  }

  /**
   * Same key scheme as above, but an unset key reads true, so loop detection is on unless turned
   * off.
   */
  public boolean getDetectConvertibleWhileLoops() {
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(DETECTCONVERTIBLEWHILELOOPS_PREFERENCE_SUFFIX).toString();
    getPreferenceStore().setDefault(preferenceName, true);
    return getPreferenceStore().getBoolean(preferenceName);
  }

  public void setDetectConvertibleWhileLoops(boolean detectConvertibleWhileLoops) {
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(DETECTCONVERTIBLEWHILELOOPS_PREFERENCE_SUFFIX).toString();
    getPreferenceStore().setValue(preferenceName, detectConvertibleWhileLoops);
  }

  /**
   * Makes the scope-tracking assistant that the auditor later fetches to subscribe for scope
   * events.
   */
  public void createAnalysisAssistants(AnalysisContext context) {
    context.createAnalysisAssistant(VariableInformationAssistant.class);
  }

  public Analyzer createAnalyzer(AnalysisContext context) {
    return new MinimizeScopeOfLocalVariablesCodeAuditor(this, context, this);
  }

  public static class MinimizeScopeOfLocalVariablesCodeAuditor extends AbstractCodeAuditor implements VariableScopeListener {
    /**
     * Holds one entry per enclosing method, a list of WhileLoopInfo, above a null for code outside
     * any method, so lookups there do nothing.
     */
    private SimpleStack whileLoops;
    /**
     * Innermost scope as last reported by the assistant; the while checks resolve variables
     * through it.
     */
    private VariableScope currentScope;
    final MinimizeScopeOfLocalVariablesAuditRule rule;

    public MinimizeScopeOfLocalVariablesCodeAuditor(MinimizeScopeOfLocalVariablesAuditRule rule, AnalysisContext context, AnalysisItem item) {
      super(context, item);

      this.rule = rule;
      whileLoops = new SimpleStack();
      // Subscribing happens before any visit; without scope events currentScope stays null.
      registerForNotification(context);

      //  Outside of any method-declaration
      whileLoops.push(null);
    }

    protected void registerForNotification(AnalysisContext context) {
      VariableInformationAssistant assistant = (VariableInformationAssistant) context.createAnalysisAssistant(VariableInformationAssistant.class);
      assistant.addScopeListener(this);
    }

    /**
     * Unsubscribes from the same assistant so no scope events arrive after analysis.
     */
    public void analysisEnded() {
      VariableInformationAssistant assistant = (VariableInformationAssistant) context.createAnalysisAssistant(VariableInformationAssistant.class);
      assistant.removeScopeListener(this);
    }

    public Analyzer getAnalyzer() {
      return this;
    }

    /**
     * Tracks the newly opened scope as the innermost one.
     */
    public void enteringScope(VariableScope scope) {
      currentScope = scope;
    }

    /**
     * Runs the while-loop check when a scope closes; when that detection is off it returns before
     * touching currentScope.
     */
    public void exitingScope(VariableScope scope) {
      if (!rule.getDetectConvertibleWhileLoops()) {
        return;
      }

      currentScope = scope.getOuterScope();
      // Only scopes of kind 2 are examined; other scopes just move currentScope back out.
      if (scope.getKind() != 2) {
        return;
      }

      List list = (List) whileLoops.peek();
      if (list == null) {  //  Completely done if outside of method-declaration
        return;
      }

      Iterator iter = list.iterator();
      while (iter.hasNext()) {
        WhileLoopInfo info = (WhileLoopInfo) iter.next();
        // A loop qualifies only if this exiting scope defines the variable and its reference count
        // equals the count stored at the end of the loop; e.g. stored 2 and now 3 means the
        // iterator is read after the loop, so no report.
        VariableScope scoper = scope.getScopeDefining(info.variable);
        if (scoper == scope && scope.getStateFor(info.variable).getReferencesCount() == info.references) { //  Must be defined in this scope and not referenced after the loop
          createConvertWhileToForViolation(info.statement, info.variable);
        }
      }
    }

    public void variableDefined(VariableScope scope, SimpleName variable) {
    }

    /**
     * Fresh candidate list for this method, popped at endVisit so loops only match within one
     * method and an outer method's list comes back afterward.
     */
    public boolean visit(MethodDeclaration node) {
      whileLoops.push(new ArrayList());
      return true;
    }

    public void endVisit(MethodDeclaration node) {
      whileLoops.pop();
    }

    /**
     * Flags a local variable declared with no initializer, only when that preference is on; the
     * visit always continues into children.
     */
    public boolean visit(VariableDeclarationFragment node) {
      //  If has initializer then consider as being optimal
      if (node.getInitializer() != null) {
        return true;
      }

      //  Find declaration (if possible)
      IVariableBinding decl = node.resolveBinding();
      if (decl == null || decl.isField()) { //  Can't handle variables that can't be resolved or are fields (i.e. always initialized)
        return true;
      }

      if (rule.getDetectVariablesWithoutInitializers()) {
        createNoInitializerViolation(node.getName());
      }

      return true;
    }

    /**
     * Records a while loop whose condition is exactly x.hasNext() on java.util.Iterator or
     * x.hasMoreElements() on java.util.Enumeration, where x is a simple name assigned once and not
     * yet read.
     */
    public boolean visit(WhileStatement node) {
      //  Ensure condition is solely a single method-invocation
      Expression expr = node.getExpression();
      if (!(expr instanceof MethodInvocation)) {
        return true;
      }
      MethodInvocation invoke = (MethodInvocation) expr;

      //  Only consider hasNext and hasMoreElements
      SimpleName name = invoke.getName();
      String typeName;
      // The method identifier picks which declaring type is required; the resolved binding is
      // checked against it below.
      if (name.getIdentifier().equals("hasNext")) {  //$NON-NLS-1$
        typeName = "java.util.Iterator";  //$NON-NLS-1$
      } else if (name.getIdentifier().equals("hasMoreElements")) {  //$NON-NLS-1$
        typeName = "java.util.Enumeration";  //$NON-NLS-1$
      } else {
        return true;
      }

      //  Ensure not some other type with similar method names
      IMethodBinding binding = (IMethodBinding) name.resolveBinding();
      if (binding == null) {
        return true;
      }
      // The declaring class must match exactly, so a hasNext declared on another type, even one
      // implementing Iterator, is skipped.
      String bindingName = ASTNodeUtilities.getFullyQualifiedName(binding.getDeclaringClass());
      if (!typeName.equals(bindingName)) {
      	return true;
      }

      //  Ensure method-invocation is hasNext/hasMoreElements on a variable
      Expression varExpr = invoke.getExpression();
      if (!(varExpr instanceof SimpleName)) {
        return true;
      }
      SimpleName var = (SimpleName) varExpr;

      //  Variable must only have been assigned once and not yet referenced
      VariableScope scope = currentScope.getScopeDefining(var);
      // Counts come from the scope that defines the variable; one assignment and zero references
      // means something like it = list.iterator() with no reads before the loop.
      VariableInformation vinfo = scope.getStateFor(var);
      if (vinfo.getReferencesCount() != 0 || vinfo.getAssignmentCount() != 1) {
        return true;
      }

      //  Record as a candidate for conversion
      List list = (List) whileLoops.peek();
      if (list == null) { //  Completely done if outside of method-declaration
        return true;
      }

      // references stays 0 until endVisit of this loop stores the real count.
      list.add(new WhileLoopInfo(var, node));
      return true;
    }

    /**
     * Stores the variable's reference count at the end of the loop, so exitingScope can tell
     * whether it is read again afterward.
     */
    public void endVisit(WhileStatement node) {
      List list = (List) whileLoops.peek();
      if (list == null) {  //  Completely done if outside of method-declaration
        return;
      }

      Iterator iter = list.iterator();
      while (iter.hasNext()) {
        WhileLoopInfo info = (WhileLoopInfo) iter.next();
        if (info.statement == node) { //  Must have same identity (to avoid duplicate variables referenced on separate conditionals)
          VariableScope scope = currentScope.getScopeDefining(info.variable);
          // Resolved through the current scope at loop end, so the count includes the reads in the
          // loop condition and body.
          info.references = scope.getStateFor(info.variable).getReferencesCount();
          break;
        }
      }
    }

    /**
     * Marks the variable name; its identifier fills both the message argument and the resolution
     * parameter.
     */
    public void createNoInitializerViolation(SimpleName node) {
      int startIndex = node.getStartPosition();
      int endIndex = startIndex + node.getLength();

      AuditViolationImpl violation = new AuditViolationImpl(NOINITIALIZER_VIOLATION_ID, getContext(), startIndex, endIndex, new String[]{node.getIdentifier()});
      violation.setResolutionParameter("recommendationParam1", node.getIdentifier());
      addViolation(violation);
    }

    public void createConvertWhileToForViolation(WhileStatement node, SimpleName var) {
      int startIndex = node.getStartPosition();
      // Marks only the while keyword: a loop starting at offset 120 gets the range 120 to 125.
      int endIndex = startIndex + "while".length();  //$NON-NLS-1$

      AuditViolationImpl violation = new AuditViolationImpl(CONVERTWHILETOFOR_VIOLATION_ID, getContext(), startIndex, endIndex, new String[]{var.getIdentifier()});
      violation.setResolutionParameter("recommendationParam1", var.getIdentifier());
      addViolation(violation);
    }
  }

  /**
   * Candidate loop: the iterated variable, the statement, and the reference count taken when the
   * loop's visit ended.
   */
  private static class WhileLoopInfo {
    SimpleName variable;
    int references;
    WhileStatement statement;

    WhileLoopInfo(SimpleName var, WhileStatement stmt) {
      this.variable = var;
      statement = stmt;
      references = 0;
    }
  }
}
