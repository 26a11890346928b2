/*
 * Builds a fixed table of AST patterns for six numeric wrapper types. Each type gets two patterns:
 * new Wrapper(${value}).xxxValue() and its parenthesized form (new Wrapper(${value})).xxxValue().
 * Each pattern is paired with the replacement text Wrapper.parseXxx(${value}). The table is built
 * once when the class loads and is handed to a ReplaceExpressionCodeAuditor, which does the
 * matching and reports under one message key. The rule applies only to compilation units and JSP
 * expressions.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.util.AstNodeReplacement;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jdt.core.dom.CPExpressionWildcard;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;

/**
 * The audit rule for efficient expressions in compilation units and JSPs.
 */
public class EfficientExpressionAuditRule extends ReplaceExpressionAuditRule {
    /*********************************************************************************************
     * Static pseudo-constants
     ********************************************************************************************/

    /** (AstNodeReplacement[]) An array of efficient expressions. */
    protected static final AstNodeReplacement[] REPLACEMENTS;

    /*********************************************************************************************
     * Static initializer
     ********************************************************************************************/

    /** Build up the replacements. */
    static {
        // Each call adds at most two patterns, so the six types yield at most twelve entries;
        // there are fewer if the AST API level rejects the creation setter. Array order follows
        // the call order.
        ArrayList replacements = new ArrayList();
        replacements.addAll(createReplacements("Byte", "byteValue", "parseByte"));
        replacements.addAll(createReplacements("Double", "doubleValue", "parseDouble"));
        replacements.addAll(createReplacements("Float", "floatValue", "parseFloat"));
        replacements.addAll(createReplacements("Integer", "intValue", "parseInt"));
        replacements.addAll(createReplacements("Long", "longValue", "parseLong"));
        replacements.addAll(createReplacements("Short", "shortValue", "parseShort"));
        // The table becomes a typed array once, and every analyzer created by this rule shares it.
        REPLACEMENTS = (AstNodeReplacement[]) replacements.toArray(new AstNodeReplacement[replacements.size()]);
    }

    /*********************************************************************************************
     * Overrides
     ********************************************************************************************/

    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        // Only compilation-unit and JSP-expression target types are accepted; any other type makes
        // the rule inapplicable.
        if (!(targetType instanceof CompilationUnitAnalysisTargetType)
                && !(targetType instanceof JSPExpressionAnalysisTargetType)) {
            return false;
        }

        return true;
    }

    /**
     * The same two-kind test is applied to a concrete target, so targets are filtered the same way
     * as their types.
     */
    public boolean isAppropriateFor(AnalysisTarget target) {
        if (!(target instanceof CompilationUnitAnalysisTarget)
                && !(target instanceof JSPExpressionAnalysisTarget)) {
            return false;
        }

        return true;
    }

    /*********************************************************************************************
     * Implementations
     ********************************************************************************************/

    public Analyzer createAnalyzer(AnalysisContext context) {
        // The auditor receives the shared table and the message key; this rule does no matching
        // itself.
        return new ReplaceExpressionCodeAuditor(this, context, this, REPLACEMENTS,
                "com.lanrivia.assist.eclipse.audit.efficientExpression.replacementExpression");
    }

    /*********************************************************************************************
     * Helper methods
     ********************************************************************************************/

    /**
     * Create and return a collection of replacements for a specified type.
     * 
     * @param typeName the type name (may not be null)
     * @param valueSelector the type value selector name (may not be null)
     * @param parseSelector the type parser selector name (may not be null)
     * @return a collection of replacements for the specified type
     */
    private static Collection createReplacements(String typeName, String valueSelector,
            String parseSelector) {
        // The list is returned as-is on early exit, so callers may get zero, one or two patterns.
        ArrayList replacements = new ArrayList();

        /* Build a replacement for the inefficient expressions that wrap constructor creations. */
        ClassInstanceCreation creationExpression = AST_ROOT.newClassInstanceCreation();
        // API level 2 names the created type with setName; other levels wrap the name in a
        // SimpleType through setType. If the chosen setter throws UnsupportedOperationException,
        // the method returns the still-empty list.
        try {
            if (AST_ROOT.apiLevel() == 2) {
                creationExpression.setName(AST_ROOT.newSimpleName(typeName));
            } else {
                creationExpression.setType(AST_ROOT.newSimpleType(AST_ROOT.newSimpleName(typeName)));
            }
        } catch (UnsupportedOperationException exception) {
            // Ignore -- not supported at this API level.
            return replacements;
        }
        // The single argument is a wildcard called ${value}. It matches any argument expression
        // and binds it under that name for the replacement text.
        creationExpression.arguments().add(new CPExpressionWildcard(AST_ROOT, "${value}"));

        /* new Wrapper(value).someValue() */
        MethodInvocation invocationExpression = AST_ROOT.newMethodInvocation();
        invocationExpression.setExpression(creationExpression);
        invocationExpression.setName(AST_ROOT.newSimpleName(valueSelector));
        // For ("Integer", "intValue", "parseInt") this pairs new Integer(${value}).intValue() with
        // the text "Integer.parseInt(${value})".
        replacements.add(new AstNodeReplacement(invocationExpression, new StringBuffer(typeName)
                .append(".").append(parseSelector).append("(${value})").toString()));

        // A second creation node is built because a JDT DOM node can have only one parent, and the
        // first is already owned by the first invocation.
        creationExpression = AST_ROOT.newClassInstanceCreation();
        // If this setter is unsupported, the early return still keeps the first pattern already in
        // the list.
        try {
            if (AST_ROOT.apiLevel() == 2) {
                creationExpression.setName(AST_ROOT.newSimpleName(typeName));
            } else {
                creationExpression.setType(AST_ROOT.newSimpleType(AST_ROOT.newSimpleName(typeName)));
            }
        } catch (UnsupportedOperationException exception) {
            // Ignore -- not supported at this API level.
            return replacements;
        }
        creationExpression.arguments().add(new CPExpressionWildcard(AST_ROOT, "${value}"));

        /* (new Wrapper(value)).someValue(). */
        ParenthesizedExpression parenthesizedExpression = AST_ROOT.newParenthesizedExpression();
        // Parentheses form a distinct ParenthesizedExpression node, so the parenthesized form
        // needs its own pattern to be matched.
        parenthesizedExpression.setExpression(creationExpression);

        invocationExpression = AST_ROOT.newMethodInvocation();
        invocationExpression.setExpression(parenthesizedExpression);
        invocationExpression.setName(AST_ROOT.newSimpleName(valueSelector));
        // Both forms map to the same replacement text, so the parentheses are dropped in the
        // rewritten code.
        replacements.add(new AstNodeReplacement(invocationExpression, new StringBuffer(typeName)
                .append(".").append(parseSelector).append("(${value})").toString()));

        // On the normal path the list holds exactly two patterns.
        return replacements;
    }
}
