package lumina.network;

import lumina.api.properties.IPropertySet;
import lumina.extensions.drivers.rs232rxtx.transport.RS232Driver;
import lumina.kernel.util.xml.XML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML serialiser for RS232 driver instances.
 */
public class RS232DriverXMLSerialiser {

    /**
     * Stores the driver in the given XML document.
     * 
     * @param doc The XML document
     * @param transportDriver The driver
     * @return The XML element containing the driver data
     */
    @SuppressWarnings("unchecked")
    public Element saveToXML(Document doc, RS232Driver transportDriver) {
        // The class attribute holds the runtime class name of the driver, which may be a subclass
        // of RS232Driver.
        Element elem = doc.createElement("driver");
        elem.setAttribute("class", transportDriver.getClass().getName());

        //
        // Port name
        //
        elem.appendChild(XML.createElementWithText(doc, "port", transportDriver.getPortName()));

        //
        // Settings
        //
        IPropertySet settings = transportDriver.getPropertySet();
        // Each value is written as the property's current value under a lower-case element name;
        // restoreFromXML reads these same four names back.
        elem.appendChild(XML.createElementWithText(doc, "baudrate", settings.findPropertyByName("Baud Rate").getValue()));
        elem.appendChild(XML.createElementWithText(doc, "databits", settings.findPropertyByName("Data Bits").getValue()));
        elem.appendChild(XML.createElementWithText(doc, "stopbits", settings.findPropertyByName("Stop Bits").getValue()));
        elem.appendChild(XML.createElementWithText(doc, "parity", settings.findPropertyByName("Parity").getValue()));
        return elem;
    }

    /**
     * Restores the driver from the XML element.
     * 
     * @param elem The XML element
     * @param driver The driver implementation
     */
    public void restoreFromXML(Element elem, RS232Driver driver) {

        // The port is applied before the try block, so it is set even when the serial settings
        // below fail to parse.
        String port = XML.getChildElementText(elem, "port");
        // The port element is required; this check only runs when assertions are enabled.
        assert port != null;
        driver.setPort(port);

        // Every value is parsed before any is applied, so a missing or malformed element throws
        // before any setValue call and leaves all four settings as they were.
        try {
            int baudRate = Integer.parseInt(XML.getChildElementText(elem, "baudrate"));
            int dataBits = Integer.parseInt(XML.getChildElementText(elem, "databits"));
            int stopBits = Integer.parseInt(XML.getChildElementText(elem, "stopbits"));
            String parity = XML.getChildElementText(elem, "parity");
            // Boolean.parseBoolean never throws: null or any text other than "true" (any case)
            // gives false.
            boolean isdtr = Boolean.parseBoolean((XML.getChildElementText(elem, "isdtr")));
            boolean isrts = Boolean.parseBoolean((XML.getChildElementText(elem, "isrts")));

            // Values are applied by property display name and must match the names used in
            // saveToXML.
            driver.getPropertySet().findPropertyByName("Baud Rate").setValue(baudRate);
            driver.getPropertySet().findPropertyByName("Data Bits").setValue(dataBits);
            driver.getPropertySet().findPropertyByName("Stop Bits").setValue(stopBits);
            driver.getPropertySet().findPropertyByName("Parity").setValue(parity);
        } catch (Exception e) {
            // Missing or malformed settings are ignored
        }
    }
}
