package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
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
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;

/**
 * This rule operates on <code>InfixExpression</code>s and flags divison operations where the
 * numerator and/or divisor is an integer and the destination of the result is a <code>float</code>
 * or <code>double</code>.  This type of operation actually results in truncation of the result of
 * the calculation which is then placed into the floating point result.  The solution is to convert
 * the <code>int</code> value(s) before the divison.
 */
public class IntegerDivisionInFloatingPointExpressionAuditRule extends CompilationUnitAuditRule
{
   public Analyzer createAnalyzer( AnalysisContext context )
   {
      return new IntegerDivisionInFloatingPointExpressionCodeAuditor( this, context, this );
   }

   /**
    * This rule is disabled by default.
    */
   public boolean isEnabledByDefault()
   {
      return false;
   }

   public int getDefaultSeverity()
   {
      return MEDIUM_SEVERITY;
   }

   public boolean isAppropriateFor( AnalysisTargetType targetType )
   {
      if( !(targetType instanceof CompilationUnitAnalysisTargetType)
            && !(targetType instanceof JSPExpressionAnalysisTargetType) )
      {
         return false;
      }
      return true;
   }

   public boolean isAppropriateFor( AnalysisTarget target )
   {
      if( !(target instanceof CompilationUnitAnalysisTarget)
            && !(target instanceof JSPExpressionAnalysisTarget) )
      {
         return false;
      }
      return true;
   }

   // ==============================================================================================
   //
   // CodeAuditor Class
   //
   // ==============================================================================================

   public static class IntegerDivisionInFloatingPointExpressionCodeAuditor extends AbstractCodeAuditor
   {
      final IntegerDivisionInFloatingPointExpressionAuditRule rule;

      public IntegerDivisionInFloatingPointExpressionCodeAuditor( IntegerDivisionInFloatingPointExpressionAuditRule rule, AnalysisContext context,
                                                                  AnalysisItem item )
      {
         super( context, item );
         this.rule=rule;
      }

      public boolean visit( InfixExpression node )
      {
         // Only '/' is checked; '%' is never reported.
         if( node.getOperator()==InfixExpression.Operator.DIVIDE )
         {
            // find the outermost expression containing this one
            Expression outerExpression = ASTNodeUtilities.getOutermostExpression( node );
            ITypeBinding innerBinding = node.resolveTypeBinding();
            // A missing binding on either side is reported once as incomplete and skips the check,
            // while children are still visited.
            if( innerBinding==null )
            {
               addIncompleteBindingsViolation();
               return true;
            }
            ITypeBinding outerBinding = outerExpression.resolveTypeBinding();
            if( outerBinding==null )
            {
               addIncompleteBindingsViolation();
               return true;
            }

            // For primitives getName() yields the keyword, so boxed Integer or Double never match.
            // byte, short and char division already promotes to int.
            String innerName = innerBinding.getName();
            String outerName = outerBinding.getName();
            //
            // The type of the operation results is an int or long and the
            // stored result is float or double so the division operation
            // could truncate the result to an even quantity.
            //
            if( (innerName.equals( "int" ) || innerName.equals( "long" ))
                && (outerName.equals( "float" ) || outerName.equals( "double" )) )
            {
               // Only the division itself is marked, not the outer expression.
               int startIndex = node.getStartPosition();
               int endIndex = startIndex + node.getLength();
               AuditViolationImpl violation = new AuditViolationImpl(
                     "com.lanrivia.assist.eclipse.audit.integerDivisionInFloatingPointExpression.invalid",
                     getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS );
               addViolation( violation );
            }
         }

         // Returning true lets nested divisions be checked too. In (a / b) / c, both int divisions
         // inside a double expression are reported.
         return true;
      }
   }
}
