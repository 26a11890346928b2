package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfo;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * Reports Java class compilation unit white space issues like tabs
 * and spaces.
 */
public class WhiteSpaceUsageAuditRule extends CompilationUnitAuditRule
{
	
	/**
	 * get / set whether or not to check at all for any tabs
	 */
	protected static final String CHECK_TABS_PREFERENCE_SUFFIX = 
		".checkTabs"; //$NON-NLS-1$
	
	/**
	 * get / set whether or not to tabs should be allowed in literal strings
	 */
	protected static final String ALLOW_TABS_IN_LITERALS_PREFERENCE_SUFFIX = 
		".allowTabsInLiterals"; //$NON-NLS-1$
	
	/**
	 * get / set whether or not to tabs should be allowed at the start of a line
	 */
	protected static final String ALLOW_TABS_AT_START_PREFERENCE_SUFFIX = 
		".allowTabsAtStart"; //$NON-NLS-1$
	
	/**
	 * get / set whether or not to tabs should be allowed before a comment
	 */
	protected static final String ALLOW_TABS_BEFORE_COMMENT_PREFERENCE_SUFFIX = 
		".allowTabsBeforeComment"; //$NON-NLS-1$
	
	/**
	 * get / set whether or not spaces should be allowed at the start of a line
	 */
	protected static final String ALLOW_SPACE_AT_START_PREFERENCE_SUFFIX = 
		".allowSpaceAtStart"; //$NON-NLS-1$
	
	
	/**
	 * Whether or not the rule reports if it finds any tabs
	 * @return whether or not it finds any tabs
	 */
	public boolean getCheckTabs()
	{
		final String preferenceName =  getPreferenceIdentifier() +
			CHECK_TABS_PREFERENCE_SUFFIX;
		// Every option here defaults to true except allowing spaces at the start, which defaults
		// to false.
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Sets whether or not this rule reports if it finds any tabs
	 * @param check whether to check for tabs at all
	 */
	public void setCheckTabs(final boolean check)
	{
		final String preferenceName =  getPreferenceIdentifier() +
			CHECK_TABS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, check);
	}

	/**
	 * Whether or not the rule allows tabs within literals
	 * @return whether or not it allows tabs within literals
	 */
	public boolean getAllowTabsInLiterals()
	{
		final String preferenceName =  getPreferenceIdentifier() +
			ALLOW_TABS_IN_LITERALS_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Sets whether or not this rule allows tabs with literals.
	 * @param allowed whether to allow tabs within literals.
	 */
	public void setAllowTabsInLiterals(final boolean allowed)
	{
		final String preferenceName =  getPreferenceIdentifier() +
			ALLOW_TABS_IN_LITERALS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, allowed);
	}

	/**
	 * Whether or not the rule allows tabs at the start
	 * @return whether or not it allows tabs at the start
	 */
	public boolean getAllowTabsAtStart()
	{
		final String preferenceName =  getPreferenceIdentifier() +
			ALLOW_TABS_AT_START_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Sets whether or not this rule allows tabs at the start.
	 * @param allowed whether to allow tabs at the start.
	 */
	public void setAllowTabsAtStart(final boolean allowed)
	{
		final String preferenceName =  getPreferenceIdentifier() +
			ALLOW_TABS_AT_START_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, allowed);
	}

	/**
	 * Whether or not the rule allows tabs before a comment
	 * @return whether or not it allows tabs before a comment
	 */
	public boolean getAllowTabsBeforeComment()
	{
		final String preferenceName =  getPreferenceIdentifier() +
			ALLOW_TABS_BEFORE_COMMENT_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Sets whether or not this rule allows tabs before a comment.
	 * @param allowed whether to allow tab before a comment
	 */
	public void setAllowTabsBeforeComment(final boolean allowed)
	{
		final String preferenceName =  getPreferenceIdentifier() +
			ALLOW_TABS_BEFORE_COMMENT_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, allowed);
	}

	/**
	 * Whether or not the rule allows spaces at the start
	 * @return whether or not it allows spaces at the start
	 */
	public boolean getAllowSpaceAtStart()
	{
		final String preferenceName =  getPreferenceIdentifier() +
			ALLOW_SPACE_AT_START_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Sets whether or not this rule allows spaces.
	 * @param allowed whether to allow space at the start.
	 */
	public void setAllowSpaceAtStart(final boolean allowed)
	{
		final String preferenceName =  getPreferenceIdentifier() +
			ALLOW_SPACE_AT_START_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, allowed);
	}

	

	
	/**
	 * Get the default severity.
	 * @return 0
	 */
	public int getDefaultSeverity()
	{
	    // The severity value 0 is returned as the default for this rule.
	    return LOW_SEVERITY;
	}
	
	
	/**
	 * Create the analyzer associated with this rule.
	 * @param context the context for the analyzer.
	 * @return the analyzer for the rule.
	 */
	public Analyzer createAnalyzer(final AnalysisContext context)
	{	
		return new WhiteSpaceUsageCodeAuditor(this, context, this);

	}

	
	/**
	 * The analyzer for reporting on white space usage in the
	 * compilation unit.
   	 */
	public static class WhiteSpaceUsageCodeAuditor extends AbstractCodeAuditor
	{
		final WhiteSpaceUsageAuditRule rule;
		 		
		/**
		 * Create the analyzer with the context.
		 * @param rule the rule associated with this audit
		 * @param context the context to use for access to the compilation unit.
		 */
		public WhiteSpaceUsageCodeAuditor(final WhiteSpaceUsageAuditRule rule, 
			final AnalysisContext context, final AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}
		
		/**
		 * The entry method for the analyzer for a compilation unit node.
		 * @param node the compilation unit node that is the start of the AST.
		 * @return true if the node children should be visited, and false otherwise.
		 */
		public boolean visit(final CompilationUnit node)
		{
			String source = getSource(node);
			LineInfo[] infos = getAuditContext().getLineInfo();
			int count = infos.length;
			// Tracks whether the previous line ended inside an unclosed block comment, so that the
			// next line starts inside it.
			boolean inComment = false;
			for (int i = 0; i < count; ++i)
			{
				int start = infos[i].getLineStart();
				int end = infos[i].getLineEnd();
				inComment = checkLine(source, start, end, inComment, node);
			}
			return true; 
		}

		/**
		 * Check the supplied line for violations of tab / space rules. 
		 * @param source the source of the compilation unit
		 * @param start the start within the compilation unit of the line
		 * @param end the end within the compilation unit of the line
		 * @param inComment a value to indicate that we have not exited a comment
		 * and this line should be treated as starting in the comment.
		 * @param node the node containing the source
		 * @return the value of inComment to pass to the next invocation of checkLine,
		 * if we continue around a comment that doesn't start in this line.
		 */
		public boolean checkLine(final String source, int start, final int end, 
			boolean inComment, CompilationUnit node)
		{
			// A line that begins inside a block comment is scanned only after the closing marker.
			// If the marker is not on this line, the whole line is skipped and the comment stays
			// open. For example, with the line spanning 40 to 60 and the marker at 45, scanning
			// begins at 47.
			if (inComment)
			{
				start = source.indexOf("*/", start); //$NON-NLS-1$
				if (start < 0 || start > end)
					return true;
				start += 2;
			}
			// The preferences are read once per line, not once per character, because each getter
			// registers a default and then queries the store.
			boolean check = rule.getCheckTabs();
			boolean tabsInLiterals = rule.getAllowTabsInLiterals();
			boolean tabsAtStart = rule.getAllowTabsAtStart();
			boolean tabsBeforeComment = rule.getAllowTabsBeforeComment();
			boolean spaceAtStart = rule.getAllowSpaceAtStart();
			// The scan counts as being at the start until it meets the first character that is not
			// a space or tab. After a comment closes on a continuing line, the remaining text is
			// still treated as being at the start.
			boolean atStart = true;
			// end is inclusive: the character at end is examined.
			for (int i = start; i <= end; ++i)
			{
				if (source.charAt(i) == '\t')
				{
					if (check)
					{
						if (atStart)
						{
							if (!tabsAtStart)
							{
								int tabStart = i;
								// A run of tabs is reported once. The range runs from the first
								// tab to the last, and i is left on the last tab so that the loop
								// increment steps past the run. For example, tabs at 10, 11 and 12
								// give one violation from 10 to 12.
								while ((i < end) && (source.charAt(i + 1) == '\t'))
									i += 1;
	
								final int tabStartF = tabStart;
								final int tabEndF = i;
								addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.whiteSpaceUsage.tabAfterStart", //$NON-NLS-1$
									getContext(), tabStartF, tabEndF, 
								AbstractAuditRule.EMPTY_PARAMETERS));
							}
						}
						else
						{
							int tabStart = i;
							while ((i < end) && (source.charAt(i + 1) == '\t'))
								i += 1;
							
							// A tab run is exempt only when a line comment follows it immediately
							// and the preference allows that.
							if (tabsBeforeComment && source.startsWith("//", i + 1)) //$NON-NLS-1$
							{
								// don't do anything with tabs before comments
							}
							else
							{
								final int tabStartF = tabStart;
								final int tabEndF = i;
								addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.whiteSpaceUsage.tabOutsideLiteral", //$NON-NLS-1$
									getContext(), tabStartF, tabEndF, 
									AbstractAuditRule.EMPTY_PARAMETERS));
							}
						}
					}
				}
				else if (source.charAt(i) == ' ')
				{
					// Spaces are judged only before the first other character. Spaces later in the
					// line are never reported.
					if (atStart)
					{
						if (!spaceAtStart)
						{
							int spaceStart = i;
							while ((i < end) && (source.charAt(i + 1) == ' '))
								i += 1;
		
							final int spaceStartF = spaceStart;
							final int spaceEndF = i;
							addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.whiteSpaceUsage.spaceAtStart", //$NON-NLS-1$
								getContext(), spaceStartF, spaceEndF, 
							AbstractAuditRule.EMPTY_PARAMETERS));
						}
					}
				}
				else if (source.startsWith("/*", i)) //$NON-NLS-1$
				{
					// Jumps past a block comment that opens on this line. If the comment does not
					// close by the end of the line, true is returned so the next line begins
					// inside it.
					i = source.indexOf("*/", i + 2); //$NON-NLS-1$
					if (i < 0 || i > end)
						return true;
					atStart = false;
					i += 1;
				}
				else if (source.startsWith("//", i)) //$NON-NLS-1$
				{
					// A line comment ends the scan of this line.
					i = end;
				}
				else
				{
					atStart = false;
					// A quoted literal is scanned up to the next matching quote. Each tab inside
					// it is reported as its own one-character violation, carrying an escape
					// sequence as replacement text.
					if (source.charAt(i) == '"')
					{
						++i;
						while ((i <= end) && (source.charAt(i) != '"'))
						{
							if (source.charAt(i) == '\\')
							{
								i += 2;
								continue;
							}
							if (check)
							{
								if (!tabsInLiterals && (source.charAt(i) == '\t'))
								{
									final int tabStartF = i;
									final int tabEndF = i + 1;
									AuditViolationImpl v = 
									new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.whiteSpaceUsage.tabInsideLiteral", //$NON-NLS-1$
									getContext(), tabStartF, tabEndF, 
									AbstractAuditRule.EMPTY_PARAMETERS);
									v.setResolutionParameter("replacementText", "\\t"); //$NON-NLS-1$ //$NON-NLS-2$
									addViolation(v);
								}
							}
							++i;
						}						
					}
					else if (source.charAt(i) == '\'')
					{
						++i;
						while ((i <= end) && (source.charAt(i) != '\''))
						{
							if (source.charAt(i) == '\\')
							{
								i += 2;
								continue;
							}
							if (check)
							{
								if (!tabsInLiterals && (source.charAt(i) == '\t'))
								{
									final int tabStartF = i;
									final int tabEndF = i + 1;
									AuditViolationImpl v = 
									new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.whiteSpaceUsage.tabInsideLiteral", //$NON-NLS-1$
									getContext(), tabStartF, tabEndF, 
									AbstractAuditRule.EMPTY_PARAMETERS);
									v.setResolutionParameter("replacementText", "\\t"); //$NON-NLS-1$ //$NON-NLS-2$
									addViolation(v);
								}
							}
							++i;
						}						
					}
				}
			}
			// false means the line ended outside any block comment.
			return false;
		}
	}
	

}
