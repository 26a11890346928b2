/*
 * Turns a Java-style regular expression string into a RegularExpression tree by recursive descent,
 * with one method for each grammar rule noted above it. parsePattern makes a fresh parser for each
 * string, and the descent runs from alternation through concatenation, quantifiers, groups and
 * single atoms down to bracketed sets built as IntegerValueSet values. Every method reads and
 * advances one shared cursor. The methods also share a quote-mode flag, set by "\Q" and cleared by
 * "\E", and a list of finished capture groups that back-references index into. Names used by
 * "\p{...}" resolve through a static map built once and a static cache of Unicode-block
 * expressions filled as names appear.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

import com.lanrivia.eclipse.analysis.dataflow.util.UnicodeBlockUtilities;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Instances are single-use: the constructor is private and the state fields start at the beginning
 * of the pattern, with no groups and quote mode off, so each parse gets its own object from
 * parsePattern.
 */
public class RegularExpressionParser {

    /**
     * Index of the next unconsumed character; each helper leaves it just past what it consumed, so
     * on return it points at the first character the caller must still handle.
     */
    private int currentIndex;
    private String pattern;
    private int patternLength;
    /**
     * True between "\Q" and "\E"; while set, parseCharacterClass makes each character a literal,
     * and the quantifier, group and alternation checks are skipped.
     */
    private boolean inQuotes = false;
    /**
     * CaptureGroup objects in the order their bodies finish parsing; a back-reference number n
     * refers to entry n - 1 of this list.
     */
    private ArrayList captureGroups = new ArrayList();

    private RegularExpressionParser(String patternString) {
        pattern = patternString;
        patternLength = patternString.length();
        currentIndex = 0;
    }

    /**
     * An empty string yields NullExpression.DEFAULT; any syntax error surfaces as a ParseException
     * whose offset is the cursor position at the failure.
     */
    public static RegularExpression parsePattern(String patternString)
            throws ParseException {
        RegularExpressionParser parser = new RegularExpressionParser(
                patternString);
        return parser.parseRegularExpression();
    }

    /*
     * regular_expression := concatenation_expression | concatenation_expression
     * '|' regular_expression
     */
    private RegularExpression parseRegularExpression() throws ParseException {
        // Only an empty remainder of the pattern lands here; an empty body right before ')' is
        // handled by parseConcatenationExpression instead.
        if (currentIndex >= patternLength) {
            return NullExpression.DEFAULT;
        }
        try {
            // Alternatives fold to the left, so "a|b|c" becomes (a alternateWith b) alternateWith
            // c.
            RegularExpression foundRegularExpression = parseConcatenationExpression();
            while (currentIndex < patternLength) {
                char currentChar = pattern.charAt(currentIndex);
                if (currentChar == '|') {
                    currentIndex++;
                    RegularExpression rightSide = parseConcatenationExpression();
                    foundRegularExpression = foundRegularExpression
                            .alternateWith(rightSide);
                } else {
                    // Any other character stops the loop unconsumed, so an enclosing
                    // parseCapturingGroup can check it as the closing ')'.
                    return foundRegularExpression;
                }
            }
            return foundRegularExpression;
        } catch (ParseException e) {
            throw e;
        } catch (Throwable t) {
            // Helpers call pattern.charAt without bounds checks, so running past the end throws
            // StringIndexOutOfBoundsException. That exception is turned into a ParseException at
            // the current index. A ParseException from a nested group is rethrown unchanged, so
            // its own message and position are kept. For example, "(ab" fails with
            // "Unexpected end of input".
            throw new ParseException("Unexpected end of input", currentIndex);
        }
    }

    /*
     * concatenation_expression := quantified_expression |
     * quantified_expression concatenation_expression
     */
    private RegularExpression parseConcatenationExpression()
            throws ParseException {
        // An empty branch or group body ends at once.
        if (currentIndex >= patternLength || pattern.charAt(currentIndex) == '|'
                || pattern.charAt(currentIndex) == ')') {
            // For example, the middle branch of "a||b" and the body of "()" both come back as
            // NullExpression.DEFAULT.
            return NullExpression.DEFAULT;
        }
        // Items fold to the left, so "abc" becomes (a concatenateWith b) concatenateWith c.
        RegularExpression foundExpression = parseQuantifiedExpression();
        if (currentIndex >= patternLength) {
            return foundExpression;
        }
        char currentChar = pattern.charAt(currentIndex);
        // Outside quotes, stops without consuming '|' or ')', because those belong to the
        // alternation or group level above.
        while (inQuotes || (currentChar != '|' && currentChar != ')')) {
            // Every path through parseQuantifiedExpression consumes at least one character or
            // throws, which keeps this loop finite.
            RegularExpression rightSide = parseQuantifiedExpression();
            foundExpression = foundExpression.concatenateWith(rightSide);
            if (currentIndex >= patternLength) {
                return foundExpression;
            }
            currentChar = pattern.charAt(currentIndex);
        }
        return foundExpression;
    }

    /*
     * quantified_expression := capturing_group | capturing_group x quantifier
     * 
     * quantifier := '?' | '*' | '+' | '{' n '}' | '{' n ',' '}' | '{' n ',' m
     * '}'
     */
    private RegularExpression parseQuantifiedExpression()
            throws ParseException {
        // A quantifier binds only to the single atom just parsed, so "ab*" repeats only b. A
        // quantifier character with nothing before it, as in "*a", never reaches this check and
        // parseCharacterClass takes it as a literal '*'.
        RegularExpression quantifiedExpression = parseCapturingGroup();
        // In quote mode nothing is a quantifier, so "\Qa*\E" yields the literals a and '*'.
        if (currentIndex >= patternLength || inQuotes) {
            return quantifiedExpression;
        }
        int minimum;
        int maximum;
        char currentChar = pattern.charAt(currentIndex);
        if (currentChar == '?') {
            currentIndex++;
            minimum = 0;
            maximum = 1;
        } else if (currentChar == '*') {
            currentIndex++;
            minimum = 0;
            // A maximum of -1 stands for no upper bound; it is used here and for "{n,}".
            maximum = -1;
        } else if (currentChar == '+') {
            currentIndex++;
            minimum = 1;
            maximum = -1;
        } else if (currentChar == '{') {
            currentIndex++;
            // "{3}" gives minimum 3 and maximum 3, "{2,}" gives 2 and -1, and "{2,5}" gives 2 and
            // 5.
            minimum = parseInteger();
            currentChar = pattern.charAt(currentIndex);
            if (currentChar == ',') {
                currentIndex++;
                currentChar = pattern.charAt(currentIndex);
                if (currentChar != '}') {
                    maximum = parseInteger();
                } else {
                    maximum = -1;
                }
            } else {
                maximum = minimum;
            }
            currentChar = pattern.charAt(currentIndex);
            // After one or two integers only '}' may follow, so "a{2x}" fails with "Expected }" at
            // the x.
            if (currentChar != '}') {
                throw new ParseException("Expected }", currentIndex);
            }
            currentIndex++;
        } else {
            return quantifiedExpression;
        }
        // At the end of the pattern no mode suffix can follow, so the quantifier is greedy.
        if (currentIndex >= patternLength) {
            return new QuantifiedExpression(quantifiedExpression, minimum,
                    maximum, 0);
        }
        currentChar = pattern.charAt(currentIndex);
        // 0 = greedy, 1 = reluctant, 2 = possessive
        int mode = 0;
        // Only one suffix character is examined, so "a+?" is reluctant and "a*+" is possessive.
        if (currentChar == '?') {
            mode = 1;
            currentIndex++;
        } else if (currentChar == '+') {
            mode = 2;
            currentIndex++;
        }
        return new QuantifiedExpression(quantifiedExpression, minimum,
                maximum, mode);
    }

    /**
     * Parse a nonnegative integer.
     */
    private int parseInteger() throws ParseException {
        // The number must start with a digit, and digits are read up to the first non-digit, which
        // is left unconsumed. "{12}" gives 1, then 1*10+2 = 12, stopping at '}'. A pattern that
        // ends inside the digits reads past the end and becomes "Unexpected end of input" in
        // parseRegularExpression.
        char currentChar = pattern.charAt(currentIndex);
        if (!Character.isDigit(currentChar)) {
            throw new ParseException("Expected digit", currentIndex);
        }
        int value = Character.digit(currentChar, 10);
        currentIndex++;
        currentChar = pattern.charAt(currentIndex);
        while (Character.isDigit(currentChar)) {
            value = value * 10 + Character.digit(currentChar, 10);
            currentIndex++;
            currentChar = pattern.charAt(currentIndex);
        }
        return value;
    }

    /*
     * capturing_group := character_class | '(' special_construct ')'
     */
    private RegularExpression parseCapturingGroup() throws ParseException {
        // A '(' inside quotes is a literal and is passed on to parseCharacterClass.
        char currentChar = pattern.charAt(currentIndex);
        if (currentChar != '(' || inQuotes) {
            return parseCharacterClass();
        }
        currentIndex++;
        RegularExpression capturedExpression;
        currentChar = pattern.charAt(currentIndex);
        // Constructs that start with "(?" are never added to captureGroups, so back-reference
        // numbers count plain groups only.
        if (currentChar == '?') {
            currentIndex++;
            capturedExpression = parseSpecialConstruct();
        } else {
            // The group is appended only after its body is parsed, so a back-reference in its own
            // body cannot use it; "(a\1)" with no earlier group fails with "Invalid back
            // reference".
            CaptureGroup newCaptureGroup = new CaptureGroup(
                    parseRegularExpression());
            captureGroups.add(newCaptureGroup);
            capturedExpression = newCaptureGroup;
        }
        // Both branches stop without consuming the ')', so it is checked and consumed here for
        // every kind of group.
        currentChar = pattern.charAt(currentIndex);
        if (currentChar != ')') {
            throw new ParseException("Expected )", currentIndex);
        }
        currentIndex++;
        return capturedExpression;
    }

    /*
     * special_construct := lookaround | more_flags ':' regular_expression | '<'
     * lookbehind
     */
    private RegularExpression parseSpecialConstruct() throws ParseException {
        // Lookahead "(?=" and "(?!", atomic "(?>" and non-capturing "(?:" all return just the
        // parsed body; nothing records which kind of construct it was.
        char currentChar = pattern.charAt(currentIndex);
        if (currentChar == '=' || currentChar == '!' || currentChar == '>'
                || currentChar == ':') {
            currentIndex++;
            return parseRegularExpression();
        }
        // "(?<=" and "(?<!" are handled the same way; any other character after '<', as in
        // "(?<name>x)", fails with "Expected = or !".
        if (currentChar == '<') {
            currentIndex++;
            currentChar = pattern.charAt(currentIndex);
            if ((currentChar != '=') && (currentChar != '!')) {
                throw new ParseException("Expected = or !", currentIndex);
            }
            currentIndex++;
            return parseRegularExpression();
        }
        // Inline flags such as "(?i-m:" are consumed and discarded, and a ':' or the closing ')'
        // must follow them.
        parseFlags();
        currentChar = pattern.charAt(currentIndex);
        // "(?i)" yields NullExpression.DEFAULT, and parseCapturingGroup then consumes the ')';
        // "(?i:ab)" returns the parsed ab. An unknown flag such as "(?z)" consumes nothing and
        // fails with "Expected :".
        if (currentChar == ')') {
            return NullExpression.DEFAULT;
        }
        if (currentChar != ':') {
            throw new ParseException("Expected :", currentIndex);
        }
        currentIndex++;
        return parseRegularExpression();
    }

    /*
     * more_flags := list_flags | list_flags '-' list_flags
     */
    private void parseFlags() throws ParseException {
        // For "(?is-m:", the first list consumes i and s, the '-' is consumed, and the second list
        // consumes m, leaving ':'. Either list may be empty, so "(?-i)" is accepted.
        parseFlagList();
        char currentChar = pattern.charAt(currentIndex);
        if (currentChar == '-') {
            currentIndex++;
            parseFlagList();
        }
    }

    /*
     * list_flags := empty or list_flag
     */
    private void parseFlagList() throws ParseException {
        // Only the six letters i, d, m, s, u and x are taken, in any order and with repeats; the
        // loop stops at the first other character without consuming it.
        char currentChar = pattern.charAt(currentIndex);
        while ((currentChar == 'i') || (currentChar == 'd')
                || (currentChar == 'm') || (currentChar == 's')
                || (currentChar == 'u') || (currentChar == 'x')) {
            currentIndex++;
            currentChar = pattern.charAt(currentIndex);
        }
    }

    /*
     * character_class := '[' character_class_in_character_class ']' |
     * character_class_not_close_square_brace
     */
    private RegularExpression parseCharacterClass() throws ParseException {
        char currentChar = pattern.charAt(currentIndex);
        // The "\E" test comes before anything else, so "\Qa|b\E" gives the literals a, '|' and b,
        // then NullExpression for "\E". "\Q\n\E" gives a backslash and an 'n', not a newline.
        if (inQuotes) {
            if (pattern.startsWith("\\E", currentIndex)) {
                inQuotes = false;
                currentIndex += 2;
                return NullExpression.DEFAULT;
            } else {
                currentIndex++;
                return new SingleCharacterExpression(currentChar);
            }
        } else {
            // Non-Quoted processing
            if (currentChar == '.') {
                currentIndex++;
                return CharacterClassExpression.ANY;
            } else if (currentChar == '\\') {
                currentIndex++;
                return parseEscapedCharacterClass();
            } else if (currentChar == '^') {
                currentIndex++;
                return new MatchLineStartExpression();
            } else if (currentChar == '$') {
                currentIndex++;
                return new MatchLineEndExpression();
            } else if (currentChar == '[') {
                // The cursor is still on the '['; parseCharInCharacterClass consumes it.
                return parseExplicitCharacterClass();
            } else {
                currentIndex++;
                return new SingleCharacterExpression(currentChar);
            }
        }
    }

    /*
     * escaped_character_class := 'digits' | character_literal | '\Q' QUOTE_MODE
     * character_literal
     */
    private RegularExpression parseEscapedCharacterClass()
            throws ParseException {
        // A backslash that ends the pattern is a literal backslash.
        if (currentIndex >= patternLength) {
            return new SingleCharacterExpression('\\');
        }
        char currentChar = pattern.charAt(currentIndex);
        if (currentChar == '\\') {
            currentIndex++;
            return new SingleCharacterExpression('\\');
        }
        // '0' is tested before the general digit case, so "\0..." is always octal and never a
        // back-reference.
        if (currentChar == '0') {
            currentIndex++;
            return new SingleCharacterExpression(parseOctalChar());
        }
        // "\x41" gives 4*16+1 = 65.
        if (currentChar == 'x') {
            currentIndex++;
            return new SingleCharacterExpression(parseHexChar());
        }
        if (currentChar == 'u') {
            currentIndex++;
            return new SingleCharacterExpression(parseUnicodeChar());
        }
        if (currentChar == 't') {
            currentIndex++;
            return new SingleCharacterExpression('\t');
        }
        if (currentChar == 'n') {
            currentIndex++;
            return new SingleCharacterExpression('\n');
        }
        if (currentChar == 'r') {
            currentIndex++;
            return new SingleCharacterExpression('\r');
        }
        if (currentChar == 'f') {
            currentIndex++;
            return new SingleCharacterExpression('\f');
        }
        // '\007' and '\033' are Java octal character literals for bell and escape.
        if (currentChar == 'a') {
            currentIndex++;
            return new SingleCharacterExpression('\007');
        }
        if (currentChar == 'e') {
            currentIndex++;
            return new SingleCharacterExpression('\033');
        }
        // The result is the next character minus '@', e.g. "\cC" gives 3. A bare "\c" at the end
        // of the pattern is the letter c.
        if (currentChar == 'c') {
            currentIndex++;
            if (currentIndex >= patternLength) {
                return new SingleCharacterExpression('c');
            }
            currentChar = pattern.charAt(currentIndex);
            currentIndex++;
            return new SingleCharacterExpression(
                    (char) (currentChar - (char) ('@')));
        }
        if (currentChar == 'd') {
            currentIndex++;
            return CharacterClassExpression.DIGIT;
        }
        if (currentChar == 'D') {
            currentIndex++;
            return CharacterClassExpression.NON_DIGIT;
        }
        if (currentChar == 's') {
            currentIndex++;
            return CharacterClassExpression.WHITESPACE;
        }
        if (currentChar == 'S') {
            currentIndex++;
            return CharacterClassExpression.NON_WHITESPACE;
        }
        if (currentChar == 'w') {
            currentIndex++;
            return CharacterClassExpression.WORD;
        }
        if (currentChar == 'W') {
            currentIndex++;
            return CharacterClassExpression.NON_WORD;
        }
        if (currentChar == 'b') {
            // Zero-length expression; only the escape letter is consumed.
            currentIndex++;
            return new MatchWordBoundryExpression();
        }
        if (currentChar == 'B') {
            // Zero-length expression; only the escape letter is consumed.
            currentIndex++;
            return new MatchNonWordBoundryExpression();
        }
        if (currentChar == 'A') {
            // Zero-length expression; only the escape letter is consumed.
            currentIndex++;
            return new MatchInputStartExpression();
        }
        if (currentChar == 'G') {
            // Zero-length expression; only the escape letter is consumed.
            currentIndex++;
            return new MatchEndOfPreviousMatchExpression();
        }
        if (currentChar == 'Z') {
            // Zero-length expression; only the escape letter is consumed.
            currentIndex++;
            return new MatchInputNearEndExpression();
        }
        if (currentChar == 'z') {
            // Zero-length expression; only the escape letter is consumed.
            currentIndex++;
            return new MatchInputEndExpression();
        }
        // 'p' selects a named class and 'P' its negation, passed on as reversed.
        if (currentChar == 'p') {
            currentIndex++;
            return parsePosixCharacterClass(false);
        }
        if (currentChar == 'P') {
            currentIndex++;
            return parsePosixCharacterClass(true);
        }
        // Only the Q is consumed; from here parseCharacterClass treats each following character
        // literally until "\E".
        if (currentChar == 'Q') {
            currentIndex++;
            inQuotes = true;
            return NullExpression.DEFAULT;
        }
        // Remaining digits start a back-reference; the cursor stays on the first digit so
        // parseBackReference can read them all.
        if (Character.isDigit(currentChar)) {
            return parseBackReference();
        }
        // Any other escaped character stands for itself, so "\." is a literal '.' and "\(" a
        // literal '('.
        currentIndex++;
        return new SingleCharacterExpression(currentChar);
    }

    /*
     * Called from parseEscapedCharacterClass after the '\' and '0' have been
     * consumed.
     */
    private char parseOctalChar() {
        // Up to three octal digits are read. A third is taken only when the first is 0 to 3, which
        // keeps the value within octal 377 (255). "\0101" gives (1*8+0)*8+1 = 65. "\0477" stops
        // after "47" because 4 is above 3, giving 4*8+7 = 39, and the final 7 is parsed next as a
        // literal.
        char digit1 = pattern.charAt(currentIndex);
        currentIndex++;
        // Reaching the end or a non-octal character returns the digits read so far, so "\07" at
        // the end of the pattern gives 7.
        if (currentIndex >= patternLength) {
            return (char) (Character.digit(digit1, 8));
        }
        char digit2 = pattern.charAt(currentIndex);
        if ((digit2 < '0') || (digit2 > '7')) {
            return (char) (Character.digit(digit1, 8));
        }
        currentIndex++;
        if (currentIndex >= patternLength) {
            return (char) ((Character.digit(digit1, 8) * 8) + Character.digit(
                    digit2, 8));
        }
        if ((digit1 < '0') || (digit1 > '3')) {
            return (char) ((Character.digit(digit1, 8) * 8) + Character.digit(
                    digit2, 8));
        }
        char digit3 = pattern.charAt(currentIndex);
        if ((digit3 < '0') || (digit3 > '7')) {
            return (char) ((Character.digit(digit1, 8) * 8) + Character.digit(
                    digit2, 8));
        }
        currentIndex++;
        return (char) (((Character.digit(digit1, 8) * 8) + Character.digit(
                digit2, 8))
                * 8 + Character.digit(digit3, 8));
    }

    /*
     * Called from parseEscapedCharacterClass after the '\' and 'x' have been
     * consumed.
     */
    private char parseHexChar() {
        // Exactly two characters after "\x" are read, most significant first: "\x4A" gives 4*16+10
        // = 74.
        char digit1 = pattern.charAt(currentIndex);
        currentIndex++;
        char digit2 = pattern.charAt(currentIndex);
        currentIndex++;

        return (char) ((Character.digit(digit1, 16) * 16) + Character.digit(
                digit2, 16));
    }

    /*
     * Called from parseEscapedCharacterClass after the '\' and 'u' have been
     * consumed.
     */
    private char parseUnicodeChar() {
        char digit1 = pattern.charAt(currentIndex);
        currentIndex++;
        char digit2 = pattern.charAt(currentIndex);
        currentIndex++;
        char digit3 = pattern.charAt(currentIndex);
        currentIndex++;
        char digit4 = pattern.charAt(currentIndex);
        currentIndex++;

        return (char) ((((Character.digit(digit1, 16) * 16) + Character.digit(
                digit2, 16))
                * 16 + Character.digit(digit3, 16))
                * 16 + Character.digit(digit4, 16));
    }

    /*
     * Called from parseEscapedCharacterClass after the 'p' or'P' has been
     * consumed.
     */
    private RegularExpression parsePosixCharacterClass(boolean reversed)
            throws ParseException {
        // "\p" or "\P" at the very end of the pattern is the literal letter.
        if (currentIndex >= patternLength) {
            return (reversed ? (RegularExpression) new SingleCharacterExpression(
                    'P')
                    : (RegularExpression) new SingleCharacterExpression('p'));
        }
        char currentChar = pattern.charAt(currentIndex);
        // The one-letter form without braces, such as "\pL", fails with "Expected {".
        if (currentChar != '{') {
            throw new ParseException("Expected {", currentIndex);
        }
        currentIndex++;

        // Saved so that an unknown name is reported at its first character rather than at the
        // closing '}'.
        int initialUnconsumedPosition = currentIndex;
        StringBuffer classNameBuffer = new StringBuffer();
        currentChar = pattern.charAt(currentIndex);
        // Everything up to the next '}' becomes the name. If no '}' follows, reading runs past the
        // end and becomes "Unexpected end of input".
        while (currentChar != '}') {
            classNameBuffer.append(currentChar);
            currentIndex++;
            currentChar = pattern.charAt(currentIndex);
        }
        currentIndex++;
        String posixClassName = classNameBuffer.toString();
        // Unicode block names ("In...") are checked before the other names.
        String mapKey;
        RegularExpression posixExpression;
        // "In" is stripped and the rest is the block name, e.g. "Greek" for "\p{InGreek}". For
        // "\P" the key gets a leading '-', as in "-Greek", so the two polarities are cached under
        // separate keys.
        if (posixClassName.startsWith("In")) {
            posixClassName = posixClassName.substring(2);
            if (reversed) {
                mapKey = new StringBuffer(String.valueOf('-'))
                        .append(posixClassName).toString();
            } else {
                mapKey = posixClassName;
            }
            posixExpression = (RegularExpression) POSIX_BLOCK_CLASSES
                    .get(mapKey);
            // On a cache miss the block is resolved through UnicodeBlockUtilities.forName and the
            // new expression is stored, so later patterns with the same name and polarity reuse
            // that object.
            if (posixExpression == null) {
                Character.UnicodeBlock block;
                try {
                    block = UnicodeBlockUtilities.forName(posixClassName);
                } catch (NoSuchMethodException e) {
                    throw new ParseException("Invalid POSIX name",
                            initialUnconsumedPosition);
                }
                posixExpression = new UnicodeBlockPosixExpression(block,
                        posixClassName, reversed);
                POSIX_BLOCK_CLASSES.put(mapKey, posixExpression);
            }
            return posixExpression;
        }
        // The "Is" prefix is optional: "\p{IsLu}" and "\p{Lu}" both use key "Lu", and "\P{Lu}"
        // uses "-Lu".
        if (posixClassName.startsWith("Is")) {
            posixClassName = posixClassName.substring(2);
        }
        if (reversed) {
            mapKey = new StringBuffer(String.valueOf('-')).append(
                    posixClassName).toString();
        } else {
            mapKey = posixClassName;
        }
        posixExpression = (RegularExpression) POSIX_NAME_MAP.get(mapKey);
        // Lookup is exact and case-sensitive, so "\p{alpha}" fails because the key is "Alpha".
        if (posixExpression == null) {
            throw new ParseException("Invalid POSIX name",
                    initialUnconsumedPosition);
        }
        return posixExpression;
    }

    /*
     * Called from parseCharacterClass when encountering '['.
     */
    private RegularExpression parseExplicitCharacterClass()
            throws ParseException {
        return new CharacterClassExpression(parseCharInCharacterClass());
    }

    /*
     * character_class_in_character_class := '[' character_class_in_character_class ']' |
     * '[' '^' character_class_in_character_class ']' | SINGLE_CHARACTER_IN_SET |
     * SINGLE_CHARACTER_IN_SET '-' SINGLE_CHARACTER_IN_SET
     * character_class_in_character_class | character_class_in_character_class
     * '&&' character_class_in_character_class
     */
    private IntegerValueSet parseCharInCharacterClass() throws ParseException {
        // Consumes the '[' that the caller left under the cursor.
        currentIndex++;
        char currentChar = pattern.charAt(currentIndex);
        boolean invert = false;
        if (currentChar == '^') {
            invert = true;
            currentIndex++;
            currentChar = pattern.charAt(currentIndex);
        }
        IntegerValueSet runningSet;
        // A ']' right after '[' or "[^" is a member, so "[]a]" holds ']' and 'a', and "[^]]" is
        // everything except ']'.
        if (currentChar == ']') {
            runningSet = IntegerValueSet.forChar(']');
            currentIndex++;
            currentChar = pattern.charAt(currentIndex);
        } else {
            runningSet = new IntegerValueSet(IntegerValueSet.TYPE_CHAR);
        }
        // A set is one union of members followed by any number of "&&" clauses, each intersected
        // in turn. For "[a-z&&[^aeiou]]", the first union gives a to z, then "&&" intersects it
        // with the nested negated vowel set, leaving the consonants.
        if (currentChar != ']') {
            boolean parsedIntersection = parseIntersectionOperator();
            if (parsedIntersection) {
                runningSet = runningSet.intersection(parseCharacterUnion());
            } else {
                runningSet = runningSet.union(parseCharacterUnion());
            }
            currentChar = pattern.charAt(currentIndex);
            while (currentChar != ']') {
                boolean parsedAnother = parseIntersectionOperator();
                if (parsedAnother) {
                    runningSet = runningSet.intersection(parseCharacterUnion());
                } else {
                    throw new ParseException("Expected && or ]", currentIndex);
                }
                currentChar = pattern.charAt(currentIndex);
            }
        }
        currentIndex++;
        if (!invert) {
            return runningSet;
        }
        // Negation is applied last, after all intersections, as the difference from
        // IntegerValueSet.forChar(), the same set the "all" name maps to. So "[^a-z&&[aeiou]]" is
        // every character except the five vowels.
        return IntegerValueSet.forChar().difference(runningSet);
    }

    /*
     * Called from parseCharInCharacterClass.
     */
    private boolean parseIntersectionOperator() {
        // Both characters are consumed only when "&&" is present; a lone '&' stays under the
        // cursor.
        char currentChar = pattern.charAt(currentIndex);
        if ((currentChar == '&') && (currentIndex + 1 < patternLength)
                && (pattern.charAt(currentIndex + 1) == '&')) {
            currentIndex += 2;
            return true;
        }
        return false;
    }

    /*
     * Called from parseCharInCharacterClass.
     */
    private IntegerValueSet parseCharacterUnion() throws ParseException {
        IntegerValueSet runningSet = parseCharacterRange();
        char currentChar = pattern.charAt(currentIndex);
        // Ranges are added until ']' or the start of "&&". A '&' followed by any other character
        // is just a member, so "[a&b]" holds 'a', '&' and 'b'.
        while ((currentChar != ']')
                && (currentChar != '&' || ((currentIndex + 1 < patternLength) && (pattern
                        .charAt(currentIndex + 1) != '&')))) {
            runningSet = runningSet.union(parseCharacterRange());
            currentChar = pattern.charAt(currentIndex);
        }
        return runningSet;
    }

    /*
     * Called from parseCharacterUnion.
     */
    private IntegerValueSet parseCharacterRange() throws ParseException {
        char currentChar = pattern.charAt(currentIndex);
        // A '[' here opens a nested set, parsed recursively with its own '^' and "&&" handling,
        // and its result is united with its neighbours, so "[a[0-9]]" holds 'a' and the ten
        // digits.
        if (currentChar == '[') {
            return parseCharInCharacterClass();
        }
        // A '-' right after a member makes a range, so "a-f" passes 'a' and 'f' to the
        // IntegerValueSet constructor.
        char firstInRange = parseSingleCharInSet();
        if (currentIndex >= patternLength) {
            return IntegerValueSet.forChar(firstInRange);
        }
        currentChar = pattern.charAt(currentIndex);
        if (currentChar != '-') {
            return IntegerValueSet.forChar(firstInRange);
        }
        currentIndex++;
        char lastInRange = parseSingleCharInSet();
        return new IntegerValueSet(IntegerValueSet.TYPE_CHAR, firstInRange, lastInRange);
    }

    /**
     * Returns the character under the cursor and steps past it. There is no end check, so reading
     * past the end throws and becomes "Unexpected end of input".
     */
    private char parseSingleCharInSet() {
        char currentChar = pattern.charAt(currentIndex);
        currentIndex++;
        return currentChar;
    }

    /**
     * Reads the longest run of digits, then tries ever shorter prefixes until one is not above the
     * number of recorded groups; the rest stays in the pattern. Example: with three groups
     * recorded, "\12" tries 12, which is above 3, then 1, which is not. The reference uses
     * captureGroups entry 0, and "2" is parsed next as a literal.
     */
    private RegularExpression parseBackReference() throws ParseException {
        // Counts only the groups whose bodies closed before this point in the pattern.
        int numberOfCaptureGroups = captureGroups.size();
        int maximumPossibleDigits = currentIndex;
        // When the scan stops, maximumPossibleDigits is one past the last digit, which suits the
        // exclusive end of substring.
        while ((maximumPossibleDigits < patternLength)
                && Character.isDigit(pattern.charAt(maximumPossibleDigits))) {
            maximumPossibleDigits++;
        }
        // Assumes that the capture groups have been counted as the pattern was
        // being created
        for (int i = maximumPossibleDigits; i > currentIndex; i--) {
            int possibleValue = Integer.parseInt(pattern.substring(
                    currentIndex, i));
            if (possibleValue <= numberOfCaptureGroups) {
                currentIndex = i;
                return new BackReference(possibleValue,
                        (CaptureGroup) captureGroups.get(possibleValue - 1));
            }
        }
        // Reached when even the first digit alone is above the group count, e.g. "\3" with two
        // groups or "\1" with none; the error points at that first digit.
        throw new ParseException("Invalid back reference", currentIndex);
    }

    /**
     * Built once when the class loads and only read afterwards. Each name has a plain key and a
     * '-' prefixed key that "\P" looks up.
     */
    private static final HashMap POSIX_NAME_MAP = createPosixNameMap();
    /**
     * Filled lazily by parsePosixCharacterClass and shared by every parser instance, so entries
     * last for the life of the class.
     */
    private static final HashMap POSIX_BLOCK_CLASSES = new HashMap();

    private static HashMap createPosixNameMap() {
        HashMap map = new HashMap();

        // Each two-letter category name is stored with the number beside it, for both polarities.
        addCategory(map, "Cn", 0);
        addCategory(map, "Lu", 1);
        addCategory(map, "Ll", 2);
        addCategory(map, "Lt", 3);
        addCategory(map, "Lm", 4);
        addCategory(map, "Lo", 5);
        addCategory(map, "Mn", 6);
        addCategory(map, "Me", 7);
        addCategory(map, "Mc", 8);
        addCategory(map, "Nd", 9);
        addCategory(map, "Nl", 10);
        addCategory(map, "No", 11);
        addCategory(map, "Zs", 12);
        addCategory(map, "Zl", 13);
        addCategory(map, "Zp", 14);
        addCategory(map, "Cc", 15);
        addCategory(map, "Cf", 16);
        addCategory(map, "Co", 18);
        addCategory(map, "Cs", 19);
        addCategory(map, "Pd", 20);
        addCategory(map, "Ps", 21);
        addCategory(map, "Pe", 22);
        addCategory(map, "Pc", 23);
        addCategory(map, "Po", 24);
        addCategory(map, "Sm", 25);
        addCategory(map, "Sc", 26);
        addCategory(map, "Sk", 27);
        addCategory(map, "So", 28);
        addCategory(map, "Pi", 29);
        addCategory(map, "Pf", 30);

        // Group names reuse those numbers: "L" holds the numbers of Lu, Ll, Lt, Lm and Lo, and "P"
        // holds those of Pd, Ps, Pe, Pc, Po, Pi and Pf.
        addCategory(map, "L", new int[] { 1, 2, 3, 4, 5 });
        addCategory(map, "M", new int[] { 6, 7, 8 });
        addCategory(map, "N", new int[] { 9, 10, 11 });
        addCategory(map, "Z", new int[] { 12, 13, 14 });
        addCategory(map, "C", new int[] { 15, 16, 18, 19 });
        addCategory(map, "P", new int[] { 20, 21, 22, 23, 24, 29, 30 });
        addCategory(map, "S", new int[] { 25, 26, 27, 28 });

        // "LD" holds the five letter numbers plus 9, the number given to "Nd".
        addCategory(map, "LD", new int[] { 1, 2, 3, 4, 5, 9 });

        // Fixed sets use character codes: "L1" from 0 to 255, "ASCII" from 0 to 127, and "Print"
        // from 32 to 126.
        map.put("L1", new CharacterClassExpression(
                new IntegerValueSet(IntegerValueSet.TYPE_CHAR, 0, 255)));
        map.put("all", new CharacterClassExpression(IntegerValueSet.forChar()));
        map.put("ASCII", new CharacterClassExpression(new IntegerValueSet(IntegerValueSet.TYPE_CHAR, 0,
                127)));

        map.put("Alnum", new CharacterClassExpression(
                getAlphaNumericCharacters()));
        map.put("Alpha", new CharacterClassExpression(
                getAlphabeticCharacters()));
        map.put("Blank", new CharacterClassExpression(getBlankCharacters()));
        map.put("Cntrl", new CharacterClassExpression(getControlCharacters()));
        map.put("Digit", new CharacterClassExpression(new IntegerValueSet(IntegerValueSet.TYPE_CHAR,
                '0', '9')));
        map.put("Graph", new CharacterClassExpression(getGraphCharacters()));
        map.put("Lower", new CharacterClassExpression(new IntegerValueSet(IntegerValueSet.TYPE_CHAR,
                'a', 'z')));
        map.put("Print",
                new CharacterClassExpression(new IntegerValueSet(IntegerValueSet.TYPE_CHAR, 32, 126)));
        map.put("Punct", new CharacterClassExpression(getPunctuationCharacters()));
        map.put("Space", new CharacterClassExpression(getSpaceCharacters()));
        map.put("Upper", new CharacterClassExpression(new IntegerValueSet(IntegerValueSet.TYPE_CHAR,
                'A', 'Z')));
        map.put("XDigit", new CharacterClassExpression(
                getHexDigitCharacters()));

        // The Java-property names get both polarities added explicitly, with true for the '-' key,
        // matching the pattern addCategory uses.
        map.put("javaDefined", new JavaDefinedPosixExpression(false));
        map.put("-javaDefined", new JavaDefinedPosixExpression(true));
        map.put("javaDigit", new JavaDigitPosixExpression(false));
        map.put("-javaDigit", new JavaDigitPosixExpression(true));
        map.put("javaIdentifierIgnorable",
                new JavaIdentifierIgnorablePosixExpression(false));
        map.put("-javaIdentifierIgnorable",
                new JavaIdentifierIgnorablePosixExpression(true));
        map.put("javaISOControl", new JavaISOControlPosixExpression(false));
        map.put("-javaISOControl", new JavaISOControlPosixExpression(true));
        map.put("javaJavaIdentifierPart",
                new JavaJavaIdentifierPartPosixExpression(false));
        map.put("-javaJavaIdentifierPart",
                new JavaJavaIdentifierPartPosixExpression(true));
        map.put("javaJavaIdentifierStart",
                new JavaJavaIdentifierStartPosixExpression(false));
        map.put("-javaJavaIdentifierStart",
                new JavaJavaIdentifierStartPosixExpression(true));
        map.put("javaLetter", new JavaLetterPosixExpression(false));
        map.put("-javaLetter", new JavaLetterPosixExpression(true));
        map.put("javaLetterOrDigit",
                new JavaLetterOrDigitPosixExpression(false));
        map.put("-javaLetterOrDigit",
                new JavaLetterOrDigitPosixExpression(true));
        map.put("javaLowerCase", new JavaLowerCasePosixExpression(false));
        map.put("-javaLowerCase", new JavaLowerCasePosixExpression(true));
        map.put("javaMirrored", new JavaMirroredPosixExpression(false));
        map.put("-javaMirrored", new JavaMirroredPosixExpression(true));
        map.put("javaSpaceChar", new JavaSpaceCharPosixExpression(false));
        map.put("-javaSpaceChar", new JavaSpaceCharPosixExpression(true));
        map.put("javaTitleCase", new JavaTitleCasePosixExpression(false));
        map.put("-javaTitleCase", new JavaTitleCasePosixExpression(true));
        map.put("javaUnicodeIdentifierPart",
                new JavaUnicodeIdentifierPartPosixExpression(false));
        map.put("-javaUnicodeIdentifierPart",
                new JavaUnicodeIdentifierPartPosixExpression(true));
        map.put("javaUnicodeIdentifierStart",
                new JavaUnicodeIdentifierStartPosixExpression(false));
        map.put("-javaUnicodeIdentifierStart",
                new JavaUnicodeIdentifierStartPosixExpression(true));
        map.put("javaUpperCase", new JavaUpperCasePosixExpression(false));
        map.put("-javaUpperCase", new JavaUpperCasePosixExpression(true));
        map.put("javaWhitespace", new JavaWhitespacePosixExpression(false));
        map.put("-javaWhitespace", new JavaWhitespacePosixExpression(true));

        return map;
    }

    /**
     * Adds two entries, the name with false and "-" plus the name with true, so "Lu" and "-Lu"
     * both exist for parsePosixCharacterClass.
     */
    private static void addCategory(HashMap map, String categoryName,
            int category) {
        map.put(categoryName, new UnicodeCategoryPosixExpression(category,
                categoryName, false));
        map.put(new StringBuffer(String.valueOf('-')).append(categoryName)
                .toString(), new UnicodeCategoryPosixExpression(category,
                categoryName, true));
    }

    /**
     * Same pairing for a name that groups several category numbers.
     */
    private static void addCategory(HashMap map, String categoryName,
            int[] categories) {
        map.put(categoryName, new UnicodeCategoryPosixExpression(categories,
                categoryName, false));
        map.put(new StringBuffer(String.valueOf('-')).append(categoryName)
                .toString(), new UnicodeCategoryPosixExpression(categories,
                categoryName, true));
    }

    /**
     * The ranges 'A' to 'Z' and 'a' to 'z'.
     */
    private static IntegerValueSet getAlphabeticCharacters() {
        return new IntegerValueSet(IntegerValueSet.TYPE_CHAR, 'A', 'Z').
                union(new IntegerValueSet(IntegerValueSet.TYPE_CHAR, 'a', 'z'));
    }

    private static IntegerValueSet getAlphaNumericCharacters() {
        return getAlphabeticCharacters().union(
                new IntegerValueSet(IntegerValueSet.TYPE_CHAR, '0', '9'));
    }

    /**
     * Tab and space only.
     */
    private static IntegerValueSet getBlankCharacters() {
        return IntegerValueSet.forChar('\t').union(IntegerValueSet.forChar(' '));
    }

    /**
     * Codes 0 to 31 plus 127.
     */
    private static IntegerValueSet getControlCharacters() {
        return new IntegerValueSet(IntegerValueSet.TYPE_CHAR, 0, 31).union(IntegerValueSet.forChar('\u007f'));

    }

    /**
     * Alnum united with Punct covers codes 33 to 126, every printable ASCII character except
     * space; "Print" adds the space.
     */
    private static IntegerValueSet getGraphCharacters() {
        return getAlphaNumericCharacters().union(getPunctuationCharacters());
    }

    /**
     * The ranges '0' to '9', 'A' to 'F' and 'a' to 'f'.
     */
    private static IntegerValueSet getHexDigitCharacters() {
        return new IntegerValueSet(IntegerValueSet.TYPE_CHAR, '0', '9').
                union(new IntegerValueSet(IntegerValueSet.TYPE_CHAR, 'A', 'F')).
                union(new IntegerValueSet(IntegerValueSet.TYPE_CHAR, 'a', 'f'));
    }

    /**
     * The four ranges are the printable ASCII characters outside digits and letters: '!' to '/',
     * ':' to '@', '[' to '`', and '{' to '~'.
     */
    private static IntegerValueSet getPunctuationCharacters() {
        return new IntegerValueSet(IntegerValueSet.TYPE_CHAR, 33, 47)
                .union(new IntegerValueSet(IntegerValueSet.TYPE_CHAR, 58, 64)).
                union(new IntegerValueSet(IntegerValueSet.TYPE_CHAR, 91, 96)).
                union(new IntegerValueSet(IntegerValueSet.TYPE_CHAR, 123, 126));
    }

    /**
     * Codes 9 to 13 (tab, line feed, vertical tab, form feed and carriage return) plus space.
     */
    private static IntegerValueSet getSpaceCharacters() {
        return new IntegerValueSet(IntegerValueSet.TYPE_CHAR, 9, 13).union(IntegerValueSet.forChar(' '));

    }
}
