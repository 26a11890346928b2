package com.lanrivia.assist.eclipse.analysis.ui.audit.resolution;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionException;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.TextualResourceEditor;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;
import com.lanrivia.assist.eclipse.analysis.audit.util.JavadocPreferenceUtilities;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.core.ui.EditorUtil;
import com.lanrivia.assist.eclipse.core.ui.dialog.DialogUtil;
import com.lanrivia.assist.eclipse.core.ui.jdt.JdtModelUI;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.assist.eclipse.javadoc.action.CompareUI;
import com.lanrivia.assist.eclipse.javadoc.compare.JavadocCompareInput;
import com.lanrivia.eclipse.debug.Logger;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * ViewedResourceEditor edits the resource of an audit violation through the
 * editor showing it. Indexes passed to and returned from its methods are
 * positions as recorded by the violation; they are shifted by however far the
 * highlighted range in the editor has moved away from the violation's recorded
 * highlight start. The "getText", "getChar", "lastIndexOf", and the editing
 * methods all take this shift into account.
 */
public class ViewedResourceEditor implements TextualResourceEditor
{
    //===========================================================================================================
    // Fields
    //===========================================================================================================

    // The part we are editing, null if the active workbench page should be
    // used
    private IWorkbenchPart part;
    private AuditViolation violation;
    private boolean hasTriedToGetEditor = false;

    // Cache of the editor so that it is opened only once. If it was not
    // already open, it is saved and closed again when editing is done.
    private IEditorPart cachedEditor;
    /**
     * This stays true until getEditor finds that the editor had to be newly opened.
     */
    private boolean editorWasOpen = true;
    private ICompilationUnit cachedCompilationUnit;
    private IBuffer cachedBuffer;
    /**
     * The end-of-line marker is computed lazily by getEndOfLine and then reused.
     */
    private String endOfLine = null;

    // The end-of-line marker we will use for files that did not already
    // contain one.
    public static final String DEFAULT_END_OF_LINE =
        System.getProperty ("line.separator", "\n"); // OK_PROPERTY

    //===========================================================================================================
    // Initialization
    //===========================================================================================================

    public ViewedResourceEditor(IWorkbenchPart theWorkbenchPart,
                                AuditViolation theViolation)
    {
        // The part may be null, in which case the active workbench page is used.
        part = theWorkbenchPart;
        violation = theViolation;
    }

    //===========================================================================================================
    // #beginningOfFile
    //===========================================================================================================

    /**
     * Return the index, in the violation's terms, of the beginning of the
     * file. This method may return Integer.MIN_VALUE if an error occurs, so do
     * be sure to check the return value.
     */
    public int beginningOfFile ()
    {
        CharacterRange range = getHighlight();
        if (range == null) { return Integer.MIN_VALUE; }
        int oldStartIndex = range.getStartIndex();
        // The beginning of the file in violation terms is minus the shift. Example: recorded
        // highlight 100, current 112 gives -12.
        return violation.getHighlightStart() - oldStartIndex;
    }

    //===========================================================================================================
    // #endOfFile
    //===========================================================================================================

    /**
     * Return the index, in the violation's terms, of the last character of
     * the file. This method may return Integer.MIN_VALUE if an error occurs,
     * so do be sure to check the return value.
     */
    public int endOfFile ()
    {
        CharacterRange range = getHighlight();
        if (range == null) { return Integer.MIN_VALUE; }
        int oldStartIndex = range.getStartIndex();

        try {
            // editorWasOpen starts out true and is set when getHighlight opens the editor. The
            // working-copy buffer is used only for an editor the user already had open. An editor
            // opened just for this edit is changed through its document, which doneEditing saves.
            if (editorWasOpen) {
                IBuffer buffer = getBuffer(violation);
                if (buffer != null) {
                    // The last character index is the buffer length minus one, moved back by the
                    // shift.
                    return violation.getHighlightStart() - oldStartIndex +
                           buffer.getLength() - 1;
                }
            }
            IDocument document = getDocument();
            if (document == null) {
                // Integer.MIN_VALUE signals failure, because negative indexes are valid in
                // violation terms.
                return Integer.MIN_VALUE;
            } else {
                return violation.getHighlightStart() - oldStartIndex +
                       document.getLength() - 1;
            }
        } catch (Exception e) {
            Logger.log(e);
            return Integer.MIN_VALUE;
        }
    }


    //===========================================================================================================
    // #beginningOfLineContaining
    //===========================================================================================================

    /**
     * Return the index to the beginning of the line of the specified index.
     */
    public int beginningOfLineContaining (int theIndex)
    {
        // Get the current highlight
        CharacterRange range = getHighlight();
        if (range == null) { return Integer.MIN_VALUE; }

        // Adjust the forced index by how much of a shift there has been in the highlighted region
        int oldStartIndex = range.getStartIndex();
        // The shift is the current highlight start minus the recorded one. Example: recorded at
        // 100 but now found at 112 gives a shift of 12. Caller index 150 is then read at 162, and
        // results are shifted back by 12.
        int shiftAmount = oldStartIndex - violation.getHighlightStart();
        theIndex += shiftAmount;

        // Find the beginning of the current / containing line
        try {
            if (editorWasOpen) {
                IBuffer buffer = getBuffer(violation);
                if (buffer != null) { // Should have the most up-to-date info
                    // The character at the given index is not itself tested as the line break; the
                    // scan starts one character earlier. When that character is '\r' and the one
                    // before it is not '\r', the scan starts two characters back.
                    char current = buffer.getChar(theIndex);
                    if (current != '\r') {
                        theIndex--;
                        current = buffer.getChar(theIndex);
                    } else {
                        theIndex--;
                        current = buffer.getChar(theIndex);
                        if (current != '\r') {
                            theIndex--;
                            current = buffer.getChar(theIndex);
                        }
                    }
                    while (theIndex > 0) {
                        if ((current == '\r') || (current == '\n')) {
                            break;
                        }
                        theIndex--;
                        current = buffer.getChar(theIndex);
                    }
                    // If the scan stopped on a terminator, the line begins just after it. If it
                    // reached index 0 without finding one, it returns 0.
                    if ((current == '\r') || (current == '\n')) {
                        theIndex++;
                    }
                    return theIndex - shiftAmount;
                }
            }
            IDocument document = getDocument();
            if (document == null) { return Integer.MIN_VALUE; }

            char current = document.getChar(theIndex);
            if (current != '\r') {
                theIndex--;
                current = document.getChar(theIndex);
            } else {
                theIndex--;
                current = document.getChar(theIndex);
                if (current != '\r') {
                    theIndex--;
                    current = document.getChar(theIndex);
                }
            }
            while (theIndex > 0) {
                if ((current == '\r') || (current == '\n')) {
                    break;
                }
                theIndex--;
                current = document.getChar(theIndex);
            }
            if ((current == '\r') || (current == '\n')) {
                theIndex++;
            }
            return theIndex - shiftAmount;
        } catch (Exception e) {
            Logger.log(e);
            return Integer.MIN_VALUE;
        }
    }


    //===========================================================================================================
    // #endOfLineContaining
    //===========================================================================================================

    /**
     * Return the index to the end of the line of the specified index.
     */
    public int endOfLineContaining (int theIndex)
    {
        // Get the current highlight
        CharacterRange range = getHighlight();
        if (range == null) { return Integer.MIN_VALUE; }

        // Adjust the forced index by how much of a shift there has been in the highlighted region
        int oldStartIndex = range.getStartIndex();
        int shiftAmount = oldStartIndex - violation.getHighlightStart();
        theIndex += shiftAmount;

        // Find the end of the current / containing line
        try {
            if (editorWasOpen) {
                IBuffer buffer = getBuffer(violation);
                if (buffer != null) { // Should have the most up-to-date info
                    int numChars = buffer.getLength() - 1;
                    char current = buffer.getChar(theIndex);
                    while (theIndex < numChars) {
                        if ((current == '\r') || (current == '\n')) {
                            break;
                        }
                        theIndex++;
                        current = buffer.getChar(theIndex);
                    }
                    // When the scan stops on the '\n' of a CR/LF pair, it backs up to the '\r'.
                    // The result is therefore the first terminator character. Example: "ab\r\nc"
                    // from index 0 returns 2. A line without a terminator returns the last index.
                    if ((current == '\n') && (theIndex > 0) &&
                        (buffer.getChar(theIndex - 1) == '\r')) {
                        theIndex--;
                    }
                    return theIndex - shiftAmount;
                }
            }

            IDocument document = getDocument();
            if (document == null) { return Integer.MIN_VALUE; }

            int numChars = document.getLength() - 1;
            char current = document.getChar(theIndex);
            while (theIndex < numChars) {
                if ((current == '\r') || (current == '\n')) {
                    break;
                }
                theIndex++;
                current = document.getChar(theIndex);
            }
            if ((current == '\n') && (theIndex > 0) && (document.getChar(theIndex - 1) == '\r')) {
                theIndex--;
            }
            return theIndex - shiftAmount;
        } catch (Exception e) {
            Logger.log(e);
            return Integer.MIN_VALUE;
        }
    }

    //===========================================================================================================
    // #lastIndexOf
    //===========================================================================================================

    /**
     * Returns the index of the last occurrence of the search text, searching
     * backwards from the specified index. If the text is not found or an error
     * occurs, return -1.
     */
    public int lastIndexOf (String theSearchText,
                            int theEndIndex)
    {
        // Get the current highlight
        CharacterRange range = getHighlight();
        if (range == null) { return -1; }

        // Adjust the forced index by how much of a shift there has been in the highlighted region
        int oldStartIndex = range.getStartIndex();
        int shiftAmount = oldStartIndex - violation.getHighlightStart();
        theEndIndex += shiftAmount;

        try {
            if (editorWasOpen) {
                IBuffer buffer = getBuffer(violation);
                if (buffer != null) { // Should have the most up-to-date info
                    // String.lastIndexOf finds the last occurrence that starts at or before
                    // theEndIndex.
                    return buffer.getContents().lastIndexOf(theSearchText,
                           theEndIndex) - shiftAmount;
                }
            }
            IDocument document = getDocument();
            if (document != null) {
                // The whole contents are captured, so this searches the same way as the buffer
                // path, starting at theEndIndex.
                String captured = document.get();
                return captured.lastIndexOf(theSearchText, theEndIndex) -
                    shiftAmount;
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return -1;
    }

    //===========================================================================================================
    // #getChar
    //===========================================================================================================

    /**
     * Returns the character at the specified index within the resource of
     * this editor, or -1 if it could not be obtained.
     */
    public int getChar (int theIndex)
    {
        // Get the current highlight
        CharacterRange range = getHighlight();
        if (range == null) { return -1; }

        // Adjust the forced index by how much of a shift there has been in the highlighted region
        int oldStartIndex = range.getStartIndex();
        int shiftAmount = oldStartIndex - violation.getHighlightStart();
        theIndex += shiftAmount;

        try {
            if (editorWasOpen) {
                IBuffer buffer = getBuffer(violation);
                if (buffer != null) { // Should have the most up-to-date info
                    // The char is widened to int so that -1 can signal failure.
                    return buffer.getChar(theIndex);
                }
            }
            IDocument document = getDocument();
            if (document != null) {
                return document.getChar(theIndex);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return -1;
    }


    //===========================================================================================================
    // #getText
    //===========================================================================================================

    /**
     * Returns the text from the start index to the end index (inclusive)
     * within the resource of this editor. If the text could not be extracted,
     * return null.
     */
    public String getText (int theStartIndex, int theEndIndex)
    {
        // Get the current highlight
        CharacterRange range = getHighlight();
        if (range == null) { return null; }

        // Adjust the forced index by how much of a shift there has been in the highlighted region
        int oldStartIndex = range.getStartIndex();
        int shiftAmount = oldStartIndex - violation.getHighlightStart();
        theStartIndex += shiftAmount;
        theEndIndex += shiftAmount;

        // Extract the substring
        try {
            if (editorWasOpen) {
                IBuffer buffer = getBuffer(violation);
                if (buffer != null) { // Should have the most up-to-date info
                    // The end index is inclusive. Example: start 10 and end 14 read 5 characters.
                    int length = theEndIndex - theStartIndex + 1;
                    return buffer.getText(theStartIndex, length);
                }
            }
            IDocument document = getDocument();
            if (document == null) { return null; }

            int length = theEndIndex - theStartIndex + 1;
            return document.get(theStartIndex, length);
        } catch (Exception e) {
            Logger.log(e);
            return null;
        }
    }

    //===========================================================================================================
    // #getEndOfLine
    //===========================================================================================================

    /**
     * Returns the end-of-line marker used in this buffer, falling back to the
     * platform's line separator.
     */
    public String getEndOfLine ()
    {
        if (endOfLine == null) {
            // The platform default is stored before the lookup. If getBuffer fails or returns
            // null, getContents throws, the catch absorbs it, and the default stays.
            endOfLine = DEFAULT_END_OF_LINE;
            try {
                IBuffer buffer = getBuffer(violation);
                String contents = buffer.getContents();
                endOfLine = getEndOfLineForBuffer(contents);
            } catch (Exception e) {
                // Keep the platform default
            }
        }
        return endOfLine;
    }

    //===========================================================================================================
    // #getEndOfLineForBuffer
    //===========================================================================================================

    /**
     * Returns the end-of-line marker to use for the given contents.
     */
    public static String getEndOfLineForBuffer (String contents)
    {
        HashSet markers = new HashSet();
        String endOfLine;
        // If contents is null, length() throws, the catch absorbs it, and the empty set selects
        // the platform default.
        try {
            int length = contents.length();
            char current;
            int index = 0;
            while (index < length) {
                current = contents.charAt(index++);
                // A '\r' directly followed by '\n' counts as a single "\r\n" marker. A '\r'
                // anywhere else, including at the very end, counts as "\r".
                if (current == '\r') {
                    if (index < length) {
                        current = contents.charAt(index);
                        if (current == '\n') {
                            index++;
                            markers.add("\r\n");
                        } else {
                            markers.add("\r");
                        }
                    } else {
                        markers.add("\r");
                    }
                } else if (current == '\n') {
                    markers.add("\n");
                }
            }
        } catch (RuntimeException e) {
            // OK, we will just try our best
        }
        // The platform separator is preferred whenever the file already uses it, and also when the
        // file has no line breaks. Example: a file using only "\n" on a platform whose separator
        // is "\r\n" gets "\n".
        if (markers.isEmpty() || markers.contains(DEFAULT_END_OF_LINE)) {
            // Use the same line separator as the platform.
            endOfLine = DEFAULT_END_OF_LINE;
        } else {
            // Just use whatever we find (there may be several used)
            Iterator iterator = markers.iterator();
            // When several markers other than the platform one occur, HashSet iteration order
            // decides which is used.
            endOfLine = (String)iterator.next();
        }
        return endOfLine;
    }

    //===========================================================================================================
    // #doneEditing
    //===========================================================================================================

    /**
     * Call this method when you are finished editing.
     */
    public void doneEditing ()
    {
        if (cachedEditor != null) {
            // Only an editor this object opened itself is saved and closed. An editor the user
            // already had open is left as it was.
            if (!editorWasOpen) {
                cachedEditor.doSave(new NullProgressMonitor());
                // Close the editor that was opened only for this edit
                cachedEditor.getEditorInput();
                cachedEditor.getSite().getPage().closeEditor(cachedEditor, true);
                cachedEditor = null;
                // Clearing these lets a later edit open the editor again.
                hasTriedToGetEditor = false;
            }
        }
    }

    //===========================================================================================================
    // #insertText
    //===========================================================================================================

    /**
     * Insert the specified text at the specified index within the resource of
     * this editor. Return false if the text could not be inserted.
     */
    public boolean insertText (int theIndex,
                               String theReplacementText)
    {
        // Get the current highlight
        CharacterRange range = getHighlight();
        if (range == null) { return false; }

        // Adjust the forced index by how much of a shift there has been in the highlighted region
        int oldStartIndex = range.getStartIndex();
        int shiftAmount = oldStartIndex - violation.getHighlightStart();
        theIndex += shiftAmount;

        // Insert the text
        try {
            if (editorWasOpen) {
                IBuffer buffer = getBuffer(violation);
                if (buffer != null) { // Should have the most up-to-date info
                    // A zero-length replace inserts before the character at theIndex.
                    buffer.replace(theIndex, 0, theReplacementText);
                    return true;
                }
            }
            IDocument document = getDocument();
            if (document == null) { return false; }
            document.replace(theIndex, 0, theReplacementText);
            return true;
        } catch (Exception e) {
            Logger.log(e);
            return false;
        }
    }

    //===========================================================================================================
    // #replaceText
    //===========================================================================================================

    /**
     * Replace the text from the start index to the end index (inclusive) with
     * the specified text. If the text could not be replaced, return false.
     */
    public boolean replaceText (int theStartIndex,
                                int theEndIndex,
                                String theReplacementText)
    {
        // Get the current highlight
        CharacterRange range = getHighlight();
        if (range == null) { return false; }

        // Adjust the forced index by how much of a shift there has been in the highlighted region
        int oldStartIndex = range.getStartIndex();
        int shiftAmount = oldStartIndex - violation.getHighlightStart();
        theStartIndex += shiftAmount;
        theEndIndex += shiftAmount;

        // Replace the text
        try {
            if (editorWasOpen) {
                IBuffer buffer = getBuffer(violation);
                if (buffer != null) { // Should have the most up-to-date info
                    // The end index is inclusive, so the replaced length is end - start + 1.
                    int length = theEndIndex - theStartIndex + 1;
                    buffer.replace(theStartIndex, length, theReplacementText);
                    return true;
                }
            }
            IDocument document = getDocument();
            if (document == null) { return false; }
            int length = theEndIndex - theStartIndex + 1;
            document.replace(theStartIndex, length, theReplacementText);
            return true;
        } catch (Exception e) {
            Logger.log(e);
            return false;
        }
    }

    //===========================================================================================================
    // #deleteText
    //===========================================================================================================

    /**
     * This deletes the text from the start index to the end index (inclusive).
     * If only whitespace (or a trailing // comment) lies between the deleted
     * text and the surrounding line terminators, the deletion is extended to
     * cover the whole line; otherwise only the specified text is deleted.
     */
    public boolean deleteText (int theStartIndex,
                               int theEndIndex)
    {
        // Get the current highlight and covert the input to be relative to the absolute IBuffer values
        CharacterRange range = getHighlight();
        if (range == null) { return false; }
        int oldStartIndex = range.getStartIndex();
        int shiftAmount = oldStartIndex - violation.getHighlightStart();
        theStartIndex += shiftAmount;
        theEndIndex += shiftAmount;

        try {
            if (editorWasOpen) {
                IBuffer buffer = getBuffer(violation);
                if (buffer != null) { // Should have the most up-to-date info
                    int extendedStart = extendStart(buffer, theStartIndex);
                    int extendedEnd = extendEnd(buffer, theEndIndex);
                    // The line is widened only when both sides reach a line terminator. Otherwise
                    // just the requested inclusive range is deleted.
                    if ((extendedStart >= 0) && (extendedEnd >= 0)) {
                        theStartIndex = extendedStart;
                        theEndIndex = extendedEnd;
                    }
                    int length = theEndIndex - theStartIndex + 1;
                    buffer.replace(theStartIndex, length, "");
                    return true;
                }
            }
            IDocument document = getDocument();
            if (document == null) { return false; }
            int extendedStart = extendStart(document, theStartIndex);
            int extendedEnd = extendEnd(document, theEndIndex);
            if ((extendedStart >= 0) && (extendedEnd >= 0)) {
                theStartIndex = extendedStart;
                theEndIndex = extendedEnd;
            }
            int length = theEndIndex - theStartIndex + 1;
            document.replace(theStartIndex, length, "");
            return true;
        } catch (Exception e) {
            Logger.log(e);
            return false;
        }
    }

    //===========================================================================================================
    // #renameElement
    //===========================================================================================================

    /**
     * Run the rename refactoring in the editor of the violation's compilation
     * unit, pre-filling the dialog with the suggested name.
     */
    public boolean renameElement (IJavaElement theSelectedElement,
                                  final String theReplacementName)
    {
        // The dialog text is queued asynchronously before the action runs. It therefore fills the
        // rename dialog that the action opens.
        CodeProUI.asyncExec (new Runnable() {
            public void run () {
                DialogUtil.setDialogTextField(0, theReplacementName);
            }});
        // getHighlight is called to open the editor and select the marker's element; it also
        // confirms that the violation still lines up.
        CharacterRange highlightRange = getHighlight();
        if (highlightRange == null) { return false; }

        ICompilationUnit compilationUnit = violation.getCompilationUnit();
        IAction action = EditorUtil.getActionForEditorOf(compilationUnit, "RenameElement");
        if (action == null) { return false; }
        action.run();
        return true;
    }

    //===========================================================================================================
    // #modifyParameters
    //===========================================================================================================

    /**
     * Run the modify parameters refactoring in the editor of the violation's
     * compilation unit.
     */
    public boolean modifyParameters ()
    {
        // getHighlight is called to open the editor and select the marker's element, so the
        // refactoring works on it.
        CharacterRange highlightRange = getHighlight();
        if (highlightRange == null) { return false; }

        ICompilationUnit compilationUnit = violation.getCompilationUnit();
        IAction action = EditorUtil.getActionForEditorOf(compilationUnit, "ModifyParameters");
        if (action == null) { return false; }
        action.run();
        return true;
    }

    //===========================================================================================================
    // #repairJavadoc
    //===========================================================================================================

    /**
     * Open a Javadoc compare editor to repair the Javadoc of either the whole
     * compilation unit or the given element, and mark the violation as
     * resolved by the user.
     */
    public boolean repairJavadoc (IJavaElement theElement)
    {
        IJavaElement element;
        JavadocPreferences preferences;
        // When whole-unit repair is enabled, the compilation unit is repaired with the analysis
        // item set's preferences. Otherwise only the given element is repaired, using the rule's
        // preferences.
        if (AuditManager.getInstance().getRepairCompilationUnitJavadocEnabled()) {
            element = violation.getCompilationUnit();
            preferences = JavadocPreferenceUtilities.createRepairPreferences(violation.getAnalysis().getAnalysisItemSet());
        } else {
            element = theElement;
            preferences = JavadocPreferenceUtilities.createElementRepairPreferences(violation.getAuditRule());
        }
        JavadocCompareInput input = new JavadocCompareInput(preferences , new IJavaElement[]{element});
        CompareUI.openCompareEditor(input, CodeProUI.getWorkbenchWindow());
        // The violation is marked as resolved once the compare editor is opened, without waiting
        // for the user to accept changes.
        violation.markUserResolved();
        return true;
    }

    //===========================================================================================================
    // #getEditor()
    //===========================================================================================================

    /**
     * Get the editor for the file.
     *
     * @return the editor, or null if it could not be obtained
     */
    protected IEditorPart getEditor ()
    {
        if ((cachedEditor == null) && !hasTriedToGetEditor) {
            try {
                IMarker marker = violation.getMarker();

                if ((marker != null) && (marker.getResource() instanceof IFile)) {
                    IWorkbenchPage page = null;
                    try {
                        // A null part means the active page of the workbench window is used.
                        if (part == null) {
                            IWorkbenchWindow window = CodeProUI.getWorkbenchWindow();
                            if (window == null) { return null; }
                            page = window.getActivePage();
                            if (page == null) { return null; }
                        } else {
                            page = part.getSite().getPage();
                        }

                        // The open editor references are captured before opening. This lets
                        // editorWasOpen tell whether openEditor reused an editor or created a new
                        // one.
                        IEditorReference[] openEditorRefs = page.getEditorReferences();
                        IEditorPart editor = openEditor(marker, page);
                        if (editor instanceof ITextEditor) {
                            cachedEditor = editor;
                            editorWasOpen = editorWasOpen(openEditorRefs,
                                cachedEditor);
                        } else if (editor instanceof MultiPageEditorPart) {
                            MultiPageEditorPart multiPageEditor =
                                (MultiPageEditorPart)editor;
                            IEditorPart[] pages =
                                multiPageEditor.findEditors(multiPageEditor.getEditorInput());
                            int numPages = pages.length;
                            // Pages are searched from last to first, and the first text editor
                            // page found is used.
                            for (int i = numPages - 1; i >= 0; i--) {
                                Object pageObject = pages[i];
                                if (pageObject instanceof ITextEditor) {
                                    cachedEditor = (ITextEditor)pageObject;
                                    // Editor references list only top-level editors, so the
                                    // multi-page editor itself is checked, not the page.
                                    editorWasOpen =
                                        editorWasOpen(openEditorRefs, editor);
                                    break;
                                }
                            }
                            // No text editor page was found
                            if (cachedEditor == null) {
                                PrintStringWriter buffer =
                                    new PrintStringWriter();
                                buffer.println(
                                    "Could not find a text editor page");
                                buffer.print("   editor = ");
                                buffer.println((editor == null) ?
                                    "null" : editor.getClass().getName());
                                buffer.print("   resource = ");
                                buffer.println(((IFile)marker.getResource()).getFullPath());
                                Logger.log(buffer.toString());
                            }
                        } else {
                            // The PDE manifest editor is accessed reflectively
                            // to avoid a class dependency on PDE.
                            String orgEclipsePdeEditor =
                                "org.eclipse.pde.internal.ui.editor.manifest.ManifestEditor";
                            Class editorClass = ((Object)editor).getClass();
                            if (editorClass.getName().equals(orgEclipsePdeEditor)) {
                                // String.class is looked up by name and cached in a static field
                                // for the reflective getPage(String) lookup.
                                Class[] argClasses =
                                    new Class[] { (stringClassCache != null) ? stringClassCache :
                                        (stringClassCache =
                                        stringClass("java.lang.String")) };
                                Method getPageMethod =
                                    editorClass.getMethod("getPage", argClasses);
                                Object pageObject =
                                    getPageMethod.invoke(editor,
                                    new Object[] { "SourcePage" });
                                if (pageObject instanceof ITextEditor) {
                                    cachedEditor = (ITextEditor)pageObject;
                                    editorWasOpen =
                                        editorWasOpen(openEditorRefs, editor);
                                } else {
                                    PrintStringWriter buffer =
                                        new PrintStringWriter();
                                    buffer.println(
                                        "Unexpected class of editor page");
                                    buffer.print("   editor = ");
                                    buffer.println((editor == null) ?
                                        "null" : editor.getClass().getName());
                                    buffer.print("   resource = ");
                                    buffer.println(((IFile)marker.getResource()).getFullPath());
                                    Logger.log(buffer.toString());
                                }
                            } else {
                                PrintStringWriter buffer =
                                    new PrintStringWriter();
                                buffer.println("Unexpected class of editor");
                                buffer.print("   editor = ");
                                buffer.println((editor == null) ? "null" :
                                    editor.getClass().getName());
                                buffer.print("   resource = ");
                                buffer.println(((IFile)marker.getResource()).getFullPath());
                                Logger.log(buffer.toString());
                            }
                        }
                    } catch (PartInitException e) {
                        Logger.log("Could not open an editor for the resource " +
                            ((IFile)marker.getResource()).getFullPath(), e);
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        return cachedEditor;
    }

    protected IEditorPart openEditor (IMarker marker, IWorkbenchPage page)
        throws PartInitException
    {
        String previousDefaultEditor = null;

        IFile file = (IFile)marker.getResource();
        IEditorDescriptor defaultDescriptor = IDE.getDefaultEditor(file);
        if (defaultDescriptor != null) {
            previousDefaultEditor = defaultDescriptor.getId();
        }

        try {
            IEditorInput input = new FileEditorInput(file);

            // The editor is opened without activating it, under the default text editor id.
            return page.openEditor(
                input, "org.eclipse.ui.DefaultTextEditor", false);
        } finally {
            // The file's previous default editor id is restored even if opening fails. When the
            // file had no default beforehand, nothing is restored.
            if (previousDefaultEditor != null) {
                IDE.setDefaultEditor(file, previousDefaultEditor);
            }
        }
    }

    //===========================================================================================================
    // #getBuffer()
    //===========================================================================================================

    /**
     * Get the buffer for the file.
     *
     * @return the buffer, or null if it could not be obtained
     */
    protected IBuffer getBuffer (AuditViolation theViolation)
        throws ResolutionException
    {
        // Be sure to make any pending changes to the previous buffer
        ICompilationUnit nextCompilationUnit = theViolation.getCompilationUnit();
        // Pending changes in the previous unit's buffer are saved before switching to a different
        // compilation unit, so they are not dropped when the cache is replaced.
        if ((cachedCompilationUnit != null) &&
            (cachedCompilationUnit != nextCompilationUnit) &&
            (cachedBuffer != null)) {
            try {
                cachedBuffer.save(new NullProgressMonitor(), true);
            } catch (JavaModelException e) {
                Logger.log("Failed to save changes in buffer associated with " +
                    cachedCompilationUnit.getElementName(), e);
            }
            cachedBuffer = null;
            cachedCompilationUnit = null;
        }

        // If no resource to resolve, nothing to return!
        if (nextCompilationUnit == null) { return null; }

        // Use the working copy if there is one
        try {
            // An existing working copy is reused so edits land in the same buffer an open Java
            // editor shows. Without one, the callers edit the open editor's document.
            ICompilationUnit result = (ICompilationUnit)JdtModelUI.getExistingWorkingCopy(nextCompilationUnit);
            if (result == null) {
                return null;
            }
            cachedCompilationUnit = nextCompilationUnit;
            cachedBuffer = result.getBuffer();
            return cachedBuffer;
        } catch (JavaModelException e) {
            // Only the message of the Java model failure is carried into the ResolutionException.
            throw new ResolutionException(e.getMessage());
        }
    }

    /**
     * Get the document for the file.
     *
     * @return the document, or null if it could not be obtained
     */
    protected IDocument getDocument ()
    {
        IEditorPart editor = getEditor();
        if (editor instanceof ITextEditor) {
            ITextEditor textEditor = (ITextEditor)editor;
            return textEditor.getDocumentProvider().getDocument(textEditor.
                getEditorInput());
        } else {
            return null;
        }
    }

    //===========================================================================================================
    // #editorWasOpen()
    //===========================================================================================================

    /**
     * Return true if the given editor is one of the given editor references,
     * otherwise return false.
     */
    protected boolean editorWasOpen (IEditorReference[] theEditors,
                                     IEditorPart theCurrent)
    {
        for (int i = 0; i < theEditors.length; ++i) {
            // getEditor(true) restores editors that were not yet instantiated, so they can be
            // compared with the current part.
            if (theEditors[i].getEditor(true) == theCurrent) {
                return true;
            }
        }
        return false;
    }

    //===========================================================================================================
    // #getHighlight()
    //===========================================================================================================

    /**
     * Get the highlight range within the editor.
     *
     * @return the range, or null if it could not be obtained
     */
    protected CharacterRange getHighlight ()
    {
        try {
            IMarker marker = violation.getMarker();
            // Without a marker or a marker resource there is no position to measure the shift
            // against.
            if ((marker == null) || (marker.getResource() == null)) {
                return null;
            }
            IEditorPart editor = getEditor();
            if (editor == null) { return null; }
            // Moving to the marker puts the editor selection on the marker's current position. The
            // selection read below depends on this call coming first.
            IDE.gotoMarker(editor, marker);
            if (!(editor instanceof ITextEditor)) { return null; }
            int start, end;
            ISelection select = ((ITextEditor)editor).getSelectionProvider().getSelection();
            if (select instanceof TextSelection) {
                TextSelection text = (TextSelection)select;
                start = text.getOffset();
                end = start + text.getLength();
            } else {
                // When the selection is not textual, the editor's highlight range is used instead.
                IRegion region = ((ITextEditor)editor).getHighlightRange();
                start = region.getOffset();
                end = start + region.getLength();
            }

            // If the character extents do not match, we are no longer on
            // the resource we thought we were.
            int oldStart = violation.getHighlightStart();
            int oldEnd = violation.getHighlightEnd();
            int oldLength = oldEnd - oldStart;
            // Only the lengths are compared, so a highlight that moved but kept its length is
            // accepted and turned into a shift. Example: recorded 100..110 and current 112..122
            // both have length 10. A different length yields null, and every editing method then
            // fails.
            int currentLength = end - start;
            if (currentLength != oldLength) {
                return null;
            } else {
                return new CharacterRange(start, end);
            }
        } catch (Exception e) {
            Logger.log(e);
            return null;
        }
    }

    //===========================================================================================================
    // Support
    //===========================================================================================================


    /**
     * For the buffer version
     */
    protected int extendStart (IBuffer theBuffer, int theStartIndex)
    {
        // A start at or before 0 is already at the beginning of the file.
        if (theStartIndex <= 0) { return 0; }
        int lastLineTerminator = theStartIndex;
        // Walks backwards over whitespace that is not a line terminator. It returns the index just
        // after the preceding CR or LF, or -1 if anything else comes first. Example: in "x\n
        // foo", a start of 5 extends to 2.
        char currentChar = theBuffer.getChar(lastLineTerminator - 1);
        while ((lastLineTerminator > 0) &&
               Character.isWhitespace(currentChar) &&
               !isLineTerminator(currentChar)) {
            --lastLineTerminator;
            currentChar = theBuffer.getChar(lastLineTerminator - 1);
        }
        return (!isLineTerminator(currentChar)) ? -1 : lastLineTerminator;
    }

    /**
     * For the buffer version
     */
    protected int extendEnd (IBuffer theBuffer, int theEndIndex)
    {
        int lastIndex = theBuffer.getLength() - 1;
        // An end at or past the last character extends to the last character.
        if (theEndIndex >= lastIndex) { return lastIndex; }
        int nextLineTerminator = theEndIndex;
        char currentChar = theBuffer.getChar(nextLineTerminator + 1);
        // Steps over spaces and tabs after the deleted text but stops at CR or LF, which also
        // count as whitespace. The line may be removed only if a terminator follows, optionally
        // after a trailing // comment. Example: in "foo();  // x\r\nbar", deleting 0..5 extends to
        // 13, so the whole line including "\r\n" goes.
        while ((nextLineTerminator < lastIndex) &&
               Character.isWhitespace(currentChar) &&
               !isLineTerminator(currentChar)) {
            ++nextLineTerminator;
            currentChar = theBuffer.getChar(nextLineTerminator + 1);
        }
        // Special support for trailing // style comments
        if (currentChar == '/') {
            // The trailing comment is taken only when a second '/' directly follows, within the
            // file.
            if (((nextLineTerminator + 1) < lastIndex) &&
                (theBuffer.getChar(nextLineTerminator + 2) == '/')) {
                while ((nextLineTerminator < lastIndex) &&
                       !isLineTerminator(currentChar)) {
                    ++nextLineTerminator;
                    currentChar = theBuffer.getChar(nextLineTerminator + 1);
                }
            }
        }
        if (!isLineTerminator(currentChar)) { return -1; }

        // Include all of a trailing CR/LF
        if (currentChar == '\r') {
            // The CR and LF of a trailing line break are both included, so the whole line break is
            // deleted.
            ++nextLineTerminator;
            currentChar = theBuffer.getChar(nextLineTerminator + 1);
        }
        if (currentChar == '\n') {
            ++nextLineTerminator;
            currentChar = theBuffer.getChar(nextLineTerminator + 1);
        }
        return nextLineTerminator;
    }

    /**
     * For the document version
     */
    protected int extendStart (IDocument theDocument, int theStartIndex)
    {
        if (theStartIndex <= 0) { return 0; }
        try {
            int lastLineTerminator = theStartIndex;
            char currentChar = theDocument.getChar(lastLineTerminator - 1);
            while ((lastLineTerminator > 0) &&
                   Character.isWhitespace(currentChar) &&
                   !isLineTerminator(currentChar)) {
                --lastLineTerminator;
                currentChar = theDocument.getChar(lastLineTerminator - 1);
            }
            return (!isLineTerminator(currentChar)) ? -1 : lastLineTerminator;
        } catch (BadLocationException e) {
            // Returning -1 here makes deleteText fall back to deleting only the requested range.
            return -1;
        }
    }

    /**
     * For the document version
     */
    protected int extendEnd (IDocument theDocument, int theEndIndex)
    {
        int lastIndex = theDocument.getLength() - 1;
        if (theEndIndex >= lastIndex) { return lastIndex; }
        try {
            int nextLineTerminator = theEndIndex;
            char currentChar = theDocument.getChar(nextLineTerminator + 1);
            while ((nextLineTerminator < lastIndex) &&
                   Character.isWhitespace(currentChar) &&
                   !isLineTerminator(currentChar)) {
                ++nextLineTerminator;
                currentChar = theDocument.getChar(nextLineTerminator + 1);
            }
            // Special support for trailing // style comments
            if (currentChar == '/') {
                if (((nextLineTerminator + 1) < lastIndex) &&
                    (theDocument.getChar(nextLineTerminator + 2) == '/')) {
                    while ((nextLineTerminator < lastIndex) &&
                           !isLineTerminator(currentChar)) {
                        ++nextLineTerminator;
                        currentChar =
                            theDocument.getChar(nextLineTerminator + 1);
                    }
                }
            }
            if (!isLineTerminator(currentChar)) { return -1; }

            // Include all of a trailing CR/LF
            if (currentChar == '\r') {
                ++nextLineTerminator;
                currentChar = theDocument.getChar(nextLineTerminator + 1);
            }
            if (currentChar == '\n') {
                ++nextLineTerminator;
                currentChar = theDocument.getChar(nextLineTerminator + 1);
            }
            return nextLineTerminator;
        } catch (BadLocationException e) {
            // A bad location during the scan extends the deletion to the last character rather
            // than refusing to extend. The buffer version has no such fallback.
            return lastIndex;
        }
    }

    //===========================================================================================================
    // #isLineTerminator
    //===========================================================================================================

    /**
     * Return true if the specified character is a line terminator, otherwise return false.
     */
    protected boolean isLineTerminator (char theChar)
    {
        // Only CR and LF count as line terminators; other Unicode line separators do not.
        if ((theChar == '\n') || (theChar == '\r')) {
            return true;
        } else {
            return false;
        }
    }

    static Class stringClassCache;

    private static Class stringClass (String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as a NoClassDefFoundError.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
