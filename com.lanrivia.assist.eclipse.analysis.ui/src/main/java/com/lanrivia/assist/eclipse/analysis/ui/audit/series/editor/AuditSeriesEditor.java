/*
 * Opens a StoredItemEditorInput whose data is an AuditSeries and edits a working copy of that
 * series, with one tab per presentation that yields a page. The pages report their changes through
 * markDirty, which can refresh every page and turns on the dirty flag once. doSave commits the
 * working copy to the series and has the stored item save its data. init must accept the input
 * before createPages runs, since the pages are built from the working copy that init creates.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.series.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeriesPresentation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeriesPresentationDescriptor;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;
import com.lanrivia.assist.eclipse.analysis.ui.audit.series.page.AuditSeriesPresentationPage;
import com.lanrivia.assist.eclipse.analysis.ui.general.util.StoredItemEditorInput;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * The editor of a stored audit series: one page per presentation of the series, each made by the
 * class named in the "page" attribute of the presentation's contribution. The pages work on a
 * working copy of the series, which saving commits and writes back to the storage.
 */
public class AuditSeriesEditor extends MultiPageEditorPart
{
	private StoredItem storedItem;
	/**
	 * Every page shares this copy, and getAuditSeries returns it rather than the stored series.
	 */
	private AuditSeries.WorkingCopy workingCopy;
	/**
	 * Holds only the pages that were built, in tab order, so update and dispose reach exactly
	 * those.
	 */
	private ArrayList pages = new ArrayList();
	/**
	 * The editor's own flag, since the pages are plain composites and not nested editors whose
	 * state the superclass could check.
	 */
	private boolean dirty;

	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		// Other inputs are rejected before any field is set.
		if (!(input instanceof StoredItemEditorInput))
			throw new PartInitException("Not a stored audit series: " + input.getName());
		storedItem = ((StoredItemEditorInput) input).getStoredItem();
		Object data = storedItem.getData();
		if (!(data instanceof AuditSeries))
			throw new PartInitException("Could not read the audit series " + storedItem.getName());
		// Edits go to the copy until doSave commits them to the series.
		workingCopy = ((AuditSeries) data).createWorkingCopy();
		// A series created in the storage view has no presentations yet: it gets every registered one.
		if (workingCopy.getPresentations().length == 0)
		{
			AuditSeriesPresentationDescriptor[] descriptors = AuditManager.getInstance().getAuditSeriesPresentationDescriptors();
			for (int i = 0; i < descriptors.length; i++)
				workingCopy.addPresentation(descriptors[i].createPresentation());
		}
		// super.init comes after the checks, so the part is only set up with an input known to
		// hold a series.
		super.init(site, input);
		setPartName(input.getName());
	}

	public AuditSeries getAuditSeries()
	{
		return workingCopy;
	}

	protected void createPages()
	{
		AuditSeriesPresentation[] presentations = workingCopy.getPresentations();
		for (int i = 0; i < presentations.length; i++)
		{
			AuditSeriesPresentationPage page = createPresentationPage(presentations[i]);
			// A presentation with no page gets no tab, so tab indices and presentation indices can
			// differ.
			if (page == null)
				continue;
			Composite composite = new Composite(getContainer(), SWT.NONE);
			composite.setLayout(new GridLayout());
			// The editor, presentation and series are set before createPage, so the page has them
			// while it builds its controls.
			page.setEditor(this);
			page.setPresentation(presentations[i]);
			page.setAuditSeries(workingCopy);
			page.createPage(composite);
			int index = addPage(composite);
			setPageText(index, presentations[i].getName());
			pages.add(page);
		}
	}

	private AuditSeriesPresentationPage createPresentationPage(AuditSeriesPresentation presentation)
	{
		IConfigurationElement element = presentation.getDescriptor().getConfigurationElement();
		// A page needs both a contribution element and a page class name; without either the
		// presentation gets no page.
		if (element == null || presentation.getDescriptor().getPageClassName() == null)
			return null;
		try
		{
			// The extension registry creates an instance of the class named in the element's
			// "page" attribute.
			return (AuditSeriesPresentationPage) element.createExecutableExtension("page");
		}
		catch (Exception exception)
		{
			// The failure is logged and the presentation simply has no tab.
			Logger.log("Could not create the page of the presentation " + presentation.getName(), exception);
			return null;
		}
	}

	/**
	 * Record that the series was changed, and update all pages if the change affects their content.
	 */
	public void markDirty(boolean updatePages)
	{
		// Pages are refreshed before the dirty state is reported.
		if (updatePages)
		{
			for (int i = 0; i < pages.size(); i++)
				((AuditSeriesPresentationPage) pages.get(i)).update();
		}
		// PROP_DIRTY fires only on the first change after opening or saving, not on each later
		// one.
		if (!dirty)
		{
			dirty = true;
			firePropertyChange(PROP_DIRTY);
		}
	}

	public boolean isDirty()
	{
		// The superclass checks nested editors; the pages here are not editors, so the flag is
		// what counts.
		return dirty || super.isDirty();
	}

	public void doSave(IProgressMonitor monitor)
	{
		// Committing comes first, so the data the stored item saves already holds the edits.
		workingCopy.commitChanges();
		storedItem.saveData();
		dirty = false;
		// The dirty flag is cleared and the change reported, so the workbench updates the editor's
		// title and save actions.
		firePropertyChange(PROP_DIRTY);
	}

	public void doSaveAs()
	{
	}

	public boolean isSaveAsAllowed()
	{
		// Save As is never offered, so doSaveAs is not called.
		return false;
	}

	public void dispose()
	{
		// The pages are disposed before super.dispose disposes the controls that hold them.
		for (int i = 0; i < pages.size(); i++)
			((AuditSeriesPresentationPage) pages.get(i)).dispose();
		super.dispose();
	}
}
