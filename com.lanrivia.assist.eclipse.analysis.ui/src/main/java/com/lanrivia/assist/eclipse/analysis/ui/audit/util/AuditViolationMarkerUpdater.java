/*
 * Keeps audit violation markers and their violations in step as a text editor moves the tracked
 * text. For each marker of the registered type, the new position is copied into the violation's
 * highlight and the marker's character range. The 1-based line number is then recomputed from the
 * document. Every path returns true, so markers are kept.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.texteditor.IMarkerUpdater;
import org.eclipse.ui.texteditor.MarkerUtilities;

/**
 * Marker updater for accurate audit violation location.
 */
public class AuditViolationMarkerUpdater implements IMarkerUpdater
{	
    public AuditViolationMarkerUpdater()
    {
        super();
    }

    /**
     * @see org.eclipse.ui.texteditor.IMarkerUpdater#getMarkerType()
     */
    public String getMarkerType ()
    {
        return "com.lanrivia.assist.eclipse.analysis.ui.auditViolationMarker";
    }

    /**
     * @see org.eclipse.ui.texteditor.IMarkerUpdater#getAttribute()
     */
    public String [] getAttribute()
    {
        // Null asks for every marker of this type, whatever attributes it has.
        return null;    
    }

    /**
     * @see org.eclipse.ui.texteditor.IMarkerUpdater#updateMarker(org.eclipse.core.resources.IMarker, org.eclipse.jface.text.IDocument, org.eclipse.jface.text.Position)
     */
    public boolean updateMarker(IMarker marker, IDocument document, Position position)
    {
        // With no position there is nothing to copy, but the marker is still kept.
        if (position == null) return true;
        
        AuditViolation violation = AuditManager.getInstance().getViolation(marker);
        if (violation == null) return true;
        
        // Update the violation highlight and the marker offsets to the new position
        int offset = position.getOffset();
        // The end is exclusive: offset 120 with length 15 gives 135.
        int endOffset = offset + position.getLength();
        violation.updateHighlight(offset, endOffset);
        MarkerUtilities.setCharStart(marker, offset);
        MarkerUtilities.setCharEnd(marker, endOffset);
        
        // If the offset lies outside the document, the range still moves but the line number keeps
        // its old value.
        try
        {
            int line = document.getLineOfOffset(offset) + 1;
            MarkerUtilities.setLineNumber(marker, line);
        }
        catch (BadLocationException e)
        {
            // No line # update
        }
        
        return true;
    }
}
