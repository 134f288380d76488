package lumina.kernel.util.xml;

import org.eclipse.swt.graphics.RGB;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Saves and restores values that are not XMLSerializable themselves.
 */
public final class XMLSerializableHelper {

	private XMLSerializableHelper() {
	}

	/** Adds red, green and blue children to the element; a null colour adds nothing. */
	public static void saveRGB(Element e, RGB c) {
		if (c == null) {
			return;
		}
		Document doc = e.getOwnerDocument();
		e.appendChild(XML.createElementWithText(doc, "red", c.red));
		e.appendChild(XML.createElementWithText(doc, "green", c.green));
		e.appendChild(XML.createElementWithText(doc, "blue", c.blue));
	}

	/** The colour saved by {@link #saveRGB}, or null when the element holds none. */
	public static RGB restoreRGB(Element e) {
		String r = XML.getChildElementText(e, "red");
		String g = XML.getChildElementText(e, "green");
		String b = XML.getChildElementText(e, "blue");
		if (r == null || g == null || b == null) {
			return null;
		}
		return new RGB(Integer.parseInt(r), Integer.parseInt(g), Integer.parseInt(b));
	}
}
