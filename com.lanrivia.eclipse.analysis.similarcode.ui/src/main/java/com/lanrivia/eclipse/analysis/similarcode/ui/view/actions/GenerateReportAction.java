package com.lanrivia.eclipse.analysis.similarcode.ui.view.actions;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeView;
import com.lanrivia.eclipse.analysis.similarcode.writer.HTMLSimilarCodeReportWriter;
import com.lanrivia.eclipse.analysis.utilities.ui.dialog.YesNoPrompter;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;

public class GenerateReportAction extends Action {
	
	private SimilarCodeView view;
	/**
	 * Generates the report.
	 */
	public void run() {
		writeReport();		
	}
	
	private void writeReport() {
		File similarCodeFile = null;
		
		// getSimilarCodeAnalysisFile returns null when the browser is cancelled or overwriting is
		// declined, and no report is written then.
		similarCodeFile = getSimilarCodeAnalysisFile("SimilarCodeReport", "html");
		if(similarCodeFile == null) {
			return;
		}
		SimilarCodeResultSet set;
		set = view.getCurrentResultSet();
		HTMLSimilarCodeReportWriter writer;
		writer = new HTMLSimilarCodeReportWriter(similarCodeFile);
		
		writer.writeReport(set);
	}
	/**
	 * Must be called before run: both the dialog shell and the result set come from the view.
	 */
	public void setView(SimilarCodeView view) {
		this.view = view;
	}
	/**
	 * Prompts for the report file, asking before overwriting an existing one.
	 *
	 * @param nameOfFile The default name of the report file, without extension.
	 * @return the chosen file, or null if none was chosen
	 */
	protected File getSimilarCodeAnalysisFile(String nameOfFile, String extension) {
		String fileName;
		// For example "SimilarCodeReport" and "html" give "SimilarCodeReport.html", and the
		// browser filter becomes "*.html".
		fileName = new StringBuffer().append(nameOfFile).append(".").append(extension).toString();
		final IPath filePath =
			CodeProUI.openPathBrowser(
				view.getTreeViewer().getTree().getShell(),
				fileName,
				false,
				extension,
				new String[] { new StringBuffer().append("*.").append(extension).toString() });
		
		if(filePath == null)
		{
			return null;
		}
		File file = filePath.toFile();
		String fileNameStr= file.getName();
		final boolean filePathDoesExist = file.exists();
		// Because of the short-circuit, confirmation is asked only when the file already exists.
		final boolean doOverwriteFile = !filePathDoesExist || YesNoPrompter.confirm(
			view.getTreeViewer().getTree().getShell(),
			"Overwrite",
			new StringBuffer().append("Overwrite the existing file ").append(fileNameStr).append("?").toString(),false);
		// A new file is returned without a prompt. An existing file is returned only when
		// overwriting was confirmed.
		if (filePathDoesExist && doOverwriteFile == false)
		{
			return null;
		}
		return file ;
	}
}
