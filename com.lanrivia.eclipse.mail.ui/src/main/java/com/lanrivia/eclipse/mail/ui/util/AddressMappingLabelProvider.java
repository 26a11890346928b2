/*
 * Renders AddressMapping elements in JFace viewers as the author name followed by the address in
 * parentheses, or the bare address when the author is null or empty; other elements use the
 * default label.
 */
package com.lanrivia.eclipse.mail.ui.util;

import com.lanrivia.eclipse.mail.core.AddressMapping;

import org.eclipse.jface.viewers.LabelProvider;

public class AddressMappingLabelProvider extends LabelProvider {

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(Object)
	 */
	public String getText(Object element) {
		if (element instanceof AddressMapping) {
			AddressMapping mapping = (AddressMapping) element;
			String author = mapping.getAuthorName();
			String address = mapping.getAddress();
			if (author == null || author.length() == 0) {
				return address;
			}
			// For example, author Ann with address ann@host yields "Ann (ann@host)".
			return new StringBuffer().append(author).append(" (").append(address).append(')').toString(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return super.getText(element);
	}
}
