/*
 * Resolves localized text for the validators from a single resource bundle, which is loaded once
 * when the class initializes.
 */
package lumina.base.model.validators;

import java.util.ResourceBundle;

import lumina.base.model.MessagesBase;

public class Messages extends MessagesBase {
	private static final String BUNDLE_NAME = "lumina.base.model.validators.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = MessagesBase.getResourceBundle(BUNDLE_NAME);
	
	protected static final String getString(String key) {
		return MessagesBase.getString(RESOURCE_BUNDLE, key);
	}
	
	/**
	 * Looks up the key in the same bundle as the single-argument form and also passes the
	 * arguments on for substitution into the message.
	 */
	protected static final String getString(String key, Object... messageArguments) {
		return MessagesBase.getString(RESOURCE_BUNDLE, key, messageArguments);
	}
}
