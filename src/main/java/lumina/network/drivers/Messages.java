/*
 * Looks up localized strings for the drivers package in its messages resource bundle, delegating
 * each lookup to MessagesBase, with or without message arguments.
 */
package lumina.network.drivers;

import java.util.ResourceBundle;

import lumina.base.model.MessagesBase;

public class Messages extends MessagesBase {
	private static final String BUNDLE_NAME = "lumina.network.drivers.messages"; //$NON-NLS-1$
	
	/**
	 * Loaded once, when the class initializes.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = getResourceBundle(BUNDLE_NAME);
	
	protected static final String getString(String key) {
	    return getString(RESOURCE_BUNDLE, key);
	}

	protected static final String getString(String key, Object... messageArguments) {
	    return getString(RESOURCE_BUNDLE, key, messageArguments);
	}
}
