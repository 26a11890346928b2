package com.lanrivia.eclipse.junit.spring.preferences;

import com.lanrivia.eclipse.junit.spring.core.SpringPreferences;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page for Spring integration.
 */
public class SpringPreferencePage extends PreferencePage
	implements IWorkbenchPreferencePage {

	public static final String JUNIT_SPRING_PREFERENCE_PAGE = "com.lanrivia.assist.eclipse.junit_spring_preference_page_context";
	
	/**
	 * Represents <code>Spring</code> enabled button.
	 */
	private Button springEnabledButton;
	
	/*
	 * The location of the spring-test.jar file
	 */
	private Text springJarLocation;
	
	/*
	 * The Button for browsing where the spring-test.jar library is
	 */
	private Button browseButton;
	

	
	/**
	 * Create a new preference page.
	 */
	public SpringPreferencePage() {
		
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// Do nothing
	}
	
	/*
	 * (non-Javadoc)
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setFont(parent.getFont());
		
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		contents.setLayout(layout);
		
		springEnabledButton = new Button(contents, SWT.CHECK);
		springEnabledButton.setText("Enable generation of Spring tests");
		springEnabledButton.addSelectionListener(
				new SelectionAdapter() {
					/*
					 * (non-Javadoc)
					 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
					 */
					public void widgetSelected(SelectionEvent event) {
						// Keeps the enablement of the text and button, and the warning, in step
						// with the checkbox.
						updateControlEnablement();
					}
				});
		
		Label separator = new Label(contents, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		createSpringGroup(contents);
		
		// Called after all controls exist so every one of them gets the dialog font.
		Dialog.applyDialogFont(contents);
		
		// Must run after createSpringGroup, because it sets the location text and
		// updateControlEnablement also enables the Browse button; both are null before that.
		initializeControls();
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, JUNIT_SPRING_PREFERENCE_PAGE);
		
		return contents;
	}

	/**
	 * Create the Group for selecting the spring-test.jar location.
	 */
	private void createSpringGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Spring MVC Framework");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns: label, location text, Browse button.
		group.setLayout(new GridLayout(3, false));
		
		Label label = new Label(group, SWT.NONE);
		label.setText("Location of spring-test.jar:");
		
		// Read-only, so the location changes only through Browse. That is why handleBrowseButton
		// re-runs updateControlEnablement and the text needs no modify listener.
		springJarLocation = new Text(group, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 150;
		springJarLocation.setLayoutData(gridData);
		
		browseButton = new Button(group, SWT.PUSH);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() {

			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent event) {
				handleBrowseButton();
			}
		});
		
		label = new Label(group, SWT.NONE);
		label.setText("The spring-test.jar file can normally be found in spring-framework/dist/modules.");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Spans all three columns so the hint sits on its own row.
		gridData.horizontalSpan = 3;
		gridData.horizontalIndent = 15;
		label.setLayoutData(gridData);
	}
	
	/*
	 * (non-Javadoc)
	 * @see PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		// The default is "enabled". updateControlEnablement then re-checks the warning against
		// whatever location is still shown.
		springEnabledButton.setSelection(true);
		
		super.performDefaults();
		updateControlEnablement();
	}
	
	/*
	 * (non-Javadoc)
	 * @see PreferencePage#performOk()
	 */
	public boolean performOk() {
		// Warnings from updateControlEnablement never block saving: this always returns true, so
		// an empty or missing location is stored as it is.
		SpringPreferences.getInstance().setSpringSupportEnabled(springEnabledButton.getSelection());
		SpringPreferences.getInstance().setSpringTestLibraryLocation(springJarLocation.getText().trim());
		
		return true;
	}
	
	/**
	 * Initialize the controls based on the preference values.
	 */
	private void initializeControls() {
		springEnabledButton.setSelection(SpringPreferences.getInstance().getSpringSupportEnabled());
		springJarLocation.setText(SpringPreferences.getInstance().getSpringTestLibraryLocation());
		updateControlEnablement();
	}
	
	/**
	 * Handle the Browse button to allow the user to select the spring-test.jar
	 * library file.
	 */
	protected void handleBrowseButton() {
		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
		fileDialog.setText("Select spring-test.jar");
		fileDialog.setFilterExtensions(new String[] {"*.jar"});
		String path = fileDialog.open();
		// Null means the dialog was cancelled, so the previous location is kept.
		if (path != null) {
			springJarLocation.setText(path);
			updateControlEnablement();
		}
	}
	
	/**
	 * Enable and disable controls based on the current settings for the generation
	 * of Spring Tests.
	 */
	final void updateControlEnablement() {
		springJarLocation.setEnabled(springEnabledButton.getSelection());
		browseButton.setEnabled(springEnabledButton.getSelection());
		
		// Trimmed so a whitespace-only path counts as empty; performOk stores the same trimmed
		// form.
		String fileLocation = springJarLocation.getText().trim();
		if (!springEnabledButton.getSelection()) {
			// With generation off, no warning is shown, even for an empty or unreadable location.
			setMessage(null);
		} else if (fileLocation.length() == 0) {
			setMessage("The location of spring-test.jar is required.", IMessageProvider.WARNING);
		} else if (!fileExists(fileLocation)) {
			setMessage("Library location is invalid.", IMessageProvider.WARNING);
		} else {
			setMessage(null);
		}
	}
		
	/**
	 * Check if the file exists at the given path.
	 * 
	 * @param fileLocation
	 * 		The path for the library to be checked
	 * @return boolean
	 * 		if the jar file exists and can be read
	 */
	private boolean fileExists(String fileLocation) {
		File file = new File(fileLocation);
		if (file.exists() && file.canRead()) {
			return true;
		} else {
			return false;
		}
	}
}
