/*
 * Reports statement labels whose names break the rule's naming convention, in compilation units
 * and JSP scriptlets, and attaches a rename to a conforming name as the resolution. The rule
 * supplies a lazily created default convention and creates one LabelNamingConventionCodeAuditor
 * per analysis. That auditor checks every labeled statement it visits against
 * rule.getNamingConvention().
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.NamingConvention;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;

import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.SimpleName;

public class LabelNamingConventionAuditRule extends NamingConventionAuditRule
{
    /**
     * Shared by all instances of this rule; created on first request and reused afterwards.
     */
    protected static NamingConvention DefaultConvention;

    public NamingConvention getDefaultNamingConvention()
    {
        if (LabelNamingConventionAuditRule.DefaultConvention == null)
        {
            LabelNamingConventionAuditRule.DefaultConvention = new NamingConvention();
            LabelNamingConventionAuditRule.DefaultConvention.setAllowedInitialCharacter(2);
        }
        return LabelNamingConventionAuditRule.DefaultConvention;
    }

    @Override
    public boolean isEnabledByDefault() { return true; }

    /**
     * Both overloads accept the same two kinds, compilation units and JSP scriptlets; any other
     * target is not audited.
     */
    @Override
    public boolean isAppropriateFor(AnalysisTargetType targetType)
    {
        if (targetType instanceof CompilationUnitAnalysisTargetType || 
            targetType instanceof JSPScriptletAnalysisTargetType)
        {
            return true;
        }

        return false;
    }

    @Override
    public boolean isAppropriateFor(AnalysisTarget target)
    {
        if (target instanceof CompilationUnitAnalysisTarget || 
            target instanceof JSPScriptletAnalysisTarget)
        {
            return true;
        }

        return false;
    }

    @Override
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new LabelNamingConventionCodeAuditor(this, context, this);
    }
    

    public static class LabelNamingConventionCodeAuditor extends AbstractCodeAuditor
    {
        final LabelNamingConventionAuditRule rule;
        public LabelNamingConventionCodeAuditor(LabelNamingConventionAuditRule rule, AnalysisContext context, AnalysisItem item)
        {
            super(context, item);
            this.rule = rule;
        }

        /**
         * Returns true so that labeled statements nested inside this one are checked too.
         */
        public boolean visit(LabeledStatement node)
        {
            SimpleName labelNode = node.getLabel();
            String source = getSource(labelNode);
            String label = labelNode.getIdentifier();
            NamingConvention.ConformanceResult result = rule.getNamingConvention().checkConformanceOf(label);

            if (!result.isConformant())
            {
                // The violation covers just the label identifier. The label's offset within the
                // text getSource returns for the node is added to the node's start, and the end
                // adds the label's length.
                int startIndex = labelNode.getStartPosition() + source.indexOf(label);
                int endIndex = startIndex + label.length();
            
                AuditViolationImpl violation =  new AuditViolationImpl(
                    "com.lanrivia.assist.eclipse.audit.labelNamingConvention.invalidName",
                    getContext(),
                    startIndex,
                    endIndex,
                    new String[] {
                        label,
                        result.getFailureReason()
                    });
                // The rename data names the labeled statement's element, the current label and the
                // convention's suggested replacement.
                violation.setResolutionParameter("elementToRename", getJavaElement(node));
                violation.setResolutionParameter("originalName", label);
                violation.setResolutionParameter("suggestedName", rule.getNamingConvention().createConformingName(label));

                addViolation(violation);
            }
        
            return true;
        }
    }

}
