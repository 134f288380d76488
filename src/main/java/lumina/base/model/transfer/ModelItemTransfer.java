package lumina.base.model.transfer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import lumina.base.model.ModelItem;
import lumina.base.model.ModelItemFactory;
import lumina.kernel.Logger;
import lumina.kernel.util.xml.XML;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TransferData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for data transfer of ModelItem instances.
 */
public abstract class ModelItemTransfer extends ByteArrayTransfer {

    /**
     * Root XML element for model elements.
     */
    private static final String XML_ROOT_NAME = "clipboard";

    /**
     * Protected constructor.
     */
    protected ModelItemTransfer() {
        // nothing to do
    }

    /**
     * Returns true if the provided clipboard contents can be expressed in
     * this transfer's type.
     *
     * @param clipboard the clipboard (<code>null</code> causes the method
     *        to return <code>false</code>)
     * @return true if the provided clipboard contents can be expressed in
     * this transfer's type
     */
    public final boolean clipboardHasType(Clipboard clipboard) {
        // A null clipboard counts as having no matching type.
        if (clipboard == null) {
            return false;
        } else {
            // This returns true as soon as any offered format is one of this transfer's registered
            // types, without reading the contents.
            TransferData[] types = clipboard.getAvailableTypes();
            for (TransferData td : types) {
                if (isSupportedType(td)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Translates the given collection of objects into a byte array
     * to later put into the clipboard.
     *
     * @param data array of encapsulated modelItem[] object
     * @param transferData the data object
     */
    @Override
    protected final void javaToNative(Object data,
                                      TransferData transferData) {
        // Anything other than a ModelItem array is ignored, and nothing is written for this
        // format.
        if (!(data instanceof ModelItem[])) {
            return;
        }
        ModelItem[] items = (ModelItem[]) data;
        try {
            // serialize to XML
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Document doc = XML.createDocument();

            // add root element
            Element elem = doc.createElement(XML_ROOT_NAME);
            // Every item becomes a child of the single "clipboard" root, and nativeToJava rejects
            // data without that root.
            doc.appendChild(elem);

            // add all selected model elements
            for (ModelItem item : items) {
                // Items are saved in array order. Any failure while saving one item, including a
                // null entry, drops the whole transfer: it is logged below and nothing is written.
                elem.appendChild(item.saveToXML(doc));
            }

            XML.saveDocument(out, doc);
            out.close();

            // wrap output in byte stream
            super.javaToNative(out.toByteArray(), transferData);
        } catch (Exception ex) {
            // serialization failed, log it
            Logger.getInstance().log(1,
                    "Object serialization failed", ex);
        }
    }

    /**
     * Returns the underlying modelItem[] array.
     *
     * @param transferData the data object
     * @return a array of model items
     */
    @Override
    protected final Object nativeToJava(TransferData transferData) {

        // unwrap input from byte stream
        byte[] bytes = (byte[]) super.nativeToJava(transferData);
        // Having no data for this format yields null rather than an empty array.
        if (bytes == null) {
            return null;
        }
        InputStream in = new ByteArrayInputStream(bytes);

        try {
            Document doc = XML.loadDocument(in);
            Element root = doc.getDocumentElement();
            // Data whose root element is not "clipboard" is rejected with null.
            if (!XML_ROOT_NAME.equals(root.getNodeName())) {
                // wrong header
                return null;
            }

            // collect all model items
            ArrayList<ModelItem> result = new ArrayList<ModelItem>();
            NodeList nodes = root.getChildNodes();
            // Only element children become items, so whitespace text and comments between items
            // are skipped.
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    // Items keep document order, so a paste returns them in the order they were
                    // copied.
                    result.add(ModelItemFactory.createFromXML((Element) node,
                            null));
                }
            }
            // A root with no element children yields an empty array, not null.
            return result.toArray(new ModelItem[result.size()]);
        } catch (Exception ex) {
            // If any single item fails to load, all items are discarded and the caller gets null.
            Logger.getInstance().log(1,
                    "Object deserialization failed", ex);
            return null;
        }
    }
}
