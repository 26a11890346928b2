/*
 * Reports non-static, non-final class fields whose visibility is wider than allowed, in
 * compilation units and JSP declarations. Two boolean preferences decide whether protected and
 * package-private fields are tolerated; each is stored under the rule's preference identifier plus
 * a suffix. Each InstanceFieldSecurityCodeAuditor reads both preferences once when it is created
 * and tests every FieldDeclaration it visits with checkFieldDeclaration. A failing field gets a
 * violation naming its first variable and its visibility. The violation also carries resolution
 * parameters holding the text "final " and offsets taken from the field's type.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class InstanceFieldSecurityAuditRule extends CompilationUnitAuditRule
{

    protected static final String INSTANCEFIELDVISIBILITYVIOLATION_VIOLATION_ID     = "com.lanrivia.assist.eclipse.analysis.instanceFieldSecurity.instanceFieldVisibilityViolation";
    /**
     * Both suffixes are appended to getPreferenceIdentifier(), giving each rule one key per
     * option.
     */
    protected static final String ALLOWPROTECTED_PREFERENCE_SUFFIX  = ".allowProtected";
    protected static final String ALLOWPACKAGE_PREFERENCE_SUFFIX  = ".allowPackage";

    public boolean getAllowProtected()
        {
        String preferenceName = getPreferenceIdentifier() + ALLOWPROTECTED_PREFERENCE_SUFFIX;
                // Registering false as the default on every read means an option that was never
                // set reads as false, so protected fields are flagged by default.
                getPreferenceStore().setDefault(preferenceName, false);
                return getPreferenceStore().getBoolean(preferenceName);
        }

    public void setAllowProtected(boolean allowProtected)
    {
        String preferenceName = getPreferenceIdentifier() + ALLOWPROTECTED_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preferenceName, allowProtected);
    }
    
    /**
     * Same pattern as getAllowProtected: an unset value reads as false, so package-private fields
     * are flagged by default.
     */
    public boolean getAllowPackage()
    {
        String preferenceName = getPreferenceIdentifier() + ALLOWPACKAGE_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preferenceName, false);
        return getPreferenceStore().getBoolean(preferenceName);
    }

    public void setAllowPackage(boolean allowPackage)
    {
        String preferenceName = getPreferenceIdentifier() + ALLOWPACKAGE_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preferenceName, allowPackage);
    }
        
    public boolean isAppropriateFor(AnalysisTargetType targetType)
    {
        if (targetType instanceof CompilationUnitAnalysisTargetType || targetType instanceof JSPDeclarationAnalysisTargetType)
            return true;
        return false;
    }

    public boolean isAppropriateFor(AnalysisTarget target)
    {
        if (target instanceof CompilationUnitAnalysisTarget || target instanceof JSPDeclarationAnalysisTarget)
            return true;
        return false;
    }
    
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new InstanceFieldSecurityCodeAuditor(this, context, this);
    }
    
    public static class InstanceFieldSecurityCodeAuditor extends AbstractCodeAuditor
    {
        private final boolean allowProtected;
        private final boolean allowPackage;
        final InstanceFieldSecurityAuditRule rule;
        
        public InstanceFieldSecurityCodeAuditor(InstanceFieldSecurityAuditRule rule, AnalysisContext context, AnalysisItem item)
        {
            super(context, item);
            this.rule = rule;
            // Both options are copied once at construction, so a preference change made after
            // createAnalyzer does not affect an auditor that already exists.
            allowProtected = rule.getAllowProtected();
            allowPackage = rule.getAllowPackage();
        }

        public boolean visit(FieldDeclaration node)
        {
            if (checkFieldDeclaration(node))
                createInstanceFieldVisibilityViolationViolation(node);
            return true;
        }

        /**
         * The checks run in a fixed order: interface fields, static fields and final fields are
         * excluded before visibility is examined, so public static or public final fields never
         * fail. After that, public always fails and protected fails unless allowProtected is set.
         * Private never fails, and a field with no visibility keyword fails unless allowPackage is
         * set. For example, protected int count with allowProtected false returns true.
         */
        public boolean checkFieldDeclaration(FieldDeclaration node)
        {
            // Fields in an interface are implicitly public static final, so they are dropped here
            // even though their written modifiers may not show it.
            if (ASTNodeUtilities.isDeclaredInInterface(node))
                return false;
            int modifiers = node.getModifiers();
            if (Modifier.isStatic(modifiers))
            	return false;
            if (Modifier.isFinal(modifiers))
            	return false;
            if (Modifier.isPublic(modifiers))
                return true;
            if (Modifier.isProtected(modifiers))
                return !allowProtected;
            if (Modifier.isPrivate(modifiers))
                return false;
            // Reaching here means no visibility keyword was written, i.e. the field is
            // package-private.
            return !allowPackage;
        }

        public void createInstanceFieldVisibilityViolationViolation(FieldDeclaration node)
        {
            // The placeholder "?" remains only if the declaration has no
            // VariableDeclarationFragment.
            String varName = "?";
            List fragments = node.fragments();
            // only the first declared variable is named in the violation
            for (Iterator iter = fragments.iterator(); iter.hasNext();) {
                Object each = iter.next();
                if (each instanceof VariableDeclarationFragment) {
                    varName = ((VariableDeclarationFragment)each).getName().getIdentifier();
                    break;
                }
            }
            int startIndex = node.getStartPosition();
            int endIndex = startIndex + node.getLength();
            String modifiers = ASTNodeUtilities.getVisibilityName(node.getModifiers());
            // The message parameters are the variable name followed by the visibility text; for
            // public int count, total; the name given is "count".
            AuditViolationImpl violation = new AuditViolationImpl(INSTANCEFIELDVISIBILITYVIOLATION_VIOLATION_ID, getContext(), startIndex, endIndex, new String[]{ varName, modifiers });
            // The replacement offsets come from the type node's start, not the declaration's: with
            // the type at offset 50, replacementStart is 50 and replacementEnd is 49.
            int varStart = node.getType().getStartPosition();
            violation.setResolutionParameter("replacementStart", new Integer(varStart));
            violation.setResolutionParameter("replacementEnd", new Integer(varStart - 1));
            violation.setResolutionParameter("replacementText", "final ");
            addViolation(violation);        
        }
    }
}
