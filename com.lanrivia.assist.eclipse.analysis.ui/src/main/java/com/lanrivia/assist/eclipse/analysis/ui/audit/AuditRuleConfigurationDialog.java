/*
 * Modal dialog that edits one audit rule through four tabs: parameters, a read-only styled
 * description, an auto-fix checkbox with a red warning, and free-text notes. Parameters use an
 * editor built by AuditUIUtils, and the warning appears when auto-resolution is off for the rule
 * set or globally. The panel builders store the editor, checkbox and notes widgets in fields that
 * okPressed later reads. OK writes parameters, auto-fix flag and notes back into the rule and asks
 * AuditManagerUI to refresh dynamic results.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.AuditRuleEditor;
import com.lanrivia.assist.eclipse.core.ui.layout.TabFolderLayout;
import com.lanrivia.common.ui.util.StyledTextHolder;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class AuditRuleConfigurationDialog extends Dialog {

	protected AuditRuleConfigurationDialog( Shell parentShell, AuditRule rule ){
		super( parentShell );
		this.rule = rule;
	}
	
	// ----- base class overrides --- 
	
	protected void configureShell( Shell shell ){
		super.configureShell( shell );
		shell.setText( rule.getName() );
	}

	protected Point getInitialSize() {
		Point size = super.getInitialSize();
		// Enforces a 400x400 minimum per axis, e.g. a computed 350x500 becomes 400x500.
		return new Point( Math.max( size.x, MIN_DIALOG_WIDTH ), Math.max( size.y, MIN_DIALOG_HEIGHT ) ); 
	}

	protected Control createDialogArea( Composite parent ){
		Composite contents = (Composite) super.createDialogArea( parent );
		
		//use tabs
		TabFolder innerFolder = new TabFolder( contents, SWT.NONE );
		innerFolder.setLayout( new TabFolderLayout() );
		
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		// Gives the folder a preferred height of 325 pixels while FILL and grab still let it grow
		// with the dialog.
		data.heightHint = 325;
		innerFolder.setLayoutData( data );
			
		TabItem item = new TabItem( innerFolder, SWT.NONE );
		item.setText( "Parameters" );
		item.setControl( createParametersPanel( innerFolder ) );
		
		item = new TabItem( innerFolder, SWT.NONE );
		item.setText( "Description" );
		item.setControl( createDescriptionPanel( innerFolder ) );

		item = new TabItem( innerFolder, SWT.NONE );
		item.setText( "Auto Fix" );
		item.setControl( createAutoFixPanel( innerFolder ) );

		item = new TabItem( innerFolder, SWT.NONE );
		item.setText( "Notes" );
		item.setControl( createNotesPanel( innerFolder ) );

		return contents;
	}
	
	private Control createParametersPanel( TabFolder folder ){
		Composite editorPanel = new Composite( folder, SWT.NONE );
		GridData data = new GridData( GridData.FILL_BOTH );
		editorPanel.setLayoutData( data );
		GridLayout layout = new GridLayout();
		editorPanel.setLayout( layout );
		// Stored because okPressed calls applyChanges on it; AuditUIUtils falls back to a basic
		// editor, so a non-null editor comes back.
		editor = AuditUIUtils.createEditor( rule, editorPanel );
		
		return editorPanel;
	}

	private Control createDescriptionPanel( TabFolder folder ){
		Composite mainPanel = new Composite( folder, SWT.NONE );
		mainPanel.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		mainPanel.setLayout( new GridLayout() );

		Label idField = new Label( mainPanel, SWT.NONE );
		idField.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		idField.setText( rule.getPreferenceIdentifier() );
		
		TextViewer descriptionField = new TextViewer( mainPanel, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY );
		descriptionField.setDocument( new Document( "Select an audit rule to see its description." ) );
		GridData data = new GridData( GridData.FILL_BOTH );
		data.heightHint = 200;
		data.widthHint = 200;
		descriptionField.getTextWidget().setLayoutData( data );
		// StyledTextHolder turns the rule description into plain text plus a presentation; the
		// text goes into a fresh Document that replaces the placeholder, and the presentation is
		// then applied over it.
		StyledTextHolder textHolder = new StyledTextHolder( rule.getDescription() );
		descriptionField.setDocument( new Document( textHolder.getText() ) );
		descriptionField.changeTextPresentation( textHolder.getPresentation(), true );

		return mainPanel;
	}

	private Control createAutoFixPanel( TabFolder folder ){
		Composite mainPanel = new Composite( folder, SWT.NONE );
		mainPanel.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		mainPanel.setLayout( new GridLayout() );

		autoFix = new Button( mainPanel, SWT.CHECK );
		autoFix.setText( "Automatically resolve violations for this rule" );
		autoFix.setSelection( rule.getAutoResolutionEnabled() );
		
		Label spacer = new Label( mainPanel, SWT.NONE );
		spacer.setLayoutData( new GridData( GridData.GRAB_VERTICAL ) );
		
		Label label = new Label( mainPanel, SWT.WRAP );
		GridData data = new GridData( GridData.FILL_HORIZONTAL );
		// Reserves room for two wrapped lines, e.g. a 10-point font gives a line height of 15, so
		// the hint is 30.
		data.heightHint = getLineHeight( label ) * 2;
		label.setLayoutData( data );
		
		// Created once per dialog and shared; close disposes it and resets the field to null so
		// the Color is released.
		if( autoFixDisabledColor == null ){
			autoFixDisabledColor = new Color( mainPanel.getDisplay(), 0xff, 0x00, 0x00 );
		}
		label.setForeground( autoFixDisabledColor );
		
		// Four cases: both rule set and global disabled, only rule set, only global, or neither,
		// which leaves the label empty; the checkbox stays editable in every case.
		boolean disabledSet = ! isAutoResolutionEnabledForRuleSet();
		boolean disabledGlobally = ! isAutoResolutionEnabledGlobally();
		if( disabledSet ){
			if( disabledGlobally ){
				label.setText( DISABLED_RULE_SET_AND_GLOBALLY_MESAGE );
			}
			else{
				label.setText( DISABLED_RULE_SET_MESAGE  );
			}
		}
		else if( disabledGlobally ){
			label.setText( DISABLED_GLOBALLY_MESAGE );
		}
		else{
			label.setText( "" );
		}
		
		return mainPanel;
	}

	private Control createNotesPanel( TabFolder folder ){
		Composite mainPanel = new Composite( folder, SWT.NONE );
		mainPanel.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		mainPanel.setLayout( new GridLayout() );

		notesField = new Text( mainPanel, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER );
		notesField.setText( rule.getNotes() );
		GridData data = new GridData( GridData.FILL_BOTH );
		data.heightHint = 200;
		data.widthHint = 200;
		notesField.setLayoutData( data );

		return mainPanel;
	}

	public boolean close(){
		boolean returnValue = super.close();
		// Disposes the color only when super.close reported the dialog actually closed, since the
		// label may still draw with it otherwise.
		if( returnValue && autoFixDisabledColor != null ){
			autoFixDisabledColor.dispose();
			autoFixDisabledColor = null;
		}
		return returnValue;
	}

	protected void okPressed(){
		// Parameters and the auto-fix flag are written before the refresh so dynamic results see
		// the new settings; the notes are set afterwards.
		editor.applyChanges( rule );
		rule.setAutoResolutionEnabled( autoFix.getSelection() );
		AuditManagerUI.getInstance().refreshDynamicAuditResults();
		rule.setNotes( notesField.getText() );
		super.okPressed();
	}

	// ---------------- private -------------------

	private boolean isAutoResolutionEnabledForRuleSet(){
		// The cast requires the rule's item set to be an AuditRuleSet.
		return ( (AuditRuleSet) rule.getAnalysisItemSet() ).getAutoResolutionEnabled();
	}
	
	private boolean isAutoResolutionEnabledGlobally(){
		return AuditManager.getInstance().getAutoResolutionEnabled();
	}
	
	private int getLineHeight( Label label ){	
		// Takes the largest point height over all the font's FontData entries and adds half of it
		// with integer division, e.g. 9 gives 9 + 4 = 13; an empty array gives 0.
		int maxHeight = 0;
		FontData[] fontData = label.getFont().getFontData();
		for( int i=0; i<fontData.length; i++ ){
	        maxHeight = Math.max( maxHeight, fontData[i].getHeight() );
		}
	    return maxHeight + maxHeight / 2;
	}
	private AuditRule rule;
	/**
	 * Set only in createParametersPanel, so it stays null until the dialog area has been created.
	 */
	private AuditRuleEditor editor;
	private Button autoFix;
	private org.eclipse.swt.graphics.Color autoFixDisabledColor;
	private Text notesField;

	private static final int MIN_DIALOG_WIDTH  = 400;
	private static final int MIN_DIALOG_HEIGHT = 400;

	private static final String DISABLED_RULE_SET_MESAGE = "Automatic resolution is currently disabled for the audit rule set that contains this rule.";
	private static final String DISABLED_GLOBALLY_MESAGE = "Automatic resolution is currently disabled globally.";
	private static final String DISABLED_RULE_SET_AND_GLOBALLY_MESAGE = "Automatic resolution is currently disabled both for the audit rule set that contains this rule and globally.";
}
