/*
 * Flags instance methods that could be declared static, and offers a fix that inserts the static
 * keyword. The rule analyses only compilation units and JSP declarations, and hands each target to
 * a visitor that keeps two stacks: one holds an exemption flag for each enclosing type, the other
 * a "can be static" flag for each enclosing method. Entering a method pushes a candidate flag, and
 * any use of instance state inside it clears the top flag. Leaving the method pops the flag and
 * reports a violation if it is still set. An optional preference makes types matched by the rule's
 * type list exempt.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithTypeList;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;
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
import com.lanrivia.assist.eclipse.core.util.BooleanStack;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class MethodShouldBeStaticAuditRule extends AuditRuleWithTypeList
{
  /**
   * Appended to the rule's preference identifier to form the key of the boolean that turns
   * type-list exemption on.
   */
  protected static final String USE_EXEMPT_CLASSES_PREFERENCE_SUFFIX = ".useExemptClasses";

  public boolean getUseExemptClasses()
  {
    final String preferenceName = getPreferenceIdentifier() + USE_EXEMPT_CLASSES_PREFERENCE_SUFFIX;
    // The default is registered on every read, so an unset preference reads as false and the type
    // list is ignored until the user enables it.
    getPreferenceStore().setDefault(preferenceName, false);
    return getPreferenceStore().getBoolean(preferenceName);
  }

  public void setUseExemptClasses(boolean useExemptClasses)
  {
    final String preferenceName = getPreferenceIdentifier() + USE_EXEMPT_CLASSES_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceName, useExemptClasses);
  }

  public TypeInfo[] getDefaultTypes()
  {
    // The default exemption list holds one entry, the JUnit TestCase class.
    return new TypeInfo[] {
      new TypeInfo("junit.framework.TestCase", true) //$NON-NLS-1$
    };
  }
  
  public boolean isAppropriateFor(AnalysisTargetType targetType)
  {
    // Only compilation-unit and JSP-declaration target types are accepted; every other type gets
    // false, and the target check below follows the same rule.
    if (!(targetType instanceof CompilationUnitAnalysisTargetType) &&
        !(targetType instanceof JSPDeclarationAnalysisTargetType))
    {
      return false;
    }
    return true;
  }
  
  public boolean isAppropriateFor(AnalysisTarget target)
  {
    if (!(target instanceof CompilationUnitAnalysisTarget) && 
        !(target instanceof JSPDeclarationAnalysisTarget))
    {
      return false;
    }
    return true;
  }

  public Analyzer createAnalyzer(AnalysisContext context)
  {
    // The rule is passed twice: as the rule the visitor asks for preferences and type matches, and
    // as the analysis item.
    return new MethodShouldBeStaticCodeAuditor(this, context, this);
  }

  public static class MethodShouldBeStaticCodeAuditor extends AbstractCodeAuditor
  {
    /**
     * One entry for each method declaration being visited, innermost on top; an entry stays true
     * while nothing seen so far in that method's body needs an instance.
     */
    private BooleanStack canBeStatic;
    /**
     * One entry for each enclosing type, innermost on top; true means methods declared directly in
     * that type are never reported.
     */
    private BooleanStack isTypeExempt;
    
    final MethodShouldBeStaticAuditRule rule;

    public MethodShouldBeStaticCodeAuditor(MethodShouldBeStaticAuditRule rule, AnalysisContext context, AnalysisItem item)
    {
      super(context, item);
      this.rule = rule;
      this.isTypeExempt = new BooleanStack();
      this.canBeStatic = new BooleanStack();
      // This base entry lets peek answer false for a method visited before any type declaration
      // has pushed its own entry.
      this.isTypeExempt.push(false);
    }

    public boolean visit(AnnotationTypeDeclaration node)
    {
      this.isTypeExempt.push(true /* Annotation types are always exempt */);
      return true;
    }

    /**
     * Each type visit pushes exactly one entry and its matching endVisit pops it, so the top
     * always belongs to the innermost type.
     */
    public void endVisit(AnnotationTypeDeclaration node)
    {
      this.isTypeExempt.pop();
    }

    public boolean visit(AnonymousClassDeclaration node)
    {
      this.isTypeExempt.push(true /* Anonymous types are always exempt */);
      return true;
    }

    public void endVisit(AnonymousClassDeclaration node)
    {
      this.isTypeExempt.pop();
    }

    public boolean visit(EnumDeclaration node)
    {
      // Enums are checked like ordinary classes whatever the preference says, because the type
      // list is consulted only for class declarations.
      this.isTypeExempt.push(false);
      return true;
    }

    public void endVisit(EnumDeclaration node)
    {
      this.isTypeExempt.pop();
    }

    public boolean visit(MethodDeclaration node)
    {
      final int modifiers = node.getModifiers();
      // A method starts as a candidate only if its type is not exempt and it is not a constructor,
      // abstract, already static or an override of an inherited method. The flag is pushed in
      // every case, as false when any test fails, so that endVisit can always pop.
      this.canBeStatic.push(!this.isTypeExempt.peek() &&
                            !node.isConstructor() &&
                            !Modifier.isAbstract(modifiers) &&
                            !Modifier.isStatic(modifiers) &&
                            !ASTNodeUtilities.overridesMethod(node.resolveBinding()));
      return true;
    }

    public void endVisit(MethodDeclaration node)
    {
      // This is the flag this method pushed; nested methods in anonymous or local classes push and
      // pop their own, so uses inside them clear only their own entries.
      final boolean shouldBeStatic = this.canBeStatic.pop();
      if (shouldBeStatic)
      {
        final SimpleName name = node.getName();
        int startIndex = name.getStartPosition();
        // The violation spans the method name; for example, a name starting at offset 120 with
        // length 3 marks 120 to 123.
        final int endIndex = startIndex + name.getLength();
        final AuditViolationImpl violation = new AuditViolationImpl(
          "com.lanrivia.assist.eclipse.audit.methodShouldBeStatic.notStatic",
          getContext(),
          startIndex,
          endIndex,
          AbstractAuditRule.EMPTY_PARAMETERS);
        
        // The fix inserts the keyword at the end of the visibility modifier: for "public void f()"
        // the text " static" goes right after "public", giving "public static void f()". With no
        // modifier the range is empty, and "static " puts the space before the text that follows.
        final CharacterRange range = getRangeOfVisibilityModifier(node);
        startIndex = range.getEndIndex();
        violation.setResolutionParameter("replacementStart", new Integer(startIndex));
        violation.setResolutionParameter("replacementEnd", new Integer(startIndex - 1));
        violation.setResolutionParameter("replacementText", range.isEmpty() ? "static " : " static");
        addViolation(violation);
      }
    }

    public boolean visit(MethodInvocation node)
    {
      // A size of zero means the code is outside any method body, for example in a field
      // initializer, so there is no flag to clear.
      if (this.canBeStatic.size() > 0)
      {
        final IMethodBinding method = node.resolveMethodBinding();
        // Only a resolved call to a non-static method whose declaring class is the innermost
        // enclosing type counts as instance use, compared by binding identity; static calls and
        // calls to methods of other types leave the flag alone.
        if (method != null && !Flags.isStatic(method.getModifiers()) && method.getDeclaringClass() == ASTNodeUtilities.getEnclosingTypeBinding(node))
        {
          this.canBeStatic.replaceTop(false);
        }
      }
      return true;
    }

    public boolean visit(FieldAccess node)
    {
      if (this.canBeStatic.size() > 0)
      {
        final ASTNode parent = node.getParent();
        // Only an access whose parent is not itself a field access is examined, and it clears the
        // flag only when its target is this, as in this.count.
        if (!(parent instanceof FieldAccess))
        {
          if (node.getExpression() instanceof ThisExpression)
          {
            this.canBeStatic.replaceTop(false);
          }
        }
      }
      return true;
    }

    public boolean visit(QualifiedName node)
    {
      if (this.canBeStatic.size() > 0)
      {
        final ASTNode parent = node.getParent();
        // Names nested inside a larger qualified name or a field access are skipped, so only the
        // full name is resolved; if it denotes a non-static field, the method stops being a
        // candidate.
        if (!(parent instanceof QualifiedName) && !(parent instanceof FieldAccess))
        {
          final IBinding binding = node.resolveBinding();
          if (binding instanceof IVariableBinding)
          {
            final IVariableBinding variable = (IVariableBinding) binding;
            if (variable.isField() && !Flags.isStatic(variable.getModifiers()))
            {
              this.canBeStatic.replaceTop(false);
            }
          }
        }
      }
      return true;
    }

    public boolean visit(ThisExpression node)
    {
      if (this.canBeStatic.size() > 0)
      {
        // Any explicit this expression means the body refers to an instance.
        this.canBeStatic.replaceTop(false);
      }
      return true;
    }

    public boolean visit(TypeDeclaration node)
    {
      if (node.isInterface())
      {
        this.isTypeExempt.push(true /* Interface types are always exempt */);
      }
      else if (rule.getUseExemptClasses())
      {
        this.isTypeExempt.push(rule.getIncludingType(node.resolveBinding()) != null /* Exempt types are set by the rule */);
      }
      else
      {
        this.isTypeExempt.push(false);
      }
      return true;
    }

    public void endVisit(TypeDeclaration node)
    {
      this.isTypeExempt.pop();
    }

    public boolean visit(SimpleName node)
    {
      if (this.canBeStatic.size() > 0)
      {
        final ASTNode parent = node.getParent();
        // A bare name that resolves to a non-static field, such as count used alone, means the
        // body reads or writes instance state; names that are parts of qualified names or field
        // accesses are left to those visitors.
        if (!(parent instanceof QualifiedName) && !(parent instanceof FieldAccess))
        {
          final IBinding binding = node.resolveBinding();
          if (binding instanceof IVariableBinding)
          {
            final IVariableBinding variable = (IVariableBinding) binding;
            if (variable.isField() && !Flags.isStatic(variable.getModifiers()))
            {
              this.canBeStatic.replaceTop(false);
            }
          }
        }
      }
      return true;
    }
  }
}
