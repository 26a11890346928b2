/*
 * Supplies each table cell's text and image by looking up the TableColumnDescription at the cell's
 * column index in the shared TableDescription. For an image it asks the column first, then turns
 * the column's image descriptor into an image through a cache that is created on first use and
 * disposed with this provider.
 */
package com.lanrivia.assist.eclipse.core.ui.table;

import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageCache;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
    private TableDescription tableDescription;
    private ImageCache _imageCache;

    public TableLabelProvider(TableDescription tableDescription) {
        this.tableDescription = tableDescription;
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        TableColumnDescription cd = tableDescription.getTableColumnDescription(columnIndex);
        // Give the TableColumnDescription a chance to provide the actual image.
        Image image = cd.getImage(element);
        if (image != null) return image;
        // If no image is returned, then the TableColumnDescription provides an image descriptor.
        if(_imageCache == null) _imageCache = new ImageCache();
        // The cache is created only when some column returns no image directly.
        return _imageCache.getImage( cd.getImageDescriptor(element) );
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        return tableDescription.getTableColumnDescription(columnIndex).getText(element);
    }

    @Override
    public void dispose(){
        // Images built through the cache are released here, and only if the cache was ever
        // created.
        if(_imageCache != null) _imageCache.dispose();
        super.dispose();
    }

}
