package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.compare.ITypedElement;
import org.eclipse.jface.text.IDocument;

/**
 * The content of one side of the compare viewer: the compared element and the document read
 * from it.
 */
public class SourceViewerInput {

	private final ITypedElement element;
	private final IDocument document;

	public SourceViewerInput(ITypedElement element, IDocument document) {
		this.element = element;
		this.document = document;
	}

	public ITypedElement getElement() {
		return element;
	}

	public IDocument getDocument() {
		return document;
	}
}
