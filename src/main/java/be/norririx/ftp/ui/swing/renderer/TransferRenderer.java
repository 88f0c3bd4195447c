/*
 * Renders a transfer in a table cell as its file name with an icon chosen from its state, and
 * grows the table's row height when a cell needs more room. The superclass's
 * getTableCellRendererComponent calls setValue, so the text and icon are set before the preferred
 * height is measured.
 */
package be.norririx.ftp.ui.swing.renderer;

import be.norririx.ftp.Transfer;
import be.norririx.ftp.ui.swing.Utilities;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TransferRenderer extends DefaultTableCellRenderer {

	/**
	 * Icon mapping for the different states of the transfer
	 */
	private ImageIcon iconWaiting = Utilities.getIcon("media-playback-pause");
	private ImageIcon iconTransferring = Utilities.getIcon("go-up");
	private ImageIcon iconCompleted = Utilities.getIcon("weather-clear");
	private ImageIcon iconErroneous = Utilities.getIcon("dialog-error");

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.DefaultTableCellRenderer#setValue(java.lang.Object)
	 */
	public void setValue(Object value) {
		Transfer t = (Transfer) value;
		this.setText(t.getFile().getName());
		switch (t.getState()) {
		case TRANSFERRING:
			setIcon(iconTransferring);
			break;
		case COMPLETED:
			setIcon(iconCompleted);
			break;
		case ERRONEOUS:
			setIcon(iconErroneous);
			break;
		// Any other state, including pending, shows the waiting icon.
		default:
			setIcon(iconWaiting);
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(final JTable table,
			Object value, boolean isSelected, boolean hasFocus, final int row,
			int column) {
		Component com = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		int prefHeight = com.getPreferredSize().height;
		// Height only grows and never shrinks back; a 20-pixel-tall cell in 16-pixel rows sets
		// every row to 20.
		if (prefHeight > table.getRowHeight())
			table.setRowHeight(prefHeight);
		return com;
	}

}
