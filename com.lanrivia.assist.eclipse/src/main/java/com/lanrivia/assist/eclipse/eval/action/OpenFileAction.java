/*
 * Menu action that holds a file path and, when run, passes it to OpenFileActionDelegate.open,
 * which resolves plugin-relative paths and launches the file. Constructors that take a path but no
 * image use the generic file icon; those without a path leave it null until setPath is called.
 */
package com.lanrivia.assist.eclipse.eval.action;

import com.lanrivia.assist.eclipse.CodePro;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
* Action that opens a file with the program associated with it.
*/
public class OpenFileAction extends Action
{
	private IPath _path;

	public OpenFileAction()
	{
		super();
		return;
	}

	public OpenFileAction(String text)
	{
		super(text);
		return;
	}

	public OpenFileAction(String text, IPath path)
	{
		super(text, CodePro.getImageDescriptor("file_obj.gif"));
		setPath(path);
	}

	public OpenFileAction(String text, String path)
	{
		super(text, CodePro.getImageDescriptor("file_obj.gif"));
		setPath(path);
	}

	public OpenFileAction(String text, ImageDescriptor image)
	{
		super(text, image);
		return;
	}

	public OpenFileAction(String text, ImageDescriptor image, IPath path)
	{
		super(text, image);
		setPath(path);
	}

	public OpenFileAction(String text, ImageDescriptor image, String path)
	{
		super(text, image);
		setPath(path);
	}

	public IPath getPath()
	{
		return _path;
	}

	public void setPath(IPath path)
	{
		_path = path;
	}

	public void setPath(String path)
	{
		_path = new Path(path);
	}

	/**
	 * Uses the delegate's static open so menu actions and workbench-window delegates resolve paths
	 * the same way; a null path is ignored there.
	 */
	public void run()
	{
		OpenFileActionDelegate.open(getPath());
	}
}
