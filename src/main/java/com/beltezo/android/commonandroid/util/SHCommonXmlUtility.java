/*
 * Parses XML from a string or a stream into a DOM Document and reads it in two ways: by collecting
 * its text, and by following slash-separated element paths. Both parse methods build their factory
 * with external general and parameter entities and external DTD loading turned off. On any failure
 * they print the stack trace and return null. The read methods accept that null: text lookups turn
 * it into "" and path lookups into null, so a document that cannot be parsed ends as an empty
 * value, not an exception.
 */
package com.beltezo.android.commonandroid.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 一些常用的xml解析功能
 */
public class SHCommonXmlUtility {

	/**
	 * 创建不加载外部实体的DocumentBuilderFactory
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A parser that rejects a feature throws at that call, and the features after it in this
		// try are then not set.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持这些特性时沿用默认设置
		}
		return factory;
	}

	/**
	 * 将一段xml解析为一个document对象
	 */
	public static Document parstXml(String xml) {
		Document document = null;
		try {
			// getBytes encodes the string with the platform default charset before the parser
			// reads the bytes.
			ByteArrayInputStream input = new ByteArrayInputStream(xml.getBytes());
			DocumentBuilderFactory factory = newDocumentBuilderFactory();
			// 得到documentBuilder对象
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 会得到一个document对象
			document = builder.parse(input);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return document;
	}

	/**
	 * 将一段xml解析为一个document对象
	 */
	public static Document parstXml(InputStream input) {
		Document document = null;
		try {
			DocumentBuilderFactory factory = newDocumentBuilderFactory();
			// 得到documentBuilder对象
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 会得到一个document对象
			document = builder.parse(input);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return document;
	}

	/**
	 * 将整个Document中所有文本节点的内容拼接到一起
	 * 
	 * @param document
	 */
	public static String xmlToString(Document document) {
		if (document == null) {
			return "";
		}
		Element element = document.getDocumentElement();
		return xmlToString(element);
	}

	/**
	 * 将整个Node中所有文本节点的内容按层次顺序拼接到一起
	 * 
	 * @param node
	 */
	public static String xmlToString(Node node) {
		if (node == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		// The Vector is a queue that grows while it is read, which gives a breadth-first walk:
		// text comes out level by level, not in document order. Example: <a>x<b>y</b>z</a> yields
		// "xzy".
		Vector<Node> vector = new Vector<Node>();
		vector.add(node);

		for (int i = 0; i < vector.size(); i++) {
			Node e = vector.elementAt(i);
			appendToStringBuffer(sb, e);
			for (int j = 0; j < e.getChildNodes().getLength(); j++) {
				vector.add(e.getChildNodes().item(j));
			}
		}
		return sb.toString();
	}

	static void appendToStringBuffer(StringBuffer sb, Document document) {
	}

	static void appendToStringBuffer(StringBuffer sb, String string) {
		if (string != null) {
			sb.append(string);
		}
	}

	static void appendToStringBuffer(StringBuffer sb, Node node) {
		// Only Text nodes, which include CDATA sections, add content; elements and comments add
		// nothing.
		if (node instanceof Text) {
			Text t = (Text) node;
			appendToStringBuffer(sb, t.getData());
		}
	}

	/**
	 * 将一段xml中所有的文本节点内容拼出，结果为空时返回原文
	 * 
	 * @param xml
	 */
	public static String xmlToString(String xml) {
		Document document = parstXml(xml);
		String result = xmlToString(document);
		// An empty result, from a parse failure or from a document without text, gives back the
		// input unchanged, so text that is not XML passes through.
		if ("".equals(result)) {
			return xml;
		} else {
			return result;
		}
	}

	/**
	 * 获取xml中的子节点
	 * 
	 * @param document
	 * @param nodePath
	 */
	public static Element getXmlNode(Document document, String nodePath) {
		if (document == null) {
			return null;
		}
		return getXmlNode(document.getDocumentElement(), nodePath);
	}

	/**
	 * 获取xml子节点
	 */
	public static Element getXmlNode(Element element, String nodePath) {
		try {
			// Example: with the root <resp>, both "resp/data/id" and "data/id" reach the same
			// element, because a first segment equal to the starting element's name is skipped.
			// "/" splits to an empty array and throws. A missing step leaves element null, and
			// either the next step's NullPointerException or the end of the loop gives null.
			String[] arr = nodePath.split("/");
			if (arr.length < 1) {
				throw new Exception("访问路径不对头，请检查");
			}
			int beginIndex = 0;
			if (element.getNodeName().equals(arr[0])) {
				beginIndex++;
			}
			for (int i = beginIndex; i < arr.length; i++) {
				element = getElementWithTag(element, arr[i]);
			}
			return element;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获得以tag为标签的元素
	 */
	private static Element getElementWithTag(Element node, String tag) {
		// Only direct children are searched, and the search stops at the first element with that
		// name, so later siblings with the same name are never reached.
		Element ret = null;
		NodeList l = node.getChildNodes();
		for (int i = 0; i < l.getLength(); i++) {
			Node n = l.item(i);
			if (n instanceof Element) {
				if (n.getNodeName().equals(tag)) {
					ret = (Element) n;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * 获取路径对应节点的值
	 * 
	 * @param document
	 * @param nodePath
	 */
	public static String getXmlValue(Document document, String nodePath) {
		Node node = getXmlNode(document, nodePath);
		return getXmlNodeValue(node);
	}

	public static String getXmlValue(Element element, String nodePath) {
		Node node = getXmlNode(element, nodePath);
		return getXmlNodeValue(node);
	}

	/**
	 * 获取一个Node节点的值
	 * 
	 * @param node
	 */
	public static String getXmlNodeValue(Node node) {
		if (node == null) {
			return "";
		}
		return xmlToString(node);
	}

}
