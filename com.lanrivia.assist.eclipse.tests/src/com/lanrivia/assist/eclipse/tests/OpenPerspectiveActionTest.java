package com.lanrivia.assist.eclipse.tests;

import com.lanrivia.assist.eclipse.eval.action.OpenVAJPerspectiveAction;

import org.junit.Test;

public class OpenPerspectiveActionTest
{
	/** Without the VA Java perspective the action is still made, and running it does nothing. */
	@Test
	public void vajActionWithoutItsPerspective()
	{
		new OpenVAJPerspectiveAction().run();
	}
}
