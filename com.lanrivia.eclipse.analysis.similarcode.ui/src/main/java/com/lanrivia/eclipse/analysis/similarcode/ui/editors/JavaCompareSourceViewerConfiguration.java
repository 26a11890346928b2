/*
 * Sets up syntax coloring for Java compare panes. Each JDT token scanner is wrapped in a
 * DecoratingDamagerRepairer that shares one TextDecorationsProvider, so each partition type is
 * both colored and decorated. The reconciler matches regions to scanners only by the partition
 * type names held in the string fields, so the document's partitioner must produce exactly those
 * names.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.jdt.internal.ui.text.JavaPresentationReconciler;
import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jdt.ui.text.JavaSourceViewerConfiguration;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.ITextEditor;

@SuppressWarnings("restriction")
public class JavaCompareSourceViewerConfiguration extends JavaSourceViewerConfiguration {

	/**
	 * Shared by all six damager-repairers built in getPresentationReconciler; it is handed over
	 * unchanged and never replaced.
	 */
	private final TextDecorationsProvider prov;

	/**
	 * Content-type keys passed to setDamager and setRepairer below. A partition whose type matches
	 * none of these, and is not the default type, gets no damager or repairer and so is not
	 * repainted.
	 */
	String JAVA_SINGLE_LINE_COMMENT = "__java_singleline_comment";
	String JAVA_MULTI_LINE_COMMENT = "__java_multiline_comment";
	String JAVA_DOC = "__java_javadoc";
	String JAVA_STRING = "__java_string";
	String JAVA_CHARACTER = "__java_character";

	public JavaCompareSourceViewerConfiguration(TextDecorationsProvider prov, IColorManager colorManager, IPreferenceStore preferenceStore,
			ITextEditor editor, String partitioning) {
		// Editor and partitioning go straight to the JDT base class; JavaMergeViewer passes null
		// for both.
		super(colorManager, preferenceStore, editor, partitioning);
		this.prov = prov;
	}

	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new JavaPresentationReconciler();
		// The reconciler must read the same partitioning the document was split with, or content
		// types will not line up with the registrations below.
		reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

		// A new reconciler and new repairers are built on every call, so repeated configuration
		// does not share scanner state between reconcilers.
		DecoratingDamagerRepairer dr = new DecoratingDamagerRepairer(prov, getCodeScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		dr = new DecoratingDamagerRepairer(prov, getJavaDocScanner());
		reconciler.setDamager(dr, JAVA_DOC);
		reconciler.setRepairer(dr, JAVA_DOC);

		dr = new DecoratingDamagerRepairer(prov, getMultilineCommentScanner());
		reconciler.setDamager(dr, JAVA_MULTI_LINE_COMMENT);
		reconciler.setRepairer(dr, JAVA_MULTI_LINE_COMMENT);

		dr = new DecoratingDamagerRepairer(prov, getSinglelineCommentScanner());
		reconciler.setDamager(dr, JAVA_SINGLE_LINE_COMMENT);
		reconciler.setRepairer(dr, JAVA_SINGLE_LINE_COMMENT);

		dr = new DecoratingDamagerRepairer(prov, getStringScanner());
		reconciler.setDamager(dr, JAVA_STRING);
		reconciler.setRepairer(dr, JAVA_STRING);


		// Character literals reuse the string scanner, but with their own
		// DecoratingDamagerRepairer instance.
		dr = new DecoratingDamagerRepairer(prov, getStringScanner());
		reconciler.setDamager(dr, JAVA_CHARACTER);
		reconciler.setRepairer(dr, JAVA_CHARACTER);

		return reconciler;

	}

}
