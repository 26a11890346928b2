package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.script.Script;
import com.lanrivia.assist.eclipse.pattern.script.ScriptParser;
import com.lanrivia.assist.eclipse.pattern.script.Type;
import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.assist.eclipse.pattern.util.ParseException;
import com.lanrivia.assist.eclipse.pattern.util.XMLParser;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;

/**
 * Builds user interface components from XML in two passes. Elements are parsed in document order.
 * Names given in enabledBy, disabledBy, required and computedBy are only recorded during parsing
 * and are linked once all pages are read. Lookups made during the first pass (initialFocus,
 * derivedFrom, defaultPackage) need their target defined earlier in the document.
 */
public class ComponentParser extends XMLParser {

	/**
	 * This accessor is passed to every package, source folder, type and list editor built here,
	 * and to package and type column descriptions.
	 */
	protected SelectionAccessor accessor;

/**
 * Maps each variable name to its associated component, so that 
 * we can hook up cross-references once those components have been
 * defined.
 */
protected HashMap componentMap = new HashMap();

/**
 * Maps components to references to other components.
 */
protected HashMap enabledByMap = new HashMap();
/**
 * Maps a page, component or choice to the name of the control that disables it while that control
 * reads true.
 */
protected HashMap disabledByMap = new HashMap();
/**
 * Maps a variable editor to the list of variable names referenced by its computedBy script.
 */
protected HashMap computedByMap = new HashMap();
/**
 * Maps an editor to the name of the component whose boolean value decides whether the editor is
 * required.
 */
protected HashMap requiredMap = new HashMap();


public ComponentParser(SelectionAccessor accessor) {
	super();
	this.accessor = accessor;
}

/**
 * Parses the children of the given XML element as component pages and returns an array
 * of the parsed pages.  Elements that cannot be parsed are ignored.
 */
public ComponentPage[] parseComponentPages(XMLElement element) {
	// Only "page" children are kept. Other elements and text nodes are skipped without a message,
	// and a page that fails to parse is logged and left out. An element with no pages gives an
	// empty array.
	ArrayList pageList = new ArrayList();
	
	// Parse the child pages.
	XMLNode[] descriptorArray = element.getChildren();
	for (int i = 0; i < descriptorArray.length; i++) {
		if (descriptorArray[i] instanceof XMLElement) {
			try {
				XMLElement pageElement = (XMLElement) descriptorArray[i];
				String tagName = (pageElement).getTagName();
				if ("page".equals(tagName)) {
					pageList.add(parsePage(pageElement));
				}
			} catch (ParseException e) {
				Logger.log(e);
			}
		}
	}
	
	// Hook up cross-references between components now that we've parsed them.
	try {
		// Errors here are only logged, and the parsed pages are still returned with some
		// cross-references possibly left unlinked. The maps are never cleared here, so a second
		// call on the same parser also sees names and pending links from earlier calls.
		resolveComponentReferences();
	} catch (ParseException e) {
		Logger.log(e);
	}
	
	ComponentPage[] pages = new ComponentPage[pageList.size()];
	pageList.toArray(pages);
	return pages;
}

/**
 * Parses a page, and returns the resulting ComponentPage object.
 */
protected ComponentPage parsePage(XMLElement element) throws ParseException {
	// Get the page label (a required attribute).
	String text = getStringAttribute(element, "label");
	// The label is required. enabledBy and disabledBy on a page go into the same maps as those on
	// components and are linked in the second pass.
	if (text == null) {
		throw new ParseException("Missing required 'label' attribute in 'page'.");
	}
	
	// Parse the children of the page.
	ComponentPage page = new ComponentPage();
	page.setLabel(text);
	page.setChildren(parseChildren(element));
	
	// Register the "enabledBy" attribute value, if present.
	String enabledBy = getStringAttribute(element, "enabledBy");
	if (enabledBy != null) {
		enabledByMap.put(page, enabledBy);
	}

	// Register the "disabledBy" attribute value, if present.
	String disabledBy = getStringAttribute(element, "disabledBy");
	if (disabledBy != null) {
		disabledByMap.put(page, disabledBy);
	}
	
	// Check for an initial focus attribute.
	String initialFocusAttributeValue = getStringAttribute(element, "initialFocus");
	if (initialFocusAttributeValue != null) {
		// This is looked up now, not in the second pass, so the focus target must already be
		// parsed. It can be a component in this page, whose children were parsed above, or one in
		// an earlier page, but not one in a later page.
		Object focusComponent = componentMap.get(initialFocusAttributeValue);
		if (focusComponent == null) {
			throw new ParseException("No component defined for the variable \"" + initialFocusAttributeValue + "\".");
		}
		if (!(focusComponent instanceof UserInterfaceComponent)) {
			throw new ParseException("The component defined for the variable \"" + initialFocusAttributeValue + "\" is not a user interface component.");
		}
		page.setInitialFocusComponent((UserInterfaceComponent) focusComponent);
	}
	
	return page;
}

/**
 * Parses the children of the given element in a recursive descent,
 * returning the resulting list of components.  Nested errors
 * are reported via the logger.
 */
protected UserInterfaceComponent[] parseChildren(XMLElement element) throws ParseException {
	ArrayList descriptorList = new ArrayList();
	XMLNode[] descriptorArray = element.getChildren();
	for (int i = 0; i < descriptorArray.length; i++) {
		if (descriptorArray[i] instanceof XMLElement) {
			try {
				// A child that fails is logged and dropped while its siblings are still parsed, so
				// one bad element does not discard the whole page or group.
				UserInterfaceComponent descriptor = parseComponent((XMLElement) descriptorArray[i]);
				if (descriptor != null) {
					descriptorList.add(descriptor);
				}
			} catch (ParseException e) {
				Logger.log(e);
			}
		}
	}
	UserInterfaceComponent[] result = new UserInterfaceComponent[descriptorList.size()];
	descriptorList.toArray(result);
	return result;
}

/**
 * Parses an interface element, and returns the corresponding component.
 * Throws a parse exception if the element is not recognized.
 */
protected UserInterfaceComponent parseComponent(XMLElement element) throws ParseException {
	UserInterfaceComponent component;
	String tagName = (element).getTagName();
	
	// Delegate element interpretation to specialized parsers depending on the element's tag name.
	if ("boolean".equals(tagName)) {
		component = parseBooleanEditor(element);
	} else if ("string".equals(tagName)) {
		component = parseStringEditor(element);
	} else if ("sourceFolder".equals(tagName)) {
		component = parseSourceFolderEditor(element);
	} else if ("package".equals(tagName)) {
		component = parsePackageEditor(element);
	} else if ("type".equals(tagName)) {
		component = parseTypeEditor(element, TypeManager.TYPE_TYPE);
	} else if ("class".equals(tagName)) {
		component = parseTypeEditor(element, TypeManager.CLASS_TYPE);
	} else if ("interface".equals(tagName)) {
		component = parseTypeEditor(element, TypeManager.INTERFACE_TYPE);
	} else if ("list".equals(tagName)) {
		component = parseListEditor(element);
	} else if ("table".equals(tagName)) {
		component = parseTableEditor(element);
	} else if ("group".equals(tagName)) {
		component = parseGroup(element);
	} else if ("label".equals(tagName)) {
		component = parseLabel(element);
	} else if ("spacer".equals(tagName)) {
		component = parseSpacer(element);
	} else if ("multipleChoice".equals(tagName)) {
		component = parseMultipleChoiceEditor(element);
	} else if ("subset".equals(tagName)) {
		component = parseSubsetEditor(element);
	} else if ("callOut".equals(tagName)) {
		component = parseCallOut(element);
	} else {
		throw new ParseException("Unrecognized element: \"" + element.getTagName() + "\"");
	}
	
	// Register the "enabledBy" attribute value, if present.
	String enabledBy = getStringAttribute(element, "enabledBy");
	if (enabledBy != null) {
		enabledByMap.put(component, enabledBy);
	}

	// Register the "disabledBy" attribute value, if present.
	String disabledBy = getStringAttribute(element, "disabledBy");
	if (disabledBy != null) {
		disabledByMap.put(component, disabledBy);
	}
	
	// Register the "missingValue" attribute value, if present, and applicable.
	if (component instanceof AbstractVariableEditor) {
		String missingValue = getStringAttribute(element, "missingValue");
		if (missingValue != null) {
			((AbstractVariableEditor) component).setMissingValueMessage(missingValue);
		}
	}
	
	// Register the "computedBy" attribute value, if present, and applicable.
	if (component instanceof VariableEditor) {
		String computedBy = getStringAttribute(element, "computedBy");
		if (computedBy != null) {
			VariableEditor frameComponent = (VariableEditor) component;
			// The script is parsed here, so a script error surfaces as a ParseException for this
			// component. Only the names it references are kept for the second pass, which makes
			// this editor update after changes to each of them.
			Script script = ScriptParser.parseScript(computedBy);
			frameComponent.setComputedByScript(script);
			computedByMap.put(frameComponent, script.getReferencedVariableNames());
		}
	}
	
	// Check the "allowReadOnly" and "mustBeEditable" attributes.
	if (component instanceof JavaElementEditor) {
		// allowReadOnly is always set (false when absent), while mustBeEditable is set only when
		// present.
		boolean allowReadOnly = getBooleanAttribute(element, "allowReadOnly", false);
		((JavaElementEditor) component).setAllowReadOnly(allowReadOnly);
		String mustBeEditable = getStringAttribute(element, "mustBeEditable");
		if (mustBeEditable != null) {
			((JavaElementEditor) component).setMustBeEditableMessage(mustBeEditable);
		}
	}
	
	return component;
}

/**
 * Parses the information in the given Element object and returns
 * a BooleanVariableEditor, or a MultipleChoiceVariableEditor if
 * true/false labels are given.
 */
protected VariableEditor parseBooleanEditor(XMLElement element)
	throws ParseException
{
	// Get the attribute values we're interested in.
	String name = getStringAttribute(element, "name");
	if (name == null) {
		throw new ParseException("Missing required 'name' attribute in 'boolean'.");
	}
	String label = getStringAttribute(element, "label");
	String trueLabel = getStringAttribute(element, "trueLabel");
	String falseLabel = getStringAttribute(element, "falseLabel");
	boolean value = getBooleanAttribute(element, "default", false);
	// Giving either trueLabel or falseLabel switches to a two-choice editor, and then both become
	// required. In that form "label" is optional and nested children are not parsed.
	if (trueLabel != null || falseLabel != null) {
		if (trueLabel == null) {
			throw new ParseException("Missing required 'trueLabel' attribute in 'boolean'.");
		}
		if (falseLabel == null) {
			throw new ParseException("Missing required 'falseLabel' attribute in 'boolean'.");
		}
		MultipleChoiceVariableEditor editor = new MultipleChoiceVariableEditor();
		editor.setVariableName(name);
		editor.setLabel(label);
		editor.setNumColumns(1);
		// Choice 0 is true and choice 1 is false, so default="true" selects index 0 and the
		// default of false selects index 1.
		editor.setInitiallySelectedIndex(value ? 0 : 1);
		MultipleChoiceVariableEditor.Choice[] choices = new MultipleChoiceVariableEditor.Choice[2];
		choices[0] = new MultipleChoiceVariableEditor.Choice(null, trueLabel, getStringAttribute(element, "trueTooltip"), new TypedValue(TypeManager.BOOLEAN_TYPE, Boolean.TRUE));
		choices[1] = new MultipleChoiceVariableEditor.Choice(null, falseLabel, getStringAttribute(element, "falseTooltip"), new TypedValue(TypeManager.BOOLEAN_TYPE, Boolean.FALSE));
		editor.setChoices(choices);
		componentMap.put(name, editor);
		return editor;
	} else {
		if (label == null) {
			throw new ParseException("Missing required 'label' attribute in 'boolean'.");
		}
		BooleanVariableEditor editor = new BooleanVariableEditor();
		// The editor is registered before its nested children are parsed, so its name is already
		// in componentMap while they are read.
		componentMap.put(name, editor);
		editor.setVariableName(name);

		// Set remaining attributes of the editor.
		editor.setLabel(label);
		editor.setTooltip(getStringAttribute(element, "tooltip"));
		editor.setInitialValue(value);
		
		// Parse nested components.
		editor.setChildren(parseChildren(element));
		
		return editor;
	}
}

/**
 * Parses a group of components, and returns the resulting UserInterfaceComponent object.
 */
protected UserInterfaceComponent parseGroup(XMLElement element) throws ParseException {
	// Get the group label and number of columns.
	String text = getStringAttribute(element, "label");
	// numColumns defaults to 1, and the group label is optional.
	int numColumns = getIntegerAttribute(element, "numColumns", 1);
	
	// Parse the children of the group.
	ComponentGroup group = new ComponentGroup();
	group.setLabel(text);
	group.setNumColumns(numColumns);
	group.setChildren(parseChildren(element));
	
	return group;
}

/**
 * Parses a label, and returns the resulting UserInterfaceComponent object.
 */
protected UserInterfaceComponent parseLabel(XMLElement element) throws ParseException {
	// Get the label text.
	String text = getStringAttribute(element, "text");
	if (text == null) {
		throw new ParseException("Missing required 'text' attribute in 'label'.");
	}

	// Parse the children of the label.
	LabelComponent label = new LabelComponent();
	label.setLabelText(text);
	label.setChildren(parseChildren(element));
	return label;
}

/**
 * Parses a "table" tag, and returns a TableVariableEditor. 
 */
protected VariableEditor parseTableEditor(XMLElement element) throws ParseException {
	String name;
	ColumnDescription[] columnDescriptions;
	int orientation;

	// Process the element's content, writing everything we need to initialize the editor.
	name = getStringAttribute(element, "name");
	if (name == null) {
		throw new ParseException("Missing required 'name' attribute in 'table'.");
	}
	
	List columnDescriptionList = new ArrayList();
	List initialRowList = new ArrayList();
	XMLNode[] descriptorArray = element.getChildren();
	// column and default children may be interleaved in any order, and other child tags are
	// ignored. Columns keep document order.
	for (int i = 0; i < descriptorArray.length; i++) {
		if (descriptorArray[i] instanceof XMLElement) {
			XMLElement subelement = (XMLElement) descriptorArray[i];
			String subTagName = (subelement).getTagName();
			if ("column".equals(subTagName)) {
				columnDescriptionList.add(parseColumnDescription(subelement));
			}
			if ("default".equals(subTagName)) {
				String[] columns = getStringListAttribute(subelement, "columns");
				if (columns == null) {
					throw new ParseException("Missing required 'columns' attribute in 'table.default'.");
				}
				initialRowList.add(columns);
			}
		}
	}
	if (columnDescriptionList.isEmpty()) {
		throw new ParseException("Missing required 'column' tag in 'table'.");
	}
	for (Iterator iter = initialRowList.iterator(); iter.hasNext();) {
		String[] row = (String[]) iter.next();
		// Every default row needs one entry per column tag. With three column tags, columns="a,b"
		// fails here, reporting 2 against 3.
		if (row.length != columnDescriptionList.size()) {
			throw new ParseException("Number of columns (" + row.length + ") specified by a 'default' tag does not match the number of 'column' tags (" + columnDescriptionList.size() + ") in 'table'.");
		}
	}
	columnDescriptions = new ColumnDescription[columnDescriptionList.size()];
	columnDescriptionList.toArray(columnDescriptions);
	String direction = getStringAttribute(element, "orientation");
	// Any value other than exactly "horizontal", including an absent attribute, gives 512. The
	// list and subset editors below follow the same rule.
	if ("horizontal".equals(direction)) {
		orientation = SWT.HORIZONTAL;
	} else {
		orientation = SWT.VERTICAL;
	}

	// Now initialize the editor.
	TableVariableEditor editor = new TableVariableEditor(columnDescriptions);
	editor.setVariableName(name);
	editor.setLabel(getStringAttribute(element, "label"));
	editor.setAddButtonLabel(getStringAttribute(element, "addLabel"));
	editor.setRemoveButtonLabel(getStringAttribute(element, "removeLabel"));
	editor.setOrientation(orientation);
	editor.setEmptyAllowed(getBooleanAttribute(element, "emptyAllowed", false));
	editor.setUserOrdered(getBooleanAttribute(element, "userOrdered", false));
	// Initial rows are set only when at least one default tag was given. Otherwise the editor's
	// own initial value is left as it is.
	if (!initialRowList.isEmpty()) {
		String[][] initialRowArray = new String[initialRowList.size()][];
		initialRowList.toArray(initialRowArray);
		editor.setInitialValueStrings(initialRowArray);
	}
	editor.setTooltip(getStringAttribute(element, "tooltip"));
	editor.setAddTooltip(getStringAttribute(element, "addTooltip"));
	editor.setRemoveTooltip(getStringAttribute(element, "removeTooltip"));
	
	componentMap.put(name, editor);

	return editor;
}

/**
 * Parses the information in the given Element object and returns a 
 * newly-allocated list editor for the given element type.
 */
protected VariableEditor parseListEditor(XMLElement element) throws ParseException {
	VariableEditor component;
	String elementType = getStringAttribute(element, "elementType");
	if (elementType == null) {
		throw new ParseException("Missing required 'elementType' attribute in 'list'.");
	}
	
	if (elementType.equals("string")) {
		component = parseStringListEditor(element);
	} else if (elementType.equals("package")) {
		component = parsePackageListEditor(element);
	} else if (elementType.equals("type")) {
		component = parseTypeListEditor(element, TypeManager.TYPE_TYPE);
	} else if (elementType.equals("class")) {
		component = parseTypeListEditor(element, TypeManager.CLASS_TYPE);
	} else if (elementType.equals("interface")) {
		component = parseTypeListEditor(element, TypeManager.INTERFACE_TYPE);
	} else {
		throw new ParseException("Unknown value for 'elementType': '" + elementType + "'.");
	}
	if (component instanceof BasicListVariableEditor) {
		BasicListVariableEditor editor = (BasicListVariableEditor) component;
		editor.setTooltip(getStringAttribute(element, "tooltip"));
		editor.setAddTooltip(getStringAttribute(element, "addTooltip"));
		editor.setRemoveTooltip(getStringAttribute(element, "removeTooltip"));
	}
	return component;
}

/**
 * Parses the information in the given Element object and returns a 
 * newly-allocated MemberSubsetVariableEditor object for methods or fields.
 */
protected MemberSubsetVariableEditor parseMemberSubsetEditor(XMLElement element, Type elementType) throws ParseException {
	String name;
	String label;
	int orientation, visibility;
	TypeVariableEditor typeEditor;
	int inheritedMethodPolicy;
	String tooltip;
	
	// Process the element's content, writing everything we need to initialize the editor.
	name = getStringAttribute(element, "name");
	if (name == null) {
		throw new ParseException("Missing required 'name' attribute in 'sublist'.");
	}
	label = getStringAttribute(element, "label");
	tooltip = getStringAttribute(element, "tooltip");
	String direction = getStringAttribute(element, "orientation");
	String visibilities = getStringAttribute(element, "visibility");
	String showInherited = getStringAttribute(element, "showInherited");
	String typeEditorName = getStringAttribute(element, "derivedFrom");
	if (typeEditorName == null) {
		throw new ParseException("Missing required 'derivedFrom' attribute in 'sublist'.");
	}
	// Visibility is a bit set built from a comma-separated list: "public,package" gives 1|2 = 3.
	// An absent attribute gives 15, and any unrecognized word fails the whole element.
	if (visibilities != null) {
		visibility = 0;
		String[] visibilityArray = StringUtilities.splitString(visibilities, ",", true);
		for (int i = 0; i < visibilityArray.length; i++) {
			if ("public".equals(visibilityArray[i]))
				visibility |= MemberSubsetVariableEditor.PUBLIC_VISIBILITY;
			else if ("package".equals(visibilityArray[i]))
				visibility |= MemberSubsetVariableEditor.PACKAGE_VISIBILITY;
			else if ("protected".equals(visibilityArray[i]))
				visibility |= MemberSubsetVariableEditor.PROTECTED_VISIBILITY;
			else if ("private".equals(visibilityArray[i]))
				visibility |= MemberSubsetVariableEditor.PRIVATE_VISIBILITY;
			else throw new ParseException("Invalid value (" + visibilityArray[i] +
				") for 'visibility' attribute in 'sublist'.");
		}
	} else
		visibility = 15;
	if ("horizontal".equals(direction)) {
		orientation = SWT.HORIZONTAL;
	} else {
		orientation = SWT.VERTICAL;
	}
	// An absent showInherited behaves like "always" (2).
	if (showInherited == null)
		inheritedMethodPolicy = MemberSubsetVariableEditor.ALWAYS_INCLUDED;
	else if ("never".equals(showInherited))
		inheritedMethodPolicy = MemberSubsetVariableEditor.NEVER_INCLUDED;
	else if ("user".equals(showInherited))
		inheritedMethodPolicy = MemberSubsetVariableEditor.USER_INCLUDED;
	else if ("always".equals(showInherited))
		inheritedMethodPolicy = MemberSubsetVariableEditor.ALWAYS_INCLUDED;
	else throw new ParseException("Invalid value (" + showInherited +
		") for 'showInherited' attribute in 'sublist'.");
	
	// Get the type editor the member subset picker is based on.
	// It must have been created earlier.
	Object object = componentMap.get(typeEditorName);
	if (object == null) {
		throw new ParseException("No editor defined for the variable \"" + typeEditorName + "\".");
	}
	if (!(object instanceof TypeVariableEditor)) {
		throw new ParseException("The editor defined for the variable \"" + typeEditorName + "\" is not a type variable editor.");
	}
	typeEditor = (TypeVariableEditor) object;

	// Finally, initialize the editor.
	MemberSubsetVariableEditor editor = new MemberSubsetVariableEditor();
	editor.setVariableName(name);
	editor.setVariableType(elementType);
	editor.setLabel(label);
	editor.setTooltip(tooltip);
	editor.setOrientation(orientation);
	editor.setVisibility(visibility);
	editor.setInheritedMethodPolicy(inheritedMethodPolicy);
	editor.setEmptyAllowed(getBooleanAttribute(element, "emptyAllowed", false));
	editor.setTypeEditor(typeEditor);
	
	componentMap.put(name, editor);

	return editor;
}

/**
 * Parses a "callOut" tag, and returns a CallOutComponent. 
 */
protected CallOutComponent parseCallOut(XMLElement element) throws ParseException {
	String name;
	String handlerId;
	Type valueType;
	boolean runOnce;
	Script[] scripts;

	// Process the element's content, writing everything we need to initialize the editor.
	name = getStringAttribute(element, "name");
	if (name == null) {
		throw new ParseException("Missing required 'name' attribute in 'callOut'.");
	}
	
	handlerId = getStringAttribute(element, "handler");
	if (handlerId == null) {
		throw new ParseException("Missing required 'handler' attribute in 'callOut'.");
	}
	
	String valueTypeName = getStringAttribute(element, "type");
	if (valueTypeName == null) {
		throw new ParseException("Missing required 'type' attribute in 'callOut'.");
	}
	// The type name must be known to TypeManager, otherwise the element fails.
	valueType = TypeManager.getType(valueTypeName);
	if (valueType == null) {
		throw new ParseException("Invalid 'type' attribute in 'callOut'.");
	}
	
	runOnce = getBooleanAttribute(element, "runOnce", false);
	
	ArrayList tempScripts = new ArrayList();
	XMLNode[] descriptorArray = element.getChildren();
	for (int i = 0; i < descriptorArray.length; i++) {
		if (descriptorArray[i] instanceof XMLElement) {
			XMLElement subelement = (XMLElement) descriptorArray[i];
			String subTagName = (subelement).getTagName();
			if ("param".equals(subTagName)) {
				String script = getStringAttribute(subelement, "value");
				// A param without a value attribute is skipped. The remaining scripts keep
				// document order, and that order is what setParameterScripts receives.
				if (script != null) {
					Script parsedScript = ScriptParser.parseScript(script);
					if (parsedScript == null) {
						throw new ParseException("Invalid script in 'param'.");
					}
					tempScripts.add(parsedScript);
				}
			}
		}
	}
	scripts = new Script[tempScripts.size()];
	tempScripts.toArray(scripts);

	// Now initialize the component.
	CallOutComponent component = new CallOutComponent();
	component.setVariableName(name);
	component.setHandlerId(handlerId);
	component.setParameterScripts(scripts);
	component.setValueType(valueType);
	component.setRunOnce(runOnce);
	
	componentMap.put(name, component);
	
	return component;
}
/**
 * Parses the information in the given Element object and returns a 
 * newly-allocated MultipleChoiceVariableEditor object.
 */
protected VariableEditor parseMultipleChoiceEditor(XMLElement element) throws ParseException {
	String name;
	String label;
	MultipleChoiceVariableEditor editor;
	int numColumns;
	int initiallySelectedIndex;
	
	// Process the element's content, writing everything we need to initialize the editor.
	name = getStringAttribute(element, "name");
	if (name == null) {
		throw new ParseException("Missing required 'name' attribute in 'multipleChoice'.");
	}
	label = getStringAttribute(element, "label");
	numColumns = getIntegerAttribute(element, "numColumns", 1);
	initiallySelectedIndex = getIntegerAttribute(element, "default", 0);
	
	editor = new MultipleChoiceVariableEditor();
	// The editor is registered before the choices and their nested children are parsed, so its
	// name is already in componentMap while they are read.
	componentMap.put(name, editor);
	
	// Process the children of the element, accumulating choices.
	ArrayList choices = new ArrayList();
	XMLNode[] descriptorArray = element.getChildren();
	for (int i = 0; i < descriptorArray.length; i++) {
		if (descriptorArray[i] instanceof XMLElement) {
			XMLElement subelement = (XMLElement) descriptorArray[i];
			String subTagName = (subelement).getTagName();
			if ("choice".equals(subTagName)) {
				String controlLabel = getStringAttribute(subelement, "name");
				String choiceLabel = getStringAttribute(subelement, "label");
				if (choiceLabel == null) throw new ParseException("Missing required 'label' attribute in 'choice'.");
				String choiceValue = getStringAttribute(subelement, "value");
				// A choice without a value uses its label as its string value: label="Yes" alone
				// gives the value "Yes".
				if (choiceValue == null) choiceValue = choiceLabel;
				MultipleChoiceVariableEditor.Choice newChoice = new MultipleChoiceVariableEditor.Choice(controlLabel, 
						choiceLabel, getStringAttribute(subelement, "tooltip"), new TypedValue(TypeManager.STRING_TYPE, choiceValue), parseChildren(subelement));
				String enabledBy = getStringAttribute(subelement, "enabledBy");
				if (enabledBy != null) {
					enabledByMap.put(newChoice, enabledBy);
				}
				String disabledBy = getStringAttribute(subelement, "disabledBy");
				if (disabledBy != null) {
					disabledByMap.put(newChoice, disabledBy);
				}
				// Named choices go into the same componentMap as editors, so enabledBy, disabledBy
				// and required can point at a single choice. A later put with the same name
				// replaces the earlier entry, whichever kind it was.
				if (controlLabel != null) {
					// Register the choice under its own name so other components can refer to it.
					componentMap.put(controlLabel, newChoice);
				}
				choices.add(newChoice);
			}
		}
	}
	
	// Now initialize the editor.
	editor.setVariableName(name);
	editor.setLabel(label);
	// numColumns below 1, such as 0 or a negative number, is raised to 1.
	editor.setNumColumns(Math.max(numColumns, 1));
	MultipleChoiceVariableEditor.Choice[] choiceArray = new MultipleChoiceVariableEditor.Choice[choices.size()];
	choices.toArray(choiceArray);
	editor.setChoices(choiceArray);
	editor.setInitiallySelectedIndex(initiallySelectedIndex);

	return editor;
}

/**
 * Parses the information in the given Element object and returns a 
 * newly-allocated PackageVariableEditor object.
 */
protected VariableEditor parsePackageEditor(XMLElement element) throws ParseException {
	String name;
	String folderLabel, folderTooltip, folderBrowseLabel, folderBrowseTooltip, folderBrowseMessage;
	String packageLabel, packageTooltip, packageBrowseLabel, packageBrowseTooltip, packageBrowseMessage;
	PackageVariableEditor editor;
	BooleanAccessor requiredAccessor;
	String defaultFolder, defaultPackage;

	// Process the element's content, writing everything we need to initialize the editor.
	name = getStringAttribute(element, "name");
	if (name == null) {
		throw new ParseException("Missing required 'name' attribute in 'package'.");
	}
	folderLabel = getStringAttribute(element, "folderLabel");
	folderTooltip = getStringAttribute(element, "folderTooltip");
	folderBrowseLabel = getStringAttribute(element, "folderBrowseLabel");
	folderBrowseTooltip = getStringAttribute(element, "folderBrowseTooltip");
	folderBrowseMessage = getStringAttribute(element, "folderBrowseMessage");
	packageLabel = getStringAttribute(element, "packageLabel");
	packageTooltip = getStringAttribute(element, "packageTooltip");
	packageBrowseLabel = getStringAttribute(element, "packageBrowseLabel");
	packageBrowseTooltip = getStringAttribute(element, "packageBrowseTooltip");
	packageBrowseMessage = getStringAttribute(element, "packageBrowseMessage");
	requiredAccessor = getBooleanAccessorAttribute(element, "required", true);
	defaultFolder = getStringAttribute(element, "defaultFolder");
	defaultPackage = getStringAttribute(element, "defaultPackage");

	// Now initialize the editor.
	editor = new PackageVariableEditor();
	editor.setVariableName(name);
	editor.setSourceFolderLabelText(folderLabel);
	editor.setSourceFolderTooltip(folderTooltip);
	editor.setSourceFolderBrowseLabelText(folderBrowseLabel);
	editor.setSourceFolderBrowseTooltip(folderBrowseTooltip);
	editor.setSourceFolderBrowseMessage(folderBrowseMessage);
	editor.setPackageLabelText(packageLabel);
	editor.setPackageTooltip(packageTooltip);
	editor.setPackageBrowseLabelText(packageBrowseLabel);
	editor.setPackageBrowseTooltip(packageBrowseTooltip);
	editor.setPackageBrowseMessage(packageBrowseMessage);
	if (requiredAccessor == null) {
		// A null accessor means "required" held a component name. The raw string is kept until
		// resolveComponentReferences replaces it with that component's accessor.
		requiredMap.put(editor, getStringAttribute(element, "required"));
	} else {
		editor.setRequiredAccessor(requiredAccessor);
	}
	editor.setInitialFolderValue(defaultFolder);
	editor.setInitialPackageValue(defaultPackage);
	editor.setAccessor(this.accessor);
	
	componentMap.put(name, editor);

	return editor;
}

/**
 * Parses the information in the given Element object and returns a 
 * newly-allocated PackageListVariableEditor object.
 */
protected PackageListVariableEditor parsePackageListEditor(XMLElement element) throws ParseException {
	String name;
	String label;
	PackageListVariableEditor editor;
	int orientation;
	String[] defaultValue;

	// Process the element's content, writing everything we need to initialize the editor.
	name = getStringAttribute(element, "name");
	if (name == null) {
		throw new ParseException("Missing required 'name' attribute in 'list'.");
	}
	label = getStringAttribute(element, "label");
	String direction = getStringAttribute(element, "orientation");
	defaultValue = getStringListAttribute(element, "default");
	if ("horizontal".equals(direction)) {
		orientation = SWT.HORIZONTAL;
	} else {
		orientation = SWT.VERTICAL;
	}
	
	// Now initialize the editor.
	editor = new PackageListVariableEditor();
	editor.setVariableName(name);
	editor.setLabel(label);
	editor.setAddButtonLabel(getStringAttribute(element, "addLabel"));
	editor.setRemoveButtonLabel(getStringAttribute(element, "removeLabel"));
	editor.setOrientation(orientation);
	editor.setEmptyAllowed(getBooleanAttribute(element, "emptyAllowed", false));
	editor.setUserOrdered(getBooleanAttribute(element, "userOrdered", false));
	if (defaultValue != null) {
		editor.setInitialValueStrings(defaultValue);
	}
	editor.setAccessor(this.accessor);
	
	componentMap.put(name, editor);

	return editor;
}

/**
 * Parses the information in the given Element object and returns a 
 * newly-allocated SourceFolderVariableEditor object.
 */
protected VariableEditor parseSourceFolderEditor(XMLElement element) throws ParseException {
	String name;
	String label;
	String browseLabel;
	String browseTooltip;
	String browseMessage;
	BooleanAccessor requiredAccessor;
	SourceFolderVariableEditor editor;
	String defaultValue;

	// Process the element's content, writing everything we need to initialize the editor.
	// The XML looks like this:
	//
	//    <sourceFolder name="varName" 
	//                  [label="Text in label"]
	//                  [tooltip="Text of tooltip"]
	//                  [browseLabel="Text on button"]
	//                  [browseTooltip="Text of button's tooltip"]
	//                  [browseMessage="Text of browse message"]
	//                  [required="true|false"]
	//                  [default="value"]
	//    />
	//
	name = getStringAttribute(element, "name");
	if (name == null) {
		throw new ParseException("Missing required 'name' attribute in 'sourceFolder'.");
	}
	label = getStringAttribute(element, "label");
	browseLabel = getStringAttribute(element, "browseLabel");
	browseTooltip = getStringAttribute(element, "browseTooltip");
	browseMessage = getStringAttribute(element, "browseMessage");
	requiredAccessor = getBooleanAccessorAttribute(element, "required", true);
	defaultValue = getStringAttribute(element, "default");

	// Now initialize the editor.
	editor = new SourceFolderVariableEditor();
	editor.setVariableName(name);
	editor.setLabel(label);
	editor.setTooltip(getStringAttribute(element, "tooltip"));
	editor.setBrowseLabel(browseLabel);
	editor.setBrowseTooltip(browseTooltip);
	editor.setBrowseMessage(browseMessage);
	if (requiredAccessor == null) {
		requiredMap.put(editor, getStringAttribute(element, "required"));
	} else {
		editor.setRequiredAccessor(requiredAccessor);
	}
	if (defaultValue != null) {
		editor.setInitialValue(defaultValue);
	}
	editor.setAccessor(this.accessor);

	componentMap.put(name, editor);

	return editor;
}

/**
 * displayLine defaults to true when absent.
 */
protected UserInterfaceComponent parseSpacer(XMLElement element) throws ParseException {
	// Get the spacer's attributes, if any.
	boolean line = getBooleanAttribute(element, "displayLine", true);
	
	// Create the spacer.
	SpacerComponent spacer = new SpacerComponent();
	spacer.setDisplayLine(line);

	return spacer;
}
/**
 * Parses the information in the given Element object and returns a 
 * newly-allocated StringVariableEditor object, or a DropDownVariableEditor
 * if a value list or source list editor is given.
 */
protected VariableEditor parseStringEditor(XMLElement element) throws ParseException {
	String name;
	String label;
	int numLines;
	String[] list;
	String derivedFrom;
	boolean editable;
	int style;
	BooleanAccessor required;
	String defaultText;

	// Process the element's content, writing everything we need to initialize the editor.
	name = getStringAttribute(element, "name");
	if (name == null) {
		throw new ParseException("Missing required 'name' attribute in 'string'.");
	}
	label = getStringAttribute(element, "label");
	numLines = getIntegerAttribute(element, "numLines", 1);
	list = getStringListAttribute(element, "list");
	derivedFrom = getStringAttribute(element, "derivedFrom");
	editable = getBooleanAttribute(element, "editable", true);
	String styleText = getStringAttribute(element, "style");
	// An absent style or "any" gives 0, "identifier" gives 1 and "name" gives 2. Any other value
	// fails the element, and the string list and string column parsers use the same mapping.
	if (styleText == null) {
		style = StringVariableEditor.ANY_STYLE;
	} else if ("any".equals(styleText)) {
		style = StringVariableEditor.ANY_STYLE;
	} else if ("identifier".equals(styleText)) {
		style = StringVariableEditor.IDENTIFIER_STYLE;
	} else if ("name".equals(styleText)) {
		style = StringVariableEditor.NAME_STYLE;
	} else {
		throw new ParseException("Invalid value (" + styleText +
			") for 'style' attribute in 'string'.");
	}
	// required defaults to false for strings, while source folder, package and type editors
	// default to true.
	required = getBooleanAccessorAttribute(element, "required", false);
	defaultText = getStringAttribute(element, "default");
	
	// Either a value list or derivedFrom turns this into a drop-down. numLines is then not used,
	// and with no default the initial value is left unset instead of "".
	if (list != null || derivedFrom != null) {
		DropDownVariableEditor editor = new DropDownVariableEditor();
		editor.setVariableName(name);
	
		// Set the remaining attributes of the editor.
		editor.setLabel(label);
		editor.setTooltip(getStringAttribute(element, "tooltip"));
		if (required == null) {
			requiredMap.put(editor, getStringAttribute(element, "required"));
		} else {
			editor.setRequiredAccessor(required);
		}
		editor.setValueType(TypeManager.STRING_TYPE);

		if (derivedFrom != null) {
			// derivedFrom must name an editor parsed earlier in the document that is a
			// BasicListVariableEditor. Like the other derivedFrom lookups, it is resolved
			// immediately.
			Object object = componentMap.get(derivedFrom);
			if (object == null) {
				throw new ParseException("No editor defined for the variable \"" + derivedFrom + "\".");
			}
			if (!(object instanceof BasicListVariableEditor)) {
				throw new ParseException("The editor defined for the variable \"" + derivedFrom + "\" is not a list variable editor.");
			}
			editor.setListEditor((BasicListVariableEditor) object);
		}
		editor.setValueList(list);
		editor.setStyle(style);
		if (defaultText != null) {
			editor.setInitialValue(defaultText);
		}
		editor.setEditable(editable);

		componentMap.put(name, editor);

		return editor;
	} else {
		StringVariableEditor editor = new StringVariableEditor();
		componentMap.put(name, editor);
		editor.setVariableName(name);
	
		// Set the remaining attributes of the editor.
		editor.setLabel(label);
		editor.setTooltip(getStringAttribute(element, "tooltip"));
		if (required == null) {
			requiredMap.put(editor, getStringAttribute(element, "required"));
		} else {
			editor.setRequiredAccessor(required);
		}
		editor.setLineCount(numLines);
		editor.setStyle(style);
		// A plain string editor always starts with a non-null value, "" when no default is given.
		editor.setInitialValue((defaultText == null) ? "" : defaultText);
		
		return editor;
	}
}

/**
 * Parses the information in the given Element object and returns a 
 * newly-allocated StringListVariableEditor object.
 */
protected StringListVariableEditor parseStringListEditor(XMLElement element) throws ParseException {
	String name;
	String label;
	int orientation;
	boolean emptyAllowed, userOrdered;
	String[] defaultValue;
	int style;

	// Process the element's content, writing everything we need to initialize the editor.
	name = getStringAttribute(element, "name");
	if (name == null) {
		throw new ParseException("Missing required 'name' attribute in 'list'.");
	}
	label = getStringAttribute(element, "label");
	String direction = getStringAttribute(element, "orientation");
	emptyAllowed = getBooleanAttribute(element, "emptyAllowed", false);
	userOrdered = getBooleanAttribute(element, "userOrdered", false);
	defaultValue = getStringListAttribute(element, "default");
	String styleText = getStringAttribute(element, "style");
	if ("horizontal".equals(direction)) {
		orientation = SWT.HORIZONTAL;
	} else {
		orientation = SWT.VERTICAL;
	}
	if (styleText == null) {
		style = StringVariableEditor.ANY_STYLE;
	} else if ("any".equals(styleText)) {
		style = StringVariableEditor.ANY_STYLE;
	} else if ("identifier".equals(styleText)) {
		style = StringVariableEditor.IDENTIFIER_STYLE;
	} else if ("name".equals(styleText)) {
		style = StringVariableEditor.NAME_STYLE;
	} else {
		throw new ParseException("Invalid value (" + styleText +
			") for 'style' attribute in 'string'.");
	}
	
	// Now initialize the editor.
	StringListVariableEditor editor = new StringListVariableEditor();
	editor.setVariableName(name);
	editor.setLabel(label);
	editor.setAddButtonLabel(getStringAttribute(element, "addLabel"));
	editor.setRemoveButtonLabel(getStringAttribute(element, "removeLabel"));
	editor.setOrientation(orientation);
	editor.setEmptyAllowed(emptyAllowed);
	editor.setUserOrdered(userOrdered);
	editor.setStyle(style);
	if (defaultValue != null) {
		editor.setInitialValueStrings(defaultValue);
	}
	
	componentMap.put(name, editor);

	return editor;
}

/**
 * Parses a "subset" tag, and returns a MemberSubsetVariableEditor. 
 */
protected VariableEditor parseSubsetEditor(XMLElement element) throws ParseException {
	String elementType = getStringAttribute(element, "elementType");
	if (elementType == null) {
		throw new ParseException("Missing required 'elementType' attribute in 'list'.");
	}
	
	if (elementType.equals("method")) {
		return parseMemberSubsetEditor(element, TypeManager.METHOD_TYPE);
	} else if (elementType.equals("field")) {
		return parseMemberSubsetEditor(element, TypeManager.FIELD_TYPE);
	} else {
		throw new ParseException("Unknown value for 'elementType': '" + elementType + "'.");
	}
}

/**
 * Parses the information in the given Element object and returns a 
 * newly-allocated TypeVariableEditor object.
 */
protected VariableEditor parseTypeEditor(XMLElement element, Type valueType) throws ParseException {
	String name, label, tooltip;
	String browseLabel, browseTooltip, browseMessage, invalidValue;
	TypeVariableEditor editor;
	int style;
	String rootTypeName;
	BooleanAccessor requiredAccessor;
	String defaultValue;
	PackageVariableEditor packageEditor;

	// Process the element's content, writing everything we need to initialize the editor.
	name = getStringAttribute(element, "name");
	if (name == null) {
		throw new ParseException("Missing required 'name' attribute in '" + element.getTagName() + "'.");
	}
	rootTypeName = getStringAttribute(element, "rootType");
	String styleValue = getStringAttribute(element, "style");
	defaultValue = getStringAttribute(element, "default");
	// defaultPackage must name a package editor defined earlier in the document. Unlike required,
	// it is resolved immediately.
	packageEditor = getPackageEditorAttribute(element, "defaultPackage");
	
	label = getStringAttribute(element, "label");
	tooltip = getStringAttribute(element, "tooltip");
	browseLabel = getStringAttribute(element, "browseLabel");
	browseTooltip = getStringAttribute(element, "browseTooltip");
	browseMessage = getStringAttribute(element, "browseMessage");
	invalidValue = getStringAttribute(element, "invalidValue");

	// Parse the "style=''" value.
	if (styleValue == null) {
		// An absent style behaves like "newOrExisting" (3).
		style = TypeVariableEditor.NEW_OR_EXISTING_TYPE_STYLE;
	} else if (styleValue.equals("new")) {
		style = TypeVariableEditor.NEW_TYPE_STYLE;
	} else if (styleValue.equals("existing")) {
		style = TypeVariableEditor.EXISTING_TYPE_STYLE;
	} else if (styleValue.equals("newOrExisting")) {
		style = TypeVariableEditor.NEW_OR_EXISTING_TYPE_STYLE;
	} else {
		throw new ParseException("Invalid value for 'style' attribute in '" + element.getTagName() + "': " + styleValue + ".");
	}

	// Parse the "required" value.
	requiredAccessor = getBooleanAccessorAttribute(element, "required", true);

	// Initialize the editor.
	editor = new TypeVariableEditor();
	editor.setVariableName(name);
	editor.setLabel(label);
	editor.setTooltip(tooltip);
	editor.setBrowseLabel(browseLabel);
	editor.setBrowseTooltip(browseTooltip);
	editor.setBrowseMessage(browseMessage);
	editor.setInvalidValueMessage(invalidValue);
	editor.setVariableType(valueType);
	if (requiredAccessor == null) {
		requiredMap.put(editor, getStringAttribute(element, "required"));
	} else {
		editor.setRequiredAccessor(requiredAccessor);
	}
	editor.setStyle(style);
	if (rootTypeName != null) {
		editor.setRootTypeName(rootTypeName);
	}
	if (defaultValue != null) {
		editor.setInitialValue(defaultValue);
	}
	editor.setPackageEditor(packageEditor);
	editor.setAccessor(this.accessor);

	componentMap.put(name, editor);

	return editor;
}

/**
 * Parses the information in the given Element object and returns a 
 * newly-allocated TypeListVariableEditor object, or a
 * HierarchicalTypeListVariableEditor for the "hierarchical" style.
 */
protected VariableEditor parseTypeListEditor(XMLElement element, Type valueType) throws ParseException {
	String name;
	String label;
	int orientation;
	boolean emptyAllowed, userOrdered;
	String rootTypeName;
	String[] defaultValue;

	// Process the element's content, writing everything we need to initialize the editor.
	name = getStringAttribute(element, "name");
	if (name == null) {
		throw new ParseException("Missing required 'name' attribute in 'list'.");
	}
	rootTypeName = getStringAttribute(element, "rootType");
	label = getStringAttribute(element, "label");
	String direction = getStringAttribute(element, "orientation");
	emptyAllowed = getBooleanAttribute(element, "emptyAllowed", false);
	userOrdered = getBooleanAttribute(element, "userOrdered", false);
	String style = getStringAttribute(element, "style");
	defaultValue = getStringListAttribute(element, "default");
	if ("horizontal".equals(direction)) {
		orientation = SWT.HORIZONTAL;
	} else {
		orientation = SWT.VERTICAL;
	}
	
	// Now initialize the editor.
	if ("hierarchical".equals(style)) {
		HierarchicalTypeListVariableEditor editor = new HierarchicalTypeListVariableEditor();
		editor.setVariableName(name);
		editor.setVariableType(valueType);
		editor.setRootTypeName(rootTypeName);
		editor.setLabel(label);
		editor.setTooltip(getStringAttribute(element, "tooltip"));
		editor.setAddButtonLabel(getStringAttribute(element, "addLabel"));
		editor.setAddTooltip(getStringAttribute(element, "addTooltip"));
		editor.setRemoveButtonLabel(getStringAttribute(element, "removeLabel"));
		editor.setRemoveTooltip(getStringAttribute(element, "removeTooltip"));
		editor.setOrientation(orientation);
		editor.setEmptyAllowed(emptyAllowed);
		if (defaultValue != null) {
			editor.setInitialValueStrings(defaultValue);
		}
		editor.setAccessor(this.accessor);
		
		componentMap.put(name, editor);

		return editor;
	} else {
		TypeListVariableEditor editor = new TypeListVariableEditor();
		editor.setVariableName(name);
		editor.setVariableType(valueType);
		editor.setRootTypeName(rootTypeName);
		editor.setLabel(label);
		editor.setAddButtonLabel(getStringAttribute(element, "addLabel"));
		editor.setRemoveButtonLabel(getStringAttribute(element, "removeLabel"));
		editor.setOrientation(orientation);
		editor.setEmptyAllowed(emptyAllowed);
		editor.setUserOrdered(userOrdered);
		if (defaultValue != null) {
			editor.setInitialValueStrings(defaultValue);
		}
		editor.setAccessor(this.accessor);
		
		componentMap.put(name, editor);

		return editor;
	}
}

/**
 * Parses a column description from the given XML element, returning
 * a ColumnDescription object. 
 */
protected ColumnDescription parseColumnDescription(XMLElement element) throws ParseException {
	ColumnDescription columnDescription = null;
	
	// Parse the element type ("string", "class", etc).
	String elementType = getStringAttribute(element, "elementType");
	if (elementType == null) {
		throw new ParseException("Missing required 'elementType' attribute in 'table'.");
	}
	
	// The element type is checked before name and label, so a column missing all three reports
	// elementType first. Only "type" columns allow primitives and void by default; class and
	// interface columns do not unless the attributes say so.
	if (elementType.equals("string")) {
		columnDescription = parseStringColumnDescription(element);
	} else if (elementType.equals("package")) {
		columnDescription = parsePackageColumnDescription(element);
	} else if (elementType.equals("type")) {
		columnDescription = parseTypeColumnDescription(element, TypeManager.TYPE_TYPE, true);
	} else if (elementType.equals("class")) {
		columnDescription = parseTypeColumnDescription(element, TypeManager.CLASS_TYPE, false);
	} else if (elementType.equals("interface")) {
		columnDescription = parseTypeColumnDescription(element, TypeManager.INTERFACE_TYPE, false);
	} else {
		throw new ParseException("Unknown value for 'elementType': '" + elementType + "'.");
	}

	// Get the remaining attributes.
	String name = getStringAttribute(element, "name");
	if (name == null) {
		throw new ParseException("Missing required 'name' attribute in 'list'.");
	}
	String label = getStringAttribute(element, "label");
	if (label == null) {
		throw new ParseException("Missing required 'label' attribute in 'list'.");
	}
	// weight defaults to 1 when absent.
	int weight = getIntegerAttribute(element, "weight", 1);
	
	columnDescription.setFieldName(name);
	columnDescription.setLabel(label);
	columnDescription.setWeight(weight);
	
	return columnDescription;
}

/**
 * Parses properties for a column containing packages from the given XML element.
 */
protected PackageColumnDescription parsePackageColumnDescription(XMLElement element) throws ParseException {
	// Set up the description.
	PackageColumnDescription description = new PackageColumnDescription();
	
	// Get the common attributes.
	String defaultValue = getStringAttribute(element, "default");
	description.setDefault(defaultValue);
	boolean allowReadOnly = getBooleanAttribute(element, "allowReadOnly", false);
	description.setAllowReadOnly(allowReadOnly);
	String mustBeEditable = getStringAttribute(element, "mustBeEditable");
	if (mustBeEditable != null) {
		description.setMustBeEditableMessage(mustBeEditable);
	}
	
	description.setAccessor(this.accessor);
	
	// Return the result.
	return description;
}

/**
 * Parses properties for a column containing types given the element type from the given XML element.
 */
protected TypeColumnDescription parseTypeColumnDescription(XMLElement element, Type elementType, boolean defaultAllow) throws ParseException {
	// Set up the description, and get the common attributes.
	TypeColumnDescription description = new TypeColumnDescription();
	description.setVariableType(elementType);
	boolean allowPrimitive = getBooleanAttribute(element, "allowPrimitive", defaultAllow);
	description.setAllowPrimitive(allowPrimitive);
	boolean allowVoid = getBooleanAttribute(element, "allowVoid", defaultAllow);
	description.setAllowVoid(allowVoid);
	
	// Get the remaining attributes.
	String rootType = getStringAttribute(element, "rootType");
	description.setRootTypeName(rootType);
	String defaultValue = getStringAttribute(element, "default");
	description.setDefault(defaultValue);
	boolean allowReadOnly = getBooleanAttribute(element, "allowReadOnly", false);
	description.setAllowReadOnly(allowReadOnly);
	String mustBeEditable = getStringAttribute(element, "mustBeEditable");
	if (mustBeEditable != null) {
		description.setMustBeEditableMessage(mustBeEditable);
	}
	
	description.setAccessor(this.accessor);
	
	// Return the result.
	return description;
}

/**
 * Parses properties for a column containing strings from the given XML element.
 */
protected StringColumnDescription parseStringColumnDescription(XMLElement element) throws ParseException {
	// Set up the description.
	StringColumnDescription description = new StringColumnDescription();
	
	// Get the remaining attributes.
	String[] list = getStringListAttribute(element, "list");
	if (list != null) {
		description.setList(list);
	}
	boolean editable = getBooleanAttribute(element, "editable", true);
	description.setEditable(editable);
	String style = getStringAttribute(element, "style");
	int styleValue;
	if (style == null) {
		styleValue = StringVariableEditor.ANY_STYLE;
	} else if ("any".equals(style)) {
		styleValue = StringVariableEditor.ANY_STYLE;
	} else if ("identifier".equals(style)) {
		styleValue = StringVariableEditor.IDENTIFIER_STYLE;
	} else if ("name".equals(style)) {
		styleValue = StringVariableEditor.NAME_STYLE;
	} else {
		throw new ParseException("Invalid value (" + style +
			") for 'style' attribute in 'string'.");
	}
	description.setStyle(styleValue);
	String defaultValue = getStringAttribute(element, "default");
	description.setDefault(defaultValue);
	
	// Return the result.
	return description;
}

/**
 * Returns a BooleanAccessor from the given XML element based on the named attribute
 * which can take a true/false value or the name of a component.
 * @param	element				the XML element to be searched for the attribute
 * @param	attributeName		the name of the attribute whose value is to be interpreted
 * @param	defaultValue		the value to use were the attribute absent
 * @return						the interpreted boolean accessor, or null if the value
 * 								names a component to be resolved later
 */
protected BooleanAccessor getBooleanAccessorAttribute(XMLElement element, String attributeName, boolean defaultValue)
		throws ParseException
{
	String attributeValue = element.getValue(attributeName);
	if (attributeValue == null) {
		// An absent attribute gives the caller's default. Only the exact strings "true" and
		// "false" map to the constants. Anything else, including "True", returns null, which
		// callers treat as the name of a component to resolve in the second pass.
		return defaultValue ? BooleanAccessor.ALWAYS_TRUE : BooleanAccessor.ALWAYS_FALSE;
	}
	if (attributeValue.equals("true")) {
		return BooleanAccessor.ALWAYS_TRUE;
	} else if (attributeValue.equals("false")) {
		return BooleanAccessor.ALWAYS_FALSE;
	}
	return null;
}

/**
 * Get a package editor referred to by the given element's named attribute.  Throws a
 * parse exception if the corresponding editor hasn't yet been defined.
 */
protected PackageVariableEditor getPackageEditorAttribute(XMLElement element, String attributeName) throws ParseException {
	String attributeValue = element.getValue(attributeName);
	// An absent attribute means no package editor, which is not an error.
	if (attributeValue == null){
		return null;
	}
	Object object = componentMap.get(attributeValue);
	if (object == null) {
		throw new ParseException("No editor defined for the variable \"" + attributeValue + "\".");
	}
	if (!(object instanceof PackageVariableEditor)) {
		throw new ParseException("The editor defined for the variable \"" + attributeValue + "\" is not a package editor.");
	}
	return (PackageVariableEditor) object;
}
/**
 * Makes the second pass through the components where we can complete the
 * resolution of all cross-references, such as for the computedBy values.
 */
protected void resolveComponentReferences() throws ParseException {
	// This runs only after every page is parsed, so enabledBy, disabledBy, required and computedBy
	// may name components defined later in the document or on another page. The first unknown or
	// wrongly typed name throws and skips the rest of this pass. HashMap iteration order is
	// unspecified, so which links were already made at that point is not fixed.
	Iterator enabledByIterator = enabledByMap.keySet().iterator();
	while (enabledByIterator.hasNext()) {
		UserInterfaceComponent component = (UserInterfaceComponent) enabledByIterator.next();
		String controlName = (String) enabledByMap.get(component);
		Object object = componentMap.get(controlName);
		if (object == null) {
			throw new ParseException("No editor defined for the variable \"" + controlName + "\".");
		}
		if (!(object instanceof BooleanAccessor)) {
			throw new ParseException("The editor defined for the variable \"" + controlName + "\" is not a boolean editor.");
		}
		// The named object is passed both as the controlling component and as the accessor that
		// supplies the enabled state, so it must be a BooleanAccessor. Keys here include pages and
		// multiple-choice choices as well as ordinary components.
		component.beEnabledBy((UserInterfaceComponent) object, (BooleanAccessor) object);
	}
	
	Iterator disabledByIterator = disabledByMap.keySet().iterator();
	while (disabledByIterator.hasNext()) {
		UserInterfaceComponent component = (UserInterfaceComponent) disabledByIterator.next();
		String controlName = (String) disabledByMap.get(component);
		Object object = componentMap.get(controlName);
		if (object == null) {
			throw new ParseException("No editor defined for the variable \"" + controlName + "\".");
		}
		if (!(object instanceof BooleanAccessor)) {
			throw new ParseException("The editor defined for the variable \"" + controlName + "\" is not a boolean editor.");
		}
		// disabledBy reuses the enabledBy link with a negated accessor, so the component is
		// enabled exactly when the named control reads false.
		component.beEnabledBy((UserInterfaceComponent) object, new BooleanInverter((BooleanAccessor) object));
	}
	
	Iterator requiredIterator = requiredMap.keySet().iterator();
	while (requiredIterator.hasNext()) {
		// Keys are only editors whose required attribute held a component name. The named
		// component must be a BooleanAccessor.
		VariableEditor editor = (VariableEditor) requiredIterator.next();
		String controlName = (String) requiredMap.get(editor);
		Object object = componentMap.get(controlName);
		if (object == null) {
			throw new ParseException("No editor defined for the variable \"" + controlName + "\".");
		}
		if (!(object instanceof BooleanAccessor)) {
			throw new ParseException("The editor defined for the variable \"" + controlName + "\" is not a boolean editor.");
		}
		editor.setRequiredAccessor((BooleanAccessor) object);
	}
	
	Iterator computedByIterator = computedByMap.keySet().iterator();
	while (computedByIterator.hasNext()) {
		VariableEditor editor = (VariableEditor) computedByIterator.next();
		List referencedNameList = (List) computedByMap.get(editor);
		// Each name the computedBy script references must resolve to a VariableEditor, and this
		// editor is registered to update after changes to each one.
		for (int i = 0; i < referencedNameList.size(); i++) {
			String controlName = (String) (referencedNameList.get(i));
			Object object = componentMap.get(controlName);
			if (object == null) {
				throw new ParseException("No editor defined for the variable \"" + controlName + "\".");
			}
			if (!(object instanceof VariableEditor)) {
				throw new ParseException("The editor defined for the variable \"" + controlName + "\" is not a variable editor.");
			}
			editor.updateAfterChangesTo((VariableEditor) object);
		}
	}
}
	public static class BooleanInverter implements BooleanAccessor {
		protected BooleanAccessor baseAccessor;
	
		public BooleanInverter(BooleanAccessor baseAccessor) {
			super();
			this.baseAccessor = baseAccessor;
		}
		
		/* (non-Javadoc)
		 * @see com.lanrivia.assist.eclipse.pattern.ui.BooleanAccessor#getValue()
		 */
		public boolean getValue() {
			// This negates on every call instead of copying the value once, so the result follows
			// later changes to the base accessor.
			return ! baseAccessor.getValue();
		}
}
}
