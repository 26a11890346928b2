/*
 * Reports three uses of non-secure randomness in Java compilation units and JSP expressions:
 * creating a java.util.Random (or a subtype other than SecureRandom), declaring a class whose
 * direct superclass is such a type, and calling Math.random(). The rule only states which targets
 * it accepts and builds a fresh UseOfRandomCodeAuditor for each analysis context. The auditor
 * tests each visited node through resolved bindings. On a match it builds an AuditViolationImpl
 * with a source range and hands it to addViolation. Every visit returns true, so nested nodes are
 * still examined.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class UseOfRandomAuditRule extends CompilationUnitAuditRule {
    // Violation identifiers
    protected static final String RANDOMINSTANTIATED_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.useOfRandom.randomInstantiated";
    /**
     * Each identifier is used by exactly one of the three violation creators below, which keeps
     * the three findings apart.
     */
    protected static final String RANDOMSUBCLASSED_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.useOfRandom.randomSubclassed";
    protected static final String MATHRANDOMINVOCATION_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.useOfRandom.mathRandomInvocation";

    /* (non-Javadoc)
     * 
     * This check is designed to check for compilation units and JSP expressions if only.
     * 
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType
     */
    @Override
    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        // A type that is neither a compilation-unit type nor a JSP-expression type is rejected; a
        // null type fails both instanceof tests and is rejected too.
        if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPExpressionAnalysisTargetType)) return false;
        return true;
    }

    /* (non-Javadoc)
     * 
     * This check is designed to check for compilation units and JSP expressions if only.
     * 
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget
     */
    @Override
    public boolean isAppropriateFor(AnalysisTarget target) {
        if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget)) return false;
        return true;
    }

    /* (non-Javadoc)
     * 
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.BaseAnalysisItem#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
     */
    @Override
    public Analyzer createAnalyzer(AnalysisContext context) {
        // The rule is passed twice: once as the typed rule the auditor keeps, and once as the
        // parent AnalysisItem given to the superclass.
        return new UseOfRandomCodeAuditor(this, context, this);
    }

    /**
     * Audits the scope of code to verify it contains no use of java.util.Random().
     */
    public static class UseOfRandomCodeAuditor extends AbstractCodeAuditor {
        // Private data
        final UseOfRandomAuditRule rule;

        /**
         * Constructor. The given AuditRule is considered to be the parent AnalysisItem.
         * 
         * @param rule The rule creating this auditor
         * @param context The analysis context
         * @param item The analysis item
         */
        public UseOfRandomCodeAuditor(UseOfRandomAuditRule rule, AnalysisContext context, AnalysisItem item) {
            super(context, item);
            this.rule = rule;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor#visit(org.eclipse.jdt.core.dom.ClassInstanceCreation)
         */
        public boolean visit(ClassInstanceCreation node) {
            // The resolved type is the class being created, so new Random() is reported and new
            // SecureRandom() is not.
            if (isRandomButNotSecureRandom(node.resolveTypeBinding())) createRandomInstantiatedViolation(node);
            return true;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
         */
        public boolean visit(TypeDeclaration node) {
            // Interfaces are skipped before resolving, because only a class has a superclass to
            // test.
            if (node.isInterface()) return true;
            ITypeBinding typeBinding = node.resolveBinding();
            if (typeBinding == null) return true;
            // No binding or no superclass leaves nothing to compare, so the node is not reported,
            // but its children are still visited.
            if (typeBinding.getSuperclass() == null) return true;
            ITypeBinding superClassTypeBinding = typeBinding.getSuperclass();
            // Only the direct superclass is tested, but the subtype check still catches chains:
            // with class A extends Random and class B extends A, both A and B are reported, while
            // class C extends SecureRandom is not.
            if (isRandomButNotSecureRandom(superClassTypeBinding)) createRandomSubclassedViolation(node);
            return true;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodInvocation)
         */
        public boolean visit(MethodInvocation node) {
            IMethodBinding methodBinding = node.resolveMethodBinding();
            // The name is checked before the declaring class, so a method named random on any
            // class other than Math is ignored.
            if (methodBinding != null && "random".equals(methodBinding.getName()))  {
                ITypeBinding declaringTypeBinding = methodBinding.getDeclaringClass();
                if (declaringTypeBinding != null && ITypeBindingUtilities.isType(declaringTypeBinding, Math.class)) {
                	createMathRandomInvocationViolation(node);
                	return true;
                }
            }
            return true;
        }

        // Private - Checkers
        private boolean isRandomButNotSecureRandom(ITypeBinding typeBinding) {
            // A binding that could not be resolved is treated as no match rather than reported.
            if (typeBinding == null) return false;
            // SecureRandom is itself a subtype of Random, so the second test is what excludes it
            // and its subtypes; without it every new SecureRandom() would be reported.
            if (ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "java.util", "Random") && !ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "java.security", "SecureRandom")) return true;
            return false;
        }

        // Private - Violation creators
        @SuppressWarnings("unchecked")
		private void createRandomInstantiatedViolation(ClassInstanceCreation node) {
            int startIndex = node.getStartPosition();
            // The end is one past the last character: a node at offset 120 with length 12 gives
            // the range 120 to 132.
            int endIndex = startIndex + node.getLength();
            AuditViolationImpl violation = new AuditViolationImpl(RANDOMINSTANTIATED_VIOLATION_ID, getContext(), startIndex, endIndex, EMPTY_PARAMETERS);
            addViolation(violation);
        }

        @SuppressWarnings("unchecked")
		private void createRandomSubclassedViolation(TypeDeclaration node) {
            // Only the type name is highlighted, not the whole class body, and the simple name is
            // the single message parameter.
            CharacterRange highlightTypeName = highlightName(node);
            int startIndex = highlightTypeName.getStartIndex();
            int endIndex = highlightTypeName.getEndIndex();
            AuditViolationImpl violation = new AuditViolationImpl(RANDOMSUBCLASSED_VIOLATION_ID, getContext(), startIndex, endIndex, new String[] { node.getName().getIdentifier() });
            addViolation(violation);
        }

        private void createMathRandomInvocationViolation(MethodInvocation node) {
            int startIndex = node.getStartPosition();
            // The range covers the whole invocation as written, qualifier and parentheses
            // included.
            int endIndex = startIndex + node.getLength();
            AuditViolationImpl violation = new AuditViolationImpl(MATHRANDOMINVOCATION_VIOLATION_ID, getContext(), startIndex, endIndex, EMPTY_PARAMETERS);
            addViolation(violation);
        }
    }
}
