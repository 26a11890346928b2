package com.lanrivia.assist.eclipse.analysis.ui.ant.optypes;

import com.lanrivia.assist.eclipse.analysis.ui.ant.model.AbstractAdvisorAntModel;
import com.lanrivia.assist.eclipse.analysis.ui.ant.model.FileSetAntModel;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportOp;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportOpFactory;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSet;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

/**
 * Abstract operation factory for Ant based operations.
 */
public abstract class AbstractAdvisorOpFactory extends ExportOpFactory {
	/** Factory method to create the short description of the operation. */
	public String getShortDescriptionFor(ExportOp operation) {
		// The operation's node must be an XMLElement, or the cast throws ClassCastException. The
		// short description is read from the XML, not from a model.
		return FileSetAntModel.shortDescriptionFromXML((XMLElement) operation.getNode());
	}

	/**
	 * Factory method that creates the XMLNode representation of the operation
	 * from the model instance.
	 */
	public XMLNode createNode(ExportSet exportSet, Object model) {
		// The model must be an AbstractAdvisorAntModel. The node comes from the model itself, so
		// the export set is not consulted.
		return ((AbstractAdvisorAntModel) model).getNode();
	}
}
