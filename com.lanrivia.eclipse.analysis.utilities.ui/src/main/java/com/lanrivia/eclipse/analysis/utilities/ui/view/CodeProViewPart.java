package com.lanrivia.eclipse.analysis.utilities.ui.view;

import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * A view whose content panel the subclass fills in {@link #createPartContentImpl(Composite)}. A
 * view made with an empty panel shows that panel first, with the subclass's link text, such as a
 * hint on how to get results, until the subclass shows its content.
 */
public abstract class CodeProViewPart extends ViewPart
{
  private final boolean hasEmptyPanel;
  private PageBook pageBook;
  private Composite contentPanel;
  private Composite emptyPanel;

  /**
   * Creates a view that shows only its content panel.
   */
  public CodeProViewPart()
  {
    this(false);
  }

  /**
   * @param hasEmptyPanel whether the view has an empty panel, shown until the content is
   */
  public CodeProViewPart(boolean hasEmptyPanel)
  {
    this.hasEmptyPanel = hasEmptyPanel;
  }

  public void createPartControl(Composite parent)
  {
    pageBook = new PageBook(parent, SWT.NONE);

    if (hasEmptyPanel)
    {
      emptyPanel = new Composite(pageBook, SWT.NONE);
      emptyPanel.setLayout(new GridLayout());
      Link link = new Link(emptyPanel, SWT.WRAP);
      String linkText = getLinkText();
      if (linkText != null)
        link.setText(linkText);
      link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      link.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent event)
        {
          handleLinkSelected(event.text);
        }
      });
    }

    contentPanel = new Composite(pageBook, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    contentPanel.setLayout(layout);
    pageBook.showPage(hasEmptyPanel ? emptyPanel : contentPanel);

    createPartContentImpl(contentPanel);
  }

  /**
   * Creates the controls of the view in the content panel, which has a one-column grid layout.
   */
  protected abstract void createPartContentImpl(Composite parent);

  /**
   * Returns the text of the empty panel, in which <code>&lt;a&gt;</code> tags mark links.
   */
  protected String getLinkText()
  {
    return null;
  }

  /**
   * Called when a link in the empty panel is selected.
   *
   * @param linkHref the href of the link, or its text if it has none
   */
  protected void handleLinkSelected(String linkHref)
  {
  }

  /**
   * Shows the empty panel in place of the content, if the view has one.
   */
  protected void showEmptyPanel()
  {
    if (emptyPanel != null && !emptyPanel.isDisposed())
      pageBook.showPage(emptyPanel);
  }

  /**
   * Shows the content panel.
   */
  protected void showContentPanel()
  {
    if (contentPanel != null && !contentPanel.isDisposed())
      pageBook.showPage(contentPanel);
  }

  /**
   * Shows the view as busy while jobs of the family run.
   */
  protected void showBusyForFamily(Object family)
  {
    IWorkbenchSiteProgressService service =
      (IWorkbenchSiteProgressService) getSite().getService(IWorkbenchSiteProgressService.class);
    if (service != null)
      service.showBusyForFamily(family);
  }

  /**
   * Shows the help context of the given id when help is asked for on the control.
   */
  protected void setHelp(Control control, String contextId)
  {
    HelpUtilities.setHelp(control, contextId);
  }

  protected Shell getShell()
  {
    return getSite().getShell();
  }

  public void setFocus()
  {
    if (pageBook != null && !pageBook.isDisposed())
      pageBook.setFocus();
  }
}
