package com.lanrivia.assist.eclipse.junit.editor.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.ITextContentDescriber;

/**
 * Determines if source text represents a JUnit 3.x or JUnit 4.0 source file.
 * 
 * @see ITextContentDescriber
 * 
 */
public class TestCaseSourceDescriber implements ITextContentDescriber {

    /** Default JUnit framework package name */
    private static final String JUNIT_PACKAGE = "junit.framework";

    /** JUnit framework package length */
    private static final int JUNIT_PACKAGE_LENGTH = JUNIT_PACKAGE.length();

    /** JUnit framework import and keyword 'import' */
    private static final String KEYWORD_IMPORT = "import";

    /** JUnit framework 'import' keyword length */
    private static final int KEYWORD_IMPORT_LENGTH = KEYWORD_IMPORT.length();

    /** JUnit framework TestCase class */
    private static final String JUNIT_CLASS = "TestCase";

    /** Keyword 'extends' */
    private static final String KEYWORD_EXTENDS = "extends";

    /** Keyword 'extends' length */
    private static final int KEYWORD_EXTENDS_LENGTH = KEYWORD_EXTENDS.length();

    /** JUnit 4.0 test annotation */
    private static final String TEST_ANNOTATION = "@Test";

    /**
     * Determines if the specified source string represents a JUnit 3.x source
     * file.
     * 
     * @param source source string to inspect
     * @return true if the specified source string represents a JUnit 3.x
     *         source file, otherwise false
     */
    private static boolean isJUnit3Source(final String source) {
        // Only the first occurrence is checked, and text inside comments or strings also counts.
        int indexJUnitPackage = source.indexOf(JUNIT_PACKAGE);

        if (indexJUnitPackage < 0) {
            return false;
        }

        // Finds the nearest "import" before the package name. Only whitespace may separate the
        // two.
        int indexImportStmt = source.lastIndexOf(KEYWORD_IMPORT, indexJUnitPackage);

        if (indexImportStmt >= 0
            && isWhitespace(source, indexImportStmt + KEYWORD_IMPORT_LENGTH, indexJUnitPackage)) {

            // Only the first "TestCase" after the package position is checked, e.g. "import
            // junit.framework.*; class A extends TestCase" matches.
            int indexTestCase = source.indexOf(JUNIT_CLASS, indexJUnitPackage);

            if (indexTestCase < 0) {
                return false;
            }

            // Only whitespace may lie between the nearest preceding "extends" and "TestCase".
            int indexExtends = source.lastIndexOf(KEYWORD_EXTENDS, indexTestCase);

            if (indexExtends >= 0
                && isWhitespace(source, indexExtends + KEYWORD_EXTENDS_LENGTH, indexTestCase)) {
                return true;
            }

        } else if (source.startsWith("." + JUNIT_CLASS, indexJUnitPackage + JUNIT_PACKAGE_LENGTH)) {
            int indexExtends = source.lastIndexOf(KEYWORD_EXTENDS, indexJUnitPackage);

            if (indexExtends >= 0
                && isWhitespace(source, indexExtends + KEYWORD_EXTENDS_LENGTH, indexJUnitPackage)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines if the specified source string represents a JUnit 4.0 source
     * file.
     * 
     * @param source source string to inspect
     * @return true if the specified source string represents a JUnit 4.0
     *         source file, otherwise false
     */
    private static boolean isJUnit4Source(final String source) {
        // Any "@Test" substring counts, including one in a comment or a longer annotation name.
        if (source.indexOf(TEST_ANNOTATION) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Determines if the specified region of the string contains only white
     * space.
     * 
     * @param string inspected segment
     * @param start start index
     * @param end end index
     */
    private static boolean isWhitespace(final String string, final int start,
        final int end) {
        // An empty range, where start is greater than or equal to end, returns true.
        for (int i = start; i < end; ++i) {
            if (!Character.isWhitespace(string.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * {@inheritDoc} <br>
     * This type of describer does not support any options.
     */
    public QualifiedName[] getSupportedOptions() {
        // Returning null means no options are supported.
        return null;
    }

    /** {@inheritDoc} */
    public int describe(final Reader contents, final IContentDescription description)
        throws IOException {
        // The whole content is read into memory before matching.
        final String source = toString(contents);
        if (isJUnit3Source(source) || isJUnit4Source(source)) {
            return VALID;
        }
        // 0 is the value of IContentDescriber.INVALID.
        return 0;
    }

    /** {@inheritDoc} */
    public int describe(final InputStream contents, final IContentDescription description)
        throws IOException {
        final String source = toString(contents);
        if (isJUnit3Source(source) || isJUnit4Source(source)) {
            return VALID;
        }
        return 0;
    }

    /**
     * Returns the contents of the specified stream as a string.
     * 
     * @param input contents stream
     * @return string representation of the input stream
     * @throws IOException if an error occurs
     */
    public static String toString(final InputStream input) throws IOException {
        StringWriter sw = new StringWriter();
        copy(input, sw);
        return sw.toString();
    }

    /**
     * Returns the contents of the specified reader as a string.
     * 
     * @param input contents reader
     * @return string representation of the input reader
     * @throws IOException if an error occurs
     */
    public static String toString(final Reader input) throws IOException {
        StringWriter sw = new StringWriter();
        copy(input, sw);
        return sw.toString();
    }

    /**
     * Copies the contents of the specified stream to a writer.
     * 
     * @param input contents reader
     * @param output reader output
     * @throws IOException if an error occurs
     */
    public static void copy(final InputStream input, final Writer output)
        throws IOException {
        // The stream is decoded with the platform default charset.
        InputStreamReader in = new InputStreamReader(input);
        copy(in, output);
    }

    /**
     * Copies the contents of the specified reader to a writer.
     * 
     * @param input contents reader
     * @param output reader output
     * @throws IOException if an error occurs
     */
    public static int copy(final Reader input, final Writer output)
        throws IOException {
        // 4096 characters per read. The returned count is in characters, not bytes.
        final int DEFAULT_BUFFER_SIZE = 1024 * 4;
        char[] buffer = new char[DEFAULT_BUFFER_SIZE];
        int count = 0;
        int n = 0;
        // read returns -1 at end of input. Neither the reader nor the writer is closed here.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
}
