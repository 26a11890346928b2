/*
 * Reports type declarations that ITypeBindingUtilities.isTypeOrSubtype matches against the Struts
 * Action class, highlighting the declared name. The rule's analyzer is an AbstractCodeAuditor
 * whose visit of a TypeDeclaration files the violation, with the type's simple identifier as its
 * parameter.
 */
package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class UseActionInterfaceAuditRule extends CompilationUnitAuditRule
{
    protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.struts.useActionInterface.usingAbstractClass"; //$NON-NLS-1$
    /**
     * Fully qualified name handed to the subtype check, so a match depends on the declaration's
     * binding resolving to this class or a subtype of it.
     */
    protected static final String ACTION_CLASS_NAME = "org.apache.struts.action.Action"; //$NON-NLS-1$

    public int getDefaultSeverity()
    {
        return HIGH_SEVERITY;
    }

    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new UseActionInterfaceCodeAuditor(this, context, this);
    }

    public static class UseActionInterfaceCodeAuditor extends AbstractCodeAuditor
    {
        final UseActionInterfaceAuditRule rule; 

        public UseActionInterfaceCodeAuditor(UseActionInterfaceAuditRule rule, AnalysisContext context, AnalysisItem currentTarget)
        {
            super(context, currentTarget);
            this.rule = rule;
        }

        /**
         * The binding from resolveBinding goes straight to the utility; the method answers false
         * whether or not a violation was filed.
         */
        public boolean visit(TypeDeclaration d)
        {
            // The declaration extends Action
            if (ITypeBindingUtilities.isTypeOrSubtype(d.resolveBinding(), ACTION_CLASS_NAME))
            {
                createViolation(d.getName());
            }

            return false;
        }

  
        /**
         * The span covers the simple name alone, e.g. a name at offset 320 with length 11 gives
         * 320 to 331, and its identifier becomes the message parameter.
         */
        private void createViolation(SimpleName node)
        {
            int startPosition = node.getStartPosition();
            int endPosition = startPosition + node.getLength();

            AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID, getContext(), startPosition, endPosition,
                    new String[]{node.getIdentifier()});
 
            addViolation(violation);
        }

    }
}
