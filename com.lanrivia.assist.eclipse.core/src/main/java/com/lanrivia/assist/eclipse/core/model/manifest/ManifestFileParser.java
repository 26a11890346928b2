package com.lanrivia.assist.eclipse.core.model.manifest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * The parser takes the source for a manifest file and returns
 * the model objects that represent the source.  It provides
 * methods to parse either a manifest file that is in a file
 * resource or the parse can also be instantiated using a
 * Reader.  The Reader allows parsing of manifest files that
 * are in memory vs. having to be a file resource.
 */
public class ManifestFileParser {

  /**
   * The caller owns the reader; only parse(IFile, int) closes the one it opens.
   */
  private Reader reader;
  private int sectionStartPolicy;

  /**
   * currentIndex is the offset of currentChar, and currentChar is -1 at end of input.
   */
  private int currentIndex;
  private int currentChar;
  /**
   * Describes the line that starts at currentChar. skipEndOfLine sets it, and the main loop
   * dispatches on it.
   */
  private int lineType;

  /**
   * These are bit flags and may be combined; the constructor enables both.
   */
  public static final int START_SECTION_AT_NAME  = 0x0001;
  public static final int START_SECTION_AT_BLANK = 0x0002;

  /**
   * Only space and tab count; line breaks are handled by skipEndOfLine.
   */
  private static final String WHITE_SPACE = " \t";

  private static final int ATTRIBUTE_LINE_TYPE = 0;
  private static final int CONTINUATION_LINE_TYPE = 1;
  private static final int SECTION_START_LINE_TYPE = 2;

  protected ManifestFileParser(Reader reader ) {
    this.reader = reader;
    this.sectionStartPolicy = START_SECTION_AT_NAME|START_SECTION_AT_BLANK;
    this.lineType = ATTRIBUTE_LINE_TYPE;
  }

  public int getSectionStartPolicy() {
    return this.sectionStartPolicy;
  }

  public void setSectionStartPolicy(int policy) {
    this.sectionStartPolicy = policy;
  }

  /**
   * Return the Manifest file model for the given IFile.
   *
   * @param manifestFile org.eclipse.core.resources.IFile
   * @param policy int
   */
  public static ManifestFile parse(IFile manifestFile, int policy) throws CoreException, IOException {
    // ISO-8859-1 maps each byte to one char, so character offsets equal byte offsets. The finally
    // closes the stream even when parsing throws.
    BufferedReader reader = new BufferedReader(new InputStreamReader(manifestFile.getContents(), "8859_1"));
    try {
      return parse(reader, policy);
    } finally {
      reader.close();
    }
  }

  public static ManifestFile parse(java.io.Reader reader, int policy) throws CoreException, IOException {
    ManifestFileParser parser = new ManifestFileParser(reader);
    parser.setSectionStartPolicy(policy);
    return parser.parseFile();
  }

  protected ManifestFile parseFile() throws IOException {
    ArrayList sections = parseAttributes();

    int sectionCount = sections.size();
    if (sectionCount < 1) {
      return null;
    }

    // At end of input currentIndex equals the number of characters read, so the file spans the
    // whole source.
    ManifestFile file = new ManifestFile(0, currentIndex);

    // The first list holds the main attributes, which belong to the file itself, not to a section.
    ArrayList attributes = (ArrayList)sections.get(0);
    int attributeCount = attributes.size();
    if (attributeCount > 0) {
      for (int i = 0; i < attributeCount; i++) {
        file.addAttribute((ManifestFileAttribute)attributes.get(i));
      }
    }
  
    // Every later list becomes a section; an empty list gives null and is dropped.
    for (int i = 1; i < sectionCount; i++) {
      ManifestFileSection section = parseSection((ArrayList)sections.get(i));
      if (section != null) {
        file.addSection(section);
      }
    }

    return file;
  }

  private ManifestFileSection parseSection(ArrayList attributes) {
    int attributeCount = attributes.size();
    if (attributeCount <= 0) {
      return null;
    }
    ManifestFileAttribute firstAttribute = (ManifestFileAttribute)attributes.get(0);
    ManifestFileAttribute lastAttribute = (ManifestFileAttribute)attributes.get(attributeCount - 1);
    int sectionStart = firstAttribute.getSourcePosition();
    // Section span runs from the first name to the last value's end, e.g. first at 40, last at 70
    // with length 12 gives position 40 and length 42.
    int setionEnd = lastAttribute.getSourcePosition() + lastAttribute.getSourceLength();
    ManifestFileSection section = new ManifestFileSection(sectionStart, setionEnd - sectionStart);
    for (int i = 0; i < attributeCount; i++) {
      section.addAttribute((ManifestFileAttribute)attributes.get(i));
    }
    return section;
  }

  /**
   * Answers lists of attributes, the first being the main section; a new list starts where the
   * policy says.
   */
  private ArrayList parseAttributes() throws IOException {
    ArrayList sections = new ArrayList();
    ArrayList currentSection = new ArrayList();

    sections.add(currentSection);

    // Primes currentChar at index 0; every later read goes through readNextChar so the index stays
    // in step.
    currentChar = reader.read();
    currentIndex = 0;

    ManifestFileAttribute attribute;

    while (currentChar >= 0) {
      switch (lineType) {
      case ATTRIBUTE_LINE_TYPE:
        attribute = parseAttribute();
        // An attribute named exactly "Name", case-sensitive, starts a new list and becomes its
        // first entry, which is what ManifestFileSection.getName reports.
        if (((sectionStartPolicy & START_SECTION_AT_NAME) != 0)
              && attribute.getName().getName().equals("Name")) {
          currentSection = new ArrayList();
          sections.add(currentSection);
        }
        currentSection.add(attribute);
        break;
      case CONTINUATION_LINE_TYPE:
      // After blank lines a new list starts with START_SECTION_AT_BLANK, or at a "Name" attribute
      // with START_SECTION_AT_NAME; otherwise the next attribute joins the current list.
      case SECTION_START_LINE_TYPE:
        attribute = parseAttribute();
        if ((sectionStartPolicy & START_SECTION_AT_BLANK) != 0
              || ((sectionStartPolicy & START_SECTION_AT_NAME) != 0
                  && attribute.getName().getName().equals("Name"))) {
          currentSection = new ArrayList();
          sections.add(currentSection);
        }
        currentSection.add(attribute);
        break;
      }
    }
    return sections;
  }

  private ManifestFileAttribute parseAttribute() throws IOException {
    // A line that does not start with a name character gives an empty name of length 0.
    skipWhitespace();

    AttributeName name = parseName();

    skipNameValueSeparator();

    AttributeValue value = parseValue();

    int nameStart = name.getSourcePosition();
    // The attribute span ends at the value's last character and excludes the line break.
    int valueEnd = value.getSourcePosition() + value.getSourceLength();
    ManifestFileAttribute attribute = new ManifestFileAttribute(nameStart, valueEnd - nameStart);
    attribute.setName(name);
    attribute.setValue(value);
    return attribute;
  }

  /**
   * Parse a attribute name.  An attribute name is a sequence of
   * letters, digits, hyphen, and underbar characters.
   * <p>
   * attributeName :
   *           attributeNameChar+
   * <p>
   * attributeNameChar :
   *           {letter} | {digit} | _ | -
   */
  private AttributeName parseName() throws IOException {
    int nameStart = currentIndex;
    StringBuffer buffer = new StringBuffer();
    // currentChar is checked for -1 before the cast, so end of input is never read as a character.
    while (currentChar >= 0 && (Character.isLetterOrDigit((char)currentChar)
                || currentChar == '-' || currentChar == '_')) {
      buffer.append((char)currentChar);
      readNextChar();
    }

    int nameLength = currentIndex - nameStart;
    return new AttributeName(nameStart, nameLength, buffer.toString());
  }

  /**
   * Parse an attribute value.  An attribute value is a sequence of
   * characters that can be spread across multiple lines by placing a
   * space or tab at the beginning of the line.  An empty line
   * terminates the value.  The value without the line breaks is the
   * unfolded value or logical value of the attribute.  The folded
   * value of the attribute includes the line breaks.
   * <p>
   * attributeValue :
   *           (<attributeValueChar>|<line><space>)+(<attributeValueChar>|<line>)
   */
  private AttributeValue parseValue() throws IOException {
    int valueStart = currentIndex;
    StringBuffer foldedBuffer = new StringBuffer();
    StringBuffer unfoldedBuffer = new StringBuffer();
    StringBuffer eolBuffer = new StringBuffer();
    int valueEnd;

    while (currentChar >= 0 && currentChar != '\r' && currentChar != '\n') {
      foldedBuffer.append((char)currentChar);
      unfoldedBuffer.append((char)currentChar);
      readNextChar();
    }

    // This is a length, not an offset, taken before the line break, so the value never spans
    // trailing breaks.
    valueEnd = currentIndex - valueStart;
    skipEndOfLine(eolBuffer);
    // On a continuation, the line break goes into the folded value only. The leading space or tab
    // is left unconsumed by skipEndOfLine, and is added here to the folded value only.
    while (lineType == CONTINUATION_LINE_TYPE) {
      foldedBuffer.append(eolBuffer.toString());
      // Cleared so each break is added once.
      eolBuffer.setLength(0);
      foldedBuffer.append((char)currentChar);
      readNextChar();
      while (currentChar >= 0 && currentChar != '\r' && currentChar != '\n') {
        foldedBuffer.append((char)currentChar);
        unfoldedBuffer.append((char)currentChar);
        readNextChar();
      }
      valueEnd = currentIndex - valueStart;
      // The break after the last line stays in eolBuffer and is dropped, so neither value ends
      // with a line break.
      skipEndOfLine(eolBuffer);
    }

    return new AttributeValue(valueStart, valueEnd, foldedBuffer.toString(), unfoldedBuffer.toString());
  }

  private void skipWhitespace() throws IOException {
    // indexOf(-1) answers -1, so end of input stops the loop.
    while (WHITE_SPACE.indexOf(currentChar) >= 0) {
      readNextChar();
    }
  }

  /**
   * Consumes one break (\r\n, \r or \n), then classifies the next line. Further breaks mean blank
   * lines, which are all consumed and mark a section start. A line holding only spaces counts as a
   * continuation, not as blank.
   */
  private void skipEndOfLine(StringBuffer buffer) throws IOException {
    if (currentChar == '\r') {
      buffer.append((char)currentChar);
      readNextChar();
      if (currentChar == '\n') {
        buffer.append((char)currentChar);
        readNextChar();
      }
    } else if (currentChar == '\n') {
      buffer.append((char)currentChar);
      readNextChar();
    }
    if (currentChar == '\r' || currentChar == '\n') {
      while (currentChar == '\r' || currentChar == '\n') {
        buffer.append((char)currentChar);
        readNextChar();
      }
      lineType = SECTION_START_LINE_TYPE;
    } else if (WHITE_SPACE.indexOf(currentChar) >= 0) {
      lineType = CONTINUATION_LINE_TYPE;
    } else {
      // Also reached at end of input, where -1 ends the parse loop.
      lineType = ATTRIBUTE_LINE_TYPE;
    }
  }

  private void skipNameValueSeparator() throws IOException {
    skipWhitespace();
    // The colon is optional; without it the value starts after the whitespace that follows the
    // name.
    if (currentChar == ':') {
      readNextChar();
    }
    skipWhitespace();
  }

  private void readNextChar() throws IOException {
    currentChar = reader.read();
    // Advances even when read answers -1, so after the last character the index is one past it.
    ++currentIndex;
  }
}
