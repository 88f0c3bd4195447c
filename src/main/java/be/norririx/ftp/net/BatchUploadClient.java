/*
 * Uploads every not-yet-completed transfer of a list to one FTP server on a background thread,
 * reusing a single UploadClient. transfer() starts a worker that chains connect, login, optional
 * directory change and binary type, stopping at the first failing step, then uploads the list in
 * order. The volatile flag transferring and the shared index tie the worker to cancel() and to the
 * progress callbacks re-fired from UploadClient.
 */
package be.norririx.ftp.net;

import be.norririx.ftp.Transfer;
import be.norririx.ftp.TransferList;

import java.io.IOException;

public class BatchUploadClient extends BatchClient implements TransferProgressListener {
    private UploadClient client;
    private String remotePath;
    /**
     * Position in the transfer list of the item being uploaded; written by the worker and read by
     * progress callbacks to label their events.
     */
    private int index;
    private volatile boolean transferring;
    private volatile Thread worker;

    public BatchUploadClient(String hostname, int port, String username, String password, TransferList transferList, String remotePath) {
        super(hostname, port, username, password, transferList);

        setRemotePath(remotePath);

        client = new UploadClient(hostname, port, username, password);
        client.addProgressListener(this);

        transferring = false;
    }

    public BatchUploadClient(String hostname, int port, String username, String password, TransferList transferList) {
        this(hostname, port, username, password, transferList, null);
    }

    public String getHostname() {
        return client.getHostname();
    }

    public int getPort() {
        return client.getPort();
    }

    public String getUsername() {
        return client.getUsername();
    }

    public String getPassword() {
        return client.getPassword();
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public boolean isTransferring() {
        return transferring;
    }

    public void transfer() {
        // Restarting at 0 is harmless for finished items, since makeTransfers skips any transfer
        // already COMPLETED, so calling transfer() again after a failure resumes with the rest.
        index = 0;
        transferring = true;

        worker = new Thread() {
            public void run() {
                // && short-circuits, so a failed step stops the chain; each step has already fired
                // its failure event and disconnected.
                if (connect() && login() && chdir() && typeI())
                    makeTransfers();
            }
        };

        worker.start();
    }

    /**
     * The upload loop sees the flag after its next write; join blocks until the worker has
     * finished, then the connection is closed. Without a running batch there is nothing to cancel.
     */
    public void cancel() {
        // Local copy, since disconnect on the worker thread can set the field to null while this
        // method runs.
        Thread worker = this.worker;
        transferring = false;
        client.cancel();

        if (worker == null)
            return;

        worker.interrupt();

        try {
            worker.join();
            // The worker's disconnect skipped close(), as the flag was already cleared here.
            client.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean connect() {
        fireConnecting();
        boolean success = false;
        Exception e = null;

        try {
            success = client.open();
        } catch (Exception ex) {
            e = ex;
        }

        if (success)
            fireConnected();
        else {
            transferring = false;
            fireConnectionFailed(causeOrResponse(e));
            disconnect();
        }

        return success;
    }

    private boolean login() {
        fireLoggingIn();
        boolean success = false;
        IOException e = null;

        try {
            success = client.login();
        } catch (IOException ex) {
            e = ex;
        }

        if (success) {
            fireLoggedIn();
            client.setMode(UploadClient.Mode.PASSIVE);
        } else {
            fireLoginFailed(causeOrResponse(e));
            disconnect();
        }

        return success;
    }

    private boolean chdir() {
        String remotePath = getRemotePath();

        if (remotePath == null) {
            // Skip directory changing
            return true;
        } else
            fireChangingWorkingDirectory(remotePath);

        boolean success = false;
        IOException e = null;

        try {
            success = client.chdir(remotePath);
        } catch (IOException ex) {
            e = ex;
        }

        if (success)
            fireChangedWorkingDirectory(remotePath);
        else {
            fireWorkingDirectoryChangeFailed(remotePath, causeOrResponse(e));
            disconnect();
        }

        return success;
    }

    private boolean typeI() {
        // 'I' is the FTP image type code, reported to listeners while the client switches to
        // binary.
        final char typeCode = 'I';
        fireChangingTransferType(typeCode);
        boolean success = false;
        IOException e = null;

        try {
            success = client.setType(UploadClient.Type.BINARY);
        } catch (IOException ex) {
            e = ex;
        }

        if (success)
            fireChangedTransferType(typeCode);
        else {
            fireTransferTypeChangeFailed(typeCode, causeOrResponse(e));
            disconnect();
        }

        return success;
    }

    private void makeTransfers() {
        Exception e = null;

        // Stops at the end of the list or once transferring turns false, whether by cancel() or by
        // a disconnect after an exception.
        while (index < getTransferList().getSize() && isTransferring()) {
            Transfer transfer = getTransferList().getTransfer(index);

            if (transfer.getState() != Transfer.State.COMPLETED) {
                changeState(index, Transfer.State.TRANSFERRING);
                boolean success = false;

                try {
                    success = client.upload(transfer);
                } catch (Exception ex) {
                    e = ex;
                }

                // A false result without exception marks the item ERRONEOUS, reports the server's
                // last reply and moves on to the next item; an exception also marks it ERRONEOUS
                // but disconnects, which ends the loop.
                changeState(index, success ? Transfer.State.COMPLETED : Transfer.State.ERRONEOUS);

                if (e != null) {
                    fireTransferFailed(index, e);
                    disconnect();
                } else if (!success)
                    fireTransferFailed(index, causeOrResponse(null));
            }

            ++index;
        }

        // After an exception disconnect already ran, so it is only called here when the loop ended
        // normally.
        if (e == null)
            disconnect();
    }

    private void changeState(int index, Transfer.State state) {
        Transfer transfer = getTransferList().getTransfer(index);
        Transfer.State previousState = transfer.getState();
        transfer.setState(state);

        fireTransferStateChanged(index, previousState);
    }

    private void disconnect() {
        fireDisconnecting();

        // Only closes the connection while a batch is marked running; clearing the flag first
        // keeps a second disconnect from closing again.
        if (isTransferring()) {
            transferring = false;

            try {
                client.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            worker = null;
        }

        fireDisconnected();
    }

    private Exception causeOrResponse(Exception e) {
        // Turns a false result without exception into a TransferFailedException carrying the
        // server's trimmed last reply, so every failure event gets an exception.
        return e == null ? new TransferFailedException(client.getLastResponse()) : e;
    }

    public void bytesTransferred(Client client, Transfer transfer, long bytes) {
        // Progress arriving after the flag is cleared is dropped; index labels the event with the
        // item being uploaded.
        if (isTransferring())
            fireBytesTransferred(index, bytes);
    }

    public void bytesPerSecondUpdated(Client client, Transfer transfer) {
        if (isTransferring())
            fireBytesPerSecondUpdated(index);
    }
}
