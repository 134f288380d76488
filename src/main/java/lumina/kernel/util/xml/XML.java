package lumina.kernel.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Static helpers for DOM documents.
 */
public final class XML {

	private XML() {
	}

	private static DocumentBuilder newBuilder() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Document createDocument() {
		return newBuilder().newDocument();
	}

	/** Reads a document; the caller closes the stream. */
	public static Document loadDocument(InputStream in) throws IOException, SAXException {
		return newBuilder().parse(in);
	}

	/** Writes the document; the stream is left open. */
	public static void saveDocument(OutputStream out, Document doc) throws TransformerException {
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
	}

	/** The first direct child element with the given name, or null. */
	public static Element getChildElement(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The direct child elements with the given name, in document order. */
	public static ArrayList<Element> getChildElements(Element parent, String name) {
		ArrayList<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
				result.add((Element) n);
			}
		}
		return result;
	}

	/** The text of the named child: null when the child is missing, "" when it is empty. */
	public static String getChildElementText(Element parent, String name) {
		Element child = getChildElement(parent, name);
		return child == null ? null : child.getTextContent();
	}

	/** An element holding value.toString(); a null value gives an element with no text. */
	public static Element createElementWithText(Document doc, String name, Object value) {
		Element e = doc.createElement(name);
		if (value != null) {
			e.setTextContent(value.toString());
		}
		return e;
	}
}
