/*
 * Cross-checks message classes that extend org.eclipse.osgi.util.NLS against the
 * messages.properties file in the same folder. Calls to a one-argument getString on such a class
 * are checked to see that a constant key exists in that file. Each such class declaration is
 * checked in both directions: every public static field must have a key, and every key must have
 * such a field. Both visitors load the file through getPropertiesFor, which reads it from disk on
 * every call and returns null on any failure. A null result silently skips the check. Unresolved
 * method or type bindings are reported through addIncompleteBindingsViolation, and the visit then
 * continues.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.eclipseSpecific;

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
import com.lanrivia.eclipse.analysis.utilities.ast.ExpressionUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * A rule that detects messages that are accessed but not defined in the
 * associated messages.properties file, and defined properties that have no
 * field in the message class:
 * <dl>
 * <dt> Description</dt>
 * <dd>Identify messages that are accessed through an NLS subclass but are
 * not present in the properties file, and messages that are present in the
 * properties file but not declared in the corresponding message class.</dd>
 * <dt> Flaw to kill</dt>
 * <dd>The key or message field might be missing</dd>
 * </dl>
 */
public class MissingMessageAuditRule extends CompilationUnitAuditRule
{

    /**
     * Returns true only for compilation-unit or JSP-expression target types; any other type, or
     * null, gives false.
     */
    public boolean isAppropriateFor(AnalysisTargetType type)
    {
        if ((type instanceof CompilationUnitAnalysisTargetType)
            || (type instanceof JSPExpressionAnalysisTargetType))
        {
            return true;
        }
        return false;
    }

    /**
     * Same test for a concrete target; null gives false.
     */
    public boolean isAppropriateFor(AnalysisTarget target)
    {
        if ((target instanceof CompilationUnitAnalysisTarget)
            || (target instanceof JSPExpressionAnalysisTarget))
        {
            return true;
        }
        return false;
    }

    /**
     * The rule is passed both as the auditor's rule and as its AnalysisItem.
     */
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new MissingMessageCodeAuditor(this, context, this);
    }

    public static class MissingMessageCodeAuditor extends AbstractCodeAuditor
    {
        /**
         * The rule that created this auditor.
         */
        final MissingMessageAuditRule rule;

        public MissingMessageCodeAuditor(MissingMessageAuditRule rule,
            AnalysisContext context, AnalysisItem analysisItem)
        {
            super(context, analysisItem);
            this.rule = rule;
        }

        /**
         * Checks getString calls. For example, Messages.getString("Dialog.title"), where Messages
         * extends NLS and the properties file lacks "Dialog.title", yields a missingKey violation
         * marking the argument.
         */
        public boolean visit(MethodInvocation node)
        {
            IMethodBinding methodBinding = node.resolveMethodBinding();
            if (methodBinding == null)
            {
                addIncompleteBindingsViolation();
                return true;
            }
            ITypeBinding declaringClass = methodBinding.getDeclaringClass();
            if (declaringClass == null)
            {
                addIncompleteBindingsViolation();
                return true;
            }
            // The declaring class must be NLS or a subtype, and the method must take exactly one
            // parameter; otherwise nothing is checked.
            if (methodBinding.getName().equals("getString") && //$NON-NLS-1$
                (methodBinding.getParameterTypes().length == 1) &&
                isNLSSubclass(declaringClass))
            {
                Expression argument = (Expression)node.arguments().get(0);
                // Only keys that resolve to a constant are checked; a key held in a local variable
                // resolves to null and is skipped.
                String value = (String)ExpressionUtilities.resolveConstantExpressionValue(argument);
                if (value == null)
                {
                    return true;
                }
                // The properties file is read again for each matching call.
                Properties properties = getPropertiesFor(declaringClass);
                if (properties == null)
                {
                    return true;
                }
                if (!properties.containsKey(value))
                {
                    // The violation covers the argument expression, e.g. the quoted key literal.
                    int startPosition = argument.getStartPosition();
                    int endPosition = startPosition + argument.getLength();
                    AuditViolationImpl violation = new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.missingMessage.missingKey", //$NON-NLS-1$
                        getContext(), startPosition, endPosition,
                        new String[] { value });
                    addViolation(violation);
                }
            }
            return true;
        }

        /**
         * Checks NLS message classes in both directions: declared fields against keys, then keys
         * against fields.
         */
        public boolean visit(TypeDeclaration node)
        {
            ITypeBinding typeBinding = node.resolveBinding();
            if (typeBinding == null)
            {
                addIncompleteBindingsViolation();
                return true;
            }
            if (isNLSSubclass(typeBinding))
            {
                // The field map is built so that a missing key can be reported on the field's own
                // name rather than on the class name.
                HashMap fieldMap = createFieldMap(node);
                IVariableBinding[] fields = typeBinding.getDeclaredFields();
                Properties properties = getPropertiesFor(typeBinding);
                if (properties == null)
                {
                    return true;
                }
                // Collects the name of every public static field, whether or not its key exists,
                // for the reverse check below.
                HashSet fieldNames = new HashSet(fields.length);
                for (int i = 0; i < fields.length; i++)
                {
                    IVariableBinding field = fields[i];
                    if (shouldBeProperty(field))
                    {
                        String fieldName = field.getName();
                        fieldNames.add(fieldName);
                        if (!properties.containsKey(fieldName))
                        {
                            // If no declaration fragment is found for this binding, for example
                            // because the fragment's binding did not resolve, the violation falls
                            // back to the type name.
                            VariableDeclarationFragment fieldDecl = (VariableDeclarationFragment)fieldMap.get(field);
                            int startPosition;
                            int endPosition;
                            if (fieldDecl == null)
                            {
                                startPosition = node.getName()
                                        .getStartPosition();
                                endPosition = startPosition +
                                    node.getName().getLength();
                            }
                            else
                            {
                                startPosition = fieldDecl.getName()
                                        .getStartPosition();
                                endPosition = startPosition +
                                    fieldDecl.getName().getLength();
                            }
                            AuditViolationImpl violation = new AuditViolationImpl(
                                "com.lanrivia.assist.eclipse.audit.missingMessage.missingKey", //$NON-NLS-1$
                                getContext(), startPosition, endPosition,
                                new String[] { fieldName });
                            addViolation(violation);
                        }
                    }
                }
                // Every key without a matching public static field gets a missingField violation
                // on the type name: with keys {title, label} and the single field title, "label"
                // is reported.
                Iterator propertyNames = properties.keySet().iterator();
                while (propertyNames.hasNext())
                {
                    String propertyName = (String)propertyNames.next();
                    if (!fieldNames.contains(propertyName))
                    {
                        int startPosition = node.getName().getStartPosition();
                        int endPosition = startPosition +
                            node.getName().getLength();
                        AuditViolationImpl violation = new AuditViolationImpl(
                            "com.lanrivia.assist.eclipse.audit.missingMessage.missingField", //$NON-NLS-1$
                            getContext(), startPosition, endPosition,
                            new String[] { propertyName });
                        addViolation(violation);
                    }
                }
            }
            return true;
        }

        /**
         * Also true for NLS itself, since the test is "type or subtype".
         */
        private boolean isNLSSubclass(ITypeBinding typeBinding)
        {
            return ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "org.eclipse.osgi.util", //$NON-NLS-1$
                "NLS"); //$NON-NLS-1$
        }

        /**
         * Maps each resolved field binding to its declaration fragment, taking only fields
         * declared directly in this type. "public static String a, b;" adds two entries, and
         * fragments whose binding does not resolve are left out.
         */
        private HashMap createFieldMap(TypeDeclaration node)
        {
            HashMap fieldMap = new HashMap();
            FieldDeclaration[] fields = node.getFields();
            for (int i = 0; i < fields.length; i++)
            {
                Iterator fragments = fields[i].fragments().iterator();
                while (fragments.hasNext())
                {
                    VariableDeclarationFragment fragment = (VariableDeclarationFragment)fragments.next();
                    IVariableBinding binding = fragment.resolveBinding();
                    if (binding != null)
                    {
                        fieldMap.put(binding, fragment);
                    }
                }
            }
            return fieldMap;
        }

        /**
         * Resolves the binding to a Java model type. Its parent's resource is then taken, which is
         * the source file for a top-level type, and messages.properties is loaded from that file's
         * folder. Any exception, such as a missing properties file, becomes null, which callers
         * treat as "skip the check".
         */
        private Properties getPropertiesFor(ITypeBinding declaringClass)
        {
            InputStream stream = null;
            try
            {
                IJavaProject project = JavaCore.create(getContext().getCurrentTarget()
                    .getResource().getProject());
                IType messageClass = ITypeBindingUtilities.getJavaElement(declaringClass, project);
                IResource bundle = messageClass.getParent()
                        .getCorrespondingResource();
                // When the parent has no file resource, for example when it is null, there is no
                // folder to look in, so the check is skipped.
                if (!(bundle instanceof IFile))
                {
                    return null;
                }
                // The file name is fixed, so keys are always looked up in messages.properties
                // beside the source file.
                IFile properties = bundle.getParent().getFile(new Path(
                    "messages.properties")); //$NON-NLS-1$
                // The file is read through its file-system location with java.io rather than
                // through the workspace API.
                File file = properties.getLocation().toFile();
                stream = new BufferedInputStream(new FileInputStream(file));
                Properties result = new Properties();
                result.load(stream);
                return result;
            }
            catch (Exception exception)
            {
                return null;
            }
            finally
            {
                // Closing runs on success and on failure alike; a failure to close is ignored
                // because the result is already decided.
                if (stream != null)
                {
                    try
                    {
                        stream.close();
                    }
                    catch (IOException exception)
                    {
                        // Ignore
                    }
                }
            }
        }

        /**
         * Only public static fields count as message fields; their type and whether they are final
         * do not matter.
         */
        private boolean shouldBeProperty(IVariableBinding field)
        {
            if (!field.isField())
            {
                return false;
            }
            int modifiers = field.getModifiers();
            if (!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers))
            {
                return false;
            }
            return true;
        }
    }
}
