/*
 * Holds string constants for the JSF analysis: fully qualified names of JSF framework classes, and
 * names of methods on those classes. Auditors compare these constants with resolved type names and
 * method identifiers rather than linking against the JSF library. ReleaseRelatedAuditor, for
 * example, uses the tag base class name for a subtype test and RELEASE for a method-name match.
 */
package com.lanrivia.eclipse.analysis.audit.javaserverfaces;

public interface JSFConstants
{
  /**
   * Passed to ITypeBindingUtilities.isSubtype, which decides whether a parsed class is a JSF tag
   * handler.
   */
  public static final String JAVAX_FACES_WEBAPP_UICOMPONENT_TAG_BASE =
    "javax.faces.webapp.UIComponentTagBase";

  public static final String GET_RENDERER_TYPE = "getRendererType";

  public static final String GET_COMPONENT_TYPE = "getComponentType";

  /**
   * Compared with a method's simple identifier, so overloads that differ only in their parameters
   * also match the name.
   */
  public static final String RELEASE = "release";

  public static final String JAVAX_FACES_COMPONENT_UI_COMPONENT =
    "javax.faces.component.UIComponent";

  public static final String GET_FAMILY = "getFamily";

  public static final String JAVAX_FACES_RENDER_RENDERER =
    "javax.faces.render.Renderer";

  public static final String ENCODE_BEGIN = "encodeBegin";

  public static final String ENCODE_END = "encodeEnd";

  public static final String JAVAX_FACES_CONTEXT_RESPONSE_WRITER =
    "javax.faces.context.ResponseWriter";

  public static final String START_ELEMENT = "startElement";

  public static final String END_ELEMENT = "endElement";

  public static final String JAVAX_FACES_EVENT_FACES_EVENT =
    "javax.faces.event.FacesEvent";

  public static final String JAVAX_FACES_CONTEXT_FACES_CONTEXT =
    "javax.faces.context.FacesContext";

  public static final String ADD_MESSAGE = "addMessage";

  public static final String JAVAX_FACES_VALIDATOR_VALIDATOR =
    "javax.faces.validator.Validator";

  public static final String VALIDATE = "validate";

  public static final String JAVAX_FACES_COMPONENT_UIINPUT =
    "javax.faces.component.UIInput";

  public static final String SET_VALID = "setValid";

  public static final String JAVAX_FACES_VALIDATOR_VALIDATOR_EXCEPTION =
    "javax.faces.validator.ValidatorException";

}
