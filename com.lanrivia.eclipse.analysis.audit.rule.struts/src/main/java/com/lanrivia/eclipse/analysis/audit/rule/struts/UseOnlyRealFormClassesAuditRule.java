package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTCache;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Makes sure that the classes used in ActionForm elements are extensions (any level) of Struts
 * ActionForm. Looks in struts-config file for form-bean type attribute, tries to find those source
 * files and see if they are extensions of a ActionForm.
 *  <ul>
 *    <li>An example of a violation:<pre>
 *<form-beans>
 *   <form-bean name="memberMaintenanceActionForm" type="java.lang.Object"/>
 *</form-beans></pre>
 *    where no java file matching the package and class name could be found in the
 *    WEB-INF/src folder of the project</li>
 *   <li>An example of code without a violation:<pre>
 *<form-bean name="memberMaintenanceActionForm" type="com.corp.form.MemberMaintenanceActionForm"/>
 *</form-beans></pre>
 *    where <b>WEB-INF/src/com/corp/form/MemberMaintenanceActionForm.java</b> could be found with
 *    extends [qualifier.]ActionForm
 *    where it only runs on all files that end with <b>struts-config.xml</b></li>
 * </ul>
 */
public class UseOnlyRealFormClassesAuditRule extends XMLFileAuditRule
{
    protected static final String VIOLATION_ID =
        "com.lanrivia.assist.eclipse.struts.invalidFormBeanClass.notRealForm";
    protected static final String ACTION_FORM_CLASS_NAME =  "org.apache.struts.action.ActionForm";

    public static class UseOnlyRealFormClassesCodeAuditor extends XMLFileAuditor
    {
        /**
         * The cache lives as long as the auditor and is flushed whenever the target's project
         * changes.
         */
        private ProjectBasedCache cachedData;
        final UseOnlyRealFormClassesAuditRule rule;

        public UseOnlyRealFormClassesCodeAuditor(UseOnlyRealFormClassesAuditRule rule, AnalysisContext context, AnalysisItem analysisItem) {
            super(context, analysisItem);
            this.rule = rule;
            cachedData = new ProjectBasedCache();
        }

        /**
         * Search for an Element with a tag of form-bean and check that the class named by its
         * type attribute is an ActionForm.
         *
         * @param node XMLElement found in the document.
         */
        public boolean visit(XMLElement node) {
            // Every type attribute of a form-bean is checked; a form-bean without one gives no
            // violation.
            if (node.getTagName().equals("form-bean")) {
                XMLAttribute attribute[] = node.getAttributes();
                for (int i=0; i<attribute.length; i++) {
                    if (attribute[i].getKey().equals("type")) {
                        String classFullName = attribute[i].getValue();
                        // A class with no source file under WEB-INF/src, such as a library class,
                        // is also reported.
                        if (!checkForRealForm(classFullName)) {
                            createViolation(attribute[i]);
                        }
                    }
                }
                //not need to  process children
                return false;
            }
            return true;
        }

        /**
         * Always go deeper into the document to find the elements.
         *
         * @param node Document that contains the structure of the struts-config file.
         */
        public boolean visit(XMLDocument node) {
            return true;
        }

        /**
         * Sets up information for the violation.
         *
         * @param attribute This holds the information about the attribute causing the violation.
         */
        private void createViolation(XMLAttribute attribute)
        {
            //fill in information for violation
            int startPosition = attribute.getValueSourcePosition()+ 1;
            // The span is the value length, starting one after getValueSourcePosition(). A
            // 16-character value at 100 gives 101 to 117.
            int lenth = attribute.getValue().length();
            int stopPosition = startPosition + lenth ;

            AuditViolationImpl av = new AuditViolationImpl(VIOLATION_ID, getContext(),
                                    startPosition, stopPosition,
                                    new String[] { attribute.getValue()});

            addViolation(av);
        }

        /**
         * Uses the ProjectBasedCache to get to the root compilation
         * unit. It then retrieves all the types found in the unit and calls { @link
         * #checkFieldType(TypeDeclaration) } for each of the types found. If any of them
         * passes this will return true, false otherwise.
         *
         * @param classFullName The fully qualified class name from the struts-config file.
         */
        public boolean checkForRealForm(String classFullName) {
            // The target is set before every lookup so that a different project's struts-config
            // flushes the cached ASTs.
            cachedData.setTarget(getContext().getCurrentTarget());
            CompilationUnit root = cachedData.getAST(classFullName,
                                                     getAuditContext().getSafeProgressMonitor());
            if (root == null) {
                return false;
            }
            // Any top-level class in the file that is an ActionForm passes, even if it is not the
            // named class. Enums and annotation types are skipped.
            List types = root.types();
            for ( int i = 0; i < types.size(); i++ ) {
                if (types.get(i) instanceof TypeDeclaration) {
                    TypeDeclaration type = ((TypeDeclaration)types.get(i));
                    if (checkFieldType(type)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Returns true if the type is org.apache.struts.action.ActionForm or a subtype of it.
         *
         * @param node - Type found in the Java source file as CompilationUnit.
         * @return boolean True if the type is a subtype, false otherwise.
         */
        private boolean checkFieldType(TypeDeclaration node) {
            return ITypeBindingUtilities.isTypeOrSubtype(
                  node.resolveBinding(), ACTION_FORM_CLASS_NAME);
        }
    }

	/*********************************** accept methods ***************************************/
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new UseOnlyRealFormClassesCodeAuditor(this, context, this);
    }

    /**
     * Valid only on files whose name ends with struts-config.xml.
     *
     * @see com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule
     * #isAppropriateFor(AnalysisTarget)
     */
    public boolean isAppropriateFor(AnalysisTarget target)
    {
        if (super.isAppropriateFor(target)) {
            // The match is on the name suffix, so any file name ending this way qualifies.
            if (target.getName().endsWith("struts-config.xml") ) {
                // found it
                return true;
            }
        }

        // not for us
        return false;
    }

    /**
     * Default severity of this rule.
     *
     * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractRule#getDefaultSeverity()
     */
    public int getDefaultSeverity()
    {
        return HIGH_SEVERITY;
    }

    /**
     * Helper class to cache and access information about the project. This is used to
     * access the source files of the classes that are being defined in the struts-config.xml
     *
     */
    public static class ProjectBasedCache
    {
        private IProject cachedProject;
        private ASTCache cachedASTs;


    	/**
         * Constructor for ProjectBasedCache.
         */
        public ProjectBasedCache()
        {
            super();
            cachedASTs = new ASTCache(5);
        }

        /**
         * Set the analysis target used to determine content for the cache which is the
         * struts-config file.
         */
        public void setTarget(AnalysisTarget target)
        {
            IProject project = getProject(target);
            // Projects are compared by reference. A change, including to or from null, flushes the
            // cache so no AST from another project is reused.
            if (cachedProject != project)
            {
                cachedProject = project;
                cachedASTs.flush();
            }
        }

        /**
         * Find the java file for the fully qualified type name below WEB-INF/src in the project
         * and return its CompilationUnit. If the file is a compilation unit the cached AST is
         * used, otherwise the source of the file is parsed.
         *
         * @param typeClass The fully qualified name from the struts-config file.
         * @return CompilationUnit for the java file, or null if no such file was found.
         */
        public CompilationUnit getAST(String typeClass, IProgressMonitor progressMonitor)
        {
            // "com.corp.form.MemberForm" gives "WEB-INF/src/com/corp/form/MemberForm.java". A
            // nested class name such as a.B$C maps to a/B$C.java.
            String sourceClassPath = typeClass.replace('.', '/');
            String javaFilePath = "WEB-INF/src/" + sourceClassPath + ".java";
            // setTarget must first have been called with a target whose resource has a project,
            // since cachedProject is dereferenced here.
            IResource javaFile = cachedProject.findMember(javaFilePath);
            if (javaFile instanceof IFile && javaFile.exists()) {
                IJavaElement javaElement = JavaCore.create(javaFile);
                if (javaElement instanceof ICompilationUnit) {
                    ICompilationUnit compilationUnit = (ICompilationUnit)javaElement;
                    // Compilation units go through the AST cache; files parsed from text below are
                    // not cached.
                    return cachedASTs.get(compilationUnit);
                } else {
                    //if we find the file but no compilation unit parse the source
                    return ASTParsingUtilities.parse(getJavaSource((IFile)javaFile), true,
                                                     progressMonitor);
                }
            }
            else {
                //the file was not found
                return null;
            }
        }

        /**
         * Get the project of the target, or null if there is none.
         */
        private IProject getProject(AnalysisTarget target)
        {
            if (target != null)
            {
                IResource resource =target.getResource();
                if (resource != null) {
                    return resource.getProject();
                }
            }
            return null;
        }

        /**
         * Read the java source file, replacing tabs with spaces.
         *
         * @param javaFile IFile of the java source code that could not be used as an
         * ICompilationUnit
         * @return String content that was found in the javaFile, or "" if the file was not found.
         */
        private String getJavaSource(IFile javaFile) {
            String javaURI = javaFile.getLocation().toString();
            String javaSource = "";
            try {
                // FileReader decodes with the platform default charset.
                FileReader in = new FileReader( javaURI );
                StringBuffer buf = new StringBuffer();

                try {
                    // Reading one char at a time keeps the replacement below a simple one-for-one
                    // test.
                    char[] chars = new char[1];
                    while (in.read(chars) != -1) {
                        //tabs are replaced by spaces
                        if (chars[0] != '\t') {
                            buf.append(chars);
                        } else {
                            buf.append(' ');
                        }
                    }
                } catch (IOException e) {
                    // A read error is only logged, and whatever was read so far is still returned.
                    Logger.log("Could not read source from " +
                                javaFile.getProjectRelativePath().toOSString(), e);
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // nothing more to do once reading is over
                    }
                }
                javaSource = buf.toString();

            } catch (FileNotFoundException fnfe) {
                //ignore if there is no javaFile return ""
            }
            return javaSource;
        }
    }
}
