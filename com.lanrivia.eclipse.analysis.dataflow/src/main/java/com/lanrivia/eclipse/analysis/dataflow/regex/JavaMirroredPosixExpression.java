/*
 * Stands for the javaMirrored class and picks each char by scanning every char value upward,
 * taking the first one whose Character.isMirrored result is on the wanted side. isReversed() swaps
 * which side the matching and non-matching strings want.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

/**
 * Models <code>{javaMirrored}</code> posix expression.
 */
public class JavaMirroredPosixExpression extends PosixExpression {
	public JavaMirroredPosixExpression(boolean reversed) {
		super(reversed);
	}

	public void accept(RegularExpressionProcessor processor) { processor.process(this); }

	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		buffer.append("{javaMirrored}");
	}

	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		if (isReversed()) {
			// Each scan ends at its first hit, whether by break or by return, since nothing
			// follows the loop; if there is no hit, nothing is appended.
			for (int i = 0; i <= 0xffff; i++) {
				if (!Character.isMirrored((char)i)) {
					buffer.append((char)i);
					break;
				}
			}
		} else {
			for (int i = 0; i <= 0xffff; i++) {
				if (Character.isMirrored((char)i)) {
					buffer.append((char)i);
					break;
				}
			}		
		}
	}
	
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		if (isReversed()) {
			for (int i = 0; i <= 0xffff; i++) {
				if (Character.isMirrored((char)i)) {
					buffer.append((char)i);
					break;
				}
			}
		} else {
			for (int i = 0; i <= 0xffff; i++) {
				if (!Character.isMirrored((char)i)) {
					buffer.append((char)i);
					return;
				}
			}		
		}
	}
}
