package com.lanrivia.assist.eclipse.junit.editor.core;

import com.lanrivia.assist.eclipse.junit.editor.view.CodeProTestsEditor;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.viewsupport.IProblemChangedListener;
import org.eclipse.jdt.ui.ProblemsLabelDecorator;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;

/**
 * Adds problem markers on the Java icon
 * 
 * This class is responsible for adding the decorated problem markers on top
 * of the Java icon. This is needed so that the CodeProTestsEditor will
 * display the correct icon when there are errors and/or warnings present in
 * the java file.
 */
@SuppressWarnings("deprecation")
public class CodeProTestsEditorImageUpdater implements IProblemChangedListener {

    /**
     * The CodeProTestsEditor associated with this Java file. Required for
     * using an image that was created specific to this editor.
     */
    private CodeProTestsEditor codeProTestsEditor;

    /**
     * A set of decorators that adds problem markers with our image.
     */
    private ProblemsLabelDecorator labelDecorator;

    /**
     * The base Java image - it is required for the labelDecorator to work.
     */
    private Image baseImage;

    /**
     * Constructs a new CodeProTestsEditorImageUpdater with a
     * CodeProTestsEditor used for locating the base image (the Java icon) and
     * a set of decorators that are used for adding the problem markers (i.e.,
     * errors/warnings) to the Java image.
     */
    public CodeProTestsEditorImageUpdater(
    		final CodeProTestsEditor codeProTestsEditor) {
        // The editor must not be null, and Assert fails otherwise.
        Assert.isNotNull(codeProTestsEditor);
        this.codeProTestsEditor = codeProTestsEditor;
        // The base image is taken once, when this object is built. If it is disposed later,
        // updates are skipped.
        this.baseImage = codeProTestsEditor.getTitleImage();
        labelDecorator = new ProblemsLabelDecorator();
        // Registers with the JDT problem marker manager. dispose removes the registration.
        JavaPlugin.getDefault().getProblemMarkerManager()
        .addListener(this);
    }

    /**
     * Determines whether the resources we are interested in have changed.
     * @see org.eclipse.jdt.internal.ui.viewsupport.IProblemChangedListener#problemsChanged(org.eclipse.core.resources.IResource[],
     *         boolean)
     */
    public void problemsChanged(final IResource[] changedResources,
    		final boolean isMarkerChange) {
        // Only marker change events are handled, and an editor that has no input yet is ignored.
        if (!isMarkerChange || codeProTestsEditor.getEditorInput() == null) {
            return;
        }
        IEditorInput input = codeProTestsEditor.getEditorInput();
        // An input that does not adapt to IJavaElement has no resource to match, so no update is
        // made.
        IJavaElement element = (IJavaElement) input.getAdapter(IJavaElement.class);
        if (element == null) {
            return;
        }
        IResource resource = element.getResource();
        for (int i = 0; i < changedResources.length; ++i) {
            // There is no break, so a resource listed twice in the array triggers two updates.
            if (changedResources[i].equals(resource)) {
                updateEditorImage(element);
            }
        }
    }

    /** Updates the CodeProTestsEditor's problem markers(s) */
    private void updateEditorImage(final IJavaElement element) {
        // A null or disposed base image cannot be decorated, so the title image is left unchanged.
        if (baseImage == null || baseImage.isDisposed()) {
            return;
        }
        Image newImage = labelDecorator.decorateImage(baseImage, element);
        postImageChange(newImage);
    }

    /** Displays the decorated image */
    private void postImageChange(final Image newImage) {
        Shell shell;
        if (codeProTestsEditor != null
                && codeProTestsEditor.getEditorSite() != null
                && codeProTestsEditor.getEditorSite().getShell() != null) {
            shell = codeProTestsEditor.getEditorSite().getShell();
        } else {
            shell = null;
        }
        if (shell != null && !shell.isDisposed()) {
            // syncExec runs the update on the UI thread and blocks the caller until the title
            // image is set. This is needed because problem events can arrive on other threads.
            shell.getDisplay().syncExec(new Runnable() {
                public void run() {
                    codeProTestsEditor.setDecoratedTitleImage(newImage);
                }
            });
        }
    }

    /** Disposes of the ProblemsLabelDecorator */
    public void dispose() {
        labelDecorator.dispose();
        JavaPlugin.getDefault().getProblemMarkerManager()
                .removeListener(this);
    }

}
