package lumina.base.model.devices.status;

import java.util.ResourceBundle;

import lumina.base.model.MessagesBase;

/**
 * Message bundle for all messages which are statically bound to the 
 * devices.status package; typical examples are contextual menu item 
 * strings.
 */
public class Messages extends MessagesBase {
    /** The name of the resource bundle associated to the current package */
    private static final String BUNDLE_NAME = "lumina.base.model.devices.status.messages"; //$NON-NLS-1$

    /** The actual resource bundle accessible through the robust access methods in the super class
     * MessageBase.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = getResourceBundle(BUNDLE_NAME); 

    /** Protected utility method to quickly access resource bundle messages */
    protected static final String getString(final String key) {
        // Looks the key up in this package's bundle through MessagesBase. The status and command
        // classes resolve their labels through this while they initialize.
        return getString(RESOURCE_BUNDLE, key);
    }

    /** Protected utility method to quickly access resource bundle messages that are 
     * parameterized.
     */
    protected static final String getString(final String key, Object... messageArguments) {
        // Same lookup as above, then the message is formatted with the given arguments.
        return getString(RESOURCE_BUNDLE, key, messageArguments);
    }
}
