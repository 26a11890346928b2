package com.lanrivia.assist.eclipse.analysis.audit.rule.semanticErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.Type;

/**
 * Attempts to find where the java.util.Collection.toArray(Object[]) routine is used where the parameter
 * does not make sense.
 * <p>
 * Some examples of problems this detects are: 
 * <ul>
 *   <li>an explicit cast is used on the result of toArray when no array is passed
 *       to toArray.
 *   <li>The array of objects passed to toArray are of different types than what the return value of toArray
 *       is cast to
 * </ul> 
 */
public class InconsistentConversionUsingToArrayAuditRule extends CompilationUnitAuditRule
{
   /** The descriptor for detecting calls to toArray() */
   private static final MethodDescriptor TOARRAY_DESCRIPTOR = new MethodDescriptor("java.util.Collection.toArray");
   
   @Override
   public boolean isAppropriateFor(AnalysisTargetType targetType)
   {
      // We will analyze compilation units, or compilation units within a JSP
      if ((targetType instanceof CompilationUnitAnalysisTargetType) ||
          (targetType instanceof JSPExpressionAnalysisTargetType))
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   @Override
   public boolean isAppropriateFor(AnalysisTarget target)
   {
      // We will analyze compilation units, or compilation units within a JSP
      if ((target instanceof CompilationUnitAnalysisTarget) ||
          (target instanceof JSPExpressionAnalysisTarget))
      {
         return true;
      }
      else
      {
         return false;
      }
   }
  
   @Override
   public Analyzer createAnalyzer(AnalysisContext context)
   {
      return new InconsistentConversionUsingToArrayCodeAuditor(this, context, this);
   }

   /**
    * An auditor that finds where a call to java.util.Collection.toArray(Object[]) if the parameter
    * and the result of the call are incompatible in some way.
    */
   public static class InconsistentConversionUsingToArrayCodeAuditor extends AbstractCodeAuditor
   {
      /** The id of this rule */
      private static final String RULE_ID = "com.lanrivia.assist.eclipse.audit.inconsistentConversionUsingToArray";
      
      /** The flag for the violation id for when the cast and parameter don't agree */
      private static final String BAD_CAST = ".badCast";
      /** The flag for the violation id for when no parameter is passed to toArray */
      private static final String NO_PARAMETER = ".noParameter";
      
      /** A key for a resolution param, specifying which expression to fix */
      private static final String FIX_CAST=".fixCast";
      /** A key for a resolution param, specifying which expression to fix */
      private static final String FIX_PARAM=".fixParameter";
      
      final InconsistentConversionUsingToArrayAuditRule rule;
      
      /**
       * Constructor.
       * @param rule the audit rule this code auditor goes with.
       * @param context allows access to code being analyzed
       * @param item the rule (user item) running the analysis
       */
      public InconsistentConversionUsingToArrayCodeAuditor(InconsistentConversionUsingToArrayAuditRule rule, 
                                              AnalysisContext context, AnalysisItem item)
      {
         super(context, item);
         this.rule = rule;
      }
      
      /**
       * {@inheritDoc}
       */
      @Override
      public boolean visit(MethodInvocation node)
      {
         final IMethodBinding methodBind = node.resolveMethodBinding();         
         // Skips enclosing parentheses, so (String[]) (list.toArray()) still counts as a cast of
         // the toArray result.
         final ASTNode parentExpression = getFirstNonParenParent(node);
         /*
          * What to look for is:
          * 1. something calling toArray with a cast expression as the result.
          * 2. toArray having no parameter
          * 3. toArray calling a parameter (which is an array) whose static type is different
          *    than the result of toArray.
          */         
         if (TOARRAY_DESCRIPTOR.isIncluded(methodBind) && 
             ((parentExpression instanceof CastExpression)))
         {
            // Only a toArray call whose result is cast is examined. A call whose result is
            // assigned without a cast is never reported.
            final Expression parameter = getParameterArray(node);
            // Null means toArray was called with no argument, because getParameterArray returns
            // null unless there is exactly one argument.
            if (parameter == null && ((CastExpression)parentExpression).getType() instanceof ArrayType)
            {
               addViolation(makeNoParameterViolation(node, (CastExpression)parentExpression));
            }
            else if (parameter instanceof ArrayCreation &&
                     !ITypeBindingUtilities.isTypeOrSubtype(parameter.resolveTypeBinding(), 
                                                            ((CastExpression)parentExpression).resolveTypeBinding()))
            {
                // Reported only when the argument is an array creation, e.g. (String[])
                // list.toArray(new Object[0]), where Object[] is not String[] or a subtype of it.
                // A variable passed as the argument is never reported.
                addViolation(makeBadCastViolation(node, (CastExpression)parentExpression, (ArrayCreation)parameter));            
            }
         }

         return true;
      }
      
      private ASTNode getFirstNonParenParent(ASTNode node)
      {
         // Climbs through any depth of nested parentheses and returns the first ancestor that is
         // not one.
         while (node.getParent() instanceof ParenthesizedExpression)
         {
            node = node.getParent();
         }
         return node.getParent();
      }
      
      /**
       * Get the parameter array that is passed in to Collection.toArray(Object[]).
       * @param node A method call.
       * @return the parameter passed.
       */
      private Expression getParameterArray(MethodInvocation node)
      {
         // Exactly one argument is required. A call with no arguments yields null, which visit
         // reports as the missing-parameter case.
         if (node.arguments().size() == 1)
         {
            return ASTNodeUtilities.unwrap((Expression)node.arguments().get(0));
         }
         else
         {
            return null;
         }
      }
      
      /**
       * Given a cast expression whose underlying expression is a call to toArray,
       * get the appropriate parameter to pass to the toArray call.
       * @param node The node to fix.
       * @param ex The cast whose array type we need to use to fix node.
       * @return The source for the fixed call to toArray.
       */
      private String getProperParameter(MethodInvocation node, CastExpression ex)
      {
         // Example: for (String[]) list.toArray() this builds "new String[list.size()]", sizing
         // the array from the collection's own size.
         return "new " + getParamArrayType(ex) + "[" + getSource(node.getExpression()) + ".size()]";
      }
      
      /**
       * Get the underlying type in the array parameter for the cast expression.
       * @param ex the cast to an array type
       * @return the source of the array's component type
       */
      private String getParamArrayType(CastExpression ex)
      {
         // Requires the cast type to be an array type. For String[] this returns the source
         // "String".
         return getSource((Type)((ArrayType)ex.getType()).getComponentType());
      }
      
      /**
       * Returns the violation for the case where no parameter was passed to toArray
       * @param node The node containing toArray.
       * @param ex The CastExpression containing the call. 
       * @return the violation.
       */
      private AuditViolationImpl makeNoParameterViolation(MethodInvocation node, CastExpression ex)
      {         
         node.arguments();
         // the call has no arguments, so the last "(" is the one opening the toArray argument list
         int replacementStartPosition = node.getStartPosition() + getSource(node).lastIndexOf("(") + 1;
         // End offsets here are inclusive. For "list.toArray()" starting at 100, start is
         // 100+12+1=113 and end is 100-1+13=112, an empty span where the new argument is inserted.
         int replacementEndPosition = node.getStartPosition() - 1 + getSource(node).lastIndexOf(")");

         String replacement = getProperParameter(node, ex);
         // The violation highlights the whole cast, and its message is given the cast type's
         // source.
         AuditViolationImpl violation = new AuditViolationImpl(RULE_ID + NO_PARAMETER,
                                                               getContext(), 
                                                               ex.getStartPosition(), 
                                                               ex.getStartPosition() + ex.getLength(),
                                                               new String[] {getSource(ex.getType())});
         
         // The same generated text serves both as the displayed recommendation and as the inserted
         // replacement.
         violation.setResolutionParameter("recommendationParam1", replacement);
         violation.setResolutionParameter("replacementText", replacement);
         violation.setResolutionParameter("replacementStart", new Integer(replacementStartPosition));
         violation.setResolutionParameter("replacementEnd", new Integer(replacementEndPosition));
         
         return violation;
      }
      
      /**
       * Returns the violation for the case where the type of the array passed to toArray
       * differs from the type the result is cast to
       * @param node The node containing toArray.
       * @param cast The CastExpression containing the call. 
       * @param param The parameter passed to toArray. 
       * @return the violation.
       */
      private AuditViolationImpl makeBadCastViolation(MethodInvocation node, 
                                                      CastExpression cast, ArrayCreation param)
      {
         // Both component types are read from source, e.g. String from the cast (String[]) and
         // Object from new Object[n].
         final Type castType = (Type)((ArrayType)cast.getType()).getComponentType();
         final Type paramType = param.getType().getComponentType();
         final String castTypeName = getSource((Type)castType);
         final String paramTypeName = getSource((Type)paramType);
         final AuditViolationImpl violation = new AuditViolationImpl(RULE_ID + BAD_CAST,
                                                                    getContext(), 
                                                                    cast.getStartPosition(), 
                                                                    cast.getStartPosition() + 
                                                                       cast.getLength(),
                                                                    new String[] {paramTypeName, castTypeName});
      
         violation.setResolutionParameter("recommendationParam1", paramTypeName);
         violation.setResolutionParameter("recommendationParam2", castTypeName);
                  
         // FIX_PARAM rewrites the created array's component type to the cast's. FIX_CAST below
         // does the reverse. The two are alternative fixes for the same violation.
         violation.setResolutionParameter(RULE_ID + BAD_CAST + FIX_PARAM + ".replacementText", castTypeName);
         violation.setResolutionParameter(RULE_ID + BAD_CAST + FIX_PARAM + ".replacementStart", 
                                          new Integer(paramType.getStartPosition()));
         // The end is inclusive: a type at offset 200 with length 6 ends at 205.
         violation.setResolutionParameter(RULE_ID + BAD_CAST + FIX_PARAM + ".replacementEnd", 
                                          new Integer(paramType.getStartPosition() + 
                                                      paramType.getLength() - 1));

         violation.setResolutionParameter(RULE_ID + BAD_CAST + FIX_CAST + ".replacementText", paramTypeName);
         violation.setResolutionParameter(RULE_ID + BAD_CAST + FIX_CAST + ".replacementStart", 
                                          new Integer(castType.getStartPosition()));
         violation.setResolutionParameter(RULE_ID + BAD_CAST + FIX_CAST + ".replacementEnd", 
                                          new Integer(castType.getStartPosition() + 
                                                      castType.getLength() - 1));
         return violation;
      }
   }
}
