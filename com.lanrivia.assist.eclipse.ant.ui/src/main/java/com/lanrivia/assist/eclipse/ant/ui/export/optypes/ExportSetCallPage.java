/*
 * A wizard page where the user picks an existing export set file, edits the name/value arguments
 * passed to it, and chooses whether it inherits all of the caller's properties. getModel turns
 * those choices into an ExportSetCallAntModel. One of the init overloads must run before
 * createControl, because createControl reads _initialModel to preselect the file, fill in the
 * arguments and set the checkbox. When a file is selected in the panel, updateState loads that
 * export set and brings the argument panel in line with the parameters it declares. updateButtons
 * then refreshes the wizard buttons. The argument panel edits _values, and getModel reads it back.
 */
package com.lanrivia.assist.eclipse.ant.ui.export.optypes;

import com.lanrivia.assist.eclipse.ant.data.NameValueList;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSet;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSetPropertiesPanel;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSetSelectionPanel;
import com.lanrivia.assist.eclipse.ant.ui.model.ExportSetCallAntModel;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibConstants;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

public class ExportSetCallPage extends WizardPage implements JLibConstants {
  public final static String PAGE_NAME = "ExportSetCallTypePage";
  public final static String TITLE = "Specify a nested Export Set to be added";
  
  /**
   * This list is given to the argument panel as its name/value list, and getModel reads names and
   * values from it.
   */
  private final ArgumentList _values = new ArgumentList(this);
  /**
   * This is null when the page adds a new call, and holds the call being edited when the model
   * overload of init was used.
   */
  private ExportSetCallAntModel _initialModel;
  private IFile _currentExportSetFile;
  /**
   * This holds the export set that updateState last loaded. Its parameters are the ones removed
   * from the argument panel when a different set is loaded.
   */
  private ExportSet _currentExportSet;
  private ExportSetSelectionPanel _existingExportSetPanel;
  private ExportSetPropertiesPanel _argumentPanel;
  private Button _inheritAllCheckbox;
  
  protected ExportSetCallPage() {
    super(PAGE_NAME, TITLE, null);
  }

  public void init(IWorkbench workbench, IStructuredSelection selection) {
    _initialModel = null;
  }
  
  public void init(IWorkbench workbench, ExportSetCallAntModel model) {
    _initialModel = model;
  }

  public void createControl(Composite parent) {
    Composite composite = new Composite(parent, SWT.NULL);
    
    GridData data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    data.verticalAlignment = GridData.FILL;
    data.grabExcessVerticalSpace = true;
    composite.setLayoutData(data);

    GridLayout mainLayout = new GridLayout();
    composite.setLayout(mainLayout);
    
    _existingExportSetPanel = new ExportSetSelectionPanel(composite, SWT.NULL, false, "Select an existing Export Set to add");
    
    data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.verticalAlignment = GridData.FILL;
    _existingExportSetPanel.setLayoutData(data);
    // With no initial model nothing is preselected, so the first updateState shows the "Please
    // select" prompt and leaves the page incomplete.
    _existingExportSetPanel.setSelectedFile(_initialModel != null ? _initialModel.getFile() : null);
    _existingExportSetPanel.addSelectionListener(new SelectionAdapter() {
	  public void widgetSelected(SelectionEvent e) {
        updateState();
        updateButtons();
      } 
	}); 
      
    _argumentPanel = new ExportSetPropertiesPanel(composite, SWT.NULL, "Export Set Arguments:", "Argument Name", "Argument Value", null, "Arguments", "Argument", "");
    // The same list is passed for both arguments, so the panel works on the one list that getModel
    // later reads.
    _argumentPanel.setNameValueList(_values, _values);
    
    // Arguments saved in the call being edited are restored. Blank names are skipped, and a
    // missing value is shown as "<unknown>".
    if (_initialModel != null) {
      final String[] names = _initialModel.getPropertyNames();
      for (int i = 0; i < names.length; i++) {
        final String eachName = names[i];
        if (eachName != null && eachName.length() > 0) {
          String eachValue = _initialModel.getPropertyValue(eachName);
          if (eachValue == null) eachValue = "<unknown>";
          _argumentPanel.addName(eachName, eachValue);
        }
      }
    }
    
    _inheritAllCheckbox = new Button(composite, SWT.CHECK);
    _inheritAllCheckbox.setText("Inherit All Properties");
    _inheritAllCheckbox.setToolTipText("If checked, then the target export set will have access to all properties defined in the caller");
    data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    _inheritAllCheckbox.setLayoutData(data);
    // A new call starts with the checkbox checked. An edited call keeps its saved setting.
    _inheritAllCheckbox.setSelection(_initialModel != null ? _initialModel.getInheritAll() : true);

    // This runs once at creation so the message, the completion state and the arguments declared
    // by a preselected set match the initial selection before the user does anything.
    updateState();

    setControl(composite);
  }
  
  /**
   * Returns null while the controls don't exist or while no valid file is selected. Only arguments
   * with a non-empty name and a non-null value are copied into the new model.
   */
  public ExportSetCallAntModel getModel() {
    if (_existingExportSetPanel == null) return null;

    final IFile file = _existingExportSetPanel.getSelectedFile();
    if (file == null) return null;
    
    final ExportSetCallAntModel model = new ExportSetCallAntModel();
    model.setFile(file);
    model.setInheritAll(_inheritAllCheckbox.getSelection());
    
    final Iterator iter = _values.getNames().iterator();
    while(iter.hasNext()) {
	  final String eachName = (String)iter.next();
	  if (eachName != null && eachName.length() > 0) {
	    final String eachValue = _values.getValue(eachName);
		if (eachValue != null) model.setPropertyValue(eachName, eachValue);
      }
    }

    return model;
  }

  /**
   * This has three failure outcomes, each leaving the page incomplete: nothing selected gives a
   * prompt, a path that doesn't resolve to a file gives an error, and a file that can't be read
   * gives an error with the exception text.
   */
  protected void updateState() {
    final String pathname = _existingExportSetPanel.getSelectedPathName();
    if (pathname == null) {
      setErrorMessage(null);
      setMessage("Please select an existing export set");
      setPageComplete(false);
      return;
    }
    
    final IFile file = _existingExportSetPanel.getSelectedFile();
    if (file == null) {
      setMessage(null);
      setErrorMessage(pathname + " is not a valid Export Set");
      setPageComplete(false);
      return;
    }
    
    // Selecting the same file again returns early, so the argument panel is not reconciled a
    // second time.
    if (file.equals(_currentExportSetFile)) return;
    
    final ExportSet exportSet;
    try {
      exportSet = ExportSet.fromFile(file.getLocation().toFile());
    } catch(Exception ex) {
      Logger.log(ex);
      setMessage(null);
      setErrorMessage(pathname + " cannot be read: " + ex.toString());
      setPageComplete(false);
      return;
    }
    
    // Before any set has loaded, an empty ArgumentList is used, so the removal loop below removes
    // nothing.
    final NameValueList oldArguments = (_currentExportSet != null) ? _currentExportSet.getParameters() : new ArgumentList(this);
    final NameValueList newArguments = exportSet.getParameters();
    
    // Arguments declared by the previous set but not by the new one are removed. For example, if
    // the old set declares a and b and the new one declares b and c, then a is removed, b keeps
    // its current value and c is added.
    Iterator iter = oldArguments.getNames().iterator();
    while(iter.hasNext()) {
      final String eachName = (String)iter.next();
      if (!newArguments.isDefined(eachName)) {
        _argumentPanel.removeName(eachName);
      }
    }
    
    iter = newArguments.getNames().iterator();
    while(iter.hasNext()) {
      final String eachName = (String)iter.next();
      if (!_argumentPanel.isDefined(eachName)) {
        String defaultValue = newArguments.getValue(eachName);
        // A parameter with no default value is shown as "<required>" so the user can see it needs
        // a value.
        if (defaultValue == null) defaultValue = "<required>";
        _argumentPanel.addName(eachName, defaultValue);
      }
    }
    

    _currentExportSet = exportSet;
    setErrorMessage(null);
    setMessage(null);
    setPageComplete(true);
  }
  
  /**
   * The buttons are refreshed only when the container already shows a page.
   */
  protected void updateButtons() {
    final IWizardContainer container = getWizard().getContainer();
    if (container.getCurrentPage() != null) container.updateButtons();
  }  	

  /**
   * This is the argument list behind the page. It doesn't allow null values, and new entries
   * default to the name "Argument" and an empty value. getTagName throws, so this list can't be
   * used where a tag name is needed.
   */
  private static class ArgumentList extends NameValueList { 
    final ExportSetCallPage owner;
    private ArgumentList(final ExportSetCallPage page) { owner=page; }
    public String getListName() { return "Arguments"; }
    public String getDefaultName() { return "Argument"; }
    public String getDefaultValue() { return ""; }
    public boolean isNullValueAllowed() { return false; }
    public String getTagName() { throw new UnsupportedOperationException(); }
  }

}
