/*
 * Drives UploadPanel through the applet host, against one shared TestFtpServer, and checks
 * uploaded files, what each row renders, button states and status text. start builds the panel
 * from name=value parameters, and queue writes a local file and adds it on the Swing thread.
 * upload presses Upload and waits for the run to end, awaitOnEdt polls a condition on the Swing
 * thread, and row reads what the renderers show. Swing state is read through invokeAndWait, so it
 * reflects tasks the worker has posted.
 */
package be.norririx.ftp.ui.swing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.norririx.ftp.TestFtpServer;
import be.norririx.ftp.Transfer;
import be.norririx.ftp.net.BatchClient;

import host.AppletHost;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The panel as a user works it, against a real FTP server on 127.0.0.1.
 */
class UploadPanelTest {
    /**
     * One server for all tests. Each test that uploads works in its own folder under home, so
     * their files don't mix.
     */
    private static TestFtpServer server;

    @TempDir
    Path local;

    @BeforeAll
    static void startServer() throws Exception {
        server = new TestFtpServer();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @Test
    void startsAsTheHostDoesAndUploadsTheQueue() throws Exception {
        Files.createDirectory(server.home.resolve("inbox"));
        UploadPanel panel = start(server.port, "secret", "/inbox");
        byte[] first = "first file\n".getBytes();
        byte[] second = randomBytes(20000);
        queue(panel, "first.txt", first);
        queue(panel, "second.bin", second);
        List<String> statuses = new CopyOnWriteArrayList<>();
        // Records each text the label takes, in order. It is added after queuing and before the
        // run, so only the run's messages are collected.
        panel.statusLabel.addPropertyChangeListener("text", e -> statuses.add((String) e.getNewValue()));

        upload(panel);

        assertArrayEquals(first, Files.readAllBytes(server.home.resolve("inbox/first.txt")));
        assertArrayEquals(second, Files.readAllBytes(server.home.resolve("inbox/second.bin")));
        // 11 bytes is the length of the first file's text.
        assertEquals(List.of("first.txt", "weather-clear.png", "11 bytes", "Transferred"), row(panel, 0));
        assertEquals(Transfer.State.COMPLETED, panel.transfers.getTransfer(1).getState());
        // One entry per status of a successful run, in the order the client reports them; none is
        // dropped, since nothing failed.
        assertEquals(List.of("Connecting to 127.0.0.1:" + server.port + "...", "Connected to 127.0.0.1",
                "Logging in as tester...", "Logged in as tester", "Changing to folder /inbox...", "In folder /inbox",
                "Setting transfer type I...", "Transfer type I, uploading...", "Disconnecting...", "Disconnected"),
                statuses);
    }

    @Test
    void queuesChosenFilesAndRemovesSelectedRows() throws Exception {
        // No port parameter: UploadClient falls back to 21.
        UploadPanel panel = start("hostname=127.0.0.1", "username=tester", "password=secret");
        assertEquals(21, panel.client.getPort());
        File a = Files.write(local.resolve("a.txt"), new byte[1234]).toFile();
        File b = Files.write(local.resolve("b.txt"), new byte[5]).toFile();

        // invokeLater, not invokeAndWait: the click opens the modal chooser, which blocks that
        // Swing task until the dialog closes. So the test thread must stay free to wait for the
        // chooser and approve it.
        SwingUtilities.invokeLater(panel.addButton::doClick);
        awaitOnEdt(() -> panel.chooser.isShowing());
        // Approving closes the dialog. showOpenDialog then returns APPROVE_OPTION and the blocked
        // click queues both files.
        SwingUtilities.invokeAndWait(() -> {
            panel.chooser.setSelectedFiles(new File[] { a, b });
            panel.chooser.approveSelection();
        });
        // The click task queues the files only after the dialog closes, so the test waits for them
        // instead of reading the size at once.
        awaitOnEdt(() -> panel.transfers.getSize() == 2);
        assertEquals(List.of("a.txt", "media-playback-pause.png", "1,234 bytes", "Waiting"), row(panel, 0));

        SwingUtilities.invokeAndWait(() -> {
            // Removing row 0 leaves b as the only row, now at index 0.
            panel.table.setRowSelectionInterval(0, 0);
            panel.removeButton.doClick();
        });
        assertEquals(1, panel.transfers.getSize());
        assertEquals(b, panel.transfers.getTransfer(0).getFile());
    }

    @Test
    void runEndingFailuresAreReported() throws Exception {
        // Opening and closing a socket on a system-chosen port gives a port with no listener, so
        // connecting to it is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Three runs that end before any file is sent: no listener, a wrong password answered with
        // 530, and a missing folder answered with 550.
        assertRunFails(start(closedPort, "secret", "/"), "Could not connect to 127.0.0.1: Connection refused");
        assertRunFails(start(server.port, "wrong", "/"), "Login as tester failed: 530 ");
        assertRunFails(start(server.port, "secret", "/missing"), "Could not change to folder /missing: 550 ");
    }

    /**
     * After the run the label must still show the failure, since failed suppresses the disconnect
     * messages, and the queued file must be untouched.
     */
    private void assertRunFails(UploadPanel panel, String status) throws Exception {
        queue(panel, "never.txt", new byte[10]);
        upload(panel);
        assertTrue(panel.statusLabel.getText().startsWith(status), panel.statusLabel.getText());
        assertEquals(Transfer.State.PENDING, panel.transfers.getTransfer(0).getState());
    }

    @Test
    void refusedFileIsMarkedAndUploadAgainSendsOnlyWhatIsNotCompleted() throws Exception {
        // A folder named like the second file makes the server refuse it.
        Path folder = Files.createDirectories(server.home.resolve("again/b.txt")).getParent();
        UploadPanel panel = start(server.port, "secret", "/again");
        queue(panel, "a.txt", "a".getBytes());
        byte[] b = "bee".getBytes();
        queue(panel, "b.txt", b);
        queue(panel, "c.txt", "c".getBytes());

        // a and c upload, but b is refused because a folder holds its name. The label keeps b's
        // failure even though c was sent after it.
        upload(panel);
        assertEquals(List.of("b.txt", "dialog-error.png", "3 bytes", "Error"), row(panel, 1));
        // Only the reply's first two digits are checked, so any 55x refusal passes.
        assertTrue(panel.statusLabel.getText().startsWith("Could not upload b.txt: 55"), panel.statusLabel.getText());
        assertTrue(Files.exists(folder.resolve("c.txt")));

        // Removing the folder lets the server accept b. a and c are deleted so the second run's
        // result shows which files it sent.
        Files.delete(folder.resolve("b.txt"));
        Files.delete(folder.resolve("a.txt"));
        Files.delete(folder.resolve("c.txt"));
        // Only b is not COMPLETED, so only b must be sent again; a and c staying absent shows that
        // completed rows are skipped.
        upload(panel);
        assertArrayEquals(b, Files.readAllBytes(folder.resolve("b.txt")));
        assertFalse(Files.exists(folder.resolve("a.txt")));
        assertFalse(Files.exists(folder.resolve("c.txt")));
        assertEquals("Transferred", row(panel, 1).get(3));
    }

    @Test
    void cancelEndsTheRunAndANewUploadWorks() throws Exception {
        Files.createDirectory(server.home.resolve("cancel"));
        CountDownLatch held = new CountDownLatch(1);
        // Holds the worker at its first byte event until Cancel interrupts it.
        UploadPanel panel = new UploadPanel("127.0.0.1", server.port, "tester", "secret", "/cancel") {
            public void bytesTransferred(BatchClient client, Transfer transfer, int index, long bytes) {
                // Only the first byte event is held; later events and the second run pass straight
                // to the panel.
                if (held.getCount() > 0) {
                    held.countDown();
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                    }
                }
                super.bytesTransferred(client, transfer, index, bytes);
            }
        };
        byte[] big = randomBytes(100000);
        queue(panel, "big.bin", big);
        queue(panel, "small.txt", "small".getBytes());

        SwingUtilities.invokeAndWait(panel.uploadButton::doClick);
        // Waits until the worker is inside the first byte event, so Cancel comes during a
        // transfer.
        assertTrue(held.await(20, TimeUnit.SECONDS));
        SwingUtilities.invokeAndWait(panel.cancelButton::doClick);
        // Upload is enabled again only through disconnected, so this waits for the canceled run to
        // end.
        awaitOnEdt(() -> panel.uploadButton.isEnabled());
        assertEquals(List.of("big.bin", "dialog-error.png", "100,000 bytes", "Error"), row(panel, 0));
        assertEquals(Transfer.State.PENDING, panel.transfers.getTransfer(1).getState());
        assertEquals("Upload of big.bin canceled", panel.statusLabel.getText());
        assertFalse(panel.client.isConnected());

        // The second run sends big.bin again in full and then small.txt.
        upload(panel);
        assertArrayEquals(big, Files.readAllBytes(server.home.resolve("cancel/big.bin")));
        assertEquals(Transfer.State.COMPLETED, panel.transfers.getTransfer(1).getState());
        // With the run over there is nothing to cancel.
        panel.client.cancel();
    }

    /**
     * Starts the applet as its host does and returns its panel.
     */
    private static UploadPanel start(String... parameters) throws Exception {
        AtomicReference<UploadPanel> panel = new AtomicReference<>();
        SwingUtilities.invokeAndWait(
                () -> panel.set((UploadPanel) AppletHost.start(parameters).getContentPane().getComponent(0)));
        return panel.get();
    }

    /**
     * Only port, password and path vary between tests; a wrong password or a missing path makes a
     * run fail.
     */
    private static UploadPanel start(int port, String password, String path) throws Exception {
        return start("hostname=127.0.0.1", "port=" + port, "username=tester", "password=" + password,
                "path=" + path);
    }

    private void queue(UploadPanel panel, String name, byte[] content) throws Exception {
        Transfer transfer = new Transfer(Files.write(local.resolve(name), content).toFile());
        // The model is changed on the Swing thread, where the panel changes it too.
        SwingUtilities.invokeAndWait(() -> panel.transfers.addTransfer(transfer));
    }

    /**
     * Presses Upload, checks that only Cancel is enabled during the run, and
     * waits until the run has ended and all its events are shown.
     */
    private static void upload(UploadPanel panel) throws Exception {
        // The button states are checked inside the same task as the click, before any task posted
        // by the run can enable Upload again.
        SwingUtilities.invokeAndWait(() -> {
            panel.uploadButton.doClick();
            assertFalse(panel.addButton.isEnabled() || panel.removeButton.isEnabled()
                    || panel.uploadButton.isEnabled());
            assertTrue(panel.cancelButton.isEnabled());
        });
        // Upload is enabled by the task posted after the disconnected status, so once it is
        // enabled every status of the run is on the label.
        awaitOnEdt(() -> panel.uploadButton.isEnabled());
        assertFalse(panel.cancelButton.isEnabled());
    }

    /**
     * Polls every 20 ms for up to 30 seconds and fails with "timed out". The condition runs on the
     * Swing thread, so it sees what posted tasks have changed.
     */
    private static void awaitOnEdt(BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        AtomicBoolean met = new AtomicBoolean();
        while (!met.get()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            Thread.sleep(20);
            SwingUtilities.invokeAndWait(() -> met.set(condition.getAsBoolean()));
        }
    }

    /**
     * What the three renderers show for a row: name, icon file, size, progress.
     */
    private static List<String> row(UploadPanel panel, int row) throws Exception {
        List<String> cells = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            JTable table = panel.table;
            // prepareRenderer sets up each renderer for its cell, as painting the table would.
            JLabel file = (JLabel) table.prepareRenderer(table.getCellRenderer(row, 0), row, 0);
            JLabel size = (JLabel) table.prepareRenderer(table.getCellRenderer(row, 1), row, 1);
            JProgressBar progress = (JProgressBar) table.prepareRenderer(table.getCellRenderer(row, 2), row, 2);
            // The icon's description holds the image location; only the file name after the last
            // slash is kept.
            String icon = ((ImageIcon) file.getIcon()).getDescription();
            cells.addAll(List.of(file.getText(), icon.substring(icon.lastIndexOf('/') + 1), size.getText(),
                    progress.getString()));
        });
        return cells;
    }

    private static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        // Seeded with the length, so equal lengths give equal bytes on every run.
        new Random(length).nextBytes(bytes);
        return bytes;
    }
}
