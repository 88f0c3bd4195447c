package be.norririx.ftp.ui.swing;

import be.norririx.ftp.Transfer;
import be.norririx.ftp.TransferList;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The upload queue, shown as a table: the transfer (TransferRenderer), the
 * file's size (ByteAmountRenderer) and the transfer again (ProgressRenderer).
 * 
 */
public class TransferTableModel extends AbstractTableModel implements
		TransferList {

	/**
	 * The queued transfers, in upload order
	 */
	private List<Transfer> transfers = new ArrayList<Transfer>();

	/**
	 * Column headers
	 */
	private String[] columnNames = { Utilities.getString("file"),
			Utilities.getString("size"), Utilities.getString("progress") };

	public void addTransfer(Transfer transfer) {
		transfers.add(transfer);
		// The new transfer is always the last row, and the event is fired only after the add so
		// listeners see the new row count.
		fireTableRowsInserted(transfers.size() - 1, transfers.size() - 1);
	}

	public void removeTransfer(int index) {
		// A bad index throws here, before any deletion event is fired.
		transfers.remove(index);
		fireTableRowsDeleted(index, index);
	}

	public Transfer getTransfer(int index) {
		return transfers.get(index);
	}

	public int getSize() {
		return transfers.size();
	}

	public boolean isEmpty() {
		return transfers.isEmpty();
	}

	public int getRowCount() {
		return getSize();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * Columns 0 and 2 both get the Transfer itself, and each renderer picks what it shows.
	 */
	public Object getValueAt(int row, int column) {
		Transfer transfer = getTransfer(row);
		// The size column holds a Long, as ByteAmountRenderer expects.
		return column == 1 ? transfer.getFile().length() : transfer;
	}
}
