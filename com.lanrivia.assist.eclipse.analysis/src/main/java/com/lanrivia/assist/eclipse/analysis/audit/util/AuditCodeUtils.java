package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriter;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriterDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.core.EnhancedAuditResultWriter;
import com.lanrivia.assist.eclipse.analysis.audit.writer.SimpleTextAuditWriter;
import com.lanrivia.assist.eclipse.core.util.ResourceUtils;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.eclipse.core.runtime.CoreException;

public class AuditCodeUtils {
	private AuditCodeUtils() {}

	/**
	 * Converts and writes a set of audit results to a file.
	 * <p> 
	 * Exports the groups of audit results that are selected by the given filter
	 * to the file. Exported groups are organized according to the given organizer.
	 * The exported file is formatted according to the given writer.
	 * If an organizer is not supplied, a default organizer is used.
	 * If a writer is not supplied, a default writer is used.
	 * </p> 
	 *
	 * @param auditFile the file that will receive the audit results
	 * @param workingSet A set of audit results
	 * @param writerDescriptor the descriptor for the AuditResultWriter to use
	 * @param filter A filter that is used to select groups that will be exported
	 * @param organizer An organizer used to classify and group audit results.
	 */
	public static void exportResults(File auditFile, AuditViolationSet workingSet, AuditResultWriterDescriptor writerDescriptor, AuditResultFilter filter, AuditResultOrganizer organizer) throws IOException, CoreException {
		AuditResultWriter writer = null;
		OutputStreamWriter out = null;
		// A null file returns before any grouping or writing.
		if (auditFile == null) return;
		if (organizer == null) organizer = AuditResultByAuditRuleOrganizer.getInstance();

		// Group the audit results using the organizer
		AuditResultGroup rootGroup = organizer.groupResults(workingSet);
		
		// Get a result writer
		if (writerDescriptor != null) writer = writerDescriptor.createWriter();
		if (writer == null) writer = new SimpleTextAuditWriter();
		
		try {
			// Remove the audit file if it exists, then create it
			if(auditFile.exists() && !auditFile.delete()) {
				throw new IOException("Result file cannot be overwritten: "+auditFile.getPath());
			}
			
			// The stream is closed after the footer, so a failed final flush is reported, and again
			// in the finally block below; the writer is never closed.
			out = new OutputStreamWriter(new FileOutputStream(auditFile), "UTF-8");
			writer.setWriter(out);

			writer.writeHeader(workingSet);
			if (writer instanceof EnhancedAuditResultWriter) {
				((EnhancedAuditResultWriter)writer).writeTableOfContents(StringUtilities.toTitleCase(organizer.getName()), rootGroup.getSubgroups());
			} else {
				writer.writeTableOfContents(rootGroup.getSubgroups());
			}
			// The root group itself is never written; its subgroups start at nesting level 1.
			writeGroups(writer, filter, rootGroup.getSubgroups(), 1, rootGroup.getMaxGroupDepth());
			writer.writeFooter(workingSet);
			out.close();
		} finally {
			if (out != null) {
				try {
					// Close errors are ignored so they cannot hide an exception from the writing
					// steps.
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		
		// Runs only after the stream is closed and no exception was thrown, so the refreshed file
		// is complete.
		ResourceUtils.refreshFile(auditFile);
	}
	
	/**
	 * Helper method that recursively descends an audit result group hierarchy
	 * writing the groups and each group's violations that are selected by the 
	 * audit result filter.
	 * 
	 * @param writer the writer that receives the groups and violations
	 * @param filter the filter selecting groups and violations to write
	 * @param groups the groups to write
	 * @param nestingLevel the nesting level of the given groups
	 * @param maxGroupDepth the maximum depth of the group hierarchy
	 */
	public static void writeGroups(AuditResultWriter writer, AuditResultFilter filter, AuditResultGroup[] groups, int nestingLevel, int maxGroupDepth) {
		int newNestingLevel = nestingLevel + 1;
		
		for (int x = 0; x < groups.length; x++) {
			AuditResultGroup g = groups[x];
			// The filter must not be null. A rejected group skips its whole subtree, including its
			// violations.
			if (!filter.select(g)) {
				continue;
			}
			// This count comes from the group, not the filter, so it may include violations that
			// are skipped below.
			int numViolations = g.getTotalViolationCount();
			AuditResultGroup[] gList = g.getSubgroups();
			AuditViolation[] vList = g.getViolations();
			 
			writer.writeGroupHeader(g, numViolations, nestingLevel, maxGroupDepth);
			// Subgroups are written before this group's own violations, and both use the deeper
			// nesting level.
			writeGroups(writer, filter, gList, newNestingLevel, maxGroupDepth);
			for (int i = 0; i < vList.length; i++) {
				if (filter.select(vList[i])) {
					writer.writeViolation(vList[i], newNestingLevel);
				}
			}
			writer.writeGroupFooter(g, nestingLevel, maxGroupDepth);
		}
	}
}
