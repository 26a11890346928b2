package com.lanrivia.eclipse.ast.editor.preferences;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.Map;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.formatter.DefaultCodeFormatterConstants;
import org.eclipse.jdt.ui.PreferenceConstants;

/**
 * An editor preferences object can be used to query current editing preferences
 * and to help formatting generated Java code.
 * 
 */
public class EditorPreferences {

	/**
	 * Options are read again from this project on every call, so preference changes take effect
	 * without creating a new object.
	 */
	private IJavaProject project;

	/**
	 * Creates an item editor preferences.
	 * 
	 * @param project The project whose preferences to get.
	 */
	public EditorPreferences(IJavaProject project) {
		this.project = project;
	}

	/**
	 * Returns the indentation string for the given number of indentation levels.
	 * 
	 * @param levels The number of levels of indentation.
	 * @return The indentation string.
	 */
	public String getIndentation(int levels) {
		// Zero or negative levels give an empty string, so callers may pass an unchecked level.
		if (levels <= 0) {
			return "";
		}
		
		String tabChar = getTabChar();
		
		int count;
		char indentationChar;
		// The comparison ignores case, and only the space setting expands to spaces. The tab and
		// mixed settings, or no setting at all, give one tab character per level. For example, tab
		// size 4 and 2 levels give 8 spaces, otherwise 2 tabs.
		if (tabChar != null && tabChar.toLowerCase().equals(JavaCore.SPACE)) {
			count = getTabSize() * levels;
			indentationChar = ' ';
		} else {
			count = levels;
			indentationChar = '\t';
		}
		
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < count; i++) {
			buffer.append(indentationChar);
		}
		return buffer.toString();
	}

	/**
	 * Returns the tabulation character preference of the Java project passed
	 * in the constructor.
	 * 
	 * @return JavaCore.SPACE, JavaCore.TAB, JavaCore.MIXED, or
	 * null for unknown
	 */
	public String getTabChar() {
		// Passing true includes options inherited from the workspace, so unset project values
		// still resolve.
		Map javaOptions = this.project.getOptions(true);
		return (String) javaOptions.get(JavaCore.FORMATTER_TAB_CHAR);
	}

	/**
	 * Returns the tabulation value preference of the Java project passed
	 * in the constructor.
	 * 
	 * @return The tab size value.
	 */
	public int getTabSize() {
		Map javaOptions = this.project.getOptions(true);
		// A missing or non-numeric tab size falls back to 4.
		return toInt((String) javaOptions.get(JavaCore.FORMATTER_TAB_SIZE), 4);
	}
	
	/**
	 * Returns the maximum line lenght preference of the Java project passed
	 * in the constructor.
	 * 
	 * @return The maximum line length.
	 */
	public int getMaximumLineLength() {
		Map javaOptions = this.project.getOptions(true);
		// A missing or non-numeric line length falls back to 80.
		return toInt((String) javaOptions.get(JavaCore.FORMATTER_LINE_SPLIT), 80);
	}

	/**
	 * Returns true if an end of line character should be inserted before the
	 * opening brace of a method, false otherwise.
	 * 
	 * @return true if an end of line character should be inserted before the
	 * opening brace of a method, false otherwise
	 */
	public boolean getInsertEndOfLineBeforeOpeningBrace() {
		Map javaOptions = this.project.getOptions(true);
		String value = (String) javaOptions.get(DefaultCodeFormatterConstants.FORMATTER_BRACE_POSITION_FOR_METHOD_DECLARATION);
		// Only next_line counts here; next_line_shifted and next_line_on_wrap both give false.
		if (value != null && value.equals(DefaultCodeFormatterConstants.NEXT_LINE)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the brace position preference for blocks.
	 * 
	 * @return end_of_line, next_line, next_line_shifted, next_line_on_wrap
	 */
	public String getBracePositionForBlock() {
		Map javaOptions = this.project.getOptions(true);
		return (String) javaOptions.get(DefaultCodeFormatterConstants.FORMATTER_BRACE_POSITION_FOR_BLOCK);
	}
	
	/**
	 * Returns the brace position preference for methods.
	 * 
	 * @return end_of_line, next_line, next_line_shifted, next_line_on_wrap
	 */
	public String getBracePositionForMethod() {
		Map javaOptions = this.project.getOptions(true);
		return (String) javaOptions.get(DefaultCodeFormatterConstants.FORMATTER_BRACE_POSITION_FOR_METHOD_DECLARATION);
	}
	
	/**
	 * Returns the brace position preference for types.
	 * 
	 * @return end_of_line, next_line, next_line_shifted, next_line_on_wrap
	 */
	public String getBracePositionForType() {
		Map javaOptions = this.project.getOptions(true);
		return (String) javaOptions.get(DefaultCodeFormatterConstants.FORMATTER_BRACE_POSITION_FOR_TYPE_DECLARATION);
	}
	
	/**
	 * Returns the brace prefix text based on the given brace position preference.
	 * 
	 * @param bracePosition end_of_line, next_line, next_line_shifted, next_line_on_wrap
	 * @param indentation The indentation level
	 * @param lineLength The line length up to the brace prefix
	 * @param eol The line delimiter such as "\n"
	 * @return A string to go before the first opening parenthisi to be found.
	 */
	public String getBracePrefix(String bracePosition, int indentation, int lineLength, 
			String eol) {
		// bracePosition must not be null, because equals is called on it.
		if (bracePosition.equals(DefaultCodeFormatterConstants.NEXT_LINE)) {
			return new StringBuffer(String.valueOf(eol)).append(getIndentation(indentation)).toString();
		} else if (bracePosition.equals(DefaultCodeFormatterConstants.NEXT_LINE_SHIFTED)) {
			// The shifted style indents the brace one level deeper than the declaration.
			return new StringBuffer(String.valueOf(eol)).append(getIndentation(indentation + 1)).toString();
		} else if (bracePosition.equals(DefaultCodeFormatterConstants.NEXT_LINE_ON_WRAP)) {
			// [TODO] check this math on whether it is correct.
			if (lineLength + 2 > getMaximumLineLength()) {
				// This wraps when the line plus two characters exceeds the maximum. For example,
				// length 79 with a maximum of 80 gives 81, so the brace goes on a new line.
				return new StringBuffer(String.valueOf(eol)).append(getIndentation(indentation)).toString();
			} else {
				return " ";
			}
		} else {
			// default to end of line
			return " ";
		}
	}

	/**
	 * Returns true if compound assignment statements should be used 
	 * when possible.  Preference being space before assignment 
	 * operator not set to insert. 
	 * 
	 * @return True if compount assignment statements should be used
	 * when possible.  False if prefer not to use compound statements.
	 */
	public boolean getUseCompoundAssignment() {
		Map javaOptions = this.project.getOptions(true);
		String value = (String) javaOptions.get(DefaultCodeFormatterConstants.FORMATTER_INSERT_SPACE_BEFORE_ASSIGNMENT_OPERATOR);
		// An unset value gives false; any value other than insert gives true.
		if (value != null && !value.equals(JavaCore.INSERT)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the number of explicit imports from one package after which
	 * an on-demand import is used.
	 * 
	 * @return The on-demand import threshold.
	 */
	public int getImportOnDemandThreshold() {
		return getInt(PreferenceConstants.ORGIMPORTS_ONDEMANDTHRESHOLD);
	}
	
	/**
	 * Returns the result of PreferenceConstants.ORGIMPORTS_IMPORTORDER.  
	 * 
	 * @return The array of packages in order in which imports should be 
	 * organized.
	 */
	public String[] getImportOrder() {
		String order = getString(PreferenceConstants.ORGIMPORTS_IMPORTORDER);
		return StringUtilities.splitString(order,  ";", false);
	}

	/**
	 * Returns the preferred name for exception variables in catch clauses.
	 * 
	 * @return The preferred exception variable name.
	 */
	public String getExceptionVariableName() {
		return getString(PreferenceConstants.CODEGEN_EXCEPTION_VAR_NAME);
	}
	
	/**
	 * Returns true if diagnostics for code generation, editing, and refactoring
	 * should be put in the log file.
	 * 
	 * @return True if diagnostics for code generation, editing, and refactoring
	 * should be put in the log file.
	 */
	public boolean getDiagnosticsEnabled() {
		// [TODO] this should come from common configuration settings
		return false;
	}

	/*
	 * Returns the given preference from the project scope, falling back
	 * to the JDT UI preference store.
	 */
	private int getInt(String preferenceName) {
		IEclipsePreferences node = 
			new ProjectScope(this.project.getProject()).getNode("org.eclipse.jdt.ui"); //$NON-NLS-1$
		// Integer.MIN_VALUE marks an unset project value. A project value of exactly MIN_VALUE
		// would also fall back to the workspace store.
		int value = node.getInt(preferenceName, Integer.MIN_VALUE);
		if (value == Integer.MIN_VALUE) {
			value = PreferenceConstants.getPreferenceStore().getInt(preferenceName);
		}
		return value;
	}

	/*
	 * Returns the given preference from the project scope, falling back
	 * to the JDT UI preference store.
	 */
	private String getString(String preferenceName) {
		IEclipsePreferences node = 
			new ProjectScope(this.project.getProject()).getNode("org.eclipse.jdt.ui"); //$NON-NLS-1$
		// Null means the project scope has no value, so the JDT UI store is consulted next.
		String value = node.get(preferenceName, null);
		if (value == null) {
			value = PreferenceConstants.getPreferenceStore().getString(preferenceName);
		}
		return value;
	}

	/**
	 * A null or unparsable string returns defaultValue instead of throwing.
	 */
	private int toInt(String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

}
