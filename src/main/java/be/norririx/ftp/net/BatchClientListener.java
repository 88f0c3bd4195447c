/*
 * Receiver for every step of a batch run: connection, login, directory and type changes come as
 * starting, done and failed triples, then per-transfer failure, state and progress events carrying
 * the transfer and its list index. Calls arrive on the batch's worker thread.
 */
package be.norririx.ftp.net;

import be.norririx.ftp.Transfer;

public interface BatchClientListener {
    public void connecting(BatchClient client);
    public void connected(BatchClient client);
    public void disconnecting(BatchClient client);
    public void disconnected(BatchClient client);
    public void connectionFailed(BatchClient client, Exception e);

    public void loggingIn(BatchClient client);
    public void loggedIn(BatchClient client);
    public void loginFailed(BatchClient client, Exception e);

    public void changingWorkingDirectory(BatchClient client, String directory);
    public void changedWorkingDirectory(BatchClient client, String directory);
    public void workingDirectoryChangeFailed(BatchClient client, String directory, Exception e);

    public void changingTransferType(BatchClient client, char type);
    public void changedTransferType(BatchClient client, char type);
    public void transferTypeChangeFailed(BatchClient client, char type, Exception e);

    public void transferFailed(BatchClient client, Transfer transfer, int index, Exception e);
    /**
     * state is the transfer's previous state in BatchUploadClient's events; the current one is
     * transfer.getState().
     */
    public void transferStateChanged(BatchClient client, Transfer transfer, int index, Transfer.State state);
    public void bytesTransferred(BatchClient client, Transfer transfer, int index, long bytes);
    public void bytesPerSecondUpdated(BatchClient client, Transfer transfer, int index);
}
