package com.lanrivia.assist.eclipse.core.ui;

import java.util.Collection;

/**
 * <b>Internal Only</b> interface definition for providing content of a menu that is
 * contributed to the menu bar of the Eclipse workbench windows.
 *
 * @see com.lanrivia.assist.eclipse.core.ui.WindowMenuManager
 */
public interface WindowMenuContentProvider
{
/**
 * Answers a string that uniquely identifies this menu.
 * @return the string identifier as a <code>String</code>
 */
   public String getIdentifier();

/**
 * Answers the title of the menu as a <code>String</code>
 * @return the menu title as a <code>String</code>
 */
   public String getTitle();

/**
 * Answers the content of the menu as a <code>Collection</code> of <code>IAction</code>s,
 * <code>IContributionItem</code>s, <code>null</code>s for separators and
 * <code>WindowMenuContentProvider</code>s for sub menus.  The
 * <code>Collection</code> may be empty or <code>null</code> if no content is available.
 * @return the content of this menu as a <code>Collection</code> or <code>null</code>
 */
   public Collection getContent();
}
