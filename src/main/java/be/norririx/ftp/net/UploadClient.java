/*
 * Wraps a commons-net FTPClient for one connection: open, login, directory, mode and type calls
 * pass through and return the library's success flags, and upload streams a local file to the
 * server. During an upload a daemon Timer samples throughput into a ring of per-interval byte
 * counts shared with the copy loop, and both report to progress listeners on their own threads.
 */
package be.norririx.ftp.net;

import be.norririx.ftp.Transfer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class UploadClient implements Client {
    public static final long SAMPLING_INTERVAL = 500; // Half a second
    public static final int SAMPLE_COUNT = 10; // Half a second * 10 = 5 seconds
    public static final int BUFFER_SIZE = 4096;

    private String hostname;
    private String username;
    private String password;
    private int port;
    private Set<TransferProgressListener> listeners;
    private FTPClient client;
    /**
     * One buffer reused by every upload, so two uploads on this object must not run at once.
     */
    private byte[] buffer;
    private volatile boolean canceled;
    private Timer speedometer;
    /**
     * Ring of byte counts, one slot per sampling interval; the copy loop adds to the slot at
     * sampleIndex while the timer advances and clears it.
     */
    private long[] sampleBytes;
    private int sampleIndex;

    public enum Type {
        ASCII, BINARY
    }

    public enum Mode {
        ACTIVE, PASSIVE
    }

    public UploadClient(String hostname, int port, String username, String password) {
        setHostname(hostname);
        setPort(port <= 0 ? FTP.DEFAULT_PORT : port);
        setUsername(username);
        setPassword(password);
        listeners = new HashSet<TransferProgressListener>();
        client = new FTPClient();
        buffer = new byte[BUFFER_SIZE];
        sampleBytes = new long[SAMPLE_COUNT];
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void addProgressListener(TransferProgressListener listener) {
        listeners.add(listener);
    }

    public void removeProgressListener(TransferProgressListener listener) {
        listeners.remove(listener);
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public boolean open() throws IOException, SocketException {
        client.connect(getHostname(), getPort());
        // connect can succeed at the socket level while the server's greeting is a refusal; only a
        // 2xx reply counts as opened.
        return FTPReply.isPositiveCompletion(client.getReplyCode());
    }

    public void close() throws IOException {
        client.disconnect();
    }

    public boolean login() throws IOException {
        return client.login(getUsername(), getPassword());
    }

    public boolean chdir(String directory) throws IOException {
        return client.changeWorkingDirectory(directory);
    }

    public void setMode(Mode mode) {
        switch (mode) {
            case ACTIVE:
                client.enterLocalActiveMode();
                break;
            case PASSIVE:
                client.enterLocalPassiveMode();
                break;
        }
    }

    public boolean setType(Type type) throws IOException {
        switch (type) {
            case ASCII:
                return client.setFileType(FTP.ASCII_FILE_TYPE);
            case BINARY:
                return client.setFileType(FTP.BINARY_FILE_TYPE);
        }

        return false;
    }

    public boolean upload(Transfer transfer) throws FileNotFoundException, IOException, TransferCanceledException {
        canceled = false;
        File file = transfer.getFile();
        // The file is opened before any FTP command, so a missing file throws
        // FileNotFoundException without touching the server.
        InputStream input = new BufferedInputStream(new FileInputStream(file));
        OutputStream output;

        try {
            // On an I/O error the local stream is closed here before rethrowing, since the later
            // try blocks are not yet reached.
            output = client.storeFileStream(transfer.getDestinationFileName());
        } catch (IOException e) {
            input.close();
            throw e;
        }

        // STOR must answer with a 1xx reply that a data connection is opening; any other code
        // means refusal, so both streams are closed and false is returned.
        if (!FTPReply.isPositivePreliminary(client.getReplyCode())) {
            input.close();

            if (output != null)
                output.close();

            return false;
        }

        // Clears the ring left by a previous upload so the first speed readings count only this
        // file.
        for (int i = 0; i < sampleBytes.length; ++i)
            sampleBytes[i] = 0;

        sampleIndex = 0;
        long totalBytes = 0;
        speedometer = new Timer(true);
        // Daemon timer, so it cannot keep the JVM alive; it is cancelled on every exit path below.
        speedometer.scheduleAtFixedRate(new SpeedometerWorker(transfer), 0, SAMPLING_INTERVAL);

        try {
            for (int read = input.read(buffer, 0, BUFFER_SIZE); read >= 0; read = input.read(buffer, 0, BUFFER_SIZE)) {
                output.write(buffer, 0, read);
                totalBytes += read;
                setBytesTransferred(transfer, totalBytes);
                sampleBytes[sampleIndex] += read;

                // Cancel ends the file with an exception rather than false, so BatchUploadClient
                // disconnects instead of moving to the next item.
                if (canceled)
                    throw new TransferCanceledException();
            }
        } catch (IOException e) {
            speedometer.cancel();
            input.close();
            output.close();
            throw e;
        } catch (TransferCanceledException e) {
            speedometer.cancel();
            input.close();
            output.close();
            throw e;
        }

        speedometer.cancel();
        input.close();
        output.close();

        // Closing the data stream lets the server finish the STOR; completePendingCommand then
        // reads its final reply and returns whether it was a success.
        return client.completePendingCommand();
    }

    public void cancel() {
        canceled = true;
    }

    public String getLastResponse() {
        String reply = client.getReplyString();
        return reply != null ? reply.trim() : null;
    }

    private void setBytesTransferred(Transfer transfer, long bytes) {
        long bytesTransferred = transfer.getBytesTransferred();
        transfer.setBytesTransferred(bytes);

        // Listeners get the increment, not the total: with the counter at 8192 and totalBytes now
        // 12288 they receive 4096.
        fireBytesTransferred(transfer, bytes - bytesTransferred);
    }

    protected void fireBytesTransferred(Transfer transfer, long bytes) {
        for (TransferProgressListener listener : listeners)
            listener.bytesTransferred(this, transfer, bytes);
    }

    protected void fireBytesPerSecondUpdated(Transfer transfer) {
        for (TransferProgressListener listener : listeners)
            listener.bytesPerSecondUpdated(this, transfer);
    }

    private class SpeedometerWorker extends TimerTask {
        private Transfer transfer;

        public SpeedometerWorker(Transfer transfer) {
            this.transfer = transfer;
        }

        public void run() {
            long total = 0;

            for (int i = 0; i < SAMPLE_COUNT; ++i)
                total += sampleBytes[i];

            // Then moves to the next slot and clears it, so the window summed holds the last
            // SAMPLE_COUNT intervals.
            sampleIndex = (sampleIndex + 1) % SAMPLE_COUNT;
            sampleBytes[sampleIndex] = 0;

            // Divides by the window in seconds, 500 * 10 / 1000 = 5, so 5,000,000 bytes in the
            // window gives 1,000,000 bytes per second; the result is cast to int.
            int speed = (int) (total / (SAMPLING_INTERVAL * SAMPLE_COUNT / 1000));

            transfer.setBytesPerSecond(speed);
            // Fires on the timer thread, not the uploading thread.
            fireBytesPerSecondUpdated(transfer);
        }
    }
}
