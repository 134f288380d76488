/*
 * Static helpers that load a resource bundle and look up keys, optionally filling placeholders
 * through a locale-aware message format.
 */
package lumina.base.model;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessagesBase {

	protected MessagesBase() {
		// Do nothing
	}

	protected static final ResourceBundle getResourceBundle(final String bundleName) {
		return ResourceBundle.getBundle(bundleName);
	}

	protected static final String getString(final ResourceBundle bundle, final String key) {
		try {
			return bundle.getString(key);
		} catch (final MissingResourceException e) {
			// A missing key yields the key between exclamation marks, e.g. "Model.name" becomes
			// "!Model.name!", rather than an exception.
			return '!' + key + '!';
		}
	}

	protected static final String getString(
			final ResourceBundle bundle,
			final String key,
			final Object... messageArguments) {

		final MessageFormat messageForm = new MessageFormat(""); //$NON-NLS-1$
		// Set before the pattern is applied so that number and date placeholders use the bundle's
		// locale.
		messageForm.setLocale(bundle.getLocale());
		messageForm.applyPattern(getString(bundle, key));
		return messageForm.format(messageArguments);
	}

} // end of MessagesBase
