/*
 * Exposes a JDT AST to Jaxen XPath evaluation by answering the navigator questions about the kind,
 * name, children, parent, attributes and string value of each AST object. Three kinds of objects
 * appear: ASTNode elements, Attribute wrappers made on demand for non-null simple properties, and
 * a Document placed above the root, which is cached in the only field that changes between calls.
 * An element's text is cut from the source string by the node's position, and falls back to the
 * node's toString when that range is not available. Namespaces, text, comments and processing
 * instructions are never reported, so expressions see only elements and attributes.
 */
package com.lanrivia.assist.eclipse.analysis.audit.xpath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ChildListPropertyDescriptor;
import org.eclipse.jdt.core.dom.ChildPropertyDescriptor;
import org.eclipse.jdt.core.dom.SimplePropertyDescriptor;
import org.eclipse.jdt.core.dom.StructuralPropertyDescriptor;
import org.jaxen.BaseXPath;
import org.jaxen.DefaultNavigator;
import org.jaxen.XPath;
import org.jaxen.saxpath.SAXPathException;

/**
 * Lets XPath expressions select nodes of a DOM/AST of one compilation unit. Each AST node is an
 * element named after its node class (such as <code>MethodDeclaration</code>) whose children are
 * the nodes of its child properties, in property order; each simple property (an identifier, an
 * operator, a flag) is an attribute named after the property. The string value of an element is
 * its text in the source. The document node stands above the root of the tree.
 */
public class ASTNavigator extends DefaultNavigator
{
  private static final long serialVersionUID = 1L;

  /**
   * May be null, in which case every element string value comes from node.toString().
   */
  private final String source;

  /** The document node above the root of a tree. */
  private static class Document
  {
    final ASTNode root;

    Document(ASTNode root)
    {
      this.root = root;
    }
  }

  /** A simple property of a node. */
  private static class Attribute
  {
    final ASTNode node;
    final SimplePropertyDescriptor property;

    Attribute(ASTNode node, SimplePropertyDescriptor property)
    {
      this.node = node;
      this.property = property;
    }
  }

  /**
   * Holds the cached document node, replaced only when a node under a different root is asked
   * about, so nodes of one tree get the same Document object.
   */
  private Document document;

  /**
   * @param source the source of the compilation unit whose nodes are navigated
   */
  public ASTNavigator(String source)
  {
    this.source = source;
  }

  public XPath parseXPath(String xpath) throws SAXPathException
  {
    // Binds the expression to this navigator, so evaluating it walks AST objects.
    return new BaseXPath(xpath, this);
  }

  public Object getDocumentNode(Object contextNode)
  {
    // An attribute resolves through the node that owns it; anything else, such as a Document, is
    // returned unchanged.
    ASTNode node = contextNode instanceof Attribute ? ((Attribute) contextNode).node
      : contextNode instanceof ASTNode ? (ASTNode) contextNode : null;
    if (node == null)
      return contextNode;
    ASTNode root = node.getRoot();
    if (document == null || document.root != root)
      document = new Document(root);
    return document;
  }

  public Iterator getChildAxisIterator(Object contextNode)
  {
    if (contextNode instanceof Document)
      return Collections.singletonList(((Document) contextNode).root).iterator();
    if (!(contextNode instanceof ASTNode))
      return Collections.EMPTY_LIST.iterator();
    ASTNode node = (ASTNode) contextNode;
    List children = new ArrayList();
    // Only child and child-list properties become children, in the order
    // structuralPropertiesForType gives them; simple properties are reported as attributes
    // instead. A null optional child is skipped, and list entries are added one by one.
    for (Iterator iter = node.structuralPropertiesForType().iterator(); iter.hasNext();)
    {
      StructuralPropertyDescriptor property = (StructuralPropertyDescriptor) iter.next();
      if (property instanceof ChildPropertyDescriptor)
      {
        Object child = node.getStructuralProperty(property);
        if (child != null)
          children.add(child);
      }
      else if (property instanceof ChildListPropertyDescriptor)
      {
        children.addAll((List) node.getStructuralProperty(property));
      }
    }
    return children.iterator();
  }

  public Iterator getParentAxisIterator(Object contextNode)
  {
    Object parent = getParentNode(contextNode);
    return parent == null ? Collections.EMPTY_LIST.iterator() : Collections.singletonList(parent).iterator();
  }

  public Object getParentNode(Object contextNode)
  {
    if (contextNode instanceof Attribute)
      return ((Attribute) contextNode).node;
    if (contextNode instanceof ASTNode)
    {
      ASTNode parent = ((ASTNode) contextNode).getParent();
      // A root node's parent is the Document, which itself has no parent, so the Document's parent
      // axis is empty.
      return parent != null ? parent : getDocumentNode(contextNode);
    }
    return null;
  }

  public Iterator getAttributeAxisIterator(Object contextNode)
  {
    if (!(contextNode instanceof ASTNode))
      return Collections.EMPTY_LIST.iterator();
    ASTNode node = (ASTNode) contextNode;
    List attributes = new ArrayList();
    for (Iterator iter = node.structuralPropertiesForType().iterator(); iter.hasNext();)
    {
      StructuralPropertyDescriptor property = (StructuralPropertyDescriptor) iter.next();
      // Simple properties that hold null are left out, and new Attribute objects are made on every
      // call.
      if (property instanceof SimplePropertyDescriptor && node.getStructuralProperty(property) != null)
        attributes.add(new Attribute(node, (SimplePropertyDescriptor) property));
    }
    return attributes.iterator();
  }

  public String getElementNamespaceUri(Object element)
  {
    // Names carry no namespace, so expressions use unprefixed names.
    return "";
  }

  public String getElementName(Object element)
  {
    String name = element.getClass().getName();
    // Drops the package, so org.eclipse.jdt.core.dom.MethodDeclaration gives "MethodDeclaration".
    return name.substring(name.lastIndexOf('.') + 1);
  }

  public String getElementQName(Object element)
  {
    return getElementName(element);
  }

  public String getAttributeNamespaceUri(Object attribute)
  {
    return "";
  }

  public String getAttributeName(Object attribute)
  {
    return ((Attribute) attribute).property.getId();
  }

  public String getAttributeQName(Object attribute)
  {
    return getAttributeName(attribute);
  }

  public boolean isDocument(Object object)
  {
    return object instanceof Document;
  }

  public boolean isElement(Object object)
  {
    return object instanceof ASTNode;
  }

  public boolean isAttribute(Object object)
  {
    return object instanceof Attribute;
  }

  public boolean isNamespace(Object object)
  {
    return false;
  }

  public boolean isComment(Object object)
  {
    return false;
  }

  public boolean isText(Object object)
  {
    return false;
  }

  public boolean isProcessingInstruction(Object object)
  {
    return false;
  }

  public String getCommentStringValue(Object comment)
  {
    return "";
  }

  public String getElementStringValue(Object element)
  {
    ASTNode node = (ASTNode) element;
    int start = node.getStartPosition();
    int end = start + node.getLength();
    // A node with no source position has a negative start. When there is no source or the range
    // falls outside it, the node's toString is used instead.
    if (source == null || start < 0 || end > source.length())
      return node.toString();
    return source.substring(start, end);
  }

  public String getAttributeStringValue(Object attribute)
  {
    Attribute value = (Attribute) attribute;
    // Booleans and numbers become "true", "false" or their digits, and other values give their
    // toString.
    return String.valueOf(value.node.getStructuralProperty(value.property));
  }

  public String getNamespaceStringValue(Object namespace)
  {
    return "";
  }

  public String getTextStringValue(Object text)
  {
    return "";
  }

  public String getNamespacePrefix(Object namespace)
  {
    return null;
  }
}
