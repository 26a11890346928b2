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
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Finds arguments to java.util.Map lookup methods whose type does not match the
 * map's type arguments.
 */
public class IncorrectArgumentTypeAuditRule extends CompilationUnitAuditRule
{
   /**
    * {@inheritDoc}
    */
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

   /**
    * {@inheritDoc}
    */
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
  
   /**
    * {@inheritDoc}
    */
   @Override
   public Analyzer createAnalyzer(AnalysisContext context)
   {
      return new IncorrectArgumentTypeCodeAuditor(this, context, this);
   }

   /**
    * An auditor that finds method invocations on a parameterized java.util.Map where an argument
    * is not of the map's key or value type.
    */
   public static class IncorrectArgumentTypeCodeAuditor extends AbstractCodeAuditor
   {
      final IncorrectArgumentTypeAuditRule rule;
      
      /**
       * Constructor.
       * @param rule the audit rule this code auditor goes with.
       * @param context allows access to code being analyzed
       * @param item the rule (user item) running the analysis
       */
      public IncorrectArgumentTypeCodeAuditor(IncorrectArgumentTypeAuditRule rule, 
                                              AnalysisContext context, AnalysisItem item)
      {
         super(context, item);
         this.rule = rule;
      }
      
      /**
       * Create an AuditViolation for each argument that is not of the type expected
       * from the map's type arguments.
       * {@inheritDoc}
       */
      @Override
      public boolean visit(MethodInvocation node)
      {
         // Never null: calls that are not recognised map lookups yield an empty array, so the loop
         // does nothing for them.
         ParameterInfo[] pi = getParametersToCheck(node);
         for (int i = 0; i < pi.length; i++)
         {
            ParameterInfo parameter = pi[i];
            // The index is taken from a ParameterInfo built only after the method's parameter
            // count was matched.
            Expression argument = (Expression)node.arguments().get(parameter.getIndex());
            
            ITypeBinding argumentType = argument.resolveTypeBinding();

            // A primitive argument is boxed before the subtype test, e.g. map.get(5) on a
            // Map<Integer, String> compares Integer with Integer.
            if (argumentType.isPrimitive())
            {
               argumentType = ITypeBindingUtilities.getBoxedType(argumentType, node.getAST());
            }
            
            // The argument must be the expected type argument or a subtype of it, e.g. a
            // Map<String, V> queried with an Integer key is reported. Only the argument's range is
            // highlighted, not the whole call.
            if (!ITypeBindingUtilities.isTypeOrSubtype(argumentType, parameter.getExpectedType()))
            {
               int startIndex = argument.getStartPosition();
               int endIndex = startIndex + argument.getLength();
               
               // The message parameters are, in order: the expected type, the actual type, the
               // method name and the declaring class.
               AuditViolationImpl violation = 
                  new AuditViolationImpl("com.lanrivia.assist.eclipse." +
                                            "audit.incorrectArgumentType.incorrect",
                                         getContext(), startIndex, endIndex,
                                         new String[] {ASTNodeUtilities.getFullyQualifiedName(parameter.getExpectedType()), 
                                                       ASTNodeUtilities.getFullyQualifiedName(argumentType), 
                                                       node.getName().getIdentifier(),
                                                       ASTNodeUtilities.getFullyQualifiedName(node.resolveMethodBinding().getDeclaringClass())});
               addViolation(violation);
            }
         }
         
         return true;
      }

      private static final int KEY_INDEX = 0;
      private static final int VALUE_INDEX = 1;
      /**
       * Needs both a receiver expression and a resolved binding. An unqualified call or an
       * unresolved method is never checked.
       */
      private ParameterInfo[] getParametersToCheck(MethodInvocation invocation)
      {
         Expression expression = invocation.getExpression();
         IMethodBinding methodBinding = invocation.resolveMethodBinding();
         if (expression != null && methodBinding != null)
         {
            ITypeBinding declaringType = methodBinding.getDeclaringClass();
            ITypeBinding[] parameterTypes = methodBinding.getParameterTypes();
            
            if (ITypeBindingUtilities.isTypeOrSubtype(declaringType, "java.util", "Map"))
            {
               ITypeBinding expressionType = expression.resolveTypeBinding();
               // A raw map has no type arguments to compare against, so only parameterized
               // receivers are checked. The receiver's static type, e.g. Map<String, Integer>,
               // supplies the expected key and value types.
               if (expressionType.isParameterizedType())
               {
                  // Matching both the name and the parameter count selects one overload, so a
                  // two-argument remove is not checked here as remove(key).
                  if (methodBinding.getName().equals("get") && (parameterTypes.length == 1))
                  {
                     // get(Object key)
                     return new ParameterInfo[] {new ParameterInfo(KEY_INDEX, expressionType.getTypeArguments()[KEY_INDEX])};
                  }
                  else if (methodBinding.getName().equals("containsKey") && (parameterTypes.length == 1))
                  {
                     // containsKey(Object key)
                     return new ParameterInfo[] {new ParameterInfo(KEY_INDEX, expressionType.getTypeArguments()[KEY_INDEX])};
                  }
                  else if (methodBinding.getName().equals("remove") && (parameterTypes.length == 1))
                  {
                     // remove(Object key)
                     return new ParameterInfo[] {new ParameterInfo(KEY_INDEX, expressionType.getTypeArguments()[KEY_INDEX])};
                  }
                  else if (methodBinding.getName().equals("containsValue") && (parameterTypes.length == 1))
                  {
                     // containsValue(Object value)
                     return new ParameterInfo[] {new ParameterInfo(VALUE_INDEX, expressionType.getTypeArguments()[VALUE_INDEX])};
                  }
               }
            }
            if (ITypeBindingUtilities.isTypeOrSubtype(declaringType, "java.util.concurrent", "ConcurrentMap"))
            {
               ITypeBinding expressionType = expression.resolveTypeBinding();
               if (expressionType.isParameterizedType())
               {
                  if (methodBinding.getName().equals("remove") && (parameterTypes.length == 2))
                  {
                     // remove(Object key, Object value)
                     return new ParameterInfo[] {new ParameterInfo(KEY_INDEX, expressionType.getTypeArguments()[KEY_INDEX]),
                                                 new ParameterInfo(VALUE_INDEX, expressionType.getTypeArguments()[VALUE_INDEX])};
                  }
               }
            }
            // TODO: add others here...
            
            return ParameterInfo.EMPTY_PARAMETERS;
         }
         else
         {
            return ParameterInfo.EMPTY_PARAMETERS;
         }
      }
   }
   
   /**
    * Information that says the parameter at a given index should be of 'expectedType'.
    */
   public static class ParameterInfo
   {
      /**
       * Set only by the constructor and never changed afterwards.
       */
      private int index;
      private ITypeBinding expectedType;
      
      /** An empty array of ParameterInfo objects */
      public static final ParameterInfo[] EMPTY_PARAMETERS = new ParameterInfo[0];

      /**
       * Contruct the ParameterInfo.
       * @param index index of parameter to look at
       * @param expectedType The expected type it should be.
       */
      public ParameterInfo(int index, ITypeBinding expectedType)
      {
         this.index = index;
         this.expectedType = expectedType;
      }
      
      /**
       * @return the index
       */
      public int getIndex()
      {
         return index;
      }

      /**
       * @return the expectedType
       */
      public ITypeBinding getExpectedType()
      {
         return expectedType;
      }
   }
}
