/*
 * Spell-checks declared identifiers: labels, method and type names, parameters, and variable
 * declaration fragments. Each name is split into parts, and every part is checked at its own
 * source position. When the name node has no position, the auditor looks through its ancestors for
 * one whose source text contains the identifier and uses that match instead.
 */
package com.lanrivia.eclipse.analysis.spelling.audit.rule;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.spelling.audit.core.SpellCheckingCodeAuditor;
import com.lanrivia.eclipse.analysis.spelling.audit.util.ExclusionPattern;
import com.lanrivia.eclipse.analysis.spelling.audit.util.IdentifierPart;
import com.lanrivia.eclipse.analysis.spelling.audit.util.SpellingUtilities;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class SpellCheckIdentifiersAuditRule extends
        SpellCheckAuditRule {

    /**
     * Adds eight patterns for short words that are common in identifiers to the superclass
     * defaults.
     */
    public ExclusionPattern[] getDefaultExclusionPatterns() {
        return SpellingUtilities.mergePatterns(super
                .getDefaultExclusionPatterns(), new ExclusionPattern[] {
                new ExclusionPattern("dir[s]"),
                new ExclusionPattern("impl"),
                new ExclusionPattern("init"),
                new ExclusionPattern("java"),
                new ExclusionPattern("javadoc[s]"),
                new ExclusionPattern("max"),
                new ExclusionPattern("min"),
                new ExclusionPattern("url[s]")
        });
    }

	public boolean isEnabledByDefault() {
		return true;
	}

    /**
     * The rule is passed both as the auditor's rule and as its AnalysisItem.
     */
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new SpellCheckIdentifiersCodeAuditor(this, context, this);
    }

    public static class SpellCheckIdentifiersCodeAuditor
        extends SpellCheckingCodeAuditor {

		final SpellCheckIdentifiersAuditRule rule;

        public SpellCheckIdentifiersCodeAuditor(SpellCheckIdentifiersAuditRule rule,
			AnalysisContext context, AnalysisItem item) {
            super(context, item);
            this.rule = rule;
        }

        /**
         * Every visit method returns true, so names declared inside nested bodies are still
         * reached.
         */
        public boolean visit(LabeledStatement node) {
            testIdentifier(node.getLabel());
            return true;
        }

        public boolean visit(MethodDeclaration node) {
            testIdentifier(node.getName());
            return true;
        }

        public boolean visit(TypeDeclaration node) {
            testIdentifier(node.getName());
            return true;
        }

        public boolean visit(SingleVariableDeclaration node) {
            testIdentifier(node.getName());
            return true;
        }

        public boolean visit(VariableDeclarationFragment node) {
            testIdentifier(node.getName());
            return true;
        }

        /**
         * Empty identifiers are ignored. Each part's start is relative to the identifier, so it is
         * added to the name's source position to give the reported offset.
         */
        private void testIdentifier(SimpleName name) {
            String identifier = name.getIdentifier();
            if (identifier.length() == 0)
                return;

            IdentifierPart[] parts = SpellingUtilities.divideIdentifier(identifier);
            for (int i = 0; i < parts.length; i++)
                SpellingUtilities.spellCheck(parts[i].getPart(), this, getStartPosition(name) + parts[i].getStart(), 
                        "com.lanrivia.assist.eclipse.audit.spellCheckIdentifiers.notAWord");
        }

        /**
         * A negative start means the node has no source position, which triggers the search up the
         * parent chain.
         */
        private int getStartPosition(SimpleName name) {
            int position = name.getStartPosition();
            if (position >= 0)
                return position;

            String identifier = name.getIdentifier();
            // Ancestors without a position, or whose source is null or empty, are passed over for
            // the next one up.
            for (ASTNode parent = name.getParent(); parent != null; parent = parent.getParent()) {
                position = parent.getStartPosition();
                if (position >= 0) {
                    String source = getSource(parent);
                    if (source != null && source.length() > 0) {
						int offset;
						// For a body declaration the search starts after its Javadoc. For example,
						// with a 40-character Javadoc it begins at offset 40, so a match in the
						// doc text is not taken.
						if (parent instanceof BodyDeclaration) {
							Javadoc javadoc = ((BodyDeclaration) parent).getJavadoc();
							if (javadoc != null)
								offset = javadoc.getLength();
							else
								offset = 0;
						} else
							offset = 0;
                        // Uses the first occurrence found from the starting offset, then adds the
                        // parent's start to turn it into a source position.
                        offset = source.indexOf(identifier, offset);
                        if (offset >= 0)
                            return position + offset;
                    }
                }
            }

            // Identifier not found
            return 0;
        }
    }
}
