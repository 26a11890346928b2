/*
 * Reports getComponentType return statements, inside subtypes of
 * javax.faces.webapp.UIComponentTagBase, whose constant String value names no component known to
 * the JavaServerFaces assistant. Each returned expression is resolved to a constant and looked up
 * with findComponentByType. A missing match produces a violation carrying the unknown type.
 */
package com.lanrivia.eclipse.analysis.audit.rule.javaserverfaces;

import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.Component;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.JavaServerFacesAssistant;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.StringMethodAuditor;
import com.lanrivia.eclipse.analysis.audit.utils.JavaASTUtils;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class GetComponentTypeReturnsUnknownValue extends CompilationUnitAuditRule {
    private static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.javaserverfaces.unknownComponentType.unknownType";

    @Override
    public void createAnalysisAssistants(AnalysisContext context) {
        context.createAnalysisAssistant(JavaServerFacesAssistant.class);
    }
    
    @Override
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new Auditor(this, context, this);
    }

	public static class Auditor extends StringMethodAuditor {
        final GetComponentTypeReturnsUnknownValue rule;
        
        public Auditor(GetComponentTypeReturnsUnknownValue rule, AnalysisContext context, AnalysisItem analysisItem) {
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
        
        protected boolean isInterestingMethodName(String name) {
            return "getComponentType".equals(name);
        }
        
        public boolean visit(ReturnStatement node) {
            if (isInsideInterestingMethod()) {
                Component component = null;
                // A return whose value does not resolve to a String constant, including any
                // non-constant expression, is not checked by this rule.
                Object constValue = JavaASTUtils.resolveConstantExpressionValue(node.getExpression());
                if (constValue instanceof String) {
		            component = getAssistant().findComponentByType((String)constValue);
		            // Example: return "my.Widget" with no component of that type known to the
		            // assistant yields one violation over the expression.
		            if (component == null) {
			            // The unknown type goes in the third message argument; the first two stay
			            // null.
			            createViolation(VIOLATION_ID, node.getExpression(), new String[] {null, null, (String)constValue});
		            }
                }
            }
            // Returning false keeps return statements nested inside the returned expression from
            // being visited.
            return false;
        }
    }
}
