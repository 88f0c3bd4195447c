package be.norririx.ftp.ui.swing.renderer;

import be.norririx.ftp.ui.swing.Utilities;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders numbers as file size.
 * 
 */
public class ByteAmountRenderer extends DefaultTableCellRenderer {

	/**
	 * Formatter for the Long
	 */
	private NumberFormat nf = NumberFormat.getInstance();

	/**
	 * Suffix for the file size
	 */
	private String suffix = " " + Utilities.getString("bytes");

	/**
	 * Constructor
	 */
	public ByteAmountRenderer() {
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public void setValue(Object value) {
		// Assumes the column holds Long values; a null or other type throws here.
		long size = (Long) value;
		// Formats with the default locale's grouping, e.g. 1234567 becomes "1,234,567 bytes" in an
		// English locale.
		setText(nf.format(size) + suffix);
	}
}
