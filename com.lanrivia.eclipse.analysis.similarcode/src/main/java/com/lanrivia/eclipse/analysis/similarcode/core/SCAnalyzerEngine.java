/*
 * Drives one similar-code analysis from a request to a result set. run turns the request's files
 * into parsable sources and feeds them, in order, into the miner's sequence database, recording
 * brace positions in a braces map along the way. It then mines similar segments and post-processes
 * them against that same map. Depending on the parameters, it either cuts segments into
 * brace-delimited pieces or extends them with a closing brace. getResults returns null until run
 * has finished without throwing.
 */
package com.lanrivia.eclipse.analysis.similarcode.core;

import com.lanrivia.clospan.util.CloSpanProgressMonitor;
import com.lanrivia.clospan.util.NullCloSpanProgressMonitor;
import com.lanrivia.clospan.util.SubCloSpanProgressMonitor;
import com.lanrivia.cpminer.core.CPMiner;
import com.lanrivia.cpminer.core.CPMinerParameters;
import com.lanrivia.cpminer.database.CPMinerSequence;
import com.lanrivia.cpminer.database.CPMinerSequenceDatabase;
import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;
import com.lanrivia.eclipse.analysis.similarcode.parameters.SimilarCodeParameters;
import com.lanrivia.eclipse.analysis.similarcode.parser.ParseException;
import com.lanrivia.eclipse.analysis.similarcode.requests.FileList;
import com.lanrivia.eclipse.analysis.similarcode.requests.SimilarCodeRequest;
import com.lanrivia.eclipse.analysis.similarcode.source.JavaFile;
import com.lanrivia.eclipse.analysis.similarcode.source.JavaFromJSPFile;
import com.lanrivia.eclipse.analysis.similarcode.source.SequenceSource;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;

public class SCAnalyzerEngine
{
	/**
	 * Read once, at class load, from the Eclipse debug options. When true, run and
	 * populateSequenceDatabase print timing lines to standard output.
	 */
	private static final boolean	TIMING				= Boolean.valueOf(Platform.getDebugOption("com.lanrivia.eclipse.analysis.similarcode/timing/analysis")).booleanValue();
	private static final boolean	DEBUG				= true;

	/**
	 * Parsed sources in the order they were added. A source's position in this list is passed to
	 * it as its file number when it is added to the database.
	 */
	private ArrayList				files				= new ArrayList();
	private SimilarCodeResultSet	results;
	private final SimilarCodeRequest			request;
	/**
	 * Filled while sources are added to the database and read later by post-pruning, so both steps
	 * see the same item set indices.
	 */
	private SimilarCodeBracesMap	bracesMap;
	private final SimilarCodeParameters			params;
	public static final Object 	ANALYSIS_JOB_FAMILY	= new Object();

	public SCAnalyzerEngine(SimilarCodeRequest request)
	{
		this.request = request;
		// Built once at construction; every later step reads parser and algorithm settings from
		// this object.
		this.params = request.getParams().buildParameters();
		bracesMap = new SimilarCodeBracesMap();
	}

	/**
	 * Skips files that do not exist and files JDT cannot map to a Java element. Compilation units
	 * become JavaFile sources. Any other element is kept only if its extension is jsp in any
	 * letter case, for example Page.JSP.
	 */
	public void addFile(IFile file) throws Exception
	{
		if (!file.exists())
		{
			return;
		}

		IJavaElement javaElement = JavaCore.create(file);
		if (javaElement == null)
		{
			return;
		}

		if (javaElement.getElementType() == IJavaElement.COMPILATION_UNIT)
		{
			files.add(new JavaFile((ICompilationUnit) javaElement, params.getParserPreferences()));
		}
		else
		{
			String extension = file.getFileExtension();
			if (extension != null && extension.equalsIgnoreCase("jsp"))
			{
				files.add(new JavaFromJSPFile(file, params.getParserPreferences()));
			}
		}

	}

	/**
	 * Reports 4 units of work: 1 for parsing and 3 for mining; post-pruning reports none. A null
	 * monitor is replaced by a no-op one, and done is called even if a step throws.
	 */
	public void run(CloSpanProgressMonitor monitor) throws CoreException
	{
		CloSpanProgressMonitor progressMonitor = monitor;
		if (progressMonitor == null)
		{
			progressMonitor = new NullCloSpanProgressMonitor();
		}
		progressMonitor.beginTask("Similar Code Analyzer", 4);

		try
		{
			long startTimeMillis = System.currentTimeMillis();
			Date startTime = Calendar.getInstance().getTime();

			FileList fileList = request.createFileList();
			IFile[] javaFiles = fileList.getJavaFiles();
			for (int i = 0; i < javaFiles.length; i++)
			{
				IFile file = javaFiles[i];
				try
				{
					addFile(file);
				}
				catch (Exception e)
				{
					// A failure on one file is logged and that file is skipped, so the remaining
					// files are still analysed.
					SimilarCodeAnalyzer.swallow(e, "Could not add file " + file + " to analysis.");
				}
			}

			final CPMinerParameters algorithmParameters = params.getAlgorithmParameters();
			final CPMiner miner = new CPMiner(algorithmParameters);

			final CPMinerSequenceDatabase database = miner.getSequenceDatabase();

			// Populate sequence database and collect results
			progressMonitor.setTaskName("Parsing source files...");
			// Must come before findSimilarSegments, which mines the database filled here, and
			// before post-pruning, which reads the braces map filled here.
			populateSequenceDatabase(database, new SubCloSpanProgressMonitor(progressMonitor, 1));

			long calculationsStartTimeMillis = System.currentTimeMillis();
			CPMinerSequence[][] sequences = miner.findSimilarSegments(new SubCloSpanProgressMonitor(progressMonitor, 3));
			// In complete-sequences mode, each group is replaced by brace-delimited pieces, a
			// group is dropped when its pieces do not line up, and segments below the minimum size
			// are then removed. Otherwise, each sequence is extended in place with a closing brace
			// wherever its end closes braces opened inside it.
			if (params.isCompleteSequencesOnly())
			{
				sequences = PostPruningFactory.completeSequences(sequences, bracesMap, algorithmParameters.getMinSize());
			}
			else
				PostPruningFactory.encloseSequences(sequences, bracesMap);

			long endTime = System.currentTimeMillis();
			// Covers file collection, parsing, mining and post-pruning, because the start time is
			// taken before the file list is built.
			long duration = endTime - startTimeMillis;

			results = new SimilarCodeResultSet(request, sequences, startTime, duration);

			if (TIMING)
			{
				System.out.println("Analysis: " + (endTime - calculationsStartTimeMillis) + " ms");
				System.out.println("Total parsing & analysis: " + duration + " ms");
			}
		}
		finally
		{
			progressMonitor.done();
		}
	}

	public SimilarCodeResultSet getResults()
	{
		return results;
	}

	/**
	 * Gives each source its file number and the next item set index. The index returned by
	 * addToDatabase is then advanced by maxTotalGap + 1, which leaves spacing wider than the
	 * maximum total gap between consecutive files. For example, if addToDatabase returns 120 and
	 * maxTotalGap is 2, the next file starts at 123.
	 */
	private void populateSequenceDatabase(CPMinerSequenceDatabase database, CloSpanProgressMonitor monitor)
	{
		long startTimeMillis = System.currentTimeMillis();

		final int fileCount = files.size();
		monitor.beginTask("Parsing source files", fileCount);
		try
		{
			int itemSetIndex = 0;
			for (int i = 0; i < fileCount; i++)
			{
				SequenceSource file = (SequenceSource) files.get(i);

				// Determine file name
				String name;
				IResource resource = file.getResource();
				if (resource != null)
				{
					name = resource.getName();
				}
				else
				{
					System.out.println("WARNING: Parsing unknown resource. Please take a look :)");
					System.out.println("file = " + file.toString());
					name = "unknown";
				}

				monitor.subTask("Parsing file " + (i + 1) + " of " + fileCount + ": " + name);
				try
				{
					itemSetIndex = file.addToDatabase(database, bracesMap, itemSetIndex, i);
					itemSetIndex += params.getAlgorithmParameters().getMaxTotalGap() + 1;
					// On cancel, the loop stops and the database keeps only the files parsed so
					// far.
					if (monitor.isCanceled()) {
						monitor.done();
						return;
					}
				}
				catch (ParseException e)
				{
					// A file that fails to parse is logged and skipped, and itemSetIndex keeps its
					// previous value.
					Logger.log("Failed to parse input file " + file.toString());
				}
				monitor.worked(1);
			}
		}
		finally
		{
			monitor.done();
		}
		// Reached only when the loop ends normally or is cancelled, not when an unchecked
		// exception escapes it.
		if (TIMING)
		{
			long endTime = System.currentTimeMillis();
			long duration = endTime - startTimeMillis;
			System.out.println("Parsing files: " + duration + " ms");
		}
	}
}
