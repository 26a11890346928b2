/*
 * Decides whether a type should get JSF unit tests and shapes the test when it does. getBidFor
 * first needs the registered JSF extension, enabled, and FacesContext on the project classpath. It
 * then bids HIGH_INTEREST if the type is a ViewController, imports from javax.faces.context,
 * carries the Shale Bean annotation, or is a managed-bean-class in a faces-config.xml found in its
 * project or in a project that requires it. generateTestFor runs the inherited generator with
 * dataflow and constructor generation forced on. The customize hooks pick a Shale test superclass
 * and wrap each test in ShaleTestCase initialize and dispose calls.
 */
package com.lanrivia.eclipse.junit.jsf.core;

import com.lanrivia.assist.eclipse.junit.generation.core.DefaultTypeTestGenerator;
import com.lanrivia.assist.eclipse.junit.generation.core.InterestLevel;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationResult;
import com.lanrivia.assist.eclipse.junit.generation.core.TypeDescriptor;
import com.lanrivia.assist.eclipse.junit.generation.core.TypeTestGenerationBid;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkManager;
import com.lanrivia.assist.eclipse.junit.generation.type.TypeTestGenerationServices;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTest;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestCase;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.MethodInvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.jlib.xml.AbstractXMLVisitor;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

public class JSFTestGenerator extends DefaultTypeTestGenerator
{
    /**
     * The trailing dot makes the import check a package-prefix match:
     * javax.faces.context.FacesContext matches, but a package such as javax.faces.contexts would
     * not.
     */
    private static final String JSF_CONTEXT_PACKAGE = "javax.faces.context."; //$NON-NLS-1$
    private static final String FACES_CONTEXT_CLASS = JSF_CONTEXT_PACKAGE + 
            "FacesContext"; //$NON-NLS-1$
    
    private static final String SHALE_VIEW_CONTROLLER = "org.apache.shale.view.ViewController"; //$NON-NLS-1$
    private static final String SHALE_TIGER_BEAN_ANNOTATION = "org.apache.shale.tiger.managed.Bean"; //$NON-NLS-1$
    private static final String SHALE_TIGER_VIEW_ANNOTATION = "org.apache.shale.tiger.view.View"; //$NON-NLS-1$

    /**
     * These are the superclass names written into generated test classes. The view variant is used
     * for ViewController subtypes and for types annotated with View, and the plain one for
     * everything else.
     */
    private static final String SHALE_TESTCASE = "org.apache.shale.test.base.AbstractJsfTestCase"; //$NON-NLS-1$
    private static final String SHALE_VIEW_TESTCASE = "org.apache.shale.test.base.AbstractViewControllerTestCase"; //$NON-NLS-1$

    public String getUserGeneratorName()
    {
        return "JSF"; //$NON-NLS-1$
    }

    /**
     * Each failing gate returns a bid built with a reason message instead of an interest level.
     * The four positive tests are tried in turn, and the first match returns a HIGH_INTEREST bid
     * that requires the JSF extension. The workspace scan and XML parse of the faces-config check
     * therefore run only when the three cheaper tests all fail.
     */
    public TypeTestGenerationBid getBidFor(final TypeDescriptor typeDescriptor)
    {
        JavaTestFrameworkExtension frameworkExtension = (JavaTestFrameworkExtension)
                JavaTestFrameworkManager.getInstance().getJavaTestFrameworkExtension(
                        JSFUnitTestExtension.EXTENSION_ID);
        // instanceof is false for null, so a missing registration under the jsf id also ends here.
        if (!(frameworkExtension instanceof JSFUnitTestExtension))
            return new TypeTestGenerationBid(this, 
                    //TODO OK there should be a better status offered than this how about Cannot get Extension Instance  
                    "JSF is incorrectly configured"); //$NON-NLS-1$        
        JSFUnitTestExtension extension = (JSFUnitTestExtension)frameworkExtension;
        
        if (!extension.isEnabled())
            return new TypeTestGenerationBid(this, extension.getName() + " is not enabled"); //$NON-NLS-1$

        // If FacesContext does not resolve in the project, none of the later checks are tried and
        // the type is declined.
        if (!hasJSFClasspath(typeDescriptor))
            return new TypeTestGenerationBid(this, "Not a JSF class");  //$NON-NLS-1$
        
        ITypeBinding targetTypeBinding = typeDescriptor.getTypeBinding();          
 
        if (ITypeBindingUtilities.isTypeOrSubtype(targetTypeBinding, SHALE_VIEW_CONTROLLER))
        {            
            TypeTestGenerationBid bid = new TypeTestGenerationBid(this, InterestLevel.HIGH_INTEREST);
            bid.addRequiredExtension(frameworkExtension);
            return bid;
        }

        if (hasJSFImports(typeDescriptor))
        {
            TypeTestGenerationBid bid = new TypeTestGenerationBid(this, InterestLevel.HIGH_INTEREST);
            bid.addRequiredExtension(frameworkExtension);            
            return bid;
        }
 

        if (hasAnnotation(targetTypeBinding, SHALE_TIGER_BEAN_ANNOTATION))
        {
            TypeTestGenerationBid bid = new TypeTestGenerationBid(this, InterestLevel.HIGH_INTEREST);
            bid.addRequiredExtension(frameworkExtension);
            return bid;
        }
                
        if (isReferencedByFacesConfigXML(typeDescriptor))
        {
            TypeTestGenerationBid bid = new TypeTestGenerationBid(this, InterestLevel.HIGH_INTEREST);
            bid.addRequiredExtension(frameworkExtension);
            return bid;
        }
        
        return new TypeTestGenerationBid(this, "Not a JSF class");  //$NON-NLS-1$
    }
    
    /**
     * The user's two preference values are captured before being overwritten and put back in
     * finally. The shared preferences object thus returns to its earlier settings even when the
     * inherited generation throws.
     */
    public TestGenerationResult generateTestFor(final TypeTestGenerationBid bid, final TypeDescriptor typeDescriptor,
            final TypeTestGenerationServices services, final IProgressMonitor monitor)
    {
        // Force dataflow generation and constructor generation for the duration of this call
        boolean useDataFlow = services.getOptions().getPreferences().getUseDataflowTestCodeGenerator(); 
        boolean generateConstructor = services.getOptions().getPreferences().getGenerateConstructor();
        try
        {
            services.getOptions().getPreferences().setUseDataflowTestCodeGenerator(true);
            services.getOptions().getPreferences().setGenerateConstructor(true);
            return super.generateTestFor(bid, typeDescriptor, services, monitor);
        }
        finally
        {
            services.getOptions().getPreferences().setUseDataflowTestCodeGenerator(useDataFlow);
            services.getOptions().getPreferences().setGenerateConstructor(generateConstructor);
        }            
    }

    
    /**
     * Chooses the generated test's superclass. A class implementing ViewController, or one
     * annotated with Shale's View annotation, extends AbstractViewControllerTestCase. Any other
     * type, for example one bid for only through a faces-config entry, extends
     * AbstractJsfTestCase. The JSF extension is then attached to the test case.
     */
    protected void customizeProposedUnitTestCase(final ProposedUnitTestCase testCase)
    {
        ITypeBinding targetTypeBinding = testCase.getTargetTypeBinding();
        if (ITypeBindingUtilities.isTypeOrSubtype(targetTypeBinding, SHALE_VIEW_CONTROLLER))
            testCase.setTestClassSuperclassName(SHALE_VIEW_TESTCASE);     
        else if (hasAnnotation(targetTypeBinding, SHALE_TIGER_VIEW_ANNOTATION))
            testCase.setTestClassSuperclassName(SHALE_VIEW_TESTCASE);
        else
            testCase.setTestClassSuperclassName(SHALE_TESTCASE);
        
        JavaTestFrameworkExtension frameworkExtension = (JavaTestFrameworkExtension)
            JavaTestFrameworkManager.getInstance().getJavaTestFrameworkExtension(
                    JSFUnitTestExtension.EXTENSION_ID);
        testCase.addTestFrameworkExtensions(frameworkExtension);        
    }
    
    protected void customizeProposedUnitTest(final ProposedUnitTest proposedUnitTest)
    {   
        // Insert ShaleTestCase.initialize() as the pre execution expression
        ExecutableExpression initializeCall = MethodInvocationExpression.forStaticMethod(
                TypeExpression.forType("com.lanrivia.eclipse.junit.jsf",
                        "ShaleTestCase"), TypeExpression.forPrimitiveType("void"),
                        "initialize", new TypeExpression[0]);
        proposedUnitTest.setPreExecutionExpression(initializeCall);
        
        // Insert ShaleTestCase.dispose() as the post execution expression
        ExecutableExpression disposeCall = MethodInvocationExpression.forStaticMethod(
                TypeExpression.forType("com.lanrivia.eclipse.junit.jsf",
                        "ShaleTestCase"), TypeExpression.forPrimitiveType("void"),
                        "dispose", new TypeExpression[0]);
        proposedUnitTest.setPostExecutionExpression(disposeCall);
    }

    /**
     * Looks up javax.faces.context.FacesContext through the project's type lookup. A null handle,
     * a handle that does not exist and a JavaModelException all count as no JSF on the classpath.
     */
    private boolean hasJSFClasspath(final TypeDescriptor typeDescriptor)
    {
        try
        {
            IJavaProject project = typeDescriptor.getJavaProject();
            
            IType targetType = project.findType(FACES_CONTEXT_CLASS);
            if (targetType == null || !targetType.exists()) 
                return false;
            return true;
        }
        catch (JavaModelException e)
        {
            return false;
        }
    }
    
    /**
     * Inspects only the import declarations of the type's compilation unit, not type references in
     * its body. A single-type import such as javax.faces.context.FacesContext and an on-demand
     * javax.faces.context.* import both start with the prefix and count.
     */
    private boolean hasJSFImports(final TypeDescriptor typeDescriptor)
    {
        ICompilationUnit compilationUnit = typeDescriptor.getCompilationUnit();
        try
        {
            IImportDeclaration[] imports = compilationUnit.getImports();
            for (int i = 0; i < imports.length; i++)
            {
                String importName = imports[i].getElementName();
                if (importName.startsWith(JSF_CONTEXT_PACKAGE))
                    return true;
            }
        }
        catch (JavaModelException e)
        {
        }
        
        // If we can't answer this question, then answer it as being false              
        return false;
    }

    /**
     * Compares the type's qualified name exactly against the managed-bean-class values from the
     * first faces-config.xml found. No config file, an unreadable one, or a name missing from it
     * all give false.
     */
    private boolean isReferencedByFacesConfigXML(final TypeDescriptor typeDescriptor)
    {
        IResource facesConfigResource = findFacesConfig(typeDescriptor.getJavaProject());
        if (facesConfigResource == null)
            return false;
        
        // An unreadable file yields an empty array here, so the comparison below simply returns
        // false.
        String[] backingBeanNames = parseBeansFromFacesConfig(facesConfigResource);
        ITypeBinding typeBinding = typeDescriptor.getTypeBinding();
        String qualifiedName = typeBinding.getQualifiedName();
        return contains(backingBeanNames, qualifiedName);
    }

    /**
     * Searches the type's own project first, then each accessible project whose Java build path
     * requires it. One FacesContextLocator is reused throughout: once it records a file, its later
     * visits return false at once and the stored result is returned. A CoreException from any
     * visit ends the search with null.
     */
    private IResource findFacesConfig(final IJavaProject javaProject)
    {
        try
        {
            // First attempt to find the faces-config.xml in the context of the java project
            FacesContextLocator visitor = new FacesContextLocator();
            javaProject.getProject().accept(visitor);
            if (visitor.getFacesConfigResource() != null)
                return visitor.getFacesConfigResource();
            
            // Next, attempt to find a faces-config.xml in any referencing web projects
            IProject[] referencingProjects = getReferencingProjects(javaProject.getProject());
            for (int i = 0; i < referencingProjects.length; i++)
            {
                IProject project = referencingProjects[i];
                if (project.isAccessible())
                {
                    project.accept(visitor);
                    if (visitor.getFacesConfigResource() != null)
                        return visitor.getFacesConfigResource();                
                }
            }            

            // We were unable to find a facesconfig.xml
            return null;
        }
        catch (CoreException e)
        {
        }    
        // If we can't answer this question, then answer it as being false        
        return null;        
    }

    /**
     * Collects the open, accessible Java projects whose required project names include
     * codeProject's name, that is, the projects that depend on it. Projects whose nature or
     * classpath cannot be read are skipped rather than failing the whole lookup.
     */
    private IProject[] getReferencingProjects(final IProject codeProject)
    {
        List/*<IProject>*/ result = new ArrayList();
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        IProject[] projects = workspaceRoot.getProjects();
        for (int i = 0; i < projects.length; i++)
        {
            IProject project = projects[i];
            if (project.isOpen() && project.isAccessible())
                try
                {
                    if (project.hasNature(JavaCore.NATURE_ID))
                    {
                        IJavaProject javaProject = JavaCore.create(project);
                        String projectName = codeProject.getName();
                        String[] requiredProjects = javaProject.getRequiredProjectNames();
                        if (contains(requiredProjects, projectName))
                            result.add(project);
                    }
                }
                catch (CoreException e)
                {
                    // Ignore this error, we don't need this helper method to be perfectly correct
                }
        }
        return (IProject[])result.toArray(new IProject[0]);
    }

    /**
     * Linear exact-match search. value must not be null because equals is called on it, while null
     * elements in values simply never match.
     */
    private boolean contains(String[] values, String value)
    {
        for (int i = 0; i < values.length; i++)
        {
            if (value.equals(values[i]))
                return true;
        }
        return false;
    }

    /**
     * A null binding gives false before getAnnotation would dereference it. Otherwise the result
     * is true when getAnnotation finds a match.
     */
    private boolean hasAnnotation(final IBinding typeBinding, final String annotationName)
    {
        if (typeBinding == null)
            return false;

        IAnnotationBinding annotation = getAnnotation(typeBinding, annotationName);
        if (annotation != null)
            return true;
        return false;
    }

    /**
     * Returns the first annotation on the binding whose type's qualified name equals
     * annotationName exactly, or null when none matches.
     */
    private IAnnotationBinding getAnnotation(final IBinding typeBinding, final String annotationName)
    {
        IAnnotationBinding[] annotations = typeBinding.getAnnotations();
        for (int i = 0; i < annotations.length; i++)
        {
            ITypeBinding annotationType = annotations[i].getAnnotationType();
            if (annotationType.getQualifiedName().equals(annotationName))
                return annotations[i];
        }
        return null;
    }

    /**
     * Reads the file from its local filesystem location and visits every element. The visitor
     * returns true, so nested elements are reached too. Class names starting with java. or javax.
     * are dropped, and the HashSet removes duplicates, so two beans of one class give one entry. A
     * missing file, a read error and malformed XML all yield an empty array.
     */
    private String[] parseBeansFromFacesConfig(final IResource resource)
    {
        try
        {
            XMLDocument document = XMLDocument.fromFile(resource.getLocation().toFile());
            final Set/*<String>*/ names = new HashSet();
            document.accept(new AbstractXMLVisitor()
            {
                public boolean visit(final XMLElement node)
                {
                    if (node.getTagName().equals("managed-bean-class")) //$NON-NLS-1$
                    {
                        // Trimming removes whitespace around the class name in the XML text, which
                        // would otherwise defeat the exact comparison in contains.
                        String name = node.getTextFromChildren().trim();
                        if (!name.startsWith("java.") && !name.startsWith("javax.")) //$NON-NLS-1$ //$NON-NLS-2$
                            names.add(name);
                    }
                    return true;                    
                }
            });
            return (String[])names.toArray(new String[0]);
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
        }
        catch (XMLException e)
        {
        }
        return new String[0];
    }    

    
    /**
     * Resource visitor that records the first faces-config.xml it meets. That is either any file
     * with exactly that name or the faces-config.xml child of a folder named WEB-INF. Once set,
     * the field stays set for the locator's lifetime.
     */
    private static class FacesContextLocator implements IResourceVisitor
    {
        private IResource facesConfigResource;

        public IResource getFacesConfigResource()
        {
            return facesConfigResource;
        }

        /**
         * Returning false stops descent into the current resource's children. After a match, every
         * further visit returns false immediately, so the rest of the tree is pruned. For a
         * WEB-INF folder the child file is checked directly, before the visit would reach it.
         */
        public boolean visit(final IResource resource) throws CoreException
        {
            // Stop visiting once it has been found
            if (facesConfigResource != null)
                return false;

            if (resource.getType() == IResource.FILE)
            {
                if (resource.getName().equals("faces-config.xml")) //$NON-NLS-1$
                {
                    facesConfigResource = resource;
                    return false;
                }
            }
            else if (resource.getType() == IResource.FOLDER)
                if (resource.getName().equals("WEB-INF"))  //$NON-NLS-1$
                {
                    IFolder folder = (IFolder)resource;
                    IFile file = folder.getFile("faces-config.xml"); //$NON-NLS-1$
                    if (file.exists())
                    {
                        facesConfigResource = file;
                        return false;
                    }
                }
            return true;
        }
    }    
}
