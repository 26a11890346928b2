package com.lanrivia.eclipse.analysis.similarcode.external;

import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.external.internal.SimilarCodeResultSetExporter;
import com.lanrivia.eclipse.analysis.similarcode.external.internal.SimilarCodeResultSetImporter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.eclipse.core.runtime.Platform;

/**
 * Provides static methods for importing and exporting result sets.
 */
public class SimilarCodeExternalizingFacade {

	/**
	 * Read once at class load. A missing option gives null, which Boolean.valueOf turns into
	 * false, so timing output is off by default.
	 */
	private static final boolean TIMING = Boolean.valueOf(Platform.getDebugOption("com.lanrivia.eclipse.analysis.similarcode/timing/externalizing")).booleanValue();
	
	/**
	 * @return the imported result set together with a list of any resources
	 * referenced by the match locations found to be missing from the workspace
	 * @throws ImportingException if the file to be imported is not recognized
	 */
	public static ImportingResult importResultSet(File file) throws ImportingException {
		long startTime = System.currentTimeMillis();
		SimilarCodeResultSetImporter importer = new SimilarCodeResultSetImporter();
		// ImportingException propagates from here, so a failed import prints no timing line.
		ImportingResult result = importer.importResultSet(file);

		if (TIMING) {
			long endTime = System.currentTimeMillis();
			System.out.println("Importing " + file.getName() + ": " + (endTime - startTime)  + " ms");
		};
		return result;
	}
	
	/**
	 * Exports the given result set.
	 * @param resultSet result set to export
	 * @param file an XML file
	 */
	public static void exportResultSet(SimilarCodeResultSet resultSet, File file) {
		long startTime = System.currentTimeMillis();

		try (Writer os = new FileWriter(file)) {

			SimilarCodeResultSetExporter exporter = new SimilarCodeResultSetExporter(os);
			exporter.export(resultSet);
			exporter.close();
		} catch (IOException e) {
			// The caller gets no exception on an I/O failure, and the timing line below still
			// prints.
			SimilarCodeAnalyzer.swallow(e, "Cannot export " + file);
		};
		
		if (TIMING) {
			long endTime = System.currentTimeMillis();
			System.out.println("Exporting to " + file.getName() + ": " + (endTime - startTime)  + " ms");
		};
	}
}
