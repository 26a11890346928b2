/*
 * Shared factory that turns selected objects, or stored names, into FileItem instances, and
 * supplies the "file"/"files" wording for counts. An object is accepted when it yields an IFile
 * directly, or when it yields a Java compilation unit whose underlying resource is a file. Any
 * other object produces null.
 */
package com.lanrivia.eclipse.analysis.similarcode.requests.items;

import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;
import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItem;
import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItemFactory;
import com.lanrivia.eclipse.analysis.similarcode.util.ExternalizingUtils;
import com.lanrivia.util.EnglishNumericFormatter;
import com.lanrivia.util.NumericFormatter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;

public class FileItemFactory extends AnalysisItemFactory {

	public static final FileItemFactory INSTANCE = new FileItemFactory();

	private static final EnglishNumericFormatter DESCRIPTION_FORMATTER = new EnglishNumericFormatter("file", "files");

	public NumericFormatter getDescriptionFormatter() {
		return DESCRIPTION_FORMATTER;
	}

	/**
	 * Tries IFile first, so an object that yields a file is wrapped at once without asking the
	 * Java model for anything.
	 */
	public AnalysisItem createItem(Object object) {
		Object casted;
		if ((casted = getCastedOrAdapted(object, IFile.class)) != null)
			return new FileItem((IFile) casted);
		else {
			if ((casted = getCastedOrAdapted(object, ICompilationUnit.class)) != null) {
				// When the compilation unit's underlying resource is null or not an IFile, control
				// falls through to the null return. A JavaModelException is also handled here: it
				// is passed to SimilarCodeAnalyzer.swallow and ends in null instead of propagating
				// to the caller.
				try {
					IResource resource = ((ICompilationUnit) casted)
							.getUnderlyingResource();
					if (resource != null && (resource instanceof IFile))
						return new FileItem((IFile) resource);
				} catch (JavaModelException e) {
					SimilarCodeAnalyzer.swallow(e, "Error creating file item");
				}
			}
			return null;
		}
	}

	/**
	 * Expects a name produced by FileItem.getItemName, because the resolved resource is cast to
	 * IFile.
	 */
	public AnalysisItem createItemByName(String itemName) {
		return new FileItem((IFile) ExternalizingUtils.stringToResource(itemName));
	}

	public String getTypeName() {
		return "file";
	}

}
