package com.lanrivia.assist.eclipse.pattern.ui;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A SourceFolderVariableEditor allows a pattern wizard to populate a SOURCE_FOLDER-type
 * variable.
 * <p>
 * The following attributes must be supplied by the client:
 * <ul>
 *  <li>A variable name.</li>
 *  <li>A label. This is used to populate the label slot in this editor when it is created.</li>
 *  <li>Whether or not the variable is required.</li>
 *  <li>The accessor. This is used to determine the existing pattern context.</li>
 * </ul>
 * The following optional attributes may be supplied by the client:
 * <ul>
 *  <li>An initial value. This is used to populate the source folder field during editor creation.
 *      If you do not supply one, the accessor is queried for the current source folder. If that fails,
 *      the source folder field is left blank.</li>
 *  <li>A tooltip. This is used to populate the tooltip over the source folder field.</li>
 * </ul>
 * <p>
 * The value of this editor is of type SOURCE_FOLDER (expressed as an IPackageFragmentRoot).
 * Note that if the user did not type in a valid source folder name, the value is null.
 *
 * @see com.lanrivia.assist.eclipse.pattern.script.PatternContext PatternContext
 */
public class SourceFolderVariableEditor extends JavaElementVariableEditor
{
    /**
     * Blank when the field is empty, and read from the field only once controls exist.
     */
    protected String tooltip;
    protected String browseLabel;
    protected String browseTooltip;
    protected String browseMessage;
    /**
     * May hold a String or an IPackageFragmentRoot. Any other object is shown through its
     * toString().
     */
    protected Object initialValue;
    protected SelectionAccessor accessor;

// controls
    protected Label sourceFolderLabel;
    protected Text sourceFolderField;
    protected Button browseButton;

// default browse button text
    protected static final String DEFAULT_BROWSE_BUTTON_LABEL = "Browse..."; //$NON-NLS-1$

    /**
     * Returns the <CODE>SOURCE_FOLDER</CODE> type of the value represented by this editor.
     *
     * @return The value's type (<CODE>SOURCE_FOLDER</CODE>).
     */
    public com.lanrivia.assist.eclipse.pattern.script.Type getVariableType()
    {
        return com.lanrivia.assist.eclipse.pattern.script.TypeManager.SOURCE_FOLDER_TYPE;
    }

    public String getTooltip()
    {
        return this.tooltip;
    }

    /**
     * Sets the tooltip to be applied to this editor's source folder field.
     *
     * @param text The tooltip (may be null).
     */
    public void setTooltip(String text)
    {
        this.tooltip = text;
    }

    public String getBrowseLabel()
    {
        if(this.browseLabel == null) {
            return SourceFolderVariableEditor.DEFAULT_BROWSE_BUTTON_LABEL;
        }
        return this.browseLabel;
    }

    public void setBrowseLabel(String label)
    {
        this.browseLabel = label;
    }

    public String getBrowseTooltip()
    {
        return this.browseTooltip;
    }

    public void setBrowseTooltip(String text)
    {
        this.browseTooltip = text;
    }

    public String getBrowseMessage()
    {
        return this.browseMessage;
    }

    public void setBrowseMessage(String message)
    {
        this.browseMessage = message;
    }

    public Object getInitialValue()
    {
        return this.initialValue;
    }

    public void setInitialValue(Object value)
    {
        this.initialValue = value;
    }

    public SelectionAccessor getAccessor()
    {
        return this.accessor;
    }

    /**
     * Sets the SelectionAccessor to be used by this editor to determine the pattern context.
     *
     * @param accessor The accessor to use (must be non-null).
     */
    public void setAccessor(SelectionAccessor accessor)
    {
        this.accessor = accessor;
    }

    /**
     * Answers the source folder associated with the component.
     *
     * @return The component's source folder (may be null if the user did not provide a valid name
     *         or if no project is available).
     */
    public IPackageFragmentRoot getSourceFolder()
    {
        // Returns null if the field is empty, no project is available, no root has that name, or
        // the Java model throws. Before createControls or after releaseControls there is no field,
        // so the answer is null.
        if(this.sourceFolderField == null) {
            return null;
        }

        String folderName = this.sourceFolderField.getText();
        if(folderName.length() == 0) {
            return null;
        }

        IJavaProject project = this.accessor.getProject();
        if(project == null) {
            return null;
        }

        try {
            IPackageFragmentRoot[] roots = project.getPackageFragmentRoots();
            for(int i = 0; i < roots.length; i++) {
                // The match is an exact, case-sensitive comparison with the root's element name,
                // and the first matching root wins.
                if(roots[i].getElementName().equals(folderName)) {
                    return roots[i];
                }
            }
        } catch(JavaModelException e) {} // ignore - return null

        return null;
    }

    public com.lanrivia.assist.eclipse.pattern.script.TypedValue getTypedValue()
    {
        // The wrapped source folder may be null, for example when the typed name matches no root.
        return new com.lanrivia.assist.eclipse.pattern.script.TypedValue(getVariableType(), this.getSourceFolder());
    }

// Editing

    public void saveToMetadata(com.lanrivia.assist.eclipse.pattern.metadata.MetadataBlock metadata)
    {
        com.lanrivia.assist.eclipse.pattern.script.TypedValue value = getTypedValue();
        // Only valid values are saved, stored as the TypedValue's string form.
        if(value.isValid()) {
            metadata.put(this.getVariableName(), value.toString());
        }
    }

    public void restoreFromMetadata(com.lanrivia.assist.eclipse.pattern.metadata.MetadataBlock metadata)
    {
        String value = metadata.get(this.getVariableName());
        if(value != null) {
            // Assumes createControls has already run, because the field is not null-checked here.
            this.sourceFolderField.setText(value);
        }
    }

    public void setEnabled(boolean enabled)
    {
        // A caller can never enable the controls while shouldBeEnabled() is false. The field is
        // not null-checked, so call this only after the controls are created.
        enabled = enabled && this.shouldBeEnabled();
        if(this.sourceFolderLabel != null) {
            this.sourceFolderLabel.setEnabled(enabled);
        }
        this.sourceFolderField.setEnabled(enabled);
        if(this.browseButton != null) {
            this.browseButton.setEnabled(enabled);
        }
    }

    public void setFocus()
    {
        if(this.sourceFolderField != null) {
            this.sourceFolderField.setFocus();
        }
    }

    public com.lanrivia.assist.eclipse.pattern.util.ValidationResult validate()
    {
        // Until the controls exist there is nothing to check, so the editor reports valid.
        if(this.sourceFolderField == null) {
            return com.lanrivia.assist.eclipse.pattern.util.ValidationResult.valid();
        }

        String folderName = this.sourceFolderField.getText();
        if(folderName.length() == 0) {
            // An empty field is an error only for a required variable.
            if(this.getRequiredAccessor().getValue()) {
                return com.lanrivia.assist.eclipse.pattern.util.ValidationResult.error(this.getMissingValueMessage());
            }
            else {
                return com.lanrivia.assist.eclipse.pattern.util.ValidationResult.valid();
            }
        }
        
        
        IPackageFragmentRoot folder = getSourceFolder();
        // The read-only check applies only when the name resolves to a folder. A name that matches
        // no root passes validation, and getSourceFolder() then yields null.
        if(!getAllowReadOnly() && (folder != null) && folder.isReadOnly()) {
            return com.lanrivia.assist.eclipse.pattern.util.ValidationResult.error(this.getMustBeEditableMessage(folder.getElementName()));
        }        
        

        return com.lanrivia.assist.eclipse.pattern.util.ValidationResult.valid();
    }

    /*
     * @see ComponentEditor.preferredColumnCount()
     */
    public int preferedColumnCount()
    {
        // Three columns: the label, the text field and the browse button.
        return 3;
    }

    /*
     * @see ComponentEditor(Composite, int)
     */
    public void createControls(Composite parent, int style)
    {
        // The shell is stored first because browseForSourceFolder() opens its dialog on
        // getShell().
        this.setShell(parent.getShell());
        this.createSourceFolderEditor(parent, style);
        // Enabling and updating come after the widgets exist, because setEnabled dereferences the
        // field.
        this.setEnabled(this.shouldBeEnabled());
        this.update(); // update our editor to match the pattern context
    }

    public void releaseControls()
    {
        // The references are cleared so the null-guarded methods become no-ops once the widgets
        // are gone.
        super.releaseControls();
        this.sourceFolderLabel = null;
        this.sourceFolderField = null;
        this.browseButton = null;
    }

    /*
     * @see ComponentEditor.setValue(Object)
     */
    protected void setValue(com.lanrivia.assist.eclipse.pattern.script.TypedValue typedValue)
    {
        Object value = typedValue.getValue();
        // Only String values reach the field. Values of any other type are ignored.
        if(value instanceof String) {
            this.sourceFolderField.setText((String)value);
        }
    }

// Source Folder editing

    /**
     * Creates the widgets for editing the source folder variable.
     *
     * @param parent The composite to place the controls in (must be non-null).
     * @param style The layout style of the editor.
     */
    protected void createSourceFolderEditor(Composite parent, int style)
    {
// calculate contents
        String labelText = this.getLabel();
        // Precedence is the explicit initial value first, then the accessor's current root. The
        // accessor must therefore be set before the controls are created.
        Object defaultValue = this.getInitialValue();
        if(defaultValue == null) {
            defaultValue = this.accessor.getPackageFragmentRoot();
        }
        // A root is displayed by its element name, the same name getSourceFolder() matches
        // against.
        if(defaultValue instanceof IPackageFragmentRoot) {
            defaultValue = ((IPackageFragmentRoot)defaultValue).getElementName();
        }

// create controls
        this.sourceFolderLabel = new Label(parent, SWT.NULL);
        if(labelText != null) {
            this.sourceFolderLabel.setText(labelText);
        }
        this.sourceFolderLabel.setLayoutData(new GridData());

        this.sourceFolderField = new Text(parent, SWT.SINGLE | SWT.BORDER);
        if(defaultValue != null) {
            this.sourceFolderField.setText(defaultValue.toString());
        }
        this.sourceFolderField.setToolTipText(this.getTooltip());
        this.sourceFolderField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // SWT also sends verify events for setText calls, so initial, restored and browsed text
        // must pass this check as well.
        this.sourceFolderField.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent event)
            {
                String oldText = SourceFolderVariableEditor.this.sourceFolderField.getText();
                String newText;
                // The candidate text is the old text with the range [start, end) replaced by the
                // event text. For example, deleting "x" from "srcx" gives start 3, end 4 and text
                // "", which yields "src".
                if(event.start == oldText.length()) { // special case: end of string
                    newText = oldText + event.text;
                }
                else {
                    newText = oldText.substring(0, event.start) + event.text + oldText.substring(event.end);
                }
                // The edit is vetoed unless the whole resulting text passes
                // isPartialQualifiedName().
                event.doit = isPartialQualifiedName(newText);
            }
        });
        this.sourceFolderField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event)
            {
                SourceFolderVariableEditor.this.fireEditedEvent();
            }
        });

        this.browseButton = new Button(parent, SWT.NULL);
        this.browseButton.setText(this.getBrowseLabel());
        this.browseButton.setToolTipText(this.getBrowseTooltip());
        this.browseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        this.browseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event)
            {
                SourceFolderVariableEditor.this.browseForSourceFolder();
            }
        });
    }

// Browse for source folder

    /**
     * Presents a modal dialog to the user to choose a source folder.
     * If successful, the source folder field is updated.
     */
    protected void browseForSourceFolder()
    {
        // The dialog is limited to the accessor's project, so the accessor must be non-null.
        IPackageFragmentRoot sourceFolder = com.lanrivia.assist.eclipse.core.ui.CodeProUI.openChooseSourceFolderDialog(this.getShell(), this.getBrowseMessage(), accessor.getProject());
        if(sourceFolder == null) {
            return; // user cancelled
        }

        // The field receives the root's element name, the same name getSourceFolder() matches against.
        this.sourceFolderField.setText(sourceFolder.getElementName());
        this.fireEditedEvent();
    }
}
