/*
 * Reports public static final fields whose value type is judged mutable. The rule accepts
 * compilation-unit and JSP-declaration targets and creates a nested auditor whose FieldDeclaration
 * callback checks each declared variable in turn. The type for each variable is taken from
 * resolved bindings and passed, together with the rule, to ImmutabilityUtilities. Each type judged
 * mutable produces a violation on the variable's name, carrying the type name as a message
 * parameter and an element-type name as a resolution parameter.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.ImmutabilityUtilities;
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

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * 
 * MutableConstantFieldAuditRule
 *
 */
public class MutableConstantFieldAuditRule
    extends CompilationUnitAuditRule
{
    protected static final String MUTABLE_CONSTANT_FIELD_VIOLATION_ID_FIELD_FOUND = "com.lanrivia.assist.eclipse.analysis.mutableConstantField.fieldFound";

    /* (non-Javadoc)
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
     */
    public boolean isAppropriateFor(AnalysisTargetType targetType)
    {
        // Unlike the array rule, this one applies to JSP declarations rather than JSP expressions.
        if(!(targetType instanceof CompilationUnitAnalysisTargetType) &&
                !(targetType instanceof JSPDeclarationAnalysisTargetType))
        {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
     */
    public boolean isAppropriateFor(AnalysisTarget target)
    {
        if(!(target instanceof CompilationUnitAnalysisTarget) &&
                !(target instanceof JSPDeclarationAnalysisTarget))
        {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
     */
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new MutableConstantFieldAuditRuleCodeAuditor(this, context, this);
    }

    public static class MutableConstantFieldAuditRuleCodeAuditor
        extends AbstractCodeAuditor
    {
        /**
         * Handed to ImmutabilityUtilities.isImmutable as its first argument for every type tested.
         */
        final MutableConstantFieldAuditRule rule;

        public MutableConstantFieldAuditRuleCodeAuditor(MutableConstantFieldAuditRule rule, AnalysisContext context, AnalysisItem item)
        {
            super(context, item);
            this.rule = rule;
        }

        public boolean visit(FieldDeclaration node)
        {
            int modifiers = node.getModifiers();
            // All three modifiers are required, so a non-final public static field or a private
            // static final one is not examined.
            if(Modifier.isStatic(modifiers) &&
                    Modifier.isPublic(modifiers) &&
                    Modifier.isFinal(modifiers))
            {
                // One declaration can declare several variables; each is checked and reported on
                // its own.
                for(Iterator fragments = node.fragments().iterator(); fragments.hasNext(); )
                {
                    VariableDeclarationFragment fragment = (VariableDeclarationFragment)fragments.next();
                    Expression initializer = fragment.getInitializer();

                    ITypeBinding typeBinding = null;

                    // Without an initializer, for example when the field is assigned in a static
                    // block, only the declared type is available.
                    if(initializer == null)
                    {
                        IVariableBinding variableBinding = fragment.resolveBinding();
                        if(variableBinding != null)
                        {
                            typeBinding = variableBinding.getType();
                        }
                    }
                    else
                    {
                        // prefer the initializer's type, falling back to the declared type
                        typeBinding = initializer.resolveTypeBinding();
                        // Falls back to the declared type when the initializer's type cannot be
                        // resolved.
                        if(typeBinding == null)
                        {
                            IVariableBinding variableBinding = fragment.resolveBinding();
                            if(variableBinding != null)
                            {
                                typeBinding = variableBinding.getType();
                            }
                        }
                    }

                    // With neither type resolved, an incomplete-bindings violation is recorded and
                    // checking moves on to the next variable.
                    if(typeBinding == null)
                    {
                        this.addIncompleteBindingsViolation();
                        continue;
                    }

                    // Because the initializer's type comes first, public static final Object X =
                    // new java.util.ArrayList() is judged as ArrayList, not Object.
                    boolean isImmutable = ImmutabilityUtilities.isImmutable(this.rule, typeBinding);
                    if(!isImmutable)
                    {
                        this.createMutableConstantFieldViolation(fragment, typeBinding);
                    }
                }
            }
            // Returning true lets the visitor descend into initializers, for example into
            // anonymous class bodies.
            return true;
        }

        public void createMutableConstantFieldViolation(VariableDeclarationFragment node, ITypeBinding fieldType)
        {
            // The highlighted range is the variable name alone, not the whole declaration.
            int startIndex = node.getName().getStartPosition();
            int endIndex = startIndex + node.getName().getLength();

            AuditViolationImpl violation = new AuditViolationImpl(
                MUTABLE_CONSTANT_FIELD_VIOLATION_ID_FIELD_FOUND,
                this.getContext(),
                startIndex,
                endIndex,
                new String []{fieldType.getName()});

            // The resolution parameter carries the fully qualified element type, so a
            // java.util.Date[] field yields java.util.Date.
            violation.setResolutionParameter("immutableTypeName", this.getQualifiedNameWithoutArray(fieldType));

            this.addViolation(violation);
        }

        private String getQualifiedNameWithoutArray(ITypeBinding typeBinding)
        {
            // getElementType strips every dimension at once, so String[][] leads directly to
            // String and the recursion runs at most once.
            if(typeBinding.isArray())
                return getQualifiedNameWithoutArray(typeBinding.getElementType());
            else
                return ASTNodeUtilities.getFullyQualifiedName(typeBinding);
        }
    }
}
