/*
 * Gathers the Java source files reachable from workspace resources and adaptable objects into a
 * set, and build turns them into a FileList. A resource is walked recursively, and a file is kept
 * only if it has a Java-like extension and the Java model can represent it. An adaptable is first
 * asked for a compilation unit, whose resource is taken as is. Failing that, it is asked in turn
 * for a file, folder, project, generic resource and Java project, and the first adapter found is
 * walked. The adapter class objects are looked up once by name and cached in static fields shared
 * by all builders.
 */
package com.lanrivia.eclipse.analysis.similarcode.requests;

import com.lanrivia.eclipse.analysis.similarcode.util.JavaUtils;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class FileListBuilder
{
    /**
     * A set, so a file reached more than once, for instance through both a folder and its project,
     * is stored once.
     */
    private Collection javaFiles = new HashSet();
    private IResourceVisitor visitor = new IResourceVisitor()
    {
        public boolean visit( IResource resource ) throws CoreException
        {
            if (resource instanceof IFile)
                considerAddingFile((IFile)resource);
            // Returning true makes the walk descend into folders and projects; only files are
            // considered for adding.
            return true;
        }
    };
    
    public void addResource(IResource resource) throws CoreException
    {
        resource.accept(visitor);
    }

    /**
     * Objects that are neither resources nor adaptable are ignored without error.
     */
    public void addObject(Object object) throws CoreException 
    {
        if (object instanceof IResource)
        {
            addResource((IResource)object);
        }
        else
        {
            if (object instanceof IAdaptable)
            {
                IAdaptable adaptable = (IAdaptable)object;
                addAdaptable(adaptable);
            }
        }                
    }

    public void addAdaptable(IAdaptable adaptable) throws CoreException {
        // A compilation unit adapter wins. Only when there is none are the resource adapters
        // tried, in the fixed order below, stopping at the first hit.
        if(!considerAddingAdaptable(adaptable))
        {
            Class c,clazz ;
            
            Object res; 
                    
            clazz = ifileClass;
            if(clazz==null)
            {
                // A class that cannot be found is rethrown as NoClassDefFoundError, which is an
                // Error rather than a CoreException.
                try{ c = Class.forName("org.eclipse.core.resources.IFile"); }
                catch (ClassNotFoundException ex){ throw new NoClassDefFoundError(ex.getMessage()); }
                ifileClass = c;
            }
            else c = clazz;
                   
            res = adaptable.getAdapter(c);
            if (res!=null)
            {
                addResource((IFile)res);
                return;
            }
            
            clazz = ifolderClass;
            if(clazz==null)
            {
                try{ c = Class.forName("org.eclipse.core.resources.IFolder"); }
                catch (ClassNotFoundException ex){ throw new NoClassDefFoundError(ex.getMessage()); }
                ifolderClass = c;
            }
            else c = clazz;
            
            res = adaptable.getAdapter(c);
            if (res!=null)
            {
                addResource((IFolder)res);
                return;
            }
            
            clazz = iprojectClass;
            if(clazz==null)
            {
                try{ c = Class.forName("org.eclipse.core.resources.IProject"); }
                catch (ClassNotFoundException ex){ throw new NoClassDefFoundError(ex.getMessage()); }
                iprojectClass = c;
            }
            else c = clazz;

            res = adaptable.getAdapter(c);
            if (res!=null)
            {
                addResource((IProject)res);
                return;
            }
            
            clazz = iresourceClass;
            if(clazz==null)
            {
                try{ c = Class.forName("org.eclipse.core.resources.IResource"); }
                catch (ClassNotFoundException ex){ throw new NoClassDefFoundError(ex.getMessage()); }
                iresourceClass = c;
            }
            else c = clazz;
                    
            res = adaptable.getAdapter(c);
            if (res!=null)
            {
                addResource((IResource)res);
                return;
            }

            clazz = ijavaProjectClass;
            if(clazz==null)
            {
                try{ c = Class.forName("org.eclipse.jdt.core.IJavaProject"); }
                catch (ClassNotFoundException ex){ throw new NoClassDefFoundError(ex.getMessage()); }
                ijavaProjectClass = c;
            }
            else c = clazz;
                          
            res = adaptable.getAdapter(c);
            if (res!=null)
            {
                // A Java project is mapped to its underlying project and walked like any other
                // project.
                addResource(((IJavaProject)res).getProject());
                return;
            }
        } 
    }
    
    public FileList build()
    {
        // With no files an empty array is used, so the FileList holds zero files rather than null.
        if (javaFiles.isEmpty())
            return new FileList(new IFile[0]);
        
        return new FileList((IFile[]) javaFiles.toArray(new IFile[javaFiles.size()]));
    }
    
    void considerAddingFile(IFile file)
    {
        if (isJavaSourceFileWithModel(file))
        {
            javaFiles.add(file);
        }
    }

    /**
     * All three tests must pass: a Java-like extension according to JavaUtils, a non-null element
     * from JavaCore.create, and no JavaModelException when that element's resource is requested.
     */
    private static boolean isJavaSourceFileWithModel(IFile file)
    {
        String extension = file.getFileExtension();
        if (!JavaUtils.isJavaLikeSourceFile(extension)) return false;
        
        IJavaElement element = JavaCore.create(file);
        if (element==null) return false;
        
        try
        {
            element.getCorrespondingResource();
            return true;
        }
        catch (JavaModelException ex)
        {
            // A file the Java model cannot resolve is skipped instead of failing the whole
            // collection.
            return false;
        }
    }

    
    /**
     * Lazily filled caches of the adapter types; they are static, so every builder shares the
     * lookups.
     */
    static Class ifileClass    = null;
    static Class ifolderClass  = null;    
    static Class iprojectClass = null;    
    static Class iresourceClass     = null;
    static Class ijavaProjectClass  = null;
    static Class iCompilationUnitClass = null;
    

    boolean considerAddingAdaptable(IAdaptable adaptable)
    {
        Class c;
        
        Class clazz = iCompilationUnitClass;
        
        if(clazz==null)
        {
            try{ c = Class.forName("org.eclipse.jdt.core.ICompilationUnit"); }
            catch (ClassNotFoundException ex){ throw new NoClassDefFoundError(ex.getMessage()); }
            iCompilationUnitClass = c;
        }
        else c = clazz;
                        
        ICompilationUnit cu =  (ICompilationUnit)adaptable.getAdapter(c);        
        if (cu!=null)
        {
            // Added without the extension and Java model checks that files found by walking
            // resources go through.
            javaFiles.add(cu.getResource());
            return true;
        }
    
        return false;
    }
}
