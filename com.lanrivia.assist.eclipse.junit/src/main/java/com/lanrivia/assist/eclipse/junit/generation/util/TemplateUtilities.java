/*
 * Builds TemplateContext objects holding the variables used by name templates: project_name, year
 * and user always, and source_folder, package_name and class_name when a type is known. Every
 * public getTemplateContext overload resolves its arguments to a project and an optional IType and
 * ends in getTemplateContext(IJavaProject, IType). The findType helpers turn a binding or a Class
 * into an IType by qualified name and return null instead of throwing when lookup fails.
 */
package com.lanrivia.assist.eclipse.junit.generation.util;

import com.lanrivia.assist.eclipse.core.util.template.TemplateContext;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Holds only static helpers; the private constructor prevents instances.
 */
public class TemplateUtilities
{
   private TemplateUtilities() {}

   public static TemplateContext getTemplateContext(ICompilationUnit compilationUnit)
   {
      // findPrimaryType can return null, in which case only the project, year and user variables
      // are set.
      return getTemplateContext(compilationUnit.getJavaProject(), compilationUnit.findPrimaryType());
   }

   public static TemplateContext getTemplateContext(IJavaProject project)
   {
      return getTemplateContext(project, (IType) null);
   }

   public static TemplateContext getTemplateContext(IJavaProject project, ITypeBinding typeBinding)
   {
      IType type = findType(project, typeBinding);
      // This overload returns null when the binding cannot be resolved, unlike the Class overload,
      // which still returns a context with only the project, year and user variables.
      if (type == null)
      {
         return null;
      }
      return getTemplateContext(project, type);
   }

   public static TemplateContext getTemplateContext(IJavaProject project, Class type)
   {
      return getTemplateContext(project, findType(project, type));
   }

   public static TemplateContext getTemplateContext(IType type)
   {
      return getTemplateContext(type.getJavaProject(), type);
   }

   public static TemplateContext getTemplateContext(IJavaProject project, IType type)
   {
      TemplateContext context = new TemplateContext();
      String projectName = project.getElementName();

      context.setVariable("project_name", projectName);

      if (type != null)
      {
         IPackageFragmentRoot fragmentRoot = (IPackageFragmentRoot) type.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
         // A type from a jar or other archive has no source folder of its own, so the project's
         // first non-archive root is used instead.
         if (fragmentRoot.isArchive())
         {
            fragmentRoot = findSourceFolder(project);
         }
         String sourceFolder;
         if (fragmentRoot == null)
         {
            // no source folder in the project so just use a default
            sourceFolder = "src";
         }
         else
         {
            sourceFolder = fragmentRoot.getElementName();
         }
         String packageName = type.getPackageFragment().getElementName();
         String className = type.getElementName();

         context.setVariable("source_folder", sourceFolder);
         context.setVariable("package_name", packageName);
         context.setVariable("class_name", className);
      }

      // The year is read at call time, so a context built in one year and reused later keeps the
      // old value.
      context.setVariable("year", Integer.toString(new GregorianCalendar().get(Calendar.YEAR)));
      // When the system property is absent the user variable takes the given fallback instead.
      context.setVariable("user", System.getProperty("user.name", ""));

      return context;
   }

   public static IType findType(IJavaProject project, ITypeBinding typeBinding)
   {
      try
      {
         // A parameterized binding's qualified name includes its type arguments, such as
         // java.util.List<java.lang.String>, so the erasure java.util.List is used for the lookup.
         if (typeBinding.isParameterizedType())
         {
            typeBinding = typeBinding.getErasure();
         }
         return project.findType(typeBinding.getQualifiedName());
      }
      catch (Exception ex)
      {
         // Any failure, including a JavaModelException or a null binding, ends in null rather than
         // an exception.
         return null;
      }
   }

   public static IType findType(IJavaProject project, Class type)
   {
      try
      {
         // Class.getName writes a nested class as Outer$Inner, and that form is passed to the
         // lookup unchanged.
         return project.findType(type.getName());
      }
      catch (Exception ex)
      {
         return null;
      }
   }

   private static IPackageFragmentRoot findSourceFolder(IJavaProject project)
   {
      try
      {
         IPackageFragmentRoot[] roots = project.getPackageFragmentRoots();
         // Roots are checked in the order the project returns them, and the first non-archive one
         // is returned.
         for (int i = 0; i < roots.length; i++)
         {
            if (!roots[i].isArchive())
            {
               return roots[i];
            }
         }
         return null;
      }
      catch (JavaModelException ex)
      {
      }
      // A JavaModelException is treated like a project with no source folder, which leads the
      // caller to use src.
      return null;
   }
}
