package com.lanrivia.assist.eclipse.analysis.audit.rule.threadsAndSynchronization;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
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

import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * Reports every method declared synchronized. Synchronized native methods are exempt while the
 * allow-native preference is true.
 */
public class SynchronizedMethodAuditRule extends CompilationUnitAuditRule {

    /* ===================== ---------------------------------- --- */
    /* ---------- Configuration Preference Support ------------------- */
    /* ================================= ---------------------------- */

    /**
     * Preference suffix for allow native preference.
     */
    protected final static String ALLOW_NATIVE_PREFERENCE_SUFFIX = ".allowNative";

    /**
     * Answers whether or not native methods should be allowed to be synchronized.
     * 
     * @return true if these should be allowed
     */
    public boolean getAllowNative() {
        // The key is the rule's preference identifier plus ".allowNative"; String.valueOf turns a
        // null identifier into "null". The default is registered before every read, so a
        // preference never set reads as true.
        final String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(
            ALLOW_NATIVE_PREFERENCE_SUFFIX).toString();
        getPreferenceStore().setDefault(preferenceName, true);
        return getPreferenceStore().getBoolean(preferenceName);
    }

    /**
     * Defines whether or not native methods can be synchronized
     * 
     * @param allow
     *            TRUE to allow synchronized native methods; FALSE to disallow them
     */
    public void setAllowNative(boolean allow) {
        // This must build the same key as getAllowNative, or the stored value would never be read
        // back.
        final String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(
            ALLOW_NATIVE_PREFERENCE_SUFFIX).toString();
        getPreferenceStore().setValue(preferenceName, allow);
    }

    /* ===================== ---------------------------------- --- */
    /* ----------- Analysis item support ----------------------------- */
    /* ===================== ---------------------------------- --- */

    /* inherit JavaDoc */
    public boolean isEnabledByDefault() {
        return true;
    }

    /* inherit JavaDoc */
    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        // Unlike the other thread rules, this accepts JSP declaration targets instead of JSP
        // expression targets, since it visits method declarations.
        if ((targetType instanceof CompilationUnitAnalysisTargetType)
            || (targetType instanceof JSPDeclarationAnalysisTargetType))
            return true;
        else
            return false;
    }

    /* inherit JavaDoc */
    public boolean isAppropriateFor(AnalysisTarget target) {
        if ((target instanceof CompilationUnitAnalysisTarget) || (target instanceof JSPDeclarationAnalysisTarget))
            return true;
        else
            return false;
    }

    /* inherit JavaDoc */
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new SynchronizedMethodCodeAuditor(this, context, this);
    }

    /**
     * <code>SynchronizedMethodCodeAuditor</code> reports methods declared with the synchronized modifier.
     */
    public static class SynchronizedMethodCodeAuditor extends AbstractCodeAuditor {

        /**
         * Contributing Audit Rule we support
         */
        final SynchronizedMethodAuditRule rule;

        /**
         * Synchronized Method Type Handler Constructor.
         * 
         * @param rule
         *            our contributing audit rule
         * @param context
         *            our context
         * @param item
         *            our contributing analysis item
         */
        public SynchronizedMethodCodeAuditor(SynchronizedMethodAuditRule rule, AnalysisContext context,
            AnalysisItem item) {
            super(context, item);

            this.rule = rule;

        }

        /* inherit JavaDoc */
        public boolean visit(MethodDeclaration node) {

            /* check for valid parts */
            final int modifiers = node.getModifiers();
            // Non-synchronized methods return here, so the preference store is read only for
            // synchronized ones, and then once per such method.
            if (!Modifier.isSynchronized(modifiers)) return true; // not synchronized - move along

            /* handle native */
            if (rule.getAllowNative() && Modifier.isNative(modifiers)) { // ignore native synchronized methods
                return true;
            }

            /* --- generate a violation */
            final String source = getSource(node);
            // The index is relative to the node's own source text, hence it is added to the node's
            // start position.
            final int index = getIndexOfModifier(source, "synchronized");
            // E.g. a node at offset 100 whose source starts "public synchronized" gives index 7,
            // start 107 and end 119.
            int startIndex = node.getStartPosition() + index;
            // 12 is the length of the "synchronized" keyword
            int endIndex = startIndex + 12;
            // Only the keyword itself is marked, not the whole method.
            addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.synchronizedMethod.invalid",
                getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS));

            return true;

        }

    }

}
