/*
 * Reads a web project's faces-config.xml once per analysis target and answers lookups about the
 * managed beans, navigation outcomes, renderers, components and validators it declares. Callers
 * first pass the target to aboutToAnalyzeTarget and then run queries; each query goes through
 * ensureComputed, so the file is parsed lazily on the first query. finishedAnalyzingTarget drops
 * the target and the caches, so the next target gets a fresh parse. compute creates empty
 * collections, parses the DOM and runs one step per section. Each step fills a list and then
 * builds index maps from it, and it logs and swallows its own failure, so one bad section leaves
 * the others usable.
 */
package com.lanrivia.eclipse.analysis.audit.javaserverfaces;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisAssistant;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.util.XMLUtilities;
import com.lanrivia.eclipse.analysis.audit.utils.XmlDomUtils;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JavaServerFacesAssistant implements AnalysisAssistant
{
  private AnalysisContext analysisContext;
  private AnalysisTarget target;

  /**
   * Set before the parse is attempted, so a missing or unreadable config file still counts as
   * computed and is not read again until finishedAnalyzingTarget resets the flag.
   */
  private boolean computed = false;

  /**
   * The lists hold entries in document order, and the maps and sets are derived from them by the
   * index methods; compute recreates all of them for each target.
   */
  private Collection          beans;
  private Map                 classesToBeans;
  private Set                 knownOutcomes;

  private Collection          renderers;
  private Map                 rendererTypesToRenderers;

  private Collection          components;
  private Set                 knownComponentFamilies;
  private Map                 componentTypesToComponents;
  private Map                 componentClassesToComponents;

  private Collection          validators;
  private Map                 validatorClassesToValidators;

  /**
   * Resolved against the project's file-system location, so the file is read through java.io.File
   * rather than as a workspace resource.
   */
  private static final String WEB_INF_JAVA_SERVER_FACES_XML = "/WEB-INF/faces-config.xml";

  public AnalysisContext getContext()
  {
    return analysisContext;
  }

  public void setContext(final AnalysisContext context)
  {
    this.analysisContext = context;
  }

  /**
   * True only for a class registered as a managed bean with scope "request"; unknown classes and
   * beans of any other scope give false. If two beans share a class, the one declared later
   * decides.
   */
  public boolean isBackingBean(final String fullClassName)
  {
    ensureComputed();

    Bean bean = (Bean) classesToBeans.get(fullClassName);
    if (bean == null)
    {
      return false;
    }

    if (bean.getScope() == BeanScope.REQUEST_SCOPE)
    {
      return true;
    }

    return false;
  }

  /**
   * An exact match against the trimmed text of every from-outcome element, so the query must
   * already be trimmed to match.
   */
  public boolean isKnownOutcome(final String outcome)
  {
    ensureComputed();
    return knownOutcomes.contains(outcome);
  }

  /**
   * Returns null when no renderer declares this type; if several renderers declare it, the last
   * one declared wins.
   */
  public Renderer findRendererByType(final String rendererType)
  {
    ensureComputed();
    return (Renderer) rendererTypesToRenderers.get(rendererType);
  }

  public Component findComponentByType(final String componentType)
  {
    ensureComputed();
    return (Component) componentTypesToComponents.get(componentType);
  }

  /**
   * Components declared without a class are not indexed, so they can be reached only by their
   * type.
   */
  public Component findComponentByClass(final String fullClassName)
  {
    ensureComputed();
    return (Component) componentClassesToComponents.get(fullClassName);
  }

  /**
   * The returned validator carries the attribute name and class pairs that computeAttributes
   * collected.
   */
  public Validator findValidatorByClass(final String fullClassName)
  {
    ensureComputed();
    return (Validator) validatorClassesToValidators.get(fullClassName);
  }

  /**
   * Must precede any query, because ensureComputed rejects queries while no target is set.
   */
  public void aboutToAnalyzeTarget(final AnalysisTarget target)
  {
    this.target = target;
  }

  /**
   * After this call, queries throw IllegalStateException until the next aboutToAnalyzeTarget, and
   * the next query re-reads that target's config file.
   */
  public void finishedAnalyzingTarget()
  {
    target = null;

    computed = false;

    beans = null;
    knownOutcomes = null;

    classesToBeans = null;

    renderers = null;
    rendererTypesToRenderers = null;

    components = new ArrayList();
    knownComponentFamilies = null;
    componentTypesToComponents = null;
    componentClassesToComponents = null;

    validators = null;
    validatorClassesToValidators = null;
  }

  public void analysisEnded()
  {
    // Nothing to do
  }

  /**
   * Guards every public query: a target is required, and the parse runs at most once per target.
   */
  private void ensureComputed()
  {
    if (target == null)
    {
      throw new IllegalStateException(
        "Cannot access assistant while not analyzing a target");
    }

    if (computed == false)
    {
      compute();
    }
  }

  private void compute()
  {
    // The collections are created first, so every early return or failure below still leaves the
    // queries answering "not found" instead of dereferencing null.
    beans = new ArrayList();
    knownOutcomes = new HashSet();

    classesToBeans = new HashMap();

    renderers = new ArrayList();
    rendererTypesToRenderers = new HashMap();

    components = new ArrayList();
    knownComponentFamilies = new HashSet();
    componentTypesToComponents = new HashMap();
    componentClassesToComponents = new HashMap();

    validators = new ArrayList();
    validatorClassesToValidators = new HashMap();

    computed = true;

    try
    {
      if (target == null)
      {
        return;
      }

      IResource resource = target.getResource();
      if (resource == null)
      {
        return;
      }

      // A project with no WEB-INF/faces-config.xml under its location is treated as declaring
      // nothing.
      File configFile = getConfigFileName(resource).toFile();
      if (configFile.exists() == false)
      {
        return;
      }

      Document document = XMLUtilities.parseDocument(configFile);
      // normalize merges adjacent text nodes, so the text read by the later steps is not split
      // across nodes.
      document.getDocumentElement().normalize();

      // Each step reads the shared document and fills only its own collections, so their order
      // does not change the results.
      computeBeans(document);
      computeOutcomes(document);
      computeRenderers(document);
      computeComponents(document);
      computeValidators(document);
    }
    catch (Exception exception)
    {
      // Any exception from parsing or from the steps above is logged, and the collections already
      // emptied stay in place.
      Logger.log("Could not process config file", exception);
      return;
    }
  }

  /**
   * Appends the fixed path to the project's file-system location; for a project at /work/shop the
   * result is /work/shop/WEB-INF/faces-config.xml.
   */
  private IPath getConfigFileName(final IResource resource)
  {
    IPath projectBaseLocation = resource.getProject().getLocation();
    return projectBaseLocation.append(WEB_INF_JAVA_SERVER_FACES_XML);
  }

  // ===========================================================================
  // BEANS:
  // ===========================================================================

  private void computeBeans(final Document document)
  {
    try
    {
      // getElementsByTagName returns managed-bean elements at any depth, in document order.
      NodeList nodes = document.getElementsByTagName("managed-bean");
      for (int i=0;i<nodes.getLength();i++)
      {
        Element itemElement = (Element) nodes.item(i);

        String name = XmlDomUtils.getSubelementValue(itemElement, "managed-bean-name");
        String className = XmlDomUtils.getSubelementValue(itemElement, "managed-bean-class");

        String scopeName = XmlDomUtils.getSubelementValue(itemElement, "managed-bean-scope");
        // Any scope text other than "request", null included, becomes OTHER_SCOPE, which
        // isBackingBean treats as not a backing bean.
        BeanScope scope = BeanScope.parse(scopeName);

        Bean bean = new Bean(name, className, scope);
        beans.add(bean);
      }

      // Indexing runs only after every bean has been read. An exception in the middle of the loop
      // skips it, leaving classesToBeans empty even though beans holds the entries read so far.
      indexBeans();
    }
    catch (Exception exception)
    {
      Logger.log("Could not compute beans", exception);
      return;
    }
  }

  /**
   * Keys beans by class name through HashMap.put, so when two beans have class a.B the second
   * replaces the first, and a null class name becomes the null key.
   */
  private void indexBeans()
  {
    Iterator itr = beans.iterator();
    while (itr.hasNext())
    {
      Bean bean = (Bean) itr.next();
      classesToBeans.put(bean.getFullClassName(), bean);
    }
  }

  // ===========================================================================
  // OUTCOMES:
  // ===========================================================================

  private void computeOutcomes(final Document document)
  {
    try
    {
      NodeList nodes = document.getElementsByTagName("from-outcome");
      for (int i=0;i<nodes.getLength();i++)
      {
        Element itemElement = (Element) nodes.item(i);
        // Trimming makes "success" and " success " the same outcome, and the set absorbs the
        // repeats that come from many navigation cases reusing one outcome.
        String outcome = XmlDomUtils.getTextContent(itemElement).trim();
        knownOutcomes.add(outcome);
      }
    }
    catch (Exception exception)
    {
      Logger.log("Could not compute outcomes", exception);
      return;
    }
  }

  // ===========================================================================
  // RENDERERS:
  // ===========================================================================

  private void computeRenderers(final Document document)
  {
    try
    {
      // Because the search covers all descendants, renderer elements nested inside other elements
      // are found as well.
      NodeList nodes = document.getElementsByTagName("renderer");
      for (int i=0;i<nodes.getLength();i++)
      {
        Element itemElement = (Element) nodes.item(i);

        String componentFamily = XmlDomUtils.getSubelementValue(itemElement, "component-family");
        String className = XmlDomUtils.getSubelementValue(itemElement, "renderer-class");
        String typeName = XmlDomUtils.getSubelementValue(itemElement, "renderer-type");

        Renderer bean = new Renderer(componentFamily, className, typeName);
        renderers.add(bean);
      }

      indexRenderers();
    }
    catch (Exception exception)
    {
      Logger.log("Could not compute renderers", exception);
      return;
    }
  }

  private void indexRenderers()
  {
    Iterator itr = renderers.iterator();
    while (itr.hasNext())
    {
      Renderer renderer = (Renderer) itr.next();
      // There is no null check here, so a renderer whose type name is null is stored under the
      // null key.
      rendererTypesToRenderers.put(renderer.getTypeName(), renderer);
    }
  }

  // ===========================================================================
  // COMPONENTS:
  // ===========================================================================

  private void computeComponents(final Document document)
  {
    try
    {
      // Only elements named exactly "component" match; child elements such as component-type are
      // separate tags.
      NodeList nodes = document.getElementsByTagName("component");
      for (int i=0;i<nodes.getLength();i++)
      {
        Element itemElement = (Element) nodes.item(i);

        String componentType = XmlDomUtils.getSubelementValue(itemElement,"component-type");
        String className = XmlDomUtils.getSubelementValue(itemElement,"component-class");
        String componentFamily = XmlDomUtils.getSubelementValue(itemElement,"component-family");
        String rendererType = XmlDomUtils.getSubelementValue(itemElement,"renderer-type");

        Component component =
          new Component(componentType, className, componentFamily, rendererType);
        components.add(component);
      }

      indexComponents();
    }
    catch (Exception exception)
    {
      Logger.log("Could not compute components", exception);
      return;
    }
  }

  /**
   * Each of the three indexes skips null values, so a component missing one field is still
   * reachable through the others. With duplicate keys, the component declared last is kept.
   */
  private void indexComponents()
  {
    Iterator itr = components.iterator();
    while (itr.hasNext())
    {
      Component component = (Component) itr.next();

      String family = component.getComponentFamily();
      if (family != null)
      {
        knownComponentFamilies.add(family);
      }

      String componentType = component.getComponentType();
      if (componentType != null)
      {
        componentTypesToComponents.put(componentType, component);
      }

      String className = component.getClassName();
      if (className != null)
      {
        componentClassesToComponents.put(className, component);
      }
    }
  }

  // ===========================================================================
  // VALIDATORS:
  // ===========================================================================

  private void computeValidators(final Document document)
  {
    try
    {
      NodeList nodes = document.getElementsByTagName("validator");
      for (int i=0;i<nodes.getLength();i++)
      {
        Element itemElement = (Element) nodes.item(i);

        String className = XmlDomUtils.getSubelementValue(itemElement, "validator-class");
        // Attributes are gathered before construction, so each Validator is complete when it is
        // added to the list.
        Validator.Attribute[] attributes = computeAttributes(itemElement);

        Validator validator = new Validator(className, attributes);
        validators.add(validator);
      }

      indexValidators();

    }
    catch (Exception exception)
    {
      Logger.log("Could not compute validators", exception);
      return;
    }
  }

  private void indexValidators()
  {
    Iterator itr = validators.iterator();
    while (itr.hasNext())
    {
      Validator validator = (Validator) itr.next();

      // A later validator with the same class replaces the earlier one in this map, while the list
      // keeps both.
      validatorClassesToValidators.put(validator.getFullClassName(), validator);
    }
  }

  /**
   * Builds one Attribute for each attribute element anywhere below the validator and returns them
   * in an array sized to their count, which is empty when there are none.
   */
  private Validator.Attribute[] computeAttributes(final Element validatorElement)
  {
    Collection attributes = new ArrayList();

    NodeList nodes = validatorElement.getElementsByTagName("attribute");
    for (int i=0;i<nodes.getLength();i++)
    {
      Element itemElement = (Element) nodes.item(i);
      String attributeName = XmlDomUtils.getSubelementValue(itemElement, "attribute-name");
      String className = XmlDomUtils.getSubelementValue(itemElement, "attribute-class");

      computeAttributes(itemElement);
      Validator.Attribute attribute = new Validator.Attribute(attributeName, className);

      attributes.add(attribute);
    }

    return (Validator.Attribute[]) attributes.toArray(
      new Validator.Attribute[attributes.size()]);
  }
}
