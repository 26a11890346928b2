/*
 * Perspective action preset to the perspective with id VAJ_PERSPECTIVE_ID; if that perspective is
 * not registered, the descriptor is null and the action does nothing when run.
 */
package com.lanrivia.assist.eclipse.eval.action;

/**
 * Action that opens the VA Java perspective
 */
public class OpenVAJPerspectiveAction extends OpenPerspectiveAction
{
	public static final String VAJ_PERSPECTIVE_ID = "com.lanrivia.assist.eclipse.jdt.vaj.browsers.VAJProjectPerspective";

	public OpenVAJPerspectiveAction()
	{
		super(getPerspectiveDescriptor(VAJ_PERSPECTIVE_ID));
		this.setId("com.lanrivia.codepro.menu.openVAPerspective");
		return;
	}
}
