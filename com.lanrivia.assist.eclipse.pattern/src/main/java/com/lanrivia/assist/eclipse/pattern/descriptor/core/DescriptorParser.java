/*
 * Builds descriptor objects from a pattern XML tree by recursive descent. parseDescriptors walks
 * the root's element children and picks one parser per tag name. Each parser checks its required
 * attributes, turns attribute text into templates or scripts, fills a new descriptor and recurses
 * into the element's children. Java-side containers nest through parseConditional and
 * parseListIterator, while XML-file content nests through parseXMLConditional and
 * parseXMLListIterator, which accept tags and attributes and wrap text as XML character data. Any
 * ParseException rises to the top-level loop, which logs it and drops only the top-level
 * descriptor it came from, so nothing is shared between calls except arguments and return values.
 */
package com.lanrivia.assist.eclipse.pattern.descriptor.core;

import com.lanrivia.assist.eclipse.pattern.descriptor.java.ClassDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.ClassExtensionDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.CompilationUnitDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.ConstructorDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.ContentDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.ContentElementDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.FieldDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.ImplementsDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.ImportDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.InitializerDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.InterfaceDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.JavadocDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.JavadocTagDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.MethodDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.MethodElementDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.ModifiersDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.ParameterDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.ThrowsDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.TypeElementDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.text.TextFileDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.xml.DeploymentDescriptorDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.xml.XMLAttributeDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.xml.XMLCharacterDataDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.xml.XMLFileDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.xml.XMLTagDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.xml.XMLTagElementDescriptor;
import com.lanrivia.assist.eclipse.pattern.script.Script;
import com.lanrivia.assist.eclipse.pattern.script.ScriptParser;
import com.lanrivia.assist.eclipse.pattern.script.Type;
import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.assist.eclipse.pattern.template.EclipseTemplateParser;
import com.lanrivia.assist.eclipse.pattern.template.Template;
import com.lanrivia.assist.eclipse.pattern.util.ParseException;
import com.lanrivia.assist.eclipse.pattern.util.XMLParser;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLCharData;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.util.ArrayList;

/**
 * XML parser that creates descriptors from XML.
 */
public class DescriptorParser extends XMLParser
{
	/*************************************************************************
	 * Instance Methods - public
	 *************************************************************************/
    /**
     * Creates and populates the top-level descriptors from the XML passed in.
     * Descriptors that fail to parse are logged and skipped.
     * @param element XML containing the descriptors.
     * @return top-level descriptors.
     */
    public TopLevelDescriptor[] parseDescriptors(XMLElement element)
    {
    	// Collects the built descriptors in document order as a raw list; it is copied into a
    	// typed array once every child has been tried.
    	ArrayList descriptorList = new ArrayList();
    	// Only element children are dispatched below, so character data or other node kinds
    	// directly under the root are passed over without any effect.
    	XMLNode[] children = element.getChildren();

        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof XMLElement) {
	        	// The try wraps a single child, so a ParseException thrown anywhere in that
	        	// child's subtree discards just that child; for children A, B, C where B fails,
	        	// the result holds A and C.
	        	try {
					XMLElement child = (XMLElement)children[i];
					// The tag name picks the parser; a name matching none of the branches below is
					// skipped silently here, whereas every nested parser except parseCallout
					// throws on an element tag it does not accept.
					String tagName = child.getTagName();

					if ("compilationUnit".equals(tagName))
						descriptorList.add(parseCompilationUnit(child));
					else if ("classExtension".equals(tagName))
						descriptorList.add(parseClassExtension(child));
					else if ("xmlFile".equals(tagName))
						descriptorList.add(parseXMLFile(child));
					else if ("deploymentDescriptor".equals(tagName))
						descriptorList.add(parseDeploymentDescriptor(child));
					else if ("file".equals(tagName))
						descriptorList.add(parseTextFile(child));
					else if ("callOut".equals(tagName))
						descriptorList.add(parseCallout(child));
					else if ("if".equals(tagName))
						descriptorList.add(parseConditional(child));
					else if ("for".equals(tagName))
		        		descriptorList.add(parseListIterator(child));
	          	} catch (ParseException exception) {
	          		// After logging, the loop carries on with the next child, so one malformed
	          		// descriptor never stops the rest of the document from loading.
	          		Logger.log(exception);
	          	}
            }
        }

        // The array is sized to the number of descriptors that parsed, so a root with no usable
        // children yields a zero-length array rather than null.
        TopLevelDescriptor[] descriptors = new TopLevelDescriptor[descriptorList.size()];
        
        // Because the array passed in already has the list's exact size, toArray fills it in place
        // and its return value can be ignored.
        descriptorList.toArray(descriptors);
        
        return descriptors;
    }

	/*************************************************************************
	 * Instance Methods - protected
	 *************************************************************************/
    /**
     * Creates and populates a callout descriptor from the XML passed in.
     *
     * @param element
     *          XML for one element descriptor.
     * @return Callout descriptor.
     */
    protected CallOutDescriptor parseCallout(XMLElement element) throws ParseException
    {
    	// The three required attributes are checked in the order name, handler, type, so the first
    	// one absent is the one reported in the exception.
    	String nameAttribute = getStringAttribute(element, "name");
        
        if (nameAttribute == null)
            throw new ParseException("Missing required 'name' attribute in 'callOut'.");
    
        String handlerIdAttribute = getStringAttribute(element, "handler");

        if (handlerIdAttribute == null)
            throw new ParseException("Missing required 'handler' attribute in 'callOut'.");
    
        String typeAttribute = getStringAttribute(element, "type");

        if (typeAttribute == null)
            throw new ParseException("Missing required 'type' attribute in 'callOut'.");
        
        // The type text is resolved through TypeManager; a null result means the name was not
        // recognised, and the whole callOut fails rather than carrying an unknown type.
        Type valueType = TypeManager.getType(typeAttribute);

        if (valueType == null)
            throw new ParseException("Invalid 'type' attribute in 'callOut'.");
    
        // runOnce is optional and read with false as the default when the attribute is absent.
        boolean runOnceAttribute = getBooleanAttribute(element, "runOnce", false);
        
		// Holds one parsed script per param child, in document order, so handler arguments keep
		// their written positions.
		ArrayList parameterScripts = new ArrayList();
        XMLNode[] elementChildren = element.getChildren();
        
        for (int i = 0; i < elementChildren.length; i++) {
            // Only element children are examined; character data inside a callOut contributes
            // nothing.
            if (elementChildren[i] instanceof XMLElement) {
                XMLElement child = (XMLElement)elementChildren[i];
    
                // Child elements other than param are passed over without an error, unlike most
                // other parsers here, which reject tags they do not expect.
                if ("param".equals(child.getTagName())) {
                	String valueAttribute = getStringAttribute(child, "value"); 
            
                    // A param lacking a value attribute is skipped, not rejected; for params
                    // valued "a", missing and "b", the result holds two scripts, "a" then "b".
                    if (valueAttribute == null)
                        continue;
            
                    // The param value is script text, not a template, so it is handed to
                    // ScriptParser.
                    Script parameterScript = ScriptParser.parseScript(valueAttribute);
            
                    // A null result from parseScript is treated as a syntax failure and aborts
                    // this callOut and every descriptor enclosing it.
                    if (parameterScript == null)
                        throw new ParseException("Invalid script in 'param'.");
            
                    parameterScripts.add(parameterScript);
                }
            }
        }

        // All validation has already passed at this point, so the descriptor is built in one step
        // and is never returned half filled.
        CallOutDescriptor callOut = new CallOutDescriptor();
        
        // The name attribute becomes the variable name under which the call-out's result is kept.
        callOut.setVariableName(nameAttribute);
        callOut.setHandlerId(handlerIdAttribute);
        // Converts the collected scripts to a typed array; with no usable params it is an empty
        // array.
        callOut.setParameterScripts((Script[])parameterScripts.toArray(new Script[parameterScripts.size()]));
        callOut.setValueType(valueType);
        callOut.setRunOnce(runOnceAttribute);

        return callOut;
    }

    /**
     * Creates and populates a conditional descriptor from the XML passed in.
     *
     * @param element
     *          XML for one element descriptor.
     * @return Conditional descriptor.
     */
    protected ConditionalDescriptor parseConditional(XMLElement element) throws ParseException
    {
        // The condition attribute is the only required attribute; a missing one fails before any
        // child is parsed.
        String conditionAttribute = getStringAttribute(element, "condition");
        
        if (conditionAttribute == null)
            throw new ParseException("Missing required 'condition' attribute in 'if'.");
        
        // This parser serves Java containers and text files alike; XML-file content goes to
        // parseXMLConditional instead.
        ConditionalDescriptor descriptor = new ConditionalDescriptor();
        
        // The condition text is parsed as a script and stored as returned, to be evaluated later
        // rather than here.
        descriptor.setConditionScript(ScriptParser.parseScript(conditionAttribute));

        // Children are processed in document order, so element descriptors and text content
        // interleave exactly as written.
        XMLNode[] children = element.getChildren();

        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof XMLElement) {
                XMLElement child = (XMLElement)children[i];
                // The tag decides which parser builds the nested descriptor; the nested parser is
                // called before addElement, so its exceptions leave this descriptor unchanged for
                // that child.
                String tagName = child.getTagName();

                // This is the widest dispatch list in the parser: file-level, type-level,
                // member-level and javadoc-level tags are all accepted, and nested if and for
                // recurse back through parseConditional and parseListIterator. The casts fix the
                // static type of the argument handed to addElement. Any other tag throws, naming
                // the offending tag.
                if ("compilationUnit".equals(tagName))
                    descriptor.addElement(parseCompilationUnit(child));
                else if ("classExtension".equals(tagName))
                    descriptor.addElement(parseClassExtension(child));
                else if ("import".equals(tagName))
                    descriptor.addElement(parseImport(child));
                else if ("modifiers".equals(tagName))
                    descriptor.addElement(parseModifiers(child));
                else if ("implements".equals(tagName))
                    descriptor.addElement(parseImplements(child));
                else if ("initializer".equals(tagName))
                    descriptor.addElement(parseInitializer(child));
                else if ("field".equals(tagName))
                    descriptor.addElement(parseField(child));
                else if ("constructor".equals(tagName))
                    descriptor.addElement(parseConstructor(child));
                else if ("method".equals(tagName))
                    descriptor.addElement(parseMethod(child));
                else if ("class".equals(tagName))
                    descriptor.addElement((TypeElementDescriptor)parseClass(child));
                else if ("interface".equals(tagName))
                    descriptor.addElement((TypeElementDescriptor)parseInterface(child));
                else if ("param".equals(tagName))
                    descriptor.addElement(parseParameter(child));
                else if ("throws".equals(tagName))
                    descriptor.addElement(parseThrows(child));
                else if ("tag".equals(tagName))
                    descriptor.addElement(parseJavadocTag(child));
                else if ("xmlFile".equals(tagName))
                    descriptor.addElement(parseXMLFile(child));
                else if ("deploymentDescriptor".equals(tagName))
                    descriptor.addElement(parseDeploymentDescriptor(child));
                else if ("callOut".equals(tagName))
                    descriptor.addElement((TypeElementDescriptor)parseCallout(child));
                else if ("if".equals(tagName))
                    descriptor.addElement((TypeElementDescriptor)parseConditional(child));
                else if ("for".equals(tagName))
                    descriptor.addElement((TypeElementDescriptor)parseListIterator(child));
				else
					throw new ParseException("Unrecognized element in 'if': \"" + tagName + "\"");
            } else if (children[i] instanceof XMLCharData) {
            	// Text between child elements becomes body content of the conditional.
            	String data = getData((XMLCharData)children[i]);
                
            	// Empty text is dropped; non-empty text is parsed as a template and wrapped in a
            	// ContentDescriptor so it is emitted in the same position as written.
            	if (data.length() > 0) {
                	Template contentTemplate = EclipseTemplateParser.parseTemplate(data);
                	ContentDescriptor content = new ContentDescriptor();

                	content.setContentsTemplate(contentTemplate);
                
                	descriptor.addElement(content);
                }
            }
        }

        // The descriptor holds its condition script and all children in document order.
        return descriptor;
    }

    /**
     * Creates and populates a list iterator descriptor from the XML passed in.
     *
     * @param element
     *          XML for the list iterator.
     * @return List iterator descriptor.
     */
    protected ListIteratorDescriptor parseListIterator(XMLElement element) throws ParseException
    {
        // The loop variable name and the list expression are both required and are checked in that
        // order.
        String variableAttribute = getStringAttribute(element, "variable");
    
        if (variableAttribute == null)
            throw new ParseException("Missing required 'variable' attribute in 'for'.");
    
        String inAttribute = getStringAttribute(element, "in");
    
        if (inAttribute == null)
            throw new ParseException("Missing required 'in' attribute in 'for'.");
    
        // index is optional; when absent, no index variable name is set on the descriptor at all.
        String indexAttribute = getStringAttribute(element, "index");
    
        ListIteratorDescriptor descriptor = new ListIteratorDescriptor();
        
        descriptor.setVariableName(variableAttribute);
        // The in attribute is script text yielding the list to iterate, parsed once here and
        // evaluated later.
        descriptor.setListScript(ScriptParser.parseScript(inAttribute));

        // Only a present index attribute is stored, so a missing one leaves whatever default the
        // descriptor starts with.
        if (indexAttribute != null)
            descriptor.setIndexVariableName(indexAttribute);

        // Children form the body repeated for each list item, kept in document order.
        XMLNode[] children = element.getChildren();

        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof XMLElement) {
                XMLElement child = (XMLElement)children[i];
                // The tag selects the nested parser, using the same accepted set as
                // parseConditional, so if and for can nest inside each other to any depth the XML
                // provides.
                String tagName = child.getTagName();

                // Each accepted tag is parsed and added; the casts set the static type given to
                // addElement, and an unlisted tag throws with its name in the message.
                if ("compilationUnit".equals(tagName))
                    descriptor.addElement(parseCompilationUnit(child));
                else if ("classExtension".equals(tagName))
                    descriptor.addElement(parseClassExtension(child));
                else if ("import".equals(tagName))
                    descriptor.addElement(parseImport(child));
                else if ("modifiers".equals(tagName))
                    descriptor.addElement(parseModifiers(child));
                else if ("implements".equals(tagName))
                    descriptor.addElement(parseImplements(child));
                else if ("initializer".equals(tagName))
                    descriptor.addElement(parseInitializer(child));
                else if ("field".equals(tagName))
                    descriptor.addElement(parseField(child));
                else if ("constructor".equals(tagName))
                    descriptor.addElement(parseConstructor(child));
                else if ("method".equals(tagName))
                    descriptor.addElement(parseMethod(child));
                else if ("class".equals(tagName))
                    descriptor.addElement((TypeElementDescriptor)parseClass(child));
                else if ("interface".equals(tagName))
                    descriptor.addElement((TypeElementDescriptor)parseInterface(child));
                else if ("param".equals(tagName))
                    descriptor.addElement(parseParameter(child));
                else if ("throws".equals(tagName))
                    descriptor.addElement(parseThrows(child));
                else if ("tag".equals(tagName))
                    descriptor.addElement(parseJavadocTag(child));
                else if ("xmlFile".equals(tagName))
                    descriptor.addElement(parseXMLFile(child));
                else if ("deploymentDescriptor".equals(tagName))
                    descriptor.addElement(parseDeploymentDescriptor(child));
                else if ("callOut".equals(tagName))
                    descriptor.addElement((TypeElementDescriptor)parseCallout(child));
                else if ("if".equals(tagName))
                    descriptor.addElement((TypeElementDescriptor)parseConditional(child));
                else if ("for".equals(tagName))
                    descriptor.addElement((TypeElementDescriptor)parseListIterator(child));
				else
					throw new ParseException("Unrecognized element in 'for': \"" + tagName + "\"");
            } else if (children[i] instanceof XMLCharData) {
            	// Text inside the loop body becomes content, repeated along with the element
            	// children.
            	String data = getData((XMLCharData)children[i]);
                
            	// Empty text is skipped; anything else becomes a ContentDescriptor holding the
            	// parsed template.
            	if (data.length() > 0) {
                	Template contentTemplate = EclipseTemplateParser.parseTemplate(data);
                	ContentDescriptor content = new ContentDescriptor();

                	content.setContentsTemplate(contentTemplate);
                
                	descriptor.addElement(content);
                }
            }
        }

        // The descriptor carries the variable name, optional index name, list script and body.
        return descriptor;
    }

    /**
     * Creates and populates a compilation unit descriptor from the XML passed in.
     *
     * @param element
     *          XML for the compilation unit.
     * @return compilation unit descriptor.
     */
    protected CompilationUnitDescriptor parseCompilationUnit(XMLElement element) throws ParseException
    {
        // package and name are both required and checked before any template is parsed, so a
        // missing name is reported even when package is present.
        String packageAttribute = getStringAttribute(element, "package");
    
        if (packageAttribute == null)
            throw new ParseException("Missing required 'package' attribute in 'compilationUnit'.");

		String nameAttribute = getStringAttribute(element, "name");
    
        if (nameAttribute == null)
            throw new ParseException("Missing required 'name' attribute in 'compilationUnit'.");
    
        // isPrimary defaults to false when the attribute is absent.
        boolean isPrimaryAttribute = getBooleanAttribute(element, "isPrimary", false);

        // Both values are parsed as templates, so package and type names can contain placeholders
        // filled in at generation time.
        Template packageTemplate = EclipseTemplateParser.parseTemplate(packageAttribute);
        Template nameTemplate = EclipseTemplateParser.parseTemplate(nameAttribute);

        // The descriptor is filled with its attributes before children are read, so child parsing
        // never sees a half-named unit.
        CompilationUnitDescriptor descriptor = new CompilationUnitDescriptor();

        descriptor.setPackageNameTemplate(packageTemplate);
        descriptor.setNameTemplate(nameTemplate);
        descriptor.setIsPrimary(isPrimaryAttribute);

        // Only element children are handled; character data directly inside a compilation unit is
        // ignored.
        XMLNode[] children = element.getChildren();

        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof XMLElement) {
                XMLElement child = (XMLElement)children[i];
                // The tag selects which nested parser runs for this child.
                String tagName = child.getTagName();

                // A compilation unit accepts imports, top-level classes and interfaces, and the
                // call-out, if and for constructs; members such as field or method must sit inside
                // a class or interface, and anything else throws.
                if ("import".equals(tagName))
                    descriptor.addElement(parseImport(child));
                else if ("class".equals(tagName))
                    descriptor.addElement(parseClass(child));
                else if ("interface".equals(tagName))
                    descriptor.addElement(parseInterface(child));
                else if ("callOut".equals(tagName))
                    descriptor.addElement(parseCallout(child));
                else if ("if".equals(tagName))
                    descriptor.addElement(parseConditional(child));
                else if ("for".equals(tagName))
                    descriptor.addElement(parseListIterator(child));
				else
                    throw new ParseException("Unrecognized element in 'compilationUnit': \"" + tagName + "\"");
            }
        }

        // Children are stored in document order, so imports and types keep the sequence written.
        return descriptor;
    }

    /**
     * Creates and populates a class extension descriptor from the XML passed in.
     *
     * @param element
     *          XML for the class extension
     * @return class extension descriptor.
     */
    protected ClassExtensionDescriptor parseClassExtension(XMLElement element) throws ParseException
    {
        // The class attribute is the one required attribute; it is script text, not a template,
        // and names the class to extend.
        String classAttribute = getStringAttribute(element, "class");
    
        if (classAttribute == null)
            throw new ParseException("Missing required 'class' attribute in 'classExtension'.");
    
        // isPrimary defaults to false when not given.
        boolean isPrimaryAttribute = getBooleanAttribute(element, "isPrimary", false);

        ClassExtensionDescriptor descriptor = new ClassExtensionDescriptor();
        
        // The script is parsed here and kept for evaluation later.
        descriptor.setClassScript(ScriptParser.parseScript(classAttribute));
        descriptor.setIsPrimary(isPrimaryAttribute);
        
        // Only element children are handled; character data inside a classExtension is ignored.
        XMLNode[] children = element.getChildren();

        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof XMLElement) {
                XMLElement child = (XMLElement)children[i];
                // The tag selects the nested parser for this child.
                String tagName = child.getTagName();

                // Imports are kept apart from the other children through addImport, while members,
                // nested types and the control constructs go through addElement; unknown tags
                // throw.
                if ("import".equals(tagName))
                    descriptor.addImport(parseImport(child));
                else if ("initializer".equals(tagName))
                    descriptor.addElement(parseInitializer(child));
                else if ("field".equals(tagName))
                    descriptor.addElement(parseField(child));
                else if ("constructor".equals(tagName))
                    descriptor.addElement(parseConstructor(child));
                else if ("method".equals(tagName))
                    descriptor.addElement(parseMethod(child));
                else if ("class".equals(tagName))
                    descriptor.addElement(parseClass(child));
                else if ("interface".equals(tagName))
                    descriptor.addElement(parseInterface(child));
                else if ("callOut".equals(tagName))
                    descriptor.addElement(parseCallout(child));
                else if ("if".equals(tagName))
                    descriptor.addElement(parseConditional(child));
                else if ("for".equals(tagName))
                    descriptor.addElement( parseListIterator(child));
				else
                    throw new ParseException("Unrecognized element in 'classExtension': \"" + tagName + "\"");
            }
        }

        // The descriptor carries the class script, primary flag, imports and member elements.
        return descriptor;
    }

    /**
     * Creates and populates an import descriptor descriptor from the XML passed in.
     *
     * @param element
     *          XML for the import.
     * @return Import descriptor.
     */
    protected ImportDescriptor parseImport(XMLElement element) throws ParseException
    {
    	// The name must be present before anything is built; it is then parsed as a template, so
    	// the imported type name can contain placeholders.
    	String nameAttribute = getStringAttribute(element, "name");
        
        if (nameAttribute == null)
            throw new ParseException("Missing required 'name' attribute in 'import'.");
    
        // Parsing happens only after the check, so a missing name never reaches the template
        // parser.
        Template nameTemplate = EclipseTemplateParser.parseTemplate(nameAttribute);
        
        ImportDescriptor descriptor = new ImportDescriptor();
        
        descriptor.setTypeNameTemplate(nameTemplate);
        
        return descriptor;
    }

    /**
     * Creates and populates a class descriptor from the XML passed in.
     *
     * @param element
     *          XML for the class.
     * @return Class descriptor.
     */
    protected ClassDescriptor parseClass(XMLElement element) throws ParseException
    {
    	// name is the only required attribute of a class; all others are optional.
    	String nameAttribute = getStringAttribute(element, "name");
    
        if (nameAttribute == null)
            throw new ParseException("Missing required 'name' attribute in 'class'.");
    
    	// The name is parsed right after the check, before any optional attribute is read.
    	Template nameTemplate = EclipseTemplateParser.parseTemplate(nameAttribute);
    	String modifiersAttribute = getStringAttribute(element, "modifiers");
    
    	// Each optional attribute follows one pattern: absent gives a null template, present is
    	// parsed as a template, and the null is still passed to its setter below.
    	Template modifiersTemplate = modifiersAttribute == null ?
								    null :
								    EclipseTemplateParser.parseTemplate(modifiersAttribute);
	    		    
        String extendsAttribute = getStringAttribute(element, "extends");

        Template extendsTemplate = extendsAttribute == null ?
							    	null :
							    	EclipseTemplateParser.parseTemplate(extendsAttribute);

        String implementsAttribute = getStringAttribute(element, "implements");

        Template implementsTemplate = implementsAttribute == null ?
								        null :
								       	EclipseTemplateParser.parseTemplate(implementsAttribute);

        // stubStyle and delegateTo are read like the other optional attributes and stored as
        // templates.
        String stubStyleAttribute = getStringAttribute(element, "stubStyle");

        Template stubStyleTemplate = stubStyleAttribute == null ?
        							 null :
        							 EclipseTemplateParser.parseTemplate(stubStyleAttribute);
        
        String delegateToAttribute = getStringAttribute(element, "delegateTo");

        Template delegateToTemplate = delegateToAttribute == null ?
        							  null :
        							  EclipseTemplateParser.parseTemplate(delegateToAttribute);
        
        // The descriptor is created only after all attribute templates are parsed, so a template
        // error leaves no descriptor behind.
        ClassDescriptor descriptor = new ClassDescriptor();

		// Every setter is called even when its template is null, so absent attributes are
		// explicitly set to null on the descriptor.
		descriptor.setModifiersTemplate(modifiersTemplate);
        descriptor.setClassNameTemplate(nameTemplate);
		descriptor.setSuperclassNameTemplate(extendsTemplate);
		descriptor.setInterfaceNamesTemplate(implementsTemplate);
		descriptor.setStubStyleTemplate(stubStyleTemplate);
		descriptor.setDelagatedFieldNameTemplate(delegateToTemplate);

        // Children are read after the attributes; only elements are handled and character data
        // inside a class is ignored.
        XMLNode[] children = element.getChildren();

        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof XMLElement) {
                XMLElement child = (XMLElement)children[i];
                // The tag selects the nested parser for this child.
                String tagName = child.getTagName();

                // Modifiers may come both from the modifiers attribute and from modifiers child
                // elements. Only the first javadoc child is accepted; a second one fails the
                // javadoc test and falls to the last branch, which throws as an unrecognized
                // element. Control constructs are cast to the type-element interface before being
                // added.
                if ("modifiers".equals(tagName))
                    descriptor.addElement(parseModifiers(child));
                else if ("implements".equals(tagName))
                    descriptor.addElement(parseImplements(child));
                else if ("initializer".equals(tagName))
                    descriptor.addElement(parseInitializer(child));
                else if ("field".equals(tagName))
                    descriptor.addElement(parseField(child));
                else if ("constructor".equals(tagName))
                    descriptor.addElement(parseConstructor(child));
                else if ("method".equals(tagName))
                    descriptor.addElement(parseMethod(child));
                else if ("class".equals(tagName))
                    descriptor.addElement(parseClass(child));
                else if ("interface".equals(tagName))
                    descriptor.addElement(parseInterface(child));
                else if ("callOut".equals(tagName))
                    descriptor.addElement((TypeElementDescriptor)parseCallout(child));
                else if ("if".equals(tagName))
                    descriptor.addElement((TypeElementDescriptor)parseConditional(child));
                else if ("for".equals(tagName))
                	descriptor.addElement((TypeElementDescriptor)parseListIterator(child));
                else if ("javadoc".equals(tagName) && descriptor.getJavadoc() == null)
                    descriptor.setJavadoc(parseJavadoc(child));
				else
					throw new ParseException("Unrecognized element in 'class': \"" + tagName + "\"");
            }
        }

        // The descriptor holds its templates, optional javadoc and member elements in document
        // order.
        return descriptor;
    }

    /**
     * Creates and populates an interface descriptor from the XML passed in.
     *
     * @param element
     *          XML for the <code>interface</code>.
     * @return interface descriptor.
     */
    protected InterfaceDescriptor parseInterface(XMLElement element) throws ParseException
    {
    	// name is required; modifiers and extends are optional and become null templates when
    	// absent.
    	String nameAttribute = getStringAttribute(element, "name");
    
        if (nameAttribute == null)
            throw new ParseException("Missing required 'name' attribute in 'interface'.");
    
        Template nameTemplate = EclipseTemplateParser.parseTemplate(nameAttribute);
    	String modifiersAttribute = getStringAttribute(element, "modifiers");
    
    	Template modifiersTemplate = modifiersAttribute == null ?
								    null :
								    EclipseTemplateParser.parseTemplate(modifiersAttribute);
	    		    
        // For an interface, extends holds the super-interface names, stored as one template.
        String extendsAttribute = getStringAttribute(element, "extends");

        Template extendsTemplate = extendsAttribute == null ?
							    	null :
							    	EclipseTemplateParser.parseTemplate(extendsAttribute);

        
        // Unlike a class, an interface takes no implements, stubStyle or delegateTo attributes.
        InterfaceDescriptor descriptor = new InterfaceDescriptor();

		// Null templates are still passed to the setters, marking those attributes as absent.
		descriptor.setModifiersTemplate(modifiersTemplate);
        descriptor.setInterfaceNameTemplate(nameTemplate);
		descriptor.setSuperinterfaceNamesTemplate(extendsTemplate);

        // Only element children are handled; text directly inside an interface is ignored.
        XMLNode[] children = element.getChildren();

        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof XMLElement) {
                XMLElement child = (XMLElement)children[i];
                // The tag selects the nested parser for this child.
                String tagName = child.getTagName();

                // Accepted children exclude initializer, constructor and implements, which throw
                // here; only the first javadoc is taken, and a second one throws as an
                // unrecognized element.
                if ("modifiers".equals(tagName))
                    descriptor.addElement(parseModifiers(child));
                else if ("field".equals(tagName))
                    descriptor.addElement(parseField(child));
                else if ("method".equals(tagName))
                    descriptor.addElement(parseMethod(child));
                else if ("class".equals(tagName))
                    descriptor.addElement(parseClass(child));
                else if ("interface".equals(tagName))
                    descriptor.addElement(parseInterface(child));
                else if ("callOut".equals(tagName))
                    descriptor.addElement((TypeElementDescriptor)parseCallout(child));
                else if ("if".equals(tagName))
                    descriptor.addElement((TypeElementDescriptor)parseConditional(child));
                else if ("for".equals(tagName))
                	descriptor.addElement((TypeElementDescriptor)parseListIterator(child));
                else if ("javadoc".equals(tagName) && descriptor.getJavadoc() == null)
                    descriptor.setJavadoc(parseJavadoc(child));
				else
					throw new ParseException("Unrecognized element in 'interface': \"" + tagName + "\"");
            }
        }

        // The descriptor carries its name, optional modifier and super-interface templates, and
        // children in order.
        return descriptor;
    }

    /**
     * Creates and populates a modifiers descriptor from the XML passed in.
     *
     * @param element
     *          XML for the modifiers.
     * @return Modifiers descriptor.
     */
    protected ModifiersDescriptor parseModifiers(XMLElement element) throws ParseException
    {
    	// A modifiers element has to carry a modifiers attribute; its text is parsed as a template
    	// and is the descriptor's only content.
    	String modifierAttribute = getStringAttribute(element, "modifiers");
    
        if (modifierAttribute == null)
            throw new ParseException("Missing required 'modifiers' attribute in 'modifiers'.");
    
        Template modifierTemplate = EclipseTemplateParser.parseTemplate(modifierAttribute);
        
        ModifiersDescriptor descriptor = new ModifiersDescriptor();        
        
        descriptor.setModifiersTemplate(modifierTemplate);
        
        return descriptor;
    }

    /**
     * Creates and populates an implements descriptor descriptor from the XML passed in.
     *
     * @param element
     *          XML for the implements.
     * @return Implements descriptor.
     */
    protected ImplementsDescriptor parseImplements(XMLElement element) throws ParseException
    {
        // name is required and names the interface to implement; the other attributes are
        // optional.
        String nameAttribute = getStringAttribute(element, "name");
        
        if (nameAttribute == null)
            throw new ParseException("Missing required 'name' attribute in 'implements'.");

        // createStubs defaults to false when absent.
        boolean createStubsAttribute = getBooleanAttribute(element, "createStubs", false);

        // stubStyle becomes a template only when present, otherwise null.
        String stubStyleAttribute = getStringAttribute(element, "stubStyle");
    
        Template stubStyleTemplate = stubStyleAttribute == null ?
        							 null :
        							 EclipseTemplateParser.parseTemplate(stubStyleAttribute);
    
        String delegateToAttribute = getStringAttribute(element, "delegateTo");
    
        // The name template is parsed after the optional attributes are read; order does not
        // matter, because all of them are parsed before the descriptor exists.
        Template nameTemplate = EclipseTemplateParser.parseTemplate(nameAttribute);
        Template delegateToTemplate = delegateToAttribute == null ?
        							  null :
        							  EclipseTemplateParser.parseTemplate(delegateToAttribute);
        
        // The descriptor receives every value, with null for absent optional templates.
        ImplementsDescriptor descriptor = new ImplementsDescriptor();
        
        descriptor.setTypeNameTemplate(nameTemplate);
        descriptor.setCreateStubs(createStubsAttribute);
        descriptor.setStubStyleTemplate(stubStyleTemplate);
        descriptor.setDelagatedFieldNameTemplate(delegateToTemplate);
        
        return descriptor;
    }

    /**
     * Creates and populates an initializer descriptor descriptor from the XML passed
     * in.
     *
     * @param element
     *          XML for the <code>initializer</code>.
     * @return Initializer descriptor.
     */
    protected InitializerDescriptor parseInitializer(XMLElement element) throws ParseException
    {
	    // An initializer has no required attributes; modifiers is optional and becomes a null
	    // template when absent.
	    String modifiersAttribute = getStringAttribute(element, "modifiers");
	    
	    Template modifiersTemplate = modifiersAttribute == null ?
								    null :
								    EclipseTemplateParser.parseTemplate(modifiersAttribute);
		
		// The descriptor is created before the children loop because its javadoc slot is checked
		// while children are read.
		InitializerDescriptor descriptor = new InitializerDescriptor();
		
		descriptor.setModifiersTemplate(modifiersTemplate);
    
        // Element and text children are both handled, and text becomes the initializer body.
        XMLNode[] children = element.getChildren();

        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof XMLElement) {
                XMLElement child = (XMLElement)children[i];
                // The tag selects the nested parser for this child.
                String tagName = child.getTagName();

                // modifiers children add to the modifiers, only the first javadoc is taken and a
                // later one throws, control constructs are cast to the content-element interface,
                // and any other tag throws.
                if ("modifiers".equals(tagName))
                    descriptor.addElement(parseModifiers(child));
				else if ("javadoc".equals(tagName) && descriptor.getJavadoc() == null)
					descriptor.setJavadoc(parseJavadoc(child));
                else if ("callOut".equals(tagName))
                    descriptor.addElement((ContentElementDescriptor)parseCallout(child));
                else if ("if".equals(tagName))
                    descriptor.addElement((ContentElementDescriptor)parseConditional(child));
                else if ("for".equals(tagName))
                    descriptor.addElement((ContentElementDescriptor)parseListIterator(child));
				else
					throw new ParseException("Unrecognized element in 'initializer': \"" + tagName + "\"");
            } else if (children[i] instanceof XMLCharData) {
            	// Text between elements forms the initializer body, kept in its written position.
            	String data = getData((XMLCharData)children[i]);

                // Empty text is skipped; non-empty text is wrapped in a ContentDescriptor with its
                // parsed template.
                if (data.length() > 0) {
                	Template bodyTemplate = EclipseTemplateParser.parseTemplate(data);
                	ContentDescriptor content = new ContentDescriptor();

                	content.setContentsTemplate(bodyTemplate);
				
                	descriptor.addElement(content);
                }
            }
        }

        // The descriptor holds its modifiers template, optional javadoc and body content in order.
        return descriptor;
    }

    /**
     * Creates and populates a field descriptor descriptor from the XML passed
     * in.
     *
     * @param element
     *          XML for the <code>field</code>.
     * @return Field descriptor.
     */
    protected FieldDescriptor parseField(XMLElement element) throws ParseException
    {
		// type and name are required and checked in that order, so when both are missing the type
		// is reported.
		String typeAttribute = getStringAttribute(element, "type");
    
        if (typeAttribute == null)
            throw new ParseException("Missing required 'type' attribute in 'field'.");
        
        String nameAttribute = getStringAttribute(element, "name");
        
        if (nameAttribute == null)
            throw new ParseException("Missing required 'name' attribute in 'field'.");
    
        // Both required values are parsed as templates only after both checks pass.
        Template typeTemplate = EclipseTemplateParser.parseTemplate(typeAttribute);
    	Template nameTemplate = EclipseTemplateParser.parseTemplate(nameAttribute);

	    // modifiers is optional and becomes a null template when absent.
	    String modifiersAttribute = getStringAttribute(element, "modifiers");
	    
	    Template modifiersTemplate = modifiersAttribute == null ?
								    null :
								    EclipseTemplateParser.parseTemplate(modifiersAttribute);
		
        // initializer is optional; when present it holds the field's initial value expression as a
        // template.
        String initializerAttribute = getStringAttribute(element, "initializer");
    
        Template initializerTemplate = initializerAttribute == null ?
        							   null :
        							   EclipseTemplateParser.parseTemplate(initializerAttribute);
        
        // The descriptor is filled before children are read, so the javadoc check below sees its
        // starting state.
        FieldDescriptor descriptor = new FieldDescriptor();
        
        descriptor.setModifiersTemplate(modifiersTemplate);
        descriptor.setTypeNameTemplate(typeTemplate);
        descriptor.setNameTemplate(nameTemplate);
        descriptor.setInitializerTemplate(initializerTemplate);
    
        // Only element children are handled; text inside a field is ignored.
        XMLNode[] children = element.getChildren();

        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof XMLElement) {
                XMLElement child = (XMLElement)children[i];
                // The tag selects the nested parser for this child.
                String tagName = child.getTagName();

                // A field accepts only modifiers children and a single javadoc; a second javadoc
                // or any other tag throws.
                if ("modifiers".equals(tagName))
                    descriptor.addElement(parseModifiers(child));
                else if ("javadoc".equals(tagName) && descriptor.getJavadoc() == null)
                    descriptor.setJavadoc(parseJavadoc(child));
				else
					throw new ParseException("Unrecognized element in 'field': \"" + tagName + "\"");
            }
        }

        // The descriptor carries type, name, optional modifiers and initializer templates, and any
        // javadoc.
        return descriptor;
    }

    /**
     * Creates and populates a constructor descriptor descriptor from the XML
     * passed in.
     *
     * @param element
     *          XML for the <code>constructor</code>.
     * @return Constructor descriptor.
     */
    protected ConstructorDescriptor parseConstructor(XMLElement element) throws ParseException
    {
	    // A constructor needs no attributes; modifiers is optional and becomes a null template
	    // when absent.
	    String modifiersAttribute = getStringAttribute(element, "modifiers");
	    
	    Template modifiersTemplate = modifiersAttribute == null ?
								    null :
								    EclipseTemplateParser.parseTemplate(modifiersAttribute);
		
		// The descriptor is created before children because the javadoc check reads it during the
		// loop.
		ConstructorDescriptor descriptor = new ConstructorDescriptor();
		
		descriptor.setModifiersTemplate(modifiersTemplate);
    
        // Element and text children are both handled; text becomes constructor body content.
        XMLNode[] children = element.getChildren();

        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof XMLElement) {
                XMLElement child = (XMLElement)children[i];
                // The tag selects the nested parser for this child.
                String tagName = child.getTagName();

                // param and throws children build the signature, only the first javadoc is taken,
                // control constructs are cast to the method-element interface, and any other tag
                // throws.
                if ("modifiers".equals(tagName))
                    descriptor.addElement(parseModifiers(child));
                else if ("param".equals(tagName))
                    descriptor.addElement(parseParameter(child));
                else if ("throws".equals(tagName))
                    descriptor.addElement(parseThrows(child));
				else if ("javadoc".equals(tagName) && descriptor.getJavadoc() == null)
					descriptor.setJavadoc(parseJavadoc(child));
                else if ("callOut".equals(tagName))
                    descriptor.addElement((MethodElementDescriptor)parseCallout(child));
                else if ("if".equals(tagName))
                    descriptor.addElement((MethodElementDescriptor)parseConditional(child));
                else if ("for".equals(tagName))
                	descriptor.addElement((MethodElementDescriptor)parseListIterator(child));
				else
					throw new ParseException("Unrecognized element in 'constructor': \"" + tagName + "\"");
            } else if (children[i] instanceof XMLCharData) {
            	// Text children form the constructor body in written order.
            	String data = getData((XMLCharData)children[i]);

                // Non-empty text becomes a ContentDescriptor with the parsed template; empty text
                // is dropped.
                if (data.length() > 0) {
                	Template bodyTemplate = EclipseTemplateParser.parseTemplate(data);
                	ContentDescriptor content = new ContentDescriptor();

                	content.setContentsTemplate(bodyTemplate);
				
                	descriptor.addElement(content);
                }
            }
        }

        // The descriptor holds modifiers, signature elements, optional javadoc and body content.
        return descriptor;
    }

    /**
     * Creates and populates a method descriptor descriptor from the XML passed
     * in.
     *
     * @param element
     *          XML for the <code>method</code>.
     * @return Method descriptor.
     */
    protected MethodDescriptor parseMethod(XMLElement element) throws ParseException
    {
		// basedOn and returnType are read together because basedOn lifts the other requirements.
		String basedOnAttribute = getStringAttribute(element, "basedOn");
		String returnTypeAttribute = getStringAttribute(element, "returnType");
	    
	    // Without basedOn, returnType and name are both required, and returnType is checked first;
	    // with basedOn="s" and neither of the others, both checks pass and both templates stay
	    // null.
	    if (basedOnAttribute == null && returnTypeAttribute == null)
	        throw new ParseException("Missing required 'returnType' attribute in 'method'.");
	    
	    String nameAttribute = getStringAttribute(element, "name");
	    
	    // name is required only when basedOn is absent, like returnType.
	    if (basedOnAttribute == null && nameAttribute == null)
	        throw new ParseException("Missing required 'name' attribute in 'method'.");
    
	    // An absent returnType gives a null template, which is allowed only when basedOn is
	    // present.
	    Template returnTypeTemplate = returnTypeAttribute == null ?
								      null :
								      EclipseTemplateParser.parseTemplate(returnTypeAttribute);
		// An absent name gives a null template in the same way.
		Template nameTemplate = nameAttribute == null ?
						        null :
						        EclipseTemplateParser.parseTemplate(nameAttribute);
	
	    // modifiers is optional, as elsewhere.
	    String modifiersAttribute = getStringAttribute(element, "modifiers");
	    
	    Template modifiersTemplate = modifiersAttribute == null ?
								     null :
								     EclipseTemplateParser.parseTemplate(modifiersAttribute);
		
		// The descriptor is created before the optional script and template setters, which run
		// only for present attributes.
		MethodDescriptor descriptor = new MethodDescriptor();
		
		// These three setters always run, storing null for absent templates.
		descriptor.setModifiersTemplate(modifiersTemplate);
		descriptor.setReturnTypeNameTemplate(returnTypeTemplate);
		descriptor.setNameTemplate(nameTemplate);

		// basedOn is script text, unlike the other attributes, and is set only when present.
		if (basedOnAttribute != null)
			descriptor.setBasedOnScript(ScriptParser.parseScript(basedOnAttribute));
		
	    String stubStyleAttribute = getStringAttribute(element, "stubStyle");
	    
	    // stubStyle is set only when present, so an absent one leaves the descriptor's starting
	    // value.
	    if (stubStyleAttribute != null)
    		descriptor.setStubStyleTemplate(EclipseTemplateParser.parseTemplate(stubStyleAttribute));

        String delegateToAttribute = getStringAttribute(element, "delegateTo");
    
        // delegateTo is handled the same way, set only when present.
        if (delegateToAttribute != null)
    		descriptor.setDelagatedFieldNameTemplate(EclipseTemplateParser.parseTemplate(delegateToAttribute));
    
        // Element and text children are both read; text becomes the method body.
        XMLNode[] children = element.getChildren();

        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof XMLElement) {
                XMLElement child = (XMLElement)children[i];
                // The tag selects the nested parser for this child.
                String tagName = child.getTagName();

                // The accepted tags match those of parseConstructor: signature parts, one javadoc,
                // and control constructs cast to the method-element interface; anything else
                // throws.
                if ("modifiers".equals(tagName))
                    descriptor.addElement(parseModifiers(child));
                else if ("param".equals(tagName))
                    descriptor.addElement(parseParameter(child));
                else if ("throws".equals(tagName))
                    descriptor.addElement(parseThrows(child));
				else if ("javadoc".equals(tagName) && descriptor.getJavadoc() == null)
					descriptor.setJavadoc(parseJavadoc(child));
                else if ("callOut".equals(tagName))
                    descriptor.addElement((MethodElementDescriptor)parseCallout(child));
                else if ("if".equals(tagName))
                    descriptor.addElement((MethodElementDescriptor)parseConditional(child));
                else if ("for".equals(tagName))
                	descriptor.addElement((MethodElementDescriptor)parseListIterator(child));
				else
					throw new ParseException("Unrecognized element in 'method': \"" + tagName + "\"");
            } else if (children[i] instanceof XMLCharData) {
            	// Text children form the method body in written order.
            	String data = getData((XMLCharData)children[i]);

                // Non-empty text is parsed into a template and wrapped as content; empty text is
                // dropped.
                if (data.length() > 0) {
                	Template bodyTemplate = EclipseTemplateParser.parseTemplate(data);
                	ContentDescriptor content = new ContentDescriptor();

                	content.setContentsTemplate(bodyTemplate);
				
                	descriptor.addElement(content);
                }
            }
        }

        // The descriptor holds signature templates, optional basedOn script, javadoc and body
        // content.
        return descriptor;
    }

    /**
     * Creates and populates a parameter descriptor descriptor from the XML
     * passed in.
     *
     * @param element
     *          XML for the <code>param</code>.
     * @return Parameter descriptor.
     */
    protected ParameterDescriptor parseParameter(XMLElement element) throws ParseException
    {
		// type and name are both required, checked in that order before any template is parsed.
		String typeAttribute = getStringAttribute(element, "type");
    
        if (typeAttribute == null)
            throw new ParseException("Missing required 'type' attribute in 'param'.");
        
        String nameAttribute = getStringAttribute(element, "name");
        
        if (nameAttribute == null)
            throw new ParseException("Missing required 'name' attribute in 'param'.");

        // Both required values are parsed as templates after validation.
        Template typeTemplate = EclipseTemplateParser.parseTemplate(typeAttribute);
    	Template nameTemplate = EclipseTemplateParser.parseTemplate(nameAttribute);
    
        // modifiers is optional and becomes a null template when absent.
        String modifiersAttribute = getStringAttribute(element, "modifiers");
        
        Template modifiersTemplate = modifiersAttribute == null ?
        							 null :
        							 EclipseTemplateParser.parseTemplate(modifiersAttribute);

        // A parameter has no children; the descriptor is complete once its three templates are
        // set.
        ParameterDescriptor descriptor = new ParameterDescriptor();
        
        descriptor.setModifiersTemplate(modifiersTemplate);
        descriptor.setTypeNameTemplate(typeTemplate);
        descriptor.setNameTemplate(nameTemplate);
        
        return descriptor;
    }

    /**
     * Creates and populates a throws descriptor descriptor from the XML passed in.
     *
     * @param element
     *          XML for the <code>throws</code>.
     * @return Throws descriptor.
     */
    protected ThrowsDescriptor parseThrows(XMLElement element) throws ParseException
    {
		// type is required and parsed as a template; a throws element reads no other attributes or
		// children.
		String typeAttribute = getStringAttribute(element, "type");
    
        if (typeAttribute == null)
            throw new ParseException("Missing required 'type' attribute in 'throws'.");

        Template typeTemplate = EclipseTemplateParser.parseTemplate(typeAttribute);

        ThrowsDescriptor descriptor = new ThrowsDescriptor();
    
        descriptor.setTypeNameTemplate(typeTemplate);
    
        return descriptor;
    }

    /**
     * Creates and populates a javadoc descriptor from the XML passed in.
     *
     * @param element
     *          XML for the <b>javadoc</b>.
     * @return Javadoc descriptor.
     */
    protected JavadocDescriptor parseJavadoc(XMLElement element) throws ParseException
    {
		// A javadoc element has no attributes; the descriptor is built straight away and filled
		// from children.
		JavadocDescriptor descriptor = new JavadocDescriptor();
    
        // Element and text children are both read, and text becomes the javadoc's free text.
        XMLNode[] children = element.getChildren();
        
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof XMLElement) {
                XMLElement child = (XMLElement)children[i];
                // The tag selects the nested parser for this child.
                String tagName = child.getTagName();

                // tag children become javadoc tags, control constructs are cast to the
                // content-element interface, and any other element throws.
                if ("tag".equals(tagName))
                    descriptor.addElement(parseJavadocTag(child));
                else if ("callOut".equals(tagName))
                    descriptor.addElement((ContentElementDescriptor)parseCallout(child));
                else if ("if".equals(tagName))
                    descriptor.addElement((ContentElementDescriptor)parseConditional(child));
                else if ("for".equals(tagName))
                    descriptor.addElement((ContentElementDescriptor)parseListIterator(child));
				else
					throw new ParseException("Unrecognized element in 'tag': \"" + tagName + "\"");
            } else if (children[i] instanceof XMLCharData) {
            	// Text between tags becomes javadoc content in written position.
            	String data = getData((XMLCharData)children[i]);

                // Non-empty text becomes a ContentDescriptor with its parsed template; empty text
                // is dropped.
                if (data.length() > 0) {
                	Template bodyTemplate = EclipseTemplateParser.parseTemplate(data);
                	ContentDescriptor content = new ContentDescriptor();

                	content.setContentsTemplate(bodyTemplate);
				
                	descriptor.addElement(content);
                }
            }
        }

        // The descriptor holds tags and text content in document order.
        return descriptor;
    }

    /**
     * Creates and populates a javadoc tag descriptor from the XML passed in.
     *
     * @param element
     *          XML for the <code>tag</code>.
     * @return Tag descriptor.
     */
    protected JavadocTagDescriptor parseJavadocTag(XMLElement element) throws ParseException
    {
		// Attributes are read here through getValue on the element rather than through the
		// inherited helper used elsewhere.
		String tagNameAttribute = element.getValue("name");
    
        if (tagNameAttribute == null)
            throw new ParseException("Missing required 'name' attribute in 'tag'.");

        // contents is optional; when absent the tag gets a null template.
        String tagContentsAttribute = element.getValue("contents");
    
        Template tagContentsTemplate = tagContentsAttribute == null ?
        							   null :
        							   EclipseTemplateParser.parseTemplate(tagContentsAttribute);
	
	    JavadocTagDescriptor descriptor = new JavadocTagDescriptor();
	
	    // The tag name is stored as plain text, not as a template, so it cannot contain
	    // placeholders.
	    descriptor.setName(tagNameAttribute);
    	descriptor.setContentsTemplate(tagContentsTemplate);

        return descriptor;
    }

    /**
     * Builds an XML file descriptor; its children go through the XML-specific parsers, so text and
     * nested content become XML nodes rather than Java content.
     */
    protected XMLFileDescriptor parseXMLFile(XMLElement element) throws ParseException
    {
		// directory and package are read together because exactly one of them has to be given.
		String directoryAttribute = getStringAttribute(element, "directory");
		String packageAttribute = getStringAttribute(element, "package");
    
        // Neither given fails here; for directory="d" with no package, this check and the next
        // both pass.
        if (directoryAttribute == null && packageAttribute == null)
            throw new ParseException("Missing required 'directory' or 'package' attribute in 'xmlFile'.");

        // Both given also fails, before name is checked, so that message is reported even if name
        // is also missing.
        if (directoryAttribute != null && packageAttribute != null)
            throw new ParseException("Cannot specify both 'directory' and 'package' attributes in 'xmlFile'.");
        
        // name is required once the location check has passed.
        String nameAttribute = getStringAttribute(element, "name");
    
        if (nameAttribute == null)
            throw new ParseException("Missing required 'name' attribute in 'xmlFile'.");
    
	    // docType is optional and isPrimary defaults to false.
	    String docTypeAttribute = getStringAttribute(element, "docType");
	    boolean isPrimaryAttribute = getBooleanAttribute(element, "isPrimary", false);

	    XMLFileDescriptor descriptor = new XMLFileDescriptor();
		
		// Only the attribute actually given is parsed and set, so the other location template is
		// never set.
		if (directoryAttribute != null)
        	descriptor.setDirectoryTemplate(EclipseTemplateParser.parseTemplate(directoryAttribute));
        
		if (packageAttribute != null)
	    	descriptor.setPackageTemplate(EclipseTemplateParser.parseTemplate(packageAttribute));
        
        // The name is always parsed as a template.
        descriptor.setNameTemplate(EclipseTemplateParser.parseTemplate(nameAttribute));
        
        // The doc type template is set only when the attribute is present.
        if (docTypeAttribute != null)
	        descriptor.setDocTypeTemplate(EclipseTemplateParser.parseTemplate(docTypeAttribute));
	        
    	descriptor.setIsPrimary(isPrimaryAttribute);
    
        // Only element children are handled; text directly inside xmlFile is ignored.
        XMLNode[] children = element.getChildren();

        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof XMLElement) {
                XMLElement child = (XMLElement)children[i];
                // The tag selects the nested parser for this child.
                String tagName = child.getTagName();

                // tag children become XML elements, callOut is accepted as is, and if and for go
                // to the XML variants so their bodies hold XML content; anything else throws.
                if ("tag".equals(tagName))
                    descriptor.addElement(parseXMLTag(child));
                else if ("callOut".equals(tagName))
                    descriptor.addElement(parseCallout(child));
                else if ("if".equals(tagName))
                    descriptor.addElement(parseXMLConditional(child));
                else if ("for".equals(tagName))
                    descriptor.addElement(parseXMLListIterator(child));
				else
					throw new ParseException("Unrecognized element in 'xmlFile': \"" + tagName + "\"");
            }
        }

        // The descriptor holds location, name, optional doc type, primary flag and root content.
        return descriptor;
    }

    /**
     * Creates and populates a deployment descriptor descriptor from the XML passed in.
     * 
     * @param element XML for the <b>deploymentDescriptor</b>.
     * 
     * @return Deployment descriptor descriptor.
	 * @throws ParseException
     */
    protected DeploymentDescriptorDescriptor parseDeploymentDescriptor(XMLElement element)
        throws ParseException
    {
		// type is the only required attribute, parsed as a template below.
		String typeAttribute = getStringAttribute(element, "type");
    
        if (typeAttribute == null)
            throw new ParseException("Missing required 'type' attribute in 'deploymentDescriptor'.");
	    
	    // isPrimary defaults to false when absent.
	    boolean isPrimaryAttribute = getBooleanAttribute(element, "isPrimary", false);

	    // Unlike xmlFile, no directory, package or name attributes are read here.
	    DeploymentDescriptorDescriptor descriptor = new DeploymentDescriptorDescriptor();
		
        descriptor.setTypeTemplate(EclipseTemplateParser.parseTemplate(typeAttribute));
	    descriptor.setIsPrimary(isPrimaryAttribute);
    
        // Only element children are handled; character data here is ignored.
        XMLNode[] children = element.getChildren();

        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof XMLElement) {
                XMLElement child = (XMLElement)children[i];
                // The tag selects the nested parser for this child.
                String tagName = child.getTagName();

                // The accepted children are the same as in parseXMLFile, with the XML conditional
                // and iterator variants; anything else throws.
                if ("tag".equals(tagName))
                    descriptor.addElement(parseXMLTag(child));
                else if ("callOut".equals(tagName))
                    descriptor.addElement(parseCallout(child));
                else if ("if".equals(tagName))
                    descriptor.addElement(parseXMLConditional(child));
                else if ("for".equals(tagName))
                    descriptor.addElement(parseXMLListIterator(child));
				else
					throw new ParseException("Unrecognized element in 'xmlFile': \"" + tagName + "\"");
            }
        }

        // The descriptor holds the type template, primary flag and content.
        return descriptor;
    }

    /**
     * Builds one XML element description and recurses for nested tags, so tag depth follows the
     * source XML.
     */
    protected XMLTagDescriptor parseXMLTag(XMLElement element) throws ParseException
    {
		// name is required and parsed as a template, so element names can contain placeholders.
		String nameAttribute = getStringAttribute(element, "name");
    
        if (nameAttribute == null)
            throw new ParseException("Missing required 'name' attribute in 'tag'.");
    
    	Template nameTemplate = EclipseTemplateParser.parseTemplate(nameAttribute);
    	
    	// The descriptor is named before children are added.
    	XMLTagDescriptor descriptor = new XMLTagDescriptor();

		descriptor.setNameTemplate(nameTemplate);

        // Element and text children are both read; text becomes character data of the tag.
        XMLNode[] children = element.getChildren();

        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof XMLElement) {
                XMLElement child = (XMLElement)children[i];
                // The tag selects the nested parser for this child.
                String tagName = child.getTagName();

                // tag recurses here, attribute adds an attribute, callOut is accepted as is, and
                // if and for go to the XML variants; anything else throws.
                if ("tag".equals(tagName))
                    descriptor.addElement(parseXMLTag(child));
                else if ("attribute".equals(tagName))
                    descriptor.addElement(parseXMLAttribute(child));
                else if ("callOut".equals(tagName))
                    descriptor.addElement(parseCallout(child));
                else if ("if".equals(tagName))
                    descriptor.addElement(parseXMLConditional(child));
                else if ("for".equals(tagName))
                    descriptor.addElement(parseXMLListIterator(child));
				else
					throw new ParseException("Unrecognized element in 'xmlFile': \"" + tagName + "\"");
            } else if (children[i] instanceof XMLCharData) {
            	// Text inside a tag becomes XML character data rather than Java content.
            	String data = getData((XMLCharData)children[i]);

                // Non-empty text is parsed as a template and wrapped in an
                // XMLCharacterDataDescriptor; empty text is dropped.
                if (data.length() > 0) {
                	Template dataTemplate = EclipseTemplateParser.parseTemplate(data);
                	XMLCharacterDataDescriptor charData = new XMLCharacterDataDescriptor();

                	charData.setCharacterDataTemplate(dataTemplate);
				
                	descriptor.addElement(charData);
                }
            }
        }

        // The descriptor holds name, attributes, nested tags and text in document order.
        return descriptor;
    }

    /**
     * Builds one XML attribute description; an attribute element reads no children.
     */
    protected XMLAttributeDescriptor parseXMLAttribute(XMLElement element) throws ParseException
    {
		// name and value are both required, checked in that order.
		String nameAttribute = getStringAttribute(element, "name");
    
        if (nameAttribute == null)
            throw new ParseException("Missing required 'name' attribute in 'attribute'.");
    
		String valueAttribute = getStringAttribute(element, "value");
    
        if (valueAttribute == null)
            throw new ParseException("Missing required 'value' attribute in 'attribute'.");
    
	    // isKey and replace are optional flags, each defaulting to false.
	    boolean isKeyAttribute = getBooleanAttribute(element, "isKey", false); 
	    boolean replaceAttribute = getBooleanAttribute(element, "replace", false); 

    	// Both required strings are parsed as templates once validation has passed.
    	Template nameTemplate = EclipseTemplateParser.parseTemplate(nameAttribute);
    	Template valueTemplate = EclipseTemplateParser.parseTemplate(valueAttribute);
    	
    	// All four values are set unconditionally, so the flags are always written, false when
    	// absent.
    	XMLAttributeDescriptor descriptor = new XMLAttributeDescriptor();

		descriptor.setNameTemplate(nameTemplate);
		descriptor.setValueTemplate(valueTemplate);
		descriptor.setIsKey(isKeyAttribute);
		descriptor.setReplace(replaceAttribute);

        return descriptor;
    }

    /**
     * XML variant of parseConditional: the same condition handling, but its body holds XML tags,
     * attributes and character data.
     */
    protected ConditionalDescriptor parseXMLConditional(XMLElement element) throws ParseException
    {
        // The condition attribute is required, as in the Java variant.
        String conditionAttribute = getStringAttribute(element, "condition");
        
        if (conditionAttribute == null)
            throw new ParseException("Missing required 'condition' attribute in 'if'.");
        
        ConditionalDescriptor descriptor = new ConditionalDescriptor();
        
        // The condition is parsed as a script and stored for later evaluation.
        descriptor.setConditionScript(ScriptParser.parseScript(conditionAttribute));

        // Element and text children are both read, in document order.
        XMLNode[] children = element.getChildren();

        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof XMLElement) {
                XMLElement child = (XMLElement)children[i];
                // The tag selects the nested parser for this child.
                String tagName = child.getTagName();

                // Only XML constructs are accepted: tag, attribute, callOut and nested XML if and
                // for, cast to the XML tag-element interface; Java tags such as method throw here.
                if ("tag".equals(tagName))
                    descriptor.addElement((XMLTagElementDescriptor)parseXMLTag(child));
                else if ("attribute".equals(tagName))
                    descriptor.addElement(parseXMLAttribute(child));
                else if ("callOut".equals(tagName))
                    descriptor.addElement((XMLTagElementDescriptor)parseCallout(child));
                else if ("if".equals(tagName))
                    descriptor.addElement((XMLTagElementDescriptor)parseXMLConditional(child));
                else if ("for".equals(tagName))
                    descriptor.addElement((XMLTagElementDescriptor)parseXMLListIterator(child));
				else
					throw new ParseException("Unrecognized element in 'if': \"" + tagName + "\"");
            } else if (children[i] instanceof XMLCharData) {
            	// Text in the body becomes XML character data.
            	String data = getData((XMLCharData)children[i]);

                // Non-empty text is parsed into a template and wrapped as character data; empty
                // text is dropped.
                if (data.length() > 0) {
                	Template dataTemplate = EclipseTemplateParser.parseTemplate(data);
                	XMLCharacterDataDescriptor charData = new XMLCharacterDataDescriptor();

                	charData.setCharacterDataTemplate(dataTemplate);
				
                	descriptor.addElement(charData);
                }
            }
        }

        // The descriptor holds the condition script and XML body.
        return descriptor;
    }

    /**
     * XML variant of parseListIterator: the same attributes, but a body of XML tags, attributes
     * and character data.
     */
    protected ListIteratorDescriptor parseXMLListIterator(XMLElement element) throws ParseException
    {
        // variable and in are required and checked in that order; index is optional.
        String variableAttribute = getStringAttribute(element, "variable");
    
        if (variableAttribute == null)
            throw new ParseException("Missing required 'variable' attribute in 'for'.");
    
        String inAttribute = getStringAttribute(element, "in");
    
        if (inAttribute == null)
            throw new ParseException("Missing required 'in' attribute in 'for'.");
    
        String indexAttribute = getStringAttribute(element, "index");
    
        ListIteratorDescriptor descriptor = new ListIteratorDescriptor();
        
        // The variable name is stored as plain text and the list expression as a parsed script.
        descriptor.setVariableName(variableAttribute);
        descriptor.setListScript(ScriptParser.parseScript(inAttribute));

        // The index name is set only when the attribute is present.
        if (indexAttribute != null)
            descriptor.setIndexVariableName(indexAttribute);

        // Element and text children are both read, in document order.
        XMLNode[] children = element.getChildren();

        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof XMLElement) {
                XMLElement child = (XMLElement)children[i];
                // The tag selects the nested parser for this child.
                String tagName = child.getTagName();

                // Accepts the same XML constructs as parseXMLConditional, so XML if and for can
                // nest inside each other; anything else throws.
                if ("tag".equals(tagName))
                    descriptor.addElement((XMLTagElementDescriptor)parseXMLTag(child));
                else if ("attribute".equals(tagName))
                    descriptor.addElement(parseXMLAttribute(child));
                else if ("callOut".equals(tagName))
                    descriptor.addElement((XMLTagElementDescriptor)parseCallout(child));
                else if ("if".equals(tagName))
                    descriptor.addElement((XMLTagElementDescriptor)parseXMLConditional(child));
                else if ("for".equals(tagName))
                    descriptor.addElement((XMLTagElementDescriptor)parseXMLListIterator(child));
				else
					throw new ParseException("Unrecognized element in 'for': \"" + tagName + "\"");
            } else if (children[i] instanceof XMLCharData) {
            	// Text in the loop body becomes XML character data, repeated per item.
            	String data = getData((XMLCharData)children[i]);

                // Non-empty text is parsed into a template and wrapped; empty text is dropped.
                if (data.length() > 0) {
                	Template dataTemplate = EclipseTemplateParser.parseTemplate(data);
                	XMLCharacterDataDescriptor charData = new XMLCharacterDataDescriptor();

                	charData.setCharacterDataTemplate(dataTemplate);
				
                	descriptor.addElement(charData);
                }
            }
        }

        // The descriptor holds variable, optional index, list script and XML body.
        return descriptor;
    }

    /**
     * Creates and populates a text file descriptor from the XML passed in.
     * 
     * @param element XML for the <b>file</b>.
     * @return Text file descriptor.
     * @throws ParseException
     */
    protected TextFileDescriptor parseTextFile(XMLElement element) throws ParseException
    {
		// As with xmlFile, exactly one of directory or package is allowed; neither or both fails
		// before name is checked.
		String directoryAttribute = getStringAttribute(element, "directory");
		String packageAttribute = getStringAttribute(element, "package");
    
        if (directoryAttribute == null && packageAttribute == null)
            throw new ParseException("Missing required 'directory' or 'package' attribute in 'file'.");

        if (directoryAttribute != null && packageAttribute != null)
            throw new ParseException("Cannot specify both 'directory' and 'package' attributes in 'file'.");
        
        // name is required once the location check has passed.
        String nameAttribute = getStringAttribute(element, "name");
    
        if (nameAttribute == null)
            throw new ParseException("Missing required 'name' attribute in 'file'.");
    
	    // isPrimary and replace are optional flags, each defaulting to false.
	    boolean isPrimaryAttribute = getBooleanAttribute(element, "isPrimary", false);
	    boolean replaceAttribute = getBooleanAttribute(element, "replace", false);

	    TextFileDescriptor descriptor = new TextFileDescriptor();
		
		// Only the location attribute given is parsed and set.
		if (directoryAttribute != null)
        	descriptor.setDirectoryTemplate(EclipseTemplateParser.parseTemplate(directoryAttribute));
        
		if (packageAttribute != null)
	    	descriptor.setPackageTemplate(EclipseTemplateParser.parseTemplate(packageAttribute));
        
        // The name is parsed as a template, so file names can contain placeholders.
        descriptor.setNameTemplate(EclipseTemplateParser.parseTemplate(nameAttribute));
        
    	descriptor.setIsPrimary(isPrimaryAttribute);
    	descriptor.setReplace(replaceAttribute);
    
        // Element and text children are both read; text forms the file's contents.
        XMLNode[] children = element.getChildren();

        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof XMLElement) {
                XMLElement child = (XMLElement)children[i];
                // The tag selects the nested parser for this child.
                String tagName = child.getTagName();

                // Only callOut, if and for are accepted; if and for use the Java-side parsers,
                // whose bodies also accept Java element tags. Any other tag throws.
                if ("callOut".equals(tagName))
                    descriptor.addElement(parseCallout(child));
                else if ("if".equals(tagName))
                    descriptor.addElement(parseConditional(child));
                else if ("for".equals(tagName))
                    descriptor.addElement(parseListIterator(child));
				else
					throw new ParseException("Unrecognized element in 'file': \"" + tagName + "\"");
            } else if (children[i] instanceof XMLCharData) {
            	// Text between control elements becomes file content in written order.
            	String data = getData((XMLCharData)children[i]);
                
            	// Non-empty text becomes a ContentDescriptor with its parsed template; empty text
            	// is dropped.
            	if (data.length() > 0) {
                	Template bodyTemplate = EclipseTemplateParser.parseTemplate(data);
                	ContentDescriptor content = new ContentDescriptor();

                	content.setContentsTemplate(bodyTemplate);
                
                	descriptor.addElement(content);
                }
            }
        }

        // The descriptor holds location, name, both flags and content in document order.
        return descriptor;
    }
}
