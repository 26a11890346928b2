package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.core.PatternPreferences;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.template.Template;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Describes a class that a pattern creates, or extends if it already exists. The class is either a
 * top-level type of a compilation unit or a member of another type. Templates are evaluated
 * against the realization context, and only the class-name template is required.
 */
public class ClassDescriptor extends DescriptorWithModifiers 
        implements CompilationUnitElementDescriptor, TypeElementDescriptor {

    protected Template classNameTemplate;

    protected Template superclassNameTemplate;

    protected Template interfaceNamesTemplate;

    protected Template stubStyleTemplate;

    protected Template delagatedFieldNameTemplate;

    public ClassDescriptor() {
        super();
    }

    /**
     * 
     * @return Template
     */
    public Template getClassNameTemplate() {
        return classNameTemplate;
    }

    /**
     * 
     * @param template
     *            Template
     */
    public void setClassNameTemplate(Template template) {
        classNameTemplate = template;
    }

    /**
     * 
     * @return Template
     */
    public Template getSuperclassNameTemplate() {
        return superclassNameTemplate;
    }

    /**
     * 
     * @param template
     *            Template
     */
    public void setSuperclassNameTemplate(Template template) {
        superclassNameTemplate = template;
    }

    /**
     * 
     * @return Template
     */
    public Template getInterfaceNamesTemplate() {
        return interfaceNamesTemplate;
    }

    /**
     * 
     * @param template
     *            Template
     */
    public void setInterfaceNamesTemplate(Template template) {
        interfaceNamesTemplate = template;
    }

    /**
     * 
     * @return Template
     */
    public Template getStubStyleTemplate() {
        return stubStyleTemplate;
    }

    /**
     * 
     * @param template
     *            Template
     */
    public void setStubStyleTemplate(Template template) {
        stubStyleTemplate = template;
    }

    /**
     * 
     * @return Template
     */
    public Template getDelagatedFieldNameTemplate() {
        return delagatedFieldNameTemplate;
    }

    /**
     * 
     * @param template
     *            Template
     */
    public void setDelagatedFieldNameTemplate(Template template) {
        delagatedFieldNameTemplate = template;
    }

    /**
     * 
     * @param descriptor
     *            TypeElementDescriptor
     */
    public void addElement(TypeElementDescriptor descriptor) {
        elements.add(descriptor);
    }

    /**
     * A nested class contributes no imports to the enclosing compilation unit.
     */
    public void addImportsTo(ArrayList imports, RealizationContext context)
            throws RealizationException {
        // none
    }

    /**
     * A nested class adds no names to its enclosing class's implements clause.
     */
    public void addImplementedTypesTo(ArrayList typeNames, RealizationContext context)
            throws RealizationException {
        // none
    }

    public void realizeIn(ICompilationUnit compilationUnit, RealizationContext context)
            throws RealizationException {
        // compute the class name
        String className;
        className = getClassName(context.getEvaluationContext());

        // ensure that the class exists
        IType type = compilationUnit.getType(className);
        // An existing class is never recreated. It is only extended by merging modifiers,
        // superclass and interfaces, and nothing already present is removed.
        if(!type.exists()) {
            // create the class
            try {
                // The type is created from the generated header with an empty body. A null sibling
                // appends it, and force false refuses to overwrite an existing type.
                type = compilationUnit.createType(getDefaultContents(context), null, false, context
                        .getProgressMonitor());
            } catch(JavaModelException exception) {
                throw new RealizationException("Unable to create the class \"" + className + "\": "
                        + exception.getLocalizedMessage() + ".");
            }
        } else {
            // ensure that the pattern is not attempting to convert an interface
            // to a class
            try {
                // An existing interface of the same name is rejected, not rewritten into a class.
                if(type.isInterface()) { throw new RealizationException(
                        "Unable to convert the interface \"" + className + "\" into a class."); }
            } catch(JavaModelException exception) {
                throw new RealizationException("Unable to create the class \"" + className
                        + "\": " + exception.getLocalizedMessage() + ".");
            }

            // modify the class qualifiers, such that the requested changes
            // are added and no changes are removed
            try {
                mergeModifiers(type, getModifierList(context));
                mergeSuperclasses(type, getSuperclassName(context.getEvaluationContext()));
                // mergeInterfaces edits and saves the compilation unit's source buffer directly,
                // not through the type handle.
                mergeInterfaces(type, getInterfaceNameList(context), context.getProgressMonitor());
            } catch(JavaModelException exception) {
                throw new RealizationException("Unable to modify the class \"" + className
                        + "\": " + exception.getLocalizedMessage() + ".");
            }
        }

        // realize the contained descriptors
        context.adjustIndentationBy(1);
        // Contained elements are realized first, then constructors, then required methods.
        // generateConstructors does nothing once any constructor exists, so a constructor declared
        // by an element suppresses the mirrored ones.
        int count = elements.size();
        for(int i = 0; i < count; i++) {
            Object element;
            element = elements.get(i);
            if(element instanceof TypeElementDescriptor) {
                ((TypeElementDescriptor)element).realizeIn(type, context);
            }
        }

        // add constructors if the class has non-default constructors
        generateConstructors(type, context);

        // add methods/method invocations for all required inheritance
        generateRequiredMethods(type, context);

        // restore the original indentation
        context.adjustIndentationBy(-1);
    }

    /**
     * Realizes this class as a member type of type rather than as a top-level type of a
     * compilation unit. The steps and their order match the method above.
     */
    public void realizeIn(IType type, RealizationContext context) throws RealizationException {
        // compute the type name
        String className;
        className = getClassName(context.getEvaluationContext());

        // ensure that the class exists
        IType typeToRealizeIn = type.getType(className);
        if(!typeToRealizeIn.exists()) {
            // create the class
            try {
                typeToRealizeIn = type.createType(getDefaultContents(context), null, false, context
                        .getProgressMonitor());
            } catch(JavaModelException exception) {
                throw new RealizationException("Unable to create the class \"" + className + "\": "
                        + exception.getLocalizedMessage() + ".");
            }
        } else {
            // ensure that the pattern is not attempting to convert an interface
            // to a class
            try {
                if(typeToRealizeIn.isInterface()) { throw new RealizationException(
                        "Unable to convert the interface \"" + className + "\" into a class."); }
            } catch(JavaModelException exception) {
                throw new RealizationException("Unable to create the class \"" + className
                        + "\": " + exception.getLocalizedMessage() + ".");
            }

            // modify the class flags, such that the requested changes
            // are added and no changes are removed
            try {
                mergeModifiers(typeToRealizeIn, getModifierList(context));
                mergeSuperclasses(typeToRealizeIn, getSuperclassName(context.getEvaluationContext()));
                mergeInterfaces(typeToRealizeIn, getInterfaceNameList(context), context.getProgressMonitor());
            } catch(JavaModelException exception) {
                throw new RealizationException("Unable to modify the class \"" + className
                        + "\": " + exception.getLocalizedMessage() + ".");
            }
        }

        // realize the contained descriptors
        context.adjustIndentationBy(1);
        int count = elements.size();
        for(int i = 0; i < count; i++) {
            Object element;
            element = elements.get(i);
            if(element instanceof TypeElementDescriptor) {
                ((TypeElementDescriptor)element).realizeIn(typeToRealizeIn, context);
            }
        }
        // add constructors if the class has non-default constructors
        generateConstructors(typeToRealizeIn, context);

        // add methods/method invocations for all required inheritance
        generateRequiredMethods(typeToRealizeIn, context);

        // restore the original indentation
        context.adjustIndentationBy(-1);
    }

    /* (non-Javadoc)
     * Generate constructors for the class	
     */
    protected void generateConstructors(IType type, RealizationContext context) {
        // Failures are ignored; this step never aborts realization.
        try {
            // Do nothing if the class declares a constructor
            IMethod methods[] = type.getMethods();
            // Any existing constructor means nothing is generated, including one just added by a
            // contained element.
            for(int i = 0; i < methods.length; i++)
                if(methods[i].isConstructor()) return;

            IType superclass;
            try {
                String superclassName = type.getSuperclassName();
                // A class without an extends clause gets no constructors; the implicit Object
                // superclass is never inspected.
                if(null == superclassName) return; // no explicit superclass
                superclass = resolveType(superclassName, type);
            } catch(RealizationException exception) {
                return; // can't resolve superclass, so we can't inspect the superclass constructors in any case.
            }

            // Nothing is generated if the superclass has a non-private constructor without
            // parameters; otherwise a "super" constructor is generated for each public
            // superclass constructor.
            IMethod firstMethod;
            // Generated constructors go before the first existing method. With no methods, the
            // null sibling makes createMethod append them at the end. Each one is inserted before
            // the same sibling, so they keep the superclass's order.
            if(methods.length > 0) {
                firstMethod = methods[0];
            } else {
                firstMethod = null;
            }
            ArrayList constructors = new ArrayList();

            methods = superclass.getMethods();
            for(int i = 0; i < methods.length; i++) {
                if(methods[i].isConstructor()) {
                    int flags = methods[i].getFlags();
                    // A non-private no-argument superclass constructor (public, protected or
                    // package) stops generation entirely. This holds even if public constructors
                    // with parameters were already collected; the class's implicit default
                    // constructor is left to use it. Non-public constructors with parameters are
                    // never mirrored.
                    if(methods[i].getParameterNames().length == 0 && !Flags.isPrivate(flags)) {
                        // Inherited default ctor part of parent's "public API",
                        // so we should just re-use rather than provide explicit "super()" ctor
                        return;
                    } else if(Flags.isPublic(flags)) {
                        // Only public ctors are mirrored
                        constructors.add(methods[i]);
                    }// else, just skip those that we won't create
                }
            }

            // If a JavaModelException occurs part way through, the constructors created so far
            // stay in place, because the exception is swallowed below.
            for(int i = 0; i < constructors.size(); i++) {
                IMethod constructor = (IMethod)constructors.get(i);
                String source = createConstructor(constructor, type, context);
                type.createMethod(source, firstMethod, false, context.getProgressMonitor());
            }
        } catch(JavaModelException exception) {
            // ignored: the constructors are simply not generated
        }
    }

    /**
     * Builds source for a constructor of type that mirrors a superclass constructor: same
     * modifiers, parameters and throws clause, with a body that passes every parameter to super.
     * For "public Base(int size) throws IOException" it yields "public Sub(int size)", then
     * "throws IOException" one level deeper, then a brace block holding "super(size);" and a
     * trailing blank line.
     */
    protected String createConstructor(IMethod constructor, IType type, RealizationContext context)
            throws JavaModelException {
        String indentation = context.getIndentation(0);
        // Flags.toString gives the modifier keywords separated by spaces, or an empty string when
        // there are none; in that case no separating space is added.
        String modifiers = Flags.toString(constructor.getFlags());
        IType constructorType = constructor.getDeclaringType();
        String parameterTypes[] = constructor.getParameterTypes();
        String parameterNames[] = constructor.getParameterNames();
        String exceptionTypes[] = constructor.getExceptionTypes();

        StringBuffer buffer = new StringBuffer();

        // Create the constructor method declaration
        buffer.append(indentation);

        if(modifiers.length() > 0) {
            buffer.append(modifiers);
            buffer.append(" "); //$NON-NLS-1$
        }
        buffer.append(type.getElementName());
        buffer.append("("); //$NON-NLS-1$
        for(int i = 0; i < parameterTypes.length; i++) {
            if(i > 0) {
                buffer.append(", "); //$NON-NLS-1$
            }

            // Parameter and exception types arrive as JDT type signatures. appendSignature
            // receives both the declaring superclass and the class that gets the constructor.
            appendSignature(parameterTypes[i], buffer, constructorType, type, context);

            buffer.append(" "); //$NON-NLS-1$
            buffer.append(parameterNames[i]);
        }
        buffer.append(")"); //$NON-NLS-1$

        if(exceptionTypes.length > 0) {
            buffer.append("\n"); //$NON-NLS-1$
            buffer.append(context.getIndentation(1));
            buffer.append("throws "); //$NON-NLS-1$
            for(int i = 0; i < exceptionTypes.length; i++) {
                if(i > 0) {
                    buffer.append(", "); //$NON-NLS-1$
                }

                appendSignature(exceptionTypes[i], buffer, constructorType, type, context);
            }
        }
        buffer.append("\n"); //$NON-NLS-1$

        buffer.append(indentation);
        buffer.append("{\n"); //$NON-NLS-1$
        buffer.append(context.getIndentation(1));
        buffer.append("super("); //$NON-NLS-1$
        // The super call reuses the parameter names in declaration order, so names and types must
        // stay aligned by index.
        for(int i = 0; i < parameterNames.length; i++) {
            if(i > 0) {
                buffer.append(", "); //$NON-NLS-1$
            }

            buffer.append(parameterNames[i]);
        }
        buffer.append(");\n"); //$NON-NLS-1$

        buffer.append(indentation);
        buffer.append("}\n\n"); //$NON-NLS-1$
        return buffer.toString();
    }

    /* (non-Javadoc)
     * Generate methods required by the class's inheritance hierarchy	
     */
    protected void generateRequiredMethods(IType type, RealizationContext context) {
        // Abstract classes get no stubs. Errors are logged and swallowed, so missing stubs never
        // abort realization.
        try {
            // abstract classes don't need them
            if(Flags.isAbstract(type.getFlags())) return;

            // get the name of the delegated field, if this class has one
            String superclassName = type.getSuperclassName();
            // The delegated field name is null when no template is set, and it is passed on as is.
            String delegatedFieldName = getDelagatedFieldName(context.getEvaluationContext());
            int stubStyle = getStubStyle(context);
            if(superclassName != null) {
                createStubsForClass(superclassName, type, type, delegatedFieldName, stubStyle,
                        context);
            }

            // Interface names are read back from the type after mergeInterfaces has saved them, so
            // interfaces added by this descriptor also get stubs.
            String interfaceNames[] = type.getSuperInterfaceNames();
            for(int i = 0; i < interfaceNames.length; i++) {
                createStubsForInterface(interfaceNames[i], type, type, delegatedFieldName,
                        stubStyle, context);
            }
        } catch(JavaModelException exception) {
            Logger.log(exception);
        } catch(RealizationException exception) {
            Logger.log(exception);
        }
    }

    /**
     * Merge two superclass names.
     * 
     * @param type
     *            IType the type that is to be modified
     * @param superclassName
     *            String the superclass name
     * @throws JavaModelException
     *             thrown if something goes wrong
     */
    protected void mergeSuperclasses(IType type, String superclassName) throws JavaModelException, RealizationException {
        // abort if the pattern specifies no superclass
        if(superclassName == null) return;

        // abort if the type does not have a superclass
        String existingSuperclassName = type.getSuperclassName();
        if(existingSuperclassName == null) return;

        // abort if the superclass has kept the very same name
        if(existingSuperclassName.equals(superclassName)) return;

        // the existing superclass is left unchanged
        IType oldType = resolveType(existingSuperclassName, type);
        // Both names are resolved relative to type; an unresolvable name propagates as
        // RealizationException.
        IType newType = resolveType(superclassName, type);
        
        if(inheritsFrom(oldType, newType)) return;
        
        if(inheritsFrom(oldType, newType)) return;
    }

    /**
     * Merge to sets of interface names.
     * 
     * @param type
     *            IType the type that is to be modified
     * @param interfaceNames
     *            String the interface names to add to the end of the implements clause if needed/possible
     * @param monitor
     *            IProgressMonitor a progress monitor that should be used
     * @throws JavaModelException
     *             thrown if something goes wrong
     */
    protected void mergeInterfaces(IType type, String interfaceNames[], IProgressMonitor monitor)
            throws JavaModelException, RealizationException {
        // insert the missing interface names just before the opening brace
        // of the type declaration
        IBuffer buffer = null;
        try {
            String existingInterfaceNames[] = type.getSuperInterfaceNames();

            //
            // Find the insertion offset in front of the opening brace
            //
            buffer = type.getCompilationUnit().getBuffer();
            // This is the offset of the character just before the first "{" after the type name,
            // which is the end of the declaration header. A negative result is treated as an
            // unparseable declaration.
            int insertOffset = indexOf(
                    buffer.getContents(),
                    "{", type.getNameRange().getOffset(), buffer.getLength() - 1) - 1; //$NON-NLS-1$
            if(insertOffset < 0)
                throw new RealizationException("Cannot parse type declaration.");
            else if(Character.isWhitespace(buffer.getChar(insertOffset))) {
                // Step back over whitespace to the last header token, then move one past it.
                // Inserted text then lands right after that token, and the whitespace before the
                // brace stays as it was. For "class Foo {" the insertion point is just after
                // "Foo".
                while(Character.isWhitespace(buffer.getChar(insertOffset)))
                    insertOffset--;
                insertOffset++;
            } else
                buffer.replace(++insertOffset, 0, " "); //$NON-NLS-1$
            
            //
            // Append all the extra interface 
            //
            boolean inAdditionalExtensions = false;
            // Names are inserted one by one at the same offset, so each insert pushes earlier text
            // to the right. Walking the array backwards keeps the final order equal to the array
            // order. With [A, B] and no existing interfaces: "B" goes in first, then ", " and "A"
            // give "A, B". The clause step below then makes " implements A, B".
            for(int i = interfaceNames.length - 1; i >= 0; i--) {
                // skip interfaces that already exist
                if(contains(
                            existingInterfaceNames,
                            interfaceNames[i])) continue;

                // add the new interface
                if(inAdditionalExtensions) buffer.replace(insertOffset, 0, ", "); //$NON-NLS-1$
                buffer.replace(insertOffset, 0, interfaceNames[i]);
                inAdditionalExtensions = true;
            }
            
            // add an implements clause if needed
            if(inAdditionalExtensions)
            {
                // When interfaces already exist, the new names follow them after a comma, so
                // "implements X" becomes "implements X, A, B".
                if(existingInterfaceNames.length == 0)
                    buffer.replace(insertOffset, 0, " implements "); //$NON-NLS-1$
                else 
                    buffer.replace(insertOffset, 0, ", "); //$NON-NLS-1$
            }
            
            // save the buffer
            buffer.save(monitor, false);
            // The buffer is saved and the unit reconciled so the type reports the new
            // super-interfaces. generateRequiredMethods later reads them from the type.
            type.getCompilationUnit().makeConsistent(monitor);
        } finally {
            // The buffer is closed on every path, including the unparseable-declaration exception,
            // where nothing has been saved.
            if(buffer != null) {
                buffer.close();
            }
        }
    }

    /**
     * 
     * @param context
            RealizationContext
	 * @return int
     * @throws RealizationException
	 */
    protected int getStubStyle(RealizationContext context) throws RealizationException {
        // retrieve the stub style, if one was specified in the pattern
        if(stubStyleTemplate == null) return PatternPreferences.getStubBodyStyle();

        // convert the template into a style
        int style;
        String selector;
        selector = stubStyleTemplate.generateSource(context.getEvaluationContext());
        // Only these two selector values are accepted. Any other output, including an empty
        // string, is an error rather than a fallback to the preference.
        if("returnDefault".equals(selector)) {
            style = STUB_BODY_STYLE_DEFAULT_VALUE;
        } else if("unsupportedOperation".equals(selector)) {
            style = STUB_BODY_STYLE_UNSUPPORTED_OPERATION;
        } else {
            throw new RealizationException(
                    "Invalid value for 'stubStyle' attribute in 'class': \"" + selector + "\".");
        }
        return style;
    }

    /**
     * 
     * @param context
            EvaluationContext
	 * @return String
	 */
    protected String getClassName(EvaluationContext context) {
        // There is no null check here: a descriptor must have a class-name template before it is
        // realized.
        return classNameTemplate.generateSource(context);
    }

    /**
     * 
     * @param context
            EvaluationContext
	 * @return String
	 */
    protected String getSuperclassName(EvaluationContext context) {
        if(superclassNameTemplate == null) return null;
        return superclassNameTemplate.generateSource(context);
    }

    /**
     * Return the names of the superinterfaces.
     * 
     * @param context
     *            RealizationContext the context within which to evaluate template substitutions
     * @return String a comma-separated list of interface names, or
     *         <code>null</code> if there are none
     * @throws RealizationException 
     */
    protected String getInterfaceNames(RealizationContext context) throws RealizationException {
        // collect the IMPLEMENTS descriptors
        ArrayList implementedTypes = new ArrayList();
        int count = elements.size();
        for(int i = 0; i < count; i++) {
            Object element;
            element = elements.get(i);
            if(element instanceof TypeElementDescriptor) {
                ((TypeElementDescriptor)element).addImplementedTypesTo(implementedTypes, context);
            }
        }

        // create the string
        boolean needsSeparator;
        StringBuffer buffer = new StringBuffer();
        // Template output comes first, then names from contained implements elements. For example,
        // template "Serializable" plus an element for Runnable gives "Serializable, Runnable".
        if(interfaceNamesTemplate == null) {
            needsSeparator = false;
        } else {
            buffer.append(interfaceNamesTemplate.generateSource(context.getEvaluationContext()));
            needsSeparator = true;
        }
        count = implementedTypes.size();
        for(int i = 0; i < count; i++) {
            if(needsSeparator) {
                buffer.append(", "); //$NON-NLS-1$
            } else {
                needsSeparator = true;
            }
            ImplementsDescriptor implementedType;
            // Every entry added by addImplementedTypesTo is expected to be an
            // ImplementsDescriptor; anything else fails this cast.
            implementedType = (ImplementsDescriptor)implementedTypes.get(i);
            buffer.append(implementedType.getTypeName(context.getEvaluationContext()));
        }
        if(buffer.length() == 0) return null;
        return buffer.toString();
    }

    /**
     * 
     * @param context
            RealizationContext
	 * @return String[]
     * @throws RealizationException 
	 */
    protected String[] getInterfaceNameList(RealizationContext context) throws RealizationException {
        String interfaceNames = getInterfaceNames(context);
        // No interfaces yields an empty array, never null, so callers can loop without checking.
        if(interfaceNames == null) return new String[0];
        return StringUtilities.splitString(interfaceNames, ",", true); //$NON-NLS-1$
    }

    /**
     * 
     * @param context
            EvaluationContext
	 * @return String
	 */
    protected String getDelagatedFieldName(EvaluationContext context) {
        if(delagatedFieldNameTemplate == null) return null;
        return delagatedFieldNameTemplate.generateSource(context);
    }

    /**
     * 
     * @param context
            RealizationContext
	 * @return String
     * @throws RealizationException 
	 */
    protected String getDefaultContents(RealizationContext context) throws RealizationException {
        // collect information
        EvaluationContext evaluationContext = context.getEvaluationContext();
        // Builds the header of a new class with an empty body, preceded by its Javadoc. Example:
        // "public class Foo extends Bar", a line "implements A, B", then "{" and "}" on separate
        // lines with no trailing newline. Members are added afterwards by the contained elements.
        String indentation = context.getIndentation(0);
        String modifiers = getModifiers(context);
        String superclassName = getSuperclassName(evaluationContext);
        String interfaceNames = getInterfaceNames(context);

        // create the contents for the class
        StringBuffer buffer = new StringBuffer();
        appendJavadocTo(buffer, context);
        buffer.append(indentation);
        if(modifiers != null && modifiers.length() > 0) {
            buffer.append(modifiers);
            buffer.append(" ");
        }
        buffer.append("class "); //$NON-NLS-1$
        buffer.append(getClassName(evaluationContext));
        // Object in either spelling is left out because it is the implied superclass; an empty or
        // absent name also gives no extends clause.
        if((superclassName != null) && (superclassName.length() > 0)
                && !"Object".equals(superclassName) && !"java.lang.Object".equals(superclassName)) { //$NON-NLS-1$//$NON-NLS-2$
            buffer.append(" extends "); //$NON-NLS-1$
            buffer.append(superclassName);
        }
        if((interfaceNames != null) && (interfaceNames.length() > 0)) {
            // The implements clause goes on its own line, one level deeper than the header.
            buffer.append("\n"); //$NON-NLS-1$
            buffer.append(context.getIndentation(1));
            buffer.append("implements "); //$NON-NLS-1$
            buffer.append(interfaceNames);
        }
        buffer.append("\n"); //$NON-NLS-1$
        buffer.append(indentation);
        buffer.append("{\n"); //$NON-NLS-1$
        buffer.append(indentation);
        buffer.append("}"); //$NON-NLS-1$
        return buffer.toString();
    }

}
