package com.lanrivia.assist.eclipse.pattern.wizard;

import com.lanrivia.assist.eclipse.pattern.event.EditEvent;
import com.lanrivia.assist.eclipse.pattern.event.EditListener;
import com.lanrivia.assist.eclipse.pattern.script.BasicEvaluationContext;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.strategy.DefaultStrategy;
import com.lanrivia.assist.eclipse.pattern.ui.ComponentPage;
import com.lanrivia.assist.eclipse.pattern.ui.UserInterfaceComponent;
import com.lanrivia.assist.eclipse.pattern.util.ValidationResult;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * The default wizard page created for a PatternParticipant's strategy
 */
public class DefaultStrategyPage extends PatternPage {

	protected ComponentPage componentPage;
	protected DefaultStrategy strategy;
	protected DefaultStrategyWizard wizard;
	protected EditListener editListener;
    
    /**
     * Creates a new default strategy page.
     * @param componentPage the root component to display on this page.
     * @param strategy the strategy for the root component.
     * @param wizard the wizard this page belongs to.
     */
	public DefaultStrategyPage(ComponentPage componentPage, DefaultStrategy strategy, DefaultStrategyWizard wizard)
	{
		// The superclass always gets "pattern - strategy". The title below drops the repetition
		// when both names are equal.
		super(strategy.getPattern().getName() + " - " + strategy.getName());

        this.componentPage = componentPage;
        this.strategy = strategy;
        this.wizard = wizard;

		String patternName = strategy.getPattern().getName();
		String strategyName = strategy.getName();
		if (patternName.equals(strategyName))
			setTitle(patternName);
		else
			setTitle(patternName + " - " + strategyName);

		setDescription(getDefaultDescription());
	}

    /**
     * Determines whether to enabled this page in the wizard.
     * @returns whether to enable.
     */
	public boolean isEnabled()
	{
		return componentPage.isEnabled();
	}

    /**
     * Adds selected variable values to the variable map.
     * @param map the map to add to.
     */
	public void addBindingsTo(Map map)
	{
		componentPage.addBindingsTo(map);
	}

	protected String getDefaultDescription()
	{
		return componentPage.getLabel();
	}

    /**
     * Sets the visibility of this page in the wizard.
     * @param visible the visibility to use.
     */
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if(visible)
		{
            // Call-outs are re-evaluated every time the page is shown, with a fresh context built
            // from the wizard's current bindings for this page.
            componentPage.evaluateCallOuts(getEvaluationContext());
            componentPage.setFocus();
		}
	}

    /**
     * Returns the evaluation context for call-outs.
     * @returns the evaluation context.
     */
	public EvaluationContext getEvaluationContext()
	{
		return new BasicEvaluationContext(wizard.getVariableBindingsForPage(this));
	}

    /**
     * Creates the control for this page.
     * @param parent the parent control.
     */
	public void createControl(Composite parent)
	{
		// The style value and the grid's column count both come from the component page's
		// preferred column count.
		int columnCount = componentPage.preferedColumnCount();
		int style;
		if (columnCount == 1)
		{
			style = UserInterfaceComponent.SINGLE_COLUMN_LAYOUT;
		}
		else
		{		
			style = UserInterfaceComponent.THREE_COLUMN_LAYOUT;
		}

		// Add the data entry controls created from the pattern participants
		
		Composite root = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = componentPage.preferedColumnCount();
		layout.marginHeight = 0;
		layout.marginWidth = 0;		
		root.setLayout(layout);
		componentPage.createControls(root, style);

		// Revalidate the page whenever a component is edited
    	
		editListener = new EditListener() 
		{ 
    		public void edited(EditEvent event) 
    		{ 
    			validateAndUpdate(); 
    		}
    	}; 
		componentPage.addEditListener(editListener);
		
    	// validateAndUpdate runs once controls exist. The message and error are then reset, so a
    	// new page starts with its default description and no error shown.
    	setControl(root);
    	validateAndUpdate();
    	setMessage(getDefaultDescription());
    	setErrorMessage(null);
    	
    	String helpId = strategy.getHelpContextId();
    	// Help is attached only when the strategy supplies a context id.
    	if (helpId != null)
    		PlatformUI.getWorkbench().getHelpSystem().setHelp(root, helpId);
	}

	public void dispose()
	{
		// editListener is still null if createControl never ran.
		componentPage.removeEditListener(editListener);
		componentPage.releaseControls();
		
		super.dispose();
	}

    /**
     * Validates the page controls.
     * @return the status of the validation.
     */
	protected ValidationResult validatePage()
	{
		return componentPage.validate();
	}

    /**
     * Updates the page controls.
     */
	public void update()
	{ 
		componentPage.update();
	}
	
}
