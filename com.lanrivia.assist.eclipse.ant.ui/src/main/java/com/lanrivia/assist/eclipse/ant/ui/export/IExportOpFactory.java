/*
 * Contract for a factory tied to one export operation type: it maps between XML nodes and model
 * objects, builds and sets up add and edit wizards, supplies display text for operations, and
 * decides whether an element should be converted.
 */
package com.lanrivia.assist.eclipse.ant.ui.export;

import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.IWorkbench;

public interface IExportOpFactory
{
  public abstract void init(ExportOpType type);

  public abstract ExportOpType getType();

  /**
   * createModel and createNode are meant as inverses, turning an operation's XML into a model for
   * editing and back again.
   */
  public abstract Object createModel(ExportSet exportSet, XMLNode node) throws XMLException;

  public abstract XMLNode createNode(ExportSet exportSet, Object model) ;
  
  public abstract IWizard createWizard();

  public abstract void initAddWizard(ExportSet exportSet, IWizard wizard, IWorkbench workbench,
    IStructuredSelection selection);

  public abstract void initEditWizard(ExportSet exportSet, IWizard wizard, IWorkbench workbench,
    Object model);

  public abstract String getNameFor(ExportOp op);

  public abstract String getShortDescriptionFor(ExportOp op);
  
  public abstract boolean shouldConvert(ExportSet exportSet, XMLElement elem);
}
