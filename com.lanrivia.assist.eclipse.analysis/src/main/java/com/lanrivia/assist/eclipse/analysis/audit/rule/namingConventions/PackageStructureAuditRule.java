/*
 * Reports a package declaration whose name does not conform to a configurable
 * StructuredNamePattern. The pattern is stored in the preference store as an encoded string, which
 * getNamePattern decodes lazily and setNamePattern writes back. The auditor built by
 * createAnalyzer turns the declared package name into a StructuredName and asks the pattern for a
 * non-conformance. A non-conformance becomes a single violation whose id depends on the error's
 * kind.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.namingConventions;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithStructuredNamePattern;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.names.NameSegment;
import com.lanrivia.assist.eclipse.analysis.audit.util.names.StructureError;
import com.lanrivia.assist.eclipse.analysis.audit.util.names.StructuredName;
import com.lanrivia.assist.eclipse.analysis.audit.util.names.StructuredNamePattern;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * This audit rule detects package statements that do not follow particular naming conventions.
 */
public class PackageStructureAuditRule extends CompilationUnitAuditRule
    implements AuditRuleWithStructuredNamePattern
{
    /**
     * Cached decoded pattern. It is null until first requested; after that the stored preference
     * is not re-read unless setNamePattern replaces the pattern.
     */
    private StructuredNamePattern namePattern;

    private final static String NAME_PATTERN_PREFERENCE_SUFFIX   = ".namePattern";

    public StructuredNamePattern getNamePattern()
    {
        if (namePattern == null)
        {
            String preferenceIdentifier = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(NAME_PATTERN_PREFERENCE_SUFFIX).toString();
            // Registering the default makes getString fall back to it when nothing has been stored
            // under this key.
            getPreferenceStore().setDefault(preferenceIdentifier, getDefaultNamePatternEncoding());
            String namePatternEncoding = getPreferenceStore().getString(preferenceIdentifier);
            namePattern = StructuredNamePattern.fromEncoding(namePatternEncoding);
        }

        return namePattern;
    }

    /**
     * Decodes a new pattern from the default encoding on each call and leaves the cache unchanged.
     */
    public StructuredNamePattern getDefaultNamePattern()
    {
        return StructuredNamePattern.fromEncoding(getDefaultNamePatternEncoding());
    }

    public void setNamePattern(StructuredNamePattern newNamePattern)
    {
        String preferenceIdentifier = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(NAME_PATTERN_PREFERENCE_SUFFIX).toString();
        // Stores the pattern's own encoding, then caches the given object. A null pattern fails on
        // getEncoding before anything is stored.
        getPreferenceStore().setValue(preferenceIdentifier, newNamePattern.getEncoding());

        namePattern = newNamePattern;
    }

    /**
     * Subclasses may override this to change the default used by both getNamePattern and
     * getDefaultNamePattern.
     */
    protected String getDefaultNamePatternEncoding()
    {
        return "list:";
    }

    public Analyzer createAnalyzer (final AnalysisContext context)
    {
        // The rule is passed both as the rule and as the auditor's AnalysisItem queue argument.
        return new PackageStructureCodeAuditor(this, context, this);
    }

    public static class PackageStructureCodeAuditor extends AbstractCodeAuditor
    {
  		final PackageStructureAuditRule rule;

        public PackageStructureCodeAuditor(
			final PackageStructureAuditRule rule,
			final AnalysisContext context,
			final AnalysisItem queue)
        {
            super(context, queue);
            this.rule = rule;
        }

        /**
         * Runs once per package declaration, so a compilation unit without a package statement is
         * never reported. At most one violation is added per declaration, from the single error
         * the pattern returns; null means the name conforms.
         */
        public boolean visit(PackageDeclaration node)
        {
            StructuredName structuredName = StructuredName.createName(node.getName());
            StructureError invalidError = rule.getNamePattern().findNonConformance(structuredName);
            if (invalidError != null)
            {
                NameSegment errorSegment = invalidError.getNameSegment();
                Name problemNode;
                // An error tied to no segment marks the whole package name. Otherwise only the
                // offending segment is marked, and that segment's data must be its SimpleName node
                // for the cast to succeed.
                if (errorSegment == null)
                    problemNode = node.getName();
                else
                    problemNode = (SimpleName)errorSegment.getData();
                int startIndex = problemNode.getStartPosition();
                int endIndex = startIndex + problemNode.getLength();
                // The message parameters are the source text of the marked name and the name of
                // the pattern segment that was not met.
                AuditViolationImpl violation =
                    new AuditViolationImpl(
                        getViolationId(invalidError),
                        getContext(),
                        startIndex,
                        endIndex,
                        new String[] {
                            ASTNodeUtilities.toString(problemNode),
                            invalidError.getPattern().getSegmentName() } );
                addViolation(violation);
            }

            return true;
        }

		/**
		 * Maps the numeric error kind to a message id: 2 to missingPrefix, 0 to invalidPrefix and
		 * 3 to missingSegment. Any kind not listed, 1 included, falls through to invalidSegment.
		 */
		private String getViolationId(StructureError invalidError)
		{
			switch (invalidError.getKind())
			{
				case 2:
					return "com.lanrivia.assist.eclipse.audit.packageStructure.missingPrefix";
				case 0:
					return "com.lanrivia.assist.eclipse.audit.packageStructure.invalidPrefix";
				case 3:
					return "com.lanrivia.assist.eclipse.audit.packageStructure.missingSegment";
				default:
					return "com.lanrivia.assist.eclipse.audit.packageStructure.invalidSegment";
			}
		}

    }
}
