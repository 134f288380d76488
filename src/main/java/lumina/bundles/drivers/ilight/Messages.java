/*
 * Looks up localized strings for this driver package in its resource bundle, optionally formatted
 * with arguments.
 */
package lumina.bundles.drivers.ilight;

import java.util.ResourceBundle;

import lumina.base.model.MessagesBase;

public class Messages extends MessagesBase {
	private static final String BUNDLE_NAME = "lumina.bundles.drivers.ilight.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = MessagesBase
			.getResourceBundle(BUNDLE_NAME);

	protected static final String getString(String key) {
		return MessagesBase.getString(RESOURCE_BUNDLE, key);
	}
	
	/**
	 * Arguments are passed through to MessagesBase for formatting.
	 */
	protected static final String getString(String key, Object... messageArguments) {
		return MessagesBase.getString(RESOURCE_BUNDLE, key, messageArguments);
	}


}
