package com.lanrivia.assist.eclipse.analysis.ui.general.dialog;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetImporter;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisManager;
import com.lanrivia.assist.eclipse.core.ui.dialog.InputPrompter;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user for what the add, copy, remove, import and export buttons of the set lists
 * (audit rule sets, metric sets) need, and then changes the list.
 */
public class AnalysisItemSetPrompter
{
	private static final String[] FILE_EXTENSIONS = {"*.xml", "*.*"};

	/**
	 * Prompt for a name, and add a new set with the manager's default content under that name.
	 */
	public static AnalysisItemSet promptAndAddNewAnalysisItemSet(Shell shell, String title, String message,
		String kind, AnalysisItemSetList list, AnalysisManager manager)
	{
		String name = promptForName(shell, title, message, kind, list, "New " + kind);
		if (name == null)
			return null;
		AnalysisItemSet set = manager.createDefaultAnalysisItemSet(name);
		list.addAnalysisItemSet(set);
		return set;
	}

	/**
	 * Prompt for a name, and add a copy of the given set under that name.
	 */
	public static AnalysisItemSet promptAndAddCopyOfAnalysisItemSet(Shell shell, String title, String message,
		String kind, AnalysisItemSetList list, AnalysisItemSet setToCopy)
	{
		String name = promptForName(shell, title, message, kind, list, "Copy of " + setToCopy.getName());
		if (name == null)
			return null;
		AnalysisItemSet set = setToCopy.copy(name);
		list.addAnalysisItemSet(set);
		return set;
	}

	/**
	 * Ask for confirmation, and remove the given sets from the list.
	 */
	public static void promptAndRemoveAnalysisItemSets(Shell shell, AnalysisItemSetList list, AnalysisItemSet[] sets)
	{
		if (sets.length == 0)
			return;
		String what = sets.length == 1 ? "'" + sets[0].getName() + "'" : sets.length + " sets";
		if (MessageDialog.openConfirm(shell, "Remove", "Remove " + what + "?"))
			list.removeAnalysisItemSets(sets);
	}

	/**
	 * Ask for a file, and add the sets that it holds to the list.
	 */
	public static void promptAndImportAnalysisItemSets(Shell shell, String title, String helpContextId,
		AnalysisItemSetImporter importer, AnalysisItemSetList list)
	{
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setText(title);
		dialog.setFilterExtensions(FILE_EXTENSIONS);
		String path = dialog.open();
		if (path == null)
			return;
		try
		{
			list.addAnalysisItemSets(new AnalysisItemSetList(new File(path), importer).getAllAnalysisItemSets());
		}
		catch (Exception exception)
		{
			Logger.log("Could not import " + path, exception);
			MessageDialog.openError(shell, title, "Could not import " + path + ": " + exception.getMessage());
		}
	}

	/**
	 * Ask for a file, and write the given sets into it.
	 */
	public static void promptAndExportAnalysisItemSets(Shell shell, String title, String helpContextId,
		AnalysisItemSetImporter importer, AnalysisItemSetList list, AnalysisItemSet[] sets)
	{
		if (sets.length == 0)
		{
			MessageDialog.openInformation(shell, title, "There is nothing to export.");
			return;
		}
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setText(title);
		dialog.setFilterExtensions(FILE_EXTENSIONS);
		dialog.setOverwrite(true);
		String path = dialog.open();
		if (path == null)
			return;
		try
		{
			new AnalysisItemSetList(sets).saveToSimpleFile(new File(path), importer, true);
		}
		catch (Exception exception)
		{
			Logger.log("Could not export " + path, exception);
			MessageDialog.openError(shell, title, "Could not export " + path + ": " + exception.getMessage());
		}
	}

	/**
	 * Answer a name that no set of the list has, or null if the user cancels.
	 */
	private static String promptForName(Shell shell, String title, String message, String kind,
		AnalysisItemSetList list, String initialName)
	{
		String name = initialName;
		while (true)
		{
			InputPrompter prompter = new InputPrompter(shell, title, message, "Name:", name);
			if (prompter.open() != Window.OK)
				return null;
			name = prompter.getValue().trim();
			if (name.length() > 0 && list.getAllAnalysisItemSetNamed(name) == null)
				return name;
			message = name.length() == 0 ? "Enter a name for the new " + kind.toLowerCase() + "."
				: "There is already a " + kind + " named '" + name + "'. Please enter another name:";
		}
	}
}
