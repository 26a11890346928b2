package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.template.Template;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * This class describes an interface.
 */
public class InterfaceDescriptor extends DescriptorWithModifiers implements CompilationUnitElementDescriptor, TypeElementDescriptor {
	
	/**
	 * Template to compute the name of this interface.
	 */
	protected Template interfaceNameTemplate;
	/**
	 * Template to compute the comma separated list of implemented interface names
	 */
	protected Template superinterfaceNamesTemplate;
	
	/**
	 * Answers the interface name template
	 * 
	 * @return the interface name template
	 */
	public Template getInterfaceNameTemplate() {
		return interfaceNameTemplate;
	}
	
	/**
	 * Sets the interface name template
	 * 
	 * @param template the template to use for the interface name
	 */
	public void setInterfaceNameTemplate(final Template template) {
		interfaceNameTemplate = template;
	}
	
	/**
	 * Answer the template used to compute the comma separated list of names of
	 * 	the implemented interfaces.  If null interfaces should be
	 * 	left as is or added with out loosing already specified interfaces.
	 * 
	 * @return the template for the interface names
	 */
	public Template getSuperinterfaceNamesTemplate() {
		return superinterfaceNamesTemplate;
	}
	
	/**
	 * Sets the template used to compute the comma separated list of names of
	 * 	the implemented interfaces.  If null interfaces should be
	 * 	left as is or added with out loosing already specified interfaces.
	 * 
	 * @param template the template for the interface names
	 */
	public void setSuperinterfaceNamesTemplate(final Template template) {
		superinterfaceNamesTemplate = template;
	}
	
	/**
	 * Adds an element to be realized in this interface.
	 * 
	 * @param descriptor the descriptor to add to the list
	 */
	public void addElement(final TypeElementDescriptor descriptor) {
		elements.add(descriptor);
	}
	
	/**
	 * Add any needed imports. 
	 * 
	 * @see CompilationUnitElementDescriptor#addImportsTo(ArrayList, RealizationContext)
	 */
	public void addImportsTo(final ArrayList imports, final RealizationContext context) throws RealizationException {
		// nothing to add...
	}
	
	/**
	 * Add any needed type to be implemented.
	 * 
	 * @see TypeElementDescriptor#addImplementedTypesTo(ArrayList, RealizationContext)
	 * NOT SUPPORTED
	 */
	public void addImplementedTypesTo(final ArrayList typeNames, final RealizationContext context) throws RealizationException{
	  // we cant add inner classes implemeted interfaces...
	}

	/**
	 * Realize this element in the given compilation unit.
	 *
	 * @param compilationUnit org.eclipse.jdt.core.ICompilationUnit
	 *
	 * @exception RealizationException
	 */
	public void realizeIn(final ICompilationUnit compilationUnit, final RealizationContext context) throws RealizationException {

		// The name is evaluated once and reused for the lookup and for every error message.
		final String interfaceName = getInterfaceName(context.getEvaluationContext());
		IType interfaceType;
				
		// getType only returns a handle, and exists() decides between creating the interface and
		// merging into an existing one.
		interfaceType = compilationUnit.getType(interfaceName);
		if (!interfaceType.exists()) {
			try {
				interfaceType = compilationUnit.createType(getDefaultContents(context), null, false, context.getProgressMonitor());
			} catch (JavaModelException e) {
				throw new RealizationException("Unable to create the interface \"" + interfaceName + "\": " + e.getLocalizedMessage() + ".");
			}
		} else {
			try {
				// An existing class with this name is rejected rather than converted.
				if (!interfaceType.isInterface()) {
					throw new RealizationException("Unable to convert the class \"" + interfaceName + "\" into a interface.");
				}
			} catch (JavaModelException e) {
				throw new RealizationException("Unable to create the interface \"" + interfaceName + "\": " + e.getLocalizedMessage() + ".");
			}
			try {
				// An existing interface keeps its declaration. Modifiers are merged, and
				// superinterfaces are only added, never removed.
				mergeModifiers(interfaceType, getModifierList(context));
				mergeInterfaces(interfaceType, getSuperinterfaceNameList(context), context.getProgressMonitor());
			} catch (JavaModelException e) {
				throw new RealizationException("Unable to modify the interface \"" + interfaceName + "\": " + e.getLocalizedMessage() + ".");
			}
		}
		
		// add the folowing descriptors to the interface, adjusting the contexts indentation appropriately
		context.adjustIndentationBy(1);
		// Only TypeElementDescriptor elements are realized, and any other element is skipped
		// silently. Indentation is raised by one level around them.
		final int s = elements.size();
		for (int i = 0; i < s; i++){
		  final Object element = elements.get(i);
		  if (element instanceof TypeElementDescriptor){
			  final TypeElementDescriptor dsc = (TypeElementDescriptor)element;
			  dsc.realizeIn(interfaceType, context);		    
		  }
		}
		context.adjustIndentationBy(-1);
	}
	/**
	 * Realize this element in the given type.
	 *
	 * @param type org.eclipse.jdt.core.IType
	 *
	 * @exception RealizationException
	 */
	public void realizeIn(final IType type, final RealizationContext context) throws RealizationException {
		final String interfaceName = getInterfaceName(context.getEvaluationContext());
		IType interfaceType;
		
		// Same flow as the compilation unit variant, but the interface is looked up and created as
		// a member of the given type.
		interfaceType = type.getType(interfaceName);
		if (!interfaceType.exists()) {
			try {
				interfaceType = type.createType(getDefaultContents(context), null, false, context.getProgressMonitor());
			} catch (JavaModelException e) {
				throw new RealizationException("Unable to create the interface \"" + interfaceName + "\": " + e.getLocalizedMessage() + ".");
			}
		} else {
			try {
				if (!interfaceType.isInterface()) {
					throw new RealizationException("Unable to convert the class \"" + interfaceName + "\" into an interface.");
				}
			} catch (JavaModelException e) {
				throw new RealizationException("Unable to create the interface \"" + interfaceName + "\": " + e.getLocalizedMessage() + ".");
			}
			try {
				mergeModifiers(interfaceType, getModifierList(context));
				mergeInterfaces(interfaceType, getSuperinterfaceNameList(context), context.getProgressMonitor());
			} catch (JavaModelException e) {
				throw new RealizationException("Unable to modify the interface \"" + interfaceName + "\": " + e.getLocalizedMessage() + ".");
			}
		}

		// add the folowing descriptors to the interface, adjusting the contexts indentation appropriately
		context.adjustIndentationBy(1);
		final int s = elements.size();
		for (int i = 0; i < s; i++){
		  final Object element = elements.get(i);
		  if (element instanceof TypeElementDescriptor){
			  final TypeElementDescriptor dsc = (TypeElementDescriptor)element;
			  dsc.realizeIn(interfaceType, context);		    
		  }
		}
		context.adjustIndentationBy(-1);
	}
	
	/**
	 * Adds to the type's extends clause all interfaces of the given new interfaces
	 * list that the type does not already have.
	 * 
	 * @param type the type to change the interfaces
	 * @param newInterfaces an array with the new interfaces the type shall have
	 * @param monitor
	 * @exception RealizationException
	 * @exception JavaModelException if this element does not exist or if an
	 * 		exception occurs while accessing its corresponding resource.
	 */
	protected void mergeInterfaces(final IType type, final String [] newInterfaces, final IProgressMonitor monitor) throws JavaModelException, RealizationException {
		IBuffer buffer = null;
		try {
			final String [] oldInterfaces = type.getSuperInterfaceNames();
			buffer = type.getCompilationUnit().getBuffer();
			// i is the position just before the first "{" after the type name. A negative i is
			// treated as an unparsable declaration.
			int i = indexOf(buffer.getContents(), "{", type.getNameRange().getOffset(), buffer.getLength()-1) - 1;
			if(i < 0){
				throw new RealizationException("Cannot parse type declaration.");
			}
			// Trailing whitespace before the brace is skipped so insertions go right after the
			// header. For "interface A {", i ends just after "A".
			if(Character.isWhitespace(buffer.getChar(i))){
				while(Character.isWhitespace(buffer.getChar(i))){
					i--;
				}
				i++;
			}else{
				i++;
				buffer.replace(i, 0, " ");
			}
			boolean added = false;
			// Every insertion goes to the same offset i, so walking the list backwards leaves the
			// names in list order. For new {X, Y} on a type with no supertypes, the inserts are
			// "Y", ", ", "X", then " extends ", giving " extends X, Y".
			for(int j = newInterfaces.length-1; j >= 0; j--){
				// Names already present in the declaration are skipped. Duplicates within
				// newInterfaces itself are not filtered.
				if(!contains(oldInterfaces, newInterfaces[j])){
					if(added){
						buffer.replace(i, 0, ", ");
					}
					buffer.replace(i, 0, newInterfaces[j]);
					added = true;
				}
			}
			// The leading keyword or separator is inserted last at offset i, so it lands in front
			// of the new names. It is " extends " when the type had no superinterfaces, otherwise
			// ", ".
			if(added){
				if(oldInterfaces.length == 0){
					buffer.replace(i, 0, " extends ");
				}else{
					buffer.replace(i, 0, ", ");					
				}
			}
			// The buffer is saved and the unit reconciled so that the IType reflects the edited
			// text before the element descriptors are realized into it.
			buffer.save(monitor, false);
			type.getCompilationUnit().makeConsistent(monitor);
		} finally {
			// The buffer is closed even when parsing or saving fails.
			if(buffer != null){
				buffer.close();
			}
		}
	}

	/**
	 * Answer the name of the specified interface in the given evaluation context.
	 *
	 * @param context EvaluationContext
	 *
	 * @return java.lang.String
	 */
	protected String getInterfaceName(final EvaluationContext context) {
		// The interface name template must be set, because there is no null check.
		return interfaceNameTemplate.generateSource(context);
	}
	/**
	 * Answer the comma seperated names of the implemented interfaces in the 
	 * given evaluation context.
	 */
	protected String getSuperinterfaceNames(final EvaluationContext context) {
		if (superinterfaceNamesTemplate == null) {
			return null;
		} else {
			return superinterfaceNamesTemplate.generateSource(context);
		}
	}
	/**
	 * Answer the names of the implemented interfaces in the 
	 * given context.
	 */
	protected String [] getSuperinterfaceNameList(final RealizationContext context) throws RealizationException {
		String superinterfaceNames = getSuperinterfaceNames(context.getEvaluationContext());
		if(superinterfaceNames == null){
			// Without a template, an empty list is returned, so mergeInterfaces adds nothing.
			return new String[0];
		}else{
			return StringUtilities.splitString(superinterfaceNames, ",", true);
		}
	}
	/**
	 * Answer the default contents for the interface.
	 */
	protected String getDefaultContents(final RealizationContext context) throws RealizationException {
		
		EvaluationContext evaluationContext;
		String modifiers;
		String superinterfaceNames;

		evaluationContext = context.getEvaluationContext();
		modifiers = getModifiers(context);
		superinterfaceNames = getSuperinterfaceNames(evaluationContext);
		

		final StringBuffer buffer = new StringBuffer();

		// javadoc
		appendJavadocTo(buffer, context);

		//modifiers
		if (modifiers != null && modifiers.length() > 0) {
			buffer.append(modifiers);
			buffer.append(" ");
		}

		// interface name
		buffer.append("interface ");
		buffer.append(getInterfaceName(evaluationContext));

		// supers interface
		if (superinterfaceNames != null && superinterfaceNames.length() > 0) {
			// The generated text is used verbatim here. For example, the result could be "public
			// interface Foo extends A, B" followed by "\n{\n}".
			buffer.append(" extends ");
			buffer.append(superinterfaceNames);
		}

		// body
		buffer.append("\n{\n}");

		return buffer.toString();
	}
}
