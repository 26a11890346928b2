package com.lanrivia.assist.eclipse.admin.storage;

import com.lanrivia.jlib.util.JLibUtils;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/**
 * A panel for displaying and editing project based storage locations.
 */
public class ResourceStorageLocationPanel extends StorageLocationPanel {

//=========================================================================================
// Fields
//=========================================================================================

  /**
   * The provider that created this panel.
   */
  private final ResourceStorageProvider _provider;

  /**
   * The combo box displaying the paths.
   */
  private Combo _pathsCombo;

  /**
   * The push button used to browse for files.
   */
  private Button _browseButton;

  /**
   * The combo box displaying the projects.
   */
  private Combo _projectsCombo;

  /**
   * A modify listener to listen to the files combo, such as may be <code>null</code> if no
   * existing detail listeners are registered.
   */
  private ModifyListener _pathsComboListener;

//=====================================================================================
// Constructors
//=====================================================================================

  /**
   * Creates a panel for editing resource based storage locations.
   *
   * @param provider
   *          The provider that created this panel, such as not <code>null</code>.
   * @param parent
   *          The parent widget, such as not <code>null</code>.
   * @param style
   *          The style mask for this widget.
   */
  public ResourceStorageLocationPanel(ResourceStorageProvider provider, Composite parent, int style) {
    // _provider is assigned only after super returns.
    super(provider, parent, style);

    // Save input parameters
    _provider = provider;

    // Set the layout for this panel
    GridLayout layout = new GridLayout();
    // The project combo spans two columns, so the path row's label, combo and button line up under
    // it.
    layout.numColumns = 3;
    this.setLayout(layout);

    // Create the projects and paths combos
    createFieldLabel(this, "P&roject:");
    // The projects combo must exist first, because createPathsCombo calls updatePathsCombo, which
    // reads the selected project.
    createProjectsCombo();
    createFieldLabel(this, "&Path:");
    createPathsCombo();
    createBrowseButton();
  }

  /**
   * Creates the projects combo.
   */
  protected void createProjectsCombo() {
    _projectsCombo = new Combo(this, SWT.DROP_DOWN | SWT.BORDER);
    GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    data.horizontalSpan = 2;
    _projectsCombo.setLayoutData(data);

    // Fill the combo with all open projects
    String[] names = _provider.getAllOpenProjectNames();
    if (names != null && names.length > 0) {
      // Defaults to the first open project, then switches to the recent one if it is still open.
      // The modify listener is added only after this, so these setText calls trigger no path
      // update.
      _projectsCombo.setText(names[0]);
      String recentProjName = _provider.getRecentProjectName();
      for (int i = 0; i < names.length; i++) {
        String eachName = names[i];
        _projectsCombo.add(eachName);
        if (eachName.equals(recentProjName))
          _projectsCombo.setText(recentProjName);
      }
    }

    // Add a modify listener so that the paths combo can be updated
    _projectsCombo.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        // Paths are refreshed before listeners are notified, so they see the new project's path.
        updatePathsCombo();
        fireContentChanged();
      }
    });
  }

  /**
   * Creates the paths combo.
   */
  protected void createPathsCombo() {
    // When the project has neither history nor an initpath, the combo stays empty.
    _pathsCombo = new Combo(this, SWT.DROP_DOWN | SWT.BORDER);
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    _pathsCombo.setLayoutData(data);

    // Fill the combo with some previously selected paths for the project
    updatePathsCombo();
  }

  /**
   * Creates the browse push button.
   */
  protected void createBrowseButton() {
    _browseButton = new Button(this, SWT.PUSH);
    _browseButton.setText("&Browse...");
    _browseButton.setLayoutData(new GridData());
    _browseButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        browseFiles();
      }
    });
  }

//=========================================================================================
// Accessors
//=========================================================================================

  /**
   * Adds the specified storage panel listener to start listenening to changes in the
   * UI.
   */
  @Override
  public void addStoragePanelListener(IStoragePanelListener listener) {
    super.addStoragePanelListener(listener);
    // One modify listener on the paths combo serves all panel listeners. The projects combo fires
    // content changes regardless.
    if (_pathsComboListener == null) {
      _pathsComboListener = new ModifyListener() {
        @Override
        public void modifyText(ModifyEvent e) {
          fireContentChanged();
        }
      };
      _pathsCombo.addModifyListener(_pathsComboListener);
    }
  }

  /**
   * Removes the specified storage panel listener and stops listenening to changes in the
   * UI if there are no listeners.
   */
  @Override
  public void removeStoragePanelListener(IStoragePanelListener listener) {
    super.removeStoragePanelListener(listener);
    if (!hasStoragePanelListeners()) {
      if (_pathsComboListener != null) {
        _pathsCombo.removeModifyListener(_pathsComboListener);
        _pathsComboListener = null;
      }
    }
  }

  /**
   * Opens a file dialog to browse for files in the current project.
   */
  protected void browseFiles() {
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

    // Setup the style for the dialog
    int style = getAllowNewLocations() ? SWT.SAVE : SWT.OPEN;

    // Create and setup the file dialog
    FileDialog dialog = new FileDialog(getShell(), style);
    dialog.setFilterExtensions(new String[] { "*." + _provider.getDefaultFileExtension(), "*.*" });

    // Set the current file selection
    String currentSourceString;
    // The dialog starts at the selected file, else the project folder, else the workspace root.
    IFile file = getFile();
    if (file != null)
      currentSourceString = file.getLocation().toOSString();
    else {
      IProject proj = getProject();
      if (proj != null)
        currentSourceString = proj.getLocation().toOSString() + File.separator;
      else
        currentSourceString = root.getLocation().toOSString();
    }
    // The text is split at the last platform separator into folder and file name.
    int lastSeparatorIndex = currentSourceString.lastIndexOf(File.separator);
    if (lastSeparatorIndex != -1) {
      dialog.setFilterPath(currentSourceString.substring(0, lastSeparatorIndex));
      dialog.setFileName(currentSourceString.substring(lastSeparatorIndex + 1, currentSourceString.length()));
    }
    else {
      dialog.setFileName(currentSourceString);
    }

    // Open the dialog asking for a file selection
    String selectedFileName = dialog.open();
    if (selectedFileName != null) {
      // Null when the chosen file is outside the workspace. The selection then stays unchanged.
      file = root.getFileForLocation(new Path(selectedFileName));
      if (file != null)
        setFile(file);
    }
  }

  /**
   * Updates the paths combo with some previously selected paths for the currently selected
   * project.
   */
  protected void updatePathsCombo() {
    // With no open project named in the combo, the path list is left as it is.
    IProject proj = getProject();
    if (proj == null)
      return;

    // Determine if the current string is already in the set of history paths
    String currentPath = _pathsCombo.getText();
    String[] recentPaths = _pathsCombo.getItems();
    // Empty text or a listed item is replaced by the new project's newest path. Other typed text
    // is kept.
    boolean isRecent = (currentPath.length() == 0);
    for (int i = 0; i < recentPaths.length; i++) {
      if (recentPaths[i].equals(currentPath)) {
        isRecent = true;
        break;
      }
    }

    // Fill the combo with some previously selected paths for the project
    recentPaths = _provider.getRecentFilePaths(proj);
    if (recentPaths != null && recentPaths.length > 0) {
      // Items are replaced only when the new project has paths. Otherwise the previous items
      // remain.
      _pathsCombo.removeAll();
      for (int i = 0; i < recentPaths.length; i++)
        _pathsCombo.add(recentPaths[i]);
      // If the text is "a.xml" from the list, switching to a project whose history is ["b.xml",
      // "c.xml"] shows "b.xml". Typed "my.xml" would stay.
      if (isRecent)
        _pathsCombo.setText(recentPaths[0]);
    }
  }

//=========================================================================================
// Page
//=========================================================================================

  /**
   * Returns the project currently displayed in this panel.
   */
  public IProject getProject() {
    // Null for a closed or unknown project name.
    return _provider.getOpenProject(_projectsCombo.getText());
  }

  /**
   * Sets the project to be selected in the panel.
   */
  public void setProject(IProject proj) {
    // A null project fails the check before the combo is touched.
    JLibUtils.checkParameter("project", proj != null);
    _projectsCombo.setText(proj.getName());
    updatePathsCombo();
  }

  /**
   * Returns the current project path in the panel.
   */
  public IFile getFile() {
    IProject proj = getProject();
    String path = _pathsCombo.getText();
    // The path is project-relative: project "p" with "dir/a.xml" gives /p/dir/a.xml.
    if (proj == null || path.length() == 0)
      return null;
    return proj.getFile(path);
  }

  /**
   * Sets the project path to be selected in the panel.
   */
  public void setFile(IFile file) {
    // The project is set first, which may reset the path text from history. The path is set
    // afterwards so that it wins.
    setProject(file.getProject());
    _pathsCombo.setText(file.getProjectRelativePath().toString());
  }

//=========================================================================================
// StorageLocationPanel
//=========================================================================================

  /**
   * Returns a storage location of the panel's type that corresponds to the current
   * selection of the widget (or <code>null</code> if the widget is not in a state to
   * create a storage location).
   */
  @Override
  public IStorageLocation getSelection() {
    IFile file = getFile();
    if (file == null)
      return null;
    return _provider.newLocation(file);
  }

  /**
   * Sets the storage location being edited by this panel to be the specified location.
   *
   * @throws IllegalParameterException
   *           if <code>location</code> is not an instance of
   *           <code>ResourceStorageLocation</code>.
   */
  @Override
  public void setSelection(IStorageLocation location) {
    // Unlike the file panel, null is rejected here because instanceof fails on null.
    JLibUtils.checkParameter("location", location instanceof ResourceStorageLocation);
    setFile(((ResourceStorageLocation) location).getFile());
  }

  /**
   * Returns whether this panel is in a complete state, such as having all required information
   * to create a valid storage location.
   */
  @Override
  public boolean isPanelComplete() {

    // Check if we have a path specified
    IFile file = getFile();
    if (file == null)
      return false;

    // Check if we allow new files
    if (!getAllowNewLocations()) {
      // If neither new nor existing locations are allowed, no file is ever complete.
      if (!file.exists())
        return false;
    }

    // Check if we allow existing files
    if (!getAllowExistingLocations()) {
      if (file.exists())
        return false;
    }

    // Everything checks out
    return true;
  }

  /**
   * Saves the current file path and project name to the lists of recently used values.
   */
  @Override
  public void saveWidgetValues() {
    IFile file = getFile();
    if (file != null) {
      // Path history is kept per project and keyed by project name.
      _provider.addRecentFilePath(file.getProject(), file.getProjectRelativePath().toString());
      _provider.setRecentProjectName(file.getProject().getName());
    }
  }
}
