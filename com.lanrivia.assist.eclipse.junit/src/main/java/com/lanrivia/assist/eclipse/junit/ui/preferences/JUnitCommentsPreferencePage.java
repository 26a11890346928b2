package com.lanrivia.assist.eclipse.junit.ui.preferences;

import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class JUnitCommentsPreferencePage 
  extends    PreferencePage
  implements IWorkbenchPreferencePage
{

  /**
   * Fetched once when the page is constructed, so every read and write on this page goes through
   * the same instance.
   */
  private TestGenerationPreferences preferences = TestGenerationPreferences.getDefault();

  Button generateJavadocComments;
  Button generateCopyrightNotice;
  Text   copyrightTemplate;
  Button generateAuthorTag;
  Button generateVersionTag;
  Button generateAdditionalComments;
  Button includeToDoTag;
  
  public JUnitCommentsPreferencePage()
  {
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
   */
  public void init(IWorkbench workbench)
  {
  }

  protected Control createContents(Composite parent)
  {
    // Create the composite
    Composite contents = new Composite(parent, SWT.NULL);
    contents.setFont(parent.getFont());    
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    contents.setLayout(layout);

    createCommentGroup(contents);

    // Apply local font to entire page
    Dialog.applyDialogFont(contents);

    HelpUtilities.setHelp(parent, "com.lanrivia.assist.eclipse.junit_comments_preference_page_context");

    return contents;
  }
  
  /**
   * Dependent options are indented 20 pixels under their parent checkbox and the template 40,
   * matching the enable rules the listeners keep.
   */
  protected void createCommentGroup(Composite parent)
  {
    GridData data;
    
    Group group = new Group(parent, SWT.NULL);
    group.setText("Generate Comments");
    group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    group.setLayout(new GridLayout());
    
    generateJavadocComments = new Button(group, SWT.CHECK);
    generateJavadocComments.setText("Generate &Javadoc comments");
    generateJavadocComments.setSelection(preferences.getGenerateJavadocComments());
    generateJavadocComments.setLayoutData(new GridData());
    generateJavadocComments.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        boolean isSelected = generateJavadocComments.getSelection();        
        
        generateCopyrightNotice.setEnabled(isSelected);
        copyrightTemplate.setEnabled(isSelected && generateCopyrightNotice.getSelection());
        generateAuthorTag.setEnabled(isSelected);
        generateVersionTag.setEnabled(isSelected);
      }
    });
    
    generateCopyrightNotice = new Button(group, SWT.CHECK);
    generateCopyrightNotice.setText("Generate a &copyright notice");
    generateCopyrightNotice.setSelection(preferences.getIncludeCopyrightInJavadoc());
    generateCopyrightNotice.setEnabled(preferences.getGenerateJavadocComments());
    data = new GridData();
    data.horizontalIndent = 20;
    generateCopyrightNotice.setLayoutData(data);
    generateCopyrightNotice.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        copyrightTemplate.setEnabled(generateCopyrightNotice.getSelection());
      }
    });

    // Multi-line with both scrollbars; heightHint 48 fixes the requested height however long the
    // template is.
    copyrightTemplate = new Text(group, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
    copyrightTemplate.setText(preferences.getCopyrightTemplate());
    // Same two-condition rule as the Javadoc listener, applied to the stored values at startup.
    copyrightTemplate.setEnabled(preferences.getGenerateJavadocComments() && preferences.getIncludeCopyrightInJavadoc());
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalIndent = 40;
    data.heightHint = 48;
    copyrightTemplate.setLayoutData(data);

    generateAuthorTag = new Button(group, SWT.CHECK);
    generateAuthorTag.setText("Generate an @author tag");
    generateAuthorTag.setSelection(preferences.getIncludeAuthorInJavadoc());
    generateAuthorTag.setEnabled(preferences.getGenerateJavadocComments());
    data = new GridData();
    data.horizontalIndent = 20;
    generateAuthorTag.setLayoutData(data);
    
    generateVersionTag = new Button(group, SWT.CHECK);
    generateVersionTag.setText("Generate a @version tag");
    generateVersionTag.setSelection(preferences.getIncludeVersionInJavadoc());
    generateVersionTag.setEnabled(preferences.getGenerateJavadocComments());
    data = new GridData();
    data.horizontalIndent = 20;
    generateVersionTag.setLayoutData(data);

    generateAdditionalComments = new Button(group, SWT.CHECK);
    generateAdditionalComments.setText("Generate additional &comments");
    generateAdditionalComments.setSelection(preferences.getGenerateAdditionalComments());
    generateAdditionalComments.setLayoutData(new GridData());
    generateAdditionalComments.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        // The to-do tag depends only on the additional-comments option, not on any Javadoc
        // setting.
        includeToDoTag.setEnabled(generateAdditionalComments.getSelection());
      }
    });
    
    includeToDoTag = new Button(group, SWT.CHECK);
    includeToDoTag.setText("Include to-do tag");
    includeToDoTag.setSelection(preferences.getIncludeToDoTagInComments());
    includeToDoTag.setEnabled(preferences.getGenerateAdditionalComments());
    data = new GridData();
    data.horizontalIndent = 20;
    includeToDoTag.setLayoutData(data);
  }

  public boolean performOk()
  {    
    preferences.setGenerateJavadocComments(generateJavadocComments.getSelection());
    preferences.setIncludeCopyrightInJavadoc(generateCopyrightNotice.getSelection());
    preferences.setCopyrightTemplate(copyrightTemplate.getText());
    preferences.setIncludeAuthorInJavadoc(generateAuthorTag.getSelection());
    preferences.setIncludeVersionInJavadoc(generateVersionTag.getSelection());
    preferences.setGenerateAdditionalComments(generateAdditionalComments.getSelection());
    preferences.setIncludeToDoTagInComments(includeToDoTag.getSelection());
    
    return true;
  }
  
  /**
   * setSelection and setEnabled fire no selection events, so the enabled states the listeners
   * would derive are set here by hand to match the all-checked Javadoc defaults.
   */
  public void performDefaults()
  {
    generateJavadocComments.setSelection(true);
    generateCopyrightNotice.setEnabled(true);
    generateCopyrightNotice.setSelection(true);
    copyrightTemplate.setEnabled(true);
    // The default template is a literal string holding a ${year} placeholder and is stored as is
    // when performOk runs.
    copyrightTemplate.setText("Copyright (c) ${year}");
    generateAuthorTag.setEnabled(true);
    generateAuthorTag.setSelection(true);
    generateVersionTag.setEnabled(true);
    generateVersionTag.setSelection(true);
    generateAdditionalComments.setSelection(true);
    includeToDoTag.setEnabled(true);
    // The to-do tag is the only option reset to unchecked; it stays enabled because additional
    // comments default to on.
    includeToDoTag.setSelection(false);
  }
  
}
