package com.lanrivia.jlib.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * A collection of utilities for checking the names of Java elements to ensure
 * they are valid for the Java language.
 */
public final class JavaSpec extends JLibUtils {
    /**
     * Both parts are checked with '$' allowed, and typeName may be a primitive name or end in "[]"
     * pairs, since isTypeName accepts those. ("java.util", "List") gives "java.util.List"; ("",
     * "List") gives just "List".
     */
    public static final String makeQualifiedName(String packageName, String typeName) {
        checkParameter("packageName", isPackageName(packageName, true));
        checkParameter("typeName", isTypeName(typeName, true));
        return packageName.equals("") ? typeName : new StringBuffer(packageName).append('.').append(typeName).toString();
    }

    /**
     * Splits off the qualified part of a name (ie. everything up to the last '.' not inclusive of it) <p>
     * If there is no '.' then the qualified part is "".
     *
     * @param  text  The name to extract the qualified part from
     * @return The qualified part of the passed in string
     */
    public static final String getQualifiedPartOf(String text) {
        // A null text throws NullPointerException here. "a.b.C" gives "a.b"; "C" and ".C" both
        // give "".
        int index= text.lastIndexOf('.');
        return index <= 0 ? "" : text.substring(0, index);
    }

    /**
     * Splits off the unqualified part of the name (ie. everything after the last '.' not inclusive of it) <p>
     * If there is no '.' then the unqualified part is the entire name, and if the
     * last character is a '.', then unqualified part (and the return value) is the "" string (not null).
     *
     * @param  text  The name to extract the unqualified part from
     * @return The unqualified part of the passed in string
     */
    public static final String getUnqualifiedPartOf(String text) {
        // "a.b.C" gives "C", "C" gives "C" and "a.b." gives "".
        int index= text.lastIndexOf('.');
        return index < 0 ? text : text.substring(index + 1);
    }

    /**
     * Returns true if the name is a valid unqualified package or type name,
     * but not if it is a primitive type name.
     * @param text The string to test
     * @param canIncludeDollarSign true if you want dollar sign '$' to be considered a valid characers.
     * @return true if the name is a valid unqualified package or type name (but not a primitive type name)
     */
    public static final boolean isUnqualifiedPackageAndTypeName(String text, boolean canIncludeDollarSign) {
        return isIdentifier(text, canIncludeDollarSign);
    }

    /**
     * Returns true if the name is a valid this, super or Java identifier.
     * @param text The string to test
     * @param canIncludeDollarSign true if you want dollar sign '$' to be considered a valid character.
     * @return true if text is a valid this, super, or identifier.
     */
    public static final boolean isUnboundName(String text, boolean canIncludeDollarSign) {
        // "this" and "super" are in keywordSet, so isIdentifier rejects them; they are accepted
        // here by name instead.
        if (text != null &&
            (text.equals("this") ||
             text.equals("super") ||
             isIdentifier(text, canIncludeDollarSign)
            )
           )
        {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the name is a valid this, super, Java identifier,
     * or primitive type name.
     * @param text The string to test
     * @param canIncludeDollarSign true if you want dollar sign '$' to be considered a valid characer.
     * @return true if text is a valid this, super, identifier or primitive type name
     */
    public static final boolean isPrimitiveTypeOrUnboundName(String text, boolean canIncludeDollarSign) {
        if (isUnboundName(text, canIncludeDollarSign) || isPrimitiveTypeName(text)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if <code>text</code> is a valid Java method name.
     * @param text The string to test
     * @param canIncludeDollarSign true if you want dollar sign '$' to be considered a valid characer.
     * @return true if text is a valid method name.
     */
    public static final boolean isMethodName(String text, boolean canIncludeDollarSign) {
        return isIdentifier(text, canIncludeDollarSign);
    }

    /**
     * Returns true if <code>text</code> is a valid Java identifier.
     * @param text The string to test
     * @param canIncludeDollarSign true if you want dollar sign '$' to be considered a valid character.
     * @return true if text is a valid identifier.
     */
    public static final boolean isIdentifier(String text, boolean canIncludeDollarSign) {
        // The character rules come first and the keyword set is checked second, so "class" passes
        // the first test and fails the second.
        if (text != null &&
            isKeywordOrIdentifier(text, canIncludeDollarSign) &&
            !isKeyword                   (text)
           )
        {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks only text[start, start+len), which lets isReferenceName test each dotted segment
     * without taking substrings of its own.
     */
    private static final boolean isIdentifier(String text, int start, int len, boolean canIncludeDollarSign) {
        if (isKeywordOrIdentifier(text, start, len, canIncludeDollarSign) && !isKeyword(text, start, len)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if <code>text</code> is a valid Java identifier or keyword.
     * @param text The string to test
     * @param canIncludeDollarSign true if you want dollar sign '$' to be considered a valid characer.
     * @return true if text is a valid identifier or keyword.
     */
    public static final boolean isKeywordOrIdentifier(String text, boolean canIncludeDollarSign) {
        if (text != null && isKeywordOrIdentifier(text, 0, text.length(), canIncludeDollarSign)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An empty range (len 0 or less) is never valid. Otherwise the first character must be a
     * leading character and every later one an identifier character.
     */
    private static final boolean isKeywordOrIdentifier(String text, int start, int len, boolean canIncludeDollarSign) {
        if (len > 0 && isIdentifierLeadingChar(text.charAt(start), canIncludeDollarSign)) {
            int end= start + len;
            for (int stop= start + 1; stop < end; stop++) {
                if (!isIdentifierChar(text.charAt(stop), canIncludeDollarSign)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a (possibly empty) Java keyword or identifier derived from the given String
     * by dropping the characters that are not valid at their position.<br>
     * The return value is not quaranteed to be unique for every input string.  
     */
    public static final String getValidKeywordOrIdentifier(String string, boolean canIncludeDollarSign) {
        if (string == null)
            return null;
        else
            return getValidKeywordOrIdentifier(string, 0, string.length(), canIncludeDollarSign);
    }

    /**
     * Characters before the first valid leading character are skipped. After it, only the invalid
     * ones are dropped. "9a-b" gives "ab", "123" gives "" and "1int" gives the keyword "int".
     */
    private static final String getValidKeywordOrIdentifier(String string, int start, int len, boolean canIncludeDollarSign) {
        StringBuffer buffer = new StringBuffer();
        if (len > 0) {
            int end = start + len;
            while (start < end && !isIdentifierLeadingChar(string.charAt(start), canIncludeDollarSign))
                start++;
            if (start < end)
                buffer.append(string.charAt(start));
            for (int stop = start + 1; stop < end; stop++) {
                if (isIdentifierChar(string.charAt(stop), canIncludeDollarSign)) {
                    buffer.append(string.charAt(stop));
                }
            }
        }
        return buffer.toString();
    }

    public static final boolean isIdentifierLeadingChar(char ch, boolean canIncludeDollarSign) {
        // Character.isJavaIdentifierStart accepts '$', so the flag is the only thing that can
        // exclude it.
        if (Character.isJavaIdentifierStart(ch) && (canIncludeDollarSign || ch != '$')) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isIdentifierChar(char ch, boolean canIncludeDollarSign) {
        // Same '$' rule as isIdentifierLeadingChar, applied to characters after the first.
        if (Character.isJavaIdentifierPart(ch) && (canIncludeDollarSign || ch != '$')) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if <code>text</code> is a Java keyword.
     * @param text The string to test
     * @return true if text is a java keyword.
     */
    public static final boolean isKeyword(String text) {
        return keywordSet.contains(text);
    }

    public static final boolean isKeyword(String text, int start, int len) {
        // Without this guard, a negative len would make substring throw.
        if (len <= 0) {
            return false;
        } else {
            return keywordSet.contains(text.substring(start, start + len));
        }
    }

    /**
     * The primitive type names, "this" and "super" are all in this set too, so none of them count
     * as identifiers.
     */
    private static final String[] keywordArray= {
            "abstract",
            "assert",
            "boolean",
            "break",
            "byte",
            "case",
            "catch",
            "char",
            "class",
            "const",
            "continue",
            "default",
            "do",
            "double",
            "else",
            "enum",
            "extends",
            "final",
            "finally",
            "float",
            "for",
            "goto",
            "if",
            "implements",
            "import",
            "instanceof",
            "int",
            "interface",
            "long",
            "native",
            "new",
            "package",
            "private",
            "protected",
            "public",
            "return",
            "short",
            "static",
            "strictfp",
            "super",
            "switch",
            "synchronized",
            "this",
            "throw",
            "throws",
            "transient",
            "try",
            "void",
            "volatile",
            "while"
    };

    /**
     * Static fields are initialized in source order, so keywordArray must stay above this line or
     * Arrays.asList gets null.
     */
    private static final List keywordList = Arrays.asList(keywordArray);

    private static final HashSet keywordSet = new HashSet(keywordList);

    /**
     * Returns true if <code>text</code> is a valid package name
     * @param text The string to test
     * @param canIncludeDollarSign true if you want dollar sign '$' to be considered a valid character.
     * @return false if text is not a valid packagename.
     */

    public static final boolean isPackageName(String text, boolean canIncludeDollarSign) {
        // "" counts as a valid package name, the default package, so makeQualifiedName can accept
        // it.
        if (text == null) {
            return false;
        } else if (text.length() == 0) {
            return true;
        } else {
            // Unlike type names, trailing "[]" pairs are not stripped here, so "a.b[]" is not a
            // package name.
            return isReferenceName(text, text.length(), canIncludeDollarSign);
        }
    }

    public static boolean isJDKPackageName(String text) {

        // "java.util" and "javax.swing" match. "java" on its own and "javafx.scene" do not.
        if (text != null && text.startsWith("java") && (text.startsWith("java.") || text.startsWith("javax."))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the passed in String is a type name for a primitive
     * or reference type.
     * @param text Java type name when used outside of generic types.
     * @param canIncludeDollarSign true if you want dollar sign $ to be considered a valid characer.
     * @return true if the passed in String is a type name for a primitive or reference type.
     */

    public static final boolean isTypeName(String text, boolean canIncludeDollarSign) {
        // "int[]" fails both tests: it is not in the primitive set, and "int" is a keyword.
        // "String[][]" passes.
        if (isPrimitiveTypeName(text) || isReferenceTypeName(text, canIncludeDollarSign)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if <code>text</code> is a valid Java field name.
     * @param text The string to test
     * @param canIncludeDollarSign true if you want dollar sign '$' to be considered a valid character.
     * @return true if text is a valid field name.
     */
    public static final boolean isFieldName(String text, boolean canIncludeDollarSign) {
        return isIdentifier(text, canIncludeDollarSign);
    }

    /**
     * Returns true if <code>text</code> is a valid Java local variable or field name.
     * @param text The string to test
     * @param canIncludeDollarSign true if you want dollar sign '$' to be considered a valid characer.
     * @return true if text is a valid local variable or field name.
     */
    public static final boolean isLocalVariableAndFieldName(String text, boolean canIncludeDollarSign) {
        return isIdentifier(text, canIncludeDollarSign);
    }

    /**
     * Returns true if <code>text</code> is a valid Java non-primitive type name that doesn't have a package name.
     * @param text The string to test
     * @param canIncludeDollarSign true if you want dollar sign '$' to be considered a valid characer.
     * @return true if text is a valid unqualified non-primitive type name.
     */
    public static final boolean isUnqualifiedNonPrimitiveTypeName(String text, boolean canIncludeDollarSign) {
        return isIdentifier(text, canIncludeDollarSign);
    }

    /**
     * Returns true if <code>text</code> is a valid Java primitive or unqualified reference type name (but not array).
     * @param text The string to test
     * @param canIncludeDollarSign true if you want dollar sign '$' to be considered a valid characer.
     * @return true if text is a valid unqualified type name.
     */
    public static final boolean isUnqualifiedTypeName(String text, boolean canIncludeDollarSign) {
        // A dot or "[]" anywhere in the text makes this false.
        if (isPrimitiveTypeName(text) || isIdentifier(text, canIncludeDollarSign)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method returns true if a string is a legal Java
     * type name componenet (as used to specify generic types)<p>
     * NOTE : It does not except array of primitive types.<p>
     *    There is not a predefined set of types that are
     *    valid for this method.
     *
     * @param text Java type name when used outside of generic types.
     * @param canIncludeDollarSign true if you want dollar sign $ to be considered a valid characer.
     * @return true if text is a valid type instnace name.
     */

    public static final boolean isReferenceTypeName(String text, boolean canIncludeDollarSign) {
        // "a.B[][]" is checked as "a.B". "[]" on its own strips to length 0 and fails.
        if (text == null) {
            return false;
        } else {
            int len= text.length();
            // strip trailing "[]" pairs
            while (len > 1 && text.charAt(len- 1) == ']' && text.charAt(len- 2) == '[') {
                len -= 2;
            }
            return isReferenceName(text, len, canIncludeDollarSign);
        }
    }

    /**
     * Splits text[0, len) at each '.'. A leading, doubled or trailing dot yields an empty or
     * unterminated segment, so the result is false. For "a.b", start ends at 4, which is past len
     * 3, so it is true.
     */
    private static final boolean isReferenceName(String text, int len, boolean canIncludeDollarSign) {
        int start= 0;
        int stop= 0;
        while (start < len) {
            stop= start;
            while (stop < len && text.charAt(stop) != '.') {
                stop++;
            }

            if (isIdentifier(text, start, stop- start, canIncludeDollarSign)) {
                start= stop + 1;
            } else {
                return false;
            }
        }
        // start only passes len when the last segment was not followed by a '.'
        if (start > len) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if <code>text</code> is a valid Java primitive type name.
     */
    public static final boolean isPrimitiveTypeName(String text) {
        // "void" is in this set, so it counts as a primitive type name everywhere in this class.
        if (text != null && primitiveTypeNameSet.contains(text)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Like keywordArray, this must stay above the list and set built from it.
     */
    private static final String[] primitiveTypeNameArray = {
            "boolean",
            "byte",
            "char",
            "double",
            "float",
            "int",
            "long",
            "short",
            "void"
    };

    private static final List primitiveTypeNameList = Arrays.asList(primitiveTypeNameArray);

    private static final HashSet primitiveTypeNameSet = new HashSet(primitiveTypeNameList);

    // Prevent instantiation
    private JavaSpec() {}
}
