/*
 * Reports getRendererType return statements, inside subtypes of
 * javax.faces.webapp.UIComponentTagBase, whose expression JavaASTUtils does not accept as a static
 * String or null literal. The rule registers the JavaServerFaces assistant. It then creates a
 * StringMethodAuditor subclass that supplies the type test, the method name and the check on each
 * return.
 */
package com.lanrivia.eclipse.analysis.audit.rule.javaserverfaces;

import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.JavaServerFacesAssistant;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.StringMethodAuditor;
import com.lanrivia.eclipse.analysis.audit.utils.JavaASTUtils;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class GetRendererTypeReturnsNonConstantValue extends CompilationUnitAuditRule {
    private static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.javaserverfaces.returnConstantFromGetRendererType.nonConstant";

    @Override
    public void createAnalysisAssistants(AnalysisContext context) {
        context.createAnalysisAssistant(JavaServerFacesAssistant.class);
    }
    
    @Override
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new Auditor(this, context, this);
    }

	public static class Auditor extends StringMethodAuditor {
        final GetRendererTypeReturnsNonConstantValue rule;
        
        public Auditor(GetRendererTypeReturnsNonConstantValue rule, AnalysisContext context, AnalysisItem analysisItem) {
            super(context, analysisItem);
            this.rule = rule;
        }
        
        /**
         * An unresolved type is reported as incomplete bindings and treated as not interesting.
         */
        protected boolean tryEnterInterestingType(TypeDeclaration node) {
            ITypeBinding binding = node.resolveBinding();
            if (binding == null) {
                addIncompleteBindingsViolation();
                return false;
            }
            return ITypeBindingUtilities.isSubtype(binding, "javax.faces.webapp.UIComponentTagBase");
        }
        
        /**
         * Exact, case-sensitive match on the method name.
         */
        protected boolean isInterestingMethodName(String name) {
            return "getRendererType".equals(name);
        }
        
        public boolean visit(ReturnStatement node) {
            if (isInsideInterestingMethod()) {
                // The violation's range is the returned expression itself.
                if (!JavaASTUtils.isStaticStringOrNullLiteral(node.getExpression())) { 
		            // Both message arguments are null.
		            createViolation(VIOLATION_ID, node.getExpression(), new String[2]);
                }
            }
            // Returning false stops the walk into the returned expression, so return statements
            // nested in it, such as in an anonymous class, are not checked.
            return false;
        }
    }
}
