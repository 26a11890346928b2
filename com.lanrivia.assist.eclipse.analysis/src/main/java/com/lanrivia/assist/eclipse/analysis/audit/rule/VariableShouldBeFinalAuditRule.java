package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableScope;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableScopeListener;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

/**
 * This rule checks whether variables can be declared as final.
 */
public class VariableShouldBeFinalAuditRule extends CompilationUnitAuditRule {

    private static final String CONSTANT_CATCH_PARAMETER_PARAMETER_NAME = "com.lanrivia.assist.eclipse.audit.variableShouldBeFinal.constantCatchParameter";

    private static final String CONSTANT_FIELD_PARAMETER_NAME = "com.lanrivia.assist.eclipse.audit.variableShouldBeFinal.constantField";

    private static final String CONSTANT_LOCAL_PARAMETER_NAME = "com.lanrivia.assist.eclipse.audit.variableShouldBeFinal.constantLocal";

    private static final String CONSTANT_METHOD_PARAMETER_PARAMETER_NAME = "com.lanrivia.assist.eclipse.audit.variableShouldBeFinal.constantMethodParameter";

    /**
     * Cached class of the <code>VariableInformationAssistant</code>.
     */
    static Class assistantClass;

    /**
     * Returns whether or not the constant catch parameter configuration is
     * set.
     * 
     * @return <code>true</code> if constant catch parameters should be
     *         audited; <code>false</code> if not
     */
    public boolean getConstantCatchParameter() {
        return getBooleanConfigurationParameter(CONSTANT_CATCH_PARAMETER_PARAMETER_NAME, false);
    }

    /**
     * Sets the constant catch parameter configuration.
     * 
     * @param report
     *            <code>true</code> if constant catch parameters should be
     *            audited; <code>false</code> if not
     */
    public void setConstantCatchParameter(boolean report) {
        setConfigurationParameter(CONSTANT_CATCH_PARAMETER_PARAMETER_NAME, report);
    }

    /**
     * Returns whether or not the constant field configuration is set.
     * 
     * @return <code>true</code> if constant fields should be audited;
     *         <code>false</code> if not
     */
    public boolean getConstantField() {
        return getBooleanConfigurationParameter(CONSTANT_FIELD_PARAMETER_NAME, true);
    }

    /**
     * Sets the constant field configuration.
     * 
     * @param report
     *            <code>true</code> if constant fields should be audited;
     *            <code>false</code> if not
     */
    public void setConstantField(boolean report) {
        setConfigurationParameter(CONSTANT_FIELD_PARAMETER_NAME, report);
    }

    /**
     * Returns whether or not the constant local configuration is set.
     * 
     * @return <code>true</code> if constant locals should be audited;
     *         <code>false</code> if not
     */
    public boolean getConstantLocal() {
        return getBooleanConfigurationParameter(CONSTANT_LOCAL_PARAMETER_NAME, true);
    }

    /**
     * Sets the constant local configuration.
     * 
     * @param report
     *            <code>true</code> if constant locals should be audited;
     *            <code>false</code> if not
     */
    public void setConstantLocal(boolean report) {
        setConfigurationParameter(CONSTANT_LOCAL_PARAMETER_NAME, report);
    }

    /**
     * Returns whether or not the constant method parameter configuration is
     * set.
     * 
     * @return <code>true</code> if constant method parameters should be
     *         audited; <code>false</code> if not
     */
    public boolean getConstantMethodParameter() {
        return getBooleanConfigurationParameter(CONSTANT_METHOD_PARAMETER_PARAMETER_NAME, false);
    }

    /**
     * Sets the constant method parameter configuration.
     * 
     * @param report
     *            <code>true</code> if constant method parameters should be
     *            audited; <code>false</code> if not
     */
    public void setConstantMethodParameter(boolean report) {
        setConfigurationParameter(CONSTANT_METHOD_PARAMETER_PARAMETER_NAME, report);
    }

    /**
     * Returns <code>true</code>.
     * 
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isEnabledByDefault()
     */
    public boolean isEnabledByDefault() {
        return true;
    }

    /**
     * Creates the special <code>VariableInformationAssistant</code> used
     * by analyzers for this rule.
     * 
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalysisAssistants(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
     */
    public void createAnalysisAssistants(AnalysisContext context) {
        // assistantClass is a static cache shared by every instance. The first caller loads the
        // class by name and stores it, and later calls reuse it. A missing class is rethrown as
        // NoClassDefFoundError, which needs no throws clause.
        Class assistantType = assistantClass;
        if (assistantType == null) {
            try {
                assistantType = Class
                        .forName("com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            assistantClass = assistantType;
        }
        context.createAnalysisAssistant(assistantType);
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
     */
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new VariableShouldBeFinalCodeAuditor(this, context, this);
    }

    /**
     * This class is used by the rule to audit for variables that may be made
     * final.
     */
    public static class VariableShouldBeFinalCodeAuditor extends AbstractCodeAuditor implements VariableScopeListener {

        /**
         * Counts scopes entered but not yet exited. When it falls back to zero, the collected
         * scopes are checked.
         */
        private int scopeDepth;

        /**
         * Scopes are kept in the order they exited, so inner scopes come before the ones enclosing
         * them. The list is created lazily and dropped after each check.
         */
        private ArrayList scopes;

        final VariableShouldBeFinalAuditRule auditRule;

        public VariableShouldBeFinalCodeAuditor(VariableShouldBeFinalAuditRule rule, AnalysisContext context,
                AnalysisItem item) {
            super(context, item);
            auditRule = rule;
            scopeDepth = 0;
            // Registering in the constructor means scope events are received from the start of the
            // analysis. analysisEnded removes the listener again.
            registerForNotification(context);
        }

        /**
         * Returns this analyzer.
         */
        public Analyzer getAnalyzer() {
            return this;
        }

        /**
         * Updates the internal scope depth count.
         * 
         * @see VariableScopeListener#enteringScope(VariableScope)
         */
        public void enteringScope(VariableScope scope) {
            scopeDepth++;
        }

        /**
         * Checks the internal scope depth count.
         * 
         * Sends the completed list of scopes to be audited when all scopes have
         * been exited.
         * 
         * @see VariableScopeListener#exitingScope(VariableScope)
         */
        public void exitingScope(VariableScope scope) {
            if (scopes == null) {
                scopes = new ArrayList();
            }
            scopes.add(scope);

            scopeDepth--;

            // Checking waits until the outermost scope has closed. Every collected scope is then
            // checked once, and the list is cleared for the next top-level scope.
            if (scopeDepth == 0) {
                int scopeCount = scopes.size();
                for (int i = 0; i < scopeCount; i++) {
                    checkScope((VariableScope) scopes.get(i));
                }
                scopes = null;
            }
        }

        /**
         * Perform the actual check for a single scope.
         */
        private void checkScope(VariableScope scope) {
            ASTNode definingNode = scope.getDefiningNode();
            SimpleName[] constants = null;
            String violationId = null;

            if (definingNode instanceof MethodDeclaration) {
                MethodDeclaration method = (MethodDeclaration) definingNode;
                // Abstract and native methods have no body, so no scope of theirs is reported.
                if (ASTNodeUtilities.isAbstract(method) || Modifier.isNative(method.getModifiers()))
                    return;
            }

            // Each branch reads its own setting, so a disabled category leaves constants null and
            // produces no violations. By default locals and fields are reported, but catch and
            // method parameters are not.
            if (scope.getKind() == 2) {
                // local variables
                if (auditRule.getConstantLocal()) {
                    constants = scope.getPotentiallyFinalVariables();
                    violationId = "com.lanrivia.assist.eclipse.audit.variableShouldBeFinal.localShouldBeFinal";
                }
            } else if (scope.getKind() == 0) {
                // fields
                if (auditRule.getConstantField()) {
                    constants = scope.getPotentiallyFinalFields();
                    violationId = "com.lanrivia.assist.eclipse.audit.variableShouldBeFinal.fieldShouldBeFinal";
                }
            } else if (scope.getKind() == 1) {
                // catch parameter or method parameter
                if (scope.getName().equals("<catch>")) {
                    // A scope named <catch> holds a catch parameter; any other scope of this kind
                    // is treated as holding method parameters.
                    if (auditRule.getConstantCatchParameter()) {
                        constants = scope.getPotentiallyFinalVariables();
                        violationId = "com.lanrivia.assist.eclipse.audit.variableShouldBeFinal.catchParameterShouldBeFinal";
                    }
                } else {
                    if (auditRule.getConstantMethodParameter()) {
                        constants = scope.getPotentiallyFinalVariables();
                        violationId = "com.lanrivia.assist.eclipse.audit.variableShouldBeFinal.methodParameterShouldBeFinal";
                    }
                }
            }

            if (constants != null) {
                for (int i = 0; i < constants.length; i++) {
                    SimpleName variable = constants[i];
                    String source = getSource(variable);
                    String name = variable.getIdentifier();
                    // The violation covers only the identifier. Its offset within the node's
                    // source text is added to the node's start. For example, a name node starting
                    // at 200 whose source is count gives a range of 200 to 205.
                    int startIndex = variable.getStartPosition() + source.indexOf(name);
                    int endIndex = startIndex + name.length();
                    AuditViolationImpl violation = new AuditViolationImpl(violationId, getContext(), startIndex,
                            endIndex, new String[] { name });
                    violation.setResolutionParameter("recommendationParam1", name);

                    if (variable.getParent() instanceof VariableDeclarationFragment) {
                        VariableDeclarationFragment fragment = (VariableDeclarationFragment) variable.getParent();
                        if (fragment.getParent() instanceof VariableDeclarationStatement) {
                            VariableDeclarationStatement statement = (VariableDeclarationStatement) fragment.getParent();
                            // The fix is offered only when the statement declares a single
                            // variable, since final placed before the type of int a, b; would
                            // apply to both.
                            if (statement.fragments().size() == 1) {
                                int insertionIndex = statement.getType().getStartPosition();
                                violation.setResolutionParameter("replacementStart", new Integer(insertionIndex));
                                // The end is one less than the start. For example, a type at 120
                                // gives start 120 and end 119, an empty span at the type's start,
                                // so "final " goes in front of the type without replacing text.
                                violation.setResolutionParameter("replacementEnd", new Integer(insertionIndex - 1));
                                violation.setResolutionParameter("replacementText", "final ");
                            }
                        } else if (fragment.getParent() instanceof FieldDeclaration) {
                            FieldDeclaration field = (FieldDeclaration) fragment.getParent();
                            // The same single-fragment rule applies to field declarations.
                            if (field.fragments().size() == 1) {
                                int insertionIndex = field.getType().getStartPosition();
                                violation.setResolutionParameter("replacementStart", new Integer(insertionIndex));
                                violation.setResolutionParameter("replacementEnd", new Integer(insertionIndex - 1));
                                violation.setResolutionParameter("replacementText", "final ");
                            }
                        }
                    }

                    addViolation(violation);
                }
            }
        }

        /**
         * Individual definitions are ignored; only completed scopes are checked.
         */
        public void variableDefined(VariableScope scope, SimpleName variable) {
            // no implementation required
        }

        /**
         * Registers this class as a scope listener of the
         * <code>VariableInformationAssistant</code>.
         * 
         * @param context
         *            The context providing the assistant.
         */
        protected void registerForNotification(AnalysisContext context) {
            Class assistantType = assistantClass;
            if (assistantType == null) {
                try {
                    assistantType = Class
                            .forName("com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                assistantClass = assistantType;
            }

            VariableInformationAssistant assistant = (VariableInformationAssistant) context
                    .createAnalysisAssistant(assistantType);
            assistant.addScopeListener(this);
        }

        /**
         * Unregisters this class as a scope listener of the
         * <code>VariableInformationAssistant</code>.
         */
        public void analysisEnded() {
            // Looks up the assistant the same way registerForNotification does, then removes this
            // auditor from it as a scope listener.
            final AnalysisContext context = this.context;
            Class assistantType = assistantClass;
            if (assistantType == null) {
                try {
                    assistantType = Class
                            .forName("com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                assistantClass = assistantType;
            }

            VariableInformationAssistant assistant = (VariableInformationAssistant) context
                    .createAnalysisAssistant(assistantType);
            assistant.removeScopeListener(this);
        }

    } // VariableShouldBeFinalCodeAuditor
}
