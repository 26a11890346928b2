package com.lanrivia.assist.eclipse.eval.action;

import com.lanrivia.assist.eclipse.CodePro;
import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/**
 * An action that displays the CodePro Studio welcome page.
 */
public class OpenWelcomeAction extends Action
{
	public OpenWelcomeAction()
	{
		// Mnemonic "W"; the tooltip uses the product's generic name.
		setText("&Welcome");
		this.setImageDescriptor(CodePro.getImageDescriptor("welcome_item.gif"));
		setToolTipText(new StringBuffer("Open the ").append(CodeProCorePlugin.getProductGenericName()).append(" welcome page").toString());
		// Associates this action with that help context id for context help.
		HelpUtilities.setHelp(this, "com.lanrivia.assist.eclipse.acknowledgements_preference_page_context");
	}

	public void run()
	{
		// Any failure to open the welcome page is ignored, so the action then does nothing
		// visible.
		try
		{
			// Opens the welcome (intro) page of the workbench window.
			PlatformUI.getWorkbench().getIntroManager().showIntro(CodeProUI.getWorkbenchWindow(), false);
		}
		catch (Exception exc)
		{
			// ..do nothing
		}
		return;
	}
}
