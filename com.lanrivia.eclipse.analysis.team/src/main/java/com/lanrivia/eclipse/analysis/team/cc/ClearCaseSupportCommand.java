package com.lanrivia.eclipse.analysis.team.cc;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Class ClearCaseSupportCommand provides interactions and information to the ClearCase system
 * via direct cleartool commands. This is the back end for ClearCaseSupport.
 */
public class ClearCaseSupportCommand
{
	
	private static final String CC_FILE_SEPARATOR =
			new String("\\");

	/**
	 * Regex (?i)\\ matches one backslash, and the case-insensitive flag has no effect on it.
	 * normalizeFileVersion uses it to turn f.java@@\main\3 into f.java@@/main/3.
	 */
	private static final String CC_FILE_SEPARATOR_REGEX =
			new StringBuffer("(?i)").append(CC_FILE_SEPARATOR).append(CC_FILE_SEPARATOR).toString();

	private static final String EXPECTED_FILE_SEPARTOR =
			new String("/");

	private static final String FILE_VERSION_LINKER =
			new String("@@");

	private static final String FILE_CHECKEDOUT =
 			new String("/CHECKEDOUT");

	 /**
	  * Regex matching a single backslash.
	  */
	 private static final String CC_ATTRIBUTE_BACKSLASH_REGEX =
		new String("\\\\");
	 
	/**
	 * As a replaceAll replacement, these eight backslash characters yield four literal ones. Used
	 * with CC_ATTRIBUTE_BACKSLASH_REGEX, each backslash in a value becomes four, so a\b becomes
	 * a\\\\b.
	 */
	private static final String CC_ATTRIBUTE_BACKSLASH_REPLACEMENT =
		new String("\\\\\\\\\\\\\\\\");

	private static final String CLEARTOOL =
			new String("cleartool");

	/**
	 * This fixed-size list is shared by every call and must not be modified.
	 */
	private static final List LSSTREAM =
			Arrays.asList(new String[] { CLEARTOOL, "lsstream", "-short" });

	/**
	 * assureAllMetaData creates these in this order and stops at the first failure.
	 */
	private static final String[] METADATA =
			{
				ClearCaseSupport.R4E_REVIEWED_ATTR,
				ClearCaseSupport.R4E_SUGGESTED_ATTR,
				ClearCaseSupport.R4E_POSTPONED_ATTR
			};

	/**
	 * Returns the mapping name for the specified device if it is on a ClearCase UCM stream
	 * @param device the name of the device
	 * @return the mapping name
	 */
	public String findDeviceMappingName(String device) {
		// Returns "" unless the view is on exactly one stream.
		return findStreamName(device);
	}

	/**
	 * Retrieves what has been modified in the branch
	 * @param device the ClearCase device
	 * @param branchName the specified branch name
	 * @param paths the paths to the top directories to be checked
	 * @param namePattern the pattern for matching the file names in the specified branch
	 * @return the modified files
	 */
	public List findModifiedFilesByGroup(String device, String branchName, String[] paths, String namePattern) {
		return findModifiedFilesByStream(device, branchName, paths, namePattern);
	}

	/**
	 * Retrieves the modified files for a given CC activity name in a device
	 * @param device the ClearCase device
	 * @param activityName the name of the activity
	 * @param filePatterns the file name endings to accept, or null for all files
	 * @return the modified files for this activity
	 */
	public List findModifiedFilesByTask(String device, String activityName, String[] filePatterns) {
		return findModifiedFilesByActivity(device, activityName, filePatterns);
	}

	/**
	 * Retrieves the file version for the specified file.
	 * @param filename the specified file
	 * @return the file version
	 */
	public String findFileVersionNumber(String filename) {
		return findFileVersion(filename);
	}

	/**
	 * Retrieves the file versions for the specified files.
	 * @param filenames the specified files
	 * @return the file versions
	 */
	public String[] findFileVersionNumber(String[] filenames) {
		return findFileVersion(filenames);
	}

	/**
	 * Retrieves the version number for the file version which is the numbers after
	 * the last "/"
	 * @param filename the file whose version to be checked
	 * @return the version number
	 */
	public String findVersionNumber(String filename) {
		int index = filename.lastIndexOf(EXPECTED_FILE_SEPARTOR);
		String version = null;
		// Requires a "/" past position 0, and a trailing "/" yields "". Example: f.java@@/main/4
		// gives 4.
		if (index > 0 && (index + 1) <= filename.length()) {
			version = filename.substring(index + 1);
		} else {
			version = new String("");
			if (Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport")) {
				Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport",
							 "ClearCaseSupportCommand.findVersionNumber() version not found in " + //$NON-NLS-1$
							 filename);
			}
		}

		return version;
	}

	/**
	 * Returns the extended path for the given file version
	 * @param filename the file whose extended path is to be returned
	 * @return the extended path for the file version
	 */
	public String findFileExtendedPath(String filename) {
		String extended = null;

		// findFileVersion gives null unless ls prints exactly one line, so filename must resolve
		// to exactly one version here.
		String fileVersion = findFileVersion(filename);
		int index = fileVersion.indexOf(FILE_VERSION_LINKER);
		if (index >= 0) {
			extended = fileVersion.substring(index);
		} else {
			extended = new String("");
		}

		return extended;
	}

	/**
	 * Splits the file version at the "@@" linker into the file path and the extended path
	 * @param fileVersion the file version
	 * @return the file path and the extended path, both null if no linker is found
	 */
	public String[] parseFileVerionByLinker(String fileVersion) {
		String[] results = new String[2];

		int index = fileVersion.indexOf(FILE_VERSION_LINKER);
		// "@@" at position 0 leaves both entries null, the same as no linker. Example:
		// f.java@@/main/2 gives f.java and @@/main/2.
		if (index > 0) {
			results[0] = fileVersion.substring(0, index);
			results[1] = fileVersion.substring(index);
		}

		return results;
	}

	/**
	 * Retrieves the first and the last file version strings of the specified files
	 * which is solely determined by the input filenames.
	 * @param filenames the paths to files
	 * @param firsts a list to get the first version string(s)
	 * @param lasts a list to get the last version string(s)
	 */
	public void determineGroupFileVersionNumbers(String[] filenames, List firsts, List lasts) {
		List command = new ArrayList();
		command.add(CLEARTOOL);
		command.add("ls"); //$NON-NLS-1$
		command.add("-short"); //$NON-NLS-1$

		for (int i = 0; i < filenames.length; i++) {
			command.add(filenames[i]);
		}

		List results = execute(null, command, true, true);

		String lastVersion = null;
		if (results.size() > 0) {
			for (int i = 0; i < results.size(); i++) {
				lastVersion = normalizeFileVersion((String) results.get(i));
				lasts.add(lastVersion);
				// The first version is the same branch at version 0. Example: f.java@@/main/dev/7
				// gives last f.java@@/main/dev/7 and first f.java@@/main/dev/0.
				firsts.add(replaceFileVersion(lastVersion, 0));
			}
		}
		else if (Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport")) {
			Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport",
						 "ClearCaseSupportCommand.findFileVersion() no file found"); //$NON-NLS-1$
		}
	}

	/**
	 * Retrieves the least and the greatest file version strings of the specified files
	 * for each distinct file path.
	 * e.g. f.java@@/main/2 and f.java@@/main/1 will return f.java@@/main/1 and f.java@@/main/2
	 * The minimum and maximum values are of numerical, not string comparison.
	 * @param filenames the paths to files
	 * @param firsts a list to get the minimum version string(s)
	 * @param lasts a list to get the maximum version string(s)
	 */
	public void determineTaskFileVersionNumbers(String[] filenames, List firsts, List lasts) {
		// Sorts the caller's array in place. Entries sharing the text before "@@" end up adjacent,
		// and the grouping loop below relies on that. String order puts /main/10 before /main/2,
		// so min and max are tracked numerically rather than read off the sort.
		Arrays.sort(filenames);

		int min = Integer.MAX_VALUE;
		int max = 0;
		String trimmedFile = null;

		// filenames must not be empty, otherwise this index throws.
		String prev = filenames[0];
		String trimmedPrev = trimFileVersionLinker(prev);
		int version = extractFileVersion(prev);

		for (int i = 0; i < filenames.length; i++) {
			String file = filenames[i];
			trimmedFile = trimFileVersionLinker(file);
			version = extractFileVersion(file);
			if (trimmedPrev.equals(trimmedFile)) {
				if (version > max) {
					max = version;
				}
				if (version < min) {
					min = version;
				}
			}
			else {
				// A new path starts here. The finished group is emitted using the branch text of
				// its first sorted entry and the numeric min and max. Example: f.java@@/main/10
				// and f.java@@/main/2 give f.java@@/main/2 and f.java@@/main/10.
				firsts.add(replaceFileVersion(prev, min));
				lasts.add(replaceFileVersion(prev, max));

				prev = file;
				trimmedPrev = trimFileVersionLinker(prev);
				max = version;
				min = version;
			}
		}

		// The last group is never closed inside the loop, so it is emitted here.
		firsts.add(replaceFileVersion(prev, min));
		lasts.add(replaceFileVersion(prev, max));
	}

	/**
	 * Determines the predecessor version of each of the specified files.
	 * filenames[i] is assumed being of a single path different from filenames[j], i.e.
	 * ../f1.java and ./../f1.java are of the same path;
	 * ../f1.java and ../f2.java are not.
	 * @param filenames the files to describe
	 * @param predecessors receives the predecessor version of each file
	 */
	public void determineVersionPredecessor(String[] filenames, String[] predecessors) {
		List command = new ArrayList();
		command.add(CLEARTOOL);
		command.add("describe"); //$NON-NLS-1$
		command.add("-fmt"); //$NON-NLS-1$
		command.add("\"%[version_predecessor]p\\n\""); //$NON-NLS-1$

		for (int i = 0; i < filenames.length; i++) {
			command.add(filenames[i]);
		}

		List results = execute(null, command, true, true);

		int length = predecessors.length;
		// The i-th output line is taken as the predecessor of filenames[i], so the output must
		// have at least predecessors.length lines. Each entry keeps only the text after the last
		// "/".
		for (int i = 0; i < length; i++) {
			predecessors[i] =
				extractFileVersion(normalizeFileVersion((String) results.get(i)), false);
		}
	}

	/**
	 * Returns the versions in the line of descent of the specified file.
	 * @param filename
	 * @return
	 */
	public List findLineOfDescent(String filename) {
		List command = new ArrayList();
		command.add(CLEARTOOL);
		command.add("annotate"); //$NON-NLS-1$
		command.add("-out");
		command.add("-");
		command.add("-ndata"); //$NON-NLS-1$
		command.add("-fmt"); //$NON-NLS-1$
		command.add("\"-,%Sn\\n,-\""); //$NON-NLS-1$
		command.add(filename);

		List results = execute(null, command, true, true);

		return formatLineOfDescent(results);
	}
	
	/**
	 * Returns the change information of each line of the file: the labels in parentheses,
	 * if any, followed by the change date.
	 * @param filename
	 * @return
	 */
	public LineChangeInformation[] getLineChangeInformation(String filename)
	{
		List command = new ArrayList();
		command.add(CLEARTOOL);
		command.add("annotate"); //$NON-NLS-1$
		command.add("-out"); //$NON-NLS-1$
		command.add("-"); //$NON-NLS-1$
		command.add("-nheader"); //$NON-NLS-1$
		command.add("-f");//$NON-NLS-1$
		command.add("-fmt"); //$NON-NLS-1$
		// The codePro.cc.annotate.fmt system property can override this format. The date part it
		// produces must stay parseable by the codePro.cc.parse.fmt pattern.
		command.add(System.getProperty("codePro.cc.annotate.fmt", "\"%l%Nd\""));  //$NON-NLS-1$//$NON-NLS-2$
		command.add(filename);

		List results = execute(null, command, true, true);

		return formatLineChangeInformation(results);
	}

	private LineChangeInformation[] formatLineChangeInformation(List results)
	{
		// A null result list yields an empty array rather than an exception.
		if (results == null)
		{
			if (com.lanrivia.eclipse.debug.Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport"))
				Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport","null results returned from annotate command"); //$NON-NLS-1$
			return new LineChangeInformation[0];
		}

		int lineCount = results.size();
		if (com.lanrivia.eclipse.debug.Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport"))
			Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport","Parsing line change info for " + lineCount + " lines"); //$NON-NLS-1$ //$NON-NLS-2$

		ArrayList changeInfo = new ArrayList(lineCount);
		for (int i=0; i<lineCount; i++)
		{
			changeInfo.add(formatLineChangeInformation((String)results.get(i)));
		}

		LineChangeInformation[] info = (LineChangeInformation[])changeInfo.toArray(new LineChangeInformation[changeInfo.size()]);

		// the trace output is only built when tracing
		if (com.lanrivia.eclipse.debug.Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport"))
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm"); //$NON-NLS-1$
			PrintStringWriter writer = new PrintStringWriter();
			writer.println("Parsed the following line change information:"); //$NON-NLS-1$
			for (int i=0; i<info.length; i++)
			{
				String[] labels = info[i].getLabels();
				writer.print("   "); //$NON-NLS-1$
				writer.print(dateFormat.format(new Date(info[i].getChangeTime())));
				if (labels.length > 0)
				{
					writer.print(" : "); //$NON-NLS-1$
					for (int j=0; j<labels.length; j++)
					{
						if (j > 0)
							writer.print(", '"); //$NON-NLS-1$
						else
							writer.print("'"); //$NON-NLS-1$
						writer.print(labels[j]);
						writer.print("'"); //$NON-NLS-1$
					}
				}
				writer.println();
			}
			com.lanrivia.eclipse.debug.Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport",writer.toString());
		}
		return info;
	}

	private LineChangeInformation formatLineChangeInformation(String annotatedLine)
	{
		// A null line is rejected with IllegalStateException.
		if (annotatedLine == null)
			throw new IllegalStateException("Line does not contain annotation information: \""+annotatedLine+"\""); //$NON-NLS-1$ //$NON-NLS-2$
		String[] labels = null;
		int index = 0;
		// A line that starts with "(" carries comma-separated labels up to the first ")", and the
		// date is parsed from just past it. An empty line makes charAt(0) throw, and a missing ")"
		// makes substring throw.
		if (annotatedLine.charAt(0) == '(')
		{
			index = annotatedLine.indexOf(')');
			labels = StringUtilities.splitString(annotatedLine.substring(1,index),",",true,false); //$NON-NLS-1$
			index += 1;
		}

		// parse the change date that follows the labels
		SimpleDateFormat format = new SimpleDateFormat(System.getProperty("codePro.cc.parse.fmt", "yyyyMMdd.HHmmss")); //$NON-NLS-1$ //$NON-NLS-2$
		// The parse pattern defaults to yyyyMMdd.HHmmss and must match the date text produced by
		// the codePro.cc.annotate.fmt format, so change both system properties together. If
		// nothing parses at index, parse returns null and getTime() throws.
		return new LineChangeInformation(format.parse(annotatedLine,new ParsePosition(index)).getTime(),labels);
	}

	/**
	 * Returns the versions carrying the specified attribute in a map keyed by the first output line
	 * of each version. Each value in the map is of String[2] with value[0] for version path and
	 * value[1] for the attribute value.
	 * @param filename
	 * @param attribute
	 * @return
	 */
	public Map findVersionsWithAtrribute(String filename, String attribute) {
		List command = new ArrayList();
		command.add(CLEARTOOL);
		command.add("find"); //$NON-NLS-1$
		command.add(filename);
		command.add("-version"); //$NON-NLS-1$
		command.add(new StringBuffer("\"attype(").append(attribute).append(")\"").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		command.add("-exec"); //$NON-NLS-1$
		command.add("cleartool desc -fmt \"%Nd\\n%n\\n\" %CLEARCASE_XPN%"); //$NON-NLS-1$
		command.add("-exec"); //$NON-NLS-1$

		String attr = new StringBuffer("cleartool describe -short -aattr ").append(attribute).append(" %CLEARCASE_XPN%").toString(); //$NON-NLS-1$ //$NON-NLS-2$

		command.add(attr);

		List results = execute(null, command, true, true);

		return formatFileVersionWithAttribute(results);
	}

	/**
	 * Returns the lastReviewed version among the versions in the list
	 * @param lineOfDescent
	 * @param lastReviewedVersions
	 * @param sourceFilename
	 * @return
	 */
	public String findLastReviewedVersion(
		List lineOfDescent,
		List lastReviewedVersions,
		String sourceFilename) {

		String lastReviewedVersion = null;

		if (!lastReviewedVersions.isEmpty()) {
			int sourceLength = trimExtendedPathVersion(sourceFilename).length();
			int reviewedLength = 0;
			// we use hash here for better performance of contains()
			Set hash = new HashSet(lineOfDescent.size());
			hash.addAll(lineOfDescent);

			List lrs = new ArrayList(lastReviewedVersions.size());
			String reviewed;
			for (int i = 0; i < lastReviewedVersions.size(); i++) {
				reviewed = (String) lastReviewedVersions.get(i);
				reviewedLength = trimExtendedPathVersion(reviewed).length();
				// A reviewed version is kept only if it is in the line of descent and its branch
				// path is no longer than the source's. Each entry needs "@@" past position 0 with
				// a "/" after it, because trimExtendedPathVersion otherwise returns null and
				// length() throws.
				if (reviewedLength <= sourceLength && hash.contains(reviewed)) {
					lrs.add(reviewed);
				}
			}

			if (Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport")) {
				for (int i = 0; i < lrs.size(); i++) {
					Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport",
									 "ClearCaseSupportCommand.findLastReviewedVersion() Masking Reviewed Version " + //$NON-NLS-1$
									 lrs.get(i));
				}
			}

			if (!lrs.isEmpty()) {

				int numberOfLastReviewedVersions = lrs.size();

				reviewed = null;
				int guessIndex = 0;
				reviewedLength =
					trimExtendedPathVersion((String) lrs.get(numberOfLastReviewedVersions - 1))
						.length();
				// sourceLength becomes the shorter of the source's branch path and the last kept
				// entry's branch path, and the scan below compares against that bound.
				if (sourceLength > reviewedLength) {
					sourceLength = reviewedLength;
				}
				// Scan backward from the second-to-last kept entry and stop at the first one whose
				// branch path is shorter than sourceLength. The answer is the entry just after it,
				// or index 0 if none is shorter. Example: kept f@@/main/3, f@@/main/dev/2,
				// f@@/main/dev/5 with source f@@/main/dev/7 give lengths 8, 12, 12 against 12, so
				// index 1, f@@/main/dev/2, is chosen.
				for (int i = numberOfLastReviewedVersions - 2; i >= 0; i--) {
					reviewed = (String) lrs.get(i);
					reviewedLength = trimExtendedPathVersion(reviewed).length();
					// lengths are equal when the versions are on branches of the same depth
					if (reviewedLength >= sourceLength) {
						continue;
					}
					if (Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport")) {
						Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport",
									 "ClearCaseSupportCommand.findLastReviewedVersion() Trigger index " + //$NON-NLS-1$
									 i + " " + reviewed); //$NON-NLS-1$
					}
					guessIndex = i + 1;
					break;
				}

				lastReviewedVersion = (String) lrs.get(guessIndex);
				if (Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport")) {
					Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport",
								 "ClearCaseSupportCommand.findLastReviewedVersion() The Closest Last Reviewed Version index " + //$NON-NLS-1$
								 guessIndex);
					Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport", lastReviewedVersion);
				}
			}
		}
		else {
			// With no reviewed versions, the first entry of the line of descent is assumed
			// reviewed. With both lists empty the result is null.
			if (!lineOfDescent.isEmpty()) {
				if (Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport")) {
					Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport",
								 "ClearCaseSupportCommand.findLastReviewedVersion() Assume the first one !" + //$NON-NLS-1$
								 lineOfDescent.get(0));
				}
				lastReviewedVersion = (String) lineOfDescent.get(0);
			}
		}

		return lastReviewedVersion;
	}

	public List compareFile(String comparing, String compared) {
		List command = new ArrayList();
		command.add("cleardiff"); //$NON-NLS-1$
		command.add("-blank_ignore"); //$NON-NLS-1$
		command.add("-diff_format"); //$NON-NLS-1$
		// compared goes first and comparing second, so the diff reads from compared to comparing.
		// Blank-only differences are ignored.
		command.add(compared);
		command.add(comparing);

		return execute(null, command, true, true);
	}

	public void comparingFilesInGraphicMode(
		String device,
		String comparing,
		String compared) {

		List command = new ArrayList();
		command.add(CLEARTOOL);
		command.add("diff"); //$NON-NLS-1$
		command.add("-graphical"); //$NON-NLS-1$
		command.add(compared);
		command.add(comparing);

		// waitFor is false, so this returns without waiting for the graphical tool to close.
		execute(device, command, false, true);
	}

	public boolean createMetaData(String device, String attribute) {
		boolean found = findMetaData(device, attribute);
		if (found) {
			if (Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport")) {
				Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport",
							 "ClearCaseSupportCommand.createMetaData() already existed. " + device + " " + attribute); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		else {
			List command = new ArrayList();
			command.add(CLEARTOOL);
			command.add("mkattype"); //$NON-NLS-1$
			command.add("-global"); //$NON-NLS-1$
			command.add("-shared"); //$NON-NLS-1$
			command.add("-vtype"); //$NON-NLS-1$
			command.add("string"); //$NON-NLS-1$
			command.add("-nc"); //$NON-NLS-1$
			command.add(attribute);

			String data = executeWithStringReturned(device, command, true, true);

			// Success is judged by describing the attribute type again, not by the mkattype
			// output.
			found = findMetaData(device, attribute);

			if (Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport")) {
				Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport",
							 "ClearCaseSupportCommand.createMetaData() " + device + " " + attribute + " status=" + found + " " + data); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		}

		return found;
	}

	/**
	 * finds the meta data globally in the specified device.
	 * @param device
	 * @param attribute
	 * @return
	 */
	public boolean findMetaData(String device, String attribute) {
		List command = new ArrayList();
		command.add(CLEARTOOL);
		command.add("describe"); //$NON-NLS-1$
		command.add("-fmt"); //$NON-NLS-1$
		command.add("\"%n\""); //$NON-NLS-1$
		command.add(new StringBuffer("attype:").append(attribute).toString()); //$NON-NLS-1$

		String data = executeWithStringReturned(device, command, true, false);
		// Empty output means the attribute type was not found, so the describe is tried once more.
		// Errors are not logged here because a missing type is an expected outcome.
		if (data.length() <= 0) {
			if (Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport")) {
				Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport",
							 "ClearCaseSupportCommand.findMetaData() second chance"); //$NON-NLS-1$
			}
			data = executeWithStringReturned(device, command, true, false);
		}

		if (data.length() > 0) {
			return true;
		}

		return false;
	}

	public boolean assureAllMetaData(String device) {
		boolean ok = true;

		for (int i = 0; i < METADATA.length; i++) {
			String attribute = METADATA[i];
			ok = createMetaData(device, attribute);
			if (!ok) {
				if (Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport")) {
					Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport",
								 "ClearCaseSupportCommand.assureAllMetaData() metadata " + //$NON-NLS-1$
								 attribute +
								 " not created in " + //$NON-NLS-1$
								 device);
				}
				// Stops at the first attribute that cannot be ensured, and later entries of
				// METADATA are not tried. An empty METADATA would return true.
				break;
			}
		}

		return ok;
	}

	public String unsetMetaData(String filename, String attribute) {
		List command = new ArrayList();
		command.add(CLEARTOOL);
		command.add("rmattr"); //$NON-NLS-1$
		command.add("-nc"); //$NON-NLS-1$
		command.add(attribute);
		command.add(filename);

		return executeWithStringReturned(null, command, true, true);
	}


	public boolean setMetData(String filename, String attribute, String value) {
		
		String validatedValue = validateAttributeValue(value);
		
		List command = new ArrayList();
		command.add(CLEARTOOL);
		command.add("mkattr"); //$NON-NLS-1$
		command.add("-replace"); //$NON-NLS-1$
		command.add(attribute);
		// The value is sent wrapped as "\"value\"" in one argument, after its backslashes were
		// quadrupled above.
		command.add(new StringBuffer("\"\\\"").append(validatedValue).append("\\\"\"").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		command.add(filename);

		String result = executeWithStringReturned(null, command, true, true);

		// Empty output is taken as failure, and the same command is run once more. Success is
		// judged only by whether the output is non-empty.
		if (result.equals("")) { //$NON-NLS-1$
			String device = extractDevice(filename);
			if (Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport")) {
				Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport",
							 "ClearCaseSupportCommand.setMetData() " + //$NON-NLS-1$
							 attribute +
							 " not defined global. Set it in device [" + //$NON-NLS-1$
							 device + "]"); //$NON-NLS-1$
			}

			result = executeWithStringReturned(null, command, true, true);
			if (Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport")) {
				Tracer.trace(
					"com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport",
					"ClearCaseSupportCommand.setMetData() redo setMetaData()"); //$NON-NLS-1$
			}
		}

		if (result.length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * appends the content to the specified attribute of the file
	 * @param filename
	 * @param attribute
	 * @param content the setting content
	 * @return
	 */
	public boolean appendMetaData(
		String filename,
		String attribute,
		String content) {
		// getMetaData returns null when the attribute has no value, and then content alone is
		// written.
		String currentValue = getMetaData(filename, attribute);
		
		String newValue = null;
		if (currentValue != null) {
			// New content goes in front of the current value, so the newest entry comes first. The
			// read and the write are two separate commands.
			newValue =
				new StringBuffer(content)
					.append(ClearCaseSupport.ATTRIBUTE_CONTENT_SEPARATOR)
					.append(currentValue)
					.toString();
		} else {
			newValue = content;
		}
		
        return setMetData(filename, attribute, newValue);
	}

	/**
	 * @param filename
	 * @param attribute
	 * @param fields
	 * @return
	 */
	public boolean appendMetaDataContent(
		String filename,
		String attribute,
		String[] fields) {
		
		String content = composeAttributeContent(fields);
		return appendMetaData(filename, attribute, content);
	}

	/**
	 * get the meta data for the filename of the specified attribute
	 * @param filename
	 * @param attribute
	 * @return
	 */
	public String getMetaData(String filename, String attribute) {
		List command = new ArrayList();
		command.add(CLEARTOOL);
		command.add("describe"); //$NON-NLS-1$
		command.add("-aattr"); //$NON-NLS-1$
		command.add(attribute);
		command.add("-short"); //$NON-NLS-1$
		command.add(filename);

		String result = executeWithStringReturned(null, command, true, true);

		return formatMetaDataValue(result);
	}

	/**
	 * Parses the file attribute values on all the versions of this file
	 * carrying the attribute and checks that each value string has
	 * numOfElementsExpected fields. If so, they are added to a list for that file version.
	 * The lists of values of all versions are returned in a map of
	 * String (fileVersion) key to List values, or null if no version carries the attribute.
	 * @param fileVersion
	 * @param attribute
	 * @param numOfElementsExpected
	 * @return
	 */
	public Map parseAttributeValueFromAncestors(
		String fileVersion,
		String attribute,
		int numOfElementsExpected) {

		// The search covers all versions of the element, so any "@@" suffix is stripped first.
		String filePath = trimFileVersionLinker(fileVersion);
		Map values = null;

		List command = new ArrayList();
		command.add(CLEARTOOL);
		command.add("find"); //$NON-NLS-1$
		command.add(filePath);
		command.add("-version"); //$NON-NLS-1$
		command.add(new StringBuffer("\"attype(").append(attribute).append(")\"").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		command.add("-print"); //$NON-NLS-1$

		List ancestors = execute(null, command, true, true);
		List normalizeds = new ArrayList(ancestors.size());
		for (int i = 0; i < ancestors.size(); i++) {
			normalizeds.add(normalizeFileVersion((String) ancestors.get(i)));
		}
		if (!ancestors.isEmpty()) {
			// Returns null when no version carries the attribute. The keys are the normalized
			// version paths.
			values = parseAttributeValues(normalizeds, attribute, numOfElementsExpected);
		}

		return values;
	}

	/**
	 * parse the attribute values for the given filenames and return them in a map indexed by the filenames.
	 * each value in the map is a list of each individual attribute value. each individual attribute values
	 * contain the fields separated by attribute seprator and being the size of numOfElementsExpected.
	 * @param filenames
	 * @param attribute
	 * @param numOfElementsExpected
	 * @return
	 */
	public Map parseAttributeValues(
		List filenames,
		String attribute,
		int numOfElementsExpected) {
		Map values = new HashMap();

		for (int i = 0; i < filenames.size(); i++) {
			String filename = (String) filenames.get(i);
			String attributeValue = getMetaData(filename, attribute);
			List contents = new ArrayList(); // contains each individual attribute
			if (attributeValue != null) {
				// split takes a regex, so both separators are read as patterns, and trailing empty
				// strings are dropped.
				String[] data =
					attributeValue.split(ClearCaseSupport.ATTRIBUTE_CONTENT_SEPARATOR);

				// each element of data is one attribute content, split further into its fields
				String[] fields = null;
				for (int j = 0; j < data.length; j++) {
					String s = data[j];
					fields = s.split(ClearCaseSupport.ATTRIBUTE_FIELDS_SEPARATOR);
					// Contents with any other field count are dropped and only traced. Every
					// filename still gets an entry, possibly an empty list.
					if (fields.length == numOfElementsExpected) {
						contents.add(fields);
					} else if (Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport")) {
						Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport",
								 	"ClearCaseSupportCommand.parseAttributeValue() value=[" + //$NON-NLS-1$
							 			s + "]"); //$NON-NLS-1$
						Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport",
						 			String.valueOf(fields.length) + " num of elements found. " + //$NON-NLS-1$
						 			" Expected " + //$NON-NLS-1$
									numOfElementsExpected);
					}
				}
			}
			values.put(filename, contents);
		}

		return values;
	}

	/**
	 * Re-constructs the String representation of this list and return it so that
	 * the attribute can be set by CC commands
	 * @param contents
	 * @return
	 */
	public String formatAttributeValue(List contents) {
		String value = null;

		StringBuffer sb = new StringBuffer();
		// This is the inverse of parseAttributeValues. Fields are joined with
		// ATTRIBUTE_FIELDS_SEPARATOR and contents with ATTRIBUTE_CONTENT_SEPARATOR, with no
		// separator after the last. Each array needs at least one element, and an empty list gives
		// "".
		Iterator iter = contents.iterator();
		String[] content = null;
		int length;
		while (iter.hasNext()) {
			content = (String[]) iter.next();
			length = content.length;
			sb = sb.append(content[0]);
			for (int i = 1; i < length; i++) {
				sb =
					sb
						.append(ClearCaseSupport.ATTRIBUTE_FIELDS_SEPARATOR)
						.append(content[i]);
			}
			if (iter.hasNext()) {
				sb = sb.append(ClearCaseSupport.ATTRIBUTE_CONTENT_SEPARATOR);
			}
		}

		value = sb.toString();
		return value;
	}

	public List findTasks(String device) {
		List command = new ArrayList();
		command.add(CLEARTOOL);
		command.add("lsactivity"); //$NON-NLS-1$
		command.add("-fmt"); //$NON-NLS-1$
		command.add("\"%[headline]p %n\\n\""); //$NON-NLS-1$

		return execute(device, command, true, true);
	}

	public boolean isFileReviewable(String file) {
		boolean reviewable = true;
		int index = file.indexOf(FILE_VERSION_LINKER);
		// Only versions whose extended path contains /CHECKEDOUT are excluded. The match is
		// case-sensitive and expects the normalized "/" form. Paths without "@@" count as
		// reviewable.
		if (index >= 0) {
			if (file.substring(index).indexOf(FILE_CHECKEDOUT) >= 0)
				reviewable = false;
		}

		return reviewable;
	}

	/**
	 * Returns the file information gathered from ClearCase, or an empty array if the
	 * file does not exist.
	 * @param filename
	 * @return
	 */
	public String[] findFileInfo(String filename) {
		String[] fileInfo = new String[0];

		// A file absent from the local filesystem gives an empty array without running cleartool.
		if (new File(filename).exists()) {
			List command = new ArrayList();
			command.add(CLEARTOOL);
			command.add("describe"); //$NON-NLS-1$
			command.add("-fmt"); //$NON-NLS-1$
			// Each field is printed on its own line, and formatFileInfo reads the lines by
			// position, so any change here must be matched there.
			command.add("\"%En\\n%Xn\\n%Ln\\n\\n\\n%Sn\\n%PSn\\n%[type]p\\n\""); //$NON-NLS-1$
			command.add(filename);

			if (Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport")) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < command.size(); i++) {
					buffer.append(new StringBuffer().append(command.get(i)).append(" ").toString()); //$NON-NLS-1$
				}
				buffer.append("\r\n"); //$NON-NLS-1$
				Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport", buffer.toString());
			}

			List result = execute(null, command, true, true);

			fileInfo = formatFileInfo(result);
		}

		return fileInfo;
	}

	/**
	 * Executes the command and logs any error output.
	 * @param device
	 * @param command
	 * @param waitFor
	 * @return
	 */
	public List executeAsSuch(String device, List command, boolean waitFor) {
		return execute(device, command, waitFor, true);
	}

	private String findFileVersion(String filename) {
		List command = new ArrayList();
		command.add(CLEARTOOL);
		command.add("ls"); //$NON-NLS-1$
		command.add("-short"); //$NON-NLS-1$
		command.add(filename);

		List results = execute(null, command, true, true);

		String version = null;
		if (results.size() == 1) {
			version = normalizeFileVersion((String) results.get(0));
		}
		else if (Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport")) {
			Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport",
						 "ClearCaseSupportCommand.findFileVersion() file not found"); //$NON-NLS-1$
		}

		return version;
	}

	private String[] findFileVersion(String[] filenames) {
		List command = new ArrayList();
		command.add(CLEARTOOL);
		command.add("ls"); //$NON-NLS-1$
		command.add("-short"); //$NON-NLS-1$

		for (int i = 0; i < filenames.length; i++) {
			command.add(filenames[i]);
		}

		List results = execute(null, command, true, true);

		List versions = new ArrayList();
		// Produces one normalized entry per output line, and an empty array when there is no
		// output.
		if (results.size() > 0) {
			for (int i = 0; i < results.size(); i++) {
				versions.add(normalizeFileVersion((String) results.get(i)));
			}
		}
		else if (Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport")) {
			Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport",
						 "ClearCaseSupportCommand.findFileVersion() no file found"); //$NON-NLS-1$
		}

		return (String[]) versions.toArray(new String[0]);
	}

	private String normalizeFileVersion(String raw) {
		return raw.replaceAll(CC_FILE_SEPARATOR_REGEX, EXPECTED_FILE_SEPARTOR);
	}

	private Map formatFileVersionWithAttribute(List raws) {
		Map map = new TreeMap();

		Iterator iter = raws.iterator();
		String key = null;
		String[] data = new String[2];
		while (iter.hasNext()) {
			// Output is consumed three lines per version: key, version path, attribute value. A
			// line count not divisible by three makes next() throw NoSuchElementException. TreeMap
			// sorts the keys, and a repeated key keeps only its last entry.
			key = (String) iter.next();
			data =
				new String[] {
					normalizeFileVersion((String) iter.next()),
					formatMetaDataValue((String) iter.next())
			};
			map.put(key, data);
		}

		return map;
	}

	private List findModifiedFilesByStream(
		String device,
		String branchName,
		String[] paths,
		String namePattern) {

		String stream = null;
		// A null or empty branchName falls back to the view's stream. If that lookup does not find
		// exactly one stream, the branch type name is empty.
		if (branchName == null || "".equals(branchName)) {
			stream = findStreamName(device);
		} else {
			stream = branchName;
		}

		List command = new ArrayList();
		command.add(CLEARTOOL);
		command.add("find"); //$NON-NLS-1$

		command.addAll(Arrays.asList(paths));
		if (namePattern != null) {
			command.add("-name"); //$NON-NLS-1$
			command.add(namePattern);
		}
		command.add("-nxname"); //$NON-NLS-1$
		command.add("-type"); //$NON-NLS-1$
		command.add("f"); //$NON-NLS-1$
		command.add("-branch"); //$NON-NLS-1$
		command.add(new StringBuffer("\"brtype (").append(stream).append(")\"").toString());//$NON-NLS-1$ //$NON-NLS-2$
		command.add("-print"); //$NON-NLS-1$

		if (Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport")) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < command.size(); i++) {
				buffer.append(new StringBuffer().append(command.get(i)).append(" ").toString()); //$NON-NLS-1$
			}
			buffer.append("\r\n"); //$NON-NLS-1$
			Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport", buffer.toString());
		}

		List raw = execute(device, command, true, true);

		return formatModifiedFilesByStream(raw);
	}

	/**
	 * normalize the filenames provided by the clearcase command
	 * @param raw
	 * @return
	 */
	private List formatModifiedFilesByStream(List raw) {
		List formattedFiles = new ArrayList();
		String formattedFile = null;
		for (int i = 0; i < raw.size(); i++) {
			formattedFile =
				((String) raw.get(i)).replaceAll(
					CC_FILE_SEPARATOR_REGEX,
					EXPECTED_FILE_SEPARTOR);
			formattedFiles.add(formattedFile);
		}

		return formattedFiles;
	}

	private List formatLineOfDescent(List raws) {
		int size = raws.size();
		List formatteds = new ArrayList(size);

		// Only output with more than two lines yields versions. The first line is the file name
		// and the second is read and discarded. Each further line is an extended path joined to
		// the name with "@@", e.g. f.java and \main\2 give f.java@@/main/2.
		if (size > 2) {
			Iterator iterator = raws.iterator();
			String file = normalizeFileVersion((String) iterator.next());
			String extpath = (String) iterator.next();
			String fullname = null;
			while (iterator.hasNext()) {
				extpath = normalizeFileVersion((String) iterator.next());
				fullname =
					new String(
						new StringBuffer(file)
							.append(FILE_VERSION_LINKER)
							.append(extpath)
							.toString());
				formatteds.add(fullname);
			}
		}

		return formatteds;
	}

	/**
	 * Returns the value without its surrounding quotation marks, or null if there is no value.
	 * @param metadata
	 * @return
	 */
	private String formatMetaDataValue(String metadata) {
		int length = metadata.length();
		// Strips the first and last characters, the quotes. A value of two characters or fewer,
		// such as an empty quoted string, gives null. metadata must not be null.
		if (length > 2) {
			return metadata.substring(1, length - 1);
		}

		return null;
	}
	/**
	 * Concatenates the fields into one String to be used by the CC command as the attribute value.
	 * @param fields
	 * @return
	 */
	private String composeAttributeContent(String[] fields) {
		// fields needs at least one element, otherwise fields[0] throws.
		StringBuffer sb = new StringBuffer(fields[0]);
		int length = fields.length;
		for (int i = 1; i < length; i++) {
			sb.append(ClearCaseSupport.ATTRIBUTE_FIELDS_SEPARATOR).append(fields[i]);
		}

		return sb.toString();
	}

	/**
	 * Validates the attribute values to make it compatible with clearcase system by escaping
	 * the backslashes.
	 * @param value
	 * @return
	 */
	private String validateAttributeValue(String value) {
		return value.replaceAll(CC_ATTRIBUTE_BACKSLASH_REGEX, CC_ATTRIBUTE_BACKSLASH_REPLACEMENT);
	}

	private List findModifiedFilesByActivity(
		String device,
		String activityName,
		String[] filePatterns) {
		// cleartool lsactivity -fmt "%[versions]p\n" activity:activityName
		String[] command = {
			CLEARTOOL,
			"lsactivity", //$NON-NLS-1$
			"-fmt", //$NON-NLS-1$
			"\"%[versions]p\n\"", //$NON-NLS-1$,
			new StringBuffer("activity:").append(activityName).toString() //$NON-NLS-1$
		};
		return formatModifiedFilesByActivity(
			execute(device, Arrays.asList(command), true, true),
			filePatterns, device);
	}

	/**
	 * Format the file info for the format string "Foo.java@@\main\foo\bar\0 Bar.java@@\main\foo\bar\1 ..."
	 * @param raw
	 * @param filePatterns
	 * @param device the device in which the file version is valid.
	 * @return
	 */
	private List formatModifiedFilesByActivity(
		List raw,
		String[] filePatterns,
		String device) {

		List formattedFiles = new ArrayList();
		// Only the first output line is read, so raw must not be empty. Each whitespace-separated
		// token is taken as one version path, and tokens without "@@" are dropped. A path
		// containing spaces is split into separate tokens.
		StringTokenizer st = new StringTokenizer((String) raw.get(0));
		String fullFileName = null;
		String noVersion = null;
		File file = null;
		int index = 0;

		while (st.hasMoreTokens()) {
			fullFileName = st.nextToken();
			index = fullFileName.indexOf(FILE_VERSION_LINKER);
			if (index >= 0) {
				noVersion = fullFileName.substring(0, index);
				// The directory check uses the device prefix plus the element path before "@@",
				// still in its raw separator form.
				file = new File(new StringBuffer(String.valueOf(device)).append(noVersion).toString());
				if (!file.isDirectory()) {
					if (filePatterns == null) {
						String formattedFile =
							fullFileName.replaceAll(
								CC_FILE_SEPARATOR_REGEX,
								EXPECTED_FILE_SEPARTOR);
						formattedFiles.add(new StringBuffer(device).append(formattedFile).toString());
					} else {
						for (int i = 0; i < filePatterns.length; i++) {
							// Patterns are matched as suffixes of the element path. The first
							// match adds the version once.
							if (noVersion.endsWith(filePatterns[i])) {
								String formattedFile =
									fullFileName.replaceAll(
										CC_FILE_SEPARATOR_REGEX,
										EXPECTED_FILE_SEPARTOR);
								formattedFiles.add(new StringBuffer(device).append(formattedFile).toString());
								break;
							}
						}
					}
				}
			}
		}

		return formattedFiles;
	}

	private String findStreamName(String device) {
		String stream = null;
		List results = execute(device, LSSTREAM, true, true);

		// Zero or several output lines give "" rather than picking one.
		if (results.size() != 1) {
			if (Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport")) {
				Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport",
							 "ClearCaseSupportCommand.findStreamName() number of streams " + //$NON-NLS-1$
							 results.size());
			}
			stream = new String(""); //$NON-NLS-1$
		} else {
			stream = (String) results.get(0);
		}

		return stream;
	}

	/**
	 * Returns the formatted file info with the following format:
	 * String 0: the element name;
	 * String 1: the extended name;
	 * String 2: the last part of the version id, or the third output line;
	 * String 3: the last part of the predecessor version id;
	 * String 4: the version linker;
	 * String 5: the version linker followed by the version id;
	 * String 6: the version linker followed by the predecessor version id;
	 * String 7: the element type.
	 * @param raw
	 * @return
	 */
	private String[] formatFileInfo(List raw) {
		int index = 0;
		// The output must have at least eight lines, or the get calls below throw. Entries 3 and 4
		// come from the blank lines in the format and are not read. Extra lines leave trailing
		// null entries.
		String[] fileInfo = new String[raw.size()];
		fileInfo[0] = normalizeFileVersion((String) raw.get(0));
		fileInfo[1] = normalizeFileVersion((String) raw.get(1));

		// The version id is split on the backslash in the raw output, not on "/". A forward-slash
		// id therefore falls back to the third output line. Example: \main\dev\4 gives 4.
		index = ((String) raw.get(5)).lastIndexOf(CC_FILE_SEPARATOR);
		if ((index > 0) && (index + 1 < ((String) raw.get(5)).length())) {
			fileInfo[2] = ((String) raw.get(5)).substring(index + 1);
		} else {
			fileInfo[2] = (String) raw.get(2);
		}

		index = ((String) raw.get(6)).lastIndexOf(CC_FILE_SEPARATOR);
		// fileInfo[3] stays null when the predecessor id holds no backslash.
		if (index >= 0) {
			fileInfo[3] = ((String) raw.get(6)).substring(index + 1);
		}

		fileInfo[4] = new String(FILE_VERSION_LINKER);
		fileInfo[5] =
			new String(
				new StringBuffer(FILE_VERSION_LINKER)
					.append(normalizeFileVersion((String) raw.get(5)))
					.toString());
		fileInfo[6] =
			new String(
				new StringBuffer(FILE_VERSION_LINKER)
					.append(normalizeFileVersion((String) raw.get(6)))
					.toString());
		fileInfo[7] = normalizeFileVersion((String) raw.get(7));

		return fileInfo;
	}

	private List execute(
		String device,
		List command,
		boolean waitFor,
		boolean errorNotified) {
		List results = null;

		ShellCommandManager manager = new ShellCommandManager(device);
		StreamThread outputStream = new StreamThread();
		StreamThread errorStream = new StreamThread();

		int exitValue =
			manager.execute(command, outputStream, errorStream, waitFor);
		
		if (Tracer.isTracing("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport")) {
			Tracer.trace("com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport",
						 "ClearCaseSupportCommand.exec() status " + exitValue); //$NON-NLS-1$
		}

		// When waiting, the readers are joined so that the lines are complete. Reader threads still
		// running otherwise are only logged, and their lines are read as they stand.
		if (waitFor) {
			try {
				outputStream.join();
				errorStream.join();
			} catch (InterruptedException e) {
				Logger.log("", e); //$NON-NLS-1$
				Thread.currentThread().interrupt();
			}
		}
		if (outputStream.isAlive() || errorStream.isAlive()) {
			Logger.log("ClearCaseSupportCommand.exec() outputStream alive "); //$NON-NLS-1$
		}

		results = outputStream.getLines();

		// Error output is logged only when errorNotified is set. The returned lines are always the
		// standard output.
		if (errorNotified) {
			List lines = errorStream.getLines();

			if (lines.size() > 0) {
				StringBuffer sb = new StringBuffer();
				String s;
				for (int i = 0; i < lines.size(); i++) {
					s = (String) lines.get(i);
					sb = sb.append(new StringBuffer(String.valueOf(s)).append("\n").toString()); //$NON-NLS-1$
				}
				Logger.log(sb.toString());
			}
		}

		return results;
	}

	private String executeWithStringReturned(
		String device,
		List command,
		boolean waitFor,
		boolean errorNotified) {
		List results = execute(device, command, waitFor, errorNotified);

		int size = results.size();
		// Only the first line is returned. Extra lines are logged and dropped, and no output gives
		// "".
		if (size > 0) {
			if (size > 1) {
				Logger.log("ClearCaseSupportCommand.executeWithStringReturned() Expect single-line result. size=" + size); //$NON-NLS-1$
			}
			return (String) results.get(0);
		}

		return new String(""); //$NON-NLS-1$
	}

	private String trimFileVersionLinker(String filename) {
		// A path without "@@" is returned whole. Example: f.java@@/main/2 gives f.java.
		int index = filename.indexOf(FILE_VERSION_LINKER);
		if (index < 0) {
			index = filename.length();
		}
		return filename.substring(0, index);
	}

	/**
	 * Removes the last version and returns the trimmed value, or null if the filename
	 * contains no version number after the extended path.
	 * @param filename
	 * @return
	 */
	private String trimExtendedPathVersion(String filename) {
		String trimmed = null;

		// Example: f@@/main/dev/3 gives f@@/main/dev. The result is null when "@@" is missing or
		// at position 0, or when no "/" follows it.
		int extendedPath = filename.lastIndexOf(FILE_VERSION_LINKER);
		if (extendedPath > 0) {
			int versionNumber = filename.lastIndexOf(EXPECTED_FILE_SEPARTOR);
			if (versionNumber > extendedPath) {
				trimmed = filename.substring(0, versionNumber);
			}
		}

		return trimmed;
	}

	private String extractDevice(String filename) {
		// Keeps everything up to and including the first FILESYSTEM_DEVICE_SEPARATOR, and gives ""
		// when the separator is missing or first.
		int index = filename.indexOf(ClearCaseSupport.FILESYSTEM_DEVICE_SEPARATOR);
		String device = null;
		if (index > 0) {
			device = filename.substring(0, index + 1);
		} else {
			device = new String(""); //$NON-NLS-1$
		}

		return device;
	}

	private int extractFileVersion(String filename) {
		int number = 0;

		// Returns 0 when there is no "/" past position 0. Otherwise the text after it must be a
		// decimal number, or parseInt throws NumberFormatException, e.g. for .../CHECKEDOUT.
		int index = filename.lastIndexOf(EXPECTED_FILE_SEPARTOR);
		if (index > 0) {
			String versionText = filename.substring(index + 1);
			number = Integer.parseInt(versionText);
		}

		return number;
	}

	/**
	 * Returns the text after the last "/", or the whole string when there is none. The boolean
	 * only tells this overload apart from the int one.
	 */
	private String extractFileVersion(String filename, boolean dummy) {
		int index = filename.lastIndexOf(EXPECTED_FILE_SEPARTOR);

		return filename.substring(index + 1);
	}

	private String replaceFileVersion(String filename, int version) {

		// Negative versions are clamped to 0. Example: f@@/main/7 with 3 gives f@@/main/3. With no
		// "/", the whole string is replaced by the number.
		if (version < 0) {
			version = 0;
		}
		String number = Integer.toString(version);
		int index = filename.lastIndexOf(EXPECTED_FILE_SEPARTOR);

		return new StringBuffer(filename
				.substring(0, index + 1)).append(number).toString();
	}

	private String parseNoVersionExtendedPath(String filename) {
		String extendedPath = null;

		// Example: z:/r/dd/f1.java@@m/s/chi/2 gives @@m/s/chi. The result is null under the same
		// conditions as in trimExtendedPathVersion.
		int extendedPathIndex = filename.lastIndexOf(FILE_VERSION_LINKER);
		if (extendedPathIndex > 0) {
			int versionNumberIndex = filename.lastIndexOf(EXPECTED_FILE_SEPARTOR);
			if (versionNumberIndex > extendedPathIndex) {
				extendedPath = filename.substring(extendedPathIndex,
												  versionNumberIndex);
			}
		}

		return extendedPath;
	}

	public static void main(String[] args) {
		ClearCaseSupportCommand ccc = new ClearCaseSupportCommand();

		System.out.println("Trimmed: "
						   + ccc.parseNoVersionExtendedPath("z:/r/dd/f1.java@@m/s/chi/2")); //$NON-NLS-1$
	}
}
