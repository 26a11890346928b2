package com.lanrivia.assist.eclipse.pattern.wizard;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.pattern.core.Pattern;
import com.lanrivia.assist.eclipse.pattern.core.Strategy;
import com.lanrivia.common.ui.util.StyledTextHolder;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page for selecting one of the strategies of the selected pattern.
 */
public class StrategySelectionPage extends PatternPage
{
  //================================================================================
  // Static Fields
  //================================================================================

  // The default description that gets set when a strategy is not selected
  protected static final String DEFAULT_DESCRIPTION = "Select a strategy to see its description.";

  //================================================================================
  // Instance Fields
  //================================================================================

  // The parent wizard for the page
  protected PatternSelectionWizard wizard;

  // The widget list of available strategies
  protected List strategyList;

  // The ListViewer that wraps the strategies widget
  protected ListViewer strategyListViewer;

  // The text viewer used to display the selected strategy's description
  protected TextViewer descriptionField;

  //================================================================================
  // Constructor
  //================================================================================

  /**
   * Creates a new page for selecting one of the strategies for a given pattern.
   * 
   * @param pageName The name of the page.
   * @param wizard The pattern selection wizard
   */
  protected StrategySelectionPage(PatternSelectionWizard wizard, String pageName)
    {
      // The description starts as the default prompt. Subclasses can change it by overriding
      // getDefaultDescription.
      super(pageName);
      this.wizard = wizard;
      setTitle("Select a Strategy");
      setDescription(getDefaultDescription());
    }

  //================================================================================
  // Public Methods
  //================================================================================

  protected String getDefaultDescription()
    {
      return "Select the strategy to be generated.";
    }

  /**
   * Tests if a strategy has been selected.
   * 
   * @return <code>true</code> if a strategy is selected, <code>false</code> otherwise
   */
  public boolean isPageComplete()
    {
      // Valid only after createControl, because strategyList is created there.
      return strategyList.getSelectionIndex() >= 0 ? true : false;
    }

  /*
   * @see org.eclipse.jface.wizard.IWizardPage#getNextPage()
   */
  public IWizardPage getNextPage()
    {
      // See if there are any pages available for the selected
      // strategy. If so, return the first one.
      Strategy strategy = getSelectedStrategy();
      // With no strategy selected there is no next page.
      if (strategy == null)
        return null;
			
      // This local variable hides the field. The page after this one is the first page of the
      // selected strategy's own wizard.
      IWizard wizard = getPatternSelectionWizard().getWizardForStrategy(strategy);  
      if (wizard != null)
        {
          IWizardPage[] pages = wizard.getPages();
          if (pages.length > 0)
            return pages[0];
        }
      return null;
    }

  /**
   * Gives the strategy list the focus when the page becomes visible.
   */
  public void setVisible(boolean visible)
    { 
      // Focus is set after the superclass call, so the list is already visible when it receives
      // focus.
      super.setVisible(visible);

      if (visible)
        strategyList.setFocus();
    }

  /**
   * @return The parent pattern selection wizard
   */
  public PatternSelectionWizard getPatternSelectionWizard()
    {
      return wizard;
    }

  /**
   * Return the selected Pattern for the primary pattern wizard.
   */
  public Pattern getSelectedPattern()
    {
      return getPatternSelectionWizard().getSelectedPattern();
    }

  /**
   * Return the selected Strategy for the primary pattern wizard.
   */
  public Strategy getSelectedStrategy()
    {
      ISelection selection = strategyListViewer.getSelection();
      // The list is single-select, so the first element is the only one. The cast relies on the
      // content provider supplying only Strategy objects.
      return selection instanceof IStructuredSelection
        ? (Strategy)((IStructuredSelection)selection).getFirstElement()
        : null;
    }

  /**
   * Creates a new control for representing the selected pattern's strategies.
   * Use <code>isPageComplete()</code> to determine if one of the strategies
   * have been selected.
   * 
   * @param parent The parent widget
   * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
   */
  public void createControl(Composite parent)
    {
      // The upper panel holds the strategy list and the lower one the description. The weights set
      // below give them two thirds and one third of the height.
      SashForm topBottomSash = new SashForm(parent, SWT.VERTICAL);
      topBottomSash.setLayoutData(new GridData(GridData.FILL_BOTH));

      Composite strategyPanel = new Composite(topBottomSash, SWT.NONE);
      GridLayout layout = new GridLayout();
      layout.marginHeight = 0;
      layout.marginWidth = 0;
      strategyPanel.setLayout(layout);
      strategyPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
      Label label = new Label(strategyPanel, SWT.NONE);
      label.setText("Strategies");
      label.setLayoutData(new GridData());

      // Strategy list viewer
      int style = SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL;
      strategyList = new List(strategyPanel, style);
      GridData data = new GridData(GridData.FILL_BOTH);
      strategyList.setLayoutData(data);

      strategyListViewer = new ListViewer(strategyList);
      strategyListViewer.setLabelProvider(new StrategyLabelProvider());
      strategyListViewer.setContentProvider(new StrategyContentProvider());
      // The input is this page, but the content provider ignores it and reads the wizard's
      // selected pattern. A pattern chosen later shows up only after the viewer is refreshed.
      strategyListViewer.setInput(this);

      strategyListViewer.addSelectionChangedListener(
        new ISelectionChangedListener()
        {
          public void selectionChanged(SelectionChangedEvent event)
          {
            // The description is updated first, then page state is validated for the new
            // selection.
            updateDescription();
            validateAndUpdate();
          }
        } 
        );

      strategyListViewer.addDoubleClickListener(new IDoubleClickListener()
        {
          public void doubleClick(DoubleClickEvent event)
          {
            // A double-click acts like pressing Next.
            getContainer().showPage(getNextPage());
          }
        }
        );

      Composite descriptionPanel = new Composite(topBottomSash, SWT.NONE);
      layout = new GridLayout();
      layout.marginHeight = 0;
      layout.marginWidth = 0;
      descriptionPanel.setLayout(layout);
      descriptionPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
      label = new Label(descriptionPanel, SWT.NONE);
      label.setText("Description");
      label.setLayoutData(new GridData());

      style = SWT.WRAP 
        | SWT.MULTI
        | SWT.READ_ONLY
        | SWT.BORDER 
        | SWT.H_SCROLL
        | SWT.V_SCROLL;
      descriptionField = new TextViewer(descriptionPanel, style);
      descriptionField.setDocument(new Document(DEFAULT_DESCRIPTION));
      descriptionField.getTextWidget().setToolTipText("A description of the selected strategy");
      data = new GridData(GridData.FILL_BOTH);
      descriptionField.getTextWidget().setLayoutData(data);

      topBottomSash.setWeights(new int[] {2, 1});

      // Queued rather than run here, so focus and scrolling apply once the control tree is set up.
      CodeProUI.asyncExec(new Runnable() 
        {
          public void run()
          {
            strategyList.setFocus();
            strategyList.showSelection();
          }
        }
        );

      setControl(topBottomSash);

      // Runs after setControl, so the page already has its control when its state is updated.
      validateAndUpdate();

      // Replaces any message left by validation, so the page first shows the prompt and no error,
      // even with nothing selected.
      setMessage(getDefaultDescription());
      setErrorMessage(null);
      PlatformUI.getWorkbench().getHelpSystem().setHelp(topBottomSash, "com.lanrivia.assist.eclipse.pattern_wizard_strategy_selection_page");			 
    }

  /**
   * This is called when the strategy's selection changes to set the description.
   * If there is no selected strategy, then a default description is provided.
   */
  protected void updateDescription()
    {
      // Update the description for the selected strategy.
      Strategy strategy = getSelectedStrategy();
      if (strategy == null) 
        {
          descriptionField.setDocument(new Document(DEFAULT_DESCRIPTION));
        } else 
          {
            // Get the description for the strategy
            String description = strategy.getDescription();
            if (description == null)
              description = "No description was provided for this strategy.";

            // The name in bold, then a blank line, then the description.
            StringBuffer buffer = new StringBuffer();
            buffer.append("<b>"); //$NON-NLS-1$
            buffer.append(strategy.getName());
            buffer.append("</b>\n\n"); //$NON-NLS-1$
            buffer.append(description);

            // Set the text and its presentation
            StyledTextHolder textHolder = new StyledTextHolder(buffer.toString());
            descriptionField.setDocument(new Document(textHolder.getText()));
            // The presentation is applied after the document is replaced, because it refers to the
            // new text.
            descriptionField.changeTextPresentation(textHolder.getPresentation(), true);
          }
    }

  //================================================================================
  // Static Classes
  //================================================================================

  /**
   * The label provider for the strategy viewer widget
   */
  public static class StrategyLabelProvider extends LabelProvider
  {
    /**
     * The label for a strategy is its name.
     */
    public String getText(Object element)
      {
        // The cast assumes the viewer holds only Strategy elements.
        return ((Strategy)element).getName();
      }
  }

  /**
   * The content provider for the strategy viewer widget
   */
  public class StrategyContentProvider implements IStructuredContentProvider
  {
    /**
     * Get the strategies of the currently selected pattern.
     * 
     * @param element The viewer input (ignored)
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */ 
    public Object[] getElements(Object element)
      {
        Pattern pattern = getSelectedPattern();
        // With no pattern selected, the list is empty and the page cannot complete.
        return pattern == null ? (new Strategy[0]) : pattern.getStrategies();
      }

    /**
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
      {
      }

    /**
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose()
      {
      }
  }
}
