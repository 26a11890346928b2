package com.lanrivia.eclipse.analysis.audit.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Contains all the methods that have to do with working with W3C DOM specifically.
 */
public class XmlDomUtils
{
   private XmlDomUtils() {};

   /**
    * Returns the trimmed text of the last descendant element with the given
    * tag name, or null if there is no such element.
    */
   public static String getSubelementValue( Element element, String subelementTagName ) {
      // Matches come from every depth in document order, so the last item is the final match in a
      // preorder walk, even one nested inside an earlier match.
      NodeList subels = element.getElementsByTagName(subelementTagName);
      int length = subels.getLength();
      if( length == 0 )
         return null;
      Element lastSubelement = (Element)subels.item(length-1);
      String value = getTextContent(lastSubelement);
      if( value == null )
         return null;
      // Surrounding whitespace is removed, so "  abc\n" becomes "abc".
      return value.trim();
   }
      
   /**
    * Given an Element return the text of all its descendants
    * that are Text or CDATASection nodes.
    */
   public static String getTextContent(Element element)
   {
      StringBuffer buf = new StringBuffer();
      // Children are always visited with the flag set, so comments and processing instructions
      // anywhere below the element are never included.
      appendTextContent( buf, element, false );
      return buf.toString();
   }

   /**
    * Append the text content of the given DOM node to the specified string buffer.
    */
   private static void appendTextContent( StringBuffer buffer,
                                    Node node,
                                    boolean onlyProcessCDATAAndText ) {
      NodeList children;
      Node child;
      switch( node.getNodeType() ) {
      // These node types add no text.
      case Node.DOCUMENT_NODE:
      case Node.DOCUMENT_TYPE_NODE:
      case Node.NOTATION_NODE: {
         break;
      }
      case Node.CDATA_SECTION_NODE:
      case Node.TEXT_NODE: {
         buffer.append(node.getNodeValue());
         break;
      }
      // Entity references are walked into, so the text they expand to is included.
      case Node.ENTITY_REFERENCE_NODE:
      case Node.ENTITY_NODE:
      case Node.ELEMENT_NODE:
      case Node.ATTRIBUTE_NODE:
      case Node.DOCUMENT_FRAGMENT_NODE: {
         children = node.getChildNodes();
         for( int i = 0, size = children.getLength(); i < size; i++ ) {
            child = children.item(i);
            appendTextContent( buffer, child, true );
         }
         break;
      }
      case Node.COMMENT_NODE:
      case Node.PROCESSING_INSTRUCTION_NODE: {
         if( !onlyProcessCDATAAndText ) {
            buffer.append(node.getNodeValue());
         }
         break;
      }
      }
   }

}
