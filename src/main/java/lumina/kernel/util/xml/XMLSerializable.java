package lumina.kernel.util.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An object that saves itself to an XML element and restores itself from one.
 */
public interface XMLSerializable {

	Element saveToXML(Document doc);

	void restoreFromXML(Element elem);
}
