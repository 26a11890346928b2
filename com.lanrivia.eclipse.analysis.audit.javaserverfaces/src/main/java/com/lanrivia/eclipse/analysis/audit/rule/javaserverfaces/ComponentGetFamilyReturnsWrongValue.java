/*
 * Flags getFamily methods of UIComponent subtypes that return a constant string different from the
 * family registered for that class. The two overrides tell the StringMethodAuditor base which
 * types and which method name to audit. Each return statement inside such a method whose value
 * resolves to a constant String is compared with the family found for the enclosing class's
 * qualified name. On a mismatch, a violation is created, and the expected family is passed on as a
 * recommendation parameter.
 */
package com.lanrivia.eclipse.analysis.audit.rule.javaserverfaces;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.Component;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.StringMethodAuditor;
import com.lanrivia.eclipse.analysis.audit.utils.JavaASTUtils;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class ComponentGetFamilyReturnsWrongValue extends CompilationUnitAuditRule
{
    private static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.javaserverfaces.wrongFamilyReturned.wrongFamily";
    /**
     * Class objects loaded by name on first use and cached for later calls.
     */
    static Class typeDeclarationClass;
    static Class assistantClass;

    /**
     * Registers the JavaServerFacesAssistant with the analysis context.
     */
    public void createAnalysisAssistants(AnalysisContext analysisContext)
    {
        Class local = assistantClass;
        if (local == null)
        {
            try
            {
                local = Class.forName("com.lanrivia.eclipse.analysis.audit.javaserverfaces.JavaServerFacesAssistant");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
            assistantClass = local;
        }
        analysisContext.createAnalysisAssistant(local);
    }

    public Analyzer createAnalyzer(AnalysisContext analysisContext)
    {
        return new Auditor(this, analysisContext, this);
    }

    public static class Auditor extends StringMethodAuditor
    {
        final ComponentGetFamilyReturnsWrongValue rule;

        /**
         * ComponentGetFamilyReturnsWrongValue.Auditor constructor comment.
         *
         * @param renderer ComponentGetFamilyReturnsWrongValue
         * @param context AnalysisContext
         * @param item AnalysisItem
         */
        public Auditor(ComponentGetFamilyReturnsWrongValue renderer, AnalysisContext context, AnalysisItem item)
        {
            super(context, item);
            this.rule = renderer;
        }

        /* (non-Javadoc)
         * @see com.lanrivia.eclipse.analysis.audit.javaserverfaces.StringMethodAuditor#tryEnterInterestingType(org.eclipse.jdt.core.dom.TypeDeclaration)
         */
        protected boolean tryEnterInterestingType(TypeDeclaration node)
        {
            ITypeBinding binding = node.resolveBinding();
            return ITypeBindingUtilities.isSubtype(binding, "javax.faces.component.UIComponent");
        }

        /* (non-Javadoc)
         * @see com.lanrivia.eclipse.analysis.audit.javaserverfaces.StringMethodAuditor#isInterestingMethodName(java.lang.String)
         */
        protected boolean isInterestingMethodName(String methodName)
        {
            // Matches by name only, so every getFamily overload is audited.
            return "getFamily".equals(methodName);
        }

        public boolean visit(ReturnStatement node)
        {
            if (isInsideInterestingMethod())
            {
                // Non-constant expressions and null literals do not resolve to a String, so those
                // returns are skipped here.
                Object value = JavaASTUtils.resolveConstantExpressionValue(node.getExpression());
                if (value instanceof String)
                {
                    String returnedValue = (String) value;
                    Class local = typeDeclarationClass;
                    if (local == null)
                    {
                        try
                        {
                            local = Class.forName("org.eclipse.jdt.core.dom.TypeDeclaration");
                        }
                        catch (ClassNotFoundException ex)
                        {
                            throw new NoClassDefFoundError(ex.getMessage());
                        }
                        typeDeclarationClass = local;
                    }
                    TypeDeclaration declaration = (TypeDeclaration) JavaASTUtils.getSpecificParent(node, local);
                    // The enclosing declaration's binding supplies the qualified name used for the
                    // component lookup.
                    ITypeBinding typeBinding = declaration.resolveBinding();
                    if (typeBinding == null)
                    {
                        // Without a binding, the lookup cannot happen, so an incomplete-bindings
                        // violation is recorded instead.
                        this.addIncompleteBindingsViolation();
                        return true;
                    }
                    String fullyQualifiedTypeName = typeBinding.getQualifiedName();
                    Component foundComponent = this.getAssistant().findComponentByClass(fullyQualifiedTypeName);
                    String componentFamily = foundComponent != null ? foundComponent.getComponentFamily() : null;
                    // Nothing is reported when the class is not registered, when no family is
                    // known, or when the two strings are equal.
                    if (componentFamily != null && componentFamily.equals(returnedValue) == false)
                    {
                        // Example: returning "custom.Panel" where "custom.Output" is registered
                        // gives the parameters {null, null, "custom.Panel", "custom.Output"}.
                        AuditViolationImpl violation = this.createViolation(VIOLATION_ID, node.getExpression(), new String[]{null, null, returnedValue, componentFamily});
                        // The registered family travels unquoted as recommendationParam1 for use
                        // in the suggested resolution.
                        violation.setResolutionParameter("recommendationParam1", componentFamily);
                    }
                }
                
            }
            // Returning false skips the returned expression's subtree, since its constant value
            // has already been checked.
            return false; // Don't need to navigate further.
        }
    }
}
