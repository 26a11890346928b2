/*
 * Flags privileged-action classes whose run() body holds more top-level statements than a
 * configured maximum, in compilation units and JSP declarations. The maximum is kept in the rule's
 * preference store under the rule's preference identifier plus a fixed suffix, and defaults to 0.
 * Unless that default is raised, any run() with at least one statement is reported. The rule
 * creates one UsePrivilegedCodeSparinglyCodeAuditor per analysis context. Its visits for anonymous
 * classes and named type declarations run the same scan on types bound to PrivilegedAction or
 * PrivilegedExceptionAction, and each scan reports each parameterless run() with a body whose
 * statement count is over the limit.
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
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class UsePrivilegedCodeSparinglyAuditRule extends CompilationUnitAuditRule {
    // Violation identifiers
    protected static final String OVERUSEOFPRIVILEGEDCODE_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.usePrivilegedCodeSparingly.overuseOfPrivilegedCode";

    // Preference identifiers
    protected static final String MAXNUMOFPRIVILEGEDSTATEMENTS_PREFERENCE_SUFFIX = ".maxNumOfPrivilegedStatements";

    /**
     * Returns the max number of statements to allow within PrivilegedAction().run( ) before flagging an error.
     * 
     * @return number of statements
     */
    public int getMaxNumOfPrivilegedStatements() {
        String preferenceName = getPreferenceIdentifier() + MAXNUMOFPRIVILEGEDSTATEMENTS_PREFERENCE_SUFFIX;
        // The default is set again on every read, so an unset key gives 0 from getInt. Because the
        // store is read on each call, a value written through the setter takes effect at the next
        // check without rebuilding the auditor.
        getPreferenceStore().setDefault(preferenceName, 0);
        return getPreferenceStore().getInt(preferenceName);
    }

    /**
     * Sets the max number of statements to allow within PrivilegedAction().run( ) before flagging an error.
     * 
     * @param maxNumOfPrivilegedStatements receiving value
     */
    public void setMaxNumOfPrivilegedStatements(int maxNumOfPrivilegedStatements) {
        String preferenceName = getPreferenceIdentifier() + MAXNUMOFPRIVILEGEDSTATEMENTS_PREFERENCE_SUFFIX;
        // A value of 0 reports any non-empty run(), and a negative value would also report empty
        // ones, since 0 > -1.
        getPreferenceStore().setValue(preferenceName, maxNumOfPrivilegedStatements);
    }

    /* (non-Javadoc)
     * 
     * This check is designed to check for compilation units and JSP declarations if only.
     * 
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType
     */
    @Override
    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        // JSP declarations are accepted and JSP expressions are not, the reverse of the
        // expression-only JSP support in the Random rule.
        if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPDeclarationAnalysisTargetType)) return false;
        return true;
    }

    /* (non-Javadoc)
     * 
     * This check is designed to check for compilation units and JSP declarations if only.
     * 
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget
     */
    @Override
    public boolean isAppropriateFor(AnalysisTarget target) {
        if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPDeclarationAnalysisTarget)) return false;
        return true;
    }

    /* (non-Javadoc)
     * 
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.BaseAnalysisItem#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
     */
    @Override
    public Analyzer createAnalyzer(AnalysisContext context) {
        // The rule serves both as the typed rule whose maximum the auditor reads and as its parent
        // AnalysisItem.
        return new UsePrivilegedCodeSparinglyCodeAuditor(this, context, this);
    }

    /**
     * Audits the scope of code to ensure that there is not too much code executed within an AccessContoller.doPrivileged() block.
     */
    public static class UsePrivilegedCodeSparinglyCodeAuditor extends AbstractCodeAuditor {
        // Private data
        final UsePrivilegedCodeSparinglyAuditRule rule;

        /**
         * Constructor. The given AuditRule is considered to be the parent AnalysisItem.
         * 
         * @param rule The rule creating this auditor
         * @param context The analysis context
         * @param item The analysis item
         */
        public UsePrivilegedCodeSparinglyCodeAuditor(UsePrivilegedCodeSparinglyAuditRule rule, AnalysisContext context, AnalysisItem item) {
            super(context, item);
            this.rule = rule;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor#visit(org.eclipse.jdt.core.dom.AnonymousClassDeclaration)
         */
        public boolean visit(AnonymousClassDeclaration node) {
            // The anonymous class's own binding is what isPrivilegedType tests against the two
            // privileged-action interfaces.
            if (isPrivilegedType(node.resolveBinding())) {
                @SuppressWarnings("unchecked")
                List<BodyDeclaration> bodyDeclaration = node.bodyDeclarations();
                int count = bodyDeclaration.size();
                for (int index = 0; index < count; index++) {
                    // Only method declarations are considered; fields, initializers and nested
                    // types among the body declarations are skipped.
                    if (bodyDeclaration.get(index) instanceof MethodDeclaration) {
                        MethodDeclaration methodDeclaration = (MethodDeclaration) bodyDeclaration.get(index);
                        // The body check comes first, so a method without a body is skipped before
                        // its statements would be read.
                        if (methodDeclaration.getBody() != null && isRunMethodSignature(methodDeclaration)) {
                            @SuppressWarnings("unchecked")
							int numOfStatementsInRun = methodDeclaration.getBody().statements().size();
                            // The comparison is strictly greater, and the maximum is re-read for
                            // each run() checked. With the default 0, one statement is reported;
                            // with a maximum of 3, three statements pass and four are reported.
                            if (numOfStatementsInRun > rule.getMaxNumOfPrivilegedStatements()) {
                                createOveruseOfPrivilegedCodeViolation(methodDeclaration, numOfStatementsInRun);
                            }
                        }
                    }
                }
            }
            return true;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
         */
        public boolean visit(TypeDeclaration node) {
            // The same scan as for anonymous classes, applied to a named class. Returning true
            // means nested named classes still get their own visit.
            if (isPrivilegedType(node.resolveBinding())) {
                @SuppressWarnings("unchecked")
				List<BodyDeclaration> bodyDeclaration = node.bodyDeclarations();
                int count = bodyDeclaration.size();
                for (int index = 0; index < count; index++) {
                    if (bodyDeclaration.get(index) instanceof MethodDeclaration) {
                        MethodDeclaration methodDeclaration = (MethodDeclaration) bodyDeclaration.get(index);
                        if (methodDeclaration.getBody() != null && isRunMethodSignature(methodDeclaration)) {
                            @SuppressWarnings("unchecked")
                            int numOfStatementsInRun = methodDeclaration.getBody().statements().size();
                            if (numOfStatementsInRun > rule.getMaxNumOfPrivilegedStatements()) {
                                createOveruseOfPrivilegedCodeViolation(methodDeclaration, numOfStatementsInRun);
                            }
                        }
                    }
                }
            }
            return true;
        }

        // Private - Checkers
        private boolean isPrivilegedType(ITypeBinding binding) {
            // Both interfaces are checked separately, because neither is a subtype of the other.
            if (ITypeBindingUtilities.isTypeOrSubtype(binding, "java.security", "PrivilegedAction")) return true;
            if (ITypeBindingUtilities.isTypeOrSubtype(binding, "java.security", "PrivilegedExceptionAction")) return true;
            return false;
        }

        private boolean isRunMethodSignature(MethodDeclaration methodDeclaration) {
            IMethodBinding methodBinding = methodDeclaration.resolveBinding();
            // A match needs the name run and an empty parameter list, so a run(int) in the same
            // class is ignored. An unresolved binding never matches.
            if (methodBinding != null && "run".equals(methodBinding.getName())) {
                // Check the argument types
                if (methodDeclaration.parameters().isEmpty()) return true;
            }
            return false;
        }

        // Violation creators
        public void createOveruseOfPrivilegedCodeViolation(MethodDeclaration methodDeclaration, int numOfStatements) {
            int startIndex = methodDeclaration.getStartPosition();
            // The range spans the whole run() declaration node, from its start position through
            // its length.
            int endIndex = startIndex + methodDeclaration.getLength();
            // Message parameters are the configured maximum followed by the actual count, e.g.
            // {"0", "4"} for a four-statement run() under the default. The maximum is read from
            // the store again here rather than passed in.
            AuditViolationImpl violation = new AuditViolationImpl(OVERUSEOFPRIVILEGEDCODE_VIOLATION_ID, getContext(),
                    startIndex, endIndex, new String[] {
                            Integer.toString(rule.getMaxNumOfPrivilegedStatements()),
                            Integer.toString(numOfStatements) });
            addViolation(violation);
        }
    }
}
