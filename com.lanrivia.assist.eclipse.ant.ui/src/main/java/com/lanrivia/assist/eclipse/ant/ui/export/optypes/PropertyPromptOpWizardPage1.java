/*
 * Wizard page that collects the properties to prompt for with their initial values, plus the
 * prompt title, the message and an optional wait in seconds. createControl builds the widgets,
 * then fills them from the model given to the constructor or from empty defaults, and the getters
 * read them back when the wizard finishes. The page is complete only while the property list holds
 * at least one name, and this is rechecked whenever the properties panel reports a change.
 */
package com.lanrivia.assist.eclipse.ant.ui.export.optypes;

import com.lanrivia.assist.eclipse.ant.data.NameValueList;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSetPropertiesPanel;
import com.lanrivia.assist.eclipse.ant.ui.model.PropertyPromptAntModel;

import org.eclipse.jface.wizard.WizardPage;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PropertyPromptOpWizardPage1 extends WizardPage
{
	/**
	 * Null when adding a new operation; initControl then uses empty defaults.
	 */
	private final PropertyPromptAntModel _model;
	private NameValueList _nameValueList;
	private ExportSetPropertiesPanel _propertiesPanel;
	private Text _titleField;
	private Text _messageField;
	Button _waitCheckbox;
	private Combo _waitCombo;
	
	public PropertyPromptOpWizardPage1(final PropertyPromptAntModel model)
	{
		super("PropertyPromptOpWizardPage1");
		_model = model;
		setTitle("Property Prompt");
		setDescription("Prompt for Property values");
	}

	public void createControl(final Composite parent)
	{
		final Composite composite = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);
		
		createPropertyPanel(composite);
		final Label label = new Label(composite, SWT.NONE);
		data = new GridData();
		label.setLayoutData(data);
		createFieldPanel(composite);

    // initControl must come before updatePageComplete, which reads _nameValueList and would throw
    // NullPointerException while that field is still null.
    initControl();
		updatePageComplete();
		setControl(composite);
	}

  private void createPropertyPanel(final Composite composite)
  {
  	_propertiesPanel = new ExportSetPropertiesPanel(composite, SWT.NONE, "Properties:", "Property Name", "Initial Value", "Display Current Value", "Properties", "Property", null);
  	// Every edit in the panel rechecks page completion.
  	_propertiesPanel.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				updatePageComplete();
			}
		});
  }

	private void createFieldPanel(final Composite parent)
	{
		final Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Three columns: each text row has a right-aligned label and a field spanning two columns,
		// and the last row holds the checkbox, the seconds combo and a trailing label.
		layout.numColumns = 3;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText("Title:");
		data = new GridData();
		data.horizontalAlignment = GridData.END;
		label.setLayoutData(data);

		_titleField = new Text(composite, SWT.SINGLE | SWT.BORDER);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = true;
		_titleField.setLayoutData(data);

		label = new Label(composite, SWT.NONE);
		label.setText("Message:");
		data = new GridData();
		data.horizontalAlignment = GridData.END;
		label.setLayoutData(data);

		_messageField = new Text(composite, SWT.SINGLE | SWT.BORDER);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = true;
		_messageField.setLayoutData(data);
		
		// An empty label spanning all three columns serves as a spacer between the text rows and
		// the wait row.
		label = new Label(composite, SWT.NONE);
		data = new GridData();
		data.horizontalSpan = 3;
		label.setLayoutData(data);
		
		_waitCheckbox = new Button(composite, SWT.CHECK);
		_waitCheckbox.setText("Wait for");
		data = new GridData();
		_waitCheckbox.setLayoutData(data);
		
		_waitCombo = new Combo(composite, SWT.SINGLE | SWT.BORDER);
		data = new GridData();
		data.widthHint = 40;
		_waitCombo.setLayoutData(data);
		String[] list = {"1", "2", "3", "4", "5", "6", "10", "15", "20", "25", "30", "60"};
		_waitCombo.setItems(list);
		// Picking or typing a wait value ticks the checkbox, so a chosen value takes effect
		// without a separate click.
		_waitCombo.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(final SelectionEvent e)
			{
				_waitCheckbox.setSelection(true);
			}
		});
		_waitCombo.addModifyListener(new ModifyListener()
		{
			public void modifyText(final ModifyEvent e)
			{
				_waitCheckbox.setSelection(true);
			}
		});
		
		label = new Label(composite, SWT.NONE);
		label.setText("seconds before automatically accepting property values");
		data = new GridData();
		label.setLayoutData(data);
	}

	private void initControl()
	{
		// When editing, the page works on the model's own list object; when adding, it works on a
		// new embedded list.
		_nameValueList = _model != null ? _model.getNameValueList() : NameValueList.newEmbeddedList();
		_propertiesPanel.setNameValueList(_nameValueList, _nameValueList);
		_titleField.setText(_model != null ? _model.getTitle() : "");
		_messageField.setText(_model != null ? _model.getMessage() : "");
		int seconds = _model != null ? _model.getSeconds() : 0;
		// When no positive wait is stored, the combo shows 30 with the box unticked; a stored 15
		// shows 15 with the box ticked. The box is set after the text because setting the combo
		// text can fire its modify listener, which ticks it.
		_waitCombo.setText(Integer.valueOf(seconds > 0 ? seconds : 30).toString());
		_waitCheckbox.setSelection(seconds > 0);
	}

	private void updatePageComplete()
	{
		setPageComplete(_nameValueList.getNames().size() > 0);
	}
	
	public NameValueList getNameValueList()
	{
		return _nameValueList;
	}
	
	public String getPrompterTitle()
	{
		return _titleField.getText();
	}
	
	public String getPrompterMessage()
	{
		return _messageField.getText();
	}
	
	public int getSecondsToWait()
	{
		// Returns 0 for no wait in three cases: the box is unticked, the text is not an integer,
		// or the value is zero or less. For example, "20" gives 20, while "-5", "abc" and " 20"
		// give 0.
		if (!_waitCheckbox.getSelection())
			return 0;
		try
		{
			int secondsToWait = new Integer(_waitCombo.getText()).intValue();
			return secondsToWait > 0 ? secondsToWait : 0;
		}
		catch (NumberFormatException e)
		{
			return 0;
		}

	}
}
