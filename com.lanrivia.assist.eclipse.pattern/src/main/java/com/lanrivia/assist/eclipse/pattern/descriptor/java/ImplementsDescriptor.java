package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.core.PatternPreferences;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.template.Template;

import java.util.ArrayList;

import org.eclipse.jdt.core.IType;

/**
 * This descriptor defines a type implied by the containing type.  This
 * descriptor can include attributes to describe how to create method stubs
 * for the abstract methods in the implied interface (or abstract class).   
 */
public class ImplementsDescriptor
	extends AbstractDescriptor
	implements TypeElementDescriptor {

	/**
	 * Template used to compute the interface name.
	 */
	protected Template typeName;
	/**
	 * Indicates if stubs should be created for all interface methods.
	 */
	protected boolean createStubs;
	/**
	 * Template used to compute the method body style for generated stubs.
	 */
	protected Template stubStyleTemplate;
	/**
	 * Template used to compute a field name to deleget method invocations to.
	 */
	protected Template delagatedFieldNameTemplate;

/**
 * Answer the template used to compute the name of the type.
 */
public Template getTypeNameTemplate() {
	return typeName;
}
/**
 * Set the template used to compute the name of the interface.
 * 
 * @param template com.lanrivia.assist.eclipse.pattern.template.Template
 */
public void setTypeNameTemplate(Template template) {
	typeName = template;
}
/**
 * Answer a flag indicating if stubs should be created for 
 * all interface methods.
 */
public boolean getCreateStubs() {
	return createStubs;
}
/**
 * Set a flag indicating if stubs should be created for
 * all interface methods.
 * 
 * @param create boolean
 */
public void setCreateStubs(boolean create) {
	createStubs = create;
}
/**
 * Answer the template used to compute the style of body for generated stubs.
 * If null is answered, values should be read from the preferences.
 */
public Template getStubStyleTemplate() {
	return stubStyleTemplate;
}
/**
 * Set the template used to compute the style of body for generated stubs.
 * A value of null indicates default values should be read from the preferences.
 * 
 * @param template com.lanrivia.assist.eclipse.pattern.template.Template
 */
public void setStubStyleTemplate(Template template) {
	stubStyleTemplate = template;
}
/**
 * Answer the template used to compute a field name to deleget method invocations to.
 */
public Template getDelagatedFieldNameTemplate() {
	return delagatedFieldNameTemplate;
}
/**
 * Set the template used to compute a field name to deleget method invocations to.
 * A value of null means no field name is computed.
 * 
 * @param template com.lanrivia.assist.eclipse.pattern.template.Template
 */
public void setDelagatedFieldNameTemplate(Template template) {
	delagatedFieldNameTemplate = template;
}
/**
 * Add external type references to the collection.
 */
public void addImplementedTypesTo(ArrayList typeNames, RealizationContext context) throws RealizationException {
	// the type name is computed in the current context and added as a fixed template
	ImplementsDescriptor rewrite;

	// The copy holds the type name already evaluated in the current context as a fixed template,
	// so later consumers get the same name. Only the name is carried over; createStubs, the stub
	// style and the delegated field stay at their defaults on the copy.
	rewrite = new ImplementsDescriptor();
	rewrite.setTypeNameTemplate(Template.forSource(getTypeName(context.getEvaluationContext())));
	typeNames.add(rewrite);
}
/**
 * Realize this element in the given type.
 *
 * @param type org.eclipse.jdt.core.IType
 *
 * @exception RealizationException
 */
public void realizeIn(IType type, RealizationContext context) throws RealizationException {
	// With createStubs off, realization adds nothing to the type. The interface name still reaches
	// the type through addImplementedTypesTo.
	if (createStubs) {
		String interfaceName;
		String fieldName;

		interfaceName = getTypeName(context.getEvaluationContext());
		// This is null when no delegated field template is set, and it is passed on to
		// createStubsForInterface unchanged.
		fieldName = getDelagatedFieldName(context.getEvaluationContext());
		createStubsForInterface(interfaceName, type, type, fieldName, getStubStyle(context), context);
	}
}
/**
 * Answer an integer identifying how to compute the body for generated stubs.
 */
protected int getStubStyle(RealizationContext context) throws RealizationException {
	// A null template defers to the preference setting. A template's text is never checked against
	// the preference value.
	if (stubStyleTemplate == null) {
		return PatternPreferences.getStubBodyStyle();
	} else {
		String styleName;

		styleName = stubStyleTemplate.generateSource(context.getEvaluationContext());
		// Only these two style names are accepted, mapping to codes 1 and 2. Any other generated
		// text fails realization instead of falling back to the preferences.
		if ("returnDefault".equals(styleName)) {
			return STUB_BODY_STYLE_DEFAULT_VALUE;
		} else if ("unsupportedOperation".equals(styleName)) {
			return STUB_BODY_STYLE_UNSUPPORTED_OPERATION;
		} else {
			throw new RealizationException(new StringBuffer("Invalid value for 'stubStyle' attribute in 'class': \"").append(styleName).append("\".").toString());

		}
	}
}
/**
 * Answer the name of the interface to implement in 
 * the given evaluation context.
 */
protected String getTypeName(EvaluationContext context) {
	// The type name template must be set before realization, because there is no null check here,
	// unlike the delegated field name.
	return typeName.generateSource(context);
}
/**
 * Answer the name of the field to delagate method invocations to.
 */
protected String getDelagatedFieldName(EvaluationContext context) {
	if (delagatedFieldNameTemplate == null) {
		return null;
	} else {
		return delagatedFieldNameTemplate.generateSource(context);
	}
}
}
