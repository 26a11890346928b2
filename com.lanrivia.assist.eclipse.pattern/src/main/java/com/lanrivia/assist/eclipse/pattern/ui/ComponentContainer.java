package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.event.EditListener;
import com.lanrivia.assist.eclipse.pattern.metadata.MetadataBlock;
import com.lanrivia.assist.eclipse.pattern.util.ValidationResult;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * Base class for user interface components that contain other components.
 * Concrete subclasses support layout managers.
 */
public abstract class ComponentContainer extends AbstractComponent
{
	// Configuration
	protected UserInterfaceComponent[] children = DEFAULT_CHILDREN;


	protected static final UserInterfaceComponent[] DEFAULT_CHILDREN = 
								new UserInterfaceComponent[0];

	/**
	 * The container keeps no listeners itself; only the current children are registered.
	 */
	public void addEditListener(EditListener listener)
	{
		for(int i = 0; i < children.length; i++)
			children[i].addEditListener(listener);
	}

	public void removeEditListener(EditListener listener)
	{
		for(int i = 0; i < children.length; i++)
			children[i].removeEditListener(listener);
	}


	/**
	 * Answers the child user interface components contained by this 
	 * component.
	 *
	 * @return The child user interface components contained by this 
	 *	component.
	 */
	public UserInterfaceComponent[] getChildren()
	{
		return children;
	}

	/**
	 * Sets the child user interface components contained by this component.
	 *
	 * @param components The child user interface components contained by
	 *	this component.
	 */
	public void setChildren(UserInterfaceComponent[] components)
	{
		children = components;
	}


	/**
	 * Copy-on-add, so the shared DEFAULT_CHILDREN array is never modified.
	 */
	public void addChild(UserInterfaceComponent child)
	{
		int count = children.length;
		UserInterfaceComponent[] newChildren = new UserInterfaceComponent[count + 1];
		System.arraycopy(children, 0, newChildren, 0, count);
		newChildren[count] = child;
		children = newChildren;
	}

	public void addBindingsTo(Map bindings)
	{
		for(int i = 0; i < children.length; i++)
			children[i].addBindingsTo(bindings);
	}

	public void saveToMetadata(MetadataBlock metadata)
	{
		for(int i = 0; i < children.length; i++)
			children[i].saveToMetadata(metadata);
	}

	public void restoreFromMetadata(MetadataBlock metadata)
	{
		for(int i = 0; i < children.length; i++)
			children[i].restoreFromMetadata(metadata);
	}


	/**
	 * Returns the first invalid result in child order; an empty container is valid.
	 */
	public ValidationResult validate()
	{
		for(int i = 0; i < children.length; i++)
		{
			ValidationResult result = children[i].validate();
			if(!result.isValid())
				return result;
		}
		return ValidationResult.valid();
	}

	public void setEnabled(boolean enabled)
	{
		for(int i = 0; i < children.length; i++)
			children[i].setEnabled(enabled);
	}

	/**
	 * Focus goes to the first child only; children is empty rather than null unless set to null.
	 */
	public void setFocus()
	{
		if(children != null && children.length > 0)
			children[0].setFocus();
	}

	/**
	 * Every child gets the same parent and style; enablement is applied once all controls exist.
	 */
	public void createControls(Composite parent, int style)
	{
		for(int i = 0; i < children.length; i++)
			children[i].createControls(parent, style);
		setEnabled(shouldBeEnabled());
	}


	public void update()
	{
		for(int i = 0; i < children.length; i++)
			children[i].update();
	}


	public void releaseControls()
	{
		for(int i = 0; i < children.length; i++)
			children[i].releaseControls();
	}
}
