package com.lanrivia.assist.eclipse.analysis.audit.rule.comments;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionParameterNames;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * An audit rule that checks for the presence of a file comment at the start
 * or end of the file.  If the file comment should always be in a fixed
 * format, the exact format can be specified and will be checked.  If the
 * fixed format check is not used, this rule simply looks for any block
 * comment ("\/*").
 */
public class FileCommentAuditRule extends CompilationUnitAuditRule implements ResolutionParameterNames {

	/**
	 * Code auditor for this audit rule.
	 */
	public static class FileCommentCodeAuditor extends AbstractCodeAuditor {
		
		final FileCommentAuditRule rule;
		
		/**
		 * Constructs a code auditor for this rule.
		 * 
		 * @param rule the rule that created this auditor.
		 * @param context context for an analysis operation.
		 * @param analysisItem the thing doing the analysis.
		 */
	    public FileCommentCodeAuditor(FileCommentAuditRule rule, AnalysisContext context, AnalysisItem analysisItem) {
	    	super(context, analysisItem);
	    	this.rule = rule;
	    }
	    
	    /**
	     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.CompilationUnit)
	     */
	    public boolean visit(CompilationUnit node) {
	    	
	    	if (!hasFileComment(node)) {
	    		
	    		AuditViolationImpl violation;
	    		
	    		// add a resolution to insert the file comment
	    		if (rule.getHasFixedFormat()) {
	    			String comment = rule.getFixedFormat();
	    			// A line ending is appended unless the format already ends with one, so the
	    			// inserted comment does not run into the first line of existing code.
	    			char lastChar = comment.length() > 0 ? comment.charAt(comment.length() - 1) : '\n';
	    			if (lastChar != '\r'&& lastChar != '\n') {
	    				comment += getEndOfLine(node);
	    			}
	    			// The violation is reported at offset 0 to 0, the top of the file, whatever
	    			// location is configured.
	    			violation = new AuditViolationImpl(
	    					"com.lanrivia.assist.eclipse.audit.fileComment.missingFixed",
	    					getContext(),
	    					0,
	    					0,
	    					EMPTY_PARAMETERS);
		    		violation.setResolutionParameter("replacementStart", new Integer(0));
		    		violation.setResolutionParameter("replacementEnd", new Integer(-1));
		    		violation.setResolutionParameter("replacementText", comment);
	    		} else {	    		
		    		violation = new AuditViolationImpl(
	    					"com.lanrivia.assist.eclipse.audit.fileComment.missing",
		    				getContext(),
		    				0,
		    				0,
		    				EMPTY_PARAMETERS);
		    	}
	    		addViolation(violation);
	    	}
	    	return true;
	    }

	    /**
	     * Checks if there is a file comment at the start or end of the file, depending on the rule's configuration.
	     * 
	     * @param node the compilation unit containing the file comment.
	     * @return <code>true</code> if there is the file comment at the location specified.
	     */
	    private boolean hasFileComment(CompilationUnit node) {
	    	
	    	int location = rule.getLocation();
	    	// Location is a bit mask. With no bit set, no location is required, so the check
	    	// passes and nothing is reported.
	    	if (location == 0) {
	    		return true;
	    	}
	    	String source = getAuditContext().getSource();
	    	// Without source text the comment cannot be checked, so it counts as missing and a
	    	// violation is reported.
	    	if (source == null) {
	    		return false;
	    	}
	    	// LOCATION_EITHER is 3, which is START (1) plus END (2), so a comment at either end is
	    	// enough.
	    	if (((location & LOCATION_START) > 0 && hasFileCommentAtStart(source)) ||
	    	    ((location & LOCATION_END) > 0 && hasFileCommentAtEnd(source))) {
	    		return true;
	    	}
	    	return false;
	    }

	    /**
	     * Checks if there is a file comment at the start of the file.  If there is a specified fixed format
	     * the file comments must match that format.  Otherwise a block comment must appear before any
	     * code; line comments before it are skipped.
	     *
	     * @param source the source code
	     * @return <code>true</code> if there is a file comment at the specified location
	     */
		private boolean hasFileCommentAtStart(String source) {
			
			if (rule.getHasFixedFormat()) {
				// The format must match exactly, starting at the first non-whitespace character.
				// Lines starting with "// $codepro.audit" are skipped first. If the source is only
				// whitespace the index is -1, and startsWith returns false for a negative offset.
				return source.startsWith(rule.getFixedFormat(), getIndexOfFirstNonWhitespace(source, 0));
			
			} else {  // no fixed format, just look for /*
				BufferedReader reader = new BufferedReader(new StringReader(source));
				try {
					String line = reader.readLine();
					while (line != null) {
						line = line.trim();
						if (line.startsWith("/*")) {
							return true;
						}
						// Blank lines and line comments may come before the block comment. Any
						// other text means code comes first.
						if (line.length() > 0 && !line.startsWith("//")) {
							return false;
						}
						line = reader.readLine();
					}
				} catch (IOException e) {
				}
			}
			return false;
		}

	    /**
	     * Checks if there is a file comment at the end of the file.
	     *
	     * @param source the source code
	     * @return <code>true</code> if there is a file comment at the specified location
	     */
		private boolean hasFileCommentAtEnd(String source) {
			
			int length = source.length();
			int endOfComment = source.lastIndexOf("*/");
			
			for (int i = endOfComment + 2; i < length; i++) {
				if (!Character.isWhitespace(source.charAt(i))) {
					return false;
				}
			}
			if (rule.getHasFixedFormat()) {
				String comment = rule.getFixedFormat();
				return source.startsWith(comment, endOfComment - comment.length() + 2);
			}
			return true;
		}
		
	    /**
	     * Finds the index of the first non white space character in a full text. 
		 * Skips over lines starting with the "// $codepro.audit" comment.
	     *
	     * @param source the source code
	     * @param foundIt the index to start looking from
	     * @return the index of the first non white space character, or -1 if there is none
	     */
		private int getIndexOfFirstNonWhitespace(String source, int foundIt) {
			
			int length = source.length();
			for (int i = foundIt; i < length; i++) {
				char c = source.charAt(i);
				 if (!Character.isWhitespace(c)) {
					if (!source.startsWith("// $codepro.audit", i)) {	// $NON-NLS-1$
					    return i;
					}
					// This skips the directive line up to its terminator. The loop's own increment
					// then steps past the '\r' or '\n'.
					i++;
					while (i < length && (c = source.charAt(i)) != '\r' && c != '\n') {
						i++;
					}
				}
			}
			// -1 is returned when only whitespace or "// $codepro.audit" lines remain.
			return -1;
		}
	}
	
	private static final String HAS_FIXED_FORMAT_PREFERENCE_SUFFIX =
		".hasFixedFormat"; //$NON-NLS-1$

	private static final String FIXED_FORMAT_PREFERENCE_SUFFIX =
		".fixedFormat"; //$NON-NLS-1$

	private static final String LOCATION_PREFERENCE_SUFFIX =
		".location"; //$NON-NLS-1$

	/**
	 * These are bit flags combined with & in hasFileComment. EITHER must stay START | END.
	 */
	public static final int LOCATION_START = 1;
	public static final int LOCATION_END = 2;
	public static final int LOCATION_EITHER = 3;
	
	/**
	 * Constructs an instance of this audit rule.
	 */
	public FileCommentAuditRule() {
	}

    /**
     * Indicates if each file requires a comment in a fixed format.
     * @return <code>true</code> if a comment with a fixed format is required
     */
    public boolean getHasFixedFormat() {
        
        String preferenceName =
        	getPreferenceIdentifier() + HAS_FIXED_FORMAT_PREFERENCE_SUFFIX; 
        // A default is registered before each read, so an unset preference reads as false. The
        // other getters follow the same pattern.
        getPreferenceStore().setDefault(preferenceName, false);
        return getPreferenceStore().getBoolean(preferenceName);
    }

    /**
     * Sets if each file must have a comment in a fixed format.
     * @param hasFixedFormat indicates whether each file requires a comment in a fixed format
     */
    public void setHasFixedFormat(boolean hasFixedFormat) {
        
        String preferenceName =
        	getPreferenceIdentifier() + HAS_FIXED_FORMAT_PREFERENCE_SUFFIX; 
        getPreferenceStore().setValue(preferenceName, hasFixedFormat);
    }
	
	/**
     * Returns the fixed format for the files comments in this file.
     * @return  the comment's fixed format
     */
    public String getFixedFormat() {

        String preferenceName =
        	getPreferenceIdentifier() + FIXED_FORMAT_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preferenceName, ""); //$NON-NLS-1$
        return getPreferenceStore().getString(preferenceName);
	}

	/**
	 * Sets the fixed format that this file comment must match.
	 * 
	 * @param fixedFormat the comment's expected fixed format 
	 */
	public void setFixedFormat(String fixedFormat) {
		
		String preferenceName =
			getPreferenceIdentifier() + FIXED_FORMAT_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, fixedFormat);	
	}
	
    /**
     * Returns the location where the file comment should appear.
     * @return  the comments location, LOCATION_START, LOCATION_END or LOCATION_EITHER
     */
    public int getLocation() {

        String preferenceName =
        	getPreferenceIdentifier() + LOCATION_PREFERENCE_SUFFIX;
        // When the location has never been set, the comment is expected at the start of the file.
        getPreferenceStore().setDefault(preferenceName, LOCATION_START);
        return getPreferenceStore().getInt(preferenceName);
	}

	/**
	 * Sets the expected location of the file comment.
	 * 
	 * @param location the comment's expected location, LOCATION_START, LOCATION_END or LOCATION_EITHER
	 */
	public void setLocation(int location) {
		
		String preferenceName =
			getPreferenceIdentifier() + LOCATION_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, location);	
	}

	/**
	 * Indicates whether this audit rule is enabled by default.
	 * 
	 * @return <code>true</code>.
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault() {
	    return true;
	}

	/**
	 * Requests the default severity for this audit rule.
	 * 
	 * @return the severity enumeration constant
	 */
	public int getDefaultSeverity() {
		return LOW_SEVERITY;
	}

	/**
	 * Creates an analyzer that will perform the analysis for this rule.
	 * 
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
	    // The rule passes itself both as the rule and as the analysis item.
	    return new FileCommentCodeAuditor(this, context, this);
	}
}
