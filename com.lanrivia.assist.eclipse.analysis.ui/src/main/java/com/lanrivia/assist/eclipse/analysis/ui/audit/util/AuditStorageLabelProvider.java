/*
 * Picks the icon for storage locations and the audit objects kept in them, using a chain of
 * instanceof checks in which the first match wins. Live and stored forms of violation sets, series
 * and rule sets share one icon each. Any other element gets null, meaning no image.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.storage.StoredAuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.audit.storage.StoredAuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.storage.StoredAuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.general.storage.LocalStorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.ProjectStorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.UserStorageLocation;
import com.lanrivia.assist.eclipse.analysis.ui.CodeProAnalysisUIPlugin;
import com.lanrivia.assist.eclipse.analysis.ui.general.util.StorageLabelProvider;

import org.eclipse.swt.graphics.Image;

/**
 * Label provider for storage locations and audit objects kept in them.
 */
public class AuditStorageLabelProvider extends StorageLabelProvider
{
	public AuditStorageLabelProvider()
	{
		super();
	}

	/** 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element)
	{
		// Location types are tested before audit objects, so an element matching more than one
		// test gets the image of the earliest one.
		if (element instanceof LocalStorageLocation)
			return CodeProAnalysisUIPlugin.getWorkspaceImage();
		
		if (element instanceof UserStorageLocation)
			return CodeProAnalysisUIPlugin.getUserImage();
			
		if (element instanceof ProjectStorageLocation)
			return CodeProAnalysisUIPlugin.getProjectImage();
			
		if (element instanceof AuditViolationSet || element instanceof StoredAuditViolationSet)
			return CodeProAnalysisUIPlugin.getAuditResultImage();
			
		if (element instanceof AuditSeries || element instanceof StoredAuditSeries)
			return CodeProAnalysisUIPlugin.getAuditSeriesImage();
			
		// Rule sets borrow the rule image at low severity with both flags false, so they look like
		// a plain low-severity rule.
		if (element instanceof AuditRuleSet || element instanceof StoredAuditRuleSet)
			return CodeProAnalysisUIPlugin.getRuleImage(AuditRule.LOW_SEVERITY, false, false);
									
		// Unknown elements, including null, fail every instanceof test and end up here.
		return null;
	}
}
