package be.norririx.ftp.util;

import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Offers method to conveniently localize strings using built-in
 * java.util.Resources.
 * 
 */
public class Localization {
	/**
	 * Pattern to match localized strings parameters (i.e. %1%)
	 */
	public static final String LOCALE_PARAMETER_PATTERN = "%([1-9][0-9]*)%";
	/**
	 * Pattern matcher for localizing strings
	 */
	private static Pattern pattern = Pattern.compile(LOCALE_PARAMETER_PATTERN);
	/**
	 * This classes's locale
	 */
	private ResourceBundle bundle;

	/**
	 * Constructor
	 * 
	 * @param bundleName
	 *            The name of the bundle you want to use, such as
	 *            be.norririx.swing.messages
	 */
	public Localization(String bundleName) {
		this.bundle = ResourceBundle.getBundle(bundleName);
	}

	/**
	 * Constructor
	 * 
	 * @param resourceBundleClass
	 *            A class inside the desired package
	 */
	public Localization(Class<?> resourceBundleClass) {
		// The bundle base name is the package name itself, so the bundle file must be named after
		// the last package segment in the parent package.
		this(resourceBundleClass.getPackage().getName());
	}

	/**
	 * Returns the localized string of a locale key and replaces the arguments
	 * 
	 * @param localeKey
	 *            The key in the bundle file
	 * @param replacements
	 *            Replacement values, referenced according to the position in
	 *            the table: 1 means the first value in the table
	 * @return The message with the localized message with the arguments
	 *         replaced, or an empty String of replacements isn't right
	 */
	public String getString(String localeKey, Object... replacements) {
		StringBuffer buffer = new StringBuffer();
		// Placeholders are one-based, e.g. "%1% of %2%" with ("a", "b") gives "a of b". A missing
		// key throws MissingResourceException.
		Matcher m = pattern.matcher(this.bundle.getString(localeKey));
		while (m.find()) {
			int numberToReplace = Integer.parseInt(m.group(1));
			// Placeholders beyond the number of replacements become empty text. quoteReplacement
			// keeps "$" and "\" in values literal.
			m.appendReplacement(
					buffer,
					(numberToReplace <= replacements.length ? Matcher.quoteReplacement(String
							.valueOf(replacements[numberToReplace - 1])) : ""));
		}
		m.appendTail(buffer);
		return buffer.toString();
	}

	/**
	 * Returns the byte corresponding to the key
	 * 
	 * @param localeKey
	 *            The key of the Messages
	 * @return Returns a byte representation of the corresponding key
	 */
	public byte getByte(String localeKey) {
		// Byte.parseByte accepts only -128 to 127; out-of-range or non-numeric text throws
		// NumberFormatException.
		return Byte.parseByte(this.bundle.getString(localeKey));
	}

	/**
	 * Returns the short corresponding to the key
	 * 
	 * @param localeKey
	 *            The key of the Messages
	 * @return Returns a short representation of the corresponding key
	 * @see Localization#getString
	 */
	public short getShort(String localeKey) {
		return Short.parseShort(this.bundle.getString(localeKey));
	}

	/**
	 * Returns the int corresponding to the key
	 * 
	 * @param localeKey
	 *            The key of the Messages
	 * @return Returns a int representation of the corresponding key
	 */
	public int getInt(String localeKey) {
		return Integer.parseInt(this.bundle.getString(localeKey));
	}

	/**
	 * Returns the long corresponding to the key
	 * 
	 * @param localeKey
	 *            The key of the Messages
	 * @return Returns a long representation of the corresponding key
	 */
	public long getLong(String localeKey) {
		return Long.parseLong(this.bundle.getString(localeKey));
	}

	/**
	 * Returns the float corresponding to the key
	 * 
	 * @param localeKey
	 *            The key of the Messages
	 * @return Returns a float representation of the corresponding key
	 */
	public float getFloat(String localeKey) {
		return Float.parseFloat(this.bundle.getString(localeKey));
	}

	/**
	 * Returns the double corresponding to the key
	 * 
	 * @param localeKey
	 *            The key of the Messages
	 * @return Returns a double representation of the corresponding key
	 */
	public double getDouble(String localeKey) {
		return Double.parseDouble(this.bundle.getString(localeKey));
	}

	/**
	 * Returns the boolean corresponding to the key
	 * 
	 * @param localeKey
	 *            The key of the Messages
	 * @return Returns a boolean representation of the corresponding key
	 */
	public boolean getBoolean(String localeKey) {
		// Any text other than "true", in any case, yields false rather than an error.
		return Boolean.parseBoolean(this.bundle.getString(localeKey));
	}

	/**
	 * Returns the char corresponding to the key (the first character of the
	 * message will be used)
	 * 
	 * @param localeKey
	 *            The key of the Messages
	 * @return Returns the first character of the message corresponding to the
	 *         key
	 */
	public char getChar(String localeKey) {
		// An empty message throws StringIndexOutOfBoundsException.
		return this.bundle.getString(localeKey).charAt(0);
	}
}
