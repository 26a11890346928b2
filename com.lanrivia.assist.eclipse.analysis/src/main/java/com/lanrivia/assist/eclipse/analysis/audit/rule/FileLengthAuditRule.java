package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterData;
import com.lanrivia.eclipse.debug.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * This audit rule complains if a compilation units length is over a configurable amount.
 * The default is 2000.
 * 
 */
public class FileLengthAuditRule extends CompilationUnitAuditRule {
	/**
	 * Values stored under the length measure preference: 0 counts every line break, 1 counts only
	 * lines with content outside comments.
	 */
	public final static int LINES_LENGTH_MEASURE = 0;
	public final static int LINES_OF_CODE_LENGTH_MEASURE = 1;
	private final static String LENGTH_MEASURE_PREFERENCE_SUFFIX = ".lengthMeasure";
	private final static String MAX_FILE_LENGTH_PREFERENCE_SUFFIX = ".maxFileLength";
	
	public int getLengthMeasure() {
		String preferenceIdentifier = getPreferenceIdentifier() + LENGTH_MEASURE_PREFERENCE_SUFFIX;
		// The default is registered on every read, so an unset preference yields
		// LINES_LENGTH_MEASURE.
		getPreferenceStore().setDefault(preferenceIdentifier, LINES_LENGTH_MEASURE);
		return getPreferenceStore().getInt(preferenceIdentifier);
	}

	public void setLengthMeasure(int lengthMeasure) {
		String preferenceIdentifier = getPreferenceIdentifier() + LENGTH_MEASURE_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceIdentifier, lengthMeasure);
	}
	
	public int getMaxFileLength() {
		String preferenceIdentifier = getPreferenceIdentifier() + MAX_FILE_LENGTH_PREFERENCE_SUFFIX;
		// A maximum of 2000 lines applies until a value is stored.
		getPreferenceStore().setDefault(preferenceIdentifier, 2000);
		return getPreferenceStore().getInt(preferenceIdentifier);
	}

	public void setMaxFileLength(int maxFileLength) {
		String preferenceIdentifier = getPreferenceIdentifier() + MAX_FILE_LENGTH_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceIdentifier, maxFileLength);
	}

	public int getDefaultSeverity() {
		return LOW_SEVERITY;
	}

	/**
	 * @see Analyzer#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new FileLengthCodeAuditor(this, context, this);
	}

	
	/**
	 * This class audits for files whose length exceeds a configuration value
	 */
	public static class FileLengthCodeAuditor extends AbstractCodeAuditor {
		final FileLengthAuditRule rule;
		public FileLengthCodeAuditor(FileLengthAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		
		/**
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.CompilationUnit)
		 */
		public boolean visit(CompilationUnit node) {
			String source = getSource(node);
			
			int maximumLength = rule.getMaxFileLength();
			int fileLength = getLineCount(source);
			// Strictly greater, so a file exactly at the maximum is not reported.
			if (fileLength > maximumLength) {
				// Message parameters are the maximum first, then the measured length.
				AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.fileLength.tooManyLines", 
					getContext(),
					0, 0,		// Don't include anything in the selection
					new String[] { 
						Integer.toString(maximumLength),
						Integer.toString(fileLength),
					});
				addViolation(violation);
			}

			return true;
		}
		
		/**
		 * @return The number of lines the file is, based on the rules length measure.
		 */
		private int getLineCount(String source) {
			// A null source counts as zero lines.
			if (source == null) {
				return 0;
			}
			
			switch (rule.getLengthMeasure()) {
				case LINES_LENGTH_MEASURE:
					return getNumberOfLines(source);
				case LINES_OF_CODE_LENGTH_MEASURE:
					return getLinesOfCode(source);
				// An unknown stored value is logged on each call and falls back to counting plain
				// lines.
				default:
					Logger.log("Invalid length measure for File Length audit rule: " + rule.getLengthMeasure());
					return getNumberOfLines(source);
			}
		}
		
		/**
		 * Return the number of actual lines in the source string.
		 */
		private int getNumberOfLines(String source) {
			// Counts line terminators, not lines. Example: "a\r\nb\nc" gives 2, because the last
			// line has no terminator, and "" gives 0.
			int sourceLength = source.length();
			int lineCount = 0;
			int i=0;
			while (i < sourceLength) {
				if(source.charAt(i) == '\r') {
					i++;
					// A "\n" right after "\r" is consumed here, so "\r\n" counts as one break.
					if((i < sourceLength) && (source.charAt(i) == '\n')) {
						i++;
					}
					lineCount++;
				} else if (source.charAt(i) == '\n') {
					i++;
					lineCount++;
				} else {
					i++;
				}
			}
			return lineCount;
		}
		
		
		/**
		 * Return the number of lines of code, not including comments.
		 * This should not include lines only containing comments and whitespace.
		 * Comments starting with // or inside /* * / should not count,
		 * but other code on the line should.
		 */
		private int getLinesOfCode(String source) {
			int lineCount = 0;
			// One parser instance reads the whole source, line by line in order.
			CharacterData.CommentParser commentParser = new CharacterData(new ScopedDataHolder(null)).new CommentParser();
			BufferedReader reader = new BufferedReader(new StringReader(source));
			try {
				// readLine also returns a last line that has no terminator, so this count can be
				// one higher than getNumberOfLines for the same text.
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					if (commentParser.hasNonCommentContent(line)) {
						lineCount++;
					}
				}
			} catch (IOException ioe) {
				/* ignore */
			}
			// Reading a StringReader does no real I/O; if an IOException did occur, the lines
			// counted so far are returned.
			return lineCount;
		}
		
	}
}
