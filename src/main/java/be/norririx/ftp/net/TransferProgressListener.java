/*
 * Per-transfer progress callbacks from UploadClient; bytes is the increment since the previous
 * report, and speed updates come from the timer thread.
 */
package be.norririx.ftp.net;

import be.norririx.ftp.Transfer;

public interface TransferProgressListener {
    public void bytesTransferred(Client client, Transfer transfer, long bytes);
    public void bytesPerSecondUpdated(Client client, Transfer transfer);
}
