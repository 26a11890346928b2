package com.lanrivia.assist.eclipse.analysis.audit.util;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CPReplacementMatcher;

/**
 * A pattern of an expression and the text that should replace the expressions matching it. The
 * pattern may hold wildcards (<code>CPExpressionWildcard</code>) whose identifiers, such as
 * <code>${value}</code>, also appear in the replacement text; each is replaced by the source of
 * the expression it matched.
 */
public class AstNodeReplacement
{
    private final ASTNode pattern;

    private final String replacementText;

    public AstNodeReplacement(ASTNode pattern, String replacementText)
    {
        this.pattern = pattern;
        this.replacementText = replacementText;
    }

    /**
     * Return the replacement text for the node, or <code>null</code> if the node does not match
     * the pattern. The source is the text the node was parsed from.
     */
    public String replacementFor(ASTNode node, String source)
    {
        CPReplacementMatcher matcher = new CPReplacementMatcher();
        if (!pattern.subtreeMatch(matcher, node))
        {
            return null;
        }
        String result = replacementText;
        Map wildcards = matcher.getWildcards();
        for (Iterator iterator = wildcards.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            ASTNode matched = (ASTNode) entry.getValue();
            String text = source.substring(matched.getStartPosition(), matched.getStartPosition() + matched.getLength());
            result = result.replace((String) entry.getKey(), text);
        }
        return result;
    }
}
