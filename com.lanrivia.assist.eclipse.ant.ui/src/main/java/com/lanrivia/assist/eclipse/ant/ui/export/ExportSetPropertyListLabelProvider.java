package com.lanrivia.assist.eclipse.ant.ui.export;

import com.lanrivia.assist.eclipse.ant.data.ExportSetContext;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the property names of an export set context: the name, then its value, or the given
 * label where the property has no value.
 */
public class ExportSetPropertyListLabelProvider extends LabelProvider implements ITableLabelProvider
{
   private final ExportSetContext _context;
   private final String _nullValueLabel;

   public ExportSetPropertyListLabelProvider(ExportSetContext context, String nullValueLabel)
   {
      _context = context;
      _nullValueLabel = nullValueLabel;
   }

   public Image getColumnImage(Object element, int columnIndex)
   {
      return null;
   }

   public String getColumnText(Object element, int columnIndex)
   {
      String name = (String) element;
      if (columnIndex == 0)
         return name;
      String value = (_context != null) ? _context.getValue(name) : null;
      return (value != null) ? value : _nullValueLabel;
   }
}
