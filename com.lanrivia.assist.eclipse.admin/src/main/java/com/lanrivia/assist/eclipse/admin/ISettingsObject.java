package com.lanrivia.assist.eclipse.admin;

/**
 * A node in the tree of plugins, categories and settings.
 */
public interface ISettingsObject
{
	public String getIdentifier();

	public String getName();

	/**
	 * Answers null when no child has the identifier; settings have no children at all.
	 */
	public ISettingsObject getChild(String identifier);

	public ISettingsObject[] getChildren();

	/**
	 * Plugins answer the settings root and settings answer their category.
	 */
	public ISettingsObject getParent();

	/**
	 * Returns {@code true} if the setting or any of its children are optional.
	 * Applies only to plugins, categories and settings.
	 */
	public boolean isOptional();

	/**
	 * Returns a user-visible setting path hint. Applies only to plugins,
	 * categories and settings.
	 */
	public String getPathHint();
}
