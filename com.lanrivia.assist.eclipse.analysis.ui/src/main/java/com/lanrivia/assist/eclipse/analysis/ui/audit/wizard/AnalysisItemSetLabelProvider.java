/*
 * Supplies the text, styled text and icons for a JFace tree of analysis item groups and items.
 * getStyledText builds on getText and appends a bracketed adjusted violation count in the
 * qualifier style, but only for groups and audit rules. For a group, the count covers the items
 * returned by getAllAnalysisItems. getImage gives groups no icon and audit rules an icon chosen by
 * severity, and otherwise defers to LabelProvider.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.wizard;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroup;
import com.lanrivia.assist.eclipse.analysis.ui.CodeProAnalysisUIPlugin;
import com.lanrivia.assist.eclipse.analysis.ui.audit.util.AuditViolationsCounter;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * A tree item label provider that shows group and rule names together with
 * their violation counts.
 */
public class AnalysisItemSetLabelProvider extends LabelProvider
    implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

  /** {@inheritDoc} */
  public StyledString getStyledText( Object element ) {
    if( element instanceof AnalysisItemGroup ) {
      AnalysisItemGroup group = (AnalysisItemGroup)element;

      // The trailing space keeps the name apart from the count, which is appended as a separate
      // qualifier-styled segment so the viewer can render it differently.
      StyledString str = new StyledString( getText( element ) + " " ); //$NON-NLS-1$
      str.append( getViolationCount( group.getAllAnalysisItems() ), StyledString.QUALIFIER_STYLER );

      return str;
    }
    else if( element instanceof AuditRule ) {
      AuditRule rule = (AuditRule)element;

      StyledString str = new StyledString( getText( element ) + " " ); //$NON-NLS-1$
      str.append( getViolationCount( rule ), StyledString.QUALIFIER_STYLER );

      return str;
    }

    // Any element that is neither a group nor an audit rule gets its plain name with no count,
    // including analysis items that are not audit rules.
    return new StyledString( getText( element ) );
  }

  /** {@inheritDoc} */
  public String getText( Object element ) {
    if( element instanceof AnalysisItemGroup ) {
      AnalysisItemGroup group = (AnalysisItemGroup)element;
      return group.getName();
    }
    else if( element instanceof AnalysisItem ) {
      AnalysisItem item = (AnalysisItem)element;
      return item.getName();
    }

    // Falls back to LabelProvider, which uses the element's toString.
    return super.getText( element );
  }

  /** {@inheritDoc} */
  public Image getImage( Object element ) {
    if( element instanceof AnalysisItemGroup ) {
      // Groups return null here instead of deferring to the superclass, so they show no icon at
      // all.
      return null;
    }
    else if( element instanceof AuditRule ) {
      AuditRule rule = (AuditRule)element;
      return CodeProAnalysisUIPlugin.getRuleImage( rule.getSeverity() );
    }

    return super.getImage( element );
  }

  /** Returns the bracketed adjusted violation count of a rule. */
  private String getViolationCount( AuditRule rule ) {
    int count = AuditViolationsCounter.getAdjustedViolationCount( rule, false );
    // The count is pluralised by StringUtilities against the word "rule" and wrapped in square
    // brackets; the rule-array overload below formats its total the same way.
    return "[" + StringUtilities.printPlural( count, "rule" ) + "]"; //$NON-NLS-1$ //$NON-NLS-2$
  }

  /** Returns the bracketed adjusted violation count of a set of rules. */
  private String getViolationCount( AnalysisItem[] rules ) {
    int count = AuditViolationsCounter.getAdjustedViolationCount( rules, false );
    return "[" + StringUtilities.printPlural( count, "rule" ) + "]"; //$NON-NLS-1$ //$NON-NLS-2$
  }
}
