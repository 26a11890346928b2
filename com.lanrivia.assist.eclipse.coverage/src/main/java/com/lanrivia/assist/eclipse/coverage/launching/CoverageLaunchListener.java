package com.lanrivia.assist.eclipse.coverage.launching;

import com.lanrivia.assist.eclipse.coverage.CodeProCoverageDebugOptions;
import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageReportManager;
import com.lanrivia.assist.eclipse.coverage.preferences.CodeCoveragePreferences;
import com.lanrivia.eclipse.analysis.utilities.URLUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;
import com.vladium.emma.Command;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Listens for termination events from launches so that any coverage data
 * can be gathered and processed.
 */
public class CoverageLaunchListener implements ILaunchesListener2 {
    /**
     * Stores the collection of threads watching for launch completions.
     */
    private HashMap terminationWatchers = new HashMap();

    /**
     * The well-defined filename that contains the coverage data for a
     * particular run.
     */
    private static final String COVERAGE_DATA_FILE_NAME = "coverage.ec";

    /**
     * Creates a new launch listener.
     */
    public CoverageLaunchListener() {        
    }

    /**
     * Called when one or more launches are added.
     * 
     * @param launches a list of added launches
     */
    public void launchesAdded(ILaunch[] launches) {
    }

    /**
     * Called when one or more launches are changed.
     * 
     * @param launches a list of changed launches
     */
    public void launchesChanged(ILaunch[] launches) {
    }

    /**
     * Called when one or more launches are removed.
     * 
     * @param launches a list of removed launches
     */
    public void launchesRemoved(ILaunch[] launches) {
    }

    /**
     * Called when one or more launches are terminated.
     * @param launches  The list of launches that have terminated
     */
    public void launchesTerminated(ILaunch[] launches) {
        // Launches are handled one by one on the notifying thread. Merging and deleting happen
        // before this call returns.
        for (int launchIndex = 0; launchIndex < launches.length; ++launchIndex) {
            launchTerminated(launches[launchIndex].getLaunchConfiguration());
        }
    }

    /**
     * Called when one launch is terminated.
     * @param configuration  The configuration of the launch that has terminated
     */
    private void launchTerminated(final ILaunchConfiguration configuration) {
        // Keep track of the current operation
        Tracer.trace(CodeProCoverageDebugOptions.RESULT_GATHERING, "Launch terminated");
        // Any Throwable is logged so one failed launch does not stop the rest of the terminated
        // launches.
        try {
            // Compute the name for the generated code coverage output 
            String mainTypeName = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, (String)null);
            // Without a main type, the configuration name is used with path separators removed.
            if (mainTypeName == null) {
                mainTypeName = createValidFileName(configuration.getName());
            }
            // Stamp the file as unique
            long codeExecutionTime = System.currentTimeMillis(); 
            // For example, "com.acme.Main-1712345678901.es". The name is unique only to the
            // millisecond for a given main type.
            String emmaSessionFilename = new StringBuffer(mainTypeName).append('-').append(codeExecutionTime).append(".es").toString(); //$NON-NLS-1$ 
            // Calculate path in which the merge file to write
            CodeCoverageReportManager.REPORT_DIRECTORY_PATH.toFile().mkdirs();
            String mergedFilePath = CodeCoverageReportManager.REPORT_DIRECTORY_PATH.append(emmaSessionFilename).toOSString();
            Tracer.trace(CodeProCoverageDebugOptions.RESULT_GATHERING, "Computing list of coverage data files to be merged");

            // Build up the list of data files to merge together 
            ArrayList emmaMetadataFilePaths = new ArrayList();
            ArrayList emmaDataFilePaths = new ArrayList();
            // Candidate sources in order: the working directory, the install directory, the
            // workspace and its ancestors, user-set locations, then each project root. Only the
            // working directory, workspace and user-location searches skip paths already listed.
            addDataFromWorkingDirectory(configuration, emmaDataFilePaths);
            addDataFromInstallDirectory(emmaDataFilePaths);
            addDataFromWorkspaceDirectory(emmaDataFilePaths);
            addDataFromUserLocations(emmaDataFilePaths);
            // Search each project for a coverage data file
            IJavaModel javaModel = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot());
            IJavaProject javaProjects[] = javaModel.getJavaProjects();
            for (int projectIndex = 0; projectIndex < javaProjects.length; ++projectIndex) {
                Tracer.trace(CodeProCoverageDebugOptions.RESULT_GATHERING, new StringBuffer("Searching for data in ").append(((IProject)javaProjects[projectIndex].getCorrespondingResource()).getLocation().toString()).toString());
                // The data file is expected at each project's root under the fixed name.
                IFile emmaDataFile = ((IProject)javaProjects[projectIndex].getCorrespondingResource()).getFile(COVERAGE_DATA_FILE_NAME);
                File emmaDataFileName = emmaDataFile.getRawLocation().toFile();
                if (emmaDataFileName.exists())
                    emmaDataFilePaths.add(emmaDataFileName.getAbsolutePath());
                // Add the project's instrumentation metadata, if any
                File emmaMetadataFile = CodeCoverageReportManager.REPORT_DIRECTORY_PATH.append(javaProjects[projectIndex].getElementName() + ".em").toFile(); //$NON-NLS-1$
                if (emmaMetadataFile.exists())
                    emmaMetadataFilePaths.add(emmaMetadataFile.getAbsolutePath());
            }
            // Metadata inputs are passed to the merge before the runtime data inputs.
            int emmaMetadataFileCount = emmaMetadataFilePaths.size();
            int emmaDataFileCount = emmaDataFilePaths.size();
            // No data means there is nothing to merge...
            if (emmaDataFileCount == 0) {
                // Without data nothing is merged or registered, even when .em metadata files
                // exist.
                Tracer.trace(CodeProCoverageDebugOptions.RESULT_GATHERING, "No data files found: assuming no code coverage for this run");
                return;
            }
            // Run Emma's merge command to create the session file
            ArrayList emmaCommandArguments = new ArrayList(2 + (2 * (emmaMetadataFileCount + emmaDataFileCount)));
            emmaCommandArguments.add("-silent"); //$NON-NLS-1$
            for (int index = 0; index < emmaMetadataFileCount; ++index) {
                emmaCommandArguments.add("-in");   //$NON-NLS-1$
                emmaCommandArguments.add(emmaMetadataFilePaths.get(index));
            }
            for (int index = 0; index < emmaDataFileCount; ++index) {
                emmaCommandArguments.add("-in");   //$NON-NLS-1$
                emmaCommandArguments.add(emmaDataFilePaths.get(index));
            }
            emmaCommandArguments.add("-out");      //$NON-NLS-1$
            emmaCommandArguments.add(mergedFilePath);
            String[] emmaMergeCommandArguments = (String[])emmaCommandArguments.toArray(new String[emmaCommandArguments.size()]);
            if (Tracer.isTracing(CodeProCoverageDebugOptions.RESULT_GATHERING)) {
                StringBuffer sb = new StringBuffer();
                sb.append("About to merge coverage data"); //$NON-NLS-1$
                sb.append("\r\n   command = emma merge"); //$NON-NLS-1$
                for (int index = 1; index + 1 < emmaMergeCommandArguments.length; index += 2) {
                    sb.append("\r\n      "); //$NON-NLS-1$
                    sb.append(emmaMergeCommandArguments[index]);
                    sb.append(" \"");       //$NON-NLS-1$
                    sb.append(emmaMergeCommandArguments[index+1]);
                    sb.append('"');
                }
                Tracer.trace(CodeProCoverageDebugOptions.RESULT_GATHERING, sb.toString());
            }
            // Now, run Emma's merge command
            Command emmaMergeCommand = Command.create("merge", "emma merge", emmaMergeCommandArguments); //$NON-NLS-1$ //$NON-NLS-2$
            // Writes the session file to mergedFilePath. If this throws, the data files below are
            // not deleted and are merged again after the next launch.
            emmaMergeCommand.run();
            // Delete the merged emma data files
            Tracer.trace(CodeProCoverageDebugOptions.RESULT_GATHERING, "About to delete coverage data files");
            // Runtime data is deleted so later launches do not merge it twice. The .em metadata is
            // kept because later runs need it. Delete results are ignored.
            for (int index = 0; index < emmaDataFileCount; ++index) {
                new File((String)emmaDataFilePaths.get(index)).delete();
            }
            // Now register this report with the report manager
            CodeCoverageReportManager.getInstance().addCodeCoverageReport(mergedFilePath);
        } catch (Throwable e) {
            Logger.log("Exception while handling launch termination", e);
        }
    }

    /**
     * Converts a name into a safe filename.
     * 
     * @param name  The launch configuration name to convert
     *   into a filename.
     * @return A safe filename that can be based on a launch configuration 
     *   name.
     */
    private String createValidFileName(String name) {
        // Drops '/', '\' and ':'. For example, " My Run/A:1 " becomes "My RunA1". If nothing is
        // left, "unnamed" is used.
        String trimmedName = name.trim();
        int length = trimmedName.length();
        StringBuffer result = new StringBuffer();
        for (int index = 0; index < length; ++index) {
            char currentCharacter = trimmedName.charAt(index);
            if ((currentCharacter != '/') && (currentCharacter != '\\') && (currentCharacter != ':'))
                result.append(currentCharacter);
        }
        if (result.length() == 0)
            return "unnamed"; //$NON-NLS-1$
        return result.toString();
    }

    /**
     * Adds a possible file name that contains coverage data to the
     * shared list of possible file names.
     * @param dataFilenames  The list to which a reference to the possible
     *                       coverage data file will be appended.
     */
    private void addDataFromInstallDirectory(ArrayList dataFilenames) {
        // Search the application's installation directory
        Location installation = Platform.getInstallLocation();
        if (installation != null) {
            URL installURL = installation.getURL();
            if (installURL != null) {
                try {
                    // The URL is encoded first so characters such as spaces can form a valid URI.
                    // File(URI) throws for non-file URIs, and that exception is traced below.
                    File installDirectory = new File(new URI(URLUtilities.encodeURL(installURL.toExternalForm())));
                    File emmaDataFileName = new File(installDirectory, COVERAGE_DATA_FILE_NAME);
                    if (emmaDataFileName.exists()) {
                        dataFilenames.add(emmaDataFileName.getAbsolutePath());
                    } else {
                        Tracer.trace(CodeProCoverageDebugOptions.RESULT_GATHERING, new StringBuffer("No data in the install directory: ").append(installURL.toExternalForm()).toString());
                    }
                    // Also check the default profile of the base_v6 runtime
                    emmaDataFileName = new File(installDirectory, "runtimes/base_v6/profiles/default/" + COVERAGE_DATA_FILE_NAME);
                    if (emmaDataFileName.exists()) {
                        dataFilenames.add(emmaDataFileName.getAbsolutePath());
                    }
                } catch (Exception e) {
                    Tracer.trace(CodeProCoverageDebugOptions.RESULT_GATHERING, "Exception while looking for data in the install directory", e);
                }
            } else {
                Tracer.trace(CodeProCoverageDebugOptions.RESULT_GATHERING, "Could not get an URL for the install directory.");
            }
        } else {
            Tracer.trace(CodeProCoverageDebugOptions.RESULT_GATHERING, "Could not locate the install directory.");            
        }
    }

    /**
     * Adds a possible file name that contains coverage data to the
     * shared list of possible file names.
     * @param dataFilenames  The list to which a reference to the possible
     *                       coverage data file will be appended.
     */
    private void addDataFromWorkspaceDirectory(ArrayList dataFilenames) {
        // Search the workspace's root directory and its ancestors for the data file
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        IPath workspacePath = workspaceRoot.getLocation();
        if (workspacePath == null) {
            Tracer.trace(CodeProCoverageDebugOptions.RESULT_GATHERING, "Could not find workspace root.");
            return;
        }
        // Checks the workspace directory and each ancestor, but not the file system root. For
        // example, /home/u/ws checks /home/u/ws, /home/u and /home.
        while (!workspacePath.isRoot()) {
            Tracer.trace(CodeProCoverageDebugOptions.RESULT_GATHERING, new StringBuffer("Searching for data in ").append(workspacePath.toString()).toString());
            File emmaDataFileName = workspacePath.append(COVERAGE_DATA_FILE_NAME).toFile();
            if (emmaDataFileName.exists()) {
                String filePath = emmaDataFileName.getAbsolutePath();
                if (!dataFilenames.contains(filePath))
                    dataFilenames.add(filePath);                
            }
            workspacePath = workspacePath.removeLastSegments(1);
        }
    }

    /**
     * Adds a possible file name that contains coverage data to the
     * shared list of possible file names.
     * @param dataFilenames  The list to which a reference to the possible
     *                       coverage data file will be appended.
     */
    private void addDataFromUserLocations(ArrayList dataFilenames) {
        // Each configured directory is checked only for coverage.ec directly inside it, without
        // searching subdirectories.
        String[] userLocations = CodeCoveragePreferences.getDefault().getCoverageLocations();
        for (int index = 0; index < userLocations.length; ++index) {
            addDataFromUserLocation(userLocations[index], dataFilenames);
        }
    }

    /**
     * Adds a possible file name that contains coverage data to the
     * shared list of possible file names.
     * @param directoryLocation  The directory to search.
     * @param dataFilenames  The list to which a reference to the possible
     *                       coverage data file will be appended.
     */
    private void addDataFromUserLocation(String directoryLocation, ArrayList dataFilenames) {
        // Search the user-specified directory for coverage data
        File emmaDataFileName = new File(directoryLocation, COVERAGE_DATA_FILE_NAME);
        if (emmaDataFileName.exists()) {
            String filePath = emmaDataFileName.getAbsolutePath();
            if (!dataFilenames.contains(filePath)) {
                dataFilenames.add(filePath);
            }
        }
    }

    /**
     * Adds a possible file name that contains coverage data to the
     * shared list of possible file names.
     * @param configuration  The launch configuration whose working directory will be searched.
     * @param dataFilenames  The list to which a reference to the possible
     *                       coverage data file will be appended.
     */
    private void addDataFromWorkingDirectory(ILaunchConfiguration configuration, List dataFilenames) {
        try {
            // Look in the launch's working directory
            EmmaLaunchConfigurationDelegate helper = new EmmaLaunchConfigurationDelegate();
            // Working-directory lookup failures are logged and skipped, so the other sources are
            // still searched.
            File workingDirectory = helper.verifyWorkingDirectory(configuration);
            if (workingDirectory != null) {
                File emmaDataFileName = new File(workingDirectory, COVERAGE_DATA_FILE_NAME);
                if (emmaDataFileName.exists()) {
                    String filePath = emmaDataFileName.getAbsolutePath();
                    if (!dataFilenames.contains(filePath)) {
                        dataFilenames.add(filePath);
                    }
                }
            }
        } catch (CoreException e) {
            Logger.log(e);
        }
    }

    /**
     * Waits for a launch to completely terminate and then gathers its
     * coverage data.
     */
    class TerminationWatcher {
        /**
         * Tracks one launch in terminationWatchers from construction until the watcher thread sees
         * it terminate.
         */
        private ILaunch launch;
        private static final long SLEEP_DURATION = 2000;

        /**
         * Constructor for TerminationWatcher.
         */
        public TerminationWatcher(ILaunch launch) {
            this.launch = launch;
            terminationWatchers.put(launch, this);
            startWatching();
        }

        /**
         * Starts a thread that polls the launch until it is terminated and
         * then handles the termination.
         */
        private void startWatching() {
            // Polls every SLEEP_DURATION (2000 ms). Interrupts are ignored and polling continues.
            // launchTerminated then runs on this thread, not the notifying one.
            Thread watcher = new Thread(new Runnable() {
                public void run() {
                    // Wait for the launch to terminate
                    while (!launch.isTerminated()) {
                        try {
                            Thread.sleep(SLEEP_DURATION);
                        } catch (InterruptedException e) {
                        }
                    }
                    // Stop tracking this launch
                    terminationWatchers.remove(launch);
                    // Handle the termination event
                    launchTerminated(launch.getLaunchConfiguration());
                }
            });
            // Don't keep the JVM alive for this thread
            watcher.setDaemon(true);
            // The thread is named after the launch configuration.
            watcher.setName(new StringBuffer("Termination Watcher for ").append(launch.getLaunchConfiguration().getName()).toString()); //$NON-NLS-1$
            watcher.start();
        }
    }
}
