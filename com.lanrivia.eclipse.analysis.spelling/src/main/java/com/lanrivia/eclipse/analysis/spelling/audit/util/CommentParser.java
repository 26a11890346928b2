/*
 * Scans Java source text character by character and returns its comments one per parseComment
 * call, passing over string and character literals so that slashes inside quotes never start a
 * comment. The scan position and the state of the state machine live in fields, so each call
 * resumes exactly where the previous one stopped, and callers keep calling until null comes back.
 * Comments whose text is blank are skipped rather than returned. skipNonCommentText and
 * skipToEndOfLiteral move the same position forward without touching the state.
 */
package com.lanrivia.eclipse.analysis.spelling.audit.util;

import com.lanrivia.eclipse.debug.Logger;

public class CommentParser
	{
		protected String source;
		protected int sourceLength;
		/**
		 * Offset of the next character to read; after a comment is returned it points just past
		 * the closing line break or '/'.
		 */
		protected int currentIndex;
		/**
		 * Current state, one of the constants below; every returned comment leaves it at
		 * NOT_IN_COMMENT, so the next call starts cleanly in code.
		 */
		protected int state;

		protected static final int C_COMMENT = 0;
		protected static final int C_OR_JAVADOC_COMMENT = 1;
		protected static final int CHARACTER_LITERAL = 2;
		protected static final int END_OF_LINE_COMMENT = 3;
		protected static final int ESCAPE_IN_CHARACTER_LITERAL = 4;
		protected static final int ESCAPE_IN_STRING_LITERAL = 5;
		protected static final int JAVADOC_COMMENT = 6;
		protected static final int NOT_IN_COMMENT = 7;
		protected static final int POSSIBLE_COMMENT = 8;
		protected static final int POSSIBLE_END_OF_C_COMMENT = 9;
		protected static final int POSSIBLE_END_OF_JAVADOC_COMMENT = 10;
		protected static final int POSSIBLE_JAVADOC_COMMENT = 11;
		protected static final int STRING_LITERAL = 12;
	
		public CommentParser(String text)
			{
				source = text;
				sourceLength = source.length();
				currentIndex = 0;
				state = NOT_IN_COMMENT;
			}
		/**
		 * Returns the next non-blank comment in the source, or null if there is none.
		 * Style values: 0 for end-of-line, 1 for C style, 2 for Javadoc comments.
		 */
		public Comment parseComment()
			{
				// Body text of the comment being scanned; it is reset whenever a new comment
				// opens, so text from a skipped blank comment never leaks into the next one.
				StringBuffer fragment = new StringBuffer();
				int index = currentIndex;
				int style = -1;
				boolean done = false;
		
				// Stops as soon as a non-blank comment closes, leaving currentIndex right after
				// its terminator.
				while (currentIndex < sourceLength && !done)
					{
						char character = source.charAt(currentIndex++);
				
						switch (state)
							{
								case C_COMMENT :
									if (character == '*')
										{
											state = POSSIBLE_END_OF_C_COMMENT;
										}
									else
										{
											fragment.append(character);
											state = C_COMMENT;
										}
									break;

								case C_OR_JAVADOC_COMMENT :
									if (character == '*')
										{
											state = POSSIBLE_JAVADOC_COMMENT;
										}
									else
										{
											style = 1;
											fragment.append(character);
											state = C_COMMENT;
										}
									break;

								// A backslash sends the next character through
								// ESCAPE_IN_CHARACTER_LITERAL, so an escaped quote does not end
								// the literal.
								case CHARACTER_LITERAL :
									if (character == '\'')
										{
											state = NOT_IN_COMMENT;
										}
									else if (character == '\\')
										{
											state = ESCAPE_IN_CHARACTER_LITERAL;
										}
									else
										{
											state = CHARACTER_LITERAL;
										}
									break;

								// A line break ends the comment; if the text is blank, done stays
								// false and scanning goes on, so "//" followed only by spaces is
								// never returned.
								case END_OF_LINE_COMMENT :
									if (character == '\r' || character == '\n')
										{
											if (fragment.toString().trim().length() > 0)
												{
													done = true;
												}

											state = NOT_IN_COMMENT;
										}
									else
										{
											fragment.append(character);
											state = END_OF_LINE_COMMENT;
										}
									break;

								// Consumes the escaped character, whatever it is, and goes back
								// into the literal.
								case ESCAPE_IN_CHARACTER_LITERAL :
									state = CHARACTER_LITERAL;
									break;

								case ESCAPE_IN_STRING_LITERAL :
									state = STRING_LITERAL;
									break;

								case JAVADOC_COMMENT :
									if (character == '*')
										{
											state = POSSIBLE_END_OF_JAVADOC_COMMENT;
										}
									else
										{
											fragment.append(character);
											state = JAVADOC_COMMENT;
										}
									break;

								// Literals are entered here so that a '/' inside them never
								// reaches POSSIBLE_COMMENT.
								case NOT_IN_COMMENT :
									if (character == '\'')
										{
											state = CHARACTER_LITERAL;
										}
									else if (character == '"')
										{
											state = STRING_LITERAL;
										}
									else if (character == '/')
										{
											state = POSSIBLE_COMMENT;
										}
									else
										{
											state = NOT_IN_COMMENT;
										}
									break;

								// A '/' followed by anything other than '/' or '*' is ordinary
								// code, such as a division.
								case POSSIBLE_COMMENT :
									if (character == '/')
										{
											fragment.setLength(0);
											// currentIndex already points past the second '/', so
											// this is the offset of the first body character.
											index = currentIndex;
											style = 0;
											state = END_OF_LINE_COMMENT;
										}
									else if (character == '*')
										{
											fragment.setLength(0);
											index = currentIndex;
											state = C_OR_JAVADOC_COMMENT;
										}
									else
										{
											state = NOT_IN_COMMENT;
										}
									break;

								// A run of stars before the closing '/' keeps all but the last
								// one: a body "a**" followed by '/' yields "a*".
								case POSSIBLE_END_OF_C_COMMENT :
									if (character == '/')
										{
											if (fragment.toString().trim().length() > 0)
												{
													done = true;
												}

											state = NOT_IN_COMMENT;
										}
									else if (character == '*')
										{
											fragment.append('*');
										}
									else
										{
											// The '*' that turned out not to close the comment is
											// restored ahead of the current character.
											fragment.append('*');
											fragment.append(character);
											state = C_COMMENT;
										}
									break;

								// Works like POSSIBLE_END_OF_C_COMMENT, but falls back to
								// JAVADOC_COMMENT.
								case POSSIBLE_END_OF_JAVADOC_COMMENT :
									if (character == '/')
										{
											if (fragment.toString().trim().length() > 0)
												{
													done = true;
												}

											state = NOT_IN_COMMENT;
										}
									else if (character == '*')
										{
											fragment.append('*');
										}
									else
										{
											fragment.append('*');
											fragment.append(character);
											state = JAVADOC_COMMENT;
										}
									break;

								case POSSIBLE_JAVADOC_COMMENT :
									if (character == '/')
										{
											state = NOT_IN_COMMENT;
										}
									else if (character == '*')
										{
											index = currentIndex - 1;
											style = 2;
											state = POSSIBLE_END_OF_JAVADOC_COMMENT;
										}
									else
										{
											index = currentIndex;
											style = 2;
											state = JAVADOC_COMMENT;
										}
									break;

								case STRING_LITERAL :
									if (character == '"')
										{
											state = NOT_IN_COMMENT;
										}
									else if (character == '\\')
										{
											state = ESCAPE_IN_STRING_LITERAL;
										}
									else
										{
											state = STRING_LITERAL;
										}
									break;

								// Logs any state value not handled above and drops the character.
								default :
									Logger.log("Unknown state detected while parsing comments: " + state);
									break;
							}
					}

				// An end-of-line comment on the last line may end the source without a line break.
				if (state == END_OF_LINE_COMMENT && fragment.toString().trim().length() > 0)
					{
						done = true;
						state = NOT_IN_COMMENT;
					}

				// An unterminated block comment, or a source with no non-blank comment left, gives
				// null.
				if (done)
					{
						// The body comes back without its delimiters but keeps its line breaks and
						// any '*' margins inside block comments.
						return new Comment(fragment.toString(), index, style);
					}

				return null;
			}
		protected void skipNonCommentText()
			{
				while (currentIndex < sourceLength)
					{
						char c = source.charAt(currentIndex);
			
						if (c == '"')
							{
								skipToEndOfLiteral('"');
							}
						else if (c == '\'')
							{
								skipToEndOfLiteral('\'');
							}
						else if (c == '/' && currentIndex + 1 < sourceLength)
							{
								// Only a '/' that has a following character is examined; a '/' in
								// last position is stepped over like any other character.
								c = source.charAt(currentIndex + 1);

								if (c == '/' || c == '*')
									{
										break;
									}
							}

						// Also steps past the closing quote on which skipToEndOfLiteral stopped.
						currentIndex++;
					}
			}
		/**
		 * Moves currentIndex onto the next quote of the given kind that has no backslash directly
		 * before it; if there is none, the position jumps to the end of the source. For the text
		 * "a\"b", starting at the first quote, the escaped quote is passed and the position lands
		 * on the final quote.
		 */
		private void skipToEndOfLiteral(char quote)
			{
				int fragmentIndex = source.indexOf(quote, currentIndex + 1);
			
				// indexOf returns -1 when no quote remains, which ends the search.
				while (fragmentIndex > 0)
					{
						currentIndex = fragmentIndex;
				
						if (source.charAt(fragmentIndex - 1) != '\\')
							{
								return;
							}
				
						fragmentIndex = source.indexOf(quote, currentIndex + 1);
					}
			
				currentIndex = sourceLength;
			}
	}
