/*
 * Shows one matched code sequence in terms of its document: its first and last line, line-aligned
 * character offsets and a one-line text snippet. The values are computed lazily. Each getter first
 * calls needSomeInformationFirst, which reads the document from the parent resource presentation,
 * runs calculateDocumentPositions and then createCodeSnippet, which relies on the line fields the
 * first step set. The snippet is held through a SoftReference, so once the collector clears it the
 * next getter recomputes everything. Lines are zero-based as IDocument numbers them; -1 marks an
 * unknown span and -2 a failed offset lookup.
 */
package com.lanrivia.eclipse.analysis.similarcode.pres_model;

import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;

import java.lang.ref.SoftReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class SCSequencePresentation implements ISimilarCodePresentationItem {
    private SCMatchPresentation matchPresentation;

    private SCSequence sequence;

    /**
     * Null until first computed; the collector may clear it under memory pressure.
     */
    private SoftReference codeSnippetText;

    private boolean positionsCalculated;

    private int startLinePosition;

    /**
     * Exclusive end of the last covered line: the start of the following line, or the document
     * length at the end.
     */
    private int endLinePosition;

    private int endLine;

    private int startLine;
    
    private final SCMatchResourcePresentation resourcePresentation;
    /**
     * Value stored in the line and position fields when the sequence has no
     * valid length.
     */
    static final int UNKNOWN_LINE_COUNT = -1;

    /**
     * The match presentation is taken from the parent once, here; a null parent leaves it null.
     */
    public SCSequencePresentation(SCMatchResourcePresentation parent,
            SCSequence sequence) {
        this.resourcePresentation = parent;
        if (this.resourcePresentation==null) {
        	this.matchPresentation =null;
        } else {
            this.matchPresentation =this.resourcePresentation
            .getMatch();
        }
        this.sequence = sequence;
    }
    
    
    public SCMatchResourcePresentation getResourcePresentation() {
		return resourcePresentation;
	}

    public SCMatchPresentation getMatchPresentation() {
        return this.matchPresentation;
    }

    public SCSequence getSequence() {
        return this.sequence;
    }

    public IFile getFile() {
        return (IFile) this.sequence.getSequenceSource().getResource();
    }

    /**
     * Runs when the snippet was never made, was cleared, or positions were never computed. Any
     * runtime failure, such as fetching the document, is logged through swallow and leaves every
     * position at UNKNOWN_LINE_COUNT. The snippet then stays unset, so the next getter call tries
     * again.
     */
    private void needSomeInformationFirst() {
        if (this.codeSnippetText == null || this.codeSnippetText.get() == null
                || !positionsCalculated) {
            positionsCalculated = true;
            try {
                IDocument document = this.resourcePresentation.getResourcePresentation().getDocument();
                this.calculateDocumentPositions(document);
                this.codeSnippetText = new SoftReference(this
                        .createCodeSnippet(document));
            } catch (RuntimeException ex) {
                SimilarCodeAnalyzer.swallow(ex, "Cannot extract snippet from "
                        + this.getFile());
                this.endLinePosition = UNKNOWN_LINE_COUNT;
                this.startLinePosition = UNKNOWN_LINE_COUNT;
                this.endLine = UNKNOWN_LINE_COUNT;
                this.startLine = UNKNOWN_LINE_COUNT;
            }
        }
    }

    private void calculateDocumentPositions(IDocument document) {
        int startPosition = this.sequence.getStartPosition();
        int length = this.sequence.getLength();
        if (length < 0) {
            this.endLinePosition = UNKNOWN_LINE_COUNT;
            this.startLinePosition = UNKNOWN_LINE_COUNT;
            this.endLine = UNKNOWN_LINE_COUNT;
            this.startLine = UNKNOWN_LINE_COUNT;

        } else {

            try {
                this.startLine = document.getLineOfOffset(startPosition);
                this.startLinePosition = document
                        .getLineOffset(this.startLine);
                // Inclusive end offset: a sequence at offset 100 with length 20 ends at 119.
                int endPosition = startPosition + length - 1;
                // When the end offset is past the document length, or its line is outside the
                // document, the span is cut at the last character. endLine is assigned inside this
                // condition only when the first test is false.
                if (endPosition > document.getLength()
                        || (this.endLine = document.getLineOfOffset(endPosition)) >= document
                                .getNumberOfLines()) {
                    System.out
                            .println("Truncating match in calculateDocumentPositions()");
                    this.endLinePosition = document.getLength() - 1;
                    this.endLine = document
                            .getLineOfOffset(this.endLinePosition);
                } else if (this.endLine + 1 >= document.getNumberOfLines()) {
                    this.endLinePosition = document.getLength();
                } else {
                    this.endLinePosition = document
                            .getLineOffset(this.endLine + 1);
                }
            } catch (BadLocationException e) {
                SimilarCodeAnalyzer.swallow(e,
                        "Problem determining location for " + this.getFile());
                // -2 stays distinct from UNKNOWN_LINE_COUNT so that createCodeSnippet can report a
                // bad location rather than a generic error.
                this.endLinePosition = -2;
                this.startLinePosition = -2;
                this.endLine = -2;
                this.startLine = -2;
            }
        }
    }

    private String createCodeSnippet(IDocument document) {
        // A negative startLine means position lookup failed: -2 gives BAD LOCATION and -1 gives
        // ERROR.
        if (startLine < 0) {
            if (-2 == this.startLine)
                return "BAD LOCATION";
            else
                return "ERROR";
        }
        try {
            // Takes whole lines from startLinePosition, capped at 1024 characters, and collapses
            // each whitespace run to one space; "int a;\n    a++;" becomes "int a; a++;".
            int length = this.endLinePosition - this.startLinePosition;
            int MAX_LENGTH = 1024; // eliminate insanely long snippets

            length = Math.min(length, MAX_LENGTH);

            String string = document.get(this.startLinePosition, length);
            string = string.replaceAll("\\s+", " ");
            return string;

        } catch (BadLocationException e) {
            SimilarCodeAnalyzer.swallow(e, "Cannot get snippet for "
                    + this.getFile());
            return "BAD LOCATION when getting text";
        }
    }

    public int getStartLine() {
        this.needSomeInformationFirst();
        return this.startLine;
    }

    public int getLineCount() {
        this.needSomeInformationFirst();
        if (startLine >= 0 && endLine >= 0) {
            return this.endLine - this.startLine + 1;
        }
        return UNKNOWN_LINE_COUNT;
    }

    public int getEndingLineAlignedPosition() {
        this.needSomeInformationFirst();
        return this.endLinePosition;
    }

    public int getStartingLineAlignedPosition() {
        this.needSomeInformationFirst();
        return this.startLinePosition;
    }

    public String getCodeSnippet() {
        this.needSomeInformationFirst();
        String text = this.codeSnippetText == null ? null
                : (String) this.codeSnippetText.get();
        // The reference can be cleared after computation, or stay unset after a failure; both
        // cases show a fixed message.
        if (text == null) {
            text = "(out of memory, sorry)";
        }
        return text;

    }

}
