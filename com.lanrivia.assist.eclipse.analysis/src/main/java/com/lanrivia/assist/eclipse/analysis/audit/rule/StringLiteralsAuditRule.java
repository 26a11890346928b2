package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Audit rule to find string literals whose use is inappropriate
 */
public class StringLiteralsAuditRule extends CompilationUnitAuditRule {
	/** The values of the string literals that are permitted as an array of strings */
	private String[] allowedLiterals;
	
	/** The default tag to use to override the default behavior of this rule */
	public static final String DEFAULT_OVERRIDE_TAG = "//$NON-NLS-1$";
	
	/** The suffix on the handle for the preference that indicates whether constants will be allowed */
	private static final String ALLOW_CONSTANTS = ".allowConstants";

	/** The suffix on the handle for the preference that indicates whether digits will be allowed */
	private static final String ALLOW_DIGITS = ".allowDigits";

	/** The suffix on the handle for the preference that indicates whether non-letters will be allowed */
	private static final String ALLOW_NON_LETTERS = ".allowNonLetters";
	
	/** The suffix on the handle for the preference that indicates whether single characters will be allowed */
	private static final String ALLOW_SINGLE_CHARACTERS = ".allowSingleCharacters";

	/** The suffix on the handle for the preference that indicates whether whitespace characters will be allowed */
	private static final String ALLOW_WHITESPACE = ".allowWhitespace";
	
	/** The suffix on the handle for the preference that indicates whether the allowed literals are matched as wildcards */
	private static final String USE_WILDCARDS = ".useWildcards";
	
	/** The suffix on the handle for the preference that indicates the literals that should be allowed */
	private static final String ALLOWED_LITERALS = ".allowedLiterals";

	/** The suffix on the handle for the preference that indicates whether the override tag should be used */
	private static final String USE_OVERRIDE_TAG = ".useOverrideTag";

	/** The suffix on the handle for the preference that indicates the tag used to mark that a literal is valid */
	private static final String OVERRIDE_TAG = ".overrideTag";

	/** The suffix on the handle for the preference that indicates if unnecessary override tags will be audited */
	private static final String MARK_UNNECESSARY_OVERRIDE_TAGS = ".markUnnecessaryOverrideTags";

    
	/** 
	 * Get the boolean preference that indicates whether constants will be allowed. 
	 * 
	 * @return boolean whether to allow constants as literals
	 */
	public boolean getAllowConstants() {
		// Registering the default before every read makes an unset preference read back as that
		// value. Every getter below follows this pattern with its own default.
		String preferenceName = getPreferenceIdentifier() + ALLOW_CONSTANTS;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	/** 
	 * Set the boolean preference that indicates whether constants will
	 * be allowed. 
	 * 
	 * @param allowed whether to allow constants as literals
	 */
	public void setAllowConstants(boolean allowed) {
		String preferenceName = getPreferenceIdentifier() + ALLOW_CONSTANTS;
		getPreferenceStore().setValue(preferenceName, allowed);
	}
	
	/** 
	 * Get the boolean preference that indicates whether digits will be allowed. 
	 * 
	 * @return boolean whether to allow numerals to occur in the literal
	 */
	public boolean getAllowDigits() {
		String preferenceName = getPreferenceIdentifier() + ALLOW_DIGITS;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	/** 
	 * Set the boolean preference that indicates whether digits will
	 * be allowed. 
	 * 
	 * @param allowed whether to allow numerals to occur in the literal
	 */
	public void setAllowDigits(boolean allowed) {
		String preferenceName = getPreferenceIdentifier() + ALLOW_DIGITS;
		getPreferenceStore().setValue(preferenceName, allowed);
	}

	/** 
	 * Get the boolean preference that indicates whether non-letters will be allowed. 
	 * 
	 * @return boolean whether to allow non-letters to occur in the literal
	 */
	public boolean getAllowNonLetters() {
		String preferenceName = getPreferenceIdentifier() + ALLOW_NON_LETTERS;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName); 
	}
	
	/** 
	 * Set the boolean preference that indicates whether non-letters will
	 * be allowed. 
	 * 
	 * @param allowed whether to allow non-letters to occur in the literal
	 */
	public void setAllowNonLetters(boolean allowed) {
		String preferenceName = getPreferenceIdentifier() + ALLOW_NON_LETTERS;
		getPreferenceStore().setValue(preferenceName, allowed);
	}

	/** 
	 * Get the boolean preference that indicates whether single characters will be allowed. 
	 * 
	 * @return boolean whether to allow single characters
	 */
	public boolean getAllowSingleCharacters() {
		String preferenceName = getPreferenceIdentifier() + ALLOW_SINGLE_CHARACTERS;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	/** 
	 * Set the boolean preference that indicates whether single characters will
	 * be allowed. 
	 * 
	 * @param allowed whether to allow single characters 
	 */
	public void setAllowSingleCharacters(boolean allowed) {
		String preferenceName = getPreferenceIdentifier() + ALLOW_SINGLE_CHARACTERS;
		getPreferenceStore().setValue(preferenceName, allowed);
	}
	
	/** 
	 * Get the boolean preference that indicates whether whitespace characters will be allowed. 
	 * 
	 * @return boolean whether to allow whitespace characters to occur in the literal
	 */
	public boolean getAllowWhitespace() {
		String preferenceName = getPreferenceIdentifier() + ALLOW_WHITESPACE;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	/** 
	 * Set the boolean preference that indicates whether whitespace characters will
	 * be allowed. 
	 * 
	 * @param allowed whether to allow whitespace characters to occur in the literal
	 */
	public void setAllowWhitespace(boolean allowed) {
		String preferenceName = getPreferenceIdentifier() + ALLOW_WHITESPACE;
		getPreferenceStore().setValue(preferenceName, allowed);
	}
	
	/** 
	 * Get the boolean preference that indicates whether the allowed literals are matched as wildcards. 
	 * 
	 * @return boolean whether the allowed literals are matched as wildcards.
	 */
	public boolean getUseWildcards() {
		String preferenceName = getPreferenceIdentifier() + USE_WILDCARDS;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	/** 
	 * Set the boolean preference that indicates whether the allowed literals are matched as wildcards.
	 * 
	 * @param allowed boolean whether the allowed literals are matched as wildcards
	 */
	public void setUseWildcards(boolean allowed) {
		String preferenceName = getPreferenceIdentifier() + USE_WILDCARDS;
		getPreferenceStore().setValue(preferenceName, allowed);
	}
	
	/** 
	 * Get the string array preference that contains the allowed literals. 
	 * 
	 * @return array of string literal values that are allowed by this rule
	 */
	public String[] getAllowedLiterals() {
		// The parsed list is cached on first use. Only setAllowedLiterals refreshes the cache, so
		// a value written to the store by other means is not seen by this instance.
		if (allowedLiterals == null) {
			String preferenceName = getPreferenceIdentifier() + ALLOWED_LITERALS;
			String preferenceValue = getPreferenceStore().getString(preferenceName);
			// An empty preference gives an empty array rather than being split, so an unset value
			// allows no literals by list.
			if (preferenceValue.length() == 0) {
				allowedLiterals = new String[0];
			} else {
				allowedLiterals = StringUtilities.splitString(preferenceValue, ",", false);
			}
		}
		return allowedLiterals;
	}
	
	/** 
	 * Set the string array preference that contains the allowed literals.
	 *
	 * @param literals array of string literal values that are allowed by this rule
	 */
	public void setAllowedLiterals(String[] literals) {
		String preferenceName = getPreferenceIdentifier() + ALLOWED_LITERALS;
		getPreferenceStore().setValue(preferenceName, StringUtilities.mergeStrings(literals, ","));
		// Keeps the cached array in step with the value just stored.
		allowedLiterals = literals;
	}

	/** 
	 * Get the boolean preference that indicates whether the override tag should be used. 
	 * 
	 * @return boolean whether the override tag should be used
	 */
	public boolean getUseOverrideTag() {
		String preferenceName = getPreferenceIdentifier() + USE_OVERRIDE_TAG;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	/** 
	 * Set the boolean preference that signals whether the override tag should be used. 
	 * 
	 * @param useOverride boolean whether the override tag should be used 
	 */
	public void setUseOverrideTag(boolean useOverride) {
		String preferenceName = getPreferenceIdentifier() + USE_OVERRIDE_TAG;
		getPreferenceStore().setValue(preferenceName, useOverride);
	}
		
	/** 
	 * Get the string preference that contains the override tag. 
	 * 
	 * @return the string that is used to indicate whether a constant is valid
	 */
	public String getOverrideTag() {
		String preferenceName = getPreferenceIdentifier() + OVERRIDE_TAG;
		getPreferenceStore().setDefault(preferenceName, DEFAULT_OVERRIDE_TAG);
		return getPreferenceStore().getString(preferenceName);
	}
	
	/** 
	 * Set the string preference that contains the override tag.
	 *
	 * @param tag the string that is used to indicate whether a constant is valid
	 */
	public void setOverrideTag(String tag) {
		String preferenceName = getPreferenceIdentifier() + OVERRIDE_TAG;
		getPreferenceStore().setValue(preferenceName, tag);
	}

	/** 
	 * Get the boolean preference that indicates whether unnecessary overrides will be marked. 
	 * 
	 * @return boolean whether unnecessary overrides will be marked
	 */
	public boolean getMarkUnnecessaryOverrideTags() {
		String preferenceName = getPreferenceIdentifier() + MARK_UNNECESSARY_OVERRIDE_TAGS;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	/** 
	 * Set the boolean preference that indicates whether unnecessary overrides will be marked. 
	 * 
	 * @param mark whether unnecessary overrides will be marked
	 */
	public void setMarkUnnecessaryOverrideTags(boolean mark) {
		String preferenceName = getPreferenceIdentifier() + MARK_UNNECESSARY_OVERRIDE_TAGS;
		getPreferenceStore().setValue(preferenceName, mark);
		
	}
	/** 
	 * {@inheritDoc}
	 */
	public boolean isEnabledByDefault() {
		return true;
	}
			
	/** 
	 * {@inheritDoc}
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// The rule applies to Java compilation units and to JSP expressions. Any other target type
		// is skipped.
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && 
			!(targetType instanceof JSPExpressionAnalysisTargetType)) {
			
			return false;
		}

		return true;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		if (!(target instanceof CompilationUnitAnalysisTarget) && 
			!(target instanceof JSPExpressionAnalysisTarget)) {

			return false;
		}

		return true;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule is passed twice: once as the source of preferences and once as the analysis
		// item that violations are reported against.
		return new StringLiteralsCodeAuditor(this, context, this);
	}
	
	
	//
	// **************** Implementation Helper Classes **************** 
	//
	
	/**
	 * Audits the abstract syntax tree of a compilation unit for
	 * the string literal rule
	 */
	public static class StringLiteralsCodeAuditor extends AbstractCodeAuditor {
		/** Whether the auditor is currently inside an annotation */
		private boolean inAnnotation;

		/** The locations of override tags in the compilation unit */
		private HashSet tagLocations;
		
		final StringLiteralsAuditRule rule;
		
		/**
		 * Construct a StringLiteralsCodeAuditor for the specified rule.
		 * 
		 * @param rule the rule whose preferences control the audit
		 * @param context The analysis context used to analysis the source
		 * @param item the analysis item that reports the violations
		 */
		public StringLiteralsCodeAuditor(StringLiteralsAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			this.inAnnotation = false;
			this.tagLocations = new HashSet();
		}
		
		
		/** 
		 * {@inheritDoc}
		 */
		public boolean visit(CompilationUnit node) {
			// Override tags are tracked in three steps. This visit records every tag in the
			// source, each literal that finds its own tag removes that location, and endVisit
			// reports whatever is left. No tracking happens unless both the override tag and the
			// marking of unnecessary tags are enabled.
			if (!rule.getUseOverrideTag() || !rule.getMarkUnnecessaryOverrideTags()) {
				return true;
			}
			
			String source = getAuditContext().getSource();
			if (source == null) {
				return true;
			}
			
			int sourceLength = source.length();
			
			// Save the segments of the tags so we can check for matches later on
			String tag = rule.getOverrideTag();
			
			// If this is the default override tag, then we do special handling of the '1' in the tag
			int tailLength = 0;
			// For the default tag the search text is cut before the '1' so any literal index
			// matches. With "//$NON-NLS-1$" (13 characters, '1' at 11), tailLength is 1 and the
			// search text is the first 11 characters.
			if (tag.equals(DEFAULT_OVERRIDE_TAG)) {
				int index = tag.indexOf('1');
				tailLength = tag.length() - index - 1;
				tag = tag.substring(0, index);
			}
			
			// Set up the search string to do the search 
			int searchLength = tag.length();
			// The scan covers the whole source text, so tag text inside comments or other strings
			// is recorded too.
			int tagPosition = source.indexOf(tag);
			
			// Add the tag locations to the list of valid tags (these will be eliminated later on)
			while (tagPosition >= 0) {
				int tagEnd = tagPosition + searchLength;

				// We might have to account for digits in the override tag
				if (tailLength > 0) {
					// The digits after the prefix are skipped and then the tail is added. For
					// "//$NON-NLS-12$" at offset p, the end is p + 11 + 2 + 1 = p + 14.
					while (tagEnd < sourceLength && Character.isDigit(source.charAt(tagEnd))) {
						tagEnd++;
					}
					tagEnd += tailLength;
				} 
				// Locations compare by start offset only, so the end computed here need not equal
				// the end computed when a literal claims the tag.
				tagLocations.add(new TagLocation(tagPosition, tagEnd));				
				
				// Keep looking for more tags...
				tagPosition = source.indexOf(tag, tagEnd);
			}	

			return true;
		}

		/** 
		 * {@inheritDoc}
		 */
		public void endVisit(CompilationUnit node) {
			if (!rule.getUseOverrideTag() || !rule.getMarkUnnecessaryOverrideTags()) {
				return;
			}

			// Any tags left in the list are unnecessary and should be marked...
			String source = getAuditContext().getSource();
			if (source == null) {
				return;
			}
			
			// Only tags that no literal claimed remain at this point.
			for (Iterator locations = tagLocations.iterator(); locations.hasNext();) {
				TagLocation location = (TagLocation) locations.next();
				int tagStart = location.getTagStart();
				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.stringLiterals.unnecessaryTag",  
						getContext(), tagStart, location.getTagEnd(), 
						AbstractAuditRule.EMPTY_PARAMETERS);

				// Add a parameter that indicates the start of the area to delete
				// including white space that precedes the tag
				while (tagStart > 0 && Character.isWhitespace(source.charAt(tagStart - 1))) {
					tagStart--;
				}
				// The deletion start moves back over all preceding whitespace, including line
				// breaks. For example, a tag at offset 20 preceded by two spaces gives 18.
				violation.setResolutionParameter("deletionStart", new Integer(tagStart)); //$NON-NLS-1$
				
				addViolation(violation);
			}
			// Clearing lets the auditor start the next compilation unit with no leftover
			// locations.
			tagLocations.clear();
		}

		/** 
		 * {@inheritDoc}
		 */
		public boolean visit(NormalAnnotation node) {
			// While this flag is set, string literals are exempt from the audit.
			inAnnotation = true;
			return true;
		}
		
		/** 
		 * {@inheritDoc}
		 */
		public void endVisit(NormalAnnotation node) {
			inAnnotation = hasAnnotationAncestor(node);
		}

		/** 
		 * {@inheritDoc}
		 */
		public boolean visit(MarkerAnnotation node) {
			inAnnotation = true;
			return true;
		}
		
		/** 
		 * {@inheritDoc}
		 */
		public void endVisit(MarkerAnnotation node) {
			inAnnotation = hasAnnotationAncestor(node);
		}
		
		/** 
		 * {@inheritDoc}
		 */
		public boolean visit(SingleMemberAnnotation node) {
			inAnnotation = true;
			return true;
		}
		
		/** 
		 * {@inheritDoc}
		 */
		public void endVisit(SingleMemberAnnotation node) {
			inAnnotation = hasAnnotationAncestor(node);
		}

		/**
		 * Indicates whether the specified node lies inside an enclosing annotation.
		 *
		 * @param node the node whose ancestors are checked
		 * @return boolean whether any ancestor of the node is an annotation
		 */
		private boolean hasAnnotationAncestor(ASTNode node) {
			for (ASTNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
				if (parent instanceof Annotation) {
					return true;
				}
			}
			return false;
		}
		
		/** 
		 * {@inheritDoc}
		 */
		public boolean visit(StringLiteral node) {
			// Do not audit string literals that are in annotations
			if (inAnnotation) {
				return true;
			}
			
			// If the value of the string literal (without its quotes) is invalid (based on preferences),
			// then create an audit error notifying that this should be fixed 
			String literal = node.getEscapedValue();
			// getEscapedValue keeps the surrounding quotes, so the empty literal has length 2 and
			// is never flagged. Escape sequences stay as a backslash plus a character, so the
			// checks below see the backslash and the letter separately.
			if (literal.length() > 2 && !validLiteral(literal.substring(1,literal.length() - 1))) {
				// Don't flag string literals that are constants if appropriate
				if (rule.getAllowConstants() && isInStaticFinalFieldInitializer(node)) {
					return true;
				}
				
				
				int start = node.getStartPosition();
				int end = start + node.getLength();		
				
				// The index of the tag that can be used to override the warning 
				// for a non-externalized string literal, and the tag that gets associated with the literal
				int stringLiteralIndex = -1;
				String stringLiteralMarker = null;
				
				// Check to see if the override tag is present (meaning that the literal should
				// be permitted) and mark it as used if so
				if (rule.getUseOverrideTag()) {
					String source = getAuditContext().getSource();
					// Without source text the override tag cannot be checked, and the literal is
					// left unflagged.
					if (source == null) {
						return true;
					}
	
					// Search backwards to the start of the line
					int lineStart = start;
					int lineEnd = end;
					int numSources = 0;
					// Counts every double-quote character between the start of the line and this
					// literal.
					while (lineStart > 0 && !isLineTerminator(source.charAt(lineStart - 1))) {
						lineStart--;
						if (source.charAt(lineStart) == '"') {
							numSources++;
						}
					}
					// In f("a", "b"), the first literal has no quotes before it and gets index 1.
					// The second has two before it and gets index 2.
					stringLiteralIndex = (numSources / 2) + 1;	// The index is based on the number of preceding quote pairs
					
					// Search to the end of the line
					int sourceLength = source.length();
					while (lineEnd < sourceLength && !isLineTerminator(source.charAt(lineEnd))) {
						lineEnd++;
					}
					 
					String line = source.substring(lineStart, lineEnd);
					stringLiteralMarker = rule.getOverrideTag();
					
					// For the default tag, the literal's index replaces the '1' in the tag
					if (stringLiteralMarker.equals(DEFAULT_OVERRIDE_TAG) && stringLiteralIndex > 1) {
						// The index replaces the '1', so the third literal on a line looks for
						// "//$NON-NLS-3$". Index 1 keeps the tag unchanged.
						int i = stringLiteralMarker.indexOf('1');
						StringBuffer newTag = new StringBuffer();
						newTag.append(stringLiteralMarker.substring(0, i));
						newTag.append(stringLiteralIndex);
						newTag.append(stringLiteralMarker.substring(i + 1, stringLiteralMarker.length()));
						stringLiteralMarker = newTag.toString();
					}
					
					// The tag may appear anywhere on the line, before or after the literal.
					int position = line.indexOf(stringLiteralMarker);
					if (position >= 0) {
						// Remove the tag location from the list of known locations
						int tagStart = lineStart + position;
						int tagEnd = tagStart + stringLiteralMarker.length();
						// Removal matches the recorded location by start offset. If no tags were
						// recorded because marking is disabled, this removes nothing.
						tagLocations.remove(new TagLocation(tagStart, tagEnd));

						// This literal is already flagged as valid, so don't audit it
						return true;
					}
				}
				
				// The string literal is not allowed and overrides have not been specified, so flag this an audit error
				AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.stringLiterals.invalid",  
					getContext(), start, end,
					new String[] {getSource(node)});
				// Resolution parameters are set only when the override tag is in use. Otherwise
				// the index is still -1.
				if (stringLiteralIndex >= 0) {
					violation.setResolutionParameter("stringIndex", new Integer(stringLiteralIndex)); //$NON-NLS-1$
					violation.setResolutionParameter("stringMarker", stringLiteralMarker); //$NON-NLS-1$
				}
				addViolation(violation);
			}
			return true;
		}
		

		/** 
		 * Indicates whether the specified expression is in an initializer (either directly or indirectly) for a
		 * static final field.
		 * 
		 * @param expression the abstract syntax tree node that represents the expression for which we want to 
		 *                   determine if it is used to initialize a final field
		 * @return boolean is the expression either part of the initializer for a field declaration or is part of
		 *                 an expression that initializes that field declaration
		 */
		protected boolean isInStaticFinalFieldInitializer(Expression expression) {
			// Find the absolute parent of this expression 
			ASTNode parent = expression.getParent();
			// previousParent ends as the outermost expression around the literal. For static final
			// String S = "a" + x; that is the whole "a" + x.
			ASTNode previousParent = expression;
			while (parent instanceof Expression) {
				previousParent = parent;
				parent = parent.getParent();
			}
			
			// If the parent is a variable declaration fragment parent, then we should find out if the
			// previous child is the initializer for this variable declaration
			if (parent instanceof VariableDeclarationFragment) {
				VariableDeclarationFragment varDecl = (VariableDeclarationFragment) parent;
				// The outermost expression must be the fragment's initializer itself for the
				// literal to count as part of the field's value.
				if (varDecl.getInitializer() == previousParent) {
					// A fragment in a local variable declaration has a statement as its parent, so
					// only field declarations qualify.
					parent = varDecl.getParent();
					if (parent instanceof FieldDeclaration) {
						FieldDeclaration fieldDecl = (FieldDeclaration) parent;
						if (ASTNodeUtilities.isStatic(fieldDecl) && ASTNodeUtilities.isFinal(fieldDecl)) {
							return true;
						}
					}
				}
			}
			
			// This was not in a field initializer
			return false;
		}
		
		
		/**
		 * Indicates whether the specified literal value is permitted
		 *  
		 * @param literal the value of the string literal 
		 * @return boolean whether this literal is permitted
		 */
		protected boolean validLiteral(String literal) {
			// visit never passes an empty value here, because it skips empty literals. A
			// one-character value passes only when the preference allows it.
			if (rule.getAllowSingleCharacters() && literal.length() <= 1) {
				return true;
			}
			
			// Check whether the string is in the list of unflagged strings
			String[] allowedLiterals = rule.getAllowedLiterals();
			// With wildcards on, each allowed entry is matched as a pattern against the literal.
			// Otherwise an exact, case-sensitive match is required.
			if (rule.getUseWildcards()) {
				for (int i = 0; i < allowedLiterals.length; i++) {
					if (StringUtilities.matches(allowedLiterals[i], literal)) {
						return true;
					}
				}
			} else {
				for (int i = 0; i < allowedLiterals.length; i++) {
					if (literal.equals(allowedLiterals[i])) {
						return true;
					}
				}
			}
			
			// Check whether each character in the literal is a valid character
			for (int i = 0; i < literal.length(); i++) {
				// Every character must pass, and one disallowed character rejects the whole
				// literal.
				if (!isAllowedCharacter(literal.charAt(i))) {
					return false;
				}
			}
			
			// No invalid characters, so this is acceptable
			return true;
		}
		
		/**
		 * Indicates whether the specified character is valid in 
		 * a string literal
		 *
		 * @param character the character that we are checkng for validity
		 * @return boolean whether this character is permitted
		 */
		private boolean isAllowedCharacter(char character) {
			// If whitespace is okay and this is whitespace, then this is okay
			if (rule.getAllowWhitespace() && Character.isWhitespace(character)) {
				// Letters never pass here. A literal containing any letter of two or more
				// characters is therefore valid only through the allowed list.
				return true;
			}
			
			// If digits are okay and this is a digit, then this is okay
			if (rule.getAllowDigits() && Character.isDigit(character)) {
				return true;
			}
			
			// If non-letters are okay and this is a non-letter, then this is okay
			if (rule.getAllowNonLetters() && !Character.isLetter(character)) {
				return true;
			}
			
			// Anything else is not permitted
			return false;
		}
	}
	
	/**
	 * The class to track locations of override tags
	 */
	private static class TagLocation {
		/** The starting position of the tag */
		private int tagStart;
		
		/** The end position of the tag */
		private int tagEnd;
		
		/** 
		 * Construct an instance of this class to describe the specified
		 * tag location.
		 * 
		 * @param tagStart the start location of the tag 
		 * @param tagEnd the end location of the tag
		 */
		public TagLocation(int tagStart, int tagEnd) {
			this.tagStart = tagStart;
			this.tagEnd = tagEnd;
		}
		
		/**
		 * Return the starting position of the tag.
		 * 
		 * @return int the position that the tag starts
		 */
		public int getTagStart() {
			return tagStart;
		}

		/**
		 * Return the ending position of the tag.
		 * 
		 * @return int the position that the tag ends
		 */
		public int getTagEnd() {
			return tagEnd;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public boolean equals(Object object) {
			if (!(object instanceof TagLocation)) {
				return false;
			} 

			TagLocation location = (TagLocation) object;
			// Only the start offset decides equality. This lets a location recorded in
			// visit(CompilationUnit) be removed using an end computed separately.
			if (location.tagStart == tagStart) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * {@inheritDoc}
		 */
		public int hashCode() {
			// Must stay consistent with equals, which uses only the start offset.
			return tagStart;
		}
	}
}
