package com.lanrivia.assist.eclipse.analysis.audit.rule.comments;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import java.util.Iterator;

import org.eclipse.jdt.core.dom.BlockComment;
import org.eclipse.jdt.core.dom.Comment;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.LineComment;

/**
 * Flags comments that hold code that was commented out: a comment line that ends with ";" or "{",
 * begins with "}", or is an "if", "for", "while" or "switch" head. End-of-line and C-style
 * comments are checked by default, Javadoc comments when the rule says so.
 */
public class CodeInCommentsAuditRule extends CompilationUnitAuditRule
{
	protected static final String CODE_IN_COMMENT_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.codeInComments.codeInComment"; //$NON-NLS-1$

	public boolean getCheckEndOfLine() { return getBooleanPreference(".checkEndOfLine", true); } //$NON-NLS-1$
	public void setCheckEndOfLine(boolean check) { setBooleanPreference(".checkEndOfLine", check, true); } //$NON-NLS-1$
	public boolean getCheckCStyle() { return getBooleanPreference(".checkCStyle", true); } //$NON-NLS-1$
	public void setCheckCStyle(boolean check) { setBooleanPreference(".checkCStyle", check, true); } //$NON-NLS-1$
	public boolean getCheckJavadoc() { return getBooleanPreference(".checkJavadoc", false); } //$NON-NLS-1$
	public void setCheckJavadoc(boolean check) { setBooleanPreference(".checkJavadoc", check, false); } //$NON-NLS-1$

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new CodeInCommentsCodeAuditor(this, context, this);
	}

	/**
	 * Answers whether a line of comment text, without its comment markers, looks like code.
	 */
	public static boolean looksLikeCode(String line)
	{
		line = line.trim();
		return line.endsWith(";") || line.endsWith("{") || line.startsWith("}") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			|| line.matches("(if|for|while|switch)\\s*\\(.*\\)"); //$NON-NLS-1$
	}

	public static class CodeInCommentsCodeAuditor extends AbstractCodeAuditor
	{
		final CodeInCommentsAuditRule rule;

		public CodeInCommentsCodeAuditor(CodeInCommentsAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(CompilationUnit node)
		{
			boolean checkEndOfLine = rule.getCheckEndOfLine();
			boolean checkCStyle = rule.getCheckCStyle();
			boolean checkJavadoc = rule.getCheckJavadoc();
			for (Iterator iter = node.getCommentList().iterator(); iter.hasNext();) {
				Comment comment = (Comment) iter.next();
				if (comment instanceof LineComment ? !checkEndOfLine : comment instanceof BlockComment ? !checkCStyle : !checkJavadoc)
					continue;
				int start = comment.getStartPosition();
				int end = start + comment.getLength();
				String text = getSourceBetween(start, end);
				text = comment instanceof LineComment ? text.substring(2) : text.substring(2, text.length() - 2);
				String[] lines = text.split("\\r\\n|\\r|\\n"); //$NON-NLS-1$
				for (int i = 0; i < lines.length; i++) {
					if (looksLikeCode(lines[i].replaceFirst("^\\s*\\*+", ""))) { //$NON-NLS-1$ //$NON-NLS-2$
						addViolation(new AuditViolationImpl(CODE_IN_COMMENT_VIOLATION_ID, getContext(), start, end, new String[0]));
						break;
					}
				}
			}
			return true;
		}
	}
}
