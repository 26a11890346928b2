/*
 * Static helpers that query the Eclipse and JDT models for a project's Java runtime version, its
 * compiler compliance and its first usable source folder. They also scan a package fragment for
 * JUnit test cases, test suites and subclasses of a named class. The three package scans share one
 * pattern: an anonymous visitor is handed the fragment, its visit method appends matching types to
 * a local list, and that list is copied into a typed array. Suite detection and
 * getTestSuiteAccessors both rely on isTestSuiteAccessor, so a change to its signature rules
 * affects both. In the suite and subclass scans, a JavaModelException skips the type being visited
 * and the scan goes on.
 */
package com.lanrivia.assist.eclipse.junit.generation.util;

import com.lanrivia.assist.eclipse.analysis.util.ITypeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.JUnitUtilities;
import com.lanrivia.assist.eclipse.core.model.jdt.AbstractJDTVisitor;
import com.lanrivia.assist.eclipse.core.model.jdt.JDTVisitor;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMemberValuePair;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jdt.launching.JavaRuntime;

/**
 * A collection of utilities helpful in working with Eclipse projects. 
 **/
public class ProjectUtilities {
	
	/**
	 * Private constructor because this class cannot be instantiated. 
	 **/
	private ProjectUtilities() {
	}
	
	/**
	 * Returns the version of the JDK associated with a Eclipse project. 
	 **/
	public static String getJDKVersion(IJavaProject project) throws CoreException {
        // The project's own VM comes first. The workspace default is used only when the project
        // has none, and an error status is thrown when neither exists.
        IVMInstall vm = JavaRuntime.getVMInstall(project);
        
        if( vm == null ) {
        	vm = JavaRuntime.getDefaultVMInstall();
        	
        	if( vm == null ) {
        		throw new CoreException(new Status(
        			IStatus.ERROR, "com.lanrivia.assist.eclipse.junit", 0,
    				"No VM specified for: \"" + project.getElementName() + "\"",
    				null
        		));
        	}
        }
        
        // IVMInstall2 reports the Java version directly. Other installs only expose a display
        // name, so the version is pulled out of that name.
        if( vm instanceof IVMInstall2 ) {
            return ((IVMInstall2) vm).getJavaVersion();
        }
        else {
            return parseVersion(vm.getName());
        }
	}
	
	/**
	 * Returns the JDK compiler compliance associated with a Eclipse project. 
	 **/
	public static int getCompilerCompliance(IJavaProject project) {
		// Passing true lets the lookup fall back to the workspace-wide option when the project
		// sets none itself.
		String compliance = project.getOption(JavaCore.COMPILER_COMPLIANCE, true);
		
		if( compliance == null ) {
			return -1;
		}
		
		try {
			// Only the part after the last dot is kept, so "1.8" gives 8. "11" has no dot, so
			// lastIndexOf returns -1, the substring starts at 0 and the result is 11. A null
			// option, or text that is not a number after this cut, yields -1.
			compliance = compliance.substring(compliance.lastIndexOf('.') + 1);
			return Integer.parseInt(compliance);
		}
		catch (NumberFormatException e) {
			return -1;
		}
		catch (IndexOutOfBoundsException e) {
			return -1;
		}
	}
	
    /**
     * Parses a JDK version from a VM name. 
     **/
    private static String parseVersion(String name) throws CoreException {
        if( name == null ) {
    		throw new CoreException(new Status(
    			IStatus.ERROR, "com.lanrivia.assist.eclipse.junit", 0,
				"VM has no name",
				null
    		));
        }
        
        int length = name.length();
        int amark = 0;
        
        // Skips the leading non-digit text; for "jdk1.8.0_202" the scan stops at index 3, the "1".
        while (amark < length && !Character.isDigit(name.charAt(amark))) {
            amark++;
        }
        
        if( amark >= length ) {
    		throw new CoreException(new Status(
    			IStatus.ERROR, "com.lanrivia.assist.eclipse.junit", 0,
				"Malformed VM name: \"" + name + "\"",
				null
    		));
        }
        
        int lmark = amark;
        char cch = name.charAt(lmark);
        
        // Extends only over digits and dots, so the example above stops at the underscore and
        // yields "1.8.0". cch is not reread once lmark reaches the end, which lets a name ending
        // in digits, such as "JRE 17", end the loop on the length test and yield "17".
        while (lmark < length && (Character.isDigit(cch) || cch == '.')) {
            lmark++;
            if (lmark < length) {
                cch = name.charAt(lmark);
            }
        }
        
        return name.substring(amark, lmark);
    }
    
    /**
     * Returns the primary source folder for a given project.
     **/
    public static IContainer getSourceFolder(IProject project) throws CoreException {
        // A project without the Java nature has no classpath to inspect, so null is returned.
        if(project.hasNature(JavaCore.NATURE_ID)) {
            return getSourceFolder(JavaCore.create(project));
        }
        else {
            return null;
        }
    }
    
    /**
     * Returns the primary source folder for a given Java project.
     **/
    public static IContainer getSourceFolder(IJavaProject javaProject) throws CoreException {
    	// Raw classpath entries are checked in their declared order and the first usable source
    	// entry wins; null means none qualifies.
    	IClasspathEntry[] entries = javaProject.getRawClasspath();
    	
    	for (int i = 0; i < entries.length; i++) {
    		IClasspathEntry entry = entries[i];
            
    		if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
    			IPath path = entry.getPath();
                
    			// A one-segment path is a project root, and it is accepted only when it names this
    			// same project.
    			if (path.segmentCount() == 1) {
                    if (path.segment(0).equals(javaProject.getProject().getName())) {
                        return javaProject.getProject();
                    }
                }
                else if (path.segmentCount() > 0) {
                	// Longer paths are workspace-relative folder paths. getFolder only builds a
                	// handle, so exists() is what rejects entries whose folder is absent.
                	IFolder folder = ResourcesPlugin.getWorkspace().getRoot().getFolder(path);
                    
                	if (folder.exists()) {
                		return folder;
                	}
                }
            }
        }
    	
    	return null;
    }
	
	/**
	 * Returns a list of all JUnit test cases in a given package.
	 **/
	public static IType[] getTestCases(IPackageFragment packageFragment) {
		final ArrayList types = new ArrayList();
		
		JDTVisitor visitor = new AbstractJDTVisitor() {
			public boolean visit(IType node) {
				// Each visited type is turned into its AST declaration so that JUnitUtilities can
				// judge it; nothing here catches exceptions.
				AbstractTypeDeclaration type = ITypeUtilities.getTypeDeclaration(node);
				
				if (JUnitUtilities.isTestCase(type)) {
					types.add(node);
				}
				
				return true;
			}
		};
		
		visitor.beAcceptedBy(packageFragment);
		
		return (IType[]) types.toArray(new IType[types.size()]);
	}
	
	/**
	 * Returns a list of all JUnit test suites in a given package.
	 **/
	public static IType[] getTestSuites(IPackageFragment packageFragment) {
		final ArrayList types = new ArrayList();
		
		JDTVisitor visitor = new AbstractJDTVisitor() {
			public boolean visit(IType node) {
				try {
					IAnnotation[] annotations = node.getAnnotations();
					
					// Annotations are checked before methods. Returning right after the add keeps
					// a type from being added twice when it matches both ways.
					for (int i = 0; i < annotations.length; i++) {
						if (isTestSuite(annotations[i])) {
							types.add(node);
							
							return true;
						}
					}
					
					IMethod[] methods = node.getMethods();
					
					for (int i = 0; i < methods.length; i++) {
						if (isTestSuiteAccessor(methods[i])) {
							types.add(node);
							
							return true;
						}
					}
				}
				catch (JavaModelException e) {
				}
				
				return true;
			}
			
			private boolean isTestSuite(IAnnotation annotation) throws JavaModelException {
				String annotationTypeName = annotation.getElementName();
				
		        // Both the simple and the fully qualified RunWith name are accepted, because the
		        // annotation name is compared as it is written.
		        if (annotationTypeName.equals("RunWith") || annotationTypeName.equals("org.junit.runner.RunWith")) {
		            IMemberValuePair[] valuePairs = annotation.getMemberValuePairs();
		            
		            for (int i = 0; i < valuePairs.length; i++) {
		                if (valuePairs[i].getMemberName().equals("value")) {
		                	// The runner value is cast to a string and must name Suite, in simple
		                	// or qualified form; any other runner, or a RunWith without a value
		                	// member, returns false.
		                	String runnerClassName = (String)valuePairs[i].getValue();
		                    
		                	if (runnerClassName.equals("Suite") || runnerClassName.equals("org.junit.runners.Suite")) {
		                		return true;
		                	}
		                }
		            }
		            
		        	return false;
		        }
		        
		        return false;
			}
		};
		
		visitor.beAcceptedBy(packageFragment);
		
		return (IType[]) types.toArray(new IType[types.size()]);
	}
	
	/**
	 * Returns a list of all subclasses of a specified class in a given package. 
	 **/
	public static IType[] getSubclassesInPackage(IPackageFragment packageFragment, final String className) {
		final ArrayList types = new ArrayList();
		
		JDTVisitor visitor = new AbstractJDTVisitor() {
			public boolean visit(IType node) {
				try {
					// getAllSuperclasses follows only the superclass chain, so a type that merely
					// implements an interface named className is not matched. The break stops at
					// the first match, so each type is added at most once.
					ITypeHierarchy hierarchy = node.newSupertypeHierarchy(null);
					IType[] superclasses = hierarchy.getAllSuperclasses(node);
					
					for (int i = 0; i < superclasses.length; i++) {
						IType superclass = superclasses[i];
						
						if (superclass.getFullyQualifiedName().equals(className)) {
							types.add(node);
							
							break;
						}
					}
				}
				catch (JavaModelException e) {
				}
				
				return true;
			}
		};
		
		visitor.beAcceptedBy(packageFragment);
		
		return (IType[])types.toArray(new IType[types.size()]);
	}
	
	/**
	 * Returns a series of methods in a given class that can be used to access test suites. 
	 **/
	public static IMethod[] getTestSuiteAccessors(IType type) {
		// If a JavaModelException is thrown, the result holds only the accessors collected before
		// it.
		ArrayList accessors = new ArrayList();
		
		try {
			IMethod[] methods = type.getMethods();
			
			for (int i = 0; i < methods.length; i++) {
				if (isTestSuiteAccessor(methods[i])) {
					accessors.add(methods[i]);
				}
			}
		}
		catch (JavaModelException e) {
		}
		
		return (IMethod[])accessors.toArray(new IMethod[accessors.size()]);
	}
	
	/**
	 * Returns whether the specified method can be used to access a test suite. 
	 **/
	public static boolean isTestSuiteAccessor(IMethod method) throws JavaModelException {
		// A suite accessor is not a constructor, takes no parameters, and must be public and
		// static, as in public static Test suite().
		if (method.isConstructor() || method.getParameterTypes().length > 0) {
			return false;
		}
		
		int modifiers = method.getFlags();
		
		if (!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers)) {
			return false;
		}
		
		String returnType = method.getReturnType();
		
		// Return types are JDT type signatures: Q marks a name as written in source and L a
		// resolved name, so the simple and qualified Test are each accepted in both forms.
		if (returnType.equals("QTest;") || returnType.equals("Qjunit.framework.Test;") ||
			returnType.equals("LTest;") || returnType.equals("Ljunit.framework.Test;")) {
			return true;
		}
		
		return false;
	}
}
