package com.lanrivia.jlib.dom;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Comparator;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes a DOM tree as XML text to the <code>out</code> writer (standard output, UTF-8, until a
 * subclass sets another). In canonical form no XML declaration and no comments are written,
 * attributes are sorted by name, entity references and CDATA sections are written as their text,
 * and line breaks in text are written as character references.
 */
public class DOMWriter {

	protected PrintWriter out;

	private final boolean canonical;

	public DOMWriter(boolean canonical) throws UnsupportedEncodingException {
		this.canonical = canonical;
		out = new PrintWriter(new OutputStreamWriter(System.out, "UTF-8"));
	}

	/**
	 * Writes the node and everything below it, then flushes the output.
	 */
	public void print(Node node) {
		printNode(node);
		out.flush();
	}

	private void printNode(Node node) {
		if (node == null)
			return;
		switch (node.getNodeType()) {
		case Node.DOCUMENT_NODE:
			if (!canonical)
				out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			printChildren(node);
			out.println();
			break;
		case Node.ELEMENT_NODE:
			out.print('<');
			out.print(node.getNodeName());
			Attr[] attributes = sortAttributes(node.getAttributes());
			for (int i = 0; i < attributes.length; i++) {
				out.print(' ');
				out.print(attributes[i].getNodeName());
				out.print("=\"");
				out.print(normalize(attributes[i].getNodeValue()));
				out.print('"');
			}
			out.print('>');
			printChildren(node);
			out.print("</");
			out.print(node.getNodeName());
			out.print('>');
			break;
		case Node.ENTITY_REFERENCE_NODE:
			if (canonical) {
				printChildren(node);
			} else {
				out.print('&');
				out.print(node.getNodeName());
				out.print(';');
			}
			break;
		case Node.CDATA_SECTION_NODE:
			if (canonical) {
				out.print(normalize(node.getNodeValue()));
			} else {
				out.print("<![CDATA[");
				out.print(node.getNodeValue());
				out.print("]]>");
			}
			break;
		case Node.TEXT_NODE:
			out.print(normalize(node.getNodeValue()));
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			out.print("<?");
			out.print(node.getNodeName());
			String data = node.getNodeValue();
			if (data != null && data.length() > 0) {
				out.print(' ');
				out.print(data);
			}
			out.print("?>");
			break;
		case Node.COMMENT_NODE:
			if (!canonical) {
				out.print("<!--");
				out.print(node.getNodeValue());
				out.print("-->");
			}
			break;
		}
	}

	private void printChildren(Node node) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
			printNode(children.item(i));
	}

	/**
	 * Answers the attributes, sorted by name in canonical form, else in document order.
	 */
	protected Attr[] sortAttributes(NamedNodeMap attributes) {
		int count = attributes != null ? attributes.getLength() : 0;
		Attr[] array = new Attr[count];
		for (int i = 0; i < count; i++)
			array[i] = (Attr) attributes.item(i);
		if (canonical) {
			Arrays.sort(array, new Comparator() {
				public int compare(Object first, Object second) {
					return ((Attr) first).getNodeName().compareTo(((Attr) second).getNodeName());
				}
			});
		}
		return array;
	}

	/**
	 * Answers the text with the characters that XML markup reserves written as references.
	 */
	protected String normalize(String text) {
		if (text == null)
			return "";
		StringBuffer buffer = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
			case '<':
				buffer.append("&lt;");
				break;
			case '>':
				buffer.append("&gt;");
				break;
			case '&':
				buffer.append("&amp;");
				break;
			case '"':
				buffer.append("&quot;");
				break;
			case '\r':
			case '\n':
				if (canonical) {
					buffer.append("&#").append((int) ch).append(';');
					break;
				}
				// else fall through
			default:
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}
}
