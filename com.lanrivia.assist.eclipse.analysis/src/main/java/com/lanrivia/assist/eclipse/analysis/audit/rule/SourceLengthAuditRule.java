/*
 * Flags initializers, constructors and methods whose counted source lines exceed a configured
 * maximum, in Java compilation units and JSP declarations. The rule class keeps its settings in
 * the preference store under keys made of the rule's preference identifier plus a suffix, and
 * createAnalyzer hands the rule to a nested auditor. At each visited node the auditor reads those
 * settings and counts lines with getLineCount, which first removes comments through stripComments
 * unless comments are to be counted. It records one violation per node whose count is over the
 * limit, with the limit and the actual count as message parameters.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfo;
import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfoBuilder;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;

import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public class SourceLengthAuditRule extends CompilationUnitAuditRule {

/**
 * Suffixes appended to getPreferenceIdentifier() to form the preference keys, so each rule
 * instance reads and writes its own keys.
 */
protected static final String COUNT_EMPTY_LINES = ".countEmptyLines";
protected static final String COUNT_LINES_WITH_COMMENTS = ".countLinesWithComments";

protected static final String CHECK_CONSTRUCTOR_LENGTH = ".checkConstructorLength";
protected static final String MAX_CONSTRUCTOR_LENGTH_PREFERENCE_SUFFIX = ".maxConstructorLength";

protected static final String CHECK_INITIALIZER_LENGTH = ".checkInitializerLength";
protected static final String MAX_INITIALIZER_LENGTH_PREFERENCE_SUFFIX = ".maxInitializerLength";

protected static final String CHECK_METHOD_LENGTH = ".checkMethodLength";
protected static final String MAX_METHOD_LENGTH_PREFERENCE_SUFFIX = ".maxMethodLength";

/* instance preferences */

public boolean getCountEmptyLines() {
	// The default is registered before every read, so an unset key reads as false and blank lines
	// are left out of the count unless this is enabled.
	String preferenceName = getPreferenceIdentifier() + COUNT_EMPTY_LINES;
	getPreferenceStore().setDefault(preferenceName, false);
	return getPreferenceStore().getBoolean(preferenceName);
}

public void setCountEmptyLines(boolean count) {
	String preferenceName = getPreferenceIdentifier() + COUNT_EMPTY_LINES;
	getPreferenceStore().setValue(preferenceName, count);
}

public boolean getCountLinesWithComments() {
	String preferenceName = getPreferenceIdentifier() + COUNT_LINES_WITH_COMMENTS;
	// Also false by default, so comments are stripped before counting unless this is switched on.
	getPreferenceStore().setDefault(preferenceName, false);
	return getPreferenceStore().getBoolean(preferenceName);
}

public void setCountLinesWithComments(boolean count) {
	String preferenceName = getPreferenceIdentifier() + COUNT_LINES_WITH_COMMENTS;
	getPreferenceStore().setValue(preferenceName, count);
}

public boolean getCheckConstructorLength() {
	String preferenceName = getPreferenceIdentifier() + CHECK_CONSTRUCTOR_LENGTH;
	// All three length checks default to enabled.
	getPreferenceStore().setDefault(preferenceName, true);
	return getPreferenceStore().getBoolean(preferenceName);
}

public void setCheckConstructorLength(boolean check) {
	String preferenceName = getPreferenceIdentifier() + CHECK_CONSTRUCTOR_LENGTH;
	getPreferenceStore().setValue(preferenceName, check);
}

public int getMaxConstructorLength() {
	String preferenceName = getPreferenceIdentifier() + MAX_CONSTRUCTOR_LENGTH_PREFERENCE_SUFFIX;
	// The default limits are 20 lines for constructors, 40 for initializers and 60 for methods; a
	// node is flagged only when its count is strictly greater than the limit, so a count equal to
	// the limit passes.
	getPreferenceStore().setDefault(preferenceName, 20);
	return getPreferenceStore().getInt(preferenceName);
}

public void setMaxConstructorLength(int max) {
	String preferenceName = getPreferenceIdentifier() + MAX_CONSTRUCTOR_LENGTH_PREFERENCE_SUFFIX;
	getPreferenceStore().setValue(preferenceName, max);
}

public boolean getCheckInitializerLength() {
	String preferenceName = getPreferenceIdentifier() + CHECK_INITIALIZER_LENGTH;
	getPreferenceStore().setDefault(preferenceName, true);
	return getPreferenceStore().getBoolean(preferenceName);
}

public void setCheckInitializerLength(boolean check) {
	String preferenceName = getPreferenceIdentifier() + CHECK_INITIALIZER_LENGTH;
	getPreferenceStore().setValue(preferenceName, check);
}

public int getMaxInitializerLength() {
	String preferenceName = getPreferenceIdentifier() + MAX_INITIALIZER_LENGTH_PREFERENCE_SUFFIX;
	getPreferenceStore().setDefault(preferenceName, 40);
	return getPreferenceStore().getInt(preferenceName);
}

public void setMaxInitializerLength(int max) {
	String preferenceName = getPreferenceIdentifier() + MAX_INITIALIZER_LENGTH_PREFERENCE_SUFFIX;
	getPreferenceStore().setValue(preferenceName, max);
}

public boolean getCheckMethodLength() {
	String preferenceName = getPreferenceIdentifier() + CHECK_METHOD_LENGTH;
	getPreferenceStore().setDefault(preferenceName, true);
	return getPreferenceStore().getBoolean(preferenceName);
}

public void setCheckMethodLength(boolean check) {
	String preferenceName = getPreferenceIdentifier() + CHECK_METHOD_LENGTH;
	getPreferenceStore().setValue(preferenceName, check);
}

public int getMaxMethodLength() {
	String preferenceName = getPreferenceIdentifier() + MAX_METHOD_LENGTH_PREFERENCE_SUFFIX;
	getPreferenceStore().setDefault(preferenceName, 60);
	return getPreferenceStore().getInt(preferenceName);
}

public void setMaxMethodLength(int max) {
	String preferenceName = getPreferenceIdentifier() + MAX_METHOD_LENGTH_PREFERENCE_SUFFIX;
	getPreferenceStore().setValue(preferenceName, max);
}

	public int getDefaultSeverity() {
	return LOW_SEVERITY;
}

	/**
	 * Accepts Java compilation units and JSP declarations, checked here by target type and in the
	 * overload below by target instance.
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		return targetType instanceof CompilationUnitAnalysisTargetType ||
			targetType instanceof JSPDeclarationAnalysisTargetType;
	}
	
	public boolean isAppropriateFor(AnalysisTarget target) {
		return target instanceof CompilationUnitAnalysisTarget ||
			target instanceof JSPDeclarationAnalysisTarget;
	}
	
public Analyzer createAnalyzer(AnalysisContext context) {
	// The rule is passed twice, once as the rule whose settings the auditor reads and once as the
	// analysis item given to the auditor's base class.
	return new SourceLengthCodeAuditor(this,context,this);
}

public static class SourceLengthCodeAuditor extends AbstractCodeAuditor {
	
/**
 * Each visit reads the current preferences through this reference, so changed settings apply from
 * the next visited node.
 */
final SourceLengthAuditRule rule;

public SourceLengthCodeAuditor(SourceLengthAuditRule rule,AnalysisContext context,AnalysisItem item) {
	super(context,item);
	this.rule = rule;
}

public boolean visit(Initializer node) {
	// With initializer checking off, nothing is recorded, but true is still returned so that the
	// traversal goes on into the node's children.
	if (!rule.getCheckInitializerLength())
		return true;
	
	String source = getSource(node);
	int maxLength = rule.getMaxInitializerLength();
	int length = getLineCount(source);
	
	if (length > maxLength) {
		// The violation is a zero-width range at the node's start, with the limit and then the
		// count as parameters; a 45-line initializer under the default limit of 40 gives the
		// parameters 40 and 45.
		int leftIndex = node.getStartPosition();
		int rightIndex = leftIndex;
		addViolation(new AuditViolationImpl(
			"com.lanrivia.assist.eclipse.audit.sourceLength.initializer",
			getContext(),leftIndex,rightIndex,new String[] { Integer.toString(maxLength),Integer.toString(length) }
		));
	}

	return true;
}

public boolean visit(MethodDeclaration node) {
	String source = getSource(node);
	int maxLength;
	String identifier;
	
	// Constructors and ordinary methods share this visit but use separate switches, limits and
	// message identifiers.
	if (node.isConstructor()) {
		if (!rule.getCheckConstructorLength())
			return true;
		maxLength = rule.getMaxConstructorLength();
		identifier = "com.lanrivia.assist.eclipse.audit.sourceLength.constructor";
	}
	else {
		if (!rule.getCheckMethodLength())
			return true;
		maxLength = rule.getMaxMethodLength();
		identifier = "com.lanrivia.assist.eclipse.audit.sourceLength.method";
	}
	
	int length = getLineCount(source);
	
	if (length > maxLength) {
		int leftIndex = node.getStartPosition();
		int rightIndex = leftIndex;
		addViolation(new AuditViolationImpl(
			identifier,
			getContext(),leftIndex,rightIndex,new String[] { Integer.toString(maxLength),Integer.toString(length) }
		));
	}
	
	return true;
}

/**
 * When comments are not counted they are removed first. LineInfoBuilder then splits the text, and
 * either every line is counted or only the lines that LineInfo does not mark as empty.
 */
private int getLineCount(String source) {
	if (!rule.getCountLinesWithComments())
		source = stripComments(source);
	
	LineInfo[] lineInfo = LineInfoBuilder.getLineInfo(source);
	
	if (rule.getCountEmptyLines())
		return lineInfo.length;
		
	int count = 0;
	
	for (int i = 0; i < lineInfo.length; i++)
		if (!lineInfo[i].isEmpty())
			count++;
			
	return count;
}

/**
 * Copies the source while dropping line and block comments. It tracks whether it is inside a
 * string literal, so comment markers inside strings and char literals are kept. A block comment is
 * removed together with any line breaks inside it, so the lines it spans no longer count.
 */
private String stripComments(String source) {
	StringBuffer buffer = new StringBuffer();
	int index = 0;
	int lastIndex = source.length() - 1;
	// True between an opening quote and its matching unescaped closing quote; while set, every
	// character falls through to the plain copy branch.
	boolean inString = false;
	
	while (index <= lastIndex) {
		char currentChar = source.charAt(index);
		
		if (currentChar == '"') {
			if (inString) {
				// A quote preceded by an odd number of backslashes does not end the string.
				int slashes = 0;
				// In the literal "a\\" the final quote follows two backslashes, an even count, so
				// the string ends; in "a\"" it follows one backslash, so the string continues. The
				// opening quote stops this backward scan at the latest.
				while (source.charAt(index - 1 - slashes) == '\\')
					slashes++;
				if (slashes % 2 == 0)
					inString = false;
			}
			else
				inString = true;
			index++;
		}
		else if (!inString && currentChar == '\'') {
			// A char literal such as '"' is copied whole, so its quote does not start a string.
			int end = source.indexOf('\'', index + (index < lastIndex && source.charAt(index + 1) == '\\' ? 3 : 2));
			// For 'a' the search for the closing quote starts two characters past the opening one;
			// for '\n' it starts three past, which skips the escaped character. When no closing
			// quote is found, only the opening quote is copied.
			int next = end < 0 ? index + 1 : end + 1;
			buffer.append(source.substring(index, next));
			index = next;
		}
		else if (!inString && currentChar == '/' && index < lastIndex) {
			// The slash is consumed, and the character after it decides between line comment,
			// block comment and a lone slash. In the lone-slash case that character is left in
			// place, so the outer loop examines it again; a quote right after a division slash
			// still opens a string.
			index++;
			currentChar = source.charAt(index);
			
			if (currentChar == '/') {
				// single-line comment
				index++;
				if (index <= lastIndex) {
					currentChar = source.charAt(index);
					// The scan stops on the line break without consuming it, so the outer loop
					// copies the break and the line itself still exists after its comment is
					// removed.
					while (index < lastIndex && currentChar != '\n' && currentChar != '\r') {
						index++;
						currentChar = source.charAt(index);
					}
				}
			}
			else if (currentChar == '*') {
				// multi-line comment
				index++;
				index = source.indexOf("*/",index);
				// A block comment with no closing marker removes everything to the end of the
				// source.
				if (index < 0)
					index = lastIndex + 1;
				else
					index += 2;
			}
			else {
				// a lone slash, not a comment
				buffer.append('/');
			}
		}
		else {
			// Characters inside strings and all code outside comments are copied unchanged.
			buffer.append(currentChar);
			index++;
		}
	}
	
	return buffer.toString();
}

}

}
