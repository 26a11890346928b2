/*
 * Checks field references against two preferences. When one preference is on, the rule reports
 * instance fields named without an explicit receiver. When the other is on, it reports a "this."
 * prefix on a field that the current scope does not shadow. The rule owns both preferences and
 * creates a variable information assistant on the context. Each auditor reads both settings once
 * in its constructor and fetches that assistant. It visits simple names for the first check and
 * this expressions for the second, asking the assistant's current scope about shadowing. A missing
 * qualifier is reported with the text to insert, found by walking outward through enclosing
 * classes.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableScope;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.ThisExpression;

public class ExplicitThisUsageAuditRule extends CompilationUnitAuditRule {
  private static final String EXPLICIT_THIS_USAGE_ABSENT = ".explicitThisAbsent"; //$NON-NLS-1$
  private static final String EXPLICIT_THIS_USAGE_PRESENT = ".explicitThisPresent"; //$NON-NLS-1$

  public static class ExplicitThisUsageCodeAuditor extends AbstractCodeAuditor {
    /**
     * Both flags are copied from the preference store at construction, so a change made during an
     * analysis only affects auditors built later.
     */
    private boolean warnIfThisAbsent;
    private boolean warnIfThisPresent;
    private VariableInformationAssistant assistant;
    final ExplicitThisUsageAuditRule rule;

    public ExplicitThisUsageCodeAuditor(ExplicitThisUsageAuditRule rule, AnalysisContext context, AnalysisItem	analysisItem) {
      super(context, analysisItem);
      this.rule = rule;
      warnIfThisAbsent= rule.getExplicitThisUsageAbsent();
      warnIfThisPresent= rule.getExplicitThisUsagePresent();
      // This is the assistant that createAnalysisAssistants asks the same context to create,
      // looked up by the same class object.
      assistant = (VariableInformationAssistant) context.getAnalysisAssistant(ExplicitThisUsageAuditRule.variableInformationAssistantClass());
    }

    
     public boolean visit(SimpleName node) {
      if (warnIfThisAbsent && !node.isDeclaration()) {
        ASTNode parent= node.getParent();
        // A name that is the accessed part of a field access, a super field access or a qualified
        // name is skipped, because it already has an explicit receiver.
        if (!(parent instanceof FieldAccess) && !(parent instanceof SuperFieldAccess)
            && !(parent instanceof QualifiedName && ((QualifiedName)parent).getName() == node)) {
          // Only names resolving to a variable binding count; an unresolved name yields null and
          // is passed over. In "a.b" only "a" can be reported, since "b" is the name part of the
          // qualified name.
          IBinding binding= node.resolveBinding();
          if (binding instanceof IVariableBinding) {
            IVariableBinding variable= (IVariableBinding)binding;
            // Locals, parameters and static fields are not reported; only instance fields are.
            if (variable.isField() && !Modifier.isStatic(variable.getModifiers())) {
              int index= node.getStartPosition();
              // Start and end are both the name's start, a zero-length mark at the spot where the
              // qualifier text goes, for example "this." or "Outer.this.".
              AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.explicitThisUsage.absent", getContext(), index, index, AbstractAuditRule.EMPTY_PARAMETERS); //$NON-NLS-1$
              violation.setResolutionParameter("replacementText", getQualifier(ASTNodeUtilities.getEnclosingTypeBinding(node), variable.getDeclaringClass())); //$NON-NLS-1$
              addViolation(violation);
            }
          }
        }
      }
      return true;
    }
  
    
     public boolean visit(ThisExpression node) {
      // Qualified forms such as "Outer.this" are skipped. Only "this" as the receiver of a field
      // access counts, so in "this.run()" the parent is a method invocation and nothing is
      // reported.
      if (warnIfThisPresent && node.getQualifier() == null) {
        ASTNode parent= node.getParent();
        if (parent instanceof FieldAccess) {
          SimpleName fieldName= ((FieldAccess)parent).getName();
          
          VariableScope currentScope = assistant.getCurrentScope();
          // When the current scope shadows the field's name, "this." is needed to reach the field,
          // so it is not reported.
          if (! currentScope.shadowsField(fieldName)) {
            int startIndex= node.getStartPosition();              
            int endIndex; 
            try {
              String source= getCompilationUnit().getSource();
              // The range runs to just past the next dot, covering "this.": for "this.count" at
              // offset 40 the dot is at 44 and the end is 45. If the source cannot be read, only
              // the "this" keyword is covered.
              endIndex= source.indexOf(".", startIndex) + 1; //$NON-NLS-1$
            } catch (JavaModelException e) {
              endIndex= startIndex + node.getLength();
            }
            addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.explicitThisUsage.present", getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS)); //$NON-NLS-1$
          }
        }
      }
      return true;
    }
  
    @Override
    public void analysisEnded() {
      // Clears the reference so the auditor no longer holds the assistant once the analysis is
      // over.
      assistant = null;
    }
    
    /**
     * When the field comes from an enclosing class rather than the referencing class or its
     * supertypes, that enclosing class's simple name is added in front, for example
     * "Outer.this.". Otherwise the result is "this.".
     */
    private String getQualifier(ITypeBinding referencingClass, ITypeBinding declaringClass) {
      StringBuffer buffer= new StringBuffer();  
      ITypeBinding owner = referencingClass;
      // Erasures are compared so that type arguments on either class do not stop a match. If no
      // enclosing class matches, owner ends as null and the result is plain "this.".
      while (owner != null && !owner.getErasure().isSubTypeCompatible(declaringClass.getErasure())) {
        owner = owner.getDeclaringClass();
      }
      if (owner != null && owner != referencingClass) {
        buffer.append(owner.getName());
        buffer.append('.');
      }
      buffer.append("this."); //$NON-NLS-1$
      return buffer.toString();
    }
  }
  
  /**
   * The key is the rule's preference identifier followed by ".explicitThisAbsent". A default of
   * false is registered on every read, so a missing stored value reads as false.
   */
  public boolean getExplicitThisUsageAbsent() {
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(EXPLICIT_THIS_USAGE_ABSENT).toString();
    getPreferenceStore().setDefault(preferenceName, false);
    return getPreferenceStore().getBoolean(preferenceName);
  }

  /**
   * Writes the same key that getExplicitThisUsageAbsent reads.
   */
  public void setExplicitThisUsageAbsent(boolean required) {
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(EXPLICIT_THIS_USAGE_ABSENT).toString();
    getPreferenceStore().setValue(preferenceName, required);
  }

  /**
   * Same scheme with ".explicitThisPresent", but the default here is true, so this check is on
   * unless turned off.
   */
  public boolean getExplicitThisUsagePresent() {
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(EXPLICIT_THIS_USAGE_PRESENT).toString();
    getPreferenceStore().setDefault(preferenceName, true);
    return getPreferenceStore().getBoolean(preferenceName);
  }

  public void setExplicitThisUsagePresent(boolean required) {
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(EXPLICIT_THIS_USAGE_PRESENT).toString();
    getPreferenceStore().setValue(preferenceName, required);
  }

  @Override
  public boolean isEnabledByDefault() {
    return true;
  }

  private static Class variableInformationAssistantClass;
  /**
   * Loads the assistant class by name on first use and caches it in the static field. A missing
   * class is rethrown as NoClassDefFoundError.
   */
  protected static Class variableInformationAssistantClass() {
    if (variableInformationAssistantClass == null) {
      try {
        variableInformationAssistantClass= Class.forName("com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant");  //$NON-NLS-1$
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    return variableInformationAssistantClass;
  }

  @Override
  public void createAnalysisAssistants(AnalysisContext context) {
    context.createAnalysisAssistant(variableInformationAssistantClass());
  }

  @Override
  public boolean isAppropriateFor(AnalysisTargetType analysisTargetType) {
    if (analysisTargetType instanceof CompilationUnitAnalysisTargetType) {
      return true;
    }
    if (analysisTargetType instanceof JSPExpressionAnalysisTargetType) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isAppropriateFor(AnalysisTarget analysisTarget) {
    if (analysisTarget instanceof CompilationUnitAnalysisTarget) {
      return true;
    }
    if (analysisTarget instanceof JSPExpressionAnalysisTarget) {
      return true;
    }
    return false;
  }

  @Override
  public Analyzer createAnalyzer(AnalysisContext context) {
    return new ExplicitThisUsageCodeAuditor(this, context, this);
  }
}
