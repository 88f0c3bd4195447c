/*
 * Calls the progress renderer directly, with no table, for a transferring Transfer. Checks its
 * text before any bytes arrive, with time left and speed, without hours, and at zero speed.
 */
package be.norririx.ftp.ui.swing.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import be.norririx.ftp.Transfer;

import java.io.RandomAccessFile;
import java.nio.file.Path;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgressRendererTest {
    @TempDir
    Path folder;

    private ProgressRenderer renderer = new ProgressRenderer();

    @Test
    void transferringRowShowsPercentageTimeLeftAndSpeed() throws Exception {
        Path file = folder.resolve("large.bin");
        try (RandomAccessFile output = new RandomAccessFile(file.toFile(), "rw")) {
            // setLength gives a 3,726,000-byte file without writing its content.
            output.setLength(3726000);
        }
        Transfer transfer = new Transfer(file.toFile());
        transfer.setState(Transfer.State.TRANSFERRING);

        assertEquals("Initializing", text(transfer));

        // 3,725,000 bytes left at 1000 bytes per second: 1 hour, 2 minutes, 5 seconds.
        transfer.setBytesTransferred(1000);
        transfer.setBytesPerSecond(1000);
        // 1000 bytes per second shows as 1.00 KB/s, so a KB here is 1000 bytes.
        assertEquals("01:02:05 at 1.00 KB/s", text(transfer));

        // Hours are left out when zero: 726,000 bytes left at 2500 bytes per second.
        transfer.setBytesTransferred(3000000);
        transfer.setBytesPerSecond(2500);
        // 726,000 / 2500 is 290.4 seconds, shown as 04:50 with the fraction dropped; 3,000,000 of
        // 3,726,000 is 80.5%, shown as value 80.
        assertEquals("04:50 at 2.50 KB/s", text(transfer));
        assertEquals(80, renderer.getValue());

        // No speed measured yet: only the rate.
        transfer.setBytesPerSecond(0);
        assertEquals("0.00 KB/s", text(transfer));
    }

    private String text(Transfer transfer) {
        return ((JProgressBar) renderer.getTableCellRendererComponent(null, transfer, false, false, 0, 2))
                .getString();
    }
}
