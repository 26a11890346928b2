/*
 * Supplies the text-editing primitives for a workspace operation on one Java compilation unit.
 * Subclasses implement performEdits, and execute runs it inside the workspace operation and then
 * calls doneEditing whatever happens. Each read or edit goes first to the compilation unit's
 * working-copy buffer. It falls back to the document of a text editor that getEditor finds or
 * opens when no buffer is available, or once getEditor has found that it opened the editor itself.
 * Positions are character offsets, and ranges include both ends. An editor opened by the operation
 * is saved and closed in doneEditing, while one that was already open is left alone.
 */
package com.lanrivia.assist.eclipse.junit.ui.util;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.core.ui.jdt.JdtModelUI;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.debug.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * execute is final, so subclasses hook in only through performEdits and doneEditing.
 */
public abstract class EditOperation extends WorkspaceModifyOperation {

    // internal
    private IWorkbenchPart part;
    /**
     * The unit that every buffer, document and log message refers to.
     */
    private ICompilationUnit compilationUnit;
    /**
     * Checked together with editorPart in getEditor; doneEditing clears it along with editorPart.
     */
    private boolean hasTriedToGetEditor = false;
    private IEditorPart editorPart;
    /**
     * Starts true so the working-copy buffer is used until getEditor learns that it opened the
     * editor itself; once false, every text method skips the buffer and goes straight to the
     * editor's document.
     */
    private boolean editorWasOpen = true;
	/**
	 * Filled by the first getBuffer call and reused afterwards; doneEditing does not clear it.
	 */
	private IBuffer cachedBuffer;
	
	/**
	 * this is initialized on demand, don't use directly.
	 */
	private String endOfLine = null;
    
    // API
    public static final int INVALID_INDEX = -1;
    
    /**
     * The default line separator should not be used. You should instead get 
     * the right line separator from the existing contents.
     */
	public static final String DEFAULT_END_OF_LINE = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * part only supplies the workbench page for opening editors; when it is null, getEditor uses
     * the active page of the current workbench window instead.
     */
    public EditOperation(IWorkbenchPart part, ICompilationUnit compilationUnit) {
        this.part = part;
        this.compilationUnit = compilationUnit;
    }

    /**
     * Return the first character index of the line containing the
     * given index, or -1 on any error.
     */
    public int beginningOfLineContaining(int index) {
        // Scans backward from index until it reaches offset 0 or a CR or LF. For example, in
        // "ab\ncd" index 4 passes 'd' and 'c', stops on '\n' at 2, and then steps forward to
        // return 3.
        try {
            char ch;
            int start=index;
            if (editorWasOpen) {
                IBuffer buffer = getBuffer();
                if (buffer != null) {
                    ch = buffer.getChar(start);
                    while (start > 0 && ch != '\r' && ch != '\n') {
                        start--;
                        ch = buffer.getChar(start);
                    }
                    // Stepping past the terminator makes the result the line's first character.
                    // When index itself sits on a terminator, the result is the next offset, so
                    // index 2 in "ab\ncd" gives 3.
                    if (ch == '\r' || ch == '\n')
                        start++;
                    return start;
                }
            }
            // Reached when the buffer path is skipped or yields null. The same scan runs on the
            // editor document, whose getChar throws BadLocationException for offsets out of range;
            // the catch below turns that into INVALID_INDEX.
            IDocument document = getDocument();
            if (document == null)
                return INVALID_INDEX;
            
            ch = document.getChar(start);
            while (start > 0 && ch != '\r' && ch != '\n') {
                start--;
                ch = document.getChar(start);
            }
            if (ch == '\r' || ch == '\n')
                start++;
            return start;
        } catch (Exception e) {
            Logger.log("Failed computing beginning of line containing "
                       + index + " in file " + compilationUnit.getElementName(), e);
            return INVALID_INDEX;
        }
    }
    
    /**
     * Return the index of the line separator character at the
     * end of the line containing the given index, or -1 on any
     * error or if it is a line with no termination character.
     */
    public int endOfLineContaining(int index) {
        // Scans forward from index until it meets a CR or LF or reaches the last character. On a
        // line with no terminator, the walk stops at the last character and that offset is
        // returned.
        int start=index;
        try {
            char ch;
            if (editorWasOpen) {
                IBuffer buffer = getBuffer();
                if (buffer != null) {
                    int lastChar = buffer.getLength() - 1;
                    ch = buffer.getChar(start);
                    while (start < lastChar && ch != '\r' && ch != '\n') {
                        start++;
                        ch = buffer.getChar(start);
                    }
                    // A forward scan meets the '\r' of a CRLF pair first, so this case arises only
                    // when index starts on the '\n'. Stepping back makes the result the
                    // separator's first character, so "ab\r\ncd" gives 2 for index 0 and for index
                    // 3.
                    if (ch == '\n' && start > 0) {
                        if (buffer.getChar(start-1) == '\r')
                            start--;
                    }
                    return start;
                }
            }
            IDocument document = getDocument();
            if (document == null)
                return INVALID_INDEX;
            
            int lastChar = document.getLength() - 1;
            ch = document.getChar(start);
            while (start < lastChar && ch != '\r' && ch != '\n') {
                start++;
                ch = document.getChar(start);
            }
            if (ch == '\n' && start > 0) {
                if (document.getChar(start-1) == '\r')
                    start--;
            }
            return start;
        } catch (Exception e) {
            Logger.log("Failed computing end of line containing "
                       + index + " in file " + compilationUnit.getElementName(), e);
            return INVALID_INDEX;
        }
    }
    
    /**
     * end is inclusive, so start 3 and end 5 read three characters. Any failure, including a range
     * outside the text, is logged and yields null.
     */
    public String getText(int start, int end) {
        try {
            if (editorWasOpen) {
                IBuffer buffer = getBuffer();
                if (buffer != null)
                    return buffer.getText(start, end-start+1);
            }
            IDocument document = getDocument();
            if (document == null)
                return null;
            return document.get(start, end-start+1);
        } catch (Exception e) {
            Logger.log("Failed getting text between "
                       + start + " and " + end + " in file " + compilationUnit.getElementName(), e);
            return null;
        }
    }

    

    /**
     * Returns the end of line for the current file.
     * This method will always return non-null unless an unexpected exception is thrown.
     * If the source uses DEFAULT_END_OF_LINE or has no line separator at all,
     * DEFAULT_END_OF_LINE is returned; otherwise one of the separators found
     * in the source is returned.
     */
    public String getEndOfLine()
    {
        // Worked out once and cached, so later edits that change the separators are not looked at
        // again.
        if (this.endOfLine == null) {
	        try {
	            IBuffer buffer = getBuffer();
	            // A null buffer throws NullPointerException here, which the catch turns into
	            // DEFAULT_END_OF_LINE.
	            this.endOfLine = EditOperation.getEndOfLineForBuffer(buffer.getContents());
	        } catch (Exception e) {
	            this.endOfLine = EditOperation.DEFAULT_END_OF_LINE;
	        }
        }
        return this.endOfLine;
    }

    
    /**
     * Collects each distinct separator kind in source and picks one. A null source throws
     * NullPointerException inside the try, leaving the set empty, so the default is returned.
     */
    public static String getEndOfLineForBuffer(String source) {
        HashSet eols = new HashSet();
        try {
	        int length = source.length();
	        int index = 0;
	        while (index < length) {
	        	char c = source.charAt(index++);
	        	if (c == '\r') {
	                // A CRLF pair counts as one separator, and the index skips its '\n' so that
	                // character is not also recorded as a bare LF.
	                if (index < length && source.charAt(index) == '\n') {
	                    eols.add("\r\n"); //$NON-NLS-1$
	                    index++;
	                } else {
	                    eols.add("\r"); //$NON-NLS-1$
	                }
	            } else if (c == '\n') {
	                eols.add("\n"); //$NON-NLS-1$					
	            }
	        }
        } catch (RuntimeException shouldntHappen) {}

        String eolsUsed;
        // Where the platform separator is "\n", "a\r\nb" yields {"\r\n"} and returns "\r\n", while
        // "a\r\nb\nc" contains "\n" and returns the default.
        if ((eols.isEmpty()) || (eols.contains(DEFAULT_END_OF_LINE))){
            eolsUsed = DEFAULT_END_OF_LINE;
        } else {
            //Pick first, as it is supposed to be the only one...
            eolsUsed = (String) eols.iterator().next();
        }
        return eolsUsed;
    }    
    
    
    // API
    public boolean insertText(int index, String text) {
        try {
            if (editorWasOpen) {
                IBuffer buffer = getBuffer();
                if (buffer != null) {
                    buffer.replace(index, 0, text);
                    return true;
                }
            }
            IDocument document = getDocument();
            if (document == null)
                return false;
            document.replace(index, 0, text);
            return true;
        } catch (Exception e) {
            Logger.log("Failed inserting text \"" + text + "\" at "
                       + index + " in file " + compilationUnit.getElementName(), e);
            return false;
        }
    }

    // API
    public boolean replaceText(int start, int end, String text) {
        try {
            if (editorWasOpen) {
                IBuffer buffer = getBuffer();
                if (buffer != null) {
                    buffer.replace(start, end-start + 1, text);
                    return true;
                }
            }
            IDocument document = getDocument();
            if (document == null)
                return false;
            document.replace(start, end-start + 1, text);
            return true;
        } catch (Exception e) {
            Logger.log("Failed replacing text from "
                       + start + " to " + end + " with \"" + text + "\" in file " 
                       + compilationUnit.getElementName(), e);
            return false;
        }
    }
    
    // API
    public boolean deleteText(int start, int end) {
        // Kept because start and end may be widened below, and the log message should show the
        // range the caller asked for.
        int requestedStart = start;
        int requestedEnd = end;
        try {
            if (editorWasOpen) {
                IBuffer buffer = getBuffer();
                if (buffer != null) {
                    int newStart = extendStart(buffer, start);
                    int newEnd = extendEnd(buffer, end);
                    // The range is widened only when both sides succeed. Otherwise exactly
                    // start..end is removed, which leaves surrounding whitespace and comments in
                    // place.
                    if (newStart >= 0 && newEnd >= 0) {
                        start = newStart;
                        end = newEnd;
                    }
                    buffer.replace(start, end-start + 1, "");
                    return true;
                }
            }
            IDocument document = getDocument();
            if (document == null)
                return false;

            int newStart = extendStart(document, start);
            int newEnd = extendEnd(document, end);
            if (newStart >= 0 && newEnd >= 0) {
                start = newStart;
                end = newEnd;
            }
            document.replace(start, end-start + 1, "");
            return true;
        } catch (Exception e) {
            Logger.log("Failed deleting text from "
                       + requestedStart + " to " + requestedEnd + " in file "
                       + compilationUnit.getElementName(), e);
            return false;
        }
    }

    
    // WorkspaceModifyOperation
    protected final void execute(IProgressMonitor monitor) 	
    			throws CoreException, InvocationTargetException, InterruptedException {
        // The finally block means an editor opened during performEdits is still saved and closed
        // when performEdits throws.
        try {
            performEdits(monitor);
        } 
        finally {
            doneEditing();
        }
    }

    /**
     * Subclasses make their changes here through the text methods. Any exception propagates after
     * doneEditing has run.
     */
    protected abstract void performEdits(IProgressMonitor monitor) 
    	throws CoreException, InvocationTargetException, InterruptedException;
    
    protected void doneEditing() {
        // Only an editor this operation opened is saved and then closed. Clearing the fields lets
        // a later getEditor call open it again.
        if (editorPart != null && !editorWasOpen) {
            editorPart.doSave(new NullProgressMonitor());
            editorPart.getSite().getPage().closeEditor(editorPart, true);
            editorPart = null;
            hasTriedToGetEditor = false;
        }
    }
    
    /**
     * Do not call this method directly, use getDocument() instead.
     */
    protected IEditorPart getEditor() {
        // The page comes from part's site or from the active workbench window, and the method
        // returns null when neither window nor page exists. Every failure is logged and leaves
        // editorPart as it was.
        if (editorPart == null && ! hasTriedToGetEditor) {
            try {
                // Only a unit backed by an IFile gets an editor. Otherwise editorPart stays null
                // and getDocument returns null.
                IResource resource = compilationUnit.getCorrespondingResource();
                if (resource instanceof IFile) {
                    try {
                        IWorkbenchPage page;
                        if (part == null) {
                            IWorkbenchWindow workbenchWindow 
                            	= CodeProUI.getWorkbenchWindow();
                            if (workbenchWindow == null)
                                return null;
                            page = workbenchWindow.getActivePage();
                            if (page == null)
                                return null;
                        }
                        else {
                            page = part.getSite().getPage();
                        }
                        // The references are captured before opening, so editorWasOpen can tell
                        // whether the part returned by openEditor already existed.
                        IEditorReference[] editorRefs = page.getEditorReferences();
                        IEditorPart editor = openEditor((IFile) resource, page);
						if (editor instanceof ITextEditor) {
                            editorPart = editor;
                            editorWasOpen = editorWasOpen(editorRefs, editor);
                        } else if(editor instanceof MultiPageEditorPart) {
							MultiPageEditorPart multiEditor = (MultiPageEditorPart) editor;
							IEditorPart[] pages = multiEditor.findEditors(multiEditor.getEditorInput());
							// Pages are searched from last to first, and the first ITextEditor
							// found becomes editorPart. Whether it was already open is judged from
							// the outer multi-page editor.
							for (int i = pages.length - 1; i >= 0; i--) {
								Object obj = pages[i];
								if (obj instanceof ITextEditor) {
									editorPart = (ITextEditor) obj;
									editorWasOpen = editorWasOpen(editorRefs, editor);
									break;
								}
							}
							if(editorPart == null){
	                            PrintStringWriter writer = new PrintStringWriter();
	                            writer.println("Could not find a text editor page");
								writer.print("   editor = ");
								writer.println(editor == null ? "null" : editor.getClass().getName());
	                            writer.print("   resource = ");
	                            writer.println(((IFile) resource).getFullPath());
	                            Logger.log(writer.toString());
							}
                        } else if(editor.getClass().getName().equals("org.eclipse.pde.internal.ui.editor.manifest.ManifestEditor")){
							// The plugin.xml editor exposes its source page only through internal
							// classes, so it is reached by reflection.
							Class clazz = editor.getClass();
							// Exceptions from getMethod or invoke are not PartInitException, so
							// the outer catch logs them.
							Method m = clazz.getMethod("getPage", new Class[]{String.class});
							Object obj = m.invoke(editor, new Object[]{"SourcePage"});
							if(obj instanceof ITextEditor){
								editorPart = (ITextEditor) obj;
								editorWasOpen = editorWasOpen(editorRefs, editor);
							}else {
	                            PrintStringWriter writer = new PrintStringWriter();
	                            writer.println("Unexpected class of editor page");
								writer.print("   editor = ");
								writer.println(editor == null ? "null" : editor.getClass().getName());
								writer.print("   resource = ");
	                            writer.println(((IFile) resource).getFullPath());
	                            Logger.log(writer.toString());
							}
						}
                        else {
                            PrintStringWriter writer = new PrintStringWriter();
                            writer.println("Unexpected class of editor");
							writer.print("   editor = ");
							writer.println(editor == null ? "null" : editor.getClass().getName());
                            writer.print("   resource = ");
                            writer.println(((IFile) resource).getFullPath());
                            Logger.log(writer.toString());
                        }
                    } catch (PartInitException exception) {
                        Logger.log("Could not open an editor for the resource "
                                   + ((IFile) resource).getFullPath(), exception);
                    }
                }
            } catch (Exception e) {
                Logger.log("Failed getting editor for " 
                           + compilationUnit.getElementName(), e);
            }
        }
        return editorPart;
    }

    /**
     * Opens the file with org.eclipse.ui.DefaultTextEditor. Opening with an
     * explicit editor id may change the file's default editor, so the default
     * editor the file had before is restored afterwards.
     * @param file The file that will be edited with org.eclipse.ui.DefaultTextEditor.
     * @param page The page where the file will be opened.
     * @return An editor part for the file
     * @throws PartInitException When the editor could not be opened
     */
    protected IEditorPart openEditor(IFile file, IWorkbenchPage page) 
    		throws PartInitException {
        // The explicit editor id makes the file open in a plain text editor. The false argument
        // opens it without activating it.
        String currentEditorId = null;
        IEditorDescriptor defaultEditorDescriptor = IDE.getDefaultEditor(file);
        if(defaultEditorDescriptor != null) {
            currentEditorId = defaultEditorDescriptor.getId();
        }
        
        try {
            IEditorInput input = new FileEditorInput(file);
            return page.openEditor(input, "org.eclipse.ui.DefaultTextEditor", false);
        }
        finally {
            // The finally block restores the old default even when opening throws
            // PartInitException.
            if(currentEditorId != null) {
                IDE.setDefaultEditor(file, currentEditorId);
            }
        }
    }
    
    protected IBuffer getBuffer() throws JavaModelException {
        // An existing working copy is preferred, so edits land in the same buffer an open editor
        // shows. Only without one is a new working copy requested, once per operation.
        if (cachedBuffer != null)
            return cachedBuffer;
        ICompilationUnit cu = (ICompilationUnit) JdtModelUI.getExistingWorkingCopy(compilationUnit);
        if (cu == null)
            cu = (ICompilationUnit) compilationUnit.getWorkingCopy();
		// The buffer is kept, so later calls skip the working-copy lookup.
		cachedBuffer = cu.getBuffer();
		return cachedBuffer;
    }
    
    /**
     * This may open an editor as a side effect through getEditor. It returns null when no text
     * editor could be obtained.
     */
    protected IDocument getDocument() {
        IEditorPart editor = getEditor();
        if (editor instanceof ITextEditor) {
            ITextEditor textEditor = (ITextEditor) editor;
            IDocumentProvider provider = textEditor.getDocumentProvider();
            return provider.getDocument(textEditor.getEditorInput());
        }
        return null;
    }
    
    /**
     * getEditor(true) restores each referenced part, so the identity check against the returned
     * editor can match even for editors that were not yet instantiated.
     */
    protected boolean editorWasOpen(IEditorReference[] existingEditorRefs, IEditorPart editor){
        for (int i = 0; i < existingEditorRefs.length; i++) {
            if (existingEditorRefs[i].getEditor(true) == editor)
                return true;
        }
        return false;
    }

    /**
     * Walks backward over non-terminator whitespace before index to take in the line's
     * indentation. In "x\n  foo", index 4 passes the two spaces and stops after '\n', returning 2.
     * Reaching offset 0 returns 0.
     */
    protected int extendStart(IBuffer buffer, int index) {
        if (index <= 0)
            return 0;
            
        int start = index;
        char ch = buffer.getChar(start-1);
        // Keep going back until we hit a non-whitespace or a newline character.
        while (start > 0 && Character.isWhitespace(ch) && !isLineTerminator(ch)) {
            start--;
            if (start == 0)
                return 0;
            ch = buffer.getChar(start-1);
        }
        
        // Any other character before the range means code shares the line, so INVALID_INDEX tells
        // deleteText not to widen.
        if (isLineTerminator(ch))
            return start;

        return INVALID_INDEX;
    }

    /**
     * Walks forward over trailing whitespace, a following "//" comment and the line separator. In
     * "foo  // c\nbar", index 2 passes the spaces, runs through the comment to '\n' at 9, takes it
     * in, and returns 9, so deleting 0..2 removes the whole line.
     */
    protected int extendEnd(IBuffer buffer, int index) {
        int lastChar = buffer.getLength() - 1;
        // An index at or past the last character is clamped to the last character.
        if (index >= lastChar)
            return lastChar;

        int end = index;
        char ch = buffer.getChar(end+1);
        // Keep going forward until we hit a non-whitespace or a newline character.
        while (end < lastChar && Character.isWhitespace(ch) && !isLineTerminator(ch)) {
            end++;
            ch = buffer.getChar(end+1);
        }
        
        // If we run aground on a valid comment, we can remove it by going past
        // everything till the end of line.
        if (ch == '/') {
            // The end+1 < lastChar check keeps getChar(end+2) inside the buffer before looking for
            // the second slash.
            if (end+1 < lastChar && buffer.getChar(end+2) == '/') {
                while (end < lastChar && !isLineTerminator(ch)) {
                    end++;
                    ch = buffer.getChar(end+1);
                }
            }
        }
            
        if (!isLineTerminator(ch))
            return INVALID_INDEX;
        // Consuming an optional CR and then an optional LF lets end cover a CRLF, CR or LF
        // separator in full.
        if (ch =='\r') {
            end++;
            ch = buffer.getChar(end+1);
        }
        if (ch =='\n') {
            end++;
            ch = buffer.getChar(end+1);
        }
        return end;
    }
    
    /**
     * Same walk as the buffer version, but the loop has no stop at offset 0. When whitespace runs
     * back to the start, getChar(-1) throws BadLocationException and INVALID_INDEX is returned.
     */
    protected int extendStart(IDocument document, int index) {
        if (index <= 0)
            return 0;
        
        try {    
            int start = index;
            char ch = document.getChar(start-1);
            // Keep going back until we hit a non-whitespace or a newline character.
            while (start > 0 && Character.isWhitespace(ch) && !isLineTerminator(ch)) {
                start--;
                ch = document.getChar(start-1);
            }
            
            if (isLineTerminator(ch))
                return start;
    
            return INVALID_INDEX;
        } catch (BadLocationException e) {
            return INVALID_INDEX;
        }
    }

    /**
     * Same walk as the buffer version. When the separator is the last character, consuming it
     * moves end to lastChar, and the next getChar(end+1) throws. The catch then returns lastChar,
     * which is the same offset.
     */
    protected int extendEnd(IDocument document, int index) {
        int lastChar = document.getLength() - 1;
        if (index >= lastChar)
            return lastChar;

        try {    
            int end = index;
            char ch = document.getChar(end+1);
            // Keep going forward until we hit a non-whitespace or a newline character.
            while (end < lastChar && Character.isWhitespace(ch) && ! isLineTerminator(ch)) {
                end++;
                ch = document.getChar(end+1);
            }
            
            // If we run aground on a valid comment, we can remove it by going past
            // everything till the end of line.
            if (ch == '/') {
                if (end+1 < lastChar && document.getChar(end+2) == '/') {
                    while (end < lastChar && !isLineTerminator(ch)) {
                        end++;
                        ch = document.getChar(end+1);
                    }
                }
            }
                
            if (!isLineTerminator(ch))
                return INVALID_INDEX;
            if (ch =='\r') {
                end++;
                ch = document.getChar(end+1);
            }
            if (ch =='\n') {
                end++;
                ch = document.getChar(end+1);
            }
            return end;
        } catch (BadLocationException e) {
            return lastChar;
        }
    }
    
    /**
     * Only CR and LF count as terminators, so other Unicode line separators are treated as
     * ordinary whitespace by the extend methods.
     */
    protected boolean isLineTerminator(char ch) {
        if (ch == '\r' || ch == '\n')
            return true;
        return false;
    }
}
