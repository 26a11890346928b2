package com.lanrivia.assist.eclipse.javadoc.preferences;

import org.eclipse.swt.widgets.Composite;

/** JavadocOptionsPage is a specialized page for preference editing
  * in the Javadoc preferences dialog. 
  */
public interface JavadocOptionsPage 
{
	/** Returns the descriptive label identifying the page held in the options dialog. */
	public String getLabel();
	/** Returns the descriptive text describing the purpose of the page held in the options dialog. */
	public String getDescription();
	
	/** Creates and returns the SWT control for this page.
	  *  @param parent the parent composite
	  *  @return the created composite
	  */
	public Composite createControl(Composite parent);

	/** Notifies that the Ok button of this page's container has been pressed. */
	public boolean performOk();

	/** Notifies that the Restore Defaults button of this page's container has been pressed. */
	public void performDefaults();
}
