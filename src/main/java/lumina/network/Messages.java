/*
 * Looks up the network package's localized strings: both getString overloads read the single
 * bundle named by BUNDLE_NAME, the second also passing message arguments, through helpers
 * inherited from MessagesBase.
 */
package lumina.network;

import java.util.ResourceBundle;

import lumina.base.model.MessagesBase;

public class Messages extends MessagesBase {
	private static final String BUNDLE_NAME = "lumina.network.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = getResourceBundle(BUNDLE_NAME);

	protected static final String getString(String key) {
	    return getString(RESOURCE_BUNDLE, key);
	}

	protected static final String getString(String key, Object... messageArguments) {
	    return getString(RESOURCE_BUNDLE, key, messageArguments);
	}
}
