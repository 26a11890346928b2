package com.lanrivia.assist.eclipse.admin.storage;

import com.lanrivia.jlib.util.JLibUtils;

import java.io.File;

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
 * A panel for displaying and editing file based storage locations.
 */
public class FileStorageLocationPanel extends StorageLocationPanel {

//=========================================================================================
// Fields
//=========================================================================================

  /**
   * The provider that created this panel.
   */
  private final FileStorageProvider _provider;

  /**
   * The combo box displaying the file path.
   */
  private Combo _pathsCombo;

  /**
   * The push button used to browse for files.
   */
  private Button _browseButton;

  /**
   * A modify listener to listen to the files combo, such as may be <code>null</code> if no
   * existing detail listeners are registered.
   */
  private ModifyListener _pathsComboListener;

//=====================================================================================
// Constructors
//=====================================================================================

  /**
   * Creates a panel for editing file based storage locations.
   *
   * @param provider
   *          The provider that created this panel, such as not <code>null</code>.
   * @param parent
   *          The parent widget, such as not <code>null</code>.
   * @param style
   *          The style mask for this widget.
   */
  public FileStorageLocationPanel(FileStorageProvider provider, Composite parent, int style) {
    // _provider is assigned only after super returns, so it is still null while the superclass
    // constructor runs.
    super(provider, parent, style);

    // Save input parameters
    _provider = provider;

    // Set the layout for this panel
    GridLayout layout = new GridLayout();
    // The three columns hold the label, the paths combo and the browse button, in the order they
    // are created below.
    layout.numColumns = 3;
    this.setLayout(layout);

    // Create the paths combo
    createFieldLabel(this, "&File:");
    // The combo must exist before any listener is registered, and before browsing, since both use
    // _pathsCombo.
    createPathsCombo();
    createBrowseButton();
  }

  /**
   * Creates the paths combo.
   */
  protected void createPathsCombo() {
    _pathsCombo = new Combo(this, SWT.DROP_DOWN | SWT.BORDER);
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    _pathsCombo.setLayoutData(data);

    // Fill the combo with some previously selected paths
    String[] prefPaths = _provider.getRecentFilePaths();
    // The provider may fall back to the configured initial path. Null or empty leaves the combo
    // blank.
    if (prefPaths != null && prefPaths.length > 0) {
      for (int i = 0; i < prefPaths.length; i++)
        _pathsCombo.add(prefPaths[i]);
      // Index 0 is the most recently used path, because addRecentFilePath prepends.
      _pathsCombo.setText(prefPaths[0]);
    }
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

  /**
   * Opens a file dialog to browse for files.
   */
  protected void browseFiles() {

    // Setup the style for the dialog
    int style = getAllowNewLocations() ? SWT.SAVE : SWT.OPEN;

    // Create and setup the file dialog
    FileDialog dialog = new FileDialog(getShell(), style);
    // An extension of "xml" gives the filters "*.xml" and "*.*".
    dialog.setFilterExtensions(new String[] { "*." + _provider.getDefaultFileExtension(), "*.*" });

    // Set the current file selection
    String currentSourceString = _pathsCombo.getText().trim();
    // The typed text is split at the last platform separator. On Unix, "/tmp/out/a.xml" gives
    // filter path "/tmp/out" and file name "a.xml". Only File.separator is matched, so on Windows
    // a path typed with "/" all goes into the file name.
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
    // Null means the dialog was cancelled and the combo text is left as it was.
    if (selectedFileName != null)
      _pathsCombo.setText(selectedFileName);
  }

//=========================================================================================
// Accessors
//=========================================================================================

  /**
   * Adds the specified file storage panel listener to start listenening to changes in the
   * UI.
   */
  @Override
  public void addStoragePanelListener(IStoragePanelListener listener) {
    super.addStoragePanelListener(listener);
    // One modify listener serves all panel listeners. It is attached only on the first
    // registration.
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
   * Removes the specified file storage panel listener and stops listenening to changes in the
   * UI if there are no listeners.
   */
  @Override
  public void removeStoragePanelListener(IStoragePanelListener listener) {
    super.removeStoragePanelListener(listener);
    // The combo listener is detached only after the last panel listener is gone, so no content
    // events fire while nobody listens.
    if (!hasStoragePanelListeners()) {
      if (_pathsComboListener != null) {
        _pathsCombo.removeModifyListener(_pathsComboListener);
        _pathsComboListener = null;
      }
    }
  }

  /**
   * Returns the current file path selection.
   */
  private String getFilePath() {
    return _pathsCombo.getText().trim();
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

    // Check if we have a path specified
    String path = getFilePath();
    // The path is trimmed, so text of only whitespace counts as empty.
    if (path.length() == 0)
      return null;

    // Create and return an file based storage location
    return _provider.newLocation(new File(getFilePath()));
  }

  /**
   * Sets the storage location being edited by this panel to be the specified location or
   * sets the panel to an initial state if the specified location is <code>null</code>.
   *
   * @throws IllegalParameterException
   *           if <code>location</code> is not an instance of
   *           <code>FileStorageLocation</code>.
   */
  @Override
  public void setSelection(IStorageLocation location) {
    // Null is allowed and clears the combo. Any other type fails the check before the cast.
    JLibUtils.checkParameter("location", location == null || location instanceof FileStorageLocation);
    _pathsCombo.setText((location != null) ? ((FileStorageLocation) location).getFile().getPath() : "");
  }

  /**
   * Returns whether this panel is in a complete state, such as having all required information
   * to create a valid storage location.
   */
  @Override
  public boolean isPanelComplete() {

    // Check if we have a path specified
    String path = getFilePath();
    if (path.length() == 0)
      return false;

    // Check if we allow new files
    if (!getAllowNewLocations()) {
      if (!new File(path).exists())
        return false;
    }

    // Check if we allow existing files
    if (!getAllowExistingLocations()) {
      // Both checks can apply at once. If neither new nor existing locations are allowed, no path
      // is ever complete.
      if (new File(path).exists())
        return false;
    }

    // Everything checks out
    return true;
  }

  /**
   * Saves the current file path to the list of recently used file paths.
   */
  @Override
  public void saveWidgetValues() {
    // The provider drops empty paths, so saving an empty panel records nothing.
    _provider.addRecentFilePath(getFilePath());
  }
}
