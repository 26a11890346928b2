/*
 * Visitor over the expression node types, with one process overload per concrete class. Each
 * node's accept calls process(this), and the compiler picks the overload from the static type of
 * this, so dispatch needs no instanceof checks. Adding a node type means adding an overload here
 * and implementing it in every processor; RegularExpression and PosixExpression have no overload,
 * so a processor only ever receives concrete nodes.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

public interface RegularExpressionProcessor {
	public void process(AlternationExpression expression) ;
	public void process(BackReference expression) ;
	public void process(CaptureGroup expression) ;
	public void process(CharacterClassExpression expression) ;
	public void process(CharacterSequenceExpression expression) ;
	public void process(ConcatenationExpression expression) ;
	/**
	 * The Java-prefixed overloads cover the \p{java...} property classes; both polarities share
	 * one overload and are told apart through isReversed.
	 */
	public void process(JavaDefinedPosixExpression expression) ;
	public void process(JavaDigitPosixExpression expression) ;
	public void process(JavaIdentifierIgnorablePosixExpression expression) ;
	public void process(JavaISOControlPosixExpression expression) ;
	public void process(JavaJavaIdentifierPartPosixExpression expression) ;
	public void process(JavaJavaIdentifierStartPosixExpression expression) ;
	public void process(JavaLetterOrDigitPosixExpression expression) ;
	public void process(JavaLetterPosixExpression expression) ;
	public void process(JavaLowerCasePosixExpression expression) ;
	public void process(JavaMirroredPosixExpression expression) ;
	public void process(JavaSpaceCharPosixExpression expression) ;
	public void process(JavaTitleCasePosixExpression expression) ;
	public void process(JavaUnicodeIdentifierPartPosixExpression expression) ;
	public void process(JavaUnicodeIdentifierStartPosixExpression expression) ;
	public void process(JavaUpperCasePosixExpression expression) ;
	public void process(JavaWhitespacePosixExpression expression) ;
	public void process(MatchEndOfPreviousMatchExpression expression) ;
	public void process(MatchInputEndExpression expression) ;
	public void process(MatchInputNearEndExpression expression) ;
	public void process(MatchInputStartExpression expression) ;
	public void process(MatchLineEndExpression expression) ;
	public void process(MatchLineStartExpression expression) ;
	public void process(MatchNonWordBoundryExpression expression) ;
	public void process(MatchWordBoundryExpression expression) ;
	public void process(NullExpression expression) ;
	public void process(QuantifiedExpression expression) ;
	public void process(SingleCharacterExpression expression) ;
	public void process(UnicodeBlockPosixExpression expression) ;
	public void process(UnicodeCategoryPosixExpression expression) ;
}
