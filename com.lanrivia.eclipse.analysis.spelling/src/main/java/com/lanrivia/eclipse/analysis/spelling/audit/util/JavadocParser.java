/*
 * Breaks the text of one Javadoc comment into fragments of plain prose, each returned with its
 * offset in that text by successive parseFragment calls until null. The constructor first splits
 * the text into lines stripped of leading whitespace, leading '*' decoration and trailing
 * whitespace. parseFragment then walks those lines with a state machine whose state, buffer and
 * position persist between calls. A fragment ends at a line end, an HTML tag, an HTML entity or an
 * inline tag, and the markup itself is dropped. The options decide which block and inline tags
 * contribute text and which HTML elements have their contents ignored; the latter are tracked
 * through a stack of open tags.
 */
package com.lanrivia.eclipse.analysis.spelling.audit.util;

import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

public class JavadocParser
{
    private String source;
    private JavadocParsingOptions options;

    /**
     * Stripped line ranges in source order; lines holding only whitespace and '*' are absent.
     */
    private LineInfo[] lines;
    private int currentLineIndex;
    /**
     * Absolute offset into source of the next character, not an offset within the current line.
     */
    private int currentCharIndex;
    /**
     * Carried across calls: a call that returns on a '<' or '{' leaves the tag half read, and the
     * next call finishes it.
     */
    private int state = BODY;

    /**
     * Holds the text of the fragment being built and also serves as scratch space for tag names,
     * which is why it is cleared when a name starts.
     */
    private StringBuffer buffer = new StringBuffer();
    /**
     * Stack of open HTML tag names, with the innermost last.
     */
    private ArrayList htmlTags = new ArrayList();
    /**
     * Number of entries in htmlTags that the options mark as skipped; while it is above zero,
     * parseFragment reads past fragment ends instead of returning.
     */
    private int skippedTagDepth = 0;

    // parser states
    private static final int BLOCK_TAG_NAME = 1;
    private static final int BLOCK_TAG_NAME_START = 2;
    /**
     * SKIP_ALL drops the rest of a block tag, including its continuation lines, until another line
     * starts with '@'; SKIP_ONE and SKIP_TWO drop one or two words after the tag name.
     */
    private static final int BLOCK_TAG_SKIP_ALL = 3;
    private static final int BLOCK_TAG_SKIP_ONE = 4;
    private static final int BLOCK_TAG_SKIP_SPACE = 5;
    private static final int BLOCK_TAG_SKIP_TWO = 6;
    private static final int BLOCK_TAG_START = 7;
    private static final int BODY = 8;
    private static final int HTML_ENTITY = 9;
    private static final int HTML_TAG_ATTRIBUTES = 10;
    private static final int HTML_TAG_NAME = 11;
    private static final int HTML_TAG_NAME_START = 12;
    private static final int INLINE_TAG = 13;
    private static final int INLINE_TAG_END = 14;
    private static final int INLINE_TAG_FRAGMENT = 15;
    private static final int INLINE_TAG_NAME = 16;
    private static final int INLINE_TAG_NAME_START = 17;
    private static final int INLINE_TAG_REFERENCE = 18;
    private static final int INLINE_TAG_SKIP_ALL = 19;
    private static final int INLINE_TAG_SKIP_ARGUMENTS = 20;
    private static final int INLINE_TAG_SKIP_REFERENCE = 21;

    private static final boolean DEBUG = false;

    /**
     * Both arguments must be non-null: the line split reads source at once, and parsing consults
     * options whenever it meets a tag.
     */
    public JavadocParser(String javadoc, JavadocParsingOptions javadocOptions)
    {
        source = javadoc;
        options = javadocOptions;
        initializeLineInfo();
    }

    /**
     * Returns the next non-blank prose fragment, or null once the lines are used up. For "Hello
     * <b>world</b>", the first call returns "Hello " at offset 0 and stops on the '<'. The second
     * call finishes the <b> tag, returns "world" at offset 9 and stops on the '<' of "</b>".
     */
    public CommentFragment parseFragment()
    {
        int lineCount = lines.length;

        // An empty source, or one already fully read, gives null.
        if (currentLineIndex >= lineCount)
            return null;

        LineInfo currentLine = lines[currentLineIndex];
        int fragmentStart = currentCharIndex;
        boolean complete = false;
        boolean htmlEndTag = false;

        // Even a complete fragment is held back while inside a skipped HTML element; the loop
        // reads on until that element closes.
        while (!complete || isSkippingContent())
        {
            // move to the next line once the current one is exhausted
            if (currentCharIndex > currentLine.getLast())
            {
                // The state is captured before a block-tag line resets it, so prose left over from
                // the previous line is still returned.
                int currentState = state;
                currentLineIndex++;

                if (currentLineIndex < lineCount)
                {
                    currentLine = lines[currentLineIndex];
                    currentCharIndex = currentLine.getFirst();

                    if (currentLine.isBlockTag())
                        state = BLOCK_TAG_START;
                }
                else
                    // set the current character index to the end of the source
                    currentCharIndex = source.length();

                // if in the middle of parsing the comment body, and there is more than space
                if (currentState == BODY && !isSkippingContent() && buffer.toString().trim().length() > 0)
                {
                    // A line end closes a prose fragment, so words on consecutive lines come back
                    // separately; the next line is read on the following call.
                    String nextFragment = buffer.toString();
                    buffer.setLength(0);
                    return new CommentFragment(nextFragment, fragmentStart);
                }
                else if (currentCharIndex >= source.length())
                {
                    // reached the end of the source, no new fragment to return
                    return null;
                }

                // The new line starts a new fragment even when nothing was returned.
                fragmentStart = currentCharIndex;
            }

            char character = source.charAt(currentCharIndex);
            currentCharIndex++;

            switch (state)
            {
                // Reads the tag name after '@'; the first non-identifier character, usually a
                // space, ends it and decides how much of the tag's text is checked.
                case BLOCK_TAG_NAME :
                    if (Character.isJavaIdentifierPart(character))
                    {
                        buffer.append(character);
                    }
                    else
                    {
                        String tag = buffer.toString();
                        buffer.setLength(0);

                        if (options.isCheckedJavadocTag(tag))
                        {
                            // For a checked tag, "@tag the value" yields the fragment " the
                            // value", which starts at the space that ended the name.
                            fragmentStart = currentCharIndex - 1;
                            buffer.append(character);
                            state = BODY;
                        }
                        else if (options.isCheckedAfterFirstJavadocTag(tag))
                        {
                            // "@tag count the number" skips "count" and resumes at "the number".
                            state = BLOCK_TAG_SKIP_ONE;
                        }
                        else if (options.isCheckedAfterSecondJavadocTag(tag))
                        {
                            // "@tag a b rest" skips "a" and "b"; BLOCK_TAG_SKIP_SPACE absorbs any
                            // run of spaces between them.
                            state = BLOCK_TAG_SKIP_TWO;
                        }
                        else
                        {
                            // Unlisted tags are dropped, and the state stays set over the
                            // following lines until one starts with '@'.
                            state = BLOCK_TAG_SKIP_ALL;
                        }
                    }
                    break;
                // Characters that cannot start an identifier are skipped until the name begins.
                case BLOCK_TAG_NAME_START :
                    if (Character.isJavaIdentifierStart(character))
                    {
                        buffer.setLength(0);
                        buffer.append(character);
                        state = BLOCK_TAG_NAME;
                    }
                    else
                    {
                        state = BLOCK_TAG_NAME_START;
                    }
                    break;
                case BLOCK_TAG_SKIP_ALL :
                    state = BLOCK_TAG_SKIP_ALL;
                    break;
                case BLOCK_TAG_SKIP_ONE :
                    // The first whitespace ends the skipped word, and the fragment begins just
                    // after it.
                    if (Character.isWhitespace(character))
                    {
                        fragmentStart = currentCharIndex;
                        buffer.setLength(0);
                        state = BODY;
                    }
                    break;
                case BLOCK_TAG_SKIP_SPACE :
                    if (!Character.isWhitespace(character))
                        state = BLOCK_TAG_SKIP_ONE;
                    break;
                case BLOCK_TAG_SKIP_TWO :
                    if (Character.isWhitespace(character))
                    {
                        state = BLOCK_TAG_SKIP_SPACE;
                    }
                    break;
                // Consumes the '@' that isBlockTag found at the start of the line.
                case BLOCK_TAG_START :
                    state = BLOCK_TAG_NAME_START;
                    break;
                // Markup characters end the current prose; complete is set only if some non-blank
                // text was gathered, otherwise the markup is simply entered and the loop goes on.
                case BODY :
                    if (character == '<')
                    {
                        if (buffer.toString().trim().length() > 0)
                        {
                            complete = true;
                        }

                        htmlEndTag = false;
                        state = HTML_TAG_NAME_START;
                    }
                    else if (character == '&')
                    {
                        if (buffer.toString().trim().length() > 0)
                        {
                            complete = true;
                        }

                        state = HTML_ENTITY;
                    }
                    else if (character == '{')
                    {
                        if (buffer.toString().trim().length() > 0)
                        {
                            complete = true;
                        }

                        state = INLINE_TAG;
                    }
                    else
                    {
                        buffer.append(character);
                        state = BODY;
                    }
                    break;
                case HTML_ENTITY :
                    if (character == ';')
                    {
                        // The entity, such as "&nbsp;", is dropped; the next fragment starts after
                        // the ';'.
                        fragmentStart = currentCharIndex;
                        buffer.setLength(0);
                        state = BODY;
                    }
                    else
                    {
                        state = HTML_ENTITY;
                    }
                    break;
                // Attributes up to the '>' are ignored and never checked.
                case HTML_TAG_ATTRIBUTES :
                    if (character == '>')
                    {
                        fragmentStart = currentCharIndex;
                        buffer.setLength(0);
                        state = BODY;
                    }
                    else
                    {
                        state = HTML_TAG_ATTRIBUTES;
                    }
                    break;
                // Names are matched exactly, case included, against the skipped-tag set; "<br/>"
                // is pushed and stays on the stack until an enclosing tag closes.
                case HTML_TAG_NAME :
                    if (Character.isJavaIdentifierPart(character))
                    {
                        buffer.append(character);
                    }
                    else
                    {
                        String tag = buffer.toString();
                        buffer.setLength(0);

                        if (htmlEndTag)
                        {
                            popHTMLTag(tag);
                        }
                        else
                        {
                            pushHTMLTag(tag);
                        }

                        if (character == '>')
                        {
                            fragmentStart = currentCharIndex;
                            state = BODY;
                        }
                        else
                        {
                            state = HTML_TAG_ATTRIBUTES;
                        }
                    }
                    break;
                // Non-identifier characters such as '!' or spaces are passed over, and a '/' marks
                // an end tag.
                case HTML_TAG_NAME_START :
                    if (Character.isJavaIdentifierStart(character))
                    {
                        buffer.setLength(0);
                        buffer.append(character);
                        state = HTML_TAG_NAME;
                    }
                    else if (character == '/')
                    {
                        htmlEndTag = true;
                        state = HTML_TAG_NAME_START;
                    }
                    else
                    {
                        state = HTML_TAG_NAME_START;
                    }
                    break;
                // Text between '{' and '@', or a brace group with no '@' at all, is dropped.
                case INLINE_TAG :
                    if (character == '@')
                    {
                        state = INLINE_TAG_NAME_START;
                    }
                    else if (character == '}')
                    {
                        state = BODY;
                    }
                    else
                    {
                        state = INLINE_TAG;
                    }
                    break;
                // Rereads the '}' that INLINE_TAG_FRAGMENT stepped back onto, so the next fragment
                // begins after the brace.
                case INLINE_TAG_END :
                    fragmentStart = currentCharIndex;
                    buffer.setLength(0);
                    state = BODY;
                    break;
                case INLINE_TAG_FRAGMENT :
                    if (character == '}')
                    {
                        if (buffer.toString().trim().length() > 0)
                            complete = true;

                        // Stepping back leaves the '}' for INLINE_TAG_END; without it, the
                        // character after the brace would be swallowed once the fragment is
                        // returned.
                        currentCharIndex--;
                        state = INLINE_TAG_END;
                    }
                    else
                    {
                        buffer.append(character);
                        state = INLINE_TAG_FRAGMENT;
                    }
                    break;
                // A checked inline tag skips its reference and keeps the label, so "{@tag
                // Foo#bar(int x) the label}" returns "the label". An unchecked tag drops
                // everything up to '}'.
                case INLINE_TAG_NAME :
                    if (Character.isJavaIdentifierPart(character))
                    {
                        buffer.append(character);
                    }
                    else if (character == '}')
                    {
                        // A tag closed right after its name, as in "{@tag}", contributes no text.
                        state = BODY;
                    }
                    else
                    {
                        String tag = buffer.toString();
                        buffer.setLength(0);

                        if (options.isCheckedInlineJavadocTag(tag))
                        {
                            state = INLINE_TAG_SKIP_REFERENCE;
                        }
                        else
                        {
                            state = INLINE_TAG_SKIP_ALL;
                        }
                    }
                    break;
                case INLINE_TAG_NAME_START :
                    if (Character.isJavaIdentifierStart(character))
                    {
                        buffer.setLength(0);
                        buffer.append(character);
                        state = INLINE_TAG_NAME;
                    }
                    else if (character == '}')
                    {
                        state = BODY;
                    }
                    else
                    {
                        state = INLINE_TAG_NAME_START;
                    }
                    break;
                case INLINE_TAG_REFERENCE :
                    if (!Character.isWhitespace(character))
                        state = INLINE_TAG_SKIP_REFERENCE;
                    else if (character == '(')
                        state = INLINE_TAG_SKIP_ARGUMENTS;
                    else if (character == '}')
                        state = BODY;
                    else
                        state = INLINE_TAG_REFERENCE;
                    break;
                case INLINE_TAG_SKIP_ALL :
                    if (character == '}')
                    {
                        fragmentStart = currentCharIndex;
                        buffer.setLength(0);
                        state = BODY;
                    }
                    else
                    {
                        state = INLINE_TAG_SKIP_ALL;
                    }
                    break;
                // Spaces inside the parentheses do not end the reference, so argument names are
                // never checked.
                case INLINE_TAG_SKIP_ARGUMENTS :
                    if (character == ')')
                    {
                        state = INLINE_TAG_SKIP_REFERENCE;
                    }
                    else if (character == '}')
                    {
                        state = BODY;
                    }
                    else
                    {
                        state = INLINE_TAG_SKIP_ARGUMENTS;
                    }
                    break;
                case INLINE_TAG_SKIP_REFERENCE :
                    if (Character.isWhitespace(character))
                    {
                        fragmentStart = currentCharIndex;
                        buffer.setLength(0);
                        state = INLINE_TAG_FRAGMENT;
                    }
                    else if (character == '(')
                    {
                        state = INLINE_TAG_SKIP_ARGUMENTS;
                    }
                    else if (character == '}')
                    {
                        state = BODY;
                    }
                    else
                    {
                        state = INLINE_TAG_SKIP_REFERENCE;
                    }
                    break;
                // Logs any state not handled above and drops the character.
                default :
                    Logger.log("Unknown state detected while parsing comments: " + state);
                    break;
            }
        }

        // construct the comment fragment
        if (complete)
        {
            // The terminating character has already been consumed and its state kept; the buffer
            // is cleared so the next call starts empty.
            String nextFragment = buffer.toString();
            buffer.setLength(0);

            return new CommentFragment(nextFragment, fragmentStart);
        }

        return null;
    }

    /**
     * True while any open HTML element, nested or not, is one the options mark as skipped.
     */
    protected boolean isSkippingContent()
    {
        if (skippedTagDepth > 0)
            return true;
        else
            return false;
    }

    /**
     * Every opening tag is pushed, skipped or not, so that popHTMLTag can match names; only
     * skipped tags raise the depth.
     */
    protected void pushHTMLTag(String tag)
    {
        if (options.isSkippedHTMLTag(tag))
            skippedTagDepth++;

        htmlTags.add(tag);
    }

    /**
     * Pops until the entry equal to the closing name is removed, so unclosed inner tags go with
     * it, and each skipped tag removed lowers the depth. A closing tag with no match empties the
     * stack and is logged. Example: with pre marked skipped and the stack [pre, p], closing "pre"
     * removes p and then pre, taking the depth from 1 to 0.
     */
    protected void popHTMLTag(String tag)
    {
        if (htmlTags.size() == 0)
        {
            Logger.log("Invalid HTML structure in comment", source);

            return;
        }

        String lastTag = (String) htmlTags.remove(htmlTags.size() - 1);

        if (options.isSkippedHTMLTag(lastTag))
            skippedTagDepth--;

        while (!lastTag.equals(tag))
        {
            if (htmlTags.size() == 0)
            {
                Logger.log("Invalid HTML structure in comment", source);
                return;
            }

            lastTag = (String) htmlTags.remove(htmlTags.size() - 1);

            if (options.isSkippedHTMLTag(lastTag))
                skippedTagDepth--;
        }
    }

    /**
     * Splits at every '\r' and '\n', and addLine drops the empty range between the two characters
     * of "\r\n". For example, "a\r\nb" gives lines [0,0] and [3,3]. The starting state depends on
     * whether the first line opens with '@'.
     */
    protected void initializeLineInfo()
    {
        ArrayList lineInfo = new ArrayList();
        int characterCount = source.length();
        int startIndex = 0;

        for (int index = 0; index < characterCount; index++)
        {
            char ch = source.charAt(index);

            if (ch == '\r' || ch == '\n')
            {
                addLine(startIndex, index - 1, lineInfo);

                startIndex = index + 1;
            }
        }

        addLine(startIndex, characterCount - 1, lineInfo);
        lines = (LineInfo[])lineInfo.toArray(new LineInfo[lineInfo.size()]);
        currentLineIndex = 0;

        if (lines.length > 0)
        {
            currentCharIndex = lines[0].getFirst();

            if (lines[0].isBlockTag())
                state = BLOCK_TAG_START;
            else
                state = BODY;
        }
        else
        {
            // With no lines, the position is set past the end, and parseFragment returns null at
            // once.
            currentCharIndex = characterCount;
        }
    }

    /**
     * Records the inclusive range after trimming; a range that is empty or holds only whitespace
     * and '*' is not recorded, so decoration lines such as " *" vanish. Only leading '*'
     * characters are stripped, and a '*' later in the line stays.
     */
    protected void addLine(int startIndex, int endIndex, ArrayList lineInfo)
    {
        if (startIndex > endIndex)
            return;

        // skip leading white space and asterisks
        char ch = source.charAt(startIndex);

        while (Character.isWhitespace(ch) || ch == '*')
        {
            if (++startIndex > endIndex)
                return;

            ch = source.charAt(startIndex);
        }

        // strip off white space after the last character
        while (endIndex >= 0 && Character.isWhitespace(source.charAt(endIndex)))
            endIndex--;

        lineInfo.add(new LineInfo(startIndex, endIndex));
    }

    /**
     * An inner, non-static class whose methods read the enclosing parser's source; first and last
     * are inclusive offsets of the first and last kept characters.
     */
    public class LineInfo
    {
        protected int first;
        protected int last;

        public LineInfo(int firstIndex, int lastIndex)
        {
            first = firstIndex;
            last = lastIndex;
        }
        public int getFirst()
        {
            return first;
        }
        public int getLast()
        {
            return last;
        }
        /**
         * first is always a valid index, because addLine records only non-empty ranges.
         */
        public boolean isBlockTag()
        {
            if (source.charAt(first) == '@')
                return true;
            else
                return false;
        }
        /**
         * last is inclusive, hence the +1.
         */
        public String toString()
        {
            return source.substring(first, last + 1);
        }
    }
}
