/*
 * Adds pattern content to an existing class that a script picks out, rather than creating one.
 * realizeIn first asks getClass to evaluate classScript, then refuses interfaces, read-only types
 * and types without a compilation unit. It records that unit in the context, binds "user" to the
 * unit's author, and realizes the descriptor's own imports. Each element is then realized into the
 * class in order, after any imports that element asks for.
 */
package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.core.ui.jdt.JdtSourceUI;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.TopLevelDescriptor;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationException;
import com.lanrivia.assist.eclipse.pattern.script.Script;
import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class ClassExtensionDescriptor implements TopLevelDescriptor {

    /**
     * Must be set before realizeIn, since getClass evaluates it with no null check.
     */
    protected Script classScript;

    /**
     * Passed to context.editedCompilationUnit with the edited unit; false unless set.
     */
    protected boolean isPrimary;

    protected ArrayList imports;

    /**
     * realizeIn casts every entry to TypeElementDescriptor, so only addElement should fill this
     * list.
     */
    protected ArrayList elements;

    public ClassExtensionDescriptor() {
        super();
        isPrimary = false;
        imports = new ArrayList();
        elements = new ArrayList();
    }

    /**
     * 
     * @return Script
     */
    public Script getClassScript() {
        return classScript;
    }

    /**
     * 
     * @param script
     *            Script
     */
    public void setClassScript(Script script) {
        classScript = script;
    }

    /**
     * 
     * @return boolean
     */
    public boolean getIsPrimary() {
        return this.isPrimary;
    }

    /**
     * 
     * @param primary
     *            boolean
     */
    public void setIsPrimary(boolean primary) {
        this.isPrimary = primary;
    }

    /**
     * 
     * @param descriptor
     *            ImportDescriptor
     */
    public void addImport(ImportDescriptor descriptor) {
        imports.add(descriptor);
    }

    /**
     * 
     * @param descriptor
     *            TypeElementDescriptor
     */
    public void addElement(TypeElementDescriptor descriptor) {
        elements.add(descriptor);
    }

    public void realizeIn(IJavaProject project, RealizationContext context)
            throws RealizationException {
        // get the class in which to realize this descriptor
        IType type = getClass(context);
        // getClass yields null both when the script fails and when its value is not an IType, so
        // both end here.
        if(type == null || !type.exists()) throw new RealizationException("Unable to access the class."); //$NON-NLS-1$

        // ensure that the pattern is not attempting to convert an interface
        // to a class
        try {
            if(type.isInterface()) { throw new RealizationException(
                    "Unable to convert the interface \"" + type.getElementName() + "\" into a class."); }
        } catch(JavaModelException exception) {
            throw new RealizationException("Unable to access the class: "
                    + exception.getLocalizedMessage() + ".");
        }
        if(type.isReadOnly()) { throw new RealizationException("The type \""
                + type.getElementName() + "\" cannot be extended because it is read-only."); }
        ICompilationUnit compilationUnit;
        compilationUnit = type.getCompilationUnit();
        // A type with no compilation unit, such as one from a binary class file, has no source to
        // edit, so it gets the same read-only message.
        if(compilationUnit == null) { throw new RealizationException("The type \""
                + type.getElementName() + "\" cannot be extended because it is read-only."); }

        //
        // Put information about the compilation unit we are working on into the context
        //
        context.editedCompilationUnit(compilationUnit, getIsPrimary());

        //
        // Bind information available from the compilation unit as constants
        //

        // Set the user's name from the compilation unit's author
        context.getVariableBindings().put(
                "user",
                new TypedValue(TypeManager.STRING_TYPE, JdtSourceUI.getAuthorName(compilationUnit)));

        // realize import declarations
        int importCount = imports.size();
        // The descriptor's own imports are realized before any element, so element source can rely
        // on them.
        for(int j = 0; j < importCount; j++) {
            ImportDescriptor importElement = (ImportDescriptor)imports.get(j);
            importElement.realizeIn(compilationUnit, context);
        }

        // realize all of the elements
        ArrayList importList = new ArrayList();
        // Raised for the elements' source to sit one level inside the class body; the matching
        // decrease comes after the loop.
        context.adjustIndentationBy(1);
        int elementCount = elements.size();
        for(int i = 0; i < elementCount; i++) {
            TypeElementDescriptor element = (TypeElementDescriptor)elements.get(i);
            // Elements that can also contribute compilation-unit imports have those imports
            // realized just before the element itself. The list is cleared after each element, so
            // each import is realized once per element that asks for it.
            if(element instanceof CompilationUnitElementDescriptor) {
                ((CompilationUnitElementDescriptor)element).addImportsTo(importList, context);
                importCount = importList.size();
                for(int j = 0; j < importCount; j++) {
                    ImportDescriptor importElement = (ImportDescriptor)importList.get(j);
                    importElement.realizeIn(compilationUnit, context);
                }
                importList.clear();
            }
            // Every element is realized into the class, whether or not it contributed imports.
            element.realizeIn(type, context);
        }
        context.adjustIndentationBy(-1);
    }

    /**
     * 
     * @param context
            RealizationContext
	 * @return IType
	 */
    protected IType getClass(RealizationContext context) {
        try {
            TypedValue evaluationType;
            evaluationType = classScript.evaluate(context.getEvaluationContext());
            // instanceof is false for null, so a null script value also returns null.
            if(!(evaluationType.getValue() instanceof IType)) return null;
            return (IType)evaluationType.getValue();
        } catch(EvaluationException exception) {
            // The failure is only logged; realizeIn then reports the generic "Unable to access the
            // class".
            Logger.log(exception);
            return null;
        }
    }

}
