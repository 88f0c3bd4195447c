/*
 * Works UploadClient one step at a time against TestFtpServer: open, login, chdir, active mode,
 * binary type, upload and close. Checks the stored bytes, the final reply and both progress
 * counts.
 */
package be.norririx.ftp.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.norririx.ftp.TestFtpServer;
import be.norririx.ftp.Transfer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UploadClientTest {
    @TempDir
    Path local;

    @Test
    void uploadsOneFileInActiveModeUnderItsDestinationName() throws Exception {
        TestFtpServer server = new TestFtpServer();
        try {
            Files.createDirectory(server.home.resolve("single"));
            byte[] content = new byte[10000];
            // A fixed seed gives the same 10,000 bytes on every run.
            new Random(7).nextBytes(content);
            Transfer transfer = new Transfer(Files.write(local.resolve("local.bin"), content).toFile());
            // A destination name unlike the local one shows that upload stores the file under the
            // destination name.
            transfer.setDestinationFileName("remote.bin");
            AtomicLong bytes = new AtomicLong();

            UploadClient client = new UploadClient("127.0.0.1", server.port, "tester", "secret");
            client.addProgressListener(new TransferProgressListener() {
                // Sums every amount reported; the total must equal the file's length.
                public void bytesTransferred(Client client, Transfer transfer, long amount) {
                    bytes.addAndGet(amount);
                }

                public void bytesPerSecondUpdated(Client client, Transfer transfer) {
                }
            });
            assertTrue(client.open());
            assertTrue(client.login());
            assertTrue(client.chdir("single"));
            client.setMode(UploadClient.Mode.ACTIVE);
            assertTrue(client.setType(UploadClient.Type.BINARY));
            assertTrue(client.upload(transfer));
            // 226 is the FTP reply that closes the data connection after a completed transfer. The
            // last response doubles as the assertion's failure message.
            assertTrue(client.getLastResponse().startsWith("226"), client.getLastResponse());
            client.close();

            assertArrayEquals(content, Files.readAllBytes(server.home.resolve("single/remote.bin")));
            assertEquals(content.length, bytes.get());
            assertEquals(content.length, transfer.getBytesTransferred());
        } finally {
            // Stopped in finally so a failed assertion doesn't leave the server running.
            server.stop();
        }
    }
}
