/*
 * Labels each analysis item set in a table. Unmodifiable sets get a lock icon, and inactive sets
 * are drawn in the system's inactive-title color. The set equal to the list's default set is shown
 * in bold, and the styled text adds a bracketed count after the name. Every element is cast to
 * AnalysisItemSet, and getFont reads the viewer's input as an AnalysisItemSetList, so the viewer
 * must be given that kind of input. The bold font is built lazily from the table's own font on the
 * first getFont call and belongs to this provider until dispose releases it.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.preferences;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;
import com.lanrivia.assist.eclipse.analysis.ui.CodeProAnalysisUI;
import com.lanrivia.assist.eclipse.analysis.ui.audit.util.AuditViolationsCounter;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;

//////////////////////////////////////////////////////////////////////////////
/**
 * This class is the label provider for the analysis item set table.
 */
public class AnalysisItemSetLabelProvider extends LabelProvider 
																									implements IColorProvider, 
																														 IFontProvider, 
																														 DelegatingStyledCellLabelProvider.IStyledLabelProvider
{
//////////////////////////////////////////////////////////////////////////////
/**
 * The table viewer whose items are labeled.
 */
	private TableViewer tableViewer;

//////////////////////////////////////////////////////////////////////////////
/**
 * The font that is used for the default item in the table.
 */
	private Font defaultFont;

//////////////////////////////////////////////////////////////////////////////
/**
 * The name of the items that are being selected.
 */
	private String nameOfItem;

//////////////////////////////////////////////////////////////////////////////
/**
 * Creates a new AnalysisItemSetLabelProvider.
 * 
 * @param newTableViewer 
 * 			The table viewer whose items are labeled.
 * @param newNameOfItem 
 * 			The name of the items that are being selected.
 */
	public AnalysisItemSetLabelProvider(final TableViewer newTableViewer, 
																				final String newNameOfItem) 
	{
		super();
		// The viewer is kept so that colors, fonts and the input list can be looked up from its
		// table later.
		tableViewer = newTableViewer;
		nameOfItem = newNameOfItem;
	}

//////////////////////////////////////////////////////////////////////////////
/**
 * {@inheritDoc}
 */
	public Image getImage (Object element) {
		Image image;
		AnalysisItemSet auditRuleSet = (AnalysisItemSet) element;
		// Locked sets get the lock image; modifiable sets fall back to LabelProvider's image.
		if (!auditRuleSet.isModifiable()) {
			image = CodeProAnalysisUI.getImage("misc/locked.gif");
		} else {
			image = super.getImage(element);
		}
		return image;
	}
	
//////////////////////////////////////////////////////////////////////////////
/**
 * {@inheritDoc}
 */
	public String getText (Object element) {
		AnalysisItemSet auditRuleSet = (AnalysisItemSet) element;
		return auditRuleSet.getName();
	}
	
//////////////////////////////////////////////////////////////////////////////
/**
 * {@inheritDoc}
 */
	public Color getForeground (Object element) {
		Color foreground = null;
		AnalysisItemSet auditRuleSet = (AnalysisItemSet) element;
		// Only inactive sets get a color; returning null leaves active sets in the table's default
		// foreground.
		if (!auditRuleSet.isActive()) {
			foreground = tableViewer.getTable().getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND);
		}
		return foreground;
	}
	
//////////////////////////////////////////////////////////////////////////////
/**
 * {@inheritDoc}
 */
	public Color getBackground(Object element) {
		return null;
	}
	
//////////////////////////////////////////////////////////////////////////////
/**
 * {@inheritDoc}
 */
	public Font getFont (Object element) {
		// Created once and reused. It copies the name and height of the table font's first
		// FontData entry and switches the style to bold.
		if (defaultFont == null) {
			FontData fontData = tableViewer.getTable().getFont().getFontData()[0];
			defaultFont = new Font(tableViewer.getTable().getDisplay(), fontData.getName(), fontData.getHeight(), SWT.BOLD);
		}
		AnalysisItemSetList auditRuleSetList = (AnalysisItemSetList) tableViewer.getInput();
		AnalysisItemSet auditRuleSet = (AnalysisItemSet) element;
		// A set is bold only when it equals the list's default set; null keeps the table font for
		// every other row.
		return (auditRuleSet.equals(auditRuleSetList.getDefaultAnalysisItemSet()))?defaultFont:null;
	}
	
//////////////////////////////////////////////////////////////////////////////
/**
 * {@inheritDoc}
 */
	public StyledString getStyledText (Object element) {
		AnalysisItemSet auditRuleSet = (AnalysisItemSet) element;
		StyledString styledText = new StyledString(getText(element));
		int enabledCount;
		
		// Audit rule sets show the adjusted violation count from AuditViolationsCounter, called
		// with true. Other sets show their plain enabled-item count.
		if (auditRuleSet instanceof AuditRuleSet) {
			enabledCount = AuditViolationsCounter.getAdjustedViolationCount((AuditRuleSet) auditRuleSet, true);
		} else {
			enabledCount = auditRuleSet.getAnalysisItemEnabledCount();
		}
		
		// A single space separates the name from the bracketed count, which is drawn in the
		// qualifier style. The count is pluralized with nameOfItem, the noun given to the
		// constructor.
		styledText.append(' ');
		styledText.append("[" + StringUtilities.printPlural(enabledCount,
																												nameOfItem) + "]",
											StyledString.QUALIFIER_STYLER);
		return styledText;
	}
	
//////////////////////////////////////////////////////////////////////////////
/**
 * {@inheritDoc}
 */
	public void dispose() {
		// The font was created here, so it must be disposed here. Setting it to null lets a later
		// getFont build a new font instead of returning one that is already disposed.
		if (defaultFont != null) {
			defaultFont.dispose();
			defaultFont = null;
		}
		super.dispose();
	}

}
