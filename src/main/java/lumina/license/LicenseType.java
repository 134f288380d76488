package lumina.license;

/**
 * Kinds of licence. EXPRESS is the most restricted one.
 */
public enum LicenseType {
	EXPRESS
}
