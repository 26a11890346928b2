package com.lanrivia.eclipse.ast.editor.core;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.analysis.utilities.ArrayUtilities;
import com.lanrivia.eclipse.analysis.utilities.ResourceUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.ast.ASTPrinter;
import com.lanrivia.eclipse.ast.editor.events.EditorEvent;
import com.lanrivia.eclipse.ast.editor.events.EditorListener;
import com.lanrivia.eclipse.ast.editor.preferences.EditorPreferences;
import com.lanrivia.eclipse.ast.editor.util.NodeReplacer;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.IBufferChangedListener;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

/**
 * Knows about specific kinds of edits that can be made to a
 * compilation unit and its underlying source.
 */
public class ASTEditor {

private ICompilationUnit compilationUnit;
private CompilationUnit compilationUnitAST;
private EditorPreferences preferences;

private int editDepth = 0;
private int commitDepth = 0;
private ArrayList errorMessages = new ArrayList();
private ShadowBuffer baseBuffer = null;

private ArrayList editorListeners = new ArrayList();
private ArrayList bufferChangedListeners = new ArrayList();


/**
 * Instantiates a new ASTEditor to optionally modify the source contained
 * in the specified compilation unit. A new CompilationUnit AST is
 * obtained by parsing the specified compilation unit. A new EditorPreferences
 * instance is obtained from the specified compilation unit.
 * @param	compilationUnit		the compilation unit to modify
 */
public ASTEditor(ICompilationUnit compilationUnit) {
	// Parses the unit to get its AST and reads preferences from the unit's project.
	this(compilationUnit, ASTParsingUtilities.parse(compilationUnit), new EditorPreferences(compilationUnit.getJavaProject()));
}

/**
 * Instantiates a new ASTEditor to optionally modify the source contained
 * in the specified compilation unit. A new EditorPreferences instance is
 * obtained from the specified compilation unit.
 * @param	compilationUnit		the compilation unit to modify
 * @param	compilationUnitAST	an AST for the compilation unit to modify
 */
public ASTEditor(ICompilationUnit compilationUnit, CompilationUnit compilationUnitAST) {
	this(compilationUnit, compilationUnitAST, new EditorPreferences(compilationUnit.getJavaProject()));
}

/**
 * Instantiates a new ASTEditor to optionally modify the source contained
 * in the specified compilation unit. Uses a specified CompilationUnit
 * AST to accomplish edits of the source and an EditorPreferences
 * instance for the preferences used in edits of the source.
 * @param	compilationUnit		the compilation unit to modify
 * @param	compilationUnitAST	an AST for the compilation unit to modify
 * @param	preferences			an instance of preferences to use during modifications
 */
public ASTEditor(ICompilationUnit compilationUnit, CompilationUnit compilationUnitAST, EditorPreferences preferences) {
	this.compilationUnit = compilationUnit;
	this.compilationUnitAST = compilationUnitAST;
	this.preferences = preferences;
}

/**
 * Returns the package fragment that contains the compilation
 * unit owned by this editor - null if no package exists.
 * @return the package containing the compilation unit owned by this editor
 */
public IPackageFragment getPackageFragment() {
	// Walks up from the unit's parent and returns null when no ancestor is a package fragment.
	IJavaElement element = getCompilationUnit().getParent();
	while (element != null) {
		if (element instanceof IPackageFragment) return (IPackageFragment)element;
		element = element.getParent();
	}
	return null;
}


/**
 * Returns the compilation unit specified into this editor's
 * constructor.
 * @return the compilation unit owned by this editor
 */
public ICompilationUnit getCompilationUnit() {
	return compilationUnit;
}

/**
 * Returns the project containing the compilation unit specified
 * into this editor's constructor.
 * @return the project owned by this editor
 */
public IJavaProject getProject() {
	return getCompilationUnit().getJavaProject();
}

/**
 * Returns the compilation unit AST specified into this editor's
 * constructor
 * @return the compilation unit AST owned by this editor
 */
public CompilationUnit getCompilationUnitAST() {
	return compilationUnitAST;
}

/**
 * Gets the AST container for the AST nodes to be modified.
 * @return the AST container
 */
public AST getAST() {
	return getCompilationUnitAST().getAST();
}

/**
 * Gets the preferences used by this editor and its clients.
 * @return the preferences
 */
public EditorPreferences getEditorPreferences() {
	return preferences;
}


/**
 * Several reasons are listed one per line, numbered from 0. With none recorded, the default
 * internal-error text is used.
 */
public String getErrorMessage() {
	int messageCount = errorMessages.size();
	if (messageCount == 0) return buildErrorMessage(DEFAULT_ERROR_MESSAGE);
	if (messageCount == 1) return buildErrorMessage((String)errorMessages.get(0));
	StringBuffer stringBuffer = new StringBuffer();
	stringBuffer.append("The operation could not be performed because of the following reasons:");
	for (int i = 0; i < messageCount; i++) {
		stringBuffer.append("\n   ");
		stringBuffer.append(i);
		stringBuffer.append(' ');
		stringBuffer.append((String)errorMessages.get(i));
	}
	return buildErrorMessage(stringBuffer.toString());
}

/**
 * Open a unit of modifications that can be made to this
 * editor's compilation unit.
 * The effect is of pushing or incrementing an index in a stack.
 * If the index was zero, its becomes one for this depth.
 * If it was non-zero, its becomes one more for the number of subsequent edits.
 * These edits are saved to this editor's compilation unit with an endEdit
 * to balance this call.  Corresponding index decrements occur with every
 * call to endEdit.
 * Each call to startEdit that makes the index one will open
 * a snapshot of the document.
 * This snapshot maintains the original document and it changes
 * in a way that can be properly reflected as edits to the document.
 */
public int startEdit() throws JavaModelException {

	synchronized (this) {

		// Only the outermost startEdit opens a ShadowBuffer over the unit's buffer and resets
		// commitDepth. Nested calls just deepen both counters, so every nested unit reads and
		// edits the same shadow buffer.
		if (editDepth == 0) {
			errorMessages.clear();
			setBaseBuffer(new ShadowBuffer(getCompilationUnit().getBuffer()));
			commitDepth = 0;
			fireEditsStarted();
		}

		// Both counters rise together here; commitEdit lowers commitDepth and endEdit lowers
		// editDepth. They stay equal only while every closed unit committed before ending.
		// Example: two starts give 2 and 2; one commit and two ends leave editDepth 0 with
		// commitDepth 1, and the edits are discarded.
		editDepth++;
		commitDepth++;
		return editDepth;
	}
}

/**
 * Marks the current unit of modifications as successfully completed.
 */
public void commitEdit() {

	synchronized (this) {
		checkState();
		// Must run before the matching endEdit. A unit that ends without committing leaves
		// commitDepth above editDepth for the rest of the outermost edit.
		commitDepth--;
	}
}

/**
 * Records a reason why the current unit of modifications
 * cannot be committed.
 * @param errorMessage - the reason why this unit of modifications
 * cannot be committed.
 */
public void cancelEdit(String errorMessage) {
	synchronized (this) {
		checkState();
		// This only records the reason and does not lower commitDepth. A unit that cancels and
		// returns without commitEdit makes the outermost endEdit discard all pending edits. The
		// same message is kept once.
		if (!errorMessages.contains(errorMessage)) errorMessages.add(errorMessage);
	}
}

/**
 * Returns the receiver to a state which it had before its last
 * startEdit.
 * If this startEdit corresponded with this editor's snapshot
 * of the compilation unit, then the snapshot is commited to
 * a permanent compilation unit and the snapshot and its changes
 * that were described as modifications to a compilation unit
 * are flushed.
 */
public void endEdit() {
	endEdit(true, true);
}

/**
 * Returns the receiver to a state which it had before its last
 * startEdit.
 * If this startEdit corresponded with this editor's snapshot
 * of the compilation unit, then the snapshot is commited to
 * a permanent compilation unit and the snapshot and its changes
 * that were described as modifications to a compilation unit
 * are flushed.
 */
public void endEdit(boolean withDiagnostic) {
	endEdit(withDiagnostic, true);
}

public void endEdit(boolean withDiagnostic, boolean saveBaseBuffer) {

	synchronized (this) {
		if (editDepth <= 0) return;	// no edit is open, as when startEdit did not complete

		String errorMessage;

		editDepth--;
		// This is only traced. A nested unit that ended without committing shows up here, and the
		// decision waits for the outermost end.
		if (editDepth != commitDepth) Tracer.trace("editor", "editDepth != commitDepth");

		if (editDepth == 0) {
		    // Any uncommitted unit in the nesting wins over diagnostics, and the collected cancel
		    // reasons become the discard message.
		    if (commitDepth != 0) {
				errorMessage = getErrorMessage();
			} else if (withDiagnostic && baseBuffer.hasUnsavedChanges() && preferences.getDiagnosticsEnabled()) {
				// Diagnostics run only when the caller asks, the shadow buffer has unsaved changes
				// and the project preference enables them. A non-null report discards the edits.
				errorMessage = performDiagnosticTests();
			} else {
				errorMessage = null;
			}
		    if (errorMessage == null) {
			    // If the file cannot be made editable, the edits are dropped with a null message
			    // and no error text reaches listeners.
			    if (ResourceUtilities.validateEdit(getFile())) {
				    // save() runs on every committed end. saveBaseBuffer(null, false) runs only
				    // when the caller's flag allows it, and a failure there is logged so listeners
				    // still receive editsEnded.
				    baseBuffer.save();
				    if (saveBaseBuffer) {
					    try {
						    baseBuffer.saveBaseBuffer(null, false);
						} catch (Throwable throwable) {
							Logger.log(throwable);
						}
					}
				    fireEditsEnded();
				} else {
					fireEditsDiscarded(null);	// user aborted building edits, don't bother with a message.
				}
			    // Both branches close and clear the shadow buffer. Clearing also moves the
			    // registered buffer listeners back to the unit's buffer before the next startEdit.
			    baseBuffer.close();
				setBaseBuffer(null);
			} else {
			    baseBuffer.close();
				setBaseBuffer(null);
			    fireEditsDiscarded(errorMessage);
			}
		}
	}
}

/**
 * Gets the line-delimiter used in the source being edited.
 * @return the line delimiter
 */
public String getEndOfLine() {
	String endOfLine;
	// A failure after startEdit skips commitEdit. The caller still gets the default delimiter, but
	// an enclosing edit then ends discarded.
	try {
		startEdit();
	    endOfLine = ((ShadowBuffer)getBaseBuffer()).getEndOfLine();
	    commitEdit();
	} catch (Exception exception) {
		endEdit();
		return ShadowBuffer.DEFAULT_END_OF_LINE;
	} catch (Throwable throwable) {
		endEdit();
		throw throwable;
	}
	endEdit();
	return endOfLine;
}

/**
 * Gets the lineNumber at the specified offset in the shell buffer.
 * Lines start at 1.
 * @param index  The offset the find the line number of.
 * @return The line number of the specified offset.
 */
public int getLineNumber(int index) throws JavaModelException {
	// Read-only helpers use the same bracket as edits. commitEdit is reached only on success, so
	// an exception here leaves the unit uncommitted and the outermost endEdit discards pending
	// edits.
	try {
		startEdit();

	    ShadowBuffer						buffer = getBaseBuffer();
	    int									i = 0;
	    int									lineNumber = 1;
	    int									end = index;
	    char								c;

	    // A CR LF pair counts as one line break, and a lone CR or LF as one each. Example: for a,
	    // CR, LF, b, LF, c, index 5 gives line 3.
	    while (i < end) {
			c = buffer.getChar(i++);
			if (c == '\r') {
			    lineNumber++;
			    if ((i < end) && (buffer.getChar(i) == '\n')) i++;
			} else if (c == '\n') {
			    lineNumber++;
			}
	    }
	    commitEdit();
	    return lineNumber;
	} finally {
		endEdit();
	}
}

/**
 * Returns the start of the line containing the specified offset.
 */
public int getStartOfLine(int index) throws JavaModelException {
	try {
		startEdit();

	    ShadowBuffer						buffer = getBaseBuffer();
	    int									i = index;
	    char								ch;

	    // The character at index itself is tested first, so an index on a line break yields index
	    // + 1. Reaching offset 0 returns 0.
	    while (i > 0) {
			ch = buffer.getChar(i);
			if (ch == '\r' || ch == '\n') {
				commitEdit();
				return i + 1;
			}
			i--;
	    }
	    commitEdit();
	    return i;
	} finally {
		endEdit();
	}
}

/**
 * Returns the start of the line above the line containing
 * the specified offset.
 */
public int getStartOfPreviousLine(int index) throws JavaModelException {
	try {
		startEdit();

	    ShadowBuffer						buffer = getBaseBuffer();
	    int									i = index;
	    char								ch;

	    // Finds the first break at or before index, treats CR LF as one break, then scans back to
	    // the break before it. Example: in ab LF cd LF ef, index 7 finds the break at 5 and
	    // returns 3, the start of cd.
	    while (i > 0) {
			ch = buffer.getChar(i);
			if (ch == '\r' || ch == '\n') {
				// Steps onto the CR of a CR LF pair so the inner scan does not stop at the same
				// break.
				if (i > 0 && ch == '\n' && buffer.getChar(i-1) =='\r') {
					i--;
			    }
			    if (i == 0) {
					commitEdit();
					return 0;
				}
			    i--;
			    while (i > 0) {
					ch = buffer.getChar(i);
					if (ch == '\r' || ch == '\n') {
					    commitEdit();
					    return i + 1;
					}
					i--;
			    }
			    // the previous line is the first line
			    commitEdit();
			    return i;
			}
			i--;
	    }
	    commitEdit();
	    return i;
	} finally {
		endEdit();
	}
}

/**
 * Returns the start of the line below the line containing
 * the end of the specified node.
 */
public int getStartOfNextLine(ASTNode node) throws JavaModelException {
	// Uses the node's end offset, so this is the line after the node's last line.
	return getStartOfNextLine(node.getStartPosition() + node.getLength());
}

/**
 * Returns the start of the line containing the
 * start of the specified node.
 */
public int getStartOfLine(ASTNode node) throws JavaModelException {
	return getStartOfLine(node.getStartPosition());
}

/**
 * Returns the start of the line below the line containing
 * the specified offset.
 */
public int getStartOfNextLine(int index) throws JavaModelException {
	try {
		startEdit();
	    int result = ((ShadowBuffer)getBaseBuffer()).getStartOfNextLine(index);
	    commitEdit();
	    return result;
	} finally {
		endEdit();
	}
}

/**
 * Returns the end of the line containing the specified offset.
 */
public int getEndOfLine(int index) throws JavaModelException {
	try {
		startEdit();

	    ShadowBuffer						buffer = getBaseBuffer();
	    int									end = buffer.getLength();
	    int									i = index;
	    char								ch;

	    // Returns the offset of the break itself, or the buffer length when no break follows.
	    while (i < end) {
			ch = buffer.getChar(i);
			if (ch == '\r' || ch == '\n') {
				commitEdit();
				return i;
			}
			i++;
	    }
	    commitEdit();
	    return end;
	} finally {
		endEdit();
	}
}

/**
 * Gets the text of the specified node from the view of this
 * editor's AST.
 */
public String getSource(ASTNode node) throws JavaModelException {

    String				source;

    if (node == null) {
		source = "";
	} else {
	    if (baseBuffer != null) {	// an edit is in progress, read from the shadow buffer
		    source = ((ShadowBuffer)baseBuffer).getText(node.getStartPosition(), node.getLength());
		} else {
		    // Outside an edit the unit's buffer is read directly, and offsets refer to it rather
		    // than to a shadow copy.
		    try {
			    source = getCompilationUnit().getBuffer().getText(node.getStartPosition(), node.getLength());
			} catch (ArrayIndexOutOfBoundsException ex) {
				throw new JavaModelException(ex, 980);	// index out of bounds status
			}
		}
	}

    return source;
}

/**
 * Gets the source for the specified range of this editor's
 * AST.
 */
public String getSource(int position, int length) throws JavaModelException {

    String				source;

	if (baseBuffer != null) {	// an edit is in progress, read from the shadow buffer
	    source = ((ShadowBuffer)baseBuffer).getText(position, length);
	} else {
	    try {
		    source = getCompilationUnit().getBuffer().getText(position, length);
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw new JavaModelException(ex, 980);	// index out of bounds status
		}
	}

    return source;
}

/**
 * Gets the sources to the right of the opening parenthesis
 * and the left of the closing parenthesis.
 */
public String getArgumentsSource(MethodInvocation invocation) throws JavaModelException {

	String				text;

	if (invocation == null) {
		text = "";
	} else {
	    List				arguments = invocation.arguments();
	    if (arguments.isEmpty()) {
			text = "";
		} else {
		    // The span runs from the first argument's start to the last argument's end, so
		    // separators and comments between arguments are kept. Example: f(a, b) yields "a, b".
		    try {
			    startEdit();
				Expression firstArgument = (Expression)arguments.get(0);
				Expression lastArgument = (Expression)arguments.get(arguments.size() - 1);
				int firstPosition = firstArgument.getStartPosition();
				int lastPosition = lastArgument.getStartPosition() + lastArgument.getLength();
				text = getSource(firstPosition, lastPosition - firstPosition);
				commitEdit();
			} finally {
				endEdit();
			}
		}
	}

	return text;
}

/*
 * Answers the whitespaces between the start of the node and the previous line end.
 * If includePrefixComment is true, then the preceding lines are also included
 * as long as they are blank or start with a single line comment.
 */
public String getNodeWhitespacePrefix(ASTNode node, boolean includePrefixComment) throws JavaModelException {
	if (node == null) return "";
	int nodepos = node.getStartPosition();
	// A node at offset 0 has nothing before it, which also keeps nodepos - 1 from going negative.
	if (nodepos == 0) return "";
	try {
		startEdit();

		ShadowBuffer						buffer = getBaseBuffer();

		// go back past whitespace
		int firstWhitespacePos = nodepos - buffer.countOfWhitespaceToLeft(nodepos - 1);

	    // Each pass climbs one line. The previous line is taken in if it is blank or starts, after
	    // indentation, with //; the first other line stops the climb.
	    if (includePrefixComment && firstWhitespacePos > 0) {
	    	boolean						moreSearchRequired = true;
	    	int								i, j;
	    	char								c;

		    while (moreSearchRequired) {
				moreSearchRequired = false;

			    // go back one line
				i = firstWhitespacePos - 1;
				c = buffer.getChar(i);
			    if (c == '\n') {
					// CR LF is skipped as one terminator so the scan lands on the previous line's
					// last character.
					if (--i >= 0 && buffer.getChar(i) == '\r') i--;
				} else if (c == '\r') {
					i--;
				}
				while (i >= 0 && (c = buffer.getChar(i)) != '\r' && c != '\n') {
					i--;
				}
				i++;

			    // find the first non-whitespace character
			    for (j = i; j < firstWhitespacePos && Character.isWhitespace(buffer.getChar(j)); j++) { }

			    // include the previous line if it is blank or starts with a single line comment
				if (j == firstWhitespacePos || (j < firstWhitespacePos - 2 && buffer.getChar(j) == '/' && buffer.getChar(j+1) == '/')) {
					// The start moves to the included line's start. The j < firstWhitespacePos - 2
					// bound above keeps the second slash inside that line.
					firstWhitespacePos = i;
					moreSearchRequired = true;
				}
			}
	    }

	    commitEdit();
		// The returned text runs from the earliest included line to the node; moveStatement
		// subtracts its length from the node start.
		return buffer.getText(firstWhitespacePos, nodepos - firstWhitespacePos);
	} finally {
		endEdit();
	}
}

/**
 * Gets the number of consecutive whitespace characters to the left of the specified offset.
 * A tab counts as a single character.
 */
public int getCountOfWhitespaceToLeft(int index) throws JavaModelException {
	try {
		startEdit();
		int count = ((ShadowBuffer)getBaseBuffer()).countOfWhitespaceToLeft(index);
		commitEdit();
		return count;
	} finally {
		endEdit();
	}
}

/**
 * Gets the number of consecutive whitespace characters to the left of the specified offset.
 * A tab counts as a single character.
 * @param index An offset in a shell buffer.
 * @return The number of consecutive whitespace characters.
 */
public int getCountOfAnyWhitespaceToLeft(int index) throws JavaModelException {
	try {
		startEdit();
		int count = ((ShadowBuffer)getBaseBuffer()).countOfAnyWhitespaceToLeft(index);
		commitEdit();
		return count;
	} finally {
		endEdit();
	}
}

/**
 * Gets the consecutive whitespace characters to the left of the specified offset.
 */
public String getWhitespacesToLeft(int index) throws JavaModelException {
	try {
		startEdit();
	    // The count is taken at index - 1 so the run ends just before index. The nested call opens
	    // its own unit inside this one.
	    int									count = getCountOfWhitespaceToLeft(index - 1);
	    String								text = getBaseBuffer().getText(index - count, count);
	    commitEdit();
	    return text;
	} finally {
		endEdit();
	}
}

/**
 * Gets the number of consecutive whitespace characters to the right of the specified offset.
 * A tab counts as a single character.
 */
public int getCountOfWhitespaceToRight(int index) throws JavaModelException {
	try {
		startEdit();
		int count = ((ShadowBuffer)getBaseBuffer()).countOfWhitespaceToRight(index);
		commitEdit();
		return count;
	} finally {
		endEdit();
	}
}

/**
 * Gets the number of characters from the specified offset to the next
 * occurrence of the specified substring.
 */
public int getCountOfCharactersToRight(int index, String subString) throws JavaModelException {
	try {
		startEdit();
		// When subString does not occur from index on, indexOf gives -1 and the result is -1 -
		// index, e.g. -11 for index 10.
		int count = getBaseBuffer().getContents().indexOf(subString, index) - index;
		commitEdit();
		return count;
	} finally {
		endEdit();
	}
}

/**
 * Gets the end-of-line comment (if any) without the leading double-forward-slash.
 * If no comment exists, then an empty string is returned.
 */
public String getEndOfLineComment(int position) throws JavaModelException {
	int sol = getStartOfLine(position);
	int eol = getEndOfLine(position);
	try {
		startEdit();
		ShadowBuffer					b = getBaseBuffer();
		int								commentPos = getEndOfLineCommentPosition(b, sol);
		String							text;

		if (commentPos >= 0) {
			// Skips the two slashes and returns the rest up to the line break as is. Example: "x =
			// 1; // note" gives " note" with its leading space.
			text = b.getText(commentPos + 2, eol - commentPos - 2);
			commitEdit();
			return text;
		} else {
			commitEdit();
			return "";
		}
	} finally {
		endEdit();
	}
}

/**
 * Inserts the specified text at the end of the line containing the specified text offset.
 * The comment argument is inserted as is.
 */
public void addEndOfLineComment(int position, String comment) throws JavaModelException {
	try {
		startEdit();
		// The comment goes at the line's break offset, before the terminator, with no separator
		// added.
		replaceSubstring(getBaseBuffer(), getEndOfLine(position), 0, comment);
		commitEdit();
	} finally {
		endEdit();
	}
}

/**
 * Removes the end-of-line comment from the end of the line containing the specified position.
 * If no comment exists, this is a no-op.
 */
public void removeEndOfLineComment(int position) throws JavaModelException {
	try {
		startEdit();
		ShadowBuffer					b = getBaseBuffer();
		int								sol = getStartOfLine(position);
		int								eol = getEndOfLine(position);
		int								commentPos = getEndOfLineCommentPosition(b, sol);

		if (commentPos == -1) {

			// do nothing

		} else {
			// Whitespace in front of the comment is removed with it, so the line does not end in
			// spaces.
			while (Character.isWhitespace(b.getChar(commentPos - 1))) {
				commentPos--;
			}
			replaceSubstring(b, commentPos, eol - commentPos, "");
		}

		commitEdit();
	} finally {
		endEdit();
	}
}

/**
 * Deletes the entire source of the compilation unit and clears its AST.
 */
public void deleteAll() throws JavaModelException {
    CompilationUnit      compilationUnit = getCompilationUnitAST();
	try {
		startEdit();
		ShadowBuffer					b = getBaseBuffer();

		// The text goes first. The AST is emptied afterwards and its range set to 0, 0 so it
		// matches the empty buffer.
		replaceSubstring(b, 0, b.getLength(), "");

		compilationUnit.setPackage(null);
		compilationUnit.imports().clear();
		compilationUnit.types().clear();
		compilationUnit.setSourceRange(0, 0);
		commitEdit();

	} finally {
		endEdit();
	}
}

/**
 * Inserts or replaces the specified text as the
 * package-declaration
 */
public void setPackage(String packageName) throws JavaModelException {
	try {
		startEdit();

		String							text;
	    CompilationUnit					compilationUnit = getCompilationUnitAST();
	    PackageDeclaration				package_ = compilationUnit.getPackage();

	    if (package_ == null) {
			text = new StringBuffer("package ").append(packageName).append(";").toString();
			package_ = getAST().newPackageDeclaration();
		    // 8 is the length of "package ", where the name starts in the inserted text.
		    package_.setName(buildQualifiedName(getAST(), packageName, 8));
		    // The range covers only "package", the name and the semicolon at offset 0. Example:
		    // com.x gives 14.
		    package_.setSourceRange(0, text.length());

		    text = new StringBuffer(text).append(getEndOfLine()).append(getEndOfLine()).toString();

		    // The text is replaced before the declaration is attached, so the AST walk in
		    // replaceSubstring cannot reach the new declaration, which already has its final
		    // range.
		    replaceSubstring(getBaseBuffer(), 0, 0, text);

		    compilationUnit = getCompilationUnitAST();
		    compilationUnit.setPackage(package_);
		} else {
		    Name name = package_.getName();
		    // New length = old length - old name length + new name length. Example: "package a.b;"
		    // (12) renamed to com.example gives 12 - 3 + 11 = 20.
		    int length = package_.getLength() - name.getLength() + packageName.length();
		    package_.setName(buildQualifiedName(getAST(), packageName, name.getStartPosition()));
		    package_.setSourceRange(package_.getStartPosition(), length);
		    // name still holds the old name node captured before setName, so the replaced text
		    // span is the old name's.
		    replaceSubstring(getBaseBuffer(), name.getStartPosition(), name.getLength(), packageName);
		}

		commitEdit();

	} finally {
		endEdit();
	}
}

/**
 * Adds an import for the specified type into this compilation unit and returns true.
 * Returns false if the import conflicts with a type of the same simple name.
 */
public boolean ensureClassImport(Class typeToImport) throws JavaModelException {

		Package			definingPackage;
		String			packageName;
		String			className;

	// Example: java.util.List gives package java.util and class name List. A class with no Package
	// object goes through the string form, which returns false for a name without dots.
	definingPackage = typeToImport.getPackage();
	if (definingPackage == null) return ensureClassImport(typeToImport.getName());
	packageName = definingPackage.getName();
	className = typeToImport.getName().substring(packageName.length() + 1).replace('$', '.');
	return ensureTypeImport(packageName, className);
}

/**
 * Adds an import for the specified type name into this compilation unit:
 * [static] [package-name [.sub-type-names]*].
 * Returns false if the name has no package and is not on demand.
 */
public boolean ensureClassImport(String importWithStaticOnDemandOrTypeName) throws JavaModelException {

	String							importText = importWithStaticOnDemandOrTypeName;
	boolean							onDemand = importText.endsWith(".*");
	if (onDemand) importText = importText.substring(0, importText.length() - 2);
	int								dotOffset = importText.lastIndexOf('.');
	if (dotOffset >= 0) {
		// Example: "static a.b.C.m" becomes ensureStaticImport("a.b.C", "m", false) and "static a.b.C.*"
		// becomes ensureStaticImport("a.b", "C", true). 7 is the length of "static ".
		if (importText.startsWith("static ")) return ensureStaticImport(importText.substring(7, dotOffset), importText.substring(dotOffset + 1), onDemand);
		// Example: a.b.* imports package a.b on demand; a.b.C imports type C from package a.b.
		return onDemand ? ensurePackageImport(importText) : ensureTypeImport(importText.substring(0, dotOffset), importText.substring(dotOffset + 1));
	}
	if (onDemand) return ensurePackageImport(importText);
	// A plain name with no dot and no .* is rejected.
	return false;
}

/**
 * Adds an on-demand import for the specified package into this compilation unit
 * if an import for this package does not already exist.
 */
public boolean ensurePackageImport(String packageName) throws JavaModelException {

	// types in the java.lang package are always imported
	if (packageName.equals("java.lang")) return true;
	try {
		startEdit();

	    CompilationUnit 				compilationUnit = getCompilationUnitAST();
	    PackageDeclaration				packageDeclaration = compilationUnit.getPackage();
	    // An import of the unit's own package is not needed and counts as success.
	    if (packageDeclaration != null && packageName.equals(packageDeclaration.getName().toString())) {
	    	// current package
			commitEdit();
			return true;
		}
		List							imports = compilationUnit.imports();
	    ImportDeclaration				importDecl;
		String							importName;
		String							text;
		int								importPos;
		int								importCount = imports.size();

		// see if the import has already been done
	    for (int i = 0; i < importCount; i++) {
			importDecl = (ImportDeclaration)imports.get(i);
			importName = importDecl.getName().toString();
			if (importDecl.isOnDemand() && packageName.equals(importName)) {
				commitEdit();
				return true;
			}
		}

		String eol = getEndOfLine();

		// Default slot is right after the last import, assuming one line delimiter follows it.
		if (importCount > 0) {
		    importDecl = (ImportDeclaration)imports.get(importCount - 1);
		    importPos = getImportPositionAfter(importDecl, eol);

		    ArrayList matchingImportOrders = new ArrayList();
			String[] importOrders = preferences.getImportOrder();
			for (int i = 0; i < importOrders.length; i++) {
				String importOrder = importOrders[i];
				if (packageName.startsWith(importOrder)) {
					matchingImportOrders.add(importOrder);
				}
			}
			// Reordering applies only when some import-order prefix matches the new name;
			// otherwise the new import follows the last one.
			if (!matchingImportOrders.isEmpty()) {
				ArrayList importsPlusNew = new ArrayList(imports);
				importsPlusNew.add(packageName);
				Comparator sortImportsComparator = new Comparator() {
					public int compare(Object o1, Object o2) {
						String importOrder1 = getImportObjectName(o1);
						String importOrder2 = getImportObjectName(o2);
						// Imports are grouped by the index of their most specific matching
						// import-order prefix, with non-matching names last. Within a group they
						// sort alphabetically.
						int result = getImportNameOrder(importOrders, importOrder1) - getImportNameOrder(importOrders, importOrder2);
						if (result != 0) return result;
						return importOrder1.compareTo(importOrder2);
					}
					private String getImportObjectName(Object o) {
						if (o instanceof String) return (String)o;
						return ((ImportDeclaration)o).getName().toString();
					}
				};
				Collections.sort(importsPlusNew, sortImportsComparator);
				int index = importsPlusNew.indexOf(packageName);
				// The new import goes after the one sorted just before it. If it sorts first, it
				// goes before the next one. importsPlusNew has at least two entries here because
				// importCount > 0.
				if (index != 0) {
				    importDecl = (ImportDeclaration)importsPlusNew.get(index - 1);
				    importPos = getImportPositionAfter(importDecl, eol);
				} else {
				    importDecl = (ImportDeclaration)importsPlusNew.get(1);
				    importPos = importDecl.getStartPosition();
				}
			}

		} else {
			// With no imports, the position depends on the package declaration; see
			// getImportPositionAfterPackage.
			importPos = getImportPositionAfterPackage(compilationUnit, eol);
		}

		text = new StringBuffer("import ").append(packageName).append(".*;").toString();
		// Parsed at importPos before the text goes in, so the new node has its final range. It
		// joins the import list only after replaceSubstring has passed the shift to the existing
		// nodes.
		importDecl = ASTParsingUtilities.parseImportDeclaration(compilationUnit.getAST(), text, importPos);
		replaceSubstring(getBaseBuffer(), importPos, 0, new StringBuffer(text).append(eol).toString());
		imports.add(importDecl);
		commitEdit();
		return true;
	} finally {
		endEdit();
	}
}

/**
 * Adds an import for the specified type into this compilation unit and returns true.
 * If a type with the same simple name but different package is already imported,
 * then no import is added and false is returned.
 */
public boolean ensureTypeImport(String packageName, String typeName) throws JavaModelException {

	// types in the java.lang package are always imported
	if (packageName.equals("java.lang")) return true;

	try {
		startEdit();

	    CompilationUnit					compilationUnit = getCompilationUnitAST();
	    PackageDeclaration				packageDeclaration = compilationUnit.getPackage();
	    if (packageDeclaration != null && packageName.equals(packageDeclaration.getName().toString())) {
			// current package
			commitEdit();
			return true;
		}

		String 							importNameSuffix = new StringBuffer(String.valueOf('.')).append(typeName).toString();
		String 							importName = new StringBuffer(String.valueOf(packageName)).append(importNameSuffix).toString();
		List							imports = compilationUnit.imports();
	    ImportDeclaration				importDecl;
		String							text;
		int								importPos;
		int 							importCount = imports.size();

    	// see if an import for the same type exists
	    for (int i = 0; i < importCount; i++) {
			importDecl = (ImportDeclaration)imports.get(i);
			String currentName = importDecl.getName().toString();
			if (importDecl.isOnDemand()) {	// import-on-demand
				// see if the import has already been done
				if (packageName.equals(currentName)) {
					commitEdit();
					return true;
				}
				// see whether a compilation unit with that name exists in this package
				IPackageFragment packageFragment = getPackageFragment();
				if (packageFragment != null) {
					ICompilationUnit[] cus = packageFragment.getCompilationUnits();
					for (int j = 0; j < cus.length; j++) {
						if (typeName.equals(JavaCore.removeJavaLikeExtension(cus[j].getElementName()))) {
	    					commitEdit();
	    					return false;
						}
					}
				}
			} else {		// single-type-import
				// see if the import has already been done
				if (currentName.equals(importName)) {
					commitEdit();
					return true;
				}
				// see if same-named types are already imported
				if (currentName.endsWith(importNameSuffix)) {
					// A single-type import with the same simple name would clash, so nothing is
					// added. Example: adding a.List while b.List is imported returns false.
					commitEdit();
					return false;
				}
			}
		}

		String eol = getEndOfLine();

		if (importCount > 0) {
		    importDecl = (ImportDeclaration)imports.get(importCount - 1);
		    importPos = getImportPositionAfter(importDecl, eol);

		    ArrayList matchingImportOrders = new ArrayList();
			String[] importOrders = preferences.getImportOrder();
			for (int i = 0; i < importOrders.length; i++) {
				String importOrder = importOrders[i];
				if (packageName.startsWith(importOrder)) {
					matchingImportOrders.add(importOrder);
				}
			}
			if (!matchingImportOrders.isEmpty()) {
				ArrayList importsPlusNew = new ArrayList(imports);
				importsPlusNew.add(importName);
				Comparator sortImportsComparator = new Comparator() {
					public int compare(Object o1, Object o2) {
						String importOrder1 = getImportObjectName(o1);
						String importOrder2 = getImportObjectName(o2);
						int result = getImportNameOrder(importOrders, importOrder1) - getImportNameOrder(importOrders, importOrder2);
						if (result != 0) return result;
						return importOrder1.compareTo(importOrder2);
					}
					private String getImportObjectName(Object o) {
						if (o instanceof String) return (String)o;
						return ((ImportDeclaration)o).getName().toString();
					}
				};
				Collections.sort(importsPlusNew, sortImportsComparator);
				int index = importsPlusNew.indexOf(importName);
				if (index != 0) {
				    importDecl = (ImportDeclaration)importsPlusNew.get(index - 1);
				    importPos = getImportPositionAfter(importDecl, eol);
				} else {
				    importDecl = (ImportDeclaration)importsPlusNew.get(1);
				    importPos = importDecl.getStartPosition();
				}
			}

		} else {
			importPos = getImportPositionAfterPackage(compilationUnit, eol);
		}

		text = new StringBuffer("import ").append(importName).append(";").toString();
		importDecl = ASTParsingUtilities.parseImportDeclaration(compilationUnit.getAST(), text, importPos);
	// If parsing gave no node, one is built from the name alone.
	if (importDecl == null) {
		Name name = compilationUnit.getAST().newName(importName);
		importDecl = compilationUnit.getAST().newImportDeclaration();
		importDecl.setName(name);
	}
		if (importDecl == null) {
			Logger.log("Could not add import for " + importName + " to " + this.compilationUnit.getElementName());
		} else {
			replaceSubstring(getBaseBuffer(), importPos, 0, new StringBuffer(text).append(eol).toString());
			imports.add(importDecl);
		}
		commitEdit();
		return true;
	} finally {
		endEdit();
	}
}

/**
 * Adds a static import of packageName.typeName into this compilation unit, on demand if
 * onDemand is true, unless a static import with that name already exists, and returns true.
 */
public boolean ensureStaticImport(String packageName, String typeName, boolean onDemand) throws JavaModelException {

	try {
		startEdit();

	    CompilationUnit					compilationUnit = getCompilationUnitAST();
		String 							importNameSuffix = new StringBuffer(String.valueOf('.')).append(typeName).toString();
		String 							importName = new StringBuffer(String.valueOf(packageName)).append(importNameSuffix).toString();
		List							imports = compilationUnit.imports();
	    ImportDeclaration				importDecl;
		String							text;
		int								importPos;
		int 							importCount = imports.size();

    	// see if an import for the same type exists
	    for (int i = 0; i < importCount; i++) {
			importDecl = (ImportDeclaration)imports.get(i);
			// Only static imports are compared, by their full name packageName.typeName.
			if (importDecl.isStatic()) {
				String currentName = importDecl.getName().toString();
				if (importName.equals(currentName)) {
					commitEdit();
					return true;
				}
			}
		}

		String eol = getEndOfLine();

		if (importCount > 0) {
		    importDecl = (ImportDeclaration)imports.get(importCount - 1);
		    importPos = getImportPositionAfter(importDecl, eol);

		    ArrayList matchingImportOrders = new ArrayList();
			String[] importOrders = preferences.getImportOrder();
			for (int i = 0; i < importOrders.length; i++) {
				String importOrder = importOrders[i];
				if (packageName.startsWith(importOrder)) {
					matchingImportOrders.add(importOrder);
				}
			}
			if (!matchingImportOrders.isEmpty()) {
				ArrayList importsPlusNew = new ArrayList(imports);
				importsPlusNew.add(importName);
				Comparator sortImportsComparator = new Comparator() {
					public int compare(Object o1, Object o2) {
						String importOrder1 = getImportObjectName(o1);
						String importOrder2 = getImportObjectName(o2);
						int result = getImportNameOrder(importOrders, importOrder1) - getImportNameOrder(importOrders, importOrder2);
						if (result != 0) return result;
						return importOrder1.compareTo(importOrder2);
					}
					private String getImportObjectName(Object o) {
						if (o instanceof String) return (String)o;
						return ((ImportDeclaration)o).getName().getFullyQualifiedName();
					}
				};
				Collections.sort(importsPlusNew, sortImportsComparator);
				int index = importsPlusNew.indexOf(importName);
				if (index != 0) {
				    importDecl = (ImportDeclaration)importsPlusNew.get(index - 1);
				    importPos = getImportPositionAfter(importDecl, eol);
				} else {
				    importDecl = (ImportDeclaration)importsPlusNew.get(1);
				    importPos = importDecl.getStartPosition();
				}
			}

		} else {
			importPos = getImportPositionAfterPackage(compilationUnit, eol);
		}

		// The written import is import static, the full name, then .*; on demand, else ;
		text = new StringBuffer("import static ").append(importName).append(onDemand ? ".*;" : ";").toString();
		importDecl = ASTParsingUtilities.parseImportDeclaration(compilationUnit.getAST(), text, importPos);
		replaceSubstring(getBaseBuffer(), importPos, 0, new StringBuffer(text).append(eol).toString());
		imports.add(importDecl);
		commitEdit();
		return true;
	} finally {
		endEdit();
	}
}

/**
 * replaces the specified name node with a qualified name node.
 */
public void qualifyName(SimpleName name) throws JavaModelException {
	// Example: count becomes this.count, which is reparsed and swapped in.
	replaceExpression(name, new StringBuffer("this.").append(name.getIdentifier()).toString());
}

public Expression replaceExpression(Expression oldExpression, String newExpressionSource) throws JavaModelException {
	return replaceExpression(oldExpression, newExpressionSource, false);
}

public Expression replaceExpression(Expression oldExpression, String newExpressionSource, boolean removeLeftWhitespaces) throws JavaModelException {
	try {
		startEdit();

		int position = oldExpression.getStartPosition();
		int length = oldExpression.getLength();
		if (removeLeftWhitespaces) {
			// The whitespace run ending just before the expression is absorbed. Example: an
			// expression at 20 of length 3 with two spaces before it gives position 18 and length
			// 5.
			int countWhitespaces = getCountOfAnyWhitespaceToLeft(position - 1);
			position -= countWhitespaces;
			length += countWhitespaces;
		}
		// Parsed at the final position before the text changes; NodeReplacer then swaps it into
		// the old node's parent.
		Expression newExpression = ASTParsingUtilities.parseExpression(oldExpression.getAST(), newExpressionSource, position);
		replaceSubstring(getBaseBuffer(), position, length, newExpressionSource);
		oldExpression.getParent().accept(new NodeReplacer(oldExpression, newExpression));
		commitEdit();
		return newExpression;
	} finally {
		endEdit();
	}
}

public MethodInvocation insertArgument(MethodInvocation methodInvocation, int index, String argumentSource) throws JavaModelException {

	// create the new source code for the argument

	List arguments = methodInvocation.arguments();
	int nArguments = arguments.size();

	// index may equal the argument count, which means append.
	if (index < 0 || index > nArguments) throw new IllegalArgumentException("Invalid index: " + index);

	MethodInvocation newInvocation;
	try {
		startEdit();

		String newSource;
		String oldSource = getSource(methodInvocation);
		if (index < nArguments) {
			Expression argument = (Expression)arguments.get(index);
			// From here index is an offset within the invocation's source, not an argument index.
			// Example: f(a, b) with x inserted at 1 gives f(a, x, b).
			index = argument.getStartPosition() - methodInvocation.getStartPosition();
			newSource = new StringBuffer(oldSource.substring(0, index)).append(argumentSource).append(", ").append(oldSource.substring(index)).toString();
		} else if (nArguments == 0) {
			SimpleName name = methodInvocation.getName();
			index = name.getStartPosition() + name.getLength() - methodInvocation.getStartPosition();
			// The search starts after the method name, so a parenthesis in the receiver is not
			// taken; the argument goes right after it.
			index = oldSource.indexOf('(', index);
			newSource = new StringBuffer(oldSource.substring(0, index + 1)).append(argumentSource).append(oldSource.substring(index +1)).toString();
		} else {
			Expression argument = (Expression)arguments.get(nArguments - 1);
			index = argument.getStartPosition() + argument.getLength() - methodInvocation.getStartPosition();
			newSource = new StringBuffer(oldSource.substring(0, index)).append(", ").append(argumentSource).append(oldSource.substring(index)).toString();
		}

		// The whole invocation is replaced and reparsed, so callers must use the returned node.
		newInvocation = (MethodInvocation)replaceExpression(methodInvocation, newSource);
		commitEdit();

	} finally {
		endEdit();
	}

	return newInvocation;
}

/**
 * Deletes the specified argument from its method invocation.
 */
public void deleteArgument(Expression argument) throws JavaModelException {
	ASTNode parent = argument.getParent();
	if (parent instanceof MethodInvocation) {
		MethodInvocation invocation = (MethodInvocation)parent;
		List arguments = invocation.arguments();
		int index = arguments.indexOf(argument);
		if (index < 0) throw new IllegalArgumentException();
		try {
			startEdit();

			// The first argument takes the comma after it; any other argument takes the comma
			// before it.
			deleteSourceForNodeInList(getBaseBuffer(), argument, (index == 0));
			arguments.remove(index);

			commitEdit();
	    } finally {
		    endEdit();
		}
	} else {
		throw new IllegalArgumentException();
	}
}

/**
 * Inserts the specified source code before the specified statement
 * (or the statement enclosing it within its block), followed by a
 * line end and the statement's indentation.
 * @param	oldStatement			the statement to insert data before
 * @param	newStatementSource		source code to insert
 * @return	the newly-created statement or null
 */
public Statement insertStatementBefore(Statement oldStatement, String newStatementSource) throws JavaModelException {
	try {
		startEdit();
		Block					block = ASTNodeUtilities.getEnclosingBlock(oldStatement);
		ASTNode					statement = ASTNodeUtilities.getStatementWithinBlock(oldStatement, block);
		int						startOfStatement = statement.getStartPosition();
		// The new text ends with a line break plus the old statement's prefix, so the old
		// statement keeps its indentation. Example: with four-space indent, bar(); before foo();
		// yields bar();, a line break, four spaces, then foo();.
		String					indentationPrefix = getNodeWhitespacePrefix(statement, false);
		Statement				newStatement = (Statement)ASTParsingUtilities.parseStatement(oldStatement.getAST(), newStatementSource, startOfStatement);
		replaceSubstring(getBaseBuffer(), startOfStatement, 0, new StringBuffer(newStatementSource).append(getEndOfLine()).append(indentationPrefix).toString());
		List					statements = block.statements();
		// Added at the old statement's list index, which pushes the old statement one slot later.
		statements.add(statements.indexOf(statement), newStatement);
		commitEdit();
		return newStatement;
	} finally {
		endEdit();
	}
}

/*
 * Inserts the specified source code at the start of the line following
 * the specified statement (or the statement enclosing it within its block),
 * indented like that statement.
 * @param	oldStatement			the statement to insert data after
 * @param	newStatementSource		source code to insert
 * @return	the newly-created statement or null
 */
public Statement insertStatementAfter(Statement oldStatement, String newStatementSource) throws JavaModelException {
	return insertStatementAfter(oldStatement, new String[] { newStatementSource });
}

/**
 * Inserts the specified source code lines at the start of the line following
 * the specified statement (or the statement enclosing it within its block).
 * Each line is indented like that statement, and each leading tab of a line
 * is replaced by one indentation.
 * @param	oldStatement		the statement to insert data after
 * @param	codeLines			source code to insert (line by line)
 * @return	the newly-created statement or null
 */
public Statement insertStatementAfter(Statement oldStatement, String[] codeLines) throws JavaModelException {
	try {
		startEdit();
		Block					block = ASTNodeUtilities.getEnclosingBlock(oldStatement);
		ASTNode					statement = ASTNodeUtilities.getStatementWithinBlock(oldStatement, block);
		// Inserted at the start of the line after the statement, so a trailing comment on that
		// line stays with the statement.
		int						startOfNextLine = getStartOfNextLine(statement.getStartPosition() + statement.getLength());
		String					indentationPrefix = getNodeWhitespacePrefix(statement, false);
		// Every line, including the last, gets the prefix and a line break.
		String					newStatementSource = prepareFullCodeForCodeLines(codeLines, indentationPrefix, 0);
		Statement				newStatement = (Statement)ASTParsingUtilities.parseStatement(oldStatement.getAST(), newStatementSource, startOfNextLine);
		replaceSubstring(getBaseBuffer(), startOfNextLine, 0, newStatementSource);
		List					statements = block.statements();
		statements.add(statements.indexOf(statement) + 1, newStatement);
		commitEdit();
		return newStatement;
	} finally {
		endEdit();
	}
}

public Statement insertStatementAtBeginning(MethodDeclaration method, String statementSource) throws JavaModelException {
	return insertStatementAtBeginning(method.getBody(), statementSource);
}

public Statement insertStatementAtBeginning(Block block, String statementSource) throws JavaModelException {
	List statements = block.statements();
	try {
		startEdit();

		// insert prefix and statements
		int position = block.getStartPosition() + 1;		// one character past opening-brace
		String eol = getEndOfLine();
		String indent = preferences.getIndentation(1);
		// The prefix is a line break, the block's own whitespace prefix and one indentation unit.
		// It opens the first line and joins the following ones.
		String prefix = new StringBuffer(eol).append(getNodeWhitespacePrefix(block, false)).append(indent).toString();

		// replace tabs with the indentation
		statementSource = StringUtilities.replaceAll(statementSource, "\t", indent);

		// indent statements
		String code;
		try {
			StringBuffer buffer = new StringBuffer();
			BufferedReader reader = new BufferedReader(new StringReader(statementSource));
			String line;
			// readLine drops terminators, so a trailing line break in the source is not carried
			// over.
			while ((line = reader.readLine()) != null) {
				if (buffer.length() != 0) buffer.append(prefix);
				buffer.append(line);
			}
			code = buffer.toString();
		} catch (Throwable throwable) {
			// Indentation is cosmetic; on failure the tab-expanded source is used as is.
			Logger.log("Unable to indent statements - using original source", throwable);
			code = statementSource;
		}

		// The node starts after the prefix. Example: a block at 40 with a one-character line break
		// and four-space block prefix and indent puts the statement at 41 + 9 = 50.
		Statement newStatement = (Statement)ASTParsingUtilities.parseStatement(block.getAST(), code, position + prefix.length());
		replaceSubstring(getBaseBuffer(), position, 0, new StringBuffer(prefix).append(code).toString());
		statements.add(0, newStatement);

		commitEdit();
		return newStatement;
    } finally {
		endEdit();
	}
}

public Statement insertStatementAtEnd(MethodDeclaration method, String statementSource) throws JavaModelException {
	return insertStatementAtEnd(method.getBody(), statementSource);
}

public Statement insertStatementAtEnd(Block block, String statementSource) throws JavaModelException {
	try {
		startEdit();

		List statements = block.statements();
		Statement newStatement;
		// An empty block has no statement to follow, so the text goes right after the opening
		// brace with a line break first.
		if (statements.isEmpty()) {
			int position = block.getStartPosition() + 1;		// one character past opening-brace
			newStatement = (Statement)ASTParsingUtilities.parseStatement(block.getAST(), statementSource, position + getEndOfLine().length());
			replaceSubstring(getBaseBuffer(), position, 0, new StringBuffer(getEndOfLine()).append(statementSource).toString());
			statements.add(newStatement);
		} else {
			Statement lastStatement = (Statement)statements.get(statements.size() - 1);
			newStatement = insertStatementAfter(lastStatement, statementSource);
		}

		commitEdit();
		return newStatement;
    } finally {
		endEdit();
	}
}

/**
 * Replaces the source for the specified node with the specified replacement
 * and returns the new node of the same type constructed from this new source.
 */
public Statement replaceStatement(Statement oldStatement, String replacementSource) throws JavaModelException {
	try {
		startEdit();
		int position = oldStatement.getStartPosition();
		int length = oldStatement.getLength();
		Statement newStatement = (Statement)ASTParsingUtilities.parseStatement(oldStatement.getAST(), replacementSource, position);
		replaceSubstring(getBaseBuffer(), position, length, replacementSource);
		// Same order as replaceExpression: parse at the old start, replace the text, then swap the
		// node into the parent.
		oldStatement.getParent().accept(new NodeReplacer(oldStatement, newStatement));
		commitEdit();
		return newStatement;
	} finally {
		endEdit();
	}
}

/**
 * Removes the entire statement from its enclosing block or switch statement.
 * If this leaves a block nested in another block empty, the block is deleted too.
 * If this leaves a switch block with either no statements or only case-statements, the
 * switch block is deleted.
 */
public void deleteStatement(Statement statement) throws JavaModelException {
	ASTNode parent = statement.getParent();
	try {
		startEdit();

		// In a block the statement leaves the list before its text is removed. An inner block left
		// empty is deleted too, but a method body is kept because its parent is not a Block.
		if (parent instanceof Block) {
			Block block = (Block)parent;
			List list = block.statements();
			list.remove(statement);
			deleteSourceForNode(getBaseBuffer(), statement, true);
			if (list.isEmpty() && block.getParent() instanceof Block) {
				deleteStatement(block);
			}

		} else if (parent instanceof SwitchStatement) {
			SwitchStatement switchStatement = (SwitchStatement)parent;
			deleteSourceForNode(getBaseBuffer(), statement, true);
			List list = switchStatement.statements();
			list.remove(statement);
			// A switch left empty, or holding just one case label, is deleted as a whole.
			if (list.isEmpty() || (list.size() == 1 && list.get(0) instanceof SwitchCase)) {
				deleteStatement(switchStatement);
			}

		} else {
			// A statement that is the sole body of another statement, such as an if or loop body,
			// cannot be removed alone, so its parent statement is deleted.
			if (parent instanceof Statement) {
				deleteStatement((Statement)parent);
			} else {
    			// Returning without commitEdit leaves this unit uncommitted, and the outermost
    			// endEdit then discards all pending edits with this message.
    			cancelEdit("Could not delete " + statement);
    			return;
			}
		}

	    commitEdit();
	} finally {
	    endEdit();
	}
}

public void deleteCommentRange(int offset, int length) throws JavaModelException {
	try {
		startEdit();
		deleteSourceForRange(getBaseBuffer(), offset, length, true);
		commitEdit();
    } finally {
	    endEdit();
	}
}

/**
 * Inserts a copy of the source statement after the specified sibling and
 * deletes the source statement.
 * @return The newly created copy of the specified source statement.
 */
public Statement moveStatementAfter(Statement sourceStatement, Statement siblingStatement) throws JavaModelException {
	try {
		startEdit();
		String source = getSource(sourceStatement);
		// The copy goes in before the original is deleted. The delete then uses sourceStatement's
		// range as replaceSubstring has left it.
		Statement newStatement = insertStatementAfter(siblingStatement, source);
		deleteStatement(sourceStatement);
		commitEdit();
		return newStatement;
    } finally {
	    endEdit();
	}
}

public void moveStatementsAfter(Statement[] sourceStatements, Statement targetSiblingStatement) throws JavaModelException {
	try {
		startEdit();
		Statement targetStatement = targetSiblingStatement;
		for (int i = 0; i < sourceStatements.length; i++) {
			// Each moved copy becomes the target of the next, so order is kept: moving a and b
			// after t gives t, a, b.
			targetStatement = moveStatementAfter(sourceStatements[i], targetStatement);
		}
		commitEdit();
    } finally {
	    endEdit();
	}
}

/**
 * Moves the specified statement and its inline comments into
 * the specified source code position.
 * @param sourceStatement The statement to move.
 * @param includePrefixComment Whether to include blank lines and single-line comments
 * on the lines preceding the statement.
 * @return The number of source characters moved when moving toward the beginning of the
 * source or when source==target, and zero when moving toward the end of the source.
 */
public int moveStatement(int target, Statement sourceStatement, boolean includePrefixComment) throws JavaModelException {

	try {
		startEdit();
		ShadowBuffer buffer = getBaseBuffer();

		// retrieve the statement source plus comments and blank lines
		String prefix = getNodeWhitespacePrefix(sourceStatement, includePrefixComment);
		// Start moves left over the prefix. The length then also takes trailing whitespace and any
		// end-of-line comment.
		int source = sourceStatement.getStartPosition() - prefix.length();
		int length = prefix.length() + sourceStatement.getLength();
		length = getLengthIncludingSpacesCommentEndOfLine(buffer, source, length);
		String sourceText = buffer.getText(source, length);

		// do nothing if we're already in the right place
		if (source == target) {

			// Nothing moves, and the length is returned as for a backward move.
			commitEdit();
			return length;

	    // moving toward beginning of compilation unit source
	    } else if (source > target) {
			// Target lies before source here, so erasing first leaves the target offset unchanged.
			buffer.replace(source, length, "");							// first erase the text at the source position
			buffer.replace(target, 0, sourceText);						// then insert the text at the target position
			getCompilationUnitAST().accept(new RangeMoveVisitor(this, source + length, target, source, length));
			commitEdit();
			// Example: source 100, length 30, target 40. The text ends up at 40 to 70 and 30 is
			// returned.
			return length;

	    // moving toward end of compilation unit source
	    } else {
			// Target lies after source here, so inserting first leaves the source offset
			// unchanged.
			buffer.replace(target, 0, sourceText);						// first insert the text at the target position
			buffer.replace(source, length, "");							// then erase the text at the source position
			getCompilationUnitAST().accept(new RangeShiftBackVisitor(this, source, target, source + length, length));
			commitEdit();
			// Example: source 40, length 30, target 100. The insert goes in at 100, then the erase
			// moves it to 70 to 100, and 0 is returned.
			return 0;
	    }

	} finally {
	    endEdit();
	}
}

public void replaceStatementLinesPrefix(Statement statement, String sourcePrefix, String targetPrefix) throws JavaModelException {
	try {
		startEdit();

	    int position = getStartOfLine(statement.getStartPosition());
	    int endPosition = statement.getStartPosition() + statement.getLength();
	    // Each replaced line shifts the statement end by this amount. Example: one tab to four
	    // spaces gives 3 per line.
	    int deltaPrefix = targetPrefix.length() - sourcePrefix.length();
	    while (position < endPosition) {
		    int eolPosition = getEndOfLine(position);
		    String text = getSource(position, eolPosition - position);
		    if (text.startsWith(sourcePrefix)) {
		    	replaceSubstring(getBaseBuffer(), position, sourcePrefix.length(), targetPrefix);
		    	// The loop bound follows the shifted end so the statement's last line is still
		    	// reached.
		    	endPosition += deltaPrefix;
		    }
		    position = getStartOfNextLine(position);
		}

	    commitEdit();
	} finally {
		endEdit();
	}
}

/**
 * Deletes the entire variable declaration from either a field,
 * a local variable declaration statement or a method's parameters.
 * If this leaves the field or local variable declaration statement
 * with no definitions, then it also deletes the declaration.
 */
public void deleteDeclaration(VariableDeclaration variableDeclaration) throws JavaModelException {
	ASTNode parent = variableDeclaration.getParent();
	try {
		startEdit();

		if (parent instanceof FieldDeclaration) {
		    FieldDeclaration fieldDeclaration = (FieldDeclaration)parent;
		    List list = fieldDeclaration.fragments();
		    // A field with one fragment is removed whole, including the blank space before it;
		    // otherwise just the fragment and its comma go.
		    if (list.size() == 1) {
			    List enclosingMembers = getTypeMembers(fieldDeclaration.getParent());
			    deleteSourceForNode(getBaseBuffer(), fieldDeclaration, true);
			    enclosingMembers.remove(fieldDeclaration);
			} else {
			    deleteSourceForNodeInList(getBaseBuffer(), variableDeclaration, list.indexOf(variableDeclaration) == 0);
				fieldDeclaration.fragments().remove(variableDeclaration);
			}
		} else if (parent instanceof VariableDeclarationStatement) {
		    VariableDeclarationStatement variableDeclarationStatement = (VariableDeclarationStatement)parent;
		    List list = variableDeclarationStatement.fragments();
		    if (list.size() == 1) {
				// A local declaration with one fragment is removed as a statement, which may also
				// remove an emptied enclosing block.
				deleteStatement(variableDeclarationStatement);
		    } else {
			    deleteSourceForNodeInList(getBaseBuffer(), variableDeclaration, list.indexOf(variableDeclaration) == 0);
			    variableDeclarationStatement.fragments().remove(variableDeclaration);
			}
		} else if (parent instanceof MethodDeclaration) {
		    MethodDeclaration methodDeclaration = (MethodDeclaration)parent;
		    List list = methodDeclaration.parameters();
		    deleteSourceForNodeInList(getBaseBuffer(), variableDeclaration, list.indexOf(variableDeclaration) == 0);
			list.remove(variableDeclaration);
		} else if (parent instanceof CatchClause) {
			// A catch parameter cannot be removed. Cancelling leaves this unit uncommitted.
			cancelEdit("Could not delete " + variableDeclaration);
			return;
		} else {
			cancelEdit("Could not delete " + variableDeclaration);
			return;
		}

	    commitEdit();

	} finally {
	    endEdit();
	}
}

/**
 * Deletes the entire compilation-unit-types,
 * type, field and method declaration.  Comments
 * are deleted as well.  Also, the compilation
 * unit's type list is updated as is the enclosing
 * type's list of fields/methods.
 */
public void deleteBodyDeclaration(BodyDeclaration bodyDeclaration) throws JavaModelException {
	try {
		startEdit();

		ASTNode parent = bodyDeclaration.getParent();
		if (parent instanceof CompilationUnit) {
		    CompilationUnit compilationUnit = (CompilationUnit)parent;
		    List list = compilationUnit.types();
		    deleteSourceForNode(getBaseBuffer(), bodyDeclaration, true);
			list.remove(bodyDeclaration);
		} else {
			List list = getTypeMembers(parent);
			if (list == null) {
    			cancelEdit("Could not delete " + bodyDeclaration + " from " + parent);
    			return;
			}
			deleteSourceForNode(getBaseBuffer(), bodyDeclaration, true);
			list.remove(bodyDeclaration);
		}

		commitEdit();
	} finally {
	    endEdit();
	}
}

public MethodDeclaration insertConstructor(AbstractTypeDeclaration type, String constructorSource) throws JavaModelException {
	return insertMethod(type, constructorSource);
}

public MethodDeclaration insertConstructorBefore(BodyDeclaration member, String constructorSource) throws JavaModelException {
	return insertMethodBefore(member, constructorSource);
}

public FieldDeclaration insertField(AbstractTypeDeclaration type, String fieldSource) throws JavaModelException {
	List members = type.bodyDeclarations();
	// This is the type's closing brace; new members go just before it.
	int position = type.getStartPosition() + type.getLength() - 1;		// closing brace
	String prefix;
	// An empty body gets no leading line break; otherwise one separates the new member from the
	// text before it.
	if (members.isEmpty()) {
		prefix = "";
	} else {
		prefix = getEndOfLine();
	}

	try {
		startEdit();

		FieldDeclaration newField = ASTParsingUtilities.parseField(type.getAST(), fieldSource, position + prefix.length());
		replaceSubstring(getBaseBuffer(), position, 0, new StringBuffer(prefix).append(fieldSource).append(getEndOfLine()).toString());
		// Appended last in the member list to match its place in the text.
		members.add(newField);
		commitEdit();
		return newField;

	} finally {
		endEdit();
	}
}

public FieldDeclaration insertFieldBefore(BodyDeclaration member, String fieldSource) throws JavaModelException {

	ASTNode parent = member.getParent();
	List members = getTypeMembers(parent);
	if (members == null) {
		// cancelEdit needs an open edit, and this call comes before this method's own startEdit.
		// The caller must already be inside an edit, or IllegalStateException is thrown.
		cancelEdit("Could not insert field into " + parent);
		return null;
	}

	// Inserted at the start of the member's line. The two line breaks leave a blank line, and the
	// member keeps its own indentation.
	int position = getStartOfLine(member);

	try {
		startEdit();
		FieldDeclaration newField = ASTParsingUtilities.parseField(member.getAST(), fieldSource, position);
		replaceSubstring(getBaseBuffer(), position, 0, new StringBuffer(fieldSource).append(getEndOfLine()).append(getEndOfLine()).toString());
		members.add(members.indexOf(member), newField);
		commitEdit();
		return newField;

	} finally {
		endEdit();
	}
}

public MethodDeclaration insertMethod(AbstractTypeDeclaration type, String methodSource) throws JavaModelException {

	List members = type.bodyDeclarations();
	int position = type.getStartPosition() + type.getLength() - 1;		// closing brace
	String prefix;
    if (members.isEmpty()) {
			prefix = "";
	} else {
		prefix = getEndOfLine();
    }

	try {
	    startEdit();
	    MethodDeclaration newMethod = ASTParsingUtilities.parseMethod(type.getAST(), methodSource, position + prefix.length());
	    replaceSubstring(getBaseBuffer(), position, 0, new StringBuffer(prefix).append(methodSource).append(getEndOfLine()).toString());
	    members.add(newMethod);
	    commitEdit();
	    return newMethod;
	} finally {
	    endEdit();
	}
}

public MethodDeclaration insertMethodBefore(BodyDeclaration member, String methodSource) throws JavaModelException {
	ASTNode parent = member.getParent();
	List members = getTypeMembers(parent);
	if (members == null) {
		// As in insertFieldBefore, the cancel here requires the caller to hold an open edit.
		cancelEdit("Could not insert method into " + parent);
		return null;
	}
	int position = getStartOfLine(member);

	try {
		startEdit();
		MethodDeclaration newMethod = ASTParsingUtilities.parseMethod(member.getAST(), methodSource, position);
		replaceSubstring(getBaseBuffer(), position, 0, new StringBuffer(methodSource).append(getEndOfLine()).append(getEndOfLine()).toString());
		members.add(members.indexOf(member), newMethod);
		commitEdit();
		return newMethod;

	} finally {
		endEdit();
	}
}

public MethodDeclaration insertMethodAfter(BodyDeclaration member, String methodSource) throws JavaModelException {
	ASTNode parent = member.getParent();
	List members = getTypeMembers(parent);
	if (members == null) {
		// As in insertFieldBefore, the cancel here requires the caller to hold an open edit.
		cancelEdit("Could not insert method into " + parent);
		return null;
	}

	// The method goes on the line after the member, and the leading line break leaves a blank line
	// between them.
	int position = getStartOfNextLine(member);

	try {
	    startEdit();
	    MethodDeclaration newMethod = ASTParsingUtilities.parseMethod(member.getAST(), methodSource, position + getEndOfLine().length());
	    replaceSubstring(getBaseBuffer(), position, 0, new StringBuffer(getEndOfLine()).append(methodSource).append(getEndOfLine()).toString());
	    members.add(members.indexOf(member) + 1, newMethod);
	    commitEdit();
	    return newMethod;
	} finally {
	    endEdit();
	}
}

/**
 * Replaces all invocations of the specified method with a new
 * one that has the specified name.
 * @param	method		the method to rename
 * @param	newName			the new name of the method
 */
public void renameMethod(final MethodDeclaration method, final String newName) throws JavaModelException {
	final ArrayList				invocations = new ArrayList();

	try {
		startEdit();

		// find all relevant invocations for the method to change
		getCompilationUnitAST().accept(new MethodInvocationCollector(this, method, invocations));

		// rename each invocation
		for (int i = 0; i < invocations.size(); i++) {
		    // Invocations are collected before any change. Each rename runs through
		    // replaceSubstring, which passes the length change to the AST, and the declaration's
		    // own name is renamed last.
		    MethodInvocation invocation = (MethodInvocation)invocations.get(i);
			replaceExpression(invocation.getName(), newName);
		}

		// finally rename the method
		replaceExpression(method.getName(), newName);

		commitEdit();

	} finally {
		endEdit();
	}
}

/**
 * Replaces all instance creations of the specified type with a new
 * one that has the specified name, and renames the type.
 * @param	type		the type to rename the constructor of
 * @param	newName			the new name of the constructor
 */
public void renameMethod(final TypeDeclaration type, final String newName) throws JavaModelException {
	final ArrayList				invocations = new ArrayList();

	try {
		startEdit();

		// find all relevant invocations for the method to change
		getCompilationUnitAST().accept(new InstanceCreationCollector(this, type, invocations));

		// rename each invocation
		for (int i = 0; i < invocations.size(); i++) {
		    ClassInstanceCreation invocation = (ClassInstanceCreation)invocations.get(i);
			replaceExpression(invocation.getName(), newName);
		}

		// finally rename the constructor
		replaceExpression(type.getName(), newName);

		commitEdit();

	} finally {
		endEdit();
	}
}

public Initializer insertInitializer(AbstractTypeDeclaration type, String initializerSource) throws JavaModelException {
	List members = type.bodyDeclarations();
	int position = type.getStartPosition() + type.getLength() - 1;		// closing brace
	String prefix;
    if (members.isEmpty()) {
			prefix = "";
	} else {
		prefix = getEndOfLine();
    }

	try {
	    startEdit();
	    Initializer newInitializer = ASTParsingUtilities.parseInitializer(type.getAST(), initializerSource, position + prefix.length());
	    replaceSubstring(getBaseBuffer(), position, 0, new StringBuffer(prefix).append(initializerSource).append(getEndOfLine()).toString());
	    members.add(newInitializer);
	    commitEdit();
	    return newInitializer;
	} finally {
	    endEdit();
	}
}

public Initializer insertInitializerBefore(BodyDeclaration member, String initializerSource) throws JavaModelException {

	ASTNode parent = member.getParent();
	List members = getTypeMembers(parent);
	if (members == null) {
		// As in insertFieldBefore, the cancel here requires the caller to hold an open edit.
		cancelEdit("Could not insert field into " + parent);
		return null;
	}
	int position = getStartOfLine(member);

	try {
		startEdit();
		Initializer newInitializer = ASTParsingUtilities.parseInitializer(member.getAST(), initializerSource, position);
		replaceSubstring(getBaseBuffer(), position, 0, new StringBuffer(initializerSource).append(getEndOfLine()).append(getEndOfLine()).toString());
		members.add(members.indexOf(member), newInitializer);
		commitEdit();
		return newInitializer;

	} finally {
		endEdit();
	}
}

public TypeDeclaration insertType(CompilationUnit compilationUnit, String typeSource) throws JavaModelException {
	List types = compilationUnit.types();
	// Appended at the unit's end, with one line break when no types exist and two otherwise. No
	// trailing break is added.
	int position = compilationUnit.getStartPosition() + compilationUnit.getLength();
	String prefix;
	if (types.isEmpty()) {
		prefix = getEndOfLine();
	} else {
		prefix = new StringBuffer(getEndOfLine()).append(getEndOfLine()).toString();
	}

	try {
		startEdit();

		TypeDeclaration newType = ASTParsingUtilities.parseType(compilationUnit.getAST(), typeSource, position + prefix.length());
		replaceSubstring(getBaseBuffer(), position, 0, new StringBuffer(prefix).append(typeSource).toString());
		types.add(newType);
		commitEdit();
		return newType;

	} finally {
		endEdit();
	}
}

public AbstractTypeDeclaration insertType(AbstractTypeDeclaration enclosingType, String typeSource) throws JavaModelException {
	List members = enclosingType.bodyDeclarations();
	int position = enclosingType.getStartPosition() + enclosingType.getLength() - 1;		// closing brace
	String prefix;
    if (members.isEmpty()) {
			prefix = "";
	} else {
		prefix = getEndOfLine();
    }

	try {
	    startEdit();
	    AbstractTypeDeclaration newType = ASTParsingUtilities.parseType(enclosingType.getAST(), typeSource, position + prefix.length());
	    replaceSubstring(getBaseBuffer(), position, 0, new StringBuffer(prefix).append(typeSource).append(getEndOfLine()).toString());
	    members.add(newType);
	    commitEdit();
	    return newType;

	} finally {
	    endEdit();
	}
}

public void addEditorListener(EditorListener editorListener) {
    // Editor listeners are kept once each; buffer listeners below are not checked for duplicates.
    if (!editorListeners.contains(editorListener)) editorListeners.add(editorListener);
}

public void removeEditorListener(EditorListener editorListener) {
    editorListeners.remove(editorListener);
}

public void addBufferChangedListener(IBufferChangedListener bufferChangedListener) {
	// Registered on whichever buffer is current. If getBuffer fails, the listener is still
	// remembered for the next buffer switch.
	if (baseBuffer == null) {
		try {
			getCompilationUnit().getBuffer().addBufferChangedListener(bufferChangedListener);
		} catch (JavaModelException exception) { }
	} else {
		baseBuffer.addBufferChangedListener(bufferChangedListener);
	}
    bufferChangedListeners.add(bufferChangedListener);
}

public void removeBufferChangedListener(IBufferChangedListener bufferChangedListener) {
	if (baseBuffer == null) {
		try {
			getCompilationUnit().getBuffer().removeBufferChangedListener(bufferChangedListener);
		} catch (JavaModelException exception) { }
	} else {
		baseBuffer.removeBufferChangedListener(bufferChangedListener);
	}
    bufferChangedListeners.remove(bufferChangedListener);
}

/**
 * The event is only created if there is a listener.
 */
private void fireEditsStarted() {
	EditorEvent event = null;
	// One event is shared by all listeners, built when the first one is found.
	for (int i = 0; i < editorListeners.size(); i++) {
		if (event == null) {
			event = new EditorEvent(this);
		}
		((EditorListener)editorListeners.get(i)).editsStarted(event);
	}
}

private void fireEditsEnded() {
	EditorEvent event = null;
	for (int i = 0; i < editorListeners.size(); i++) {
		if (event == null) {
			event = new EditorEvent(this);
		}
		((EditorListener)editorListeners.get(i)).editsEnded(event);
	}
}

private void fireEditsDiscarded(String errorMessage) {
	EditorEvent event = null;
	for (int i = 0; i < editorListeners.size(); i++) {
		if (event == null) {
			event = new EditorEvent(this, errorMessage);
		}
		((EditorListener)editorListeners.get(i)).editsDiscarded(event);
	}
}

/**
 * A getBuffer failure leaves the listeners unattached and is not reported.
 */
private void addAllBufferChangedListeners() {
	if (baseBuffer != null) {
		int count = bufferChangedListeners.size();
	    for (int i = 0; i < count; i++) {
	    	baseBuffer.addBufferChangedListener((IBufferChangedListener)bufferChangedListeners.get(i));
	    }
		return;
	}
	try {
		IBuffer buffer = getCompilationUnit().getBuffer();
		int count = bufferChangedListeners.size();
	    for (int i = 0; i < count; i++) {
	    	buffer.addBufferChangedListener((IBufferChangedListener)bufferChangedListeners.get(i));
	    }
	} catch (JavaModelException exception) { }
}

private void removeAllBufferChangedListeners() {
	if (baseBuffer != null) {
		int count = bufferChangedListeners.size();
	    for (int i = 0; i < count; i++) {
	    	baseBuffer.removeBufferChangedListener((IBufferChangedListener)bufferChangedListeners.get(i));
	    }
		return;
	}
	try {
		IBuffer buffer = getCompilationUnit().getBuffer();
		int count = bufferChangedListeners.size();
	    for (int i = 0; i < count; i++) {
	    	buffer.removeBufferChangedListener((IBufferChangedListener)bufferChangedListeners.get(i));
	    }
	} catch (JavaModelException exception) { }
}

/**
 * Gets this editor's buffer (and verifies that an edit operation is happening).
 */
private ShadowBuffer getBaseBuffer() {
	checkState();
	return baseBuffer;
}

private void setBaseBuffer(ShadowBuffer buffer) {
	// Listeners are detached from the old buffer before the field changes and attached to the new
	// one after. They follow whichever buffer is current: the shadow copy during an edit, the
	// unit's buffer otherwise.
	removeAllBufferChangedListeners();
	baseBuffer = buffer;
	addAllBufferChangedListeners();
}

private void checkState() {
	// Every buffer access, commit and cancel needs an open startEdit; outside one this throws
	// IllegalStateException.
	if (editDepth <= 0) throw new IllegalStateException("cannot edit");
}

private IFile getFile() {
	IResource resource = compilationUnit.getResource();
	if (resource instanceof IFile) return (IFile)resource;
	return null;
}

/**
 * Deletes the text from the specified compilation unit
 * for the specified node and optionally the blank space before it.
 */
private void deleteSourceForNode(ShadowBuffer buffer, ASTNode node, boolean includePrefixComments) throws JavaModelException {
	deleteSourceForRange(buffer, node.getStartPosition(), node.getLength(), includePrefixComments);
}

/**
 * Deletes the text from the specified compilation unit
 * of the specified range and optionally the blank space before it.
 */
private void deleteSourceForRange(ShadowBuffer buffer, int start, int length, boolean includePrefixComments) throws JavaModelException {

    // Widening happens in two steps. First the whitespace just left of the range goes; then, if
    // the text from the previous line's start is all whitespace, that line goes too.
    if (includePrefixComments) {
	    // include the whitespace to the left of the range
	    int count = buffer.countOfWhitespaceToLeft(start - 1);
	    start -= count;
	    length += count;

	    int newStart = getStartOfPreviousLine(start);
	    int localCount = start - newStart;

	    // if the text between the previous line start and the range is whitespace only...
	    if (buffer.isWhiteSpace(newStart, localCount)) {
		    // include it as well
		    start = newStart;
		    length += localCount;
		}
	}

    // Then the right side takes trailing whitespace and any end-of-line comment.
    length = getLengthIncludingSpacesCommentEndOfLine(buffer, start, length);

	replaceSubstring(buffer, start, length, "");
}

/**
 * Returns the length of the specified range plus any whitespace to the right plus any end-of-line
 * comment on the specified line and the whitespace following it.
 */
private int getLengthIncludingSpacesCommentEndOfLine(ShadowBuffer buffer, int start, int length) throws JavaModelException {

    // get length of whitespace to the right of the range
    length += buffer.countOfWhitespaceToRight(start + length);

    // if there's an end-of-line comment...
    if (countOfEndOfLineCommentCharacters(buffer, start + length) != 0) {
		// delete all to end-of-line
		length = getEndOfLine(start + length) - start;
	    // get length of whitespace to right of comment
	    length += buffer.countOfWhitespaceToRight(start + length);
	}

    // Example: for the range foo(); followed by " // x", the length grows over the space and the
    // comment, plus the whitespace counted after the comment.
    return length;
}

/**
 * Deletes the text from the specified compilation unit
 * of the specified list-item and its separating comma.
 */
private void deleteSourceForNodeInList(ShadowBuffer buffer, ASTNode node, boolean isFirstNodeInList) throws JavaModelException {
	int start, length, count;
	start = node.getStartPosition();
	length = node.getLength();

	// Example: in (a, b), deleting a removes a, the comma and the space after it, leaving (b).
	// Deleting b removes the space before it, the preceding comma and b, leaving (a).
	if (isFirstNodeInList) {
		// delete the item, the whitespace following it
		// and the following comma with its whitespace
		int end = start + length;
		count = buffer.countOfWhitespaceToRight(end);
		length += count;
		end += count;
		// A last item at the buffer end is not followed by a comma, and the bounds check stops the
		// read there.
		if (end < buffer.getLength() && buffer.getChar(end) == ',') {
			count = buffer.countOfWhitespaceToRight(end + 1);
			length = length + count + 1;
		}
	} else {
		// delete the whitespace before the item and the preceding comma
		count = buffer.countOfWhitespaceToLeft(start - 1);
		start -= count;
		length += count;
		if (start > 0 && buffer.getChar(start - 1) == ',') {
			start--;
			length++;
		}
	}

	replaceSubstring(buffer, start, length, "");
}

private void replaceSubstring(ShadowBuffer buffer, int start, int oldLength, String newText) throws JavaModelException {
	// Nodes not yet attached to the compilation unit are not reached by the AST walk below. That
	// is why callers parse new nodes at their final offsets and attach them only after this call.
	buffer.replace(start, oldLength, newText);
	int newLength = newText.length();
	int delta = newLength - oldLength;			// delta will be negative for tightening
	// With equal lengths no offsets move, so the walk is skipped. Example: replacing 3 characters
	// with 5 at offset 10 gives delta 2 over the range 10 to 13.
	if (delta != 0) {
		int end = start + oldLength;
		getCompilationUnitAST().accept(new SourceRangeShiftVisitor(this, delta, start, end));
	}
}

/**
 * Gets the offset of the double-forward-slash starting an end-of-line comment
 * outside a string on the line, or -1 if there is none.
 */
private int getEndOfLineCommentPosition(ShadowBuffer buffer, int startOfLinePos) {
	int endPos = buffer.getLength();
	int posn = startOfLinePos;
	char ch, previous = 0;
	boolean inString = false;
	while (posn < endPos) {
	    ch = buffer.getChar(posn);
	    if (ch == '\r' || ch == '\n') {
			return -1;
	    } else if (ch == '\\' && inString) {
			// The escaped character is skipped, so "\\" does not escape the closing quote.
			posn++;
			ch = 0;
		} else if (ch == '"') {
			// Quotes toggle the string state, so // inside a string literal is skipped. Outside a
			// string a quote preceded by a backslash, as in '\"', does not toggle it.
			if (previous != '\\') inString = !inString;
	    } else if (ch == '/' && previous == '/' && !inString) {
			// posn is on the second slash, so the comment starts one earlier.
			return posn - 1;
	    }
	    previous = ch;
		posn++;
	}
	return -1;
}

/**
 * Returns the number of characters in the end-of-line comment or zero if one doesn't exist.
 * The double-forward-slash is included in this count, the line delimiter is not.
 */
private int countOfEndOfLineCommentCharacters(ShadowBuffer buffer, int start) {
	// Both slashes must lie inside the buffer. Example: "// ab" followed by a line break counts 5.
	if (start + 1 >= buffer.getLength()) return 0;
	if (buffer.getChar(start) == '/' && buffer.getChar(start + 1) == '/') {
		int i = start;
		char ch;
		while (i < buffer.getLength()) {
			ch = buffer.getChar(i);
			if (ch == '\r' || ch == '\n') break;
			i++;
		}
		return i - start;
	}
	return 0;
}

private Name buildQualifiedName(AST ast, String text, int nextLocation) {

    // compute the idPath elements
    String[] idPath = StringUtilities.splitString(text, ".", false);

    Name qualifiedName;
    int sourcePosition = nextLocation;
    int sourceLength;
    int sourceLengthMinusFrontPeriods;

    // make the base case a name
	sourceLength = idPath[0].length();
    qualifiedName = ast.newSimpleName(idPath[0]);
    qualifiedName.setSourceRange(sourcePosition, sourceLength);
    sourceLengthMinusFrontPeriods = sourceLength;

	// add ast for each id in the list
	for (int i = 1; i < idPath.length; i++) {
	    sourcePosition = sourcePosition + sourceLength + 1;
		sourceLength = idPath[i].length();
	    sourceLengthMinusFrontPeriods = sourceLengthMinusFrontPeriods + sourceLength + 1;
		SimpleName simpleName = ast.newSimpleName(idPath[i]);
		simpleName.setSourceRange(sourcePosition, sourceLength);
		qualifiedName = ast.newQualifiedName(qualifiedName, simpleName);
		qualifiedName.setSourceRange(nextLocation, sourceLengthMinusFrontPeriods);
	}

    return qualifiedName;
}

private int getImportPositionAfterPackage(CompilationUnit compilationUnit, String endOfLine) {

	PackageDeclaration package_ = compilationUnit.getPackage();
	// No package puts imports at offset 0. A package with no types puts them at the unit's end;
	// otherwise they go after the package line.
	if (package_ == null) {
		return 0;
	} else if (compilationUnit.types().isEmpty()) {
		return compilationUnit.getStartPosition() + compilationUnit.getLength();
	} else {
		return getImportPositionAfter(package_, endOfLine);
	}
}

private int getImportPositionAfter(ASTNode importText, String endOfLine) {
	// Assumes exactly one line delimiter right after the node. Example: a node at 10 of length 17
	// with a CR LF delimiter gives 29.
	return importText.getStartPosition() + importText.getLength() + endOfLine.length();
}

/**
 * Gets the index in the import order of the matching prefix with the most
 * dots, or Integer.MAX_VALUE if no prefix matches the specified name.
 */
private int getImportNameOrder(final String[] importOrders, String className) {
	ArrayList possibleImportOrders = new ArrayList();
	for (int i = 0; i < importOrders.length; i++) {
		String importOrder = importOrders[i];
		// This is a plain string prefix test, so javax.swing matches java as well as javax.
		if (className.startsWith(importOrder)) {
			possibleImportOrders.add(importOrder);
		}
	}
	if (possibleImportOrders.isEmpty()) return Integer.MAX_VALUE;
	// Prefixes with the most dots come first. Collections.sort is stable, so among equal dot
	// counts the prefix listed earlier wins. Example: with java, java.util and org, java.util.List
	// gets the index of java.util, 1.
	Collections.sort(possibleImportOrders, new Comparator() {
		public int compare(Object o1, Object o2) {
			return StringUtilities.occurencesOf((String)o2, ".") - StringUtilities.occurencesOf((String)o1, ".");
		}
	});
	String importOrder = (String)possibleImportOrders.get(0);
	return ArrayUtilities.indexOf(importOrders, importOrder);
}

/**
 * Indents the lines of a set of codes.
 * @param	codeLines			source code to insert (line by line)
 * @param	mainPrefix			the indentation prefix used in the source code area
 * @param	additionalTabCount	the number of additional indentations
 */
private String prepareFullCodeForCodeLines(String[] codeLines, String mainPrefix, int additionalTabCount) {

	int						i, j;
	String					line;

	String endOfLine = getEndOfLine();
	String tab = preferences.getIndentation(1);

	StringBuffer buffer = new StringBuffer();
	for (i = 0; i < codeLines.length; i++) {
		line = codeLines[i];
		buffer.append(mainPrefix);
		for (j = 0; j < additionalTabCount; j++) buffer.append(tab);
		// Each leading tab becomes one indentation unit; later tabs stay. Example: a four-space
		// prefix and unit with the line tab, x(); yields eight spaces, x();, then a line break.
		for (j = 0; j < line.length() && line.charAt(j) == '\t'; j++) buffer.append(tab);
		buffer.append(line.substring(j));
		buffer.append(endOfLine);
	}

	return buffer.toString();
}

/**
 * Gets the type's body-declarations or the anonymous
 * class' body-declarations and returns null if it is
 * anything else (which is invalid).
 */
private List getTypeMembers(ASTNode parent) {
	List members;
	if (parent instanceof AbstractTypeDeclaration) {
		members = ((AbstractTypeDeclaration)parent).bodyDeclarations();
	} else if (parent instanceof AnonymousClassDeclaration) {
		members = ((AnonymousClassDeclaration)parent).bodyDeclarations();
	} else {
		members = null;
	}
	return members;
}

/**
 * Creates a standard error message for errors occurring when
 * performing any operations.
 */
private String buildErrorMessage(String technicalError) {

	if (technicalError == null) technicalError = DEFAULT_ERROR_MESSAGE;

	if (technicalError.endsWith("lanrivia.com.")) return technicalError;

	int begin = technicalError.lastIndexOf("Exception");
	// 11 skips "Exception: ". Example: "java.io.IOException: disk full <component x>" becomes
	// "disk full".
	begin = (begin == -1) ? 0 : begin + 11;
	int end = technicalError.indexOf(" <component");
	end = (end == -1) ? technicalError.length() : end;
	// If the cut would be reversed, such as the last Exception lying after " <component", the
	// default text is used.
	technicalError = (begin > end) ? DEFAULT_ERROR_MESSAGE : technicalError.substring(begin, end);
	if (!technicalError.endsWith(".")) technicalError = new StringBuffer(technicalError).append(".").toString();

	StringBuffer buffer = new StringBuffer();
	buffer.append(technicalError);
	buffer.append("\n\nPlease see the error log (<workspace>/.metadata directory) for more information and\n");
	buffer.append("report the problem, including the contents of the error log, to our support forum.");

	return buffer.toString();
}

private static final String DEFAULT_ERROR_MESSAGE = "The requested operation could not be performed because of an internal error.";


private String performDiagnosticTests() {

	// check the nodes of the entire AST against their source
	PrintStringWriter writer = new PrintStringWriter();
	getCompilationUnitAST().accept(new InvalidSourceVisitor(this, writer));
	String message = (String)writer.toString();
	// No diagnostic output means every node matches its text, and null lets the edits be saved.
	if (message.length() == 0) {
		message = null;
    } else {
		Logger.log(message);
	}

	return message;
}

final boolean hasValidSource(ASTNode node, PrintWriter printWriter) {
	if (hasValidToString(node)) {
		try {
			String actualSource = baseBuffer.getText(node.getStartPosition(), node.getLength());
			ASTPrinter printer = new ASTPrinter();
			node.accept(printer);
			String compareSource = printer.getResult();
			// Compares the node's printed form with its source range, ignoring whitespace. On
			// mismatch, both texts and a stack trace go to the writer.
			if (StringUtilities.equalIgnoringWhitespace(actualSource, compareSource)) return true;
			printWriter.println("\"" + actualSource + "\" != \"" + compareSource + "\"");
			Throwable throwable = new Throwable();
			throwable.printStackTrace(printWriter);
			return false;
		} catch (Throwable throwable) {
			Logger.log("Unexpected exception while trying to validate source", throwable);
			// A failure inside the check counts as valid, so it cannot discard the edits on its
			// own.
			return true;
		}
	}
	return true;
}

private boolean hasValidToString(ASTNode node) {
	// Body declarations, the unit and array types are not compared.
	return !(node instanceof BodyDeclaration || node instanceof CompilationUnit || node instanceof ArrayType);
}


}
