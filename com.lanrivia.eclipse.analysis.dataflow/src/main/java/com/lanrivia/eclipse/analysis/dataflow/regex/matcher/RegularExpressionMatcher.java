/*
 * Matches a string against a regular expression by first turning the expression into a graph of
 * state nodes and then walking that graph. runFSA steps from node to node, dispatching each
 * through accept to a process method, which tests the input at currentState's index and sets
 * currentNode to the node's success or failure successor; the walk stops at a FinalNode, whose
 * isSuccess becomes the result. Leaf expressions reach their process method by a second dispatch
 * from SimpleExpressionStateNode, and succeedIf advances the index on a match. Quantified nodes
 * run nested walks over sub-graphs, so currentNode and currentState are shared by every level and
 * must be set again after each nested run. The per-match data lives in instance fields, so one
 * instance serves one match at a time.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex.matcher;

import com.lanrivia.assist.eclipse.core.util.SimpleStack;
import com.lanrivia.eclipse.analysis.dataflow.regex.AlternationExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.BackReference;
import com.lanrivia.eclipse.analysis.dataflow.regex.CaptureGroup;
import com.lanrivia.eclipse.analysis.dataflow.regex.CharacterClassExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.CharacterSequenceExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.ConcatenationExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaDefinedPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaDigitPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaISOControlPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaIdentifierIgnorablePosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaJavaIdentifierPartPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaJavaIdentifierStartPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaLetterOrDigitPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaLetterPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaLowerCasePosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaMirroredPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaSpaceCharPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaTitleCasePosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaUnicodeIdentifierPartPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaUnicodeIdentifierStartPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaUpperCasePosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaWhitespacePosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.MatchEndOfPreviousMatchExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.MatchInputEndExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.MatchInputNearEndExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.MatchInputStartExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.MatchLineEndExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.MatchLineStartExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.MatchNonWordBoundryExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.MatchWordBoundryExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.NullExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.QuantifiedExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.RegularExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.RegularExpressionProcessor;
import com.lanrivia.eclipse.analysis.dataflow.regex.SingleCharacterExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.UnicodeBlockPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.UnicodeCategoryPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.util.CharacterUtilities;

import java.util.HashMap;

/**
 * Implements both processor interfaces so that graph nodes and the expressions held by simple
 * nodes both dispatch back into this one object.
 */
public class RegularExpressionMatcher implements StateNodeProcessor, RegularExpressionProcessor {

	
	/**
	 * Root of the graph, built once in the constructor and reused by every call to match.
	 */
	private StateNode startNode;
	/**
	 * Input being matched; set only for the duration of match and cleared in its finally block.
	 */
	private String targetString;
	
	/**
	 * Node the walk is at; each process method must replace it with a successor, or runFSA keeps
	 * dispatching the same node. Nested runFSA calls overwrite it.
	 */
	private StateNode currentNode;
	/**
	 * Position in targetString and capture-group data for the path being tried.
	 */
	private MatchState currentState;
	
	/**
	 * States recorded by SaveStateNode, keyed by that node, for BacktrackNode to restore; the map
	 * is created on the first save.
	 */
	private HashMap savedStates;
	
	public RegularExpressionMatcher(RegularExpression expression) {
		// Conversion happens once here, so building the graph is not repeated for each match.
		startNode = new RegularExpressionFSABuilder().convert(expression);
	}
	
	/**
	 * Runs the graph from startNode over string and reports whether the walk ended in a successful
	 * FinalNode. This method does not check that the whole string was consumed; any such
	 * requirement comes from the graph.
	 */
	public MatchResult match(String string) {
		FinalNode finalNode;
		
		try {
			targetString = string;
			currentState = new MatchState(null);
			finalNode = runFSA(startNode);
		}
		finally {
			targetString = null;
		}
		return new MatchResult(finalNode.isSuccess());
	}

	/**
	 * Restores the state recorded when the paired SaveStateNode (from getSaveNode) was last
	 * processed, then always continues on the success edge. When nothing was saved for that node,
	 * the current state is kept as it is.
	 */
	public void process(BacktrackNode node) {
		// Restore state
		if (savedStates != null) {
			MatchState capturedState = (MatchState) savedStates.get(node.getSaveNode());
			if (capturedState != null) {
				currentState = new MatchState(capturedState);
			}
		}
		
		currentNode = node.getSuccess();
	}
	
	/**
	 * Records the end of the capture group in currentState and follows the success edge; this node
	 * has no failure path.
	 */
	public void process(EndCaptureGroupNode node) {
		currentState.endCaptureGroup(node.getCaptureGroup());
		
		currentNode = node.getSuccess();
	}
	
	/**
	 * runFSA stops before dispatching any node whose isFinal is true, so this is reached only if a
	 * final node is dispatched some other way.
	 */
	public void process(FinalNode node) {
		throw new IllegalStateException("We should never process final states");
	}

	/**
	 * Handles a quantifier whose repeated part is its own sub-graph (getQuantifiedFSA) and whose
	 * following part (getTrailingFSA) may be null. It first requires minCount repetitions, then
	 * repeats further according to mode; a negative maxCount means no upper limit. Each repetition
	 * and each trailing attempt is a nested runFSA, so currentNode is set to this node's success
	 * or failure only after they finish.
	 */
	public void process(QuantifiedExpressionStateNode node) {
		QuantifiedExpression expression = node.getExpression();
		 
		int minCount = expression.getMinimumCount();
		int maxCount = expression.getMaximumCount();
		int mode = expression.getMode();
		
		StateNode quantifiedFSA = node.getQuantifiedFSA();
		StateNode trailingFSA = node.getTrailingFSA();
		
		int matchCount = 0;
		// Mandatory repetitions: a single failure fails the whole quantifier, with no retry.
		while (matchCount < minCount) {
			FinalNode finalNode = runFSA(quantifiedFSA);
			if (! finalNode.isSuccess()) {
				currentNode = node.getFailure();
				return;
			}
			
			matchCount = matchCount + 1;
		}
		
		if (mode == 0) {
			// Greedy: match as often as possible, then give back one match at a time
			SimpleStack savedStates = new SimpleStack();
			while ((maxCount < 0) || (matchCount < maxCount)) {
				// Pushes happen only after the minimum was met, so popping never backs off below
				// minCount.
				savedStates.push(new MatchState(currentState));
				int startIndex = currentState.getIndex();
				FinalNode finalNode = runFSA(quantifiedFSA);
				if (! finalNode.isSuccess()) {
					// The failed run may have moved the index part way; the state pushed just
					// before it is restored and also dropped from the stack.
					MatchState matchState = (MatchState) savedStates.pop();
					currentState = matchState;
					break;
				}
				
				matchCount = matchCount + 1;
				if (currentState.getIndex() == startIndex) {
					// A repetition that consumed nothing would repeat forever.
					break;
				}
			}
			
			// Without a trailing part the longest run stands, with nothing to give back.
			if (trailingFSA == null) {
				currentNode = node.getSuccess();
				return;
			}
			
			// Example: for a* followed by a on "aaa", states at 0, 1 and 2 remain on the stack and
			// currentState is at 3; the trailing a fails at 3, the pop restores index 2, and the
			// trailing a then matches up to 3.
			FinalNode finalNode = runFSA(trailingFSA);
			while ((! finalNode.isSuccess()) && (! savedStates.isEmpty())) {
				MatchState matchState = (MatchState) savedStates.pop();
				currentState = matchState;
			
				finalNode = runFSA(trailingFSA);
			}
			if (finalNode.isSuccess()) {
				currentNode = node.getSuccess();
			} else {
				currentNode = node.getFailure();
			}
		} else if (mode == 2) {
			// Possessive: match as often as possible and never give back
			while ((maxCount < 0) || (matchCount < maxCount)) {
				// The state before the attempt is kept so that a failed repetition, which may have
				// advanced part way, can be undone.
				MatchState savedState = new MatchState(currentState);
				FinalNode finalNode = runFSA(quantifiedFSA);
				if (! finalNode.isSuccess()) {
					currentState = savedState;
					break;
				}
				
				matchCount = matchCount + 1;
				if (currentState.getIndex() == savedState.getIndex()) {
					// A repetition that consumed nothing would repeat forever.
					break;
				}
			}
			
			if (trailingFSA == null) {
				currentNode = node.getSuccess();
				return;
			}
			
			// The trailing part is tried once from the end of the longest run; on failure no
			// repetition is given back.
			FinalNode finalNode = runFSA(trailingFSA);
			if (finalNode.isSuccess()) {
				currentNode = node.getSuccess();
			} else {
				currentNode = node.getFailure();
			}
		} else if (mode == 1) {
			// Reluctant: try the trailing expression before each further match
			if (trailingFSA == null) {
				currentNode = node.getSuccess();
				return;
			}
			
			// Example: for a*? followed by b on "aab", b fails at 0, one a moves to 1, b fails
			// again, another a moves to 2, and b then matches up to 3.
			while (true) {
				MatchState savedState = new MatchState(currentState);
				FinalNode finalNode = runFSA(trailingFSA);
				if (finalNode.isSuccess()) {
					currentNode = node.getSuccess();
					return;
				}
				
				// Undoes whatever the failed trailing run advanced before the next repetition is
				// tried.
				currentState = savedState;
				
				// Reaching maxCount after a failed trailing attempt leaves no further choice.
				if ((maxCount >= 0) && (matchCount >= maxCount)) {
					currentNode = node.getFailure();
					return;
				}
				
				int startIndex = currentState.getIndex();
				finalNode = runFSA(quantifiedFSA);
				// A repetition that consumed nothing leaves the trailing part failing forever.
				if (! finalNode.isSuccess() || currentState.getIndex() == startIndex) {
					currentNode = node.getFailure();
					return;
				}
				
				matchCount = matchCount + 1;
			}
		}
	}
	
	/**
	 * Records currentState for the BacktrackNode that names this node; a later pass through the
	 * same node replaces the earlier entry.
	 */
	public void process(SaveStateNode node) {
		if (savedStates == null) {
			savedStates = new HashMap();
		}
		
		savedStates.put(node, new MatchState(currentState));
		
		currentNode = node.getSuccess();
	}
	
	/**
	 * Second dispatch: the wrapped expression calls back the matching overload below, which relies
	 * on currentNode still being this node when succeedIf picks success or failure.
	 */
	public void process(SimpleExpressionStateNode node) {
		node.getExpression().accept(this);
	}
	
	public void process(StartCaptureGroupNode node) {
		currentState.startCaptureGroup(node.getCaptureGroup());
		
		currentNode = node.getSuccess();
	}
	
	public void process(AlternationExpression expression) {
		throw new IllegalStateException("Alternation expressions should have been converted into an FSA");
	}

	public void process(BackReference expression) {
		// Text the group last captured, read from targetString by way of currentState.
		String string = currentState.getStringMatchedBy(targetString, expression.getCaptureGroup());
		
		// Requires that exact text at the current index. For input "abab" with the group holding
		// "ab" and index 2, startsWith succeeds and the index moves to 4. When too little input
		// remains, startsWith returns false rather than throwing.
		succeedIf(string.length(), targetString.startsWith(string, currentState.getIndex()));
	}

	public void process(CaptureGroup expression) {
		throw new IllegalStateException("Capture group expressions should have been converted into an FSA");
	}

	public void process(CharacterClassExpression expression) {
		// notAtEnd is checked first, so currentChar is never read past the last character.
		succeedIf(1, notAtEnd() && expression.getCharacterSet().contains(currentChar()));
	}

	public void process(CharacterSequenceExpression expression) {
		String sequence = expression.getSequence();
		
		// An empty sequence always matches and advances by zero.
		succeedIf(sequence.length(), targetString.startsWith(sequence, currentState.getIndex()));
	}

	public void process(ConcatenationExpression expression) {
		throw new IllegalStateException("Concatenation expressions should have been converted into an FSA");
	}

	public void process(JavaDefinedPosixExpression expression) {
		// The != with isReversed inverts the character test for a reversed expression. The
		// end-of-input check stays outside that inversion, so a reversed expression also fails at
		// the end; the overloads below follow the same pattern.
		succeedIf(1, notAtEnd() && (Character.isDefined(currentChar()) != expression.isReversed()));
	}

	public void process(JavaDigitPosixExpression expression) {
		succeedIf(1, notAtEnd() && (Character.isDigit(currentChar()) != expression.isReversed()));
	}

	public void process(JavaIdentifierIgnorablePosixExpression expression) {
		succeedIf(1, notAtEnd() && (Character.isIdentifierIgnorable(currentChar()) != expression.isReversed()));
	}

	public void process(JavaISOControlPosixExpression expression) {
		succeedIf(1, notAtEnd() && (Character.isISOControl(currentChar()) != expression.isReversed()));
	}

	public void process(JavaJavaIdentifierPartPosixExpression expression) {
		succeedIf(1, notAtEnd() && (Character.isJavaIdentifierPart(currentChar()) != expression.isReversed()));
	}

	public void process(JavaJavaIdentifierStartPosixExpression expression) {
		succeedIf(1, notAtEnd() && (Character.isJavaIdentifierStart(currentChar()) != expression.isReversed()));
	}

	public void process(JavaLetterOrDigitPosixExpression expression) {
		succeedIf(1, notAtEnd() && (Character.isLetterOrDigit(currentChar()) != expression.isReversed()));
	}

	public void process(JavaLetterPosixExpression expression) {
		succeedIf(1, notAtEnd() && (Character.isLetter(currentChar()) != expression.isReversed()));
	}

	public void process(JavaLowerCasePosixExpression expression) {
		succeedIf(1, notAtEnd() && (Character.isLowerCase(currentChar()) != expression.isReversed()));
	}

	public void process(JavaMirroredPosixExpression expression) {
		// The NoSuchMethodException from CharacterUtilities.isMirrored becomes an
		// IllegalStateException, so such an expression ends the match with an exception instead of
		// a result.
		try {
			succeedIf(1, notAtEnd() && (CharacterUtilities.isMirrored(currentChar()) != expression.isReversed()));
		}
		catch (NoSuchMethodException ex) {
			throw new IllegalStateException("Not currently supported");
		}
	}

	public void process(JavaSpaceCharPosixExpression expression) {
		succeedIf(1, notAtEnd() && (Character.isSpaceChar(currentChar()) != expression.isReversed()));
	}

	public void process(JavaTitleCasePosixExpression expression) {
		succeedIf(1, notAtEnd() && (Character.isTitleCase(currentChar()) != expression.isReversed()));
	}

	public void process(JavaUnicodeIdentifierPartPosixExpression expression) {
		succeedIf(1, notAtEnd() && (Character.isUnicodeIdentifierPart(currentChar()) != expression.isReversed()));
	}

	public void process(JavaUnicodeIdentifierStartPosixExpression expression) {
		succeedIf(1, notAtEnd() && (Character.isUnicodeIdentifierStart(currentChar()) != expression.isReversed()));
	}

	public void process(JavaUpperCasePosixExpression expression) {
		succeedIf(1, notAtEnd() && (Character.isUpperCase(currentChar()) != expression.isReversed()));
	}

	public void process(JavaWhitespacePosixExpression expression) {
		succeedIf(1, notAtEnd() && (Character.isWhitespace(currentChar()) != expression.isReversed()));
	}

	public void process(MatchEndOfPreviousMatchExpression expression) {
		// Throws instead of reporting a failed match; a pattern that uses this construct cannot be
		// matched here.
		throw new IllegalStateException("Not currently supported");
	}

	public void process(MatchInputEndExpression expression) {
		// Zero-width anchors pass 0 to succeedIf so the index does not move.
		succeedIf(0, currentState.getIndex() == targetString.length());
	}

	public void process(MatchInputNearEndExpression expression) {
		succeedIf(0, nearEnd(currentState.getIndex()));
	}

	/**
	 * True at the end, or when the character at index is a line terminator that ends the input.
	 * A final CR LF pair counts as one terminator.
	 */
	private boolean nearEnd(int index) {
		int length = targetString.length();
		int count = length - index;
		
		if (count == 0) {
			return true;
		}
		
		char nextChar = targetString.charAt(index);
		// Exactly one character is left, and it is CR, LF, U+0085, U+2028 or U+2029.
		if ((count == 1) && ((nextChar == '\r') || (nextChar == '\n') || (nextChar == 0x85) || (nextChar == 0x2028) || (nextChar == 0x2029))) {
			return true;
		}
		// Example: for "ab\r\n" at index 2, count is 2 and the pair is CR LF, so the result is
		// true; at index 3, count is 1 and the character is LF, so the result is also true.
		if ((count == 2) && (nextChar == '\r') && (targetString.charAt(index + 1) == '\n')) {
			return true;
		}
		
		return false;
	}
	
	public void process(MatchInputStartExpression expression) {
		succeedIf(0, currentState.getIndex() == 0);
	}

	public void process(MatchLineEndExpression expression) {
		succeedIf(0, atLineEnd(currentState.getIndex()));
	}

	private boolean atLineEnd(int index) {
		int length = targetString.length();
		int count = length - index;
		
		if (count == 0) {
			return true;
		}
		
		char currentChar = targetString.charAt(index);
		// Unlike nearEnd, a line terminator qualifies wherever it appears. The position between a
		// CR and its LF is also a line end, because the character there is LF.
		if (((currentChar == '\r') || (currentChar == '\n') || (currentChar == 0x85) || (currentChar == 0x2028) || (currentChar == 0x2029))) {
			return true;
		}
		
		return false;
	}
	
	public void process(MatchLineStartExpression expression) {
		succeedIf(0, atLineStart(currentState.getIndex()));
	}

	private boolean atLineStart(int index) {
		// Index 0 is always a line start; at any other index the character before it decides.
		if (index == 0) {
			return true;
		}
		
		char leftChar = targetString.charAt(index - 1);
		// The position between CR and LF also counts as a line start, since CR comes before it.
		if (((leftChar == '\r') || (leftChar == '\n') || (leftChar == 0x85) || (leftChar == 0x2028) || (leftChar == 0x2029))) {
			return true;
		}
		
		return false;
	}
	
	public void process(MatchNonWordBoundryExpression expression) {
		throw new IllegalStateException("Not currently supported");
	}

	public void process(MatchWordBoundryExpression expression) {
		throw new IllegalStateException("Not currently supported");
	}

	public void process(NullExpression expression) {
		// Matches the empty string: it always succeeds without moving the index.
		succeedIf(0, true);
	}

	public void process(QuantifiedExpression expression) {
		throw new IllegalStateException("Quantified expressions should have been converted into an FSA");
	}

	public void process(SingleCharacterExpression expression) {
		succeedIf(1, notAtEnd() && (currentChar() == expression.getCharacter()));
	}

	public void process(UnicodeBlockPosixExpression expression) {
		succeedIf(1, notAtEnd() && ((Character.UnicodeBlock.of(currentChar()) == expression.getBlock()) != expression.isReversed()));
	}

	public void process(UnicodeCategoryPosixExpression expression) {
		succeedIf(1, notAtEnd() && (expression.getCategories().contains(Character.getType(currentChar())) != expression.isReversed()));
	}

	private boolean notAtEnd() {
		if (currentState.getIndex() < targetString.length()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Shared exit of every expression test. On a match it advances currentState by matchLength and
	 * takes currentNode's success edge; otherwise it takes the failure edge and leaves the index
	 * unchanged.
	 */
	private void succeedIf(int matchLength, boolean expressionMatched) {
		if (expressionMatched) {
			currentState.advanceBy(matchLength);
			currentNode = currentNode.getSuccess();
		} else {
			currentNode = currentNode.getFailure();
		}
	}
	
	private char currentChar() {
		// String.charAt throws when the index is at the end, which is why callers check notAtEnd
		// first.
		return targetString.charAt(currentState.getIndex());
	}
	
	/**
	 * Walks from node until a node reports isFinal, dispatching each node to its process method,
	 * which sets currentNode. match calls it for the whole graph and the quantifier handler calls
	 * it again, nested, for sub-graphs; it returns with currentNode left on the final node.
	 */
	private FinalNode runFSA(StateNode node) {
		currentNode = node;
		
		while (! currentNode.isFinal()) {
			StateNode previousNode = currentNode;
			
			previousNode.accept(this);
		}
		
		return (FinalNode) currentNode;
	}
}
