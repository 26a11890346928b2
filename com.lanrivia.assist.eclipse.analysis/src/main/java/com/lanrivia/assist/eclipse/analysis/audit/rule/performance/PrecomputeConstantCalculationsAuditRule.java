/*
 * Flags calls to `java.lang.Math` methods whose result can be known from a constant argument, and
 * suggests literal replacement text for them. A static map links each method signature to a
 * `ReplacementGenerator`. Some generators look the argument up in a table of exact values, and
 * others compute the result directly. The auditor handles each call in
 * `endVisit(MethodInvocation)`. JDT calls this after the call's children, so inner calls finish
 * first. It resolves the first argument to a constant, asks the generator for a `Replacement`,
 * keeps a pending violation, and stores the computed value so an enclosing call can build on it.
 * `endVisit(CompilationUnit)` then reports whatever violations are still pending.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.performance;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.ast.ExpressionUtilities;
import com.lanrivia.eclipse.analysis.utilities.ast.NumberLiteralUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * This class implements an audit rule to check for calculations with constant inputs
 * can be precomputed.
 * 
 */
public class PrecomputeConstantCalculationsAuditRule extends CompilationUnitAuditRule {
  
  private static final Double ZERO = new Double(0);
  /**
   * `Double.equals` tells -0.0 apart from 0.0, so `NEG_ZERO` and `ZERO` are separate map keys.
   * Each table that should match both signs needs both entries.
   */
  private static final Double NEG_ZERO = new Double(-0d);
  private static final Double ONE = new Double(1);
  private static final Double NEG_ONE = new Double(-1d);

  public PrecomputeConstantCalculationsAuditRule() {
    super();
  }

  // Set up a map of statically typed methods in Math that can be precomputed if the params
  // to the method are statically typed
  private static final Map precomputableMethods = new HashMap();
  static {
    // **REMEMBER** the class name is the VMname not the source name
    precomputableMethods.put("java.lang.Math.acos(D)", new PromotingReplacementGeneratorWithMap()
                                                          .add(NEG_ZERO, "(PI/2.0)", new Double(Math.PI / 2)) 
                                                          .add(ZERO, "(PI/2.0)", new Double(Math.PI / 2))
                                                          .add(ONE, "0.0", new Double(0))
                                                          .add(NEG_ONE, "PI", new Double(Math.PI)));

    // Each `add` stores an input value, the source text, and the resulting value. The text may
    // contain `PI`, which `makeViolation` later expands, and the value is what an enclosing call
    // sees as its argument.
    precomputableMethods.put("java.lang.Math.asin(D)", new PromotingReplacementGeneratorWithMap()
                                                          .add(NEG_ONE, "(-PI/2.0)", new Double(-Math.PI / 2))
                                                          .add(NEG_ZERO, "(-0.0)", NEG_ZERO)
                                                          .add(ZERO, "0.0", ZERO)
                                                          .add(ONE, "(PI/2.0)", new Double(Math.PI / 2)));
    
    precomputableMethods.put("java.lang.Math.atan(D)", new PromotingReplacementGeneratorWithMap()
                                                          .add(NEG_ONE, "(-PI/4.0)", new Double(-Math.PI / 4))
                                                          .add(NEG_ZERO, "(-0.0)", NEG_ZERO)
                                                          .add(ZERO, "0.0", ZERO)
                                                          .add(ONE, "(PI/4.0)", new Double(Math.PI / 4)));
    
    // Keys are compared as Doubles, so an int literal 90 is promoted to 90.0 and matches. For
    // example, `toRadians(90)` gives "(PI/2.0)", which is reported as "(Math.PI/2.0)" with the
    // value `Math.PI / 2`.
    precomputableMethods.put("java.lang.Math.toRadians(D)", new PromotingReplacementGeneratorWithMap()
                                                          .add(ZERO, "0.0", ZERO)
                                                          .add(NEG_ZERO, "(-0.0)", NEG_ZERO)
                                                          .add(new Double(90), "(PI/2.0)", new Double(Math.PI / 2))
                                                          .add(new Double(180), "PI", new Double(Math.PI))
                                                          .add(new Double(270), "((3.0/2.0)*PI)", new Double(3*Math.PI/2)));

    // These keys are computed doubles, so they match only an argument that resolves to exactly
    // that double. One example is the value stored for an inner `toRadians(90)`, which makes
    // `toDegrees(toRadians(90))` resolve to "90".
    precomputableMethods.put("java.lang.Math.toDegrees(D)", new PromotingReplacementGeneratorWithMap()
                                                          .add(ZERO, "0.0", ZERO)
                                                          .add(NEG_ZERO, "(-0.0)", NEG_ZERO)
                                                          .add(new Double(Math.PI / 2), "90", new Double(90))
                                                          .add(new Double(Math.PI), "180", new Double(180))
                                                          .add(new Double(3*Math.PI/2), "270", new Double(270)));
    
    // Both signs of zero and of one map to themselves, so `cbrt(-1)` gives "(-1.0)".
    precomputableMethods.put("java.lang.Math.cbrt(D)", new PromotingReplacementGeneratorWithMap()
                                                          .add(ZERO, "0.0", ZERO)
                                                          .add(NEG_ZERO, "(-0.0)", NEG_ZERO)
                                                          .add(ONE, "1.0", ONE)
                                                          .add(NEG_ONE, "(-1.0)", NEG_ONE));
    
    // As with `sin` and `tan`, the multiple-of-PI keys match only exact doubles, such as a value
    // stored for an inner call.
    precomputableMethods.put("java.lang.Math.cos(D)", new PromotingReplacementGeneratorWithMap()
        .add(NEG_ZERO, "1.0", ONE)
        .add(ZERO, "1.0", ONE)
        .add(new Double(Math.PI / 2), "0.0", ZERO)
        .add(new Double(Math.PI), "(-1.0)", NEG_ONE)
        .add(new Double(3 * Math.PI / 2), "0.0", ZERO));
    
    precomputableMethods.put("java.lang.Math.sin(D)", new PromotingReplacementGeneratorWithMap()
        .add(NEG_ZERO, "0.0", ZERO)
        .add(ZERO, "0.0", ZERO)
        .add(new Double(Math.PI / 2), "1.0", ONE)
        .add(new Double(Math.PI), "0.0", ZERO)
        .add(new Double(3 * Math.PI / 2), "(-1.0)", NEG_ONE));

    // Only zero and PI are listed here, so `tan(PI/2)` and other inputs are never precomputed.
    precomputableMethods.put("java.lang.Math.tan(D)", new PromotingReplacementGeneratorWithMap()
        .add(NEG_ZERO, "0.0", ZERO)
        .add(ZERO, "0.0", ZERO)
        .add(new Double(Math.PI), "0.0", ZERO));
    
    // The hyperbolic functions are precomputed only at zero, for either sign.
    precomputableMethods.put("java.lang.Math.cosh(D)", new PromotingReplacementGeneratorWithMap()
        .add(NEG_ZERO, "1.0", ONE)
        .add(ZERO, "1.0", ONE));
    
    precomputableMethods.put("java.lang.Math.sinh(D)", new PromotingReplacementGeneratorWithMap()
        .add(NEG_ZERO, "0.0", ZERO)
        .add(ZERO, "0.0", ZERO));
    
    precomputableMethods.put("java.lang.Math.tanh(D)", new PromotingReplacementGeneratorWithMap()
        .add(NEG_ZERO, "0.0", ZERO)
        .add(ZERO, "0.0", ZERO));
    
    // There is no `NEG_ZERO` entry, so `sqrt(-0.0)` finds no replacement.
    precomputableMethods.put("java.lang.Math.sqrt(D)", new PromotingReplacementGeneratorWithMap()
              .add(ZERO, "0.0", ZERO)
              .add(ONE, "1.0", ONE));
      
    // `exp(1)` gives the text "E", and `makeViolation` rewrites it to "Math.E" only when it is the
    // whole text.
    precomputableMethods.put("java.lang.Math.exp(D)", new PromotingReplacementGeneratorWithMap()
        .add(ZERO, "1.0", ONE)
          .add(ONE, "E", new Double(Math.E)));
      
    // Only `log(1)` and `log10(1)` are precomputed, both to "0.0".
    precomputableMethods.put("java.lang.Math.log(D)", new PromotingReplacementGeneratorWithMap()
              .add(ONE, "0.0", ZERO));
      
    precomputableMethods.put("java.lang.Math.log10(D)", new PromotingReplacementGeneratorWithMap()
              .add(ONE, "0.0", ZERO));
      
    // `expm1` keeps the sign of zero, so -0.0 maps to "(-0.0)".
    precomputableMethods.put("java.lang.Math.expm1(D)", new PromotingReplacementGeneratorWithMap()
        .add(NEG_ZERO, "(-0.0)", NEG_ZERO)
        .add(ZERO, "0.0", ZERO));

    // Only the first argument of the 2 argument pow method is looked up here; a zero base also
    // needs a positive exponent, which endVisit checks
    precomputableMethods.put("java.lang.Math.pow(D,D)", new PromotingReplacementGeneratorWithMap()
        .add(ONE, "1.0", ONE)
        .add(ZERO, "0.0", ZERO));
      
    // Check certain rounding operations on numbers ( round(double), round(float), ceil(double), floor(double), rint(double))
    ReplacementGenerator generator = new ReplacementGenerator(){

      // The type of the argument picks the overload. A Double goes to `round(double)`, giving a
      // Long, and a Float goes to `round(float)`, giving an Integer. For example, 2.5 gives "3"
      // with `Long` 3, and 2.5f gives "3" with `Integer` 3. An argument of any other type gives
      // null, so no replacement is made.
      public Replacement getReplacementFor(Object toReplace) {
        if (toReplace instanceof Double) {
          double value = ((Double) toReplace).doubleValue();
          return new Replacement(String.valueOf(Math.round(value)), new Long(Math.round(value)));
        }
        if (toReplace instanceof Float) {
          float value = ((Float) toReplace).floatValue();
          return new Replacement(String.valueOf(Math.round(value)), new Integer(Math.round(value)));
        }
        return null;
      }};
	// Both `round` signatures share one generator, and the `instanceof` checks choose the result
	// type.
	precomputableMethods.put("java.lang.Math.round(D)", generator);
    precomputableMethods.put("java.lang.Math.round(F)", generator);
    
    // Any Number is promoted to double before rounding. For example, `ceil(1.2)` gives the text
    // "2.0" and `Double` 2.0.
    generator = new ReplacementGenerator(){
      public Replacement getReplacementFor(Object toReplace) {
        if (toReplace instanceof Number) {
          double value = ((Number) toReplace).doubleValue();
          return new Replacement(String.valueOf(Math.ceil(value)), new Double(Math.ceil(value)));
        }
        return null;
      }};
    precomputableMethods.put("java.lang.Math.ceil(D)", generator);
    
    // Works the same way as `ceil`. For example, `floor(-1.5)` gives "-2.0".
    generator = new ReplacementGenerator(){
      public Replacement getReplacementFor(Object toReplace) {
        if (toReplace instanceof Number) {
          double value = ((Number) toReplace).doubleValue();
          return new Replacement(String.valueOf(Math.floor(value)), new Double(Math.floor(value)));
        }
        return null;
      }};
    precomputableMethods.put("java.lang.Math.floor(D)", generator);
      
    // `Math.rint` rounds halves to the even neighbour, so `rint(2.5)` gives "2.0", while
    // `round(2.5)` gives "3".
    generator = new ReplacementGenerator(){
        public Replacement getReplacementFor(Object toReplace) {
          if (toReplace instanceof Number) {
            double value = ((Number) toReplace).doubleValue();
            return new Replacement(String.valueOf(Math.rint(value)), new Double(Math.rint(value)));
          }
          return null;
        }};
        precomputableMethods.put("java.lang.Math.rint(D)", generator);
        
    // Common abs function
    generator = new ReplacementGenerator(){
      // The result keeps the argument's type so that an enclosing call sees the same kind of
      // value. A Float adds an "f" suffix to keep the text a float literal, so `abs(-1.5f)` gives
      // "1.5f". An Integer -3 gives "3".
      public Replacement getReplacementFor(Object toReplace) {
        if (toReplace instanceof Double) {
          double value = ((Double) toReplace).doubleValue();
          return new Replacement(String.valueOf(Math.abs(value)), new Double(Math.abs(value)));
        }
        if (toReplace instanceof Float) {
          float value = ((Float) toReplace).floatValue();
          return new Replacement(String.valueOf(Math.abs(value)) + "f", new Float(Math.abs(value)));
        }
        if (toReplace instanceof Integer) {
          int value = ((Integer) toReplace).intValue();
          return new Replacement(String.valueOf(Math.abs(value)), new Integer(Math.abs(value)));
        }
        if (toReplace instanceof Long) {
          long value = ((Long) toReplace).longValue();
          return new Replacement(String.valueOf(Math.abs(value)), new Long(Math.abs(value)));
        }
        return null;
      }};
    // All four `abs` signatures share this generator, which branches on the runtime type of the
    // resolved argument.
    precomputableMethods.put("java.lang.Math.abs(I)", generator);
    precomputableMethods.put("java.lang.Math.abs(D)", generator);
    precomputableMethods.put("java.lang.Math.abs(F)", generator);
    precomputableMethods.put("java.lang.Math.abs(J)", generator);
  }

  /**
   * Accepts both compilation-unit and JSP-expression target types, and rejects every other kind.
   */
  public boolean isAppropriateFor(AnalysisTargetType targetType) {
    if (!(targetType instanceof CompilationUnitAnalysisTargetType) && 
        !(targetType instanceof JSPExpressionAnalysisTargetType))
      return false;

    return true;
  }

  /**
   * This is the same test as the one above, applied to a concrete target instead of its type.
   */
  public boolean isAppropriateFor(AnalysisTarget target) {
    if (!(target instanceof CompilationUnitAnalysisTarget) && 
        !(target instanceof JSPExpressionAnalysisTarget))
      return false;
    return true;
  }


  /**
   * @see com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRule#getDefaultSeverity()
   */
  public int getDefaultSeverity() {
    return MEDIUM_SEVERITY;
  }

  public com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer createAnalyzer(AnalysisContext context) {
    // Each analysis gets a new auditor with empty maps. The rule itself is passed both as the rule
    // and as the analysis item.
    return new PrecomputeConstantCalculationsCodeAuditor(this, context, this);
  }

  /**
   * Simple static class to group precomputed replacement values.
   */
  public static class Replacement {
    /** The source code that can be used for precomputing this replacement. */
    public String source;
    /** The resolved value of the source code for comparison. */
    public Object value;
    
    /**
     * `source` may still contain `PI` or be "E", and `makeViolation` expands these. `value` feeds
     * `resolvedMethods` so that nested calls can chain.
     */
    public Replacement(String text, Object val) {
      this.source = text;
      this.value = val;
    }
  }
  
  /**
   * Returns null when no precomputed result exists for the given argument. This includes null and
   * non-numeric arguments.
   */
  private interface ReplacementGenerator {
    public Replacement getReplacementFor(Object toReplace);
  }

  /**
   * Simple ReplacementGenerator that uses a Map for the source-value to target replacements.
   */
  private static class PromotingReplacementGeneratorWithMap implements ReplacementGenerator {

    /**
     * Keys are the Double inputs passed to `add`, and values are the `Replacement` instances.
     */
    private Map replacements;

    public PromotingReplacementGeneratorWithMap() {
      replacements = new HashMap();
    }

    /**
     * Returns `this` so the static block can chain calls. Adding the same input again replaces the
     * earlier entry.
     */
    public PromotingReplacementGeneratorWithMap add(Object toReplace, String text, Object val) {
      replacements.put(toReplace, new Replacement(text, val));
      return this;
    }

    /* (non-Javadoc)
     * @see com.lanrivia.assist.eclipse.analysis.audit.rule.performance.PrecomputeConstantCalculationsAuditRule.ReplacementGenerator#getReplacementFor(java.lang.Object)
     */
    public Replacement getReplacementFor(Object toReplace) {
      // We target known values that fall into the range of type double so promote the available input value
      if (toReplace instanceof Number) {
        // Promotes any Number to a Double before the lookup. For example, `Integer` 1 becomes 1.0
        // and finds the `ONE` entry. Boolean, String, and Character arguments return null.
        return (Replacement) replacements.get(new Double(((Number) toReplace).doubleValue()));
      }
      return null;
    }
  }
  
  /**
   * Code auditor for this rule
   */
  public static class PrecomputeConstantCalculationsCodeAuditor extends AbstractCodeAuditor {

    /**
     * Maps each precomputed `MethodInvocation` node to its computed value. An enclosing call reads
     * this through `resolveSimpleConstantExpression`.
     */
    private Map resolvedMethods;
    /**
     * Maps call nodes to their pending violations. An entry is removed when an enclosing call is
     * also precomputed, so that only the outermost call is reported.
     */
    private Map possiblyViolatingMethods;
    final PrecomputeConstantCalculationsAuditRule rule;

    public PrecomputeConstantCalculationsCodeAuditor(PrecomputeConstantCalculationsAuditRule rule,
                                                     AnalysisContext context,
                                                     AnalysisItem analysisItem) {
      super(context, analysisItem);
      this.rule = rule;
      resolvedMethods = new HashMap();
      possiblyViolatingMethods = new HashMap();
    }

    /**
     * Cleans memory and adds found violations to analysis report.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.CompilationUnit)
     */
    public void endVisit(CompilationUnit cu) {
      // `resolvedMethods` is only needed while calls are being visited, so it is cleared once the
      // unit has been walked.
      resolvedMethods.clear();
      
      // Violations are added only here, after the whole unit has been visited. By then, inner
      // calls that were absorbed by an enclosing call have already been removed. The order follows
      // `HashMap` iteration.
      Iterator it = possiblyViolatingMethods.values().iterator();
      while (it.hasNext()) {
        addViolation((AuditViolationImpl) it.next());
      }
    }

    /**
     * This method is visited after every {@link MethodInvocation}. If we have
     * a call to a precomputable Math method, we check to see if the arguments
     * evaluate to simple values. If so, we see if the method applied to these
     * constants has an exact value.
     */
    public void endVisit(MethodInvocation node) {
      // Skips calls with no binding, calls not declared in `java.lang.Math`, and calls with no
      // arguments.
      IMethodBinding methodBind = node.resolveMethodBinding();
      if (methodBind != null && ITypeBindingUtilities.isType(methodBind.getDeclaringClass(), "java.lang.Math") &&
          node.arguments().size() > 0) {
        // The map keys use VM type codes, such as "java.lang.Math.abs(I)". A call is considered
        // only when the computed signature text exactly matches one of these keys.
        String sig = ASTNodeUtilities.computeSignature(methodBind);
        if (precomputableMethods.containsKey(sig)) {
          // Only the first argument is resolved. For every key except `pow`, that is the only
          // argument.
          Replacement rep = ((ReplacementGenerator) precomputableMethods.get(sig))
                                .getReplacementFor(resolveSimpleConstantExpression((Expression) node.arguments().get(0)));
          // A zero base gives zero only for a positive constant exponent. `pow(0, 2)` keeps the
          // replacement, but `pow(0, -1)`, `pow(0, x)` with a non-constant `x`, and a NaN exponent
          // all cancel it.
          if (rep != null && "java.lang.Math.pow(D,D)".equals(sig) && ZERO.equals(rep.value)) {
            Object exponent = resolveSimpleConstantExpression((Expression) node.arguments().get(1));
            if (!(exponent instanceof Number) || !(((Number) exponent).doubleValue() > 0)) {
              rep = null;
            }
          }
          if (rep != null) {
            // Withdraws the inner call's violation, using the unwrapped argument node as the key.
            // For example, in `Math.abs(Math.round(2.5))`, `round` is handled first and stores
            // `Long` 3. Then `abs` resolves 3 to "3", and only the `abs` call is reported.
            possiblyViolatingMethods.remove(ExpressionUtilities.unwrap((Expression) node.arguments().get(0)));
            possiblyViolatingMethods.put(node, makeViolation(node, rep.source));
            // Records the value so that a call enclosing this one can be precomputed in turn.
            resolvedMethods.put(node, rep.value);
          }     
        }
      }
    }

    private AuditViolationImpl makeViolation(MethodInvocation node, String replText) {
      // finalize the static field idiom so it gets replaced appropriately: Math.E and Math.PI
      replText = StringUtilities.replaceAll(replText, "PI", "Math.PI");
      replText = "E".equals(replText) ? "Math.E" : replText;
      
      // The violation spans the whole call. The original text and the replacement are passed as
      // message arguments and also stored as resolution parameters.
      String origText = getSource(node);
      AuditViolationImpl viol = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.precomputeConstantCalculations.found",
          getContext(), node.getStartPosition(), node.getStartPosition() + node.getLength(),
          new String[] {origText, replText});
      viol.setResolutionParameter("replacementText", replText);
      viol.setResolutionParameter("recommendationParam1", origText);
      viol.setResolutionParameter("recommendationParam2", replText);
      return viol;
    }

    // get the value most recently assigned to the variable
    private Object getValueOfConstantVar(SimpleName name) {
      if (name != null) {
        // Uses only the latest assignment found for the name. That is either an `Assignment`,
        // whose right-hand side is used, or a declaration fragment, whose initializer is used. Any
        // other node gives null.
        org.eclipse.jdt.core.dom.ASTNode lastAssigned = ASTNodeUtilities.getMostRecentAssignment(name);
        if (lastAssigned instanceof org.eclipse.jdt.core.dom.Assignment) {
          // The right-hand side is resolved recursively, so a chain such as `a = b` with `b = 2`
          // resolves to 2 if each step is a constant expression.
          return resolveSimpleConstantExpression(((org.eclipse.jdt.core.dom.Assignment) lastAssigned).getRightHandSide());
        }
        if (lastAssigned instanceof org.eclipse.jdt.core.dom.VariableDeclarationFragment) {
          return resolveSimpleConstantExpression(((org.eclipse.jdt.core.dom.VariableDeclarationFragment) lastAssigned).getInitializer());
        }
      }
      return null;
    }
    
    // returns the String, primitive (auto boxed), or other simple value if expression is be a constant expression
    private Object resolveSimpleConstantExpression(Expression ex) {
      // Unwraps the expression first so that the node checked below, and used as a map key, is the
      // inner expression.
      ex = ExpressionUtilities.unwrap(ex);
      if (ex == null)  return null;

      // test what type of expression we are working with
      if (ex instanceof MethodInvocation) {
        // The inner call's own violation is withdrawn only when the enclosing call is precomputed.
        // Its value is null unless it was precomputed.
        return resolvedMethods.get(ex);
      } else if (ex instanceof org.eclipse.jdt.core.dom.FieldAccess &&
          ExpressionUtilities.isConstantExpression(ex)) {
        // Field accesses and qualified names are resolved through their simple name, and only when
        // they count as constant expressions.
        return getValueOfConstantVar(((org.eclipse.jdt.core.dom.FieldAccess) ex).getName());
      } else if (ex instanceof org.eclipse.jdt.core.dom.SimpleName &&
          ExpressionUtilities.isConstantExpression(ex)) {  
        return getValueOfConstantVar((org.eclipse.jdt.core.dom.SimpleName) ex);
      } else if (ex instanceof org.eclipse.jdt.core.dom.QualifiedName &&
          ExpressionUtilities.isConstantExpression(ex)) {
        return getValueOfConstantVar(((org.eclipse.jdt.core.dom.QualifiedName) ex).getName());
      } else if (ex instanceof org.eclipse.jdt.core.dom.BooleanLiteral) {
          // Literals are returned as boxed values. Only numeric ones lead to replacements, since
          // every generator tests for Number.
          return new Boolean(((org.eclipse.jdt.core.dom.BooleanLiteral) ex).booleanValue()); 
      } else if (ex instanceof org.eclipse.jdt.core.dom.StringLiteral) {
        return ((org.eclipse.jdt.core.dom.StringLiteral) ex).getLiteralValue(); 
      } else if (ex instanceof org.eclipse.jdt.core.dom.CharacterLiteral) {
        return new Character(((org.eclipse.jdt.core.dom.CharacterLiteral) ex).charValue());
      } else if (ex instanceof org.eclipse.jdt.core.dom.NumberLiteral) {   
        // The boxed type depends on the literal, so the generators' `instanceof` checks see Float,
        // Double, Integer, or Long as written.
        return NumberLiteralUtilities.literalValue((org.eclipse.jdt.core.dom.NumberLiteral) ex);
      } else if (ex instanceof org.eclipse.jdt.core.dom.PrefixExpression) { 
        // Only a plus or minus applied directly to a number literal is resolved. Any other
        // operator or operand gives null.
        org.eclipse.jdt.core.dom.PrefixExpression.Operator op = ((org.eclipse.jdt.core.dom.PrefixExpression) ex).getOperator();
        if (((org.eclipse.jdt.core.dom.PrefixExpression) ex).getOperand() instanceof org.eclipse.jdt.core.dom.NumberLiteral) {
          if (op == org.eclipse.jdt.core.dom.PrefixExpression.Operator.MINUS) {
            // A float literal keeps its type, so abs(-1.5f) is replaced by a float literal.
            Number literal = NumberLiteralUtilities.literalValue((org.eclipse.jdt.core.dom.NumberLiteral) ((org.eclipse.jdt.core.dom.PrefixExpression) ex).getOperand());
            if (literal instanceof Float) return new Float(-literal.floatValue());
            try {
              // The source includes the minus sign. Parsing stops at the first character it cannot
              // use, so "-1.5d" yields -1.5. The result is a Long when the text is integral and a
              // Double otherwise.
              return numParser.parse(getSource(ex));
            } catch (ParseException p) {
              // ignore
            } 
          } else if (op == org.eclipse.jdt.core.dom.PrefixExpression.Operator.PLUS) {
            // Unary plus has no effect, so `+2` resolves the same way as `2`.
            return resolveSimpleConstantExpression(((org.eclipse.jdt.core.dom.PrefixExpression) ex).getOperand());
          }
        }
      }   
      // else its too complex to compute
      return null;
    }
  }
  
  /**
   * Uses the US locale so that "." is always read as the decimal point, whatever the default
   * locale is.
   */
  private static final NumberFormat numParser = NumberFormat.getInstance(Locale.US);
}
