/*
 * Looks up localized text for the device classes in this package from one resource bundle, which
 * is loaded once when the class initializes. Both getString forms delegate to MessagesBase, and
 * the second also fills in message arguments.
 */
package lumina.base.model.devices;

import java.util.ResourceBundle;

import lumina.base.model.MessagesBase;

@SuppressWarnings("hiding")
public class Messages extends MessagesBase {
    private static final String BUNDLE_NAME = "lumina.base.model.devices.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = getResourceBundle(BUNDLE_NAME);

    protected static final String getString(final String key) {
        return MessagesBase.getString(RESOURCE_BUNDLE, key);
    }

    protected static final String getString(final String key, final Object... messageArguments) {
        return MessagesBase.getString(RESOURCE_BUNDLE, key, messageArguments);
    }

}
