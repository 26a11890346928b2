package com.lanrivia.assist.eclipse.junit.generation.util;

import com.lanrivia.assist.eclipse.core.util.template.TemplateContext;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.analysis.utilities.jdt.ITypeUtilities;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * Helper class with convenience methods for finding various portions of a factory class configurations.
 * 
 */
public class FactoryClassUtilities
{
    /**
     * private constructor to enforce use of static helpers.
     * 
     */
    private FactoryClassUtilities()
    {}
    
    /**
     * Look up the factory class project using template.
     * 
     * @param cuContext cu context
     * @return the factory project as determined by the currently specified project template.
     */
    public static IJavaProject getFactoryProject(TestGenerationPreferences preferences, TemplateContext cuContext)
    {
        String projectName = preferences.getFactoryClassProjectName(cuContext);

        // getProject returns a handle even for a project that does not exist, so the exists check
        // below is what decides.
        IProject factoryProject = ResourcesPlugin.getWorkspace().getRoot().getProject( projectName );

        if (!factoryProject.exists())
        {
            return null;
        }

        return JavaCore.create( factoryProject );
    }

    /**
     * Gets the factory class that corresponds to the given type.
     * 
     * @param javaProject java project
     * @param typeBinding type binding
     * @return the factory class for the given type.
     */
    public static IType getFactoryClass(TestGenerationPreferences preferences, IJavaProject javaProject, ITypeBinding typeBinding)
    {
        TemplateContext context = TemplateUtilities.getTemplateContext(javaProject, typeBinding);
        return getFactoryClass(preferences, context);
    }
    
    /**
     * Gets the factory class that corresponds to the given type.
     * 
     * @param type the type
     * @return the factory class for the given type.
     */
    public static IType getFactoryClass(TestGenerationPreferences preferences, IType type)
    {
        TemplateContext context = TemplateUtilities.getTemplateContext(type);
        return getFactoryClass(preferences, context);
    }
    
    /**
     * Gets the factory class that corresponds to the given type.
     * 
     * @param context template context
     * @return the factory class for the given type.
     */
    public static IType getFactoryClass(TestGenerationPreferences preferences, TemplateContext context)
    {
        //there is some kind of serious issue if the context is null,
        //but rather than die, we'll just return null as if there is
        //no factory class that applies...
        if (context == null)
        {
            // Every failed lookup step in this method returns null, meaning no factory class
            // applies. These steps are the project, source folder, package root, package,
            // compilation unit and type.
            return null;
        }
        
        IJavaProject factoryProject = FactoryClassUtilities.getFactoryProject(preferences, context);
        
        //if we can't find the factory project, we can't find
        //the factory class...
        if ((factoryProject == null)
            || !factoryProject.exists())
        {
            // Also covers a project that is not a Java project, since create only wraps the
            // handle.
            return null;
        }
        
        IContainer sourceFolder = null;
        String sourceFolderPath = preferences.getFactoryClassSourceFolderName(context);
        //if there is not one defined, we need to grab the 'official' source folder.
        if ((sourceFolderPath == null)
                || (sourceFolderPath.length() == 0))
        {
            try {
				// A CoreException leaves sourceFolder null, and the check below turns that into a
				// null result.
				sourceFolder = ProjectUtilities.getSourceFolder(factoryProject);
			} catch (CoreException e) {
			}
        }
        else
        {
            // The configured path is relative to the factory project. getFolder only builds a
            // handle, so existence is checked below.
            sourceFolder = factoryProject.getProject().getFolder(sourceFolderPath);
        }
        
        if ((sourceFolder == null)
            || (!sourceFolder.exists()))
        {
            return null;
        }
        
        Object sourceFolderAsJavaElement = JavaCore.create( sourceFolder );
        // When the chosen container is the project itself, create yields a project rather than a
        // root, and the first root is used instead.
        if (sourceFolderAsJavaElement instanceof IJavaProject)
        {
            IPackageFragmentRoot[] roots = null;
            
            try
            {
                roots = ((IJavaProject)sourceFolderAsJavaElement).getPackageFragmentRoots();
            }
            catch (JavaModelException exc)
            {
                roots = null;
            }
            
            if ((roots == null)
                || (roots.length == 0))
            {
                return null;
            }
            
            //use the first package fragment root
            sourceFolderAsJavaElement = roots[0];
        }
        
        // A folder that is not a package fragment root yields no factory class.
        if (!(sourceFolderAsJavaElement instanceof IPackageFragmentRoot))
        {
            return null;
        }
        
        IPackageFragmentRoot packageFragmentRoot = (IPackageFragmentRoot) sourceFolderAsJavaElement;
        
        String packageName = preferences.getFactoryClassPackageName(context);

        IPackageFragment packageFragment = packageFragmentRoot.getPackageFragment(packageName);
        
        if (!packageFragment.exists())
        {
            //if the package doesn't exist...
            return null;
        }
        
        String className = preferences.getFactoryClassName(context);
        
        // The file must be named after the class, and the type looked up below must have the same
        // name.
        ICompilationUnit compilationUnit = packageFragment.getCompilationUnit(className + ".java"); //$NON-NLS-1$
        
        if (!compilationUnit.exists())
        {
            //if the compilation unit doesn't exist
            return null;
        }
        
        IType mainType = compilationUnit.getType(className);
        
        if (!mainType.exists())
        {
            //if the type doesn't exist
            return null;
        }
        
        return mainType;
    }
    
    /**
     * retrieve all methods on given factory class binding that produce objects of
     * the given type.
     * 
     * @param typeBinding the type to be produced
     * @param factoryClass the factory class binding
     * @return the matching factory methods
     */
    public static IMethodBinding[] getFactoryMethods(ITypeBinding typeBinding, ITypeBinding factoryClass)
    {
        //store the matches...
        ArrayList matches = new ArrayList();

        // Only methods declared directly on the factory class are checked, so inherited factory
        // methods are not returned.
        IMethodBinding[] methods = factoryClass.getDeclaredMethods();
        
        for (int i = 0; i < methods.length ; i++)
        {
            IMethodBinding current = methods[i];
            if (isFactoryMethod(current, typeBinding))
            {
            	matches.add(current);
            }
        }
        
        return (IMethodBinding[]) matches.toArray(new IMethodBinding[matches.size()]);
    }
    
    /**
     * Whether the method is public, static and returns the given type or a subtype of it.
     * 
     * @param method the method binding
     * @param type the type to be produced
     * @return <code>true</code> if the method is a factory method for the type
     */
    public static boolean isFactoryMethod(IMethodBinding method, ITypeBinding type)
    {
	    // A null method or type is never a factory method.
	    if ( method == null
	            || type == null) 
	    {
	        return false;
	    }
	    
	    int modifiers = method.getModifiers();
	    
	    ITypeBinding returnType = method.getReturnType();
	    
	    // A method returning a subtype of the requested type also counts.
	    if (Modifier.isPublic(modifiers) 
	            && Modifier.isStatic(modifiers)
	            && ITypeBindingUtilities.isTypeOrSubtype(returnType, type))
	    {
	        return true;
	    }
	    
	    return false;
	}
    
    /**
     * Whether the method is public, static and returns the given type or a subtype of it.
     * 
     * @param method the method
     * @param type the type to be produced
     * @return <code>true</code> if the method is a factory method for the type
     */
    public static boolean isFactoryMethod(IMethod method, IType type) throws JavaModelException
    {
        // getFlags and getReturnType throw JavaModelException when the method element does not
        // exist.
        int modifiers = method.getFlags();
        if (Modifier.isPublic(modifiers) 
                && Modifier.isStatic(modifiers))
        {
            // The return type signature is turned into source form and resolved in the context of
            // the declaring type.
            String methodReturnType = Signature.toString(method.getReturnType());
            IType returnType = ITypeUtilities.findType(method.getDeclaringType(), methodReturnType);
            if (ITypeUtilities.isTypeOrSubtype(returnType, type))
            {
                return true;
            }
        }
        
        return false;
    }
}
