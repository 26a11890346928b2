/*
 * Audits classes that extend junit.framework.TestCase for malformed suite, setUp and tearDown
 * methods, and reports each problem as a violation carrying data for a quick fix. The rule stores
 * three on/off preferences and creates one JUnitChecksCodeAuditor per analysis. The auditor keeps
 * a stack with one entry per type being visited. Into the entry of a TestCase subclass it collects
 * methods whose names match the three names, ignoring case, and it judges them when that type's
 * visit ends. For each name, mayBeViolation first decides whether a correctly declared method
 * exists; only if none does, checkMethods picks the problems and the create methods build the
 * violations.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class JUnitChecksAuditRule extends CompilationUnitAuditRule
{
    /**
     * Supertype that marks a class as a test class, looked up by name through
     * ASTNodeUtilities.findSupertype.
     */
    private static final String JUNIT_TYPE_NAME = "junit.framework.TestCase";  //$NON-NLS-1$
	
    /**
     * Names are matched ignoring case when methods are collected, but exactly when they are
     * judged, so a differently cased name counts as misspelled.
     */
    private static final String JUNIT_SUITE_NAME = "suite";  //$NON-NLS-1$
    private static final String JUNIT_SETUP_NAME = "setUp";  //$NON-NLS-1$
    private static final String JUNIT_TEARDOWN_NAME = "tearDown";  //$NON-NLS-1$

    /**
     * Signatures passed to ASTNodeUtilities.findMethod to locate the parameterless form of each
     * method.
     */
    private static final String JUNIT_SUITE_SIGNATURE = "suite()";  //$NON-NLS-1$
    private static final String JUNIT_SETUP_SIGNATURE = "setUp()";  //$NON-NLS-1$
    private static final String JUNIT_TEARDOWN_SIGNATURE = "tearDown()";  //$NON-NLS-1$

    
    /**
     * Violation identifiers; each create method below reports under one of them.
     */
    protected static final String METHODMISSPELLED_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.jUnitChecks.methodMisspelled";  //$NON-NLS-1$
    protected static final String METHODHASPARAMS_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.jUnitChecks.methodHasParams";  //$NON-NLS-1$
    protected static final String SUITEISSTATIC_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.jUnitChecks.suiteIsStatic";  //$NON-NLS-1$
    protected static final String METHODISNONSTATIC_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.jUnitChecks.methodIsNonStatic";  //$NON-NLS-1$
    protected static final String MUSTBEVOID_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.jUnitChecks.mustBeVoid";  //$NON-NLS-1$
    protected static final String WRONGVISIBILITY_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.jUnitChecks.wrongVisibility";  //$NON-NLS-1$
    protected static final String NONPUBLICVISIBILITY_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.jUnitChecks.nonPublicVisibility";  //$NON-NLS-1$
	
    /**
     * Appended to the rule's preference identifier to form the key of each on/off setting.
     */
    protected static final String CHECKSUITE_PREFERENCE_SUFFIX = ".checkSuite";  //$NON-NLS-1$
    protected static final String CHECKSETUP_PREFERENCE_SUFFIX = ".checkSetUp";  //$NON-NLS-1$
    protected static final String CHECKTEARDOWN_PREFERENCE_SUFFIX = ".checkTearDown";  //$NON-NLS-1$

    /**
     * Registers true as the default before reading, so an unset preference reads as enabled; the
     * other two getters do the same with their own keys.
     */
    public boolean getCheckSuite()
    {
        String preferenceName = getPreferenceIdentifier() + CHECKSUITE_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preferenceName, true);
        return getPreferenceStore().getBoolean(preferenceName);
    }
    /**
     * Writes under the same key the matching getter reads.
     */
    public void setCheckSuite(boolean checkSuite)
    {
        String preferenceName = getPreferenceIdentifier() + CHECKSUITE_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preferenceName, checkSuite);
    }

    public boolean getCheckSetUp()
    {
        String preferenceName = getPreferenceIdentifier() + CHECKSETUP_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preferenceName, true);
        return getPreferenceStore().getBoolean(preferenceName);
    }
    public void setCheckSetUp(boolean checkSetUp)
    {
        String preferenceName = getPreferenceIdentifier() + CHECKSETUP_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preferenceName, checkSetUp);
    }

    public boolean getCheckTearDown()
    {
        String preferenceName = getPreferenceIdentifier() + CHECKTEARDOWN_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preferenceName, true);
        return getPreferenceStore().getBoolean(preferenceName);
    }
    public void setCheckTearDown(boolean checkTearDown)
    {
        String preferenceName = getPreferenceIdentifier() + CHECKTEARDOWN_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preferenceName, checkTearDown);
    }

    @Override
    public boolean isEnabledByDefault() { return true; }

    @Override
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        // The rule is passed both as the rule the auditor reads and as its analysis item.
        return new JUnitChecksCodeAuditor(this, context, this);
    }
    
    
    
    
    /**
     * Walks one compilation unit's syntax tree. Each visit returns true so that nested types and
     * methods are reached, and each endVisit pops the entry its visit pushed.
     */
    public static class JUnitChecksCodeAuditor extends AbstractCodeAuditor
    {
        /**
         * The top entry is the JUnitInfo of the innermost type when that type is a TestCase
         * subclass, and null for any other type, so methods are collected only into the test type
         * that directly declares them.
         */
        private SimpleStack infoStack;
        
        final JUnitChecksAuditRule rule;
        public JUnitChecksCodeAuditor(JUnitChecksAuditRule rule, AnalysisContext context, AnalysisItem item)
        {
            super(context, item);
            this.rule = rule;
            // The bottom null entry gives peek a value before any type has been entered.
            infoStack = new SimpleStack();
            infoStack.push(null);
        }

        
        
        /**
         * Annotation types, anonymous classes and enums push null, so their methods (for example,
         * those of an anonymous class inside a test) never land in the enclosing test's lists.
         */
        public boolean visit(AnnotationTypeDeclaration node)
        {
            infoStack.push(null);
            return true;
        }
        public void endVisit(AnnotationTypeDeclaration node)
        {
            infoStack.pop();
        }

        public boolean visit(AnonymousClassDeclaration node)
        {
            infoStack.push(null);
            return true;
        }
        public void endVisit(AnonymousClassDeclaration node)
        {
            infoStack.pop();
        }

        public boolean visit(EnumDeclaration node)
        {
            infoStack.push(null);
            return true;
        }
        public void endVisit(EnumDeclaration node)
        {
            infoStack.pop();
        }

        public boolean visit(MethodDeclaration node)
        {
            // Only the innermost type's entry is consulted; a nested type's entry shadows the
            // outer one.
            JUnitInfo info = (JUnitInfo)infoStack.peek();
            if (info == null) return true;
            String name = node.getName().getIdentifier();
            // Case is ignored here so that a method named, say, SETUP is collected and can later
            // be reported as misspelled.
            if (name.equalsIgnoreCase(JUNIT_SUITE_NAME))
            {
                info.suiteMethods.add(node);
            } 
            else if (name.equalsIgnoreCase(JUNIT_SETUP_NAME))
            {
                info.setUpMethods.add(node);
            } 
            else if (name.equalsIgnoreCase(JUNIT_TEARDOWN_NAME))
            {
                info.tearDownMethods.add(node);
            } 
            return true;
        }
        
        

        public boolean visit(TypeDeclaration node)
        {
            JUnitInfo value = null;
            ITypeBinding typeBinding = node.resolveBinding();
            // A JUnitInfo is pushed only when findSupertype returns a type, and that type is not
            // this type's own binding. Otherwise null is pushed.
            ITypeBinding junitType = ASTNodeUtilities.findSupertype(typeBinding, JUNIT_TYPE_NAME);
            if ((junitType != null) && (typeBinding != junitType))
                value = rule.new JUnitInfo();
            infoStack.push(value);
            return true;
        }
        public void endVisit(TypeDeclaration node)
        {
            // Popping before the checks restores the enclosing type's entry even when this type is
            // not a test.
            Object value = infoStack.pop();
            if (value == null) return;
            
            JUnitInfo info = (JUnitInfo)value;

            // Each kind is judged on its own. Suite must be static and public; setUp and tearDown
            // must be instance methods and may be public or protected.
            if (mayBeViolation(info.suiteMethods, JUNIT_SUITE_NAME, true, false))
            {
                checkMethods(info.suiteMethods, JUNIT_SUITE_NAME, JUNIT_SUITE_SIGNATURE, true, false);
            }
            if (mayBeViolation(info.setUpMethods, JUNIT_SETUP_NAME, false, true))
            {
                checkMethods(info.setUpMethods, JUNIT_SETUP_NAME, JUNIT_SETUP_SIGNATURE, false, true);
            }

            if (mayBeViolation(info.tearDownMethods, JUNIT_TEARDOWN_NAME, false, true))
            {
                checkMethods(info.tearDownMethods, JUNIT_TEARDOWN_NAME, JUNIT_TEARDOWN_SIGNATURE, false, true);
            }
        }
        
        // Returns false as soon as one correctly declared method is found.
        private boolean mayBeViolation(List methods, String name, boolean isStatic, boolean allowProtected)
        {
            // A method counts as correct when its name matches exactly, its return type is known
            // and void, it has no parameters, its static flag equals isStatic, and it is public
            // (or protected when allowProtected is set). An empty list yields true.
            Iterator iter = methods.iterator();
            while (iter.hasNext())
            {
                MethodDeclaration method = (MethodDeclaration)iter.next();
                if (!method.getName().getIdentifier().equals(name)) continue;
                Type type = ASTNodeUtilities.getReturnType(method);
                if ((type == null) ||
                    !ASTNodeUtilities.isVoid(type) ||
                    !method.parameters().isEmpty() ||
                    (isStatic != Modifier.isStatic(method.getModifiers())))
                {
                    continue;
                }
                // Example: a protected instance void setUp() returns false for setUp, so no check
                // runs even if a setUp(int) sits beside it.
                if (Modifier.isPublic(method.getModifiers())) return false;
                if (allowProtected)
                {
                    if (Modifier.isProtected(method.getModifiers())) return false;
                }
            }
            return true;
        }

        /**
         * Runs only when mayBeViolation found no correct declaration. If findMethod finds a method
         * for the signature, every rule it breaks (return type, static, visibility) is reported.
         * Otherwise at most one violation is reported: a misspelling if any collected method's
         * name differs from the expected one, else the first method that has parameters.
         */
        private void checkMethods(List methods, String name, String signature, boolean isStatic, boolean allowProtected)
        {
            MethodDeclaration method = ASTNodeUtilities.findMethod(methods, signature);
            if (method != null)
            {
                Type type = ASTNodeUtilities.getReturnType(method);
                // An unknown return type is not reported.
                if ((type != null) && !ASTNodeUtilities.isVoid(type))
                {
                    // The method must have a void return type.
                    createMustBeVoidViolation(method);
                }
                if (isStatic != Modifier.isStatic(method.getModifiers()))
                {
                    // The 'suite' method must be static, while the 'setUp' and 'tearDown' methods must be nonstatic.
                    if (isStatic)
                    {
                        createSuiteIsStaticViolation(method);
                    }
                    else
                    {
                        createMethodIsNonStaticViolation(method);
                    }
                }
                // Identity comparison holds because endVisit passes the JUNIT_SUITE_NAME constant
                // itself.
                if (name == JUNIT_SUITE_NAME)
                {
                    // The 'suite' method must be public.
                    if (!Modifier.isPublic(method.getModifiers()))
                    {
                        createNonPublicVisibilityViolation(method);
                    }
                }
                else
                {
                    // The 'setUp' and 'tearDown' methods must have protected (or public) visibility.
                    if (!Modifier.isPublic(method.getModifiers()) && (allowProtected != Modifier.isProtected(method.getModifiers())))
                    {
                        createWrongVisibilityViolation(method);
                    }
                }
                return;
            }
            
            // Only the first method whose exact name differs is reported. With SetUp() and setup()
            // both collected, one violation is added, for whichever was visited first.
            Iterator iter = methods.iterator();
            while (iter.hasNext())
            {
                method = (MethodDeclaration)iter.next();
                if (name.equals(method.getName().getIdentifier())) continue;
                // Name is misspelled.
                createMethodMisspelledViolation(method, name);
                return;
            }
            // Reached only when every collected method has the exact name; the first one with
            // parameters is reported and the rest are left alone.
            iter = methods.iterator();
            while (iter.hasNext())
            {
                method = (MethodDeclaration)iter.next();
                if (method.parameters().isEmpty()) continue;
                // The 'suite', 'setUp' and 'tearDown' methods must have no parameters.
                createMethodHasParamsViolation(method);
                return;
            }
        }
        
        /**
         * Marks only the method name, and carries the old and expected names both for the message
         * and for a rename resolution.
         */
        public void createMethodMisspelledViolation(MethodDeclaration node, String name)
        {
            String oldName = node.getName().getIdentifier();
            int startIndex = node.getName().getStartPosition();
            int endIndex = startIndex + node.getName().getLength();

            AuditViolationImpl violation = new AuditViolationImpl(
                METHODMISSPELLED_VIOLATION_ID,
                getContext(),
                startIndex,
                endIndex,
                new String[] { oldName, name });

            violation.setResolutionParameter("elementToRename", getJavaElement(node.getName()));
            violation.setResolutionParameter("originalName", oldName);
            violation.setResolutionParameter("suggestedName", name);

            addViolation(violation);
        }

        /**
         * Marks the whole declaration; no resolution data is attached.
         */
        private void createMethodHasParamsViolation(MethodDeclaration node)
        {
            int startIndex = node.getStartPosition();
            int endIndex = startIndex + node.getLength();

            AuditViolationImpl violation = new AuditViolationImpl(
                METHODHASPARAMS_VIOLATION_ID,
                getContext(),
                startIndex,
                endIndex,
                new String[] {node.getName().getIdentifier()  } );

            addViolation(violation);
        }

        /**
         * Reported when suite is not static. The fix inserts "static " at the index
         * highlightReturn gives; a replacementEnd one below replacementStart makes the range
         * empty, so nothing is overwritten.
         */
        public void createSuiteIsStaticViolation(MethodDeclaration node)
        {
            int startIndex = node.getStartPosition();
            int endIndex = startIndex + node.getLength();

            AuditViolationImpl violation = new AuditViolationImpl(
                SUITEISSTATIC_VIOLATION_ID,
                getContext(),
                startIndex,
                endIndex,
                EMPTY_PARAMETERS);
            
            // startIndex is reused only after the violation's range has already been set.
            startIndex = highlightReturn(node).getStartIndex();
            
            violation.setResolutionParameter("replacementStart", new Integer(startIndex));
            violation.setResolutionParameter("replacementEnd", new Integer(startIndex-1));
            violation.setResolutionParameter("replacementText", "static ");
            
            addViolation(violation);
        }

        /**
         * Reported when setUp or tearDown is static; the fix deletes the static keyword together
         * with the whitespace after it.
         */
        public void createMethodIsNonStaticViolation(MethodDeclaration node)
        {
            String name = node.getName().getIdentifier();
            int startIndex = node.getStartPosition();
            int endIndex = startIndex + node.getLength();
            
            AuditViolationImpl violation = new AuditViolationImpl(
                METHODISNONSTATIC_VIOLATION_ID,
                getContext(),
                startIndex,
                endIndex,
                new String[] { name });

            violation.setResolutionParameter(
                "recommendationParam1", 
                name);
            
            try
            {
                // Only the text before the method name is searched, so the keyword is looked for
                // among the modifiers and the return type.
                String source = getCompilationUnit().getSource().substring(0, node.getName().getStartPosition());
                Javadoc doc = node.getJavadoc();
                if (doc != null) 
                {
                    // Skipping the Javadoc's length keeps a "static" inside the comment from being
                    // matched.
                    startIndex += doc.getLength();
                }
                int repStart = source.indexOf("static", startIndex);
                int repEnd = repStart + "static".length();
                // Example: in "protected static  void setUp()" with static at offset 10, repEnd
                // starts at 16 and moves past both spaces to 18, so the inclusive range 10..17 is
                // replaced by nothing.
                while (Character.isWhitespace(source.charAt(repEnd)))
                {
                    repEnd++;
                }
                violation.setResolutionParameter("replacementStart", new Integer(repStart));
                violation.setResolutionParameter("replacementEnd", new Integer(repEnd-1));
                violation.setResolutionParameter("replacementText", "");
            }
            catch (JavaModelException e)
            {
            }
            
            // If reading the source failed, the violation is still added, only without resolution
            // data.
            addViolation(violation);
        }

        public void createMustBeVoidViolation(MethodDeclaration node)
        {
            String name = node.getName().getIdentifier();
            int startIndex = node.getStartPosition();
            int endIndex = startIndex + node.getLength();
            
            AuditViolationImpl violation = new AuditViolationImpl(
                MUSTBEVOID_VIOLATION_ID,
                getContext(),
                startIndex,
                endIndex,
                new String[] { name });

            violation.setResolutionParameter(
                "recommendationParam1", 
                name);
            
            addViolation(violation);
        }

        /**
         * Reported when setUp or tearDown is neither public nor protected; the fix makes the
         * method protected.
         */
        public void createWrongVisibilityViolation(MethodDeclaration node)
        {
            String name = node.getName().getIdentifier();
            int startIndex = node.getStartPosition();
            int endIndex = startIndex + node.getLength();
            
            AuditViolationImpl violation = new AuditViolationImpl(
                WRONGVISIBILITY_VIOLATION_ID,
                getContext(),
                startIndex,
                endIndex,
                new String[] { name });

            violation.setResolutionParameter(
                "recommendationParam1", 
                name);

            try
            {
                String source = getCompilationUnit().getSource().substring(0, node.getName().getStartPosition());
                Javadoc doc = node.getJavadoc();
                if (doc != null) 
                {
                    startIndex += doc.getLength();
                }
                String text = "protected";
                int len;
                // A found keyword is replaced whole by "protected". Otherwise "protected " is
                // inserted before the first non-blank character after the Javadoc, with len 0
                // giving an empty range. Example: "private void setUp()" starting at 40 yields
                // keyIndex 40 and range 40..46.
                int keyIndex = source.indexOf("public", startIndex);
                if (keyIndex > 0)
                {
                    len = "public".length();
                }
                else if ((keyIndex = source.indexOf("private", startIndex)) > 0)
                {
                    len = "private".length();
                }
                else
                {
                    keyIndex = startIndex;
                    while (Character.isWhitespace(source.charAt(keyIndex)))
                    {
                        keyIndex++;
                    }
                    len = 0;
                    text = "protected ";
                }
                violation.setResolutionParameter("replacementStart", new Integer(keyIndex));
                violation.setResolutionParameter("replacementEnd", new Integer(keyIndex+len-1));
                violation.setResolutionParameter("replacementText", text);
            }
            catch (JavaModelException e)
            {
            }

            addViolation(violation);
        }

        /**
         * Reported when suite is not public; it mirrors createWrongVisibilityViolation but looks
         * for protected, then private, and writes public.
         */
        public void createNonPublicVisibilityViolation(MethodDeclaration node)
        {
            String name = node.getName().getIdentifier();
            int startIndex = node.getStartPosition();
            int endIndex = startIndex + node.getLength();
            
            AuditViolationImpl violation = new AuditViolationImpl(
                NONPUBLICVISIBILITY_VIOLATION_ID,
                getContext(),
                startIndex,
                endIndex,
                new String[] { name });

            violation.setResolutionParameter(
                "recommendationParam1", 
                name);

            try
            {
                String source = getCompilationUnit().getSource().substring(0, node.getName().getStartPosition());
                Javadoc doc = node.getJavadoc();
                if (doc != null) 
                {
                    startIndex += doc.getLength();
                }
                String text = "public";
                int len;
                // Example: "protected static Test suite()" starting at 20 yields keyIndex 20 and
                // range 20..28, replaced by "public".
                int keyIndex = source.indexOf("protected", startIndex);
                if (keyIndex > 0)
                {
                    len = "protected".length();
                }
                else if ((keyIndex = source.indexOf("private", startIndex)) > 0)
                {
                    len = "private".length();
                }
                else
                {
                    keyIndex = startIndex;
                    while (Character.isWhitespace(source.charAt(keyIndex)))
                    {
                        keyIndex++;
                    }
                    len = 0;
                    text = "public ";
                }
                violation.setResolutionParameter("replacementStart", new Integer(keyIndex));
                violation.setResolutionParameter("replacementEnd", new Integer(keyIndex+len-1));
                violation.setResolutionParameter("replacementText", text);
            }
            catch (JavaModelException e)
            {
            }

            addViolation(violation);
        }

    }
    
    
    /**
     * Per-test-type lists of MethodDeclaration nodes whose names match suite, setUp or tearDown
     * ignoring case. They are filled in visit order by visit(MethodDeclaration) and read in
     * endVisit(TypeDeclaration).
     */
    class JUnitInfo
    {
        List suiteMethods = new ArrayList();
        List setUpMethods = new ArrayList();
        List tearDownMethods = new ArrayList();
    }

}
