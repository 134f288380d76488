/*
 * Resolves localized strings for the model package from one bundle, loaded once at class
 * initialization and handed to the shared lookup helpers in MessagesBase.
 */
package lumina.base.model;

import java.util.ResourceBundle;

public class Messages extends MessagesBase {

	private static final String BUNDLE_NAME = "lumina.base.model.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = getResourceBundle(BUNDLE_NAME);

	protected static final String getString(final String key) {
		return getString(RESOURCE_BUNDLE, key);
	}

	protected static final String getString(final String key, final Object... messageArguments) {
		return getString(RESOURCE_BUNDLE, key, messageArguments);
	}

} // end of Messages
