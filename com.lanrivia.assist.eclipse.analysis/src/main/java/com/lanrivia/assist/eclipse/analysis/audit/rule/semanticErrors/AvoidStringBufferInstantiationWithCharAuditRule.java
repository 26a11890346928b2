package com.lanrivia.assist.eclipse.analysis.audit.rule.semanticErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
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

import java.util.List;

import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Check for usage of the StringBuffer and StringBuilder single char constructors.
 *
 * The StringBuffer class (and StringBuilder) has a constructor which takes an int parameter
 * as well as a constructor with the String type parameter.  The common mistake (or attempt to
 * to save some object allocation by type conversion) is to pass a char as an argument.  The char
 * cannot convert to a String, so instead it can be silently converted to an int (the char is used
 * to determine the initial capacity of the StringBuffer).
 *
 * A good rule to prevent this across methods and constructors is to avoid using char literals
 * whereever String values can be used: like in the StringBuffer and StringBuilder constructors.
 *
 * References:
 * - J2SE API StringBuffer Documentation
 * - J2SE API StringBuilder Documentation
 */
public class AvoidStringBufferInstantiationWithCharAuditRule extends CompilationUnitAuditRule {

  /**
   * @see AbstractAuditRule#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
   */
  public boolean isAppropriateFor(AnalysisTargetType targetType) {
    if ((targetType instanceof CompilationUnitAnalysisTargetType) || (targetType instanceof JSPExpressionAnalysisTargetType)) {
      return true;
    }
    return false;
  }

  /**
   * @see AbstractAuditRule#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
   */
  public boolean isAppropriateFor(AnalysisTarget target) {
    if ((target instanceof CompilationUnitAnalysisTarget) || (target instanceof JSPExpressionAnalysisTarget)) {
      return true;
    }
    return false;
  }

  /**
   * @see AbstractAuditRule#createAnalyzer(AnalysisContext)
   */
  public Analyzer createAnalyzer(AnalysisContext context) {
    return new AvoidStringBufferInstantiationWithCharCodeAuditor(this, context, this);
  }

  /**
   * Visitor code auditor that reports StringBuffer and StringBuilder instantiations with a single
   * char literal argument.
   */
  public static class AvoidStringBufferInstantiationWithCharCodeAuditor extends AbstractCodeAuditor {

    final AvoidStringBufferInstantiationWithCharAuditRule auditRule;

    /**
     * Create a new code auditor.
     *
     * @param context  The analysis context in which the analyzer is used.
     * @param analysisItem  The analysis item the analyzer was created for.
     */
    public AvoidStringBufferInstantiationWithCharCodeAuditor(AvoidStringBufferInstantiationWithCharAuditRule rule, AnalysisContext context,
        AnalysisItem analysisItem) {
      super(context, analysisItem);
      auditRule = rule;
    }

    public boolean visit(ClassInstanceCreation node) {

      // Get the type of the ClassInstanceCreation: StringBuffer or StringBuilder
      ITypeBinding t = node.resolveTypeBinding();
      // Subtypes of either class also match; every other created type is skipped.
      if (!ITypeBindingUtilities.isTypeOrSubtype(t, "java.lang", "StringBuffer") && !ITypeBindingUtilities.isTypeOrSubtype(t, "java.lang", "StringBuilder")) {
        return true;
      }

      List args = node.arguments();
      // Only a single-argument constructor can take the char as its capacity, so other argument
      // counts are skipped.
      if (args.size() != 1) {
        return true;
      }

      Expression e = (Expression)node.arguments().get(0);
      // Only a char literal is reported; a char variable or any other char expression is not.
      if (e instanceof CharacterLiteral) {
        // Select the entire expression for the update.
        int position = node.getStartPosition();
        int length = position + node.getLength();
        int argPosition = e.getStartPosition();
        // This is the offset of the argument's last character, not an exclusive end: a literal 'a'
        // at offset 30 spans 30 to 32, so the replacement ends at 32. The violation's own end
        // offset above is exclusive.
        int argLength = argPosition + e.getLength() - 1;

        // Create a string from the char literal by stripping off the single quotes and adding
        // double quotes.
        String value = ((CharacterLiteral)e).getEscapedValue();
        // The escaped value keeps escape sequences, which are also valid inside a string literal;
        // for example, '\n' gives \n and 'a' gives a.
        value = value.substring(1, value.length() - 1);
        // An unescaped double quote must be escaped inside a string literal.
        if (value.equals("\"")) {
          value = "\\\"";
        }

        // The created type's name is the message parameter, so subtypes are named as themselves.
        AuditViolationImpl av = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.avoidStringBufferInstantiationWithChar.charLiteral", getContext(), position, length, new String[] { t.getName() });
        av.setResolutionParameter("replacementStart", new Integer(argPosition));
        av.setResolutionParameter("replacementEnd", new Integer(argLength));
        av.setResolutionParameter("replacementText", new StringBuffer("\"").append(value).append("\"").toString());
        addViolation(av);
      }
      return true;
    }
  }
}
