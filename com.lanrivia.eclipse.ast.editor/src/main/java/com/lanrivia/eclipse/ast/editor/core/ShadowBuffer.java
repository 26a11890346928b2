package com.lanrivia.eclipse.ast.editor.core;

import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.BufferChangedEvent;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.IBufferChangedListener;
import org.eclipse.jdt.core.JavaModelException;

/**
 * An in-memory copy of a buffer's contents that can be edited and later
 * written back to the base buffer.
 *
 */
public class ShadowBuffer implements IBufferChangedListener {

  /**
   * Null exactly when the shadow is closed; isClosed tests only this field.
   */
  private String contents;
  private String endOfLine = null;

  /** the buffer being shadowed - when this becomes closed, so does the shadow. */
  private IBuffer baseBuffer;

  /* true if in-memory contents are different than in-base contents */
  private boolean hasUnsavedChanges = false;

  /* position in the buffer where the changed range starts */
  private int unmodifiedAtStart;

  /* offset from the end of the buffer (zero or negative) where the changed range ends */
  private int unmodifiedAtEnd;

  /**
   * Kept here so they can be detached from the base buffer around this shadow's own writes and
   * reattached afterwards.
   */
  private ArrayList bufferChangedListeners = new ArrayList();


  /** Default end of line delimeter used in buffers and editors. */
  public static final String DEFAULT_END_OF_LINE = System.getProperty("line.separator", "\n");


  /**
   * Create a new shadow of a buffer.
   * @param buffer to be shadowed.
   */
  public ShadowBuffer(IBuffer buffer) {
    this.baseBuffer = buffer;
    // A closed base buffer yields a closed shadow that never registers itself for change events.
    if (this.baseBuffer.isClosed())
    {
      this.contents = null;
    } else
    {
      this.contents = this.baseBuffer.getContents();
      addBufferChangedListener(this);
    }
  }


  /**
   * Determine whethere there are any differences between the version of saved file represented by the base buffer
   * and the in-memory version of the file represented by this shadow buffer.
   * @return true if there are any uncommitted diffs between base buffer and in-memory version.
   */
  public boolean hasUnsavedChanges() {
    return this.hasUnsavedChanges;
  }


  /**
   * Write any in-memory diffs to the base buffer.  Does nothing if the in-memory version of the
   * file is identical to the base buffer contents.  This does NOT actually write the buffer contents
   * out to the file system (call saveBaseBuffer methods for that), this only writes any dirty contents out to
   * be non-dirty on the buffer layer.
   */
  public void save() {

    synchronized(this)
    {
      if(this.hasUnsavedChanges)
      {
        try
        {
          // Detaches every listener, this shadow included, so writing to the base buffer notifies
          // none of them. The finally reattaches them.
          removeAllBufferChangedListeners();

          // Copy the actual characters that have changed in memory out to the base buffer.
          int oldLength = Math.max(0, this.baseBuffer.getLength() + unmodifiedAtEnd - unmodifiedAtStart);
          // Both buffers share the unchanged head and tail, so the same offsets pick out the
          // changed middle. With base length 100, unmodifiedAtStart 10 and unmodifiedAtEnd -85, 5
          // characters are replaced; a shadow of length 98 supplies 3.
          String newText = getText(unmodifiedAtStart, getLength() + unmodifiedAtEnd - unmodifiedAtStart);
          try
          {
            baseBuffer.replace(unmodifiedAtStart, oldLength, newText);
            this.hasUnsavedChanges = false;
          } catch (Throwable e)
          {
            Logger.log("Exception replacing text from " + unmodifiedAtStart + " with length of " + oldLength + " and replacement text of \"" + newText +"\"", e);
          }
        } finally
        {
          addAllBufferChangedListeners();
        }
      }
    }
  }

  /**
   * Actually write the file contents represented by the (identical) in-memory contents of this shadow
   * and the base buffer out to disk.
   * @param progress
   * @param force
   * @throws JavaModelException
   */
  public void saveBaseBuffer(IProgressMonitor progress, boolean force) throws JavaModelException
  {
    synchronized(this) {
    	try {
    		removeAllBufferChangedListeners();
	      this.baseBuffer.save(progress, force);
    	} finally {
    		addAllBufferChangedListeners();
    	}
    }
  }


  public boolean isClosed() {
    if (this.contents == null)
      return true;
    else
      return false;
  }


  public void close() {
    synchronized(this)
    {
      if (this.baseBuffer != null)
      {
        // Must run before baseBuffer is cleared, because detaching goes through it. A second close
        // does nothing.
        removeAllBufferChangedListeners();
        this.baseBuffer = null;
        this.contents = null;
        this.hasUnsavedChanges = false;
      }
    }
  }


  public String getContents() {
    return this.contents;
  }


  public int getLength() {
    return this.contents.length();
  }

  /**
   * Find out the line end marker this buffer prefers.
   * 
   * @return "\r\n", "\n", "\r", or the system default.
   */
  public String getEndOfLine() {
  	// Computed once and cached; later edits or reloads do not change it.
  	if(this.endOfLine == null) {
      synchronized (this) {
      	final HashSet existingMarkers = new HashSet(); 
    		if(this.contents != null) {
      		for(int i = 0, len = this.contents.length(); i < len; ) {
      			char current = this.contents.charAt(i++);
      			if(current == '\r') {
      				// A \r followed by \n is one marker, not a lone \r plus a \n.
      				if(i < len  && this.contents.charAt(i) == '\n') {
      					i++;
      					existingMarkers.add("\r\n");
      				} else {
      					existingMarkers.add("\r");
      				}
      			} else if(current == '\n') {
      				existingMarkers.add("\n");
    				}
      		}
      	}
      	// The system separator wins whenever it occurs or no break is found. Otherwise, with
      	// several kinds present, the pick follows HashSet order.
      	if(existingMarkers.isEmpty() || existingMarkers.contains(DEFAULT_END_OF_LINE)){
      		this.endOfLine = DEFAULT_END_OF_LINE;
      	} else {
      		this.endOfLine = (String) existingMarkers.iterator().next();
      	}
      }
  	}
    return this.endOfLine;
  }


  public char getChar(int position) {
    return this.contents.charAt(position);
  }


  public String getText(int offset, int length) {
    return this.contents.substring(offset, offset + length);
  }


  public boolean isWhiteSpace(int offset, int length) {
    synchronized(this)
    {
      // A zero length returns true.
      int last = offset + length;
      for(int i = offset; i < last; i++)
      {
        if(!Character.isWhitespace(this.contents.charAt(i)))
          return false;
      }
      return true;
    }
  }


  /** find the start of the line containing a given position, scanning backwards for a line break. */
  public int getBeginingOfLineContaining(int index) {
    synchronized(this)
    {
      // Returns the index just after the nearest preceding break, or 0: in "ab\ncd", index 4 gives
      // 3.
      for(; index > 0; index--)
      {
        char content = this.contents.charAt(index - 1);
        if (content == '\r' || content == '\n')
          return index;
      }
      return index;
    }
  }


  /**
   * Begining of next line AFTER the index.
   * returns buffer length if there is no further line.
   */
  public int getStartOfNextLine(int index)
  {
    char char1;
    synchronized (this)
    {
      int len = this.contents.length();
      // \r\n counts as one break: in "ab\r\ncd", index 0 gives 4.
      for (; index < len;)
        if ((char1 = this.contents.charAt(index++)) == '\r')
          {
            if (index < len && this.contents.charAt(index) == '\n') index++;
            return index;
          } else if (char1 == '\n')
            return index;
      return len;
    } // end synchronized
  }


  /** count of number of whitespace characters scanning backwards from a given position in the buffer,
   * stopping at a line break.
   * @param start
   * @return */
  public int countOfWhitespaceToLeft(int start)
  {
    char char0;
    synchronized (this)
    {
      // start is inclusive, and a line break stops the scan without being counted. In "x\n  ",
      // start 3 gives 2; whitespace all the way back to index 0 gives start + 1.
      for (int index = start; index >= 0; index--)
        if ( (!Character.isWhitespace(char0 = this.contents.charAt(index))) || char0 == '\r' || char0 == '\n')
          return start - index;
      return start + 1;
    } // end synchronized
  }


  /**
   * count of the whitespace characters scanning backwards from a given position in the buffer,
   * including line breaks.
   * @param start - is *inclusive*.  Determine count of whitespace characters starting from and
   * including the character at this index.
   * @return count of number of whitespace characters leading up to the buffer index.  Zero if
   * the character at the start index is not whitespace.
   */
  public int countOfAnyWhitespaceToLeft(int start)
  {
    synchronized (this)
    {
      for (int i = start; i >= 0; i--)
        if ( (!Character.isWhitespace(this.contents.charAt(i))) )
          return start - i;
      // Whitespace all the way back to index 0 counts every character, start + 1.
      return start + 1;
    } // end synchronized
  }


  /**
   * count of the number of leading whitespace characters scanning forward from a given position in the buffer.
   * Stops at the first line break, which is included in the count.
   * @param start - inclusive of the character pointed to by
   * @return count of whitespace characters up to and including the first line break
   */
  public int countOfWhitespaceToRight(int start)
  {
    char char0;
    synchronized (this)
    {
      int index = start;
      int len = this.contents.length();
      // Non-whitespace stops the scan uncounted, but a line break is included, two characters for
      // \r\n: "  \r\nx" from 0 gives 4.
      for (; index < len; index++)
        if ((!Character.isWhitespace(char0 = this.contents.charAt(index))) || char0 == '\r' || char0 == '\n')
          {
            if (char0 == '\r')
              {
                if ( (++index < len) && (this.contents.charAt(index) == '\n'))
                  index++;
              } else if (char0 == '\n')
                index++;
            return index - start;
          }
      return len - start;
    } // end synchronized
  }


  public void replace(int offset, int length, String text) {
    // Have to manually do the replace, we can't count on the buffer to validate.
    synchronized(this)
    {
      int end = offset + length;
      int oldContentsLength = this.contents.length();
      // delta is zero or negative, minus the count of untouched characters after the edit. For
      // length 100, replace(10, 5, ...) records -85.
      if (end < oldContentsLength)
      {
        this.contents = this.contents.substring(0, offset) + text + this.contents.substring(end);
        recordChange(offset, end - oldContentsLength);
      } else
      {
        // replacing all the way to the end - the length param is ignored.
        this.contents = this.contents.substring(0, offset) + text;
        // No tail survives, so nothing at the end counts as unmodified.
        recordChange(offset, 0);
      }
    }
  }


  /* (non-Javadoc)
   * @see org.eclipse.jdt.core.IBuffer#addBufferChangedListener(org.eclipse.jdt.core.IBufferChangedListener)
   */
  public void addBufferChangedListener(IBufferChangedListener listener) {
    bufferChangedListeners.add(listener);
    if (this.baseBuffer != null)
      baseBuffer.addBufferChangedListener(listener);
  }


  /* (non-Javadoc)
   * @see org.eclipse.jdt.core.IBuffer#removeBufferChangedListener(org.eclipse.jdt.core.IBufferChangedListener)
   */
  public void removeBufferChangedListener(IBufferChangedListener listener) {
    if (this.baseBuffer != null)
      baseBuffer.removeBufferChangedListener(listener);
    this.bufferChangedListeners.remove(listener);
  }


  /* (non-Javadoc)
   * @see org.eclipse.jdt.core.IBufferChangedListener#bufferChanged(org.eclipse.jdt.core.BufferChangedEvent)
   */
  public void bufferChanged(BufferChangedEvent event) {
    // Reload from the base buffer unless there are in-memory edits not yet saved.
    synchronized (this) {
	    // External changes are ignored while in-memory edits are pending, since reloading would
	    // overwrite them.
	    if (!hasUnsavedChanges)
	    {
	        if (this.baseBuffer.isClosed())
	        {
	          // A closed base buffer closes the shadow too.
	          removeAllBufferChangedListeners();
	          this.contents = null;
	        } else
	        {
	          this.contents = this.baseBuffer.getContents();
	        }
	    }
    }
  }

  private void recordChange(int offset, int delta) 
  {
  	// Merges with earlier edits into one covering range: the smaller start and the shorter
  	// unchanged tail, which is the larger, nearer-zero delta.
  	if (hasUnsavedChanges)
  	{
  		unmodifiedAtStart = Math.min(unmodifiedAtStart, offset);
  		unmodifiedAtEnd = Math.max(unmodifiedAtEnd, delta);
  	} else
  	{
  		unmodifiedAtStart = offset;
  		unmodifiedAtEnd = delta;
  	}
  	hasUnsavedChanges = true;
  }


  private void addAllBufferChangedListeners()
  {
    for(int i = 0, count = this.bufferChangedListeners.size(); i < count; i++)
      baseBuffer.addBufferChangedListener((IBufferChangedListener)this.bufferChangedListeners.get(i));
  }

  private void removeAllBufferChangedListeners()
  {
    for(int i = 0, count = this.bufferChangedListeners.size(); i < count; i++)
      baseBuffer.removeBufferChangedListener((IBufferChangedListener)this.bufferChangedListeners.get(i));
  }
}
