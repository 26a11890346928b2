/*
 * Wraps a text completion proposal as an audit fix. The proposal is applied to a separate
 * IDocument that holds the misspelled word at wordOffset. The changed span is then read back and
 * written into the real file through the editor. Add-word proposals are applied only to that
 * document and leave the file untouched.
 */
package com.lanrivia.eclipse.analysis.spelling.audit.resolution;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.AbstractAuditViolationResolution;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionException;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.TextualResourceEditor;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.internal.ui.text.spelling.AddWordProposal;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class SpellCheckResolution
    extends AbstractAuditViolationResolution
{
  /**
   * Supplies the fix's name and description and performs the replacement on document.
   */
  private ICompletionProposal proposal;
  private IDocument  document;
  /**
   * Start of the misspelled word within document, which can differ from the violation's highlight
   * offsets in the file.
   */
  private int  wordOffset;
  public SpellCheckResolution(
      ICompletionProposal proposal,
      IDocument document,
      int  wordOffset)
  {
    this.proposal = proposal;
    this.document = document;
    this.wordOffset = wordOffset;
  }
  public String getIdentifier()
  {
    return "";
  }
  public String getName(AuditViolation violation)
  {
    return proposal.getDisplayString();
  }
  public String getDescription(AuditViolation violation)
  {
    return proposal.getAdditionalProposalInfo();
  }
  /**
   * Accepts every violation without checking it.
   */
  public boolean canResolve(AuditViolation violation)
  {
    return true;
  }
  public boolean isAppropriateForMultipleViolations()
  {
    return false;
  }
  public CharacterRange getModifiedRange(AuditViolation violation)
  {
    return null;
  }
  public void resolve(
      AuditViolation     violation,
      TextualResourceEditor    editor,
      IProgressMonitor progressMonitor)
          throws ResolutionException
  {
    // Handle the add word by using the proposal on the document, not the file
    if (proposal instanceof AddWordProposal)
    {
      // Applying an add-word proposal changes no file text, so the violation is marked resolved
      // immediately.
      proposal.apply(document);
      violation.markUserResolved();
      return;
    }
    // Get the offsets for the start and end of misspelled word ...
    int wordStartOffset = violation.getHighlightStart();
    int wordEndOffset = violation.getHighlightEnd();
    // Figure out how much of the document to substitute into the file ...
    int substringEnd = document.getLength() - (wordOffset + (wordEndOffset-wordStartOffset));
    // Apply the proposal to get the replacement text ...
    proposal.apply(document);
    // Replace the text with the replacement text ...
    try
    {
      // Continuing the example, a six-character replacement makes the length 22, and 22-5-11=6
      // reads exactly the replacement.
      String replacementText = document.get(wordOffset, document.getLength()-wordOffset-substringEnd);
      editor.replaceText(wordStartOffset, wordEndOffset-1, replacementText);
      violation.markUserResolved();
    }
    catch (BadLocationException exception)
    {
      // A bad location is logged instead of thrown, and the violation stays unresolved.
      Logger.log("Could not resolve spelling problem", exception);
    }
  }
}
