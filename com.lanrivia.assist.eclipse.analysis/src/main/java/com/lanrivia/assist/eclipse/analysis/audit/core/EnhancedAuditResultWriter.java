package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultGroup;

/**
 * This interface is for an audit result writer to take on the additional
 * challenge of writing out the TOC.
 */
public interface EnhancedAuditResultWriter extends AuditResultWriter {
    /**
	 * Write the table of contents using interesting elements of the given
	 * results.
	 * @param targetDirectory  the directory in which the TOC will be written.
	 * @param results  the result groups from which the TOC is generated.
	 */
    public void writeTableOfContents(String targetDirectory, AuditResultGroup[] results);
    
}
