package be.norririx.ftp.ui.swing.renderer;

import be.norririx.ftp.Transfer;
import be.norririx.ftp.ui.swing.Utilities;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * One progress bar instance is reused for every cell, so each state branch must set both the value
 * and the string.
 */
public class ProgressRenderer extends JProgressBar implements TableCellRenderer {

	/**
	 * Text used when the transferred is waiting in the queue
	 */
	private String textWaiting;
	/**
	 * Text used when the transfer erred
	 */
	private String textError;
	/**
	 * Text used when the transfer is finished
	 */
	private String textTransferred;
	/**
	 * Text used when transferring has just started
	 */
	private String textInitializing;
	/**
	 * Text used for kilobytes/second
	 */
	private String textKBps;
	/**
	 * Text used between the remaining time and the speed
	 */
	private String textAt;

	/**
	 * Constructor of the renderer
	 */
	public ProgressRenderer() {
		super();
		setStringPainted(true);
		textWaiting = Utilities.getString("waiting");
		textInitializing = Utilities.getString("initializing");
		textTransferred = Utilities.getString("transferred");
		textError = Utilities.getString("error");
		textKBps = Utilities.getString("kilobytes_per_second");
		textAt = " " + Utilities.getString("at") + " ";
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax
	 * .swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Transfer t = (Transfer) value;

		switch (t.getState()) {
		case PENDING:
			this.setValue(0);
			this.setString(textWaiting);
			break;
		case TRANSFERRING:
			long bytesTransferred = t.getBytesTransferred();
			long fileSize = t.getFile().length();
			// Percentage from a float ratio, e.g. 512 of 2048 bytes gives 25. A zero-length file
			// gives NaN or infinity before the cast.
			setValue((int) (100 * ((1f * bytesTransferred) / fileSize)));
			if (bytesTransferred == 0) {
				setString(textInitializing);
			} else {
				long bytesPerSecond = t.getBytesPerSecond();
				int secsRemaining = 0;
				String interval = "";
				if (bytesPerSecond > 0) {
					// E.g. 3,725,000 bytes left at 1000 bytes per second gives 3725 seconds.
					secsRemaining = (int) ((fileSize - bytesTransferred) / bytesPerSecond);
					int minsRemaining = secsRemaining / 60;
					// Continuing the example: 62 minutes, leaving 5 seconds.
					secsRemaining -= minsRemaining * 60;
					int hoursRemaining = minsRemaining / 60;
					if (hoursRemaining > 0) {
						// Hours are shown only when nonzero; 62 minutes prints as "01:02:05".
						interval = String.format("%02d:%02d:%02d",
								hoursRemaining, minsRemaining - hoursRemaining
										* 60, secsRemaining);
					} else {
						interval = String.format("%02d:%02d", minsRemaining,
								secsRemaining);
					}
					// With no speed yet, the remaining time and the separator are left out and
					// only the rate is shown.
					interval += textAt;
				}
				setString(interval
						+ String.format("%.2f",
								bytesPerSecond > 0 ? bytesPerSecond / 1000.0 : 0.0)
						+ " " + textKBps);
			}
			break;
		case COMPLETED:
			setValue(100);
			setString(textTransferred);
			break;
		case ERRONEOUS:
			this.setValue(0);
			this.setString(textError);
			break;
		}

		return this;
	}

}
