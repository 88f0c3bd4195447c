/*
 * Shows a queue of local files in a table, lets the user add and remove them, and starts or
 * cancels a batch upload through a BatchUploadClient that uses the same table model as its
 * transfer list. Button presses arrive on the Swing thread. The client's callbacks arrive on its
 * worker thread and become status text and row repaints, posted back with invokeLater. Upload puts
 * the buttons in the running state, and only the disconnected callback puts them back. The failed
 * flag is touched only on the Swing thread and keeps a run's first failure on the status label.
 */
package be.norririx.ftp.ui.swing;

import be.norririx.ftp.Transfer;
import be.norririx.ftp.net.BatchClient;
import be.norririx.ftp.net.BatchClientListener;
import be.norririx.ftp.net.BatchUploadClient;
import be.norririx.ftp.net.TransferCanceledException;
import be.norririx.ftp.ui.swing.renderer.ByteAmountRenderer;
import be.norririx.ftp.ui.swing.renderer.ProgressRenderer;
import be.norririx.ftp.ui.swing.renderer.TransferRenderer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

/**
 * The upload queue with its buttons and a status line. It drives a
 * BatchUploadClient and shows the client's events, which arrive on the worker
 * thread and are handed to the Swing thread here.
 * 
 */
public class UploadPanel extends JPanel implements ActionListener,
		BatchClientListener {

	/*
	 * The parts below are package-private so that tests can work the panel as
	 * a user does.
	 */
	TransferTableModel transfers = new TransferTableModel();
	JTable table = new JTable(transfers);
	JButton addButton = new JButton(Utilities.getString("add"));
	JButton removeButton = new JButton(Utilities.getString("remove"));
	JButton uploadButton = new JButton(Utilities.getString("upload"));
	JButton cancelButton = new JButton(Utilities.getString("cancel"));
	JLabel statusLabel = new JLabel(Utilities.getString("ready"));
	JFileChooser chooser = new JFileChooser();
	BatchUploadClient client;

	/**
	 * Set once a run reported a failure, so that the later stage messages of
	 * that run don't hide it
	 */
	private boolean failed;

	/**
	 * Constructor
	 * 
	 * @param path
	 *            The remote folder, or null for the server's default folder
	 */
	public UploadPanel(String hostname, int port, String username,
			String password, String path) {
		super(new BorderLayout());
		// The table model is also the client's TransferList, so the rows the user edits are the
		// files a run uploads. The index handed to the transfer callbacks below is used directly
		// as a table row.
		client = new BatchUploadClient(hostname, port, username, password,
				transfers, path);
		client.addListener(this);

		// Columns 0 and 2 receive the Transfer itself and column 1 a Long size, as getValueAt
		// returns them, so each renderer must match its column's value type.
		TableColumnModel columns = table.getColumnModel();
		columns.getColumn(0).setCellRenderer(new TransferRenderer());
		columns.getColumn(1).setCellRenderer(new ByteAmountRenderer());
		columns.getColumn(2).setCellRenderer(new ProgressRenderer());
		chooser.setMultiSelectionEnabled(true);

		JPanel buttons = new JPanel();
		for (JButton button : new JButton[] { addButton, removeButton,
				uploadButton, cancelButton }) {
			button.addActionListener(this);
			buttons.add(button);
		}
		setRunning(false);

		add(buttons, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(statusLabel, BorderLayout.SOUTH);
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == addButton) {
			// showOpenDialog blocks until the chooser closes. A canceled dialog queues nothing,
			// and each chosen file is appended as a new Transfer at the end of the queue.
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				for (File file : chooser.getSelectedFiles())
					transfers.addTransfer(new Transfer(file));
		} else if (source == removeButton) {
			int[] rows = table.getSelectedRows();
			// From the last row up, so the other indexes stay valid.
			for (int i = rows.length - 1; i >= 0; --i)
				transfers.removeTransfer(rows[i]);
		} else if (source == uploadButton) {
			// Cleared here so a failure from the previous run doesn't keep hiding the new run's
			// messages; the first failure this run reports sets it again.
			failed = false;
			setRunning(true);
			// The run's progress comes back through the listener methods below. The buttons stay
			// in the running state until disconnected is reported.
			client.transfer();
		} else if (source == cancelButton) {
			// Cancel doesn't reset the buttons itself; the run must still end and report
			// disconnected.
			client.cancel();
		}
	}

	/**
	 * Add, Remove and Upload are enabled between runs, Cancel during a run.
	 */
	private void setRunning(boolean running) {
		addButton.setEnabled(!running);
		removeButton.setEnabled(!running);
		uploadButton.setEnabled(!running);
		cancelButton.setEnabled(running);
	}

	/**
	 * Shows a message on the Swing thread, unless the run already failed.
	 */
	private void showStatus(String key, Object... replacements) {
		showStatus(false, key, replacements);
	}

	private void showFailure(String key, Object... replacements) {
		showStatus(true, key, replacements);
	}

	/**
	 * Formats the text on the calling thread and posts only the label update. A failure message is
	 * always shown and sets failed; any other message is shown only while failed is false.
	 * Example: a refused login shows its failure, and the later disconnecting and disconnected
	 * messages are dropped, so the label still names the failure when the run ends.
	 */
	private void showStatus(final boolean failure, String key,
			Object... replacements) {
		final String text = Utilities.getString(key, replacements);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (failure || !failed)
					statusLabel.setText(text);
				// Set after the check, so the failure message that sets the flag is itself shown.
				failed |= failure;
			}
		});
	}

	/**
	 * The client changes the Transfer objects itself. This only tells the table, on the Swing
	 * thread, to repaint one row so its renderers read the new state, bytes and speed.
	 */
	private void repaintRow(final int index) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				transfers.fireTableRowsUpdated(index, index);
			}
		});
	}

	public void connecting(BatchClient client) {
		showStatus("connecting", client.getHostname(), client.getPort());
	}

	public void connected(BatchClient client) {
		showStatus("connected", client.getHostname());
	}

	public void disconnecting(BatchClient client) {
		showStatus("disconnecting");
	}

	public void disconnected(BatchClient client) {
		showStatus("disconnected");
		// Posted after the disconnected message, and invokeLater runs tasks in order. So by the
		// time the buttons are enabled again, every status of the run has been applied.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setRunning(false);
			}
		});
	}

	public void connectionFailed(BatchClient client, Exception e) {
		showFailure("connection_failed", client.getHostname(), e.getMessage());
	}

	public void loggingIn(BatchClient client) {
		showStatus("logging_in", client.getUsername());
	}

	public void loggedIn(BatchClient client) {
		showStatus("logged_in", client.getUsername());
	}

	public void loginFailed(BatchClient client, Exception e) {
		showFailure("login_failed", client.getUsername(), e.getMessage());
	}

	public void changingWorkingDirectory(BatchClient client, String directory) {
		showStatus("changing_directory", directory);
	}

	public void changedWorkingDirectory(BatchClient client, String directory) {
		showStatus("changed_directory", directory);
	}

	public void workingDirectoryChangeFailed(BatchClient client,
			String directory, Exception e) {
		showFailure("directory_change_failed", directory, e.getMessage());
	}

	public void changingTransferType(BatchClient client, char type) {
		showStatus("changing_type", type);
	}

	public void changedTransferType(BatchClient client, char type) {
		showStatus("changed_type", type);
	}

	public void transferTypeChangeFailed(BatchClient client, char type,
			Exception e) {
		showFailure("type_change_failed", type, e.getMessage());
	}

	public void transferFailed(BatchClient client, Transfer transfer,
			int index, Exception e) {
		String name = transfer.getFile().getName();
		// A canceled transfer is reported by file name only; any other failure adds the
		// exception's message.
		if (e instanceof TransferCanceledException)
			showFailure("transfer_canceled", name);
		else
			showFailure("transfer_failed", name, e.getMessage());
		repaintRow(index);
	}

	public void transferStateChanged(BatchClient client, Transfer transfer,
			int index, Transfer.State state) {
		// The renderers read state, byte count and speed from the Transfer, so these callbacks
		// only repaint the row and ignore their other arguments.
		repaintRow(index);
	}

	public void bytesTransferred(BatchClient client, Transfer transfer,
			int index, long bytes) {
		repaintRow(index);
	}

	public void bytesPerSecondUpdated(BatchClient client, Transfer transfer,
			int index) {
		repaintRow(index);
	}
}
