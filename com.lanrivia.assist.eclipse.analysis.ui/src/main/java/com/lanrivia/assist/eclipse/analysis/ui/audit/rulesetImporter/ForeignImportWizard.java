/*
 * A wizard of three pages sharing one Importer: the first two pages gather the files to read and
 * the set's name, and the last shows what the import produced. A page-changing listener on the
 * wizard dialog runs the import in the container, with progress, each time the results page is
 * about to be shown, and it vetoes the page change when the import fails. Finish adds the
 * importer's rule set to the list the wizard was given.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.rulesetImporter;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;
import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.Importer;
import com.lanrivia.eclipse.debug.Logger;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Converts rule sets of other audit tools into a new audit rule set: the files to read, the name
 * of the new set, then the results of the import, which is run when the results page is entered.
 */
public class ForeignImportWizard extends Wizard
{
	private final AnalysisItemSetList auditRuleSets;
	/**
	 * The one importer all three pages and the wizard share; the pages fill it in and the wizard
	 * runs it.
	 */
	private final Importer importer = new Importer();
	private ImportResultsWizardPage resultsPage;

	public ForeignImportWizard(AnalysisItemSetList auditRuleSets)
	{
		this.auditRuleSets = auditRuleSets;
		setWindowTitle("Convert Rule Sets");
		// Lets the container show a progress bar while the import runs in performImport.
		setNeedsProgressMonitor(true);
	}

	public void addPages()
	{
		addPage(new SelectFilesWizardPage(importer));
		addPage(new RuleSetInformationPage(importer));
		resultsPage = new ImportResultsWizardPage(importer);
		addPage(resultsPage);
	}

	public void setContainer(IWizardContainer container)
	{
		super.setContainer(container);
		// Only a WizardDialog offers page-changing listeners; in any other container no listener
		// is added and the import is not run from here.
		if (container instanceof WizardDialog)
		{
			((WizardDialog) container).addPageChangingListener(new IPageChangingListener()
			{
				public void handlePageChanging(PageChangingEvent event)
				{
					// Runs on every move to the results page, so going back and then forward again
					// repeats the import.
					if (event.getTargetPage() == resultsPage)
						event.doit = performImport();
				}
			});
		}
	}

	private boolean performImport()
	{
		try
		{
			// Fork true runs the import outside the UI thread; cancelable false gives the user no
			// way to stop it.
			getContainer().run(true, false, new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor) throws InvocationTargetException
				{
					try
					{
						importer.performImport(monitor);
					}
					catch (Exception exception)
					{
						// Any exception from the import is wrapped, since run may only throw
						// InvocationTargetException.
						throw new InvocationTargetException(exception);
					}
				}
			});
			return true;
		}
		catch (Exception exception)
		{
			Logger.log("Could not convert the rule sets", exception);
			// The wrapped cause carries the importer's own message; any other exception, such as
			// an interruption, is shown as it is.
			Throwable cause = exception instanceof InvocationTargetException ? exception.getCause() : exception;
			((WizardPage) getContainer().getCurrentPage()).setErrorMessage("Could not convert the rule sets: " + cause.getMessage());
			return false;
		}
	}

	public boolean performFinish()
	{
		AuditRuleSet ruleSet = importer.getRuleset();
		// With no rule set, finish is refused and the dialog stays open.
		if (ruleSet == null)
			return false;
		auditRuleSets.addAnalysisItemSet(ruleSet);
		return true;
	}
}
