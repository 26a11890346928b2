package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.NamingConvention;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.HashSet;

import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.PackageDeclaration;

/**
 * Flags package name parts that fail the naming convention and offers a rename. The suggested name
 * corrects every failing part up to and including the flagged one.
 */
public class PackageNamingConventionAuditRule extends NamingConventionAuditRule {

	/**
	 * The standard package naming convention.
	 */
	protected static NamingConvention DefaultConvention;
	
	/**
	 * @see NamingConventionAuditRule#getDefaultNamingConvention()
	 */
	public NamingConvention getDefaultNamingConvention() {
		// Built lazily once and kept in a static field, so every rule instance shares this one
		// convention object.
		if (DefaultConvention == null) {
			DefaultConvention = new NamingConvention();
			DefaultConvention.setAllowedInitialCharacter(2);
			DefaultConvention.setAllowedInternalCharacters(2);
			DefaultConvention.setAllowedFinalCharacter(2);
		}
		
		return DefaultConvention;
	}
	
	/**
	 * @see CodeAuditRule#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault() {
		return true;
	}

	/**
	 * @see Rule#createAnalyzer
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new PackageNamingConventionCodeAuditor(this, context, this);
	}
	
	/**
	 * This auditor looks for package declarations, and then checks for
	 * invalid characters within the package name.
	 */
	public static class PackageNamingConventionCodeAuditor extends AbstractCodeAuditor {
		/**
		 * The set of full problem identifiers that have already been reported.
		 * This is used to prevent duplicate problems from being reported in a single compile unit.
		 */
		protected HashSet reportedNames;
		
		/**
		 * The rule that created this auditor.
		 */
		final PackageNamingConventionAuditRule rule;
		
		/**
		 * Constructs a new instance of the PackageNamingConventionCodeAuditor.
		 */
		public PackageNamingConventionCodeAuditor(PackageNamingConventionAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			
			reportedNames = new HashSet();
		}
		
		/**
		 * @see ASTVisitor#visit(PackageDeclaration)
		 */
		public boolean visit(PackageDeclaration node) {
			Name nameNode = node.getName();
			String fullName = getSource(nameNode);
			// Parts come from the source text of the name, in declaration order.
			String[] parts = StringUtilities.splitString(fullName, ".", false);
			String[] replacementParts = new String[parts.length];
			NamingConvention.ConformanceResult result;
			
			for (int i = 0; i < parts.length; i++) {
				replacementParts[i] = rule.getNamingConvention().createConformingName(parts[i]);
				result = rule.getNamingConvention().checkConformanceOf(parts[i]);
				
				if (!result.isConformant()) {
					// fullName is now the prefix ending at the failing part. For example, parts
					// {"com","Foo","bar"} with i = 1 give "com.Foo". This prefix is both the
					// dedupe key and the originalName.
					fullName = buildPackageName(parts, 0, i);
					if (!reportedNames.contains(fullName)) {
						reportedNames.add(fullName);
			
						// The last dot of the prefix locates part i within the name. For
						// "com.Foo", lastDot is 3, so the range starts 4 characters in and spans
						// 3. This relies on the source joining parts with single dots.
						int lastDot = fullName.lastIndexOf('.');
						int start = nameNode.getStartPosition() + lastDot + 1;
						int end = start + parts[i].length();
			
						AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.packageNamingConvention.invalidName", getContext(), start, end, new String[] {parts[i], result.getFailureReason()});
						violation.setResolutionParameter("elementToRename", getJavaElement(node));
						violation.setResolutionParameter("originalName", fullName);
						// Built from conforming replacements for parts 0..i, so earlier failing
						// parts are corrected in the suggestion too.
						violation.setResolutionParameter("suggestedName", buildPackageName(replacementParts, 0, i));
						addViolation(violation);
					}
				}
			}
			
			return true;

		}
	
		/**
		 * Builds a package name from the specified string array, starting with the element at "first"
		 * and ending with the element at "last".
		 * 
		 * @param parts package name parts to join
		 * @param first index of first name part to include
		 * @param last index of last name part to include
		 */
		protected String buildPackageName(String[] parts, int first, int last) {
			// Joins parts first..last inclusive with dots. When first > last the result is an
			// empty string.
			StringBuffer fullName = new StringBuffer();
				
			for (int i = first; i <= last; i++) {
				if (i > first)
					fullName.append('.');

				fullName.append(parts[i]);
			}
	
			return fullName.toString();
		}
	}
}
