package com.lanrivia.assist.eclipse.analysis.audit.rule.semanticErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithMethodList;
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

import java.util.Iterator;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Attempts to find where a special string conversion method is called w/an array, so the
 * object parameter assumption inside the target method is likely wrong.
 * <p>
 * Detects:
 * <ul>
 *   <li>calling X.toString() when X is an array
 *   <li>calling a special conversion method with an array as a parameter.
 * </ul>
 */
public class ImproperConversionOfArrayToStringAuditRule extends AuditRuleWithMethodList
{   
   /**
    * Each listed method takes an Object and prints or appends its toString() text, so an array
    * passed here shows its type and hash code, not its elements.
    */
   @Override
   public MethodDescriptor[] getDefaultMethods()
   {
      return new MethodDescriptor[] {
            new MethodDescriptor("java.io.PrintStream.print(java.lang.Object)"),
            new MethodDescriptor("java.io.PrintStream.println(java.lang.Object)"),
            new MethodDescriptor("java.io.PrintWriter.print(java.lang.Object)"),
            new MethodDescriptor("java.io.PrintWriter.println(java.lang.Object)"),
            new MethodDescriptor("java.lang.StringBuffer.append(java.lang.Object)"),
            new MethodDescriptor("java.lang.StringBuilder.append(java.lang.Object)"),
            new MethodDescriptor("java.lang.StringBuffer.insert(int,java.lang.Object)"),
            new MethodDescriptor("java.lang.StringBuilder.insert(int,java.lang.Object)"),
            new MethodDescriptor("java.lang.String.valueOf(java.lang.Object)")
      };
   }
   
   /**
    * Each default descriptor names its full parameter list, e.g. print(java.lang.Object), so
    * overloads with other parameter types are not matched by these entries.
    */
   @Override
   public boolean getRequiresParameters()
   {
      return true;
   }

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
   public int getDefaultSeverity()
   {
      return MEDIUM_SEVERITY;
   }

   @Override
   public Analyzer createAnalyzer(AnalysisContext context)
   {
      // The rule is passed twice: once as the owner of the method list the auditor consults, and
      // once as the analysis item running the check.
      return new InvokingToStringOnAnArrayCodeAuditor(this, context, this);
   }

   /**
    * An auditor that finds where a toString is called, or a sub-string conversion method is called
    * with an array as a parameter.
    */
   public static class InvokingToStringOnAnArrayCodeAuditor extends AbstractCodeAuditor
   {
      /** The id of this rule */
      private static final String RULE_ID = "com.lanrivia.assist.eclipse.audit.improperConversionOfArrayToString";
      
      /** The key to the violation that is reported for using toString() */
      private static final String USE_ARRAYS_TO_STRING_VIOLATION = RULE_ID + ".useArraysToString";
      /** The keys to the violations that are reported for passing an array to a method that will invoke toString() */
      private static final String WILL_BE_INVOKED_VIOLATION = RULE_ID + ".willBeInvokedFixable";
      /**
       * The fixable and unfixable keys differ only in whether java.util.Arrays.toString was found
       * on the project's classpath.
       */
      private static final String WILL_BE_INVOKED_UNFIXABLE_VIOLATION = RULE_ID + ".willBeInvokedUnfixable";
      
      /** The key to the violation that simply says this is bad practice */
      private static final String AVOID_VIOLATION = RULE_ID + ".avoid";
      
      final ImproperConversionOfArrayToStringAuditRule rule;
      
      /**
       * Constructor.
       * @param rule the audit rule this code auditor goes with.
       * @param context allows access to code being analyzed
       * @param item the rule (user item) running the analysis
       */
      public InvokingToStringOnAnArrayCodeAuditor(ImproperConversionOfArrayToStringAuditRule rule, 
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
         // The toString() test runs first, so a toString() call on an array gets only that
         // violation and never also the will-be-invoked one.
         if (isToString(node) && isInvokedOnAnArray(node))                
         {
            addViolation(makeInvokedViolation(node));
         }
         else if (willInvokeToString(node) && oneParameterIsAnArray(node))
         {
            addViolation(makeWillBeInvokedViolation(node));
         }

         // Returning true keeps visiting nested invocations, so a call passed as an argument to
         // another call is also checked.
         return true;
      }
      
      public boolean willInvokeToString(MethodInvocation node)
      {
         // A non-null result means the resolved binding matches an entry in the rule's method
         // list. An unresolved binding is passed through as is.
         if (rule.getIncludingMethod(node.resolveMethodBinding()) != null)
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      
      /**
       * Is the method being invoked java.lang.Object.toString()?
       * @return True iff the method being invoked is java.lang.Object.toString().
       */
      public boolean isToString(MethodInvocation node)
      {
         IMethodBinding bind = node.resolveMethodBinding();
         // Any method named toString with no parameters matches, whatever its declaring type.
         // Whether the receiver is an array is checked separately in isInvokedOnAnArray. An
         // unresolved binding is never reported.
         if ((bind != null) &&
             (bind.getName().equals("toString")) && 
             (bind.getParameterTypes().length == 0))
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      
      /**
       * Is node being invoked on an array?
       * @return True iff node is being invoked on an array.
       */
      public boolean isInvokedOnAnArray(MethodInvocation node)
      {
         // An unqualified toString() has no receiver expression, so it is never reported as a call
         // on an array.
         Expression ex = node.getExpression();
         if (ex != null)
         {
            final ITypeBinding typeInvokedOn = ex.resolveTypeBinding();
            if (typeInvokedOn != null && typeInvokedOn.isArray())
            {
               return true;
            }
            else
            {
               return false;
            }
         }
         else
         {
            return false;
         }
      }
      
      /**
       * Return true if one of the parameters in this method invocation is an array.
       * @param node A node for a method invocation.
       * @return True if a parameter passed in is an array.
       */
      public boolean oneParameterIsAnArray(MethodInvocation node)
      {
         // Stops at the first array argument, so a call reports at most one violation however many
         // arrays it is passed.
         Iterator params = node.arguments().iterator();
         while (params.hasNext())
         {
            Expression ex = (Expression)params.next();
            ITypeBinding argType = ex.resolveTypeBinding();
            if (argType != null && argType.isArray())
            {
               return true;
            }
         }
         return false;
      }
      
      /**
       * Can java.util.Arrays.toString(int[]) be used on the array in the middle of
       * this toString call?
       * @return True iff java.util.Arrays.toString(int[]) can be invoked..
       */
      private boolean canUseArraysToString()
      {
         try
         {
            IJavaProject project = getCompilationUnit().getJavaProject();
            IType arrays = project.findType("java.util.Arrays");
            if (arrays == null)
            {
               return false;
            }
            else
            {
               // "[I" is the JDT type signature for int[], so this probes for
               // Arrays.toString(int[]) as a sign that the Arrays.toString helpers are available
               // to the project.
               IMethod[] toStringMethods = arrays.findMethods(arrays.getMethod("toString", new String[] {"[I"}));
               if (toStringMethods != null)
               {
                  return true;
               }
               else
               {
                  return false;
               }
            }
         }
         catch(JavaModelException e)
         {
            // Any Java model failure is treated as the helper being unavailable, which selects the
            // non-fixable violation keys.
            return false;
         }
      }
      
      /**
       * Make the audit violation to be displayed for using toString.
       * @param node The node violation
       * @return A new violation representing bad practice.
       */
      private AuditViolationImpl makeInvokedViolation(MethodInvocation node)
      {
         // Defaults to the plain avoid message and is upgraded to the Arrays.toString suggestion
         // only when the helper exists. The range spans the whole invocation, with the end at
         // start plus length.
         String violationID = AVOID_VIOLATION;
         if (canUseArraysToString())
         {
            violationID = USE_ARRAYS_TO_STRING_VIOLATION;
         }
         AuditViolationImpl violation = 
            new AuditViolationImpl(violationID,
                                   getContext(), 
                                   node.getStartPosition(), 
                                   node.getStartPosition() + node.getLength(),
                                   AbstractAuditRule.EMPTY_PARAMETERS);
         return violation;
      }

      /**
       * Make the audit violation to be displayed for using a method that will 
       * invoke toString.
       * @param node the node with the violation
       * @return A new violation representing bad practice.
       */
      private AuditViolationImpl makeWillBeInvokedViolation(MethodInvocation node)
      {
         // Not null here, because visit calls this only after willInvokeToString matched the same
         // binding.
         String passedTo = rule.getIncludingMethod(node.resolveMethodBinding()).getMethodName();

         String violationID = WILL_BE_INVOKED_UNFIXABLE_VIOLATION;
         if (canUseArraysToString())
         {
            violationID = WILL_BE_INVOKED_VIOLATION;
         }
         
         AuditViolationImpl violation = 
            new AuditViolationImpl(violationID,
                                   getContext(), 
                                   node.getStartPosition(), 
                                   node.getStartPosition() + node.getLength(),
                                   new String[] { passedTo });         
         return violation;         
      }
   }
}
