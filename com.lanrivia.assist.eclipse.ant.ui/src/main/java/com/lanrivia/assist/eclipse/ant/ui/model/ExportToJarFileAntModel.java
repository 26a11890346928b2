/*
 * Configures an Eclipse JDT jar-packaging operation from Ant task settings and runs it to export
 * workspace resources into a JAR file. Attribute setters write straight into the operation's
 * JarPackageData, and some setters also set related flags, such as whether a manifest is used or
 * saved. The nested sealed and unsealed package lists are stored, and each may be given once.
 * logOperation and validateOperation read the configured data back, and validation checks the main
 * class and the description and manifest locations against the workspace. executeExport feeds the
 * resources and package lists into the data, runs the operation on the UI thread and rethrows any
 * failure on the calling thread; getExecutionStatus then reports the operation's status.
 */
package com.lanrivia.assist.eclipse.ant.ui.model;

import com.lanrivia.assist.eclipse.ant.data.SealedPackages;
import com.lanrivia.assist.eclipse.ant.data.UnsealedPackages;
import com.lanrivia.assist.eclipse.ant.ui.util.AntTaskProgressMonitor;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.jarpackager.JarPackageOp;
import org.eclipse.jdt.ui.jarpackager.JarPackageData;

public class ExportToJarFileAntModel extends ExportResourcesAntModel {
    ////////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    ////////////////////////////////////////////////////////////////////////////

    public static final String MANIFEST_VERSION_TAG = "manifestVersion";
    public static final String MANIFEST_VERSION_DEFAULT = "1.0";

    public static final String EXPORT_CLASS_FILES_TAG = "exportClassFiles";
    public static final boolean EXPORT_CLASS_FILES_DEFAULT = true;
    public static final String EXPORT_JAVA_FILES_TAG = "exportJavaFiles";
    public static final boolean EXPORT_JAVA_FILES_DEFAULT = false;
    public static final String JAR_LOCATION_TAG = "jarLocation";
    public static final String JAR_LOCATION_DEFAULT = "";
    public static final String OVERWRITE_TAG = "overwrite";
    public static final boolean OVERWRITE_DEFAULT = false;
    public static final String COMPRESS_TAG = "compress";
    public static final boolean COMPRESS_DEFAULT = true;
    public static final String DESCRIPTION_LOCATION_TAG = "descriptionLocation";
    public static final String DESCRIPTION_LOCATION_DEFAULT = "";

    public static final String GENERATE_MANIFEST_TAG = "generateManifest";
    public static final boolean GENERATE_MANIFEST_DEFAULT = true;
    public static final String MANIFEST_LOCATION_TAG = "manifestLocation";
    public static final String MANIFEST_LOCATION_DEFAULT = "";

    public static final String SEAL_JAR_TAG = "sealJar";
    public static final boolean SEAL_JAR_DEFAULT = false;
    public static final String MAIN_CLASS_TAG = "mainClass";
    public static final String MAIN_CLASS_DEFAULT = "";
    public static final String DOWNLOAD_EXTENSIONS_PATH_TAG =
            "downloadExtensionsPath";
    public static final String DOWNLOAD_EXTENSIONS_PATH_DEFAULT = "";
    public static final String EXPORT_ERRORS_TAG = "exportErrors";
    public static final boolean EXPORT_ERRORS_DEFAULT = true;
    public static final String EXPORT_WARNINGS_TAG = "exportWarnings";
    public static final boolean EXPORT_WARNINGS_DEFAULT = true;
    public static final String EXCLUDES_TAG = "excludes";
    public static final String EXCLUDES_DEFAULT = "";

    ////////////////////////////////////////////////////////////////////////////
    //
    // Attributes
    //
    ////////////////////////////////////////////////////////////////////////////

    //model
    private final JarPackageOp _model = new JarPackageOp();
    /**
     * Fetched once when the object is built, so every setter below writes into the package data
     * that belongs to _model.
     */
    private final JarPackageData _jarPackage = _model.getJarPackage();

    //sealed packages
    private SealedPackages _sealedPkgs;
    //unsealed packages
    private UnsealedPackages _unsealedPkgs;

    ////////////////////////////////////////////////////////////////////////////
    //
    // Properties
    //
    ////////////////////////////////////////////////////////////////////////////

    public void setManifestVersion(String value) {
        _jarPackage.setManifestVersion(value);
    }

    public void setIsUsedToInitialize(boolean value) {
    }

    public void setExportClassFiles(boolean value) {
        _jarPackage.setExportClassFiles(value);
    }

    public void setExportJavaFiles(boolean value) {
        _jarPackage.setExportJavaFiles(value);
    }

    public void setJarLocation(String value) {
        // The raw attribute goes through the inherited decodePath before it is stored as the JAR
        // path.
        _jarPackage.setJarLocation(decodePath(value));
    }

    public void setOverwrite(boolean value) {
        _jarPackage.setOverwrite(value);
    }

    public void setCompress(boolean value) {
        _jarPackage.setCompress(value);
    }

    /**
     * Saving is keyed to the raw attribute being non-empty: an empty string stores an empty
     * location with saving off, so validateOperation skips every description check.
     */
    public void setDescriptionLocation(String value) {
        _jarPackage.setDescriptionLocation(decodePathWithoutDevice(value));
        _jarPackage.setSaveDescription(!"".equals(value));
    }

    /**
     * Mirrors setManifestLocation so the attribute order does not matter. Saving turns on once
     * generation is on and a location is defined. For example, generateManifest=true followed by
     * manifestLocation="/p/META.MF" sets usesManifest in the first call, and the second call sets
     * saveManifest. These setters only ever turn flags on.
     */
    public void setGenerateManifest(boolean value) {
        _jarPackage.setGenerateManifest(value);
        if (isManifestGenerated()) {
            _jarPackage.setUsesManifest(true);
            //if the manifest location is set, then the location must be used
            if (isManifestLocationDefined()) {
                _jarPackage.setSaveManifest(true);
            }
        }
    }

    /**
     * Counterpart of setGenerateManifest. A non-empty location forces the manifest to be used, and
     * it is saved only if generation is already on.
     */
    public void setManifestLocation(String value) {
        _jarPackage.setManifestLocation(decodePathWithoutDevice(value));
        if (isManifestLocationDefined()) {
            _jarPackage.setUsesManifest(true);
            //if the location is set, then the manifest must be used
            if (isManifestGenerated()) {
                _jarPackage.setSaveManifest(true);
            }
        }
    }

    private boolean isManifestGenerated() {
        return _jarPackage.isManifestGenerated();
    }

    /**
     * Compares the stored path's string form, so a location decoded from an empty attribute counts
     * as undefined.
     */
    private boolean isManifestLocationDefined() {
        return !"".equals(_jarPackage.getManifestLocation().toString());
    }

    public void setSealJar(boolean value) {
        _jarPackage.setSealJar(value);
    }

    //
    // sealed packages sub-elements
    //

    public void addSealedPackages(SealedPackages sealedPkgs) {
        // A second nested element fails the build instead of replacing the first, so each task
        // holds at most one list.
        if (_sealedPkgs != null) {
            throw new BuildException("Cannot have multiple <SealedPackages> definitions");
        }
        _sealedPkgs = sealedPkgs;
    }

    //
    // unsealed packages sub-elements
    //

    public void addUnsealedPackages(UnsealedPackages unsealedPkgs) {
        if (_unsealedPkgs != null) {
            throw new BuildException("Cannot have multiple <UnsealedPackages> definitions");
        }
        _unsealedPkgs = unsealedPkgs;
    }

    public void setMainClass(String value) {
        _model.setMainClass(value);
    }

    public void setDownloadExtensionsPath(String downloadExtensionsPath) {
//      TODO Not yet implemented
    }

    public void setExportErrors(boolean value) {
        _jarPackage.setExportErrors(value);
    }

    public void setExportWarnings(boolean value) {
        _jarPackage.setExportWarnings(value);
    }

    public void setExcludes(String excludes) {
        _model.setExcludes(excludes);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    ////////////////////////////////////////////////////////////////////////////

    protected void logOperation() {
        // Heads the log with the JAR path and then records each setting. The derived
        // saveDescription, usesManifest and saveManifest flags are logged too, so the effect of
        // the paired setters can be seen.
        logOperation(_jarPackage.getJarLocation().toString());
        logAttribute(MANIFEST_VERSION_TAG, _jarPackage.getManifestVersion());

        logAttribute(EXPORT_CLASS_FILES_TAG, _jarPackage.areClassFilesExported());
        logAttribute(EXPORT_JAVA_FILES_TAG, _jarPackage.areJavaFilesExported());
        logAttribute(JAR_LOCATION_TAG, _jarPackage.getJarLocation().toString());
        logAttribute(OVERWRITE_TAG, _jarPackage.allowOverwrite());
        logAttribute(COMPRESS_TAG, _jarPackage.isCompressed());
        logAttribute(DESCRIPTION_LOCATION_TAG, _jarPackage.getDescriptionLocation().toString());
        logAttribute("saveDescription", _jarPackage.isDescriptionSaved());

        logAttribute(GENERATE_MANIFEST_TAG, _jarPackage.isManifestGenerated());
        logAttribute("usesManifest", _jarPackage.usesManifest());
        logAttribute("saveManifest", _jarPackage.isManifestSaved());
        logAttribute(MANIFEST_LOCATION_TAG, _jarPackage.getManifestLocation().toString());

        logAttribute(MAIN_CLASS_TAG, _model.getMainClass());
        logAttribute(EXPORT_ERRORS_TAG, _jarPackage.areErrorsExported());
        logAttribute(EXPORT_WARNINGS_TAG, _jarPackage.exportWarnings());
        logAttribute(EXCLUDES_TAG, _model.getExcludes());
        logAttribute(SEAL_JAR_TAG, _jarPackage.isJarSealed());
        logKnownItems("SealedPackages", _sealedPkgs);
        logKnownItems("UnsealedPackages", _unsealedPkgs);
        logKnownItems("Resources", _resources);
    }

    /**
     * Runs the inherited checks first. It then rejects unknown entries in the package lists, an
     * unresolved main class, and description or manifest paths that cannot be written inside the
     * workspace.
     */
    protected void validateOperation() throws BuildException {
        super.validateOperation();
        ensureNoUnknownItems(_sealedPkgs);
        ensureNoUnknownItems(_unsealedPkgs);

        //check that the main class exists
        if (_model.getUnknownMainClass() != null) {
            // A main class that the operation could not match to a Java type is reported here,
            // before any export starts.
            throw new BuildException(new StringBuffer(
                    "MainClass is either unknown or not a valid java type:\n  ").append(
                    _model.getUnknownMainClass()).toString());
        }

        JarPackageData jarPackage = _model.getJarPackage();
        // Description checks run only when saving was turned on by a non-empty attribute, and they
        // are skipped again if the stored path is empty.
        if (jarPackage.isDescriptionSaved()) {
            //if description was set, then check that the directory of its location exists
            IPath location = jarPackage.getDescriptionLocation();
            if (location.toString().length() > 0) {
                // The path must be a full workspace path with no device, for example
                // "/proj/build/app.jardesc" and not "C:/build/app.jardesc" or "build/app.jardesc".
                if (!location.isAbsolute() || location.getDevice() != null) {
                    throw new BuildException(new StringBuffer(
                            "Description file location must be absolute with no device: ").append(
                            location).toString());
                }
                // An existing file at the location may be overwritten, but an existing folder or
                // project there is rejected.
                IResource resource = findResource(location);
                if (resource != null) {
                    if (resource.getType() != IResource.FILE) {
                        throw new BuildException(new StringBuffer(
                                "Description file location must not be existing directory: ").append(
                                location).toString());
                    }
                }
                // The parent path, "/proj/build" in the example above, must already exist as a
                // folder or project, because a parent that is a file cannot hold the description.
                resource = findResource(location.removeLastSegments(1));
                if (resource == null || resource.getType() == IResource.FILE) {
                    throw new BuildException(new StringBuffer(
                            "Directory containing Description file must exist in workspace: ").append(
                            location).toString());
                }
            }
        }

        // Manifest checks need both generation and saving. Unlike the description case, an empty
        // location here is an error rather than a skip.
        if (jarPackage.isManifestGenerated() && jarPackage.isManifestSaved()) {
            //manifest was set, check that the directory of location exists
            IPath location = jarPackage.getManifestLocation();
            if (location.toString().length() == 0) {
                throw new BuildException("Missing Manifest file location");
            }
            if (!location.isAbsolute() || location.getDevice() != null) {
                throw new BuildException(new StringBuffer(
                        "Manifest file location must be absolute with no device: ").append(
                        location).toString());
            }
            IResource resource = findResource(location);
            if (resource != null) {
                if (resource.getType() != IResource.FILE) {
                    throw new BuildException(new StringBuffer(
                            "Manifest file location must not be existing directory: ").append(
                            location).toString());
                }
            }
            resource = findResource(location.removeLastSegments(1));
            if (resource == null || resource.getType() == IResource.FILE) {
                throw new BuildException(new StringBuffer(
                        "Directory containing Manifest file location must exist in workspace: ").append(
                        location).toString());
            }
        }
    }

    /**
     * Returns the workspace member at a full path, or null when the path is missing or not
     * syntactically valid as a file, folder, project or root path.
     */
    private IResource findResource(IPath path) {
        IWorkspace workspace = JavaPlugin.getWorkspace();

        // Path syntax is validated before exists and findMember are called, so a malformed
        // location gives null rather than reaching those lookups.
        IStatus result = workspace.validatePath(
                path.toString(),
                IResource.FILE | IResource.FOLDER | IResource.PROJECT | IResource.ROOT);
        if (result.isOK() && workspace.getRoot().exists(path)) {
            return workspace.getRoot().findMember(path);
        }
        return null;
    }

    /**
     * Expands the resources minus the comma-separated excludes, converts them to Java elements and
     * hands the known ones to the package data. The optional seal and unseal lists are applied
     * next, and then the operation runs.
     */
    protected void executeExport() throws Exception {
        if (_resources != null) {
            //expand the resources excluding the exclude list
            _resources.expandExcluding(StringUtilities.splitString(
                    _model.getExcludes(),
                    ",",
                    true));
            //convert the resources to java elements
            _resources.convertToJavaElements();
            //set the elements on the model
            _jarPackage.setElements(_resources.getKnown().toArray());
        }

        // With no nested element, the package data's sealing lists are left as they were.
        if (_sealedPkgs != null) {
            //set the packages to seal on the model
            _jarPackage.setPackagesToSeal(_sealedPkgs.getKnownPackages());
        }

        if (_unsealedPkgs != null) {
            //set the packages to unseal on the model
            _jarPackage.setPackagesToUnseal(_unsealedPkgs.getKnownPackages());
        }

        // The anonymous Runnable cannot assign a local variable, so this one-slot array carries
        // any exception out of the UI-thread call.
        final Exception[] exception = new Exception[1];
        // The jar operation is run through CodeProUI.syncExec rather than directly on the calling
        // thread.
        CodeProUI.syncExec(new Runnable() {
            public void run () {
                try {
                    _model.run(new AntTaskProgressMonitor(ExportToJarFileAntModel.this));
                } catch (Exception ex) {
                    exception[0] = ex;
                }
            }
        });
        // Any exception caught inside the Runnable is rethrown here, so the Ant task sees the
        // failure of the export itself.
        if (exception[0] != null) {
            throw exception[0];
        }
    }

    /**
     * Reads the status the jar operation recorded during its run.
     */
    protected IStatus getExecutionStatus() {
        return _model.getStatus();
    }
}
