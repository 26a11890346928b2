/*
 * Factory for property prompt operations: it converts between the operation's XML element and a
 * PropertyPromptAntModel, and it sets up PropertyPromptOpWizard for adding or editing. createModel
 * and createNode use the same attribute names and defaults, and the name-value list encodes and
 * decodes itself on the element.
 */
package com.lanrivia.assist.eclipse.ant.ui.export.optypes;

import com.lanrivia.assist.eclipse.ant.ui.export.ExportOp;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportOpFactory;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSet;
import com.lanrivia.assist.eclipse.ant.ui.model.PropertyPromptAntModel;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.IWorkbench;

public class PropertyPromptOpFactory extends ExportOpFactory
{
	public String getShortDescriptionFor(final ExportOp op)
	{
		return "";
	}
	
	public IWizard createWizard()
	{
		return new PropertyPromptOpWizard();
	}
	
	/**
	 * The wizard must be the one createWizard returns and the model must be one that createModel
	 * produced, or the casts fail.
	 */
	public void initEditWizard(final ExportSet exportSet, final IWizard wizard, final IWorkbench workbench, final Object model)
	{
		((PropertyPromptOpWizard) wizard).init(workbench, (PropertyPromptAntModel) model);
	}
	
	public void initAddWizard(final ExportSet exportSet, final IWizard wizard, final IWorkbench workbench, final IStructuredSelection selection)
	{
		((PropertyPromptOpWizard) wizard).init(workbench, selection);
	}

	public Object createModel(final ExportSet exportSet, final XMLNode node) throws XMLException
	{
		final XMLElement elem = (XMLElement) node;
		final PropertyPromptAntModel model = new PropertyPromptAntModel();
		model.setTitle(elem.getValue("title", ""));
		model.setMessage(elem.getValue("message", ""));
		model.setSeconds(elem.getIntValueEnsured("seconds", 0));
		model.getNameValueList().decodeData(elem);
		String propName = elem.getValue("property", "");
		// A property attribute that is present and non-empty is merged into the list with its
		// initialValue. createNode writes only the list, so such a node is saved back in list
		// form.
		if (propName.length() > 0)
			model.getNameValueList().setValue(propName, elem.getValue("initialValue"));
		return model;
	}
	
	public XMLNode createNode(final ExportSet exportSet, final Object modelObj)
	{
		final String id = getType().getIdentifier();
		final PropertyPromptAntModel model = (PropertyPromptAntModel) modelObj;
		final XMLElement elem = new XMLElement(id);
		elem.setValue("title", model.getTitle(), "");
		elem.setValue("message", model.getMessage(), "");
		elem.setValue("seconds", model.getSeconds(), 0);
		model.getNameValueList().encodeData(elem);
		return elem;
	}
}
