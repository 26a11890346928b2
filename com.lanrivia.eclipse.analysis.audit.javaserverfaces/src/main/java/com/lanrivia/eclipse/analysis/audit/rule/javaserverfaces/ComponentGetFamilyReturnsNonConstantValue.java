/*
 * Flags return statements in getFamily methods of UIComponent subtypes whose expression is not a
 * static string or null literal. The two overrides tell the StringMethodAuditor base which types
 * and which method name to audit, and visit(ReturnStatement) checks isInsideInterestingMethod
 * before judging a return. For each non-constant return, the assistant is asked for the component
 * registered under the enclosing class's qualified name. When that registration names a family,
 * the quoted family is attached to the violation as replacement text.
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

public class ComponentGetFamilyReturnsNonConstantValue extends CompilationUnitAuditRule
{
    private static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.javaserverfaces.returnConstantFromGetFamily.nonConstant";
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
        final ComponentGetFamilyReturnsNonConstantValue rule;

        /**
         * ComponentGetFamilyReturnsNonConstantValue.Auditor constructor comment.
         *
         * @param renderer ComponentGetFamilyReturnsNonConstantValue
         * @param context AnalysisContext
         * @param item AnalysisItem
         */
        public Auditor(ComponentGetFamilyReturnsNonConstantValue renderer, AnalysisContext context, AnalysisItem item)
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
            // A return such as `return family;` or `return computeFamily();` is flagged; a static
            // string constant or a null literal passes.
            if (isInsideInterestingMethod() && JavaASTUtils.isStaticStringOrNullLiteral(node.getExpression()) == false)
            {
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
                    // The type of the enclosing declaration is what identifies the component whose
                    // registered family is wanted.
                    ITypeBinding typeBinding = declaration.resolveBinding();
                    if (typeBinding == null)
                    {
                        // Without a binding, no class name is available for the lookup, so an
                        // incomplete-bindings violation is recorded instead and no family
                        // violation is created.
                        this.addIncompleteBindingsViolation();
                        return true;
                    }
                    String fullyQualifiedTypeName = typeBinding.getQualifiedName();
                    // An unregistered class gives null, and the violation is then created without
                    // replacement text.
                    Component foundComponent = this.getAssistant().findComponentByClass(fullyQualifiedTypeName);
                    String componentFamily = foundComponent != null ? foundComponent.getComponentFamily() : null;
                // The violation is created before it is known whether a family exists; both
                // message parameters stay null.
                AuditViolationImpl violation = this.createViolation(VIOLATION_ID, node.getExpression(), new String[2]);
                    if (componentFamily != null)
                    {
                        // The char plus String concatenation wraps the family in quotes, so a
                        // family of custom.Output yields the replacement text "custom.Output" with
                        // the quotes included.
                        violation.setResolutionParameter("replacementText", '"' + componentFamily + '"');
                    }
                }
                
            // Returning false skips the returned expression's subtree, since the whole expression
            // has already been judged here.
            return false; // Don't need to navigate further.
            }
    }
}
