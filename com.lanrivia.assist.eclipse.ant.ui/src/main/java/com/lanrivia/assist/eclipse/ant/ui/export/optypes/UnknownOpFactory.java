/*
 * Read-only factory for export operations whose XML node is only shown and never edited. It names
 * and summarizes a comment or element node, and it throws UnsupportedOperationException from every
 * model, wizard and node method. One shared instance is kept in INSTANCE.
 */
package com.lanrivia.assist.eclipse.ant.ui.export.optypes;

import com.lanrivia.assist.eclipse.ant.ui.export.ExportOp;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportOpFactory;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSet;
import com.lanrivia.jlib.xml.XMLComment;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.IWorkbench;

public class UnknownOpFactory extends ExportOpFactory
{
	public static final UnknownOpFactory INSTANCE = new UnknownOpFactory();
	
	public boolean isEditable()
	{
		return false;
	}

	public String getNameFor(final ExportOp op)
	{
		final XMLNode node = op.getNode();
		if (node instanceof XMLComment)
			return "Comment";
		if (node instanceof XMLElement)
			return ((XMLElement) node).getTagName();
		return "Unknown";
	}

	public String getShortDescriptionFor(final ExportOp op)
	{
		final XMLNode node = op.getNode();
		if (node instanceof XMLComment)
			return ((XMLComment) node).getFormattedTextFirstLine();
		
		if (node instanceof XMLElement)
		{
			final XMLElement elem = (XMLElement) node;
			final StringBuffer buf = new StringBuffer(60);
			final String[] names = elem.getAttributeNames();
			// Builds name="value" pairs joined by ", ". Once the text passes 80 characters, " ..."
			// is added and the remaining pairs are skipped. The check runs before each pair, so
			// the last pair can take the result past 80, and " ..." appears only when pairs
			// remain. Example: a=1 and b=2 give a="1", b="2".
			for (int i = 0; i < names.length; i++)
			{
				if (buf.length() > 80)
				{
					buf.append(" ...");
					break;
				}
				final String eachName = names[i];
				if (buf.length() > 0)
					buf.append(", ");
				buf.append(eachName);
				buf.append("=\"");
				buf.append(elem.getValue(eachName));
				buf.append("\"");
			}
			return buf.toString();
		}
		
		// Nodes that are neither comments nor elements get no description.
		return "";
	}

	public Object createModel(final ExportSet exportSet, final XMLNode node)
	{
		throw new UnsupportedOperationException();
	}

	public IWizard createWizard()
	{
		throw new UnsupportedOperationException();
	}

	public void initAddWizard(final ExportSet exportSet, final IWizard wizard, final IWorkbench workbench, final IStructuredSelection selection)
	{
		throw new UnsupportedOperationException();
	}

	public void initEditWizard(final ExportSet exportSet, final IWizard wizard, final IWorkbench workbench, final Object model)
	{
		throw new UnsupportedOperationException();
	}

	public XMLNode createNode(final ExportSet exportSet, final Object model)
	{
		throw new UnsupportedOperationException();
	}
}
