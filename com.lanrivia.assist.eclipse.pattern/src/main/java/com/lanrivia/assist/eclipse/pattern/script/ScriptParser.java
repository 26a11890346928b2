/*
 * Turns a script expression string into a Script tree by recursive descent with one token of
 * lookahead, logging the problem and returning null when the text can't be parsed. Each parse
 * level calls the next tighter one: conditional ?:, then ||, &&, == and !=, +, prefix !, and
 * finally literals, parentheses, variables and dotted field access. The nested ScriptScanner holds
 * the current token. Parse methods peek at it with matchOperator or matchPunctuation and consume
 * it with scanToken. The scanner field is set only while parse runs, so the protected parse
 * methods work only inside that call.
 */
package com.lanrivia.assist.eclipse.pattern.script;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * ScriptParser is a parser for scripts
 */
public class ScriptParser {
	/**
	 * Set at the start of parse and cleared in its finally block; every parse method reads tokens
	 * through it.
	 */
	protected ScriptScanner scanner;
	
/**
 * Parse the given script.  Return null if it can't be parsed.
 */
public static Script parseScript(String script) {
	// Each call gets its own parser, so calls made through this method never share a scanner
	// field.
	ScriptParser parser = new ScriptParser();
	return parser.parse(script);
}
/**
 * Parse the given script.  Return null if it can't be parsed.
 */
public Script parse(String script) {
	try {
		// The scanner constructor already reads the first token, so parseExpression starts with a
		// current token in place.
		scanner = new ScriptScanner(new BufferedReader(new StringReader(script)));
		Script newScript = new Script(parseExpression());
		// parseExpression stops at the first token it cannot use, so any token left over is
		// trailing text. For "a b" the variable a is parsed, the identifier b remains, and the
		// script is rejected.
		if(scanner.getCurrentToken().getType() != Token.EOF_TYPE) {
			PrintStringWriter out = new PrintStringWriter();
			out.print("Error parsing \"");
			out.print(script);
			out.println("\"");
			out.println("   token found past end of scan");
			out.print("      type  = ");
			out.println(scanner.getCurrentToken().getType());
			out.print("      value = \"");
			out.print(scanner.getCurrentToken().getValue());
			out.println("\"");
			out.print("   script = ");
			out.println(newScript.debugString());
			Logger.log(out.toString());
			return null;	
		}
		return newScript;
	} catch (ParseException e) {
		// Scanner errors, such as a bad character or an unterminated string, and grammar errors
		// both arrive here and yield null.
		Logger.log("Error parsing \"".concat(script).concat("\""), e);
		return null;
	} finally {
		// Cleared on every exit path, including the early null return, so no scanner outlives its
		// parse.
		scanner = null;
	}
}
protected Expression parseExpression() throws ParseException {
	return parseConditionalExpression();
}
/**
 * The true branch may be any expression, while the false branch recurses into this method, so
 * conditionals nest to the right: a ? b : c ? d : e groups as a ? b : (c ? d : e).
 */
protected Expression parseConditionalExpression() throws ParseException {
	Expression conditionExpression = parseConditionalOrExpression();
	if(!matchOperator("?")) {
		return conditionExpression;
	}
	scanner.scanToken();	// eat the ?
	Expression trueExpression = parseExpression();
	if(!matchOperator(":")) {
		throw new ParseException("Missing ':' in conditional expression");
	}
	scanner.scanToken();	// eat the :
	Expression falseExpression = parseConditionalExpression();
	return new ConditionalExpression(conditionExpression, trueExpression, falseExpression);
}
protected Expression parseConditionalOrExpression() throws ParseException {
	Expression leftExpression = parseConditionalAndExpression();
	// Looping instead of recursing makes || left-associative: a || b || c builds Or(Or(a, b), c).
	while(matchOperator("||")) {
		scanner.scanToken();	// eat the ||
		Expression rightExpression = parseConditionalAndExpression();
		leftExpression = new ConditionalOrExpression(leftExpression, rightExpression);
	}
	return leftExpression;
}
protected Expression parseConditionalAndExpression() throws ParseException {
	Expression leftExpression = parseEqualityExpression();
	// Same left-associative loop as ||. && binds tighter because each operand is a whole equality
	// expression.
	while(matchOperator("&&")) {
		scanner.scanToken();	// eat the &&
		Expression rightExpression = parseEqualityExpression();
		leftExpression = new ConditionalAndExpression(leftExpression, rightExpression);
	}
	return leftExpression;
}
protected Expression parseEqualityExpression() throws ParseException {
	Expression leftExpression = parseAdditiveExpression();
	while(matchOperator("==") || matchOperator("!=")) {
		// The operator must be recorded before scanToken replaces the current token. Mixed chains
		// fold left: a == b != c becomes Inequality(Equality(a, b), c).
		boolean isEqualityExpression = matchOperator("==");
		scanner.scanToken();	// eat the == or !=
		Expression rightExpression = parseAdditiveExpression();
		if(isEqualityExpression) {
			leftExpression = new EqualityExpression(leftExpression, rightExpression);
		} else {
			leftExpression = new InequalityExpression(leftExpression, rightExpression);
		}
	}
	return leftExpression;
}
protected Expression parseAdditiveExpression() throws ParseException {
	Expression leftExpression = parseUnaryExpression();
	// + is the only binary arithmetic operator in the grammar; a + b + c folds to Add(Add(a, b),
	// c).
	while(matchOperator("+")) {
		scanner.scanToken();	// eat the +
		Expression rightExpression = parseUnaryExpression();
		leftExpression = new AdditiveExpression(leftExpression, rightExpression);
	}
	return leftExpression;
}
protected Expression parseUnaryExpression() throws ParseException {
	// All leading ! operators are consumed first and applied afterwards, innermost first, so !!x
	// becomes Negation(Negation(x)). The scanner reads != as one operator, so it does not count as
	// a negation here.
	int negationCount = 0;
	while(matchOperator("!")) {
		negationCount++;
		scanner.scanToken(); //eat the ! operator
	}
	Expression expression = parsePrimaryExpression();
	for(int i = 0; i < negationCount; i++) {
		expression = new UnaryNegationExpression(expression);
	}
	return expression;
}
protected Expression parsePrimaryExpression() throws ParseException {
	Token currentToken = scanner.getCurrentToken();
	if(currentToken.getType() == Token.LITERAL_STRING_TYPE) {	// literal string
		String string = currentToken.getValue();
		scanner.scanToken();	//advance past literal value
		return new LiteralExpression(new TypedValue(TypeManager.STRING_TYPE, string));
	} else if(currentToken.getType() == Token.IDENTIFIER_TYPE) {
		// Only the identifiers true and false are literals. Any other identifier falls through to
		// the variable path below, which reads the same token again.
		String text = currentToken.getValue();
		if("false".equals(text)) {
			scanner.scanToken();	//advance past literal value
			return new LiteralExpression(new TypedValue(TypeManager.BOOLEAN_TYPE, Boolean.FALSE));
		} else if("true".equals(text)) {
			scanner.scanToken();	//advance past literal value
			return new LiteralExpression(new TypedValue(TypeManager.BOOLEAN_TYPE, Boolean.TRUE));
		}
	} else if(currentToken.getType() == Token.NUMBER_TYPE) {
		String value = currentToken.getValue();
		scanner.scanToken();	//advance past literal value
		// A digit run beyond int range, e.g. "3000000000", makes Integer.valueOf throw
		// NumberFormatException, which is reported as a ParseException.
		try {
			return new LiteralExpression(new TypedValue(TypeManager.INTEGER_TYPE, Integer.valueOf(value)));
		} catch (NumberFormatException e) {
			throw new ParseException("Number out of range: ".concat(value));
		}
	} else if(matchPunctuation("(")) {
		// A parenthesised group restarts at the lowest precedence, so (a || b) && c keeps the ||
		// inside the group.
		scanner.scanToken();	//advance into expression
		Expression expression = parseExpression();
		if(!matchPunctuation(")")) {
			throw new ParseException("Unmatched parenthesis.");
		}
		scanner.scanToken();	//advance past value
		return expression;
	}
	// Reached for any token not handled above. parseIdentifier throws unless the token is an
	// identifier, which also covers end of input, as with an empty script.
	Expression expression = parseVariableAccessExpression();
	// Dotted access folds left: a.b.c becomes Field(Field(Var(a), b), c).
	while(matchOperator(".")) {
		scanner.scanToken();	// advance over the dot
		String fieldName = parseIdentifier();
		expression = new FieldAccessExpression(expression, fieldName);
	}
	return expression;
}
protected Expression parseVariableAccessExpression() throws ParseException {
	String name = parseIdentifier();
	return new VariableAccessExpression(name);
}
/**
 * Parse and consume an identifier. Throw an exception if one can't be found.
 */
protected String parseIdentifier() throws ParseException {
	// The token is kept in a local because scanToken replaces the current token before its value
	// is returned.
	Token currentToken = scanner.getCurrentToken();
	if(currentToken.getType() == Token.IDENTIFIER_TYPE) {
		scanner.scanToken();	//advance past identifier
		return currentToken.getValue();
	}
	throw new ParseException("Identifier expected.");
}
/**
 * Return true if the next token is the given operator. Do not consume the token.
 */
protected boolean matchOperator(String operator) {
	Token currentToken = scanner.getCurrentToken();
	// Both kind and text must match, so a string literal "+" is never taken for the operator.
	if((currentToken.getType() == Token.OPERATOR_TYPE) && currentToken.getValue().equals(operator)) {
		return true;
	}
	return false;
}
/**
 * Return true if the next token is the given delimiter. Do not consume the token.
 */
protected boolean matchPunctuation(String punctuation) {
	Token currentToken = scanner.getCurrentToken();
	if((currentToken.getType() == Token.PUNCTUATION_TYPE) && currentToken.getValue().equals(punctuation)) {
		return true;
	}
	return false;
}
/**
 * Pairs a kind code from the constants below with the token text; tokens built with only a kind,
 * such as EOF, carry a null value.
 */
public static class Token {
	public static int EOF_TYPE = 0;
	public static int IDENTIFIER_TYPE = 1;
	public static int LITERAL_STRING_TYPE = 2;
	public static int OPERATOR_TYPE = 3;
	public static int PUNCTUATION_TYPE = 4;
	public static int NUMBER_TYPE = 5;
	protected int type;
	protected String value;
	
	public Token(int type) {
		this(type, null);
	}
	public Token(int type, String value) {
		this.type = type;
		this.value = value;
	}
	public int getType() {
		return type;
	}
	public String getValue() {
		return value;
	}
}
/**
 * Checked exception used for both scanning and grammar errors; parse catches it and returns null.
 */
public static class ParseException extends Exception {
	public ParseException() {
		super();
	}
	public ParseException(String s) { 
		super(s);
	}
}
/**
 * The ScriptScanner converts a script into a sequence of tokens
 */
public static class ScriptScanner {
	protected BufferedReader reader;
	/**
	 * One input line with a space appended, so a line break reads as whitespace and ends any
	 * identifier or number.
	 */
	protected char[] currentLine;
	/**
	 * Index into currentLine, or -1 once input is exhausted or an invalid character was seen;
	 * getCurrentChar then reports -1.
	 */
	protected int currentIndex;
	protected Token currentToken;
	/**
	 * Create a scanner reading the script from the given reader and scan the first token
	 */
	public ScriptScanner(BufferedReader reader) {
		this.reader = reader;
		// Loads the first line before scanning. For empty input the index is already -1, so the
		// first token is EOF.
		this.getNextLine();
		try {
			this.scanToken();
		} catch (ParseException e) {
			// A bad first character ends the scan with an EOF token instead of throwing, and parse
			// then fails with "Identifier expected."
			currentIndex = -1;	// mark the end of the input
			currentToken = new Token(Token.EOF_TYPE);
		}	
	}
	/**
	 * Return the current token
	 */
	public Token getCurrentToken() {
		return currentToken;
	}
	/**
	 * Scan and return the next token in the line
	 */
	public Token scanToken() throws ParseException {
		this.skipWhiteSpace();
		int currentChar = this.getCurrentChar();
		if(currentChar < 0) {
			currentToken = new Token(Token.EOF_TYPE);
		} else {
			// Identifiers are tried before digits, so a name may contain digits, but a token that
			// starts with a digit is a number.
			if(Character.isJavaIdentifierStart((char) currentChar)) {
				this.scanIdentifier();
			} else if(Character.isDigit((char) currentChar)) {
				this.scanNumber();
			} else if(currentChar == '\"') {
				this.scanStringLiteral();
			} else if(this.isPunctuation(currentChar)) {
				this.advance();
				// currentChar still holds the character read before advance, so the token text is
				// that single parenthesis.
				currentToken = new Token(Token.PUNCTUATION_TYPE, new String(new char[]{(char)currentChar}));
			} else {
				this.scanOperator();
			}
		}
		return currentToken;
	}
	protected void scanIdentifier() {
		StringBuffer id = new StringBuffer();
		id.append((char) this.getCurrentChar());
		this.advance();
		int currentChar = this.getCurrentChar();
		// The >= 0 test stops at end of input before the -1 marker would be cast to char.
		while(currentChar >= 0 && Character.isJavaIdentifierPart((char) currentChar)) {
			id.append((char) currentChar);
			this.advance();
			currentChar = this.getCurrentChar();
		}
		currentToken = new Token(Token.IDENTIFIER_TYPE, id.toString());
	}
	protected void scanNumber() {
		StringBuffer num = new StringBuffer();
		num.append((char) this.getCurrentChar());
		this.advance();
		
		int currentChar = this.getCurrentChar();
		// Only decimal digits are collected. Signs, points and exponents are not part of a number
		// token, so 1.5 scans as 1, the operator ., then 5.
		while(currentChar >= 0 && Character.isDigit((char) currentChar)) {
			num.append((char) currentChar);
			this.advance();
			currentChar = this.getCurrentChar();
		}
		currentToken = new Token(Token.NUMBER_TYPE, num.toString());
	}
	protected void scanStringLiteral() throws ParseException {
		StringBuffer string = new StringBuffer();
		this.advance();	// move past the initial quote
		
		int currentChar = this.getCurrentChar();
		while(currentChar >= 0 && currentChar != '"') {
			// A backslash before a quote yields a bare quote that does not end the literal. Any
			// other escape keeps its backslash for decodeEscapes: source a\"b gives a"b, while
			// x\ty keeps the buffer x\ty.
			if (currentChar == '\\') {
				this.advance();
				currentChar = this.getCurrentChar();
				if (currentChar != '\"') {
					string.append('\\');
				}
			} 
			
			string.append((char) currentChar);
			// advance may cross into the next line, so a literal spanning lines holds the appended
			// space where the line break was.
			this.advance();
			currentChar = this.getCurrentChar();
		}
		// The loop ended at -1, meaning input ran out before a closing quote.
		if(currentChar < 0) {
			throw new ParseException("String literal not terminated.");
		}
		this.advance();	// move past the terminating quote
		currentToken = new Token(Token.LITERAL_STRING_TYPE, StringUtilities.decodeEscapes(string.toString()));
	}
	protected void scanOperator() throws ParseException {
		StringBuffer operatorBuffer = new StringBuffer();
		int currentChar = this.getCurrentChar();
		// Recognised operators are . ! != == && || ? : and +. Doubled ones use getNextChar, which
		// looks only within the current line, so && split over two lines is not joined because the
		// next char is the appended space.
		if(currentChar == '.') {
			operatorBuffer.append((char) currentChar);
			this.advance();
		} else if(currentChar == '!') {
			operatorBuffer.append((char) currentChar);
			this.advance();
			currentChar = this.getCurrentChar();
			if(currentChar == '=') {
				operatorBuffer.append((char) currentChar);
				this.advance();
			}
		} else if(currentChar == '=') {
			int nextChar = this.getNextChar();
			if(nextChar == '=') {
				operatorBuffer.append((char) currentChar);
				operatorBuffer.append((char) nextChar);
				this.advance();
				this.advance();
			}
		} else if(currentChar == '&') {
			int nextChar = this.getNextChar();
			if(nextChar == '&') {
				operatorBuffer.append((char) currentChar);
				operatorBuffer.append((char) nextChar);
				this.advance();
				this.advance();
			}
		} else if(currentChar == '|') {
			int nextChar = this.getNextChar();
			if(nextChar == '|') {
				operatorBuffer.append((char) currentChar);
				operatorBuffer.append((char) nextChar);
				this.advance();
				this.advance();
			}
		} else if(currentChar == '?') {
			operatorBuffer.append((char) currentChar);
			this.advance();
		} else if(currentChar == ':') {
			operatorBuffer.append((char) currentChar);
			this.advance();
		} else if(currentChar == '+') {
			operatorBuffer.append((char) currentChar);
			this.advance();
		} else {
			// Any other character, such as *, ends the scan. The index and token are set to end of
			// input before throwing, so later reads see EOF.
			currentIndex = -1;
			currentToken = new Token(Token.EOF_TYPE);
			throw new ParseException("Invalid operator starting with '".concat(String.valueOf((char)currentChar)).concat("'."));
		}
		currentToken = new Token(Token.OPERATOR_TYPE, operatorBuffer.toString());
	}
	protected boolean isPunctuation(int ch) {
		switch(ch) {
			case '(' : return true;
			case ')' : return true;
		}
		return false;		
	}
	protected void skipWhiteSpace() {
		int currentChar = this.getCurrentChar();
		while(currentChar >= 0 && Character.isWhitespace((char) currentChar)) {
			this.advance();
			currentChar = this.getCurrentChar();
		}
	}
	protected int getCurrentChar() {
		if(currentIndex < 0) {
			return -1;
		}
		return currentLine[currentIndex];
	}
	protected int getNextChar() {
		if(currentIndex < 0) {
			return -1;
		}
		if((currentIndex + 1) >= currentLine.length) {
			return ' ';	// the end of the line is expressed as a space
		}
		return currentLine[currentIndex + 1];
	}
	protected void advance() {
		// Advancing at end of input reads another null line and puts the index back to -1, so the
		// scanner stays at its end.
		currentIndex++;
		while(currentIndex >= currentLine.length) {	// Allow for blank lines, although spaces will be artificially added for ease of parsing.
			this.getNextLine();
		}
	}
	protected void getNextLine() {
		String newLine;
		try {
			newLine = reader.readLine();
		} catch (IOException e) {
			// A read failure is treated the same as end of input.
			newLine = null;
		}
		if(newLine == null) {
			currentLine = new char[0];
			currentIndex = -1;
		} else {
			int newLineLength = newLine.length();
			// One extra slot for the trailing space, so even a blank line has one character and
			// index 0 is valid.
			currentLine = new char[newLineLength + 1];
			newLine.getChars(0, newLineLength, currentLine, 0);
			currentLine[newLineLength] = ' ';
			currentIndex = 0;
		}
	}
}
}
