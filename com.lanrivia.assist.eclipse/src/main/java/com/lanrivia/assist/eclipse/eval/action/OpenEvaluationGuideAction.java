/*
 * Open-file action for the evaluation guide PDF in the install directory, shown with a PDF icon;
 * the path is computed once and cached in a static field shared by all instances.
 */
package com.lanrivia.assist.eclipse.eval.action;

import com.lanrivia.assist.eclipse.CodePro;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class OpenEvaluationGuideAction extends OpenFileAction
{
	private static IPath _evalGuidePath;

	public OpenEvaluationGuideAction()
	{
		super("&Evaluation Guide", CodePro.getImageDescriptor("pdf_obj.gif"), getEvaluationGuidePath());
		this.setId("com.lanrivia.codepro.menu.openEvaluationGuide");
		return;
	}

	public static IPath getEvaluationGuidePath()
	{
		if (null == _evalGuidePath)
		{
			try
			{
				_evalGuidePath = new Path(CodePro.getInstallDir().toString()).append("CodePro-EvalGuide.pdf");
			}
			catch (Exception exc)
			{
				// On failure the cache stays null, so the next call tries again, and a null path
				// makes run open nothing.
				Logger.log(exc);
			}
		}
		return _evalGuidePath;
	}

}
