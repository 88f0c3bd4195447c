package be.norririx.ftp.ui.swing;

import be.norririx.ftp.util.Localization;

import javax.swing.ImageIcon;

/**
 * Strings and icons of the Swing user interface.
 * 
 */
public class Utilities {

	/**
	 * Reads the bundle be/norririx/ftp/ui/swing.properties
	 */
	private static Localization localization = new Localization(Utilities.class);

	/**
	 * Returns the localized string of a key, see Localization#getString
	 */
	public static String getString(String key, Object... replacements) {
		return localization.getString(key, replacements);
	}

	/**
	 * Returns the icon icons/&lt;name&gt;.png beside this class
	 */
	public static ImageIcon getIcon(String name) {
		// The icon's description is this URL's text, and UploadPanelTest reads the file name from
		// it. A missing icon gives a null URL, which ImageIcon does not accept.
		return new ImageIcon(Utilities.class.getResource("icons/" + name + ".png"));
	}
}
