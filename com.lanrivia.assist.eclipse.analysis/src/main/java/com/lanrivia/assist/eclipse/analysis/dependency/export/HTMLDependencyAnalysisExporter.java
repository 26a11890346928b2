/*
 * Writes a dependency analysis as one HTML report, with optional GIF graph images saved in a
 * directory beside it. exportAnalysis stores the analysis and image maker in fields and builds
 * reverse-reference maps with computeInvertedDependencies. It then opens the writer that every
 * write method prints to and calls writeAnalysis, which emits the header, the enabled project,
 * package, type and explanation sections, and the footer. Within a section each node gets an
 * anchor from getLinkName, and references become links to those anchors; references between
 * members of the same dependency cycle are colored. The maps, the writer, the path prefixes and
 * the cycle counter are instance state, so the section writers only work after exportAnalysis has
 * set them up.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.export;

import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyAnalysis;
import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyGraph;
import com.lanrivia.assist.eclipse.analysis.dependency.core.NodeInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.PackageInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.ProjectInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.StronglyConnectedComponent;
import com.lanrivia.assist.eclipse.analysis.dependency.core.TypeInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.util.DependencyPreferences;
import com.lanrivia.assist.eclipse.analysis.dependency.util.ImageMaker;
import com.lanrivia.common.core.Products;
import com.lanrivia.eclipse.analysis.utilities.FileUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.swt.graph.util.ImageUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * Preferences are read once at construction; each exportAnalysis call then fills the remaining
 * fields and reuses them across all section writers.
 */
public class HTMLDependencyAnalysisExporter implements DependencyAnalysisExporter
{
	/**
	 * Set by exportAnalysis and read by every section; the write methods assume it is non-null.
	 */
	protected DependencyAnalysis analysis;
	/**
	 * May be null, in which case writeImage returns false and no graph images or image maps are
	 * produced.
	 */
	protected ImageMaker imageMaker;
	/**
	 * First holds the report file's base name, then is rewritten in exportAnalysis to the relative
	 * image prefix used in img src attributes.
	 */
	protected String baseName;
	/**
	 * Absolute path prefix for image files on disk, such as the image directory path plus the base
	 * name; writeImage appends suffixes like -project.gif to it.
	 */
	protected String basePath;
	/**
	 * Counts cycles written so far across all sections, so each cycle image and map gets a
	 * distinct number; it starts at 0 on construction and exportAnalysis does not reset it, so a
	 * second export on the same instance continues the numbering.
	 */
	protected int componentIndex = 0;

	/**
	 * Opened in exportAnalysis and closed in its finally block; every write method prints to it.
	 */
	protected PrintWriter writer;
	/**
	 * Maps a referenced project to a HashSet of the other projects whose types reference it;
	 * filled by addInvertedDependencies and read by writeProject. A project with no outside
	 * referrers has no entry, which writeProject treats as an empty list.
	 */
	protected HashMap referencingProjects;
	/**
	 * Same as referencingProjects at package level: referenced package to the set of other
	 * packages referencing it, read by writePackage.
	 */
	protected HashMap referencingPackages;
	/**
	 * Referenced type to the set of types referencing it, excluding self-references; read by
	 * writeType.
	 */
	protected HashMap referencingTypes;
	/**
	 * Every internal type met either as a package member or as a referenced type;
	 * writeTypeLevelSection lists exactly these.
	 */
	protected HashSet internalTypes;
	/**
	 * Collects external types in the same pass as internalTypes; this class only adds to it.
	 */
	protected HashSet externalTypes;

	/**
	 * Section switches from the preferences; writeSectionHeader reads all four to decide which
	 * navigation links to print, so the links always match the sections written.
	 */
	protected boolean writeProjects;
	protected boolean writePackages;
	protected boolean writeTypes;
	protected boolean writeExplanations;
	protected boolean includeGraphs;
	protected boolean includeExternalNodes;
	/**
	 * The cycle highlight color as an HTML #rrggbb string, built in the constructor.
	 */
	protected String inComponentColor;

	public HTMLDependencyAnalysisExporter(DependencyPreferences preferences)
	{
		writeProjects = preferences.getWriteProjects();
		writePackages = preferences.getWritePackages();
		writeTypes = preferences.getWriteTypes();
		writeExplanations = preferences.getWriteExplanations();
		includeGraphs = preferences.getIncludeGraphs();
		includeExternalNodes = preferences.getIncludeExternalNodes();

		RGB color = preferences.getSCCRGB();
		// Each channel becomes two hex digits, so RGB(255, 0, 10) gives "#" + "ff" + "00" + "0a" =
		// "#ff000a".
		inComponentColor =
			(new StringBuffer("#")).append(convertColorComponent(color.red)).append(convertColorComponent(color.green)).append(convertColorComponent(color.blue)).toString();
	}

	/**
	 * Entry point: resets the reverse maps, derives the image paths from fileName, writes the
	 * whole report, and closes the file even when writing fails.
	 */
	public void exportAnalysis(DependencyAnalysis analysis, ImageMaker imageMaker, String fileName)
	{
		this.analysis = analysis;
		this.imageMaker = imageMaker;
		// This changes the field itself, so once an analysis without project data has been
		// exported, later exports on the same instance also skip the project section.
		writeProjects = writeProjects && analysis.hasProjectData();

		// Must run before writeAnalysis, because writeProject, writePackage, writeType and
		// writeTypeLevelSection all read the maps and sets it builds.
		computeInvertedDependencies();

		try
		{
			File file = new File(fileName);
			baseName = FileUtilities.getBaseName(file);
			// Images go in a directory named after the report plus "_files", created next to the
			// report if it does not already exist.
			File imageDirectory =
				FileUtilities.getOrCreateDirectory(file.getParentFile(), new StringBuffer(String.valueOf(baseName)).append("_files").toString());
			// basePath must be computed before baseName is rewritten below, since it needs the
			// plain base name.
			basePath = (new StringBuffer(imageDirectory.getAbsolutePath())).append(File.separator).append(baseName).toString();
			// baseName is rewritten to a path relative to the report, such as report_files/report.
			// It becomes the img src, so the page finds its images next to the HTML file. It is
			// built with a forward slash, as a URL path needs, whatever the platform's separator.
			baseName = (new StringBuffer(imageDirectory.getName())).append('/').append(baseName).toString();
			// Opening the writer is the last setup step, so a failure in the path handling above
			// leaves writer unassigned by this call.
			writer = new PrintWriter(new FileWriter(file));
			writeAnalysis();
		}
		catch (Throwable exception)
		{
			// Catching Throwable means any failure in the section writers is only logged; the
			// caller receives no signal, and the file holds whatever was written before the
			// failure.
			Logger.log(
				new StringBuffer("Could not export analysis to file \"").append(fileName).append("\"").toString(),
				exception);
		}
		finally
		{
			// The null check covers a failure before the writer was created; close also flushes
			// the buffered output.
			if (writer != null)
			{
				writer.close();
			}
		}
	}

	/**
	 * Section order is fixed and matches the order of the navigation links printed by
	 * writeSectionHeader; header and footer are always written.
	 */
	protected void writeAnalysis()
	{
		writeHeader();

		if (writeProjects)
		{
			writeProjectLevelSection();
		}

		if (writePackages)
		{
			writePackageLevelSection();
		}

		if (writeTypes)
		{
			writeTypeLevelSection();
		}

		if (writeExplanations)
		{
			writeExplanationSection();
		}

		writeFooter();
	}

	/**
	 * Emits the HTML head with the inline stylesheet used by the metrics and details tables, then
	 * the page title block.
	 */
	protected void writeHeader()
	{
		// SHORT date and time style in the JVM's default locale, so the timestamp format depends
		// on the machine running the export.
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

		writer.println("<html>");
		writer.println();
		writer.println("<head>");
		writer.print("<meta name=\"GENERATOR\" content=\"");
		// The generator name comes from the Products registry at export time rather than being a
		// literal.
		writer.print(Products.CODEPRO_ANALYTIX.getMostEncompassingFullyEnabledPurchasableProduct().getName());
		writer.println("\">");
		writer.print("<title>Dependency analysis of ");
		writer.print(analysis.getName());
		writer.println("</title>");
		writer.println("<style type=text/css>");
		writer.println("\tbody {font: 70% verdana,arial,helvetica; color: #000000}");
		writer.println("\tp  {margin-top:  3px; line-height: 1.5em}");
		writer.println("\th1 {margin-top:  0px; margin-bottom: 6px; font: bold 175% verdana,arial,helvetica}");
		writer.println("\th2 {margin-top: 12px; margin-bottom: 6px; font: bold 150% verdana,arial,helvetica}");
		writer.println("\th3 {margin-top: 12px; margin-bottom: 6px; font: bold 125% verdana,arial,helvetica}");
		writer.println("\th4 {margin-top: 12px; margin-bottom: 6px; font: bold 125% verdana,arial,helvetica}");
		writer.println("\ttable tr th {font-size: 75%}");
		writer.println("\ttable tr td {font-size: 75%}");
		writer.println("\ttr.navigation {font-size: 60%}");
		writer.println("\ttable.metrics tr th {font-size: 70%}");
		writer.println("\ttable.metrics tr td {font-size: 60%}");
		writer.println("\ttable.details tr th {background: #a6d0e0; font-size: 70%; font-weight: bold; text-align: left}");
		writer.println("\ttable.details tr td {background: #eeeeee; font-size: 60%; text-align: top; vertical-align: top}");
		writer.println("</style>");
		writer.println("</head>");
		writer.println();
		writer.println("<body alink=\"black\" link=\"black\" vlink=\"black\">");
		writer.println();
		writer.println("<h1 align=\"center\">CodePro Dependency Analysis</h1>");
		writer.print("<h2 align=\"center\">of ");
		writer.println(analysis.getBaseName());
		writer.print("<br>at ");
		// Shows when the analysis finished, not when the report was written.
		writer.print(format.format(analysis.getEndTime().getTime()));
		writer.println("</h2>");
		writer.println("<p align=right>Powered by");
		writer.print("\t");
		writer.print(Products.CODEPRO_ANALYTIX.getMostEncompassingFullyEnabledPurchasableProduct().getName());
		writer.println(" and");
		writer.println("\t<a href=\"http://www.eclipse.org\">Eclipse</a>");
		writer.println("</p>");
		writer.println("");
		writer.println("<hr size=\"2\">");
	}

	/**
	 * Builds the project graph, finds its cycles, and writes the optional graph image, a summary
	 * table, the cycle tables and one details block per internal project.
	 */
	protected void writeProjectLevelSection()
	{
		// Get the project info and create a graph
		ProjectInformation[] projects = analysis.getProjectInformation();
		int projectCount = projects.length;
		// Sorting by name here fixes the row order of both the summary table and the details list
		// below.
		Arrays.sort(projects, NodeInformation.SORT_BY_NAME);

		DependencyGraph graph;
		// The graph, and therefore the cycles and the image, include external projects only when
		// the preference asks for them; otherwise cycles passing through external projects are not
		// found.
		if (includeExternalNodes)
		{
			graph = new DependencyGraph(projects);
		}
		else
		{
			graph = new DependencyGraph(getInternalNodes((NodeInformation[]) projects));
		}

		// The same components array is later passed to writeProject so references between members
		// of a cycle are colored.
		StronglyConnectedComponent[] components = graph.getStronglyConnectedComponents();

		writeSectionHeader("projectSection", "Project Analysis");

		if (includeGraphs)
		{
			String imageFileSuffix = "-project.gif";
			// The image is written to the absolute basePath, while the img tag below uses the
			// relative baseName with the same suffix, so both name the same file.
			boolean imageWritten = writeImage(graph, new StringBuffer(basePath).append(imageFileSuffix).toString());
			if (imageWritten)
			{
				writer.println("<h3>Project Dependency Graph</h3>");
				writer.println("<blockquote>");
				writeImageAndMap(graph, new StringBuffer(baseName).append(imageFileSuffix).toString(), "project-map");
				writer.println("</blockquote>");
			}
		}

		writer.println("<h3>Project Summary</h3>");
		writer.println("<blockquote>");
		writer.println(
			"<table class=details width=\"100%\" border=\"0\"><colgroup span=\"1\" width=\"20%\"><colgroup span=\"8\" width=\"10%\"></colgroup><thead><tr>");
		writer.println("<th>Project</th>");
		writer.println("<th>Total Classes</th>");
		writer.println("<th>Abstract Classes</th>");
		writer.println("<th>Concrete Classes</th>");
		writer.println("<th>Afferent Coupling</th>");
		writer.println("<th>Efferent Coupling</th>");
		writer.println("<th>Abstractness</th>");
		writer.println("<th>Instability</th>");
		writer.println("<th>Distance</th>");
		writer.println("</tr></thead><tbody>");
		for (int i = 0; i < projectCount; i++)
		{
			ProjectInformation projectInfo = (ProjectInformation) projects[i];
			// External projects appear in the graph but get no summary row, since they have no
			// anchor or details block to link to.
			if (projectInfo.isInternal())
			{
				TypeInformation[] types = projectInfo.getTypeInformation();
				int abstractCount = 0;
				int concreteCount = 0;
				// Interfaces and abstract classes both count as abstract here, as far as
				// isAbstract reports them; every type falls into exactly one of the two counts.
				for (int j = 0; j < types.length; j++)
					if (types[j].isAbstract())
						abstractCount++;
					else
						concreteCount++;
				// Abstractness comes from the project itself, while instability is derived from
				// the coupling counts in getInstability.
				double abstractness = projectInfo.getAbstractness();
				double instability = getInstability(projectInfo);

				writer.println("<tr><td>");

				writer.print("<a href=\"#");
				writer.print(getLinkName(projectInfo));
				writer.print("\">");
				writer.print(projectInfo.getName());
				writer.println("</a>");

				writer.println("</td><td align=\"right\">");
				writer.println(abstractCount + concreteCount);

				writer.println("</td><td align=\"right\">");
				writer.println(abstractCount);

				writer.println("</td><td align=\"right\">");
				writer.println(concreteCount);

				writer.println("</td><td align=\"right\">");
				writer.println(analysis.getNumberOfAfferentCouplings(projectInfo));

				writer.println("</td><td align=\"right\">");
				writer.println(projectInfo.getNumberOfEfferentCouplings());

				writer.println("</td><td align=\"right\">");
				// Rounds to two decimals: 0.6667 * 100 = 66.67, rounded to 67, divided by 100.0
				// gives 0.67.
				writer.println(Math.round(abstractness * 100.0) / 100.0);

				writer.println("</td><td align=\"right\">");
				writer.println(Math.round(instability * 100.0) / 100.0);

				writer.println("</td><td align=\"right\">");
				// Distance from the main sequence: with abstractness 0.25 and instability 0.6,
				// |0.25 + 0.6 - 1| = 0.15. If instability is NaN, the sum is NaN and Math.round
				// returns 0, so 0.0 is printed.
				writer.println(Math.round(Math.abs(abstractness + instability - 1) * 100.0) / 100.0);

				writer.println("</td></tr>");
			}
		}
		writer.println("</tbody></table>");
		writer.println("</blockquote>");

		// The cycles heading appears only when the graph has at least one strongly connected
		// component.
		if (components.length > 0)
		{
			writer.println("<h3>Project Cycles</h3>");
			writer.println("<blockquote>");
			writeStronglyConnectedComponents(components);
			writer.println("</blockquote>");
		}

		writer.println("<h3>Project Details</h3>");
		writer.println("<blockquote>");
		for (int i = 0; i < projectCount; i++)
		{
			// Details are written only for internal projects, so only they receive the anchors
			// that links in other tables point to.
			if (projects[i].isInternal())
			{
				writeProject(projects[i], components);
			}
		}
		writer.println("</blockquote>");
	}

	/**
	 * Package-level counterpart of writeProjectLevelSection with the same layout, driven by
	 * analysis.getPackageInformation and the package-level reverse map.
	 */
	protected void writePackageLevelSection()
	{
		// Get the package info and create a graph
		PackageInformation[] packages = analysis.getPackageInformation();
		int packageCount = packages.length;
		// Sorting fixes the row order of the summary and details; getInternalNodes keeps this
		// order when external packages are excluded.
		Arrays.sort(packages, NodeInformation.SORT_BY_NAME);

		DependencyGraph graph;
		if (includeExternalNodes)
		{
			graph = new DependencyGraph(packages);
		}
		else
		{
			graph = new DependencyGraph(getInternalNodes((NodeInformation[]) packages));
		}

		// Components are found only among the packages in the graph, so the inclusion preference
		// above also decides which cycles are reported.
		StronglyConnectedComponent[] components = graph.getStronglyConnectedComponents();

		writeSectionHeader("packageSection", "Package Analysis");

		if (includeGraphs)
		{
			String imageFileSuffix = "-package.gif";
			// The -package.gif suffix keeps this image apart from the project graph written to the
			// same directory.
			boolean imageWritten = writeImage(graph, new StringBuffer(basePath).append(imageFileSuffix).toString());
			if (imageWritten)
			{
				writer.println("<h3>Package Dependency Graph</h3>");
				writer.println("<blockquote>");
				writeImageAndMap(graph, new StringBuffer(baseName).append(imageFileSuffix).toString(), "package-map");
				writer.println("</blockquote>");
			}
		}

		writer.println("<h3>Package Summary</h3>");
		writer.println("<blockquote>");
		writer.println(
			"<table class=details width=\"100%\" border=\"0\"><colgroup span=\"1\" width=\"20%\"><colgroup span=\"8\" width=\"10%\"></colgroup><thead><tr>");
		writer.println("<th>Package</th>");
		writer.println("<th>Total Classes</th>");
		writer.println("<th>Abstract Classes</th>");
		writer.println("<th>Concrete Classes</th>");
		writer.println("<th>Afferent Coupling</th>");
		writer.println("<th>Efferent Coupling</th>");
		writer.println("<th>Abstractness</th>");
		writer.println("<th>Instability</th>");
		writer.println("<th>Distance</th>");
		writer.println("</tr></thead><tbody>");
		for (int i = 0; i < packageCount; i++)
		{
			PackageInformation packageInfo = (PackageInformation) packages[i];
			// Only internal packages get summary rows; external ones may still appear as nodes in
			// the graph image.
			if (packageInfo.isInternal())
			{
				TypeInformation[] types = packageInfo.getTypeInformation();
				int abstractCount = 0;
				int concreteCount = 0;
				for (int j = 0; j < types.length; j++)
					if (types[j].isAbstract())
						++abstractCount;
					else
						++concreteCount;
				double abstractness = packageInfo.getAbstractness();
				// A package with zero afferent and zero efferent couplings gives NaN here, which
				// the rounding below prints as 0.0.
				double instability = getInstability(packageInfo);

				writer.println("<tr><td>");

				writer.print("<a href=\"#");
				writer.print(getLinkName(packageInfo));
				writer.print("\">");
				writer.print(packageInfo.getName());
				writer.println("</a>");

				writer.println("</td><td align=\"right\">");
				writer.println(abstractCount + concreteCount);

				writer.println("</td><td align=\"right\">");
				writer.println(abstractCount);

				writer.println("</td><td align=\"right\">");
				writer.println(concreteCount);

				writer.println("</td><td align=\"right\">");
				writer.println(analysis.getNumberOfAfferentCouplings(packageInfo));

				writer.println("</td><td align=\"right\">");
				writer.println(packageInfo.getNumberOfEfferentCouplings());

				writer.println("</td><td align=\"right\">");
				writer.println(Math.round(abstractness * 100.0) / 100.0);

				writer.println("</td><td align=\"right\">");
				writer.println(Math.round(instability * 100.0) / 100.0);

				writer.println("</td><td align=\"right\">");
				writer.println(Math.round(Math.abs(abstractness + instability - 1) * 100.0) / 100.0);

				writer.println("</td></tr>");
			}
		}
		writer.println("</tbody></table>");
		writer.println("</blockquote>");

		// Printed only when at least one package cycle was found.
		if (components.length > 0)
		{
			writer.println("<h3>Package Cycles</h3>");
			writer.println("<blockquote>");
			writeStronglyConnectedComponents(components);
			writer.println("</blockquote>");
		}

		writer.println("<h3>Package Details</h3>");
		writer.println("<blockquote>");
		for (int i = 0; i < packageCount; i++)
		{
			if (packages[i].isInternal())
			{
				// Each internal package gets its anchor here, which the summary table links and
				// the reference links elsewhere jump to.
				writePackage(packages[i], components);
			}
		}
		writer.println("</blockquote>");
	}

	/**
	 * Lists every internal type collected by computeInvertedDependencies, sorted by name, each
	 * through writeType.
	 */
	protected void writeTypeLevelSection()
	{
		// Get the type info and sort it
		int typeCount = internalTypes.size();
		// Converting the set to an array is what allows the sort; set iteration order alone would
		// make the listing order unpredictable.
		TypeInformation[] types = (TypeInformation[]) internalTypes.toArray(new TypeInformation[typeCount]);
		Arrays.sort(types, NodeInformation.SORT_BY_NAME);

		writeSectionHeader("typeSection", "Type Analysis");

		writer.println("<h3>Type Details</h3>");
		writer.println("<blockquote>");
		for (int i = 0; i < typeCount; i++)
		{
			writeType(types[i]);
		}
		writer.println("</blockquote>");
	}

	/**
	 * Static glossary of the metric terms; each term carries a term-* anchor so it can be linked
	 * to directly.
	 */
	protected void writeExplanationSection()
	{
		writeSectionHeader("explanationSection", "Explanations");

		writer.println("<h3>Terms</h3>");
		writer.println("<blockquote>");

		writer.println("<p>");
		writer.println("The following are definitions of some of the terms used");
		writer.println("in this report. For the most part, these definitions");
		writer.println("are taken from the paper");
		writer.println(
			"<a href=\"http://www.objectmentor.com/resources/articles/oodmetrc.pdf\">OO Design Quality Metrics</a>");
		writer.println("by Robert Martin.");
		writer.println("</p>");

		writer.println("<dl>");
		// The anchor names below are fixed strings, so anything linking to a term must use exactly
		// these names.
		writer.println("<dt><a name=\"term-scope\"><b>Scope</b></a>");
		writer.println("<dd>");
		writer.println("Anything that can contain types; either a package or project.");
		writer.println("</dl>");

		writer.println("<dl>");
		writer.println("<dt><a name=\"term-numberOfTypes\"><b>Number of Types</b></a>");
		writer.println("<dd>");
		writer.println("The total number of types defined within a scope.");
		writer.println("</dl>");

		writer.println("<dl>");
		writer.println("<dt><a name=\"term-afferentCoupling\"><b>Afferent Coupling</b></a>");
		writer.println("<dd>");
		writer.println("The number of types outside a scope that depend on");
		writer.println("types defined in the scope. (Sometimes abreviated as");
		writer.println("<code>Ca</code>.)");
		writer.println("</dl>");

		writer.println("<dl>");
		writer.println("<dt><a name=\"term-efferentCoupling\"><b>Efferent Coupling</b></a>");
		writer.println("<dd>");
		writer.println("The number of types in a scope that depend on types");
		writer.println("defined outside the scope. (Sometimes abreviated as");
		writer.println("<code>Ce</code>.)");
		writer.println("</dl>");

		writer.println("<dl>");
		writer.println("<dt><a name=\"term-abstractness\"><b>Abstractness</b></a>");
		writer.println("<dd>");
		writer.println("The number of abstract types (abstract classes and");
		writer.println("interfaces) divided by the total number of types.");
		writer.println("It ranges between zero (0.0) and one (1.0),");
		writer.println("where zero indicates a completely concrete scope");
		writer.println("and one indicates a completely abstract scope.");
		writer.println("</dl>");

		writer.println("<dl>");
		writer.println("<dt><a name=\"term-instability\"><b>Instability</b></a>");
		writer.println("<dd>");
		writer.println("The ratio of efferent coupling to the total coupling.");
		writer.println("This value is computed as <code>Ce / (Ca + Ce)</code>");
		writer.println("and represents the resiliance of the scope to change.");
		writer.println("It ranges between zero (0.0) and one (1.0),");
		writer.println("where zero indicates a maximally stable scope");
		writer.println("and one indicates a maximally instable scope.");
		writer.println("</dl>");

		writer.println("<dl>");
		writer.println("<dt><a name=\"term-distance\"><b>Distance</b></a>");
		writer.println("<dd>");
		writer.println("The normalized distance of a scope (computed as");
		writer.println("<code>| A + I - 1 |</code>) from the main sequence");
		writer.println("(<code>A + I = 1</code>). This value represents the");
		writer.println("degree to which stability and abstractness are balanced.");
		writer.println("It ranges between zero (0.0) and one (1.0),");
		writer.println("where zero indicates a maximally balanced scope");
		writer.println("and one indicates a maximally unbalanced scope.");
		writer.println("</dl>");

		writer.println("</blockquote>");
	}

	/**
	 * Closes the body and html elements opened by writeHeader.
	 */
	protected void writeFooter()
	{
		writer.println();
		writer.println("</body>");
		writer.println();
		writer.println("</html>");
	}

	/**
	 * Prints the section title with its anchor, plus navigation links to every enabled section,
	 * including the current one.
	 */
	protected void writeSectionHeader(String linkName, String sectionName)
	{
		writer.println("<table width=\"100%\" border=\"0\"><tr>");

		writer.print("<td><a name=\"");
		writer.print(linkName);
		writer.print("\"><h2>");
		writer.print(sectionName);
		writer.println("</a></h2></td>");

		writer.print("<td class=navigation align=\"right\">");
		// This flag may have been cleared in exportAnalysis when there is no project data, so no
		// link to a missing section appears.
		if (writeProjects)
		{
			writer.print("[<a href=\"#projectSection\">");
			writer.print("projects");
			writer.print("</a>] ");
		}
		if (writePackages)
		{
			writer.print("[<a href=\"#packageSection\">");
			writer.print("packages");
			writer.print("</a>] ");
		}
		if (writeTypes)
		{
			writer.print("[<a href=\"#typeSection\">");
			writer.print("types");
			writer.println("</a>]");
		}
		if (writeExplanations)
		{
			writer.print("[<a href=\"#explanationSection\">");
			writer.print("explanations");
			writer.println("</a>]");
		}

		writer.println("</td></tr></table>");
	}

	/**
	 * For each cycle, optionally writes its own graph image and map, then one table per member
	 * node.
	 */
	protected void writeStronglyConnectedComponents(StronglyConnectedComponent components[])
	{
		for (int i = 0; i < components.length; i++)
		{
			// Incremented before use, so numbering starts at 1; because the counter is shared, if
			// the project section finds two cycles the first package cycle becomes cycle3, and its
			// image file does not overwrite an earlier one.
			++componentIndex;
			StronglyConnectedComponent component = (StronglyConnectedComponent) components[i];
			NodeInformation[] nodes = component.getNodes();

			if (includeGraphs)
			{
				// The cycle graph holds only the component's own nodes, so its image shows just
				// that cycle.
				DependencyGraph graph = new DependencyGraph(nodes);

				String imageFileSuffix = new StringBuffer("-cycle").append(componentIndex).append(".gif").toString();
				boolean imageWritten = writeImage(graph, new StringBuffer(basePath).append(imageFileSuffix).toString());
				if (imageWritten)
				{
					writeImageAndMap(
						graph,
						new StringBuffer(baseName).append(imageFileSuffix).toString(),
						new StringBuffer("cycle").append(componentIndex).append("-map").toString());
				}
			}

			for (int j = 0; j < nodes.length; j++)
			{
				// Dispatch is on the node's runtime class; a member that is neither a project nor
				// a package produces no table.
				if (nodes[j] instanceof ProjectInformation)
				{
					writeProjectInComponent((ProjectInformation) nodes[j], component);
				}
				else if (nodes[j] instanceof PackageInformation)
				{
					writePackageInComponent((PackageInformation) nodes[j], component);
				}
			}
		}
	}

	/* project level representation */

	protected void writeProjectInComponent(ProjectInformation projectInfo, StronglyConnectedComponent component)
	{
		// Writes one table for a project in a cycle, listing each of its types with the types from
		// getReferencesToTypeOutsideProject and getReferencedTypesInComponent. Every type gets a
		// row, even when both columns show None.
		String name = projectInfo.getName();
		TypeInformation types[] = projectInfo.getTypeInformation();
		Arrays.sort(types, NodeInformation.SORT_BY_NAME);

		writer.print("<a name=\"");
		writer.print(getLinkName(projectInfo));
		writer.print("\"><h4>");
		writer.print(name);
		writer.println("</h4></a>");

		writer.println(
			"<table class=details width=\"100%\" border=\"0\"><colgroup span=\"4\" width=\"25%\"></colgroup><thead><tr>");
		writer.println("<th>Type</th>");
		writer.println("<th>Referencing Types</th>");
		writer.println("<th>Referenced Types</th>");
		writer.println("</tr></thead><tbody>");
		for (int i = 0; i < types.length; i++)
		{
			TypeInformation type = types[i];
			// Both lists come from the component, so they are limited to types of its members.
			TypeInformation[] referencingTypes = component.getReferencesToTypeOutsideProject(type, projectInfo);
			TypeInformation[] referencedTypes = type.getReferencedTypesInComponent(component);

			writer.println("<tr><td>");

			writer.print("<a href=\"#");
			writer.print(getLinkName(type));
			writer.print("\">");
			writer.print(type.getName());
			writer.println("</a>");

			writer.println("</td><td>");
			if (referencingTypes.length > 0)
			{
				for (int j = 0; j < referencingTypes.length; j++)
				{
					// Passing null components makes getComponent return null, so these cells are
					// never colored.
					writeReference(type, referencingTypes[j], null);
					if (j < referencingTypes.length - 1)
					{
						writer.println("<br>");
					}
					else
					{
						writer.println();
					}
				}
			}
			else
			{
				writer.println("<i>None</i>");
			}

			writer.println("</td><td>");
			if (referencedTypes.length > 0)
			{
				for (int j = 0; j < referencedTypes.length; j++)
				{
					writeReference(type, referencedTypes[j], null);
					if (j < referencedTypes.length - 1)
					{
						writer.println("<br>");
					}
					else
					{
						writer.println();
					}
				}
			}
			else
			{
				writer.println("<i>None</i>");
			}

			writer.println("</td></tr>");
		}
		writer.println("</tbody></table>");
	}

	/* package level representation */

	protected void writePackageInComponent(PackageInformation packageInfo, StronglyConnectedComponent component)
	{
		// Package counterpart of writeProjectInComponent, except that only types with at least one
		// entry in either column get a row.
		String name = packageInfo.getName();
		// The default package has an empty name; the placeholder is written with HTML entities so
		// the browser shows the angle brackets instead of reading them as a tag.
		if (name.length() == 0)
		{
			name = "&lt;default package&gt;";
		}
		TypeInformation types[] = packageInfo.getTypeInformation();
		Arrays.sort(types, NodeInformation.SORT_BY_NAME);

		writer.print("<a name=\"");
		writer.print(getLinkName(packageInfo));
		writer.print("\"><h4>");
		writer.print(name);
		writer.println("</h4></a>");

		writer.println(
			"<table class=details width=\"100%\" border=\"0\"><colgroup span=\"4\" width=\"25%\"></colgroup><thead><tr>");
		writer.println("<th>Type</th>");
		writer.println("<th>Referencing Types</th>");
		writer.println("<th>Referenced Types</th>");
		writer.println("</tr></thead><tbody>");
		for (int i = 0; i < types.length; i++)
		{
			TypeInformation type = types[i];
			TypeInformation[] referencingTypes = component.getReferencesToTypeOutsidePackage(type, packageInfo);
			TypeInformation[] referencedTypes = type.getReferencedTypesInComponent(component);

			// Skipping types with no entries in either column keeps the table to the types that
			// take part in the cycle.
			if ((referencingTypes.length > 0) || (referencedTypes.length > 0))
			{
				writer.println("<tr><td>");

				writer.print("<a href=\"#");
				writer.print(getLinkName(type));
				writer.print("\">");
				writer.print(type.getName());
				writer.println("</a>");

				writer.println("</td><td>");
				if (referencingTypes.length > 0)
				{
					for (int j = 0; j < referencingTypes.length; j++)
					{
						writeReference(type, referencingTypes[j], null);
						if (j < referencingTypes.length - 1)
						{
							writer.println("<br>");
						}
						else
						{
							writer.println();
						}
					}
				}
				else
				{
					writer.println("<i>None</i>");
				}

				writer.println("</td><td>");
				if (referencedTypes.length > 0)
				{
					for (int j = 0; j < referencedTypes.length; j++)
					{
						writeReference(type, referencedTypes[j], null);
						if (j < referencedTypes.length - 1)
						{
							writer.println("<br>");
						}
						else
						{
							writer.println();
						}
					}
				}
				else
				{
					writer.println("<i>None</i>");
				}

				writer.println("</td></tr>");
			}
		}
		writer.println("</tbody></table>");
	}

	/**
	 * Writes a project's details: a metrics row, then columns of abstract and concrete types,
	 * referencing projects and referenced projects. References to other members of the same cycle
	 * are colored via components.
	 */
	protected void writeProject(ProjectInformation projectInfo, StronglyConnectedComponent components[])
	{
		String name = projectInfo.getName();
		TypeInformation types[] = projectInfo.getTypeInformation();
		Arrays.sort(types, NodeInformation.SORT_BY_NAME);
		NodeInformation[] referencedNodes = projectInfo.getReferencedNodes();
		Arrays.sort(referencedNodes, NodeInformation.SORT_BY_NAME);
		// The reverse map from computeInvertedDependencies supplies the referencing side; the
		// referenced side comes from the project itself.
		HashSet references = (HashSet) referencingProjects.get(projectInfo);

		NodeInformation[] referencingNodes;
		// No entry means no other project references this one, shown below as None.
		if (references == null)
		{
			referencingNodes = new NodeInformation[0];
		}
		else
		{
			referencingNodes = (NodeInformation[]) references.toArray(new NodeInformation[references.size()]);
			Arrays.sort(referencingNodes, NodeInformation.SORT_BY_NAME);
		}

		double abstractness = projectInfo.getAbstractness();
		double instability = getInstability(projectInfo);

		writer.print("<a name=\"");
		writer.print(getLinkName(projectInfo));
		writer.print("\"><h4>");
		writer.print(name);
		writer.println("</h4></a>");

		writer.println(
			"<table class=metrics width=\"100%\" border=\"0\"><colgroup span=\"5\" width=\"20%\"></colgroup><tbody><tr>");
		writer.print("<td>Afferent Couplings: ");
		writer.print(analysis.getNumberOfAfferentCouplings(projectInfo));
		writer.println("</td>");
		writer.print("<td>Efferent Couplings: ");
		writer.print(projectInfo.getNumberOfEfferentCouplings());
		writer.println("</td>");
		writer.print("<td>Abstractness: ");
		writer.print(Math.round(abstractness * 100.0) / 100.0);
		writer.println("</td>");
		writer.print("<td>Instability: ");
		writer.print(Math.round(instability * 100.0) / 100.0);
		writer.println("</td>");
		writer.print("<td>Distance: ");
		writer.print(Math.round(Math.abs(abstractness + instability - 1.0) * 100.0) / 100.0);
		writer.println("</td>");
		writer.println("</tr></tbody></table>");

		writer.println(
			"<table class=details width=\"100%\" border=\"0\"><colgroup span=\"4\" width=\"25%\"></colgroup><thead><tr>");
		writer.println("<th>Abstract Classes</th>");
		writer.println("<th>Concrete Classes</th>");
		writer.println("<th>Referencing Projects</th>");
		writer.println("<th>Referenced Projects</th>");
		writer.println("</tr></thead><tbody><tr>");

		writer.println("<td>");
		// None is printed only when the project has no types; with types but none abstract, this
		// cell stays empty. Entries are separated by br tags written before every entry except the
		// first.
		if (types.length > 0)
		{
			boolean first = true;
			for (int i = 0; i < types.length; i++)
			{
				if (types[i].isAbstract())
				{
					if (first)
					{
						first = false;
					}
					else
					{
						writer.print("<br>");
					}

					// Only internal types have anchors in the type section, so external ones are
					// written as plain names.
					if (types[i].isInternal())
					{
						writer.print("<a href=\"#");
						writer.print(getLinkName(types[i]));
						writer.print("\">");
						writer.print(types[i].getName());
						writer.println("</a>");
					}
					else
					{
						writer.println(types[i].getName());
					}
				}
			}
		}
		else
		{
			writer.println("<i>None</i>");
		}

		writer.println("</td><td>");
		if (types.length > 0)
		{
			boolean first = true;
			for (int i = 0; i < types.length; i++)
			{
				if (!types[i].isAbstract())
				{
					if (first)
					{
						first = false;
					}
					else
					{
						writer.print("<br>");
					}

					if (types[i].isInternal())
					{
						writer.print("<a href=\"#");
						writer.print(getLinkName(types[i]));
						writer.print("\">");
						writer.print(types[i].getName());
						writer.println("</a>");
					}
					else
					{
						writer.println(types[i].getName());
					}
				}
			}
		}
		else
		{
			writer.println("<i>None</i>");
		}

		writer.println("</td><td>");
		if (referencingNodes.length > 0)
		{
			for (int i = 0; i < referencingNodes.length; i++)
			{
				// Passing components lets writeReference color a referencing project that sits in
				// the same cycle as this one.
				writeReference(projectInfo, referencingNodes[i], components);
				if (i < referencingNodes.length - 1)
				{
					writer.println("<br>");
				}
				else
				{
					writer.println();
				}
			}
		}
		else
		{
			writer.println("<i>None</i>");
		}

		writer.println("</td><td>");
		if (referencedNodes.length > 0)
		{
			for (int i = 0; i < referencedNodes.length; i++)
			{
				writeReference(projectInfo, referencedNodes[i], components);
				if (i < referencedNodes.length - 1)
				{
					writer.println("<br>");
				}
				else
				{
					writer.println();
				}
			}
		}
		else
		{
			writer.println("<i>None</i>");
		}

		writer.println("</td></tr></tbody></table>");
	}

	/**
	 * Package counterpart of writeProject with the same tables, reading the package-level reverse
	 * map and showing a placeholder for the default package.
	 */
	protected void writePackage(PackageInformation packageInfo, StronglyConnectedComponent components[])
	{
		String name = packageInfo.getName();
		if (name.length() == 0)
		{
			name = "&lt;default package&gt;";
		}
		TypeInformation types[] = packageInfo.getTypeInformation();
		Arrays.sort(types, NodeInformation.SORT_BY_NAME);
		NodeInformation[] referencedNodes = packageInfo.getReferencedNodes();
		Arrays.sort(referencedNodes, NodeInformation.SORT_BY_NAME);
		// A missing entry means no other package references this one; references from within the
		// same package were never recorded.
		HashSet references = (HashSet) referencingPackages.get(packageInfo);

		NodeInformation[] referencingNodes;
		if (references == null)
		{
			referencingNodes = new NodeInformation[0];
		}
		else
		{
			referencingNodes = (NodeInformation[]) references.toArray(new NodeInformation[references.size()]);
			Arrays.sort(referencingNodes, NodeInformation.SORT_BY_NAME);
		}

		double abstractness = packageInfo.getAbstractness();
		double instability = getInstability(packageInfo);

		writer.print("<a name=\"");
		writer.print(getLinkName(packageInfo));
		writer.print("\"><h4>");
		writer.print(name);
		writer.println("</h4></a>");

		writer.println(
			"<table class=metrics width=\"100%\" border=\"0\"><colgroup span=\"5\" width=\"20%\"></colgroup><tbody><tr>");
		writer.print("<td>Afferent Couplings: ");
		writer.print(analysis.getNumberOfAfferentCouplings(packageInfo));
		writer.println("</td>");
		writer.print("<td>Efferent Couplings: ");
		writer.print(packageInfo.getNumberOfEfferentCouplings());
		writer.println("</td>");
		writer.print("<td>Abstractness: ");
		writer.print(Math.round(abstractness * 100.0) / 100.0);
		writer.println("</td>");
		writer.print("<td>Instability: ");
		writer.print(Math.round(instability * 100.0) / 100.0);
		writer.println("</td>");
		writer.print("<td>Distance: ");
		writer.print(Math.round(Math.abs(abstractness + instability - 1.0) * 100.0) / 100.0);
		writer.println("</td>");
		writer.println("</tr></tbody></table>");

		writer.println(
			"<table class=details width=\"100%\" border=\"0\"><colgroup span=\"4\" width=\"25%\"></colgroup><thead><tr>");
		writer.println("<th>Abstract Classes</th>");
		writer.println("<th>Concrete Classes</th>");
		writer.println("<th>Referencing Packages</th>");
		writer.println("<th>Referenced Packages</th>");
		writer.println("</tr></thead><tbody><tr>");

		writer.println("<td>");
		if (types.length > 0)
		{
			boolean first = true;
			for (int i = 0; i < types.length; i++)
			{
				if (types[i].isAbstract())
				{
					if (first)
					{
						first = false;
					}
					else
					{
						writer.print("<br>");
					}

					if (types[i].isInternal())
					{
						writer.print("<a href=\"#");
						writer.print(getLinkName(types[i]));
						writer.print("\">");
						writer.print(types[i].getName());
						writer.println("</a>");
					}
					else
					{
						writer.println(types[i].getName());
					}
				}
			}
		}
		else
		{
			writer.println("<i>None</i>");
		}

		writer.println("</td><td>");
		if (types.length > 0)
		{
			boolean first = true;
			for (int i = 0; i < types.length; i++)
			{
				if (!types[i].isAbstract())
				{
					if (first)
					{
						first = false;
					}
					else
					{
						writer.print("<br>");
					}

					if (types[i].isInternal())
					{
						writer.print("<a href=\"#");
						writer.print(getLinkName(types[i]));
						writer.print("\">");
						writer.print(types[i].getName());
						writer.println("</a>");
					}
					else
					{
						writer.println(types[i].getName());
					}
				}
			}
		}
		else
		{
			writer.println("<i>None</i>");
		}

		writer.println("</td><td>");
		if (referencingNodes.length > 0)
		{
			for (int i = 0; i < referencingNodes.length; i++)
			{
				writeReference(packageInfo, referencingNodes[i], components);
				if (i < referencingNodes.length - 1)
				{
					writer.println("<br>");
				}
				else
				{
					writer.println();
				}
			}
		}
		else
		{
			writer.println("<i>None</i>");
		}

		writer.println("</td><td>");
		if (referencedNodes.length > 0)
		{
			for (int i = 0; i < referencedNodes.length; i++)
			{
				writeReference(packageInfo, referencedNodes[i], components);
				if (i < referencedNodes.length - 1)
				{
					writer.println("<br>");
				}
				else
				{
					writer.println();
				}
			}
		}
		else
		{
			writer.println("<i>None</i>");
		}

		writer.println("</td></tr></tbody></table>");
	}

	/* type level representation */

	protected void writeType(TypeInformation typeInfo)
	{
		// Writes a type's anchor and a two-column table of referencing and referenced nodes; the
		// referencing side comes from the referencingTypes map. No components are passed to
		// writeReference, so nothing here is colored.
		NodeInformation[] referencedNodes = typeInfo.getReferencedNodes();
		Arrays.sort(referencedNodes, NodeInformation.SORT_BY_NAME);
		HashSet references = (HashSet) referencingTypes.get(typeInfo);

		NodeInformation[] referencingNodes;
		if (references == null)
		{
			referencingNodes = new NodeInformation[0];
		}
		else
		{
			referencingNodes = (NodeInformation[]) references.toArray(new NodeInformation[references.size()]);
			Arrays.sort(referencingNodes, NodeInformation.SORT_BY_NAME);
		}

		writer.print("<a name=\"");
		writer.print(getLinkName(typeInfo));
		writer.print("\"><h4>");
		writer.print(typeInfo.getName());
		writer.println("</h4></a>");

		writer.println(
			"<table class=details width=\"100%\" border=\"0\"><colgroup span=\"2\" width=\"50%\"></colgroup><thead><tr>");
		writer.println("<th>Referencing Types</th>");
		writer.println("<th>Referenced Types</th>");
		writer.println("</tr></thead><tbody><tr>");

		writer.println("<td>");
		if (referencingNodes.length > 0)
		{
			for (int i = 0; i < referencingNodes.length; i++)
			{
				writeReference(typeInfo, referencingNodes[i], null);
				if (i < referencingNodes.length - 1)
				{
					writer.println("<br>");
				}
				else
				{
					writer.println();
				}
			}
		}
		else
		{
			writer.println("<i>None</i>");
		}

		writer.println("</td><td>");
		if (referencedNodes.length > 0)
		{
			for (int i = 0; i < referencedNodes.length; i++)
			{
				writeReference(typeInfo, referencedNodes[i], null);
				if (i < referencedNodes.length - 1)
				{
					writer.println("<br>");
				}
				else
				{
					writer.println();
				}
			}
		}
		else
		{
			writer.println("<i>None</i>");
		}

		writer.println("</td></tr></tbody></table>");
	}

	/**
	 * Writes one reference: a link when the target is internal, and colored text when source and
	 * target are in the same cycle. With null components it is always uncolored.
	 */
	protected void writeReference(
		NodeInformation sourceNode,
		NodeInformation targetNode,
		StronglyConnectedComponent components[])
	{
		StronglyConnectedComponent sourceComponent = getComponent(sourceNode, components);
		StronglyConnectedComponent targetComponent = getComponent(targetNode, components);
		// Requiring a non-null source component stops two nodes that are in no cycle from matching
		// each other through null == null.
		boolean inSameComponent = sourceComponent != null && sourceComponent == targetComponent;

		boolean internal = targetNode.isInternal();
		// Only internal nodes get anchors in this report, so linking an external target would jump
		// to nothing.
		if (internal)
		{
			writer.print("<a href=\"#");
			writer.print(getLinkName(targetNode));
			writer.print("\">");
		}

		if (inSameComponent)
		{
			writer.print("<font color=\"");
			writer.print(inComponentColor);
			writer.print("\">");
		}

		writer.print(targetNode.getName());

		if (inSameComponent)
		{
			writer.print("</font>");
		}

		if (internal)
		{
			writer.println("</a>");
		}
		else
		{
			writer.println();
		}
	}

	/**
	 * Emits the img tag and a client-side image map for a graph already written by writeImage; the
	 * callers call this only after writeImage returned true.
	 */
	protected void writeImageAndMap(DependencyGraph graph, String imageFileName, String mapName)
	{
		NodeInformation nodes[] = graph.getNodeInformation();

		writer.print("<img src=\"");
		writer.print(imageFileName);
		writer.print("\" usemap=\"#");
		writer.print(mapName);
		writer.println("\" border=\"0\">");

		writer.print("<map name=\"");
		writer.print(mapName);
		writer.println("\">");
		// The default area without href keeps clicks outside any node from following a link.
		writer.println("<area shape=\"default\" nohref>");

		for (int i = 0; i < nodes.length; i++)
		{
			NodeInformation node = nodes[i];
			if (node.isInternal())
			{
				// Bounds are read from the graph under the key node.bounds; internal nodes without
				// them get no clickable area.
				Rectangle bounds = (Rectangle) graph.getNodeProperty(nodes[i], "node.bounds");
				if (bounds != null)
				{
					writer.print("<area href=\"#");
					writer.print(getLinkName(node));
					writer.print("\" alt=\"");
					writer.print(node.getName());
					// Rect coords are left, top, right, bottom, so bounds x=10, y=20, width=100,
					// height=30 give "10,20,110,50".
					writer.print("\" shape=\"rect\" coords=\"");
					writer.print(bounds.x);
					writer.print(',');
					writer.print(bounds.y);
					writer.print(',');
					writer.print(bounds.x + bounds.width);
					writer.print(',');
					writer.print(bounds.y + bounds.height);
					writer.println("\">");
				}
			}
		}

		writer.println("</map>");
	}

	/**
	 * Rebuilds every reverse map and both type sets from scratch on each export, walking each type
	 * of each package and recording who references whom.
	 */
	protected void computeInvertedDependencies()
	{
		referencingProjects = new HashMap();
		referencingPackages = new HashMap();
		referencingTypes = new HashMap();
		internalTypes = new HashSet();
		externalTypes = new HashSet();

		PackageInformation[] packages = analysis.getPackageInformation();
		for (int i = 0; i < packages.length; i++)
		{
			TypeInformation[] types = packages[i].getTypeInformation();
			for (int j = 0; j < types.length; j++)
			{
				if (types[j].isInternal())
				{
					internalTypes.add(types[j]);
				}
				else
				{
					externalTypes.add(types[j]);
				}
				// Called for internal and external types alike, so references made by external
				// types are recorded too.
				addInvertedDependencies(types[j]);
			}
		}
	}

	/**
	 * For each type this type references, records the reverse edge at type, package and project
	 * level, skipping edges that stay within the same type, package or project. For example, if A
	 * in p1 references B in p2 and C in p1, then B maps to {A} and C maps to {A}, p2 maps to {p1},
	 * and C's package gets no entry.
	 */
	protected void addInvertedDependencies(TypeInformation referencingType)
	{
		TypeInformation referencedTypes[] = referencingType.getReferencedTypes();
		for (int i = 0; i < referencedTypes.length; i++)
		{
			TypeInformation referencedType = referencedTypes[i];

			// Referenced types are classified too, so a type reached only through a reference
			// still lands in internalTypes or externalTypes.
			if (referencedType.isInternal())
			{
				internalTypes.add(referencedType);
			}
			else
			{
				externalTypes.add(referencedType);
			}

			// The comparisons here use object identity, so they rely on the analysis returning the
			// same instance for a given type, package or project.
			if (referencedType != referencingType)
			{
				HashSet references = (HashSet) referencingTypes.get(referencedType);
				if (references == null)
				{
					references = new HashSet();
					referencingTypes.put(referencedType, references);
				}
				references.add(referencingType);
			}

			PackageInformation referencingPackage = (PackageInformation) referencingType.getPackageInformation();
			PackageInformation referencedPackage = (PackageInformation) referencedType.getPackageInformation();
			// The HashSet keeps each referencing package once, however many of its types reference
			// the target package.
			if (referencedPackage != referencingPackage)
			{
				HashSet references = (HashSet) referencingPackages.get(referencedPackage);
				if (references == null)
				{
					references = new HashSet();
					referencingPackages.put(referencedPackage, references);
				}
				references.add(referencingPackage);
			}

			ProjectInformation referencingProject = (ProjectInformation) referencingType.getProjectInformation();
			ProjectInformation referencedProject = (ProjectInformation) referencedType.getProjectInformation();
			// Same rule at project level: references between types of one project are not
			// recorded.
			if (referencedProject != referencingProject)
			{
				HashSet references = (HashSet) referencingProjects.get(referencedProject);
				if (references == null)
				{
					references = new HashSet();
					referencingProjects.put(referencedProject, references);
				}
				references.add(referencingProject);
			}
		}
	}

	/**
	 * Applies the same test as writeReference: true only when both nodes belong to the same
	 * non-null component.
	 */
	protected boolean inSameComponent(
		NodeInformation sourceNode,
		NodeInformation targetNode,
		StronglyConnectedComponent components[])
	{
		StronglyConnectedComponent sourceComponent = getComponent(sourceNode, components);
		StronglyConnectedComponent targetComponent = getComponent(targetNode, components);
		if (sourceComponent != null && sourceComponent == targetComponent)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the first component containing the node, or null when components is null or none
	 * contains it.
	 */
	protected StronglyConnectedComponent getComponent(NodeInformation node, StronglyConnectedComponent components[])
	{
		// A null array is how the type-level and cycle tables ask for no coloring.
		if (components == null)
		{
			return null;
		}

		for (int i = 0; i < components.length; i++)
		{
			if (components[i].contains(node))
			{
				return components[i];
			}
		}

		return null;
	}

	/**
	 * The kind prefix keeps anchors distinct when a project, a package and a type share a name,
	 * such as project-core and package-core. The default package yields "package-".
	 */
	protected String getLinkName(NodeInformation node)
	{
		if (node instanceof ProjectInformation)
		{
			return (new StringBuffer("project-")).append(node.getName()).toString();
		}
		else if (node instanceof PackageInformation)
		{
			return (new StringBuffer("package-")).append(node.getName()).toString();
		}
		else if (node instanceof TypeInformation)
		{
			return (new StringBuffer("type-")).append(node.getName()).toString();
		}

		// Any other kind of node uses its bare name as the anchor.
		return node.getName();
	}

	/**
	 * Instability is Ce / (Ca + Ce): with Ca = 3 and Ce = 1 it is 1 / 4 = 0.25. With both zero,
	 * 0.0 / 0.0 is NaN rather than an exception, because the counts are doubles.
	 */
	protected double getInstability(ProjectInformation projectInfo)
	{
		double ca = analysis.getNumberOfAfferentCouplings(projectInfo);
		double ce = projectInfo.getNumberOfEfferentCouplings();
		return ce / (ca + ce);
	}

	/**
	 * Same formula for a package, using the analysis for afferent and the package for efferent
	 * couplings.
	 */
	protected double getInstability(PackageInformation packageInfo)
	{
		double ca = analysis.getNumberOfAfferentCouplings(packageInfo);
		double ce = packageInfo.getNumberOfEfferentCouplings();
		return ce / (ca + ce);
	}

	/**
	 * Same formula for a single type.
	 */
	protected double getInstability(TypeInformation typeInfo)
	{
		double ca = analysis.getNumberOfAfferentCouplings(typeInfo);
		double ce = typeInfo.getNumberOfEfferentCouplings();
		return ce / (ca + ce);
	}

	/**
	 * Keeps only internal nodes in their original order, so a name-sorted input stays sorted.
	 */
	protected NodeInformation[] getInternalNodes(NodeInformation[] nodes)
	{
		ArrayList nodeList = new ArrayList();
		for (int i = 0; i < nodes.length; i++)
		{
			if (nodes[i].isInternal())
			{
				nodeList.add(nodes[i]);
			}
		}
		return (NodeInformation[]) nodeList.toArray(new NodeInformation[nodeList.size()]);
	}

	/**
	 * Renders the graph through the image maker and saves it to fileName; returns true only when
	 * the file was written, so callers can leave out the heading and image map otherwise.
	 */
	protected boolean writeImage(DependencyGraph graph, String fileName)
	{
		if (imageMaker == null)
		{
			return false;
		}

		Image image = imageMaker.getImageFor(graph, "Preparing graph for report...");
		if (image == null)
		{
			return false;
		}

		try
		{
			// Any exception while saving is swallowed and reported only through the false return
			// value.
			ImageUtilities.writeImage(image, fileName);
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			// The SWT image is disposed in every case, since it holds native resources until
			// dispose is called.
			image.dispose();
		}

		return true;
	}

	/**
	 * Converts one color channel to lowercase hex, padded to two digits: 10 gives "a", padded to
	 * "0a"; 255 gives "ff".
	 */
	protected String convertColorComponent(int value)
	{
		String hex = Integer.toHexString(value);
		if (hex.length() < 2)
		{
			hex = (new StringBuffer("0")).append(hex).toString();
		}
		return hex;
	}
}
