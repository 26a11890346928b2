/*
 * A TextMergeViewer for Java that keeps pane colors in step with the JDT preference store and
 * gives each of its two source viewers a lazily built JavaCompareSourceViewerConfiguration. Each
 * configuration draws decorations from the source viewer on its own side. A listener registered on
 * first access to the preference store updates colors and forwards presentation-affecting events
 * to the configurations; handleDispose removes it. setInput reconfigures existing source viewers
 * when the input is an SCCompareEditorInput that resolves to a Java project. A Java partitioner
 * and a JavaDiffListBuilder are also supplied to the base viewer.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.ResourceNode;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.ui.text.IJavaColorConstants;
import org.eclipse.jdt.ui.text.JavaSourceViewerConfiguration;
import org.eclipse.jdt.ui.text.JavaTextTools;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.AbstractTextEditor;

@SuppressWarnings("restriction")
public class JavaMergeViewer extends TextMergeViewer {

	/**
	 * Cached by getPreferenceStore; it is null until the first call and again after dispose.
	 */
	private IPreferenceStore fPreferenceStore;
	private IPropertyChangeListener fPreferenceChangeListener;

	/**
	 * True while the background follows the system default; the color setters then receive null so
	 * the defaults apply.
	 */
	private boolean fUseSystemColors;
	/**
	 * Filled in by configureTextViewer in configuration order, and setInput uses a viewer's
	 * position in this list as its configuration index.
	 */
	private ArrayList fSourceViewers; // of Viewer
	/**
	 * Exactly two slots, indexed 0 and 1, one per side; each is created on demand by
	 * getSourceViewerConfiguration.
	 */
	private JavaSourceViewerConfiguration[] fSourceViewerConfigurations; // of
																		 // SourceViewerConfiguration

	public JavaMergeViewer(Composite parent, int styles, CompareConfiguration compareConfiguration, SideBySideProvider sideBySideProvider) {
		super(parent, styles | SWT.LEFT_TO_RIGHT, compareConfiguration, sideBySideProvider);
		// This call is what assigns fPreferenceStore and registers the listener; the createColor
		// calls below read the field directly, so it must come first.
		fUseSystemColors = getPreferenceStore().getBoolean(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT);
		if (!fUseSystemColors) {
			// createColor returns null when the key is absent, and setBackgroundColor then gets
			// null.
			RGB bg = createColor(fPreferenceStore, AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND);
			setBackgroundColor(bg);

			RGB fg = createColor(fPreferenceStore, IJavaColorConstants.JAVA_DEFAULT);
			setForegroundColor(fg);
		}
	}


	private IPreferenceStore getPreferenceStore() {
		if (fPreferenceStore == null) {
			// Runs only once per viewer life, so the listener is added a single time; it is added
			// only if the plugin returns a store.
			fPreferenceStore = JavaPlugin.getDefault().getPreferenceStore();
			if (fPreferenceStore != null) {
				fPreferenceChangeListener = new IPropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent event) {
						handlePropertyChange(event);
					}
				};
				fPreferenceStore.addPropertyChangeListener(fPreferenceChangeListener);
			}
		}
		return fPreferenceStore;
	}

	@Override
	protected void handleDispose(DisposeEvent event) {
		// The listener is detached from the shared JDT store so that it stops calling back into a
		// disposed viewer.
		if (fPreferenceStore != null && fPreferenceChangeListener != null) {
			fPreferenceStore.removePropertyChangeListener(fPreferenceChangeListener);
			fPreferenceChangeListener = null;
		}
		fPreferenceStore = null;
		fSourceViewers = null;
		super.handleDispose(event);
	}

	/**
	 * Resolves the Java project from the first side that is a ResourceNode, checked left, then
	 * right, then ancestor. It returns null for a null input, no ResourceNode, a null resource, or
	 * a resource that JavaCore.create cannot turn into a Java element.
	 */
	public IJavaProject getJavaProject(ICompareInput input) {

		if (input == null) {
			return null;
		}

		ITypedElement te;
		ResourceNode rp = null;

		te = input.getLeft();
		if (te instanceof ResourceNode) {
			rp = (ResourceNode) te;
		}

		if (rp == null) {
			te = input.getRight();
			if (te instanceof ResourceNode) {
				rp = (ResourceNode) te;
			}
		}

		if (rp == null) {
			te = input.getAncestor();
			if (te instanceof ResourceNode) {
				rp = (ResourceNode) te;
			}
		}

		if (rp != null) {
			IResource resource = rp.getResource();
			if (resource != null) {
				IJavaElement element = JavaCore.create(resource);
				if (element != null) {
					return element.getJavaProject();
				}
			}
		}

		return null;
	}

	@Override
	public void setInput(Object input) {

		// Only SCCompareEditorInput triggers reconfiguration. Each tracked viewer is unconfigured
		// before it is configured again with the cached configuration for its index. All of this
		// runs before the superclass receives the input.
		if (input instanceof SCCompareEditorInput) {
			IJavaProject project = getJavaProject((ICompareInput) input);
			if (project != null) {
				if (fSourceViewers != null) {
					Iterator iterator = fSourceViewers.iterator();
					int index = 0;
					while (iterator.hasNext()) {
						SourceViewer sourceViewer = (SourceViewer) iterator.next();
						sourceViewer.unconfigure();
						sourceViewer.configure(getSourceViewerConfiguration(index));
						index++;
					}
				}

			}
		}

		super.setInput(input);
	}

	/**
	 * Handles three color keys, each only when system colors are off, except the system-default
	 * toggle itself. It then lets the configurations react to any key.
	 */
	private void handlePropertyChange(PropertyChangeEvent event) {
		String key = event.getProperty();
		if (key.equals(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND)) {
			if (!fUseSystemColors) {
				RGB bg = createColor(fPreferenceStore, AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND);
				setBackgroundColor(bg);
			}
		} else if (key.equals(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT)) {
			// Switching to system colors clears both colors with null; switching back re-reads
			// background and default Java foreground from the store.
			fUseSystemColors = fPreferenceStore.getBoolean(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT);
			if (fUseSystemColors) {
				setBackgroundColor(null);
				setForegroundColor(null);
			} else {
				RGB bg = createColor(fPreferenceStore, AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND);
				setBackgroundColor(bg);
				RGB fg = createColor(fPreferenceStore, IJavaColorConstants.JAVA_DEFAULT);
				setForegroundColor(fg);
			}
		} else if (key.equals(IJavaColorConstants.JAVA_DEFAULT)) {
			if (!fUseSystemColors) {
				RGB fg = createColor(fPreferenceStore, IJavaColorConstants.JAVA_DEFAULT);
				setForegroundColor(fg);
			}
		}

		// For each configuration created so far, it applies the event when the configuration
		// reports that the event affects text presentation, then invalidates the presentation so
		// the panes redraw with the new styles.
		for (int i = 0; i < 2; i++) {
			if (fSourceViewerConfigurations[i] != null) {
				if (fSourceViewerConfigurations[i].affectsTextPresentation(event)) {
					fSourceViewerConfigurations[i].handlePropertyChangeEvent(event);
					invalidateTextPresentation();
				}
			}
		}
	}

	/**
	 * Returns null for an unknown key, the default color when the value was never overridden, and
	 * the stored color otherwise.
	 */
	private static RGB createColor(IPreferenceStore store, String key) {
		if (!store.contains(key)) {
			return null;
		}
		if (store.isDefault(key)) {
			return PreferenceConverter.getDefaultColor(store, key);
		}
		return PreferenceConverter.getColor(store, key);
	}

	@Override
	public String getTitle() {
		return "Java compare";
	}

	@Override
	protected DiffListBuilder createDiffListBuilder(SourceViewerInput[] inputs, SideBySideProvider sideBySideProvider) {
		DiffListBuilder hui = new JavaDiffListBuilder(sideBySideProvider);
		configureDiffListBuilder(hui, inputs);
		return hui;
	}

	@Override
	protected IDocumentPartitioner getDocumentPartitioner() {
		return JavaCompareUtilities.createJavaPartitioner();
	}

	@Override
	protected void configureTextViewer(TextViewer textViewer, final int index) {
		// Only SourceViewers are tracked and configured; any other TextViewer is left as the base
		// class set it up.
		if (textViewer instanceof SourceViewer) {
			if (fSourceViewers == null) {
				fSourceViewers = new ArrayList<SourceViewer>();
			}
			fSourceViewers.add(textViewer);

			JavaTextTools tools = JavaCompareUtilities.getJavaTextTools();
			// Configuration is skipped when no JavaTextTools are available, but the viewer is
			// still added to fSourceViewers.
			if (tools != null) {
				((SourceViewer) textViewer).configure(getSourceViewerConfiguration(index));
			}
		}
	}

	/**
	 * Lazily builds and caches the configuration for side i, which must be 0 or 1 to fit the
	 * two-slot array.
	 */
	private JavaSourceViewerConfiguration getSourceViewerConfiguration(final int i) {
		if (fSourceViewerConfigurations == null) {
			fSourceViewerConfigurations = new JavaSourceViewerConfiguration[2];
		}
		if (fSourceViewerConfigurations[i] == null) {
			JavaTextTools tools = JavaCompareUtilities.getJavaTextTools();
			// The provider looks up the side's source viewer on every call rather than capturing
			// it, so decorations always come from the viewer currently at index i.
			TextDecorationsProvider tdp = new TextDecorationsProvider() {
				@Override
				public TextDecorations getTextDecorations() {
					return getSourceViewer(i).getTextDecorations();
				}
			};

			// Editor and partitioning are passed as null.
			fSourceViewerConfigurations[i] = new JavaCompareSourceViewerConfiguration(tdp, tools.getColorManager(), getPreferenceStore(), null, null);
		}
		return fSourceViewerConfigurations[i];
	}


	@Override
	public ISelection getSelection(int index) {
		// Delegates directly to the source viewer at that index.
		return getSourceViewer(index).getSelection();
	}

}
