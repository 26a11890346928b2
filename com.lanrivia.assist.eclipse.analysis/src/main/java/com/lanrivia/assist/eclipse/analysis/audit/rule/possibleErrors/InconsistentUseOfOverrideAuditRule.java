/*
 * Flags methods that override an inherited method but lack @Override, either in a type where at
 * least one @Override annotation appears, or in every type when the flagAll preference is set. The
 * auditor keeps two parallel stacks with one frame per enclosing type: a flag raised when an
 * Override annotation is visited, and the set of unannotated overriding methods. Visiting a type,
 * enum, annotation type or anonymous class pushes a frame, and its end visit pops the frame and
 * reports, so nested and anonymous types are judged apart from the types around them. Each
 * violation spans the method name and carries parameters for inserting "@Override " in front of
 * the declaration.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.IExtendedModifier;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeParameter;

public class InconsistentUseOfOverrideAuditRule extends CompilationUnitAuditRule
{
   private static final String FLAG_ALL_PREFERENCE_SUFFIX = ".flagAll";

   public InconsistentUseOfOverrideAuditRule()
   {
   }

   public boolean getFlagAll()
   {
      // The default of false is registered before reading, so a preference that was never stored
      // reads as false and only the enclosing type's own annotations decide.
      String preferenceName = getPreferenceIdentifier() + FLAG_ALL_PREFERENCE_SUFFIX;
      getPreferenceStore().setDefault( preferenceName, false );
      return getPreferenceStore().getBoolean( preferenceName );
   }

   public void setFlagAll( boolean flagAll )
   {
      String preferenceName = getPreferenceIdentifier() + FLAG_ALL_PREFERENCE_SUFFIX;
      getPreferenceStore().setValue( preferenceName, flagAll );
   }

   public Analyzer createAnalyzer( AnalysisContext context )
   {
      return new InconsistentUseOfOverrideCodeAuditor( this, context, this );
   }

   // ==============================================================================================
   //
   // AbstractCodeAuditor class
   //
   // ==============================================================================================

   public static class InconsistentUseOfOverrideCodeAuditor extends AbstractCodeAuditor
   {
      private BooleanStack      hasAnnotatedMethod;
      private SimpleStack       overridingMethods;

      final InconsistentUseOfOverrideAuditRule rule;

      public InconsistentUseOfOverrideCodeAuditor( InconsistentUseOfOverrideAuditRule rule, AnalysisContext context,
                                                   AnalysisItem item )
      {
         super( context, item );
         this.rule=rule;
         this.hasAnnotatedMethod = new BooleanStack();
         this.overridingMethods = new SimpleStack();
         // This base frame means the peek and replaceTop calls have a frame even before any type
         // has been entered; exitType pops only frames that enterType pushed.
         hasAnnotatedMethod.push( false );
         overridingMethods.push( new HashSet<MethodDeclaration>() );
      }

      public boolean visit( AnnotationTypeDeclaration node )
      {
         enterType();
         return true;
      }

      public void endVisit( AnnotationTypeDeclaration node )
      {
         exitType();
      }

      public boolean visit( AnonymousClassDeclaration node )
      {
         enterType();
         return true;
      }

      public void endVisit( AnonymousClassDeclaration node )
      {
         exitType();
      }

      public boolean visit( EnumDeclaration node )
      {
         enterType();
         return true;
      }

      public void endVisit( EnumDeclaration node )
      {
         exitType();
      }

      public boolean visit( MarkerAnnotation node )
      {
         checkAnnotation( node );
         return true;
      }
      
      public boolean visit( MethodDeclaration node )
      {
         // Constructors are skipped because they cannot override anything, which also keeps
         // getModifierInsertionIndex from ever seeing a declaration without a return type.
         if (!node.isConstructor()) {
            if (ASTNodeUtilities.findOverriddenMethods(node.resolveBinding()).length > 0) {
               if (! hasOverride(node)) {
                  // The top frame belongs to the innermost type being visited, so the method is
                  // judged together with its own type's siblings.
                  HashSet<MethodDeclaration> methodSet = (HashSet<MethodDeclaration>) overridingMethods.peek();
                  methodSet.add( node );
               }
            }
         }
         return true;
      }

      public boolean visit( NormalAnnotation node )
      {
         checkAnnotation( node );
         return true;
      }

      public boolean visit( SingleMemberAnnotation node )
      {
         checkAnnotation( node );
         return true;
      }

      public boolean visit( TypeDeclaration node )
      {
         enterType();
         return true;
      }

      public void endVisit( TypeDeclaration node )
      {
         exitType();
      }

      // --------------------------------------------------------------------------------------------
      //
      // Internal support methods
      //
      // --------------------------------------------------------------------------------------------

      private boolean hasOverride(MethodDeclaration node)
      {
         List modifiers = node.modifiers();
         int modifierCount = modifiers.size();
         for (int i = 0; i < modifierCount; i++)
         {
            IExtendedModifier modifier = (IExtendedModifier)modifiers.get( i );
            // Matching by resolved type rather than by name means a fully qualified
            // @java.lang.Override counts as well.
            if (modifier instanceof Annotation && 
                ITypeBindingUtilities.isTypeOrSubtype( ((Annotation)modifier).resolveTypeBinding(), "java.lang", "Override" ) )
            {
               return true;
            }
         }
         return false;
      }

      private void enterType()
      {
         hasAnnotatedMethod.push( false );
         overridingMethods.push( new HashSet<MethodDeclaration>() );
      }

      private void exitType()
      {
         HashSet<MethodDeclaration> methodSet = (HashSet<MethodDeclaration>) overridingMethods.pop();
         // The flag must be popped on every exit to keep both stacks the same height; it is the
         // left operand, so it is popped before the flagAll preference is read, even when that
         // preference is true.
         if (hasAnnotatedMethod.pop() || rule.getFlagAll())
         {
            Iterator<MethodDeclaration> methods = methodSet.iterator();
            while (methods.hasNext())
            {
               MethodDeclaration method = methods.next();
               SimpleName methodName = method.getName();
               int startIndex = methodName.getStartPosition();
               int endIndex = startIndex + methodName.getLength();
               // For a method name at offset 120 with length 8 the violation covers 120 to 128,
               // and the name's source text is its single message parameter.
               AuditViolationImpl violation = new AuditViolationImpl( "com.lanrivia.assist.eclipse.audit.inconsistentUseOfOverride.missing", getContext(),
                     startIndex, endIndex, new String[] { getSource( methodName ) } );

               int insertionIndex = getModifierInsertionIndex( method );
               // When no insertion point is found the violation is still reported, only without
               // resolution parameters.
               if (insertionIndex >= 0)
               {
                  violation.setResolutionParameter( "replacementStart", new Integer( insertionIndex ) );
                  // With an insertion point of 200 the start is 200 and the end 199, so the range
                  // holds no existing characters and the text is added in front of what is there.
                  violation.setResolutionParameter( "replacementEnd", new Integer( insertionIndex - 1 ) );
                  violation.setResolutionParameter( "replacementText", "@Override " );
               }

               addViolation( violation );
            }
         }
      }

      @SuppressWarnings( "unchecked" )
      private int getModifierInsertionIndex( MethodDeclaration method )
      {
         // The first modifier, whether an annotation or a keyword, marks the start of the
         // declaration; for "public void run()" the insertion point is the start of "public".
         List modifiers = method.modifiers();
         int modifierCount = modifiers.size();
         if (modifierCount > 0)
         {
            IExtendedModifier modifier = ((IExtendedModifier)modifiers.get( 0 ));
            if (modifier.isAnnotation())
            {
               return ((Annotation)modifier).getStartPosition();
            }
            return ((Modifier)modifier).getStartPosition();
         }

         List typeParameters = method.typeParameters();
         int typeCount = typeParameters.size();
         if (typeCount > 0)
         {
            // With no modifiers but type parameters, as in "<T> T get()", the scan moves backward
            // from just before the first type parameter to the '<', so the annotation goes ahead
            // of the angle bracket and any whitespace inside it.
            String source = getAuditContext().getSource();
            
            int index = ((TypeParameter)typeParameters.get( 0 )).getStartPosition() - 1;
            while (source.charAt(index) != '<')
            {
               index--;
            }
            return index;
         }

         // Reached only when there are neither modifiers nor type parameters, so the declaration
         // begins at its return type.
         return method.getReturnType2().getStartPosition(); 
      }
      
      private void checkAnnotation( Annotation node )
      {
         ITypeBinding typeBinding = node.resolveTypeBinding();
         if (ITypeBindingUtilities.isTypeOrSubtype( typeBinding, "java.lang", "Override" ))
         {
            // Any Override annotation seen while this type's frame is on top marks the type;
            // annotations inside a nested type mark only the nested type's frame.
            hasAnnotatedMethod.replaceTop( true );
         }
      }
   }
}
