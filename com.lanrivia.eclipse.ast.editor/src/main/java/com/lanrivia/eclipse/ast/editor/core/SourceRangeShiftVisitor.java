package com.lanrivia.eclipse.ast.editor.core;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * AST visitor to do a post-order (children first) traversal and shift the source range of any parts which are
 * impacted by a buffer range getting added or removed.  We assume that the implementation of post-visit will
 * guarantee that children are visited before their parent.
 *
 */
class SourceRangeShiftVisitor extends ASTVisitor {

  /**
   * Create a tracking AST visitor to shift the source range offset of any parts which were in the original portion,
   * but after the portion
   * which has been added or removed.
   * @param editor
   * @param difference
   * @param start
   * @param oldEnd
   */
  SourceRangeShiftVisitor(ASTEditor editor, int difference, int start, int oldEnd) {
    this.editor = editor;
    this.difference = difference;
    this.start = start;
    this.oldEnd = oldEnd;
  }


  final ASTEditor editor;

  /* difference between the lengths of the old and new ranges, which will be the amount that any node occuring later */
  /* on the source will need to be shifted */
  private final int difference;

  /* position in the buffer where the changed range starts */
  private final int start;
  
  /* position in the buffer where the original version of the range which was replaced (inclusive of 
   * the first unreplaced character) */
  private final int oldEnd;

  public void postVisit(ASTNode node) 
  {
    // Nodes after the changed range move by the difference; nodes starting at or before it
    // and reaching into it grow or shrink by the difference.
    int position = node.getStartPosition();
    int length = node.getLength();
    int end = position + length;
    // The root always absorbs the difference, wherever the change lies, and Math.max keeps its
    // length from going negative.
    if (node instanceof CompilationUnit)
    {
      node.setSourceRange(position, Math.max(length + this.difference, 0));
    } else if (end > this.start)
    {
      if (position >= this.oldEnd)
      {
        // With start 10, oldEnd 15 and difference 3, a node at 20 moves to 23.
        node.setSourceRange(position + this.difference, length);
      } else if (position <= this.start)
      {
        node.setSourceRange(position, Math.max(length  + this.difference, 0));
      }
    }
  }
}
