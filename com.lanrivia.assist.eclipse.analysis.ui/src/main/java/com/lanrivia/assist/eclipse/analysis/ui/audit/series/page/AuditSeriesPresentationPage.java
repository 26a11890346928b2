/*
 * Declares what an audit series editor page exposes: the presentation, editor and audit series it
 * is bound to, plus createPage to build its widgets, update to refresh them and dispose.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.series.page;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeriesPresentation;
import com.lanrivia.assist.eclipse.analysis.ui.audit.series.editor.AuditSeriesEditor;

import org.eclipse.swt.widgets.Composite;

public interface AuditSeriesPresentationPage
{
	public AuditSeriesPresentation getPresentation();
	public void setPresentation(AuditSeriesPresentation presentation);

	public AuditSeriesEditor getEditor();
	public void setEditor(AuditSeriesEditor editor);

	public AuditSeries getAuditSeries();
	public void setAuditSeries(AuditSeries auditSeries);

	public void update();

	public void dispose();

	public void createPage(Composite parent);
}
