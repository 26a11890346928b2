package com.lanrivia.assist.eclipse.pattern.descriptor.core;

import com.lanrivia.assist.eclipse.pattern.descriptor.java.CompilationUnitElementDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.ContentElementDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.JavadocElementDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.MethodElementDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.ModifierContainingDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.TypeElementDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.xml.XMLFileElementDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.xml.XMLTagElementDescriptor;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationException;
import com.lanrivia.assist.eclipse.pattern.script.Script;
import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;

/**
 * A descriptor for iterating over a list of elements.
 */
public class ListIteratorDescriptor implements
	CompilationUnitElementDescriptor,
	ContentElementDescriptor,
	JavadocElementDescriptor,
	MethodElementDescriptor,
	ModifierContainingDescriptor,
	TopLevelDescriptor,
	TypeElementDescriptor,
	XMLFileElementDescriptor,
	XMLTagElementDescriptor {

	/**
	 * Bound in the evaluation context to each list value in turn, and removed again after that
	 * value's nested descriptors have run.
	 */
	protected String variableName;
	/**
	 * May be null, in which case no index variable is bound during iteration.
	 */
	protected String indexName;
	protected Script listScript;

	/**
	 * Holds descriptors of mixed kinds. Each pass runs only those that implement the matching
	 * interface, in the order they were added. A descriptor implementing several interfaces takes
	 * part in every matching pass.
	 */
	protected ArrayList elements = new ArrayList();

	/**
	 * Return the name of the variable that holds
	 * the element in the list that is currently
	 * iterated over.
	 */
	public String getVariableName() {
		return variableName;
	}

	/**
	 * Set the name of the variable for the
	 * iterated element.
	 */
	public void setVariableName(String varName) {
		variableName = varName;
	}

	/**
	 * Return the name of the variable that holds
	 * the current iteration index or <code>null</code>
	 * if there is none.
	 */
	public String getIndexVariableName() {
		return indexName;
	}

	/**
	 * Set the name of the variable for the
	 * index into the list (starting at 0).
	 */
	public void setIndexVariableName(String varName) {
		indexName = varName;
	}

	/**
	 * Return the script that selects the list of values to be
	 * iterated over.
	 */
	public Script getListScript() {
		return listScript;
	}
	/**
	 * Set the script that selects the list of values to be
	 * iterated over.
	 */
	public void setListScript(Script script) {
		listScript = script;
	}

	/**
	 * Add a model for creating one or more
	 * CompilationUnitElements as part of this repeated iteration.
	 */
	public void addElement(CompilationUnitElementDescriptor descriptor) {
		elements.add(descriptor);
	}

	/**
	 * Add a model for creating one or more
	 * ContentElements as part of this repeated iteration.
	 */
	public void addElement(ContentElementDescriptor descriptor) {
		elements.add(descriptor);
	}

	/**
	 * Add a model for creating one or more
	 * JavadocElements as part of this repeated iteration.
	 */
	public void addElement(JavadocElementDescriptor descriptor) {
		elements.add(descriptor);
	}

	/**
	 * Add a descriptor for creating one or more
	 * MethodElements as part of this repeated iteration.
	 */
	public void addElement(MethodElementDescriptor descriptor) {
		elements.add(descriptor);
	}

	/**
	 * Add a model for creating one or more
	 * ModifierContainingElements as part of this repeated iteration.
	 */
	public void addElement(ModifierContainingDescriptor descriptor) {
		elements.add(descriptor);
	}

	/**
	 * Add a model for creating one or more
	 * top level elements as part of this repeated iteration.
	 */
	public void addElement(TopLevelDescriptor descriptor) {
		elements.add(descriptor);
	}

	/**
	 * Add a model for creating one or more
	 * TypeElements as part of this repeated iteration.
	 */
	public void addElement(TypeElementDescriptor descriptor) {
		elements.add(descriptor);
	}

	/**
	 * Add a model for creating one or more
	 * XMLFileElements as part of this repeated iteration.
	 */
	public void addElement(XMLFileElementDescriptor descriptor) {
		elements.add(descriptor);
	}

	/**
	 * Add a model for creating one or more
	 * XMLTagElements as part of this repeated iteration.
	 */
	public void addElement(XMLTagElementDescriptor descriptor) {
		elements.add(descriptor);
	}

	/**
	 * Add the contents for each of the ContentElementDescriptors
	 * to the given StringBuffer for this iteration of the list.
	 */
	public void addContentTo(StringBuffer code, RealizationContext context) throws RealizationException {
		// Every pass re-evaluates the list script through getValues. A script that depends on the
		// current context can therefore yield different lists in different passes.
		EvaluationContext evaluationContext = context.getEvaluationContext();
		String indexVariable = getIndexVariableName();
		int i = 0;
		Iterator iter = getValues(context);
		while (iter.hasNext()) {
			// Every value the list script yields must be a TypedValue, or this cast throws
			// ClassCastException.
			evaluationContext.setValueOf(variableName,(TypedValue) iter.next());
			if(indexVariable != null) {
				// Here and in the other add methods the index is bound as a string, so the third
				// value gets "2". The realizeIn methods bind it as an Integer instead.
				evaluationContext.setValueOf(indexVariable, new TypedValue(TypeManager.STRING_TYPE,Integer.toString(i)));
			}

			// Runs once per list value, so every matching nested descriptor runs once per value.
			// For three values and two content descriptors, addContentTo is called six times.
			int max = elements.size();
			for (int j = 0; j < max; j++) {
				Object object = elements.get(j);
				if (object instanceof ContentElementDescriptor) {
					ContentElementDescriptor model = (ContentElementDescriptor) object;
					model.addContentTo(code, context);
				}
			}
			// These removals are not in a finally block. A RealizationException from a nested
			// descriptor leaves both variables bound in the evaluation context.
			evaluationContext.removeVariable(variableName);
			evaluationContext.removeVariable(indexVariable);
			i++;
		}
	}

	/**
	 * Add the exceptions for each of the MethodElementDescriptors
	 * to the given ArrayList for this iteration of the list.
	 */
	public void addExceptionsTo(ArrayList exceptions, RealizationContext context) throws RealizationException {
		EvaluationContext evaluationContext = context.getEvaluationContext();
		String indexVariable = getIndexVariableName();
		int i = 0;
		Iterator iter = getValues(context);
		while (iter.hasNext()) {
			evaluationContext.setValueOf(variableName,(TypedValue) iter.next());
			if(indexVariable != null) {
				evaluationContext.setValueOf(indexVariable, new TypedValue(TypeManager.STRING_TYPE,Integer.toString(i)));
			}

			int max = elements.size();
			for (int j = 0; j < max; j++) {
				Object object = elements.get(j);
				if (object instanceof MethodElementDescriptor) {
					MethodElementDescriptor model = (MethodElementDescriptor) object;
					model.addExceptionsTo(exceptions, context);
				}
			}
			evaluationContext.removeVariable(variableName);
			evaluationContext.removeVariable(indexVariable);
			i++;
		}
	}

	/**
	 * Add the implemented types for each of the TypeElementDescriptors
	 * to the given ArrayList for this iteration of the list.
	 */
	public void addImplementedTypesTo(ArrayList typeNames, RealizationContext context) throws RealizationException {
		EvaluationContext evaluationContext = context.getEvaluationContext();
		String indexVariable = getIndexVariableName();
		int i = 0;
		Iterator iter = getValues(context);
		while (iter.hasNext()) {
			evaluationContext.setValueOf(variableName,(TypedValue) iter.next());
			if(indexVariable != null) {
				evaluationContext.setValueOf(indexVariable, new TypedValue(TypeManager.STRING_TYPE,Integer.toString(i)));
			}

			int max = elements.size();
			for (int j = 0; j < max; j++) {
				Object object = elements.get(j);
				if (object instanceof TypeElementDescriptor) {
					TypeElementDescriptor model = (TypeElementDescriptor) object;
					model.addImplementedTypesTo(typeNames, context);
				}
			}
			evaluationContext.removeVariable(variableName);
			evaluationContext.removeVariable(indexVariable);
			i++;
		}
	}

	/**
	 * Add the imports for each of the CompilationUnitElementDescriptors
	 * to the given ArrayList for this iteration of the list.
	 */
	public void addImportsTo(ArrayList imports, RealizationContext context) throws RealizationException {
		EvaluationContext evaluationContext = context.getEvaluationContext();
		String indexVariable = getIndexVariableName();
		int i = 0;
		Iterator iter = getValues(context);
		while (iter.hasNext()) {
			evaluationContext.setValueOf(variableName,(TypedValue) iter.next());
			if(indexVariable != null) {
				evaluationContext.setValueOf(indexVariable, new TypedValue(TypeManager.STRING_TYPE,Integer.toString(i)));
			}

			int max = elements.size();
			for (int j = 0; j < max; j++) {
				Object object = elements.get(j);
				if (object instanceof CompilationUnitElementDescriptor) {
					CompilationUnitElementDescriptor model = (CompilationUnitElementDescriptor) object;
					model.addImportsTo(imports, context);
				}
			}
			evaluationContext.removeVariable(variableName);
			evaluationContext.removeVariable(indexVariable);
			i++;
		}
	}

	/**
	 * Add the keys for each of the XMLTagElementDescriptors
	 * to the given Map for this iteration of the list.
	 */
	public void addKeysTo(Map keys, RealizationContext context) throws RealizationException {
		EvaluationContext evaluationContext = context.getEvaluationContext();
		String indexVariable = getIndexVariableName();
		int i = 0;
		Iterator iter = getValues(context);
		while (iter.hasNext()) {
			evaluationContext.setValueOf(variableName,(TypedValue) iter.next());
			if(indexVariable != null) {
				evaluationContext.setValueOf(indexVariable, new TypedValue(TypeManager.STRING_TYPE,Integer.toString(i)));
			}

			int max = elements.size();
			for (int j = 0; j < max; j++) {
				Object object = elements.get(j);
				if (object instanceof XMLTagElementDescriptor) {
					XMLTagElementDescriptor model = (XMLTagElementDescriptor) object;
					model.addKeysTo(keys, context);
				}
			}
			evaluationContext.removeVariable(variableName);
			evaluationContext.removeVariable(indexVariable);
			i++;
		}
	}

	/**
	 * Add the additional modifiers required by any of the
	 * ModifierContainingDescriptors added to this element
	 * for this iteration of the list.
	 */
	public void addModifiersTo(ArrayList modifiers, RealizationContext context) throws RealizationException {
		EvaluationContext evaluationContext = context.getEvaluationContext();
		String indexVariable = getIndexVariableName();
		int i = 0;
		Iterator iter = getValues(context);
		while (iter.hasNext()) {
			evaluationContext.setValueOf(variableName,(TypedValue) iter.next());
			if(indexVariable != null) {
				evaluationContext.setValueOf(indexVariable, new TypedValue(TypeManager.STRING_TYPE,Integer.toString(i)));
			}

			int max = elements.size();
			for (int j = 0; j < max; j++) {
				Object object = elements.get(j);
				if (object instanceof ModifierContainingDescriptor) {
					ModifierContainingDescriptor model = (ModifierContainingDescriptor) object;
					model.addModifiersTo(modifiers, context);
				}
			}
			evaluationContext.removeVariable(variableName);
			evaluationContext.removeVariable(indexVariable);
			i++;
		}
	}

	/**
	 * Add the parameters for each of the MethodElementDescriptors
	 * to the given ArrayList for this iteration of the list.
	 */
	public void addParametersTo(ArrayList parameters, RealizationContext context) throws RealizationException {
		EvaluationContext evaluationContext = context.getEvaluationContext();
		String indexVariable = getIndexVariableName();
		int i = 0;
		Iterator iter = getValues(context);
		while (iter.hasNext()) {
			evaluationContext.setValueOf(variableName,(TypedValue) iter.next());
			if(indexVariable != null) {
				evaluationContext.setValueOf(indexVariable, new TypedValue(TypeManager.STRING_TYPE,Integer.toString(i)));
			}

			int max = elements.size();
			for (int j = 0; j < max; j++) {
				Object object = elements.get(j);
				if (object instanceof MethodElementDescriptor) {
					MethodElementDescriptor model = (MethodElementDescriptor) object;
					model.addParametersTo(parameters, context);
				}
			}
			evaluationContext.removeVariable(variableName);
			evaluationContext.removeVariable(indexVariable);
			i++;
		}
	}

	/**
	 * Add the tags for each of the JavadocElementDescriptors
	 * to the given ArrayList for this iteration of the list.
	 */
	public void addTagsTo(ArrayList tags, RealizationContext context) throws RealizationException {
		EvaluationContext evaluationContext = context.getEvaluationContext();
		String indexVariable = getIndexVariableName();
		int i = 0;
		Iterator iter = getValues(context);
		while (iter.hasNext()) {
			evaluationContext.setValueOf(variableName,(TypedValue) iter.next());
			if(indexVariable != null) {
				evaluationContext.setValueOf(indexVariable, new TypedValue(TypeManager.STRING_TYPE,Integer.toString(i)));
			}

			int max = elements.size();
			for (int j = 0; j < max; j++) {
				Object object = elements.get(j);
				if (object instanceof JavadocElementDescriptor) {
					JavadocElementDescriptor model = (JavadocElementDescriptor) object;
					model.addTagsTo(tags, context);
				}
			}
			evaluationContext.removeVariable(variableName);
			evaluationContext.removeVariable(indexVariable);
			i++;
		}
	}

	/**
	 * Realize the top level elements in the project
	 * repeatedly for this iteration of the list.
	 */
	public void realizeIn(IJavaProject project, RealizationContext context) throws RealizationException {
		EvaluationContext evaluationContext = context.getEvaluationContext();
		String indexVariable = getIndexVariableName();
		int i = 0;
		Iterator iter = getValues(context);
		while (iter.hasNext()) {
			evaluationContext.setValueOf(variableName,(TypedValue) iter.next());
			if(indexVariable != null) {
				// Here and in the other realizeIn methods the index is bound as an Integer, not as
				// the string used by the add methods.
				evaluationContext.setValueOf(indexVariable, new TypedValue(TypeManager.INTEGER_TYPE,new Integer(i)));
			}

			int max = elements.size();
			for (int j = 0; j < max; j++) {
				Object object = elements.get(j);
				if (object instanceof TopLevelDescriptor) {
					TopLevelDescriptor model = (TopLevelDescriptor) object;
					model.realizeIn(project, context);
				}
			}
			evaluationContext.removeVariable(variableName);
			evaluationContext.removeVariable(indexVariable);
			i++;
		}
	}

	/**
	 * Add the CompilationUnitElements to the compilation unit
	 * repeatedly for this iteration of the list.
	 */
	public void realizeIn(ICompilationUnit parent, RealizationContext context) throws RealizationException {
		EvaluationContext evaluationContext = context.getEvaluationContext();
		String indexVariable = getIndexVariableName();
		int i = 0;
		Iterator iter = getValues(context);
		while (iter.hasNext()) {
			evaluationContext.setValueOf(variableName,(TypedValue) iter.next());
			if(indexVariable != null) {
				evaluationContext.setValueOf(indexVariable, new TypedValue(TypeManager.INTEGER_TYPE,new Integer(i)));
			}

			int max = elements.size();
			for (int j = 0; j < max; j++) {
				Object object = elements.get(j);
				if (object instanceof CompilationUnitElementDescriptor) {
					CompilationUnitElementDescriptor model = (CompilationUnitElementDescriptor) object;
					model.realizeIn(parent, context);
				}
			}
			evaluationContext.removeVariable(variableName);
			evaluationContext.removeVariable(indexVariable);
			i++;
		}
	}

	/**
	 * Add the TypeElements to the type
	 * repeatedly for this iteration of the list.
	 */
	public void realizeIn(IType parent, RealizationContext context) throws RealizationException {
		EvaluationContext evaluationContext = context.getEvaluationContext();
		String indexVariable = getIndexVariableName();
		int i = 0;
		Iterator iter = getValues(context);
		while (iter.hasNext()) {
			evaluationContext.setValueOf(variableName,(TypedValue) iter.next());
			if(indexVariable != null) {
				evaluationContext.setValueOf(indexVariable, new TypedValue(TypeManager.INTEGER_TYPE,new Integer(i)));
			}

			int max = elements.size();
			for (int j = 0; j < max; j++) {
				Object object = elements.get(j);
				if (object instanceof TypeElementDescriptor) {
					TypeElementDescriptor model = (TypeElementDescriptor) object;
					model.realizeIn(parent, context);
				}
			}
			evaluationContext.removeVariable(variableName);
			evaluationContext.removeVariable(indexVariable);
			i++;
		}
	}

	/**
	 * Add the XMLFileElements to the XMLDocument
	 * repeatedly for this iteration of the list.
	 */
	public void realizeIn(XMLDocument parent, RealizationContext context) throws RealizationException {
		EvaluationContext evaluationContext = context.getEvaluationContext();
		String indexVariable = getIndexVariableName();
		int i = 0;
		Iterator iter = getValues(context);
		while (iter.hasNext()) {
			evaluationContext.setValueOf(variableName,(TypedValue) iter.next());
			if(indexVariable != null) {
				evaluationContext.setValueOf(indexVariable, new TypedValue(TypeManager.INTEGER_TYPE,new Integer(i)));
			}

			int max = elements.size();
			for (int j = 0; j < max; j++) {
				Object object = elements.get(j);
				if (object instanceof XMLFileElementDescriptor) {
					XMLFileElementDescriptor model = (XMLFileElementDescriptor) object;
					model.realizeIn(parent, context);
				}
			}
			evaluationContext.removeVariable(variableName);
			evaluationContext.removeVariable(indexVariable);
			i++;
		}
	}

	/**
	 * Add the XMLTagElements to the XMLElement
	 * repeatedly for this iteration of the list.
	 */
	public void realizeIn(XMLElement parent, RealizationContext context) throws RealizationException {
		EvaluationContext evaluationContext = context.getEvaluationContext();
		String indexVariable = getIndexVariableName();
		int i = 0;
		Iterator iter = getValues(context);
		while (iter.hasNext()) {
			evaluationContext.setValueOf(variableName,(TypedValue) iter.next());
			if(indexVariable != null) {
				evaluationContext.setValueOf(indexVariable, new TypedValue(TypeManager.INTEGER_TYPE,new Integer(i)));
			}

			int max = elements.size();
			for (int j = 0; j < max; j++) {
				Object object = elements.get(j);
				if (object instanceof XMLTagElementDescriptor) {
					XMLTagElementDescriptor model = (XMLTagElementDescriptor) object;
					model.realizeIn(parent, context);
				}
			}
			evaluationContext.removeVariable(variableName);
			evaluationContext.removeVariable(indexVariable);
			i++;
		}
	}

	/**
	 * Return the list of objects to be iterated over
	 * as an Iterator.
	 */
	protected Iterator getValues(RealizationContext context) {

		if(listScript == null) {
			return new ArrayList().iterator();
		} else {
			try {
				Object list = listScript.evaluate(context.getEvaluationContext())
								.getValue();
				// Only these two result shapes are iterated. Any other List implementation, a null
				// value or a single object gives no iterations.
				if(list instanceof ArrayList) {
					return ((ArrayList)list).iterator();
				} else if(list instanceof Object[]) {
					// Arrays.asList wraps the array without copying it, so the iterator walks the
					// script's own array.
					return Arrays.asList( (Object[])list).iterator();
				}
			} catch(EvaluationException ex) {
				// An evaluation failure is only logged and is not turned into a
				// RealizationException. The iteration then simply runs zero times.
				Logger.log(ex);
			}
		}

		return new ArrayList().iterator();
	}

}
