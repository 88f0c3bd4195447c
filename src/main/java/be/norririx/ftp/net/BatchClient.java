/*
 * Base for clients that run a list of transfers as one batch and broadcast each step to registered
 * listeners. Subclasses drive the work and call the protected fire methods in order: connect, log
 * in, change directory, set type, then per-transfer state and progress, then disconnect. The
 * transfer list is shared state: per-transfer events look up the transfer by index in it, so the
 * list must be set and that index must still be valid when they fire.
 */
package be.norririx.ftp.net;

import be.norririx.ftp.Transfer;
import be.norririx.ftp.TransferList;

import java.util.HashSet;
import java.util.Set;

public abstract class BatchClient implements Client {
    private TransferList transfers;
    private Set<BatchClientListener> listeners;

    /**
     * Ignores every argument; subclasses answer the host details through the abstract getters.
     * Using only this constructor leaves the transfer list null, so any per-transfer fire method
     * would throw NullPointerException.
     */
    public BatchClient(String hostname, int port, String username, String password) {
    }

    public BatchClient(String hostname, int port, String username, String password, TransferList transferList) {
        this(hostname, port, username, password);
        setTransferList(transferList);
    }

    {
        // Instance initializer runs before either constructor body, so the listener set exists
        // even though the constructors never create it. As a HashSet it keeps one entry per equal
        // listener and notifies in no fixed order.
        listeners = new HashSet<BatchClientListener>();
    }

    public abstract String getHostname();
    public abstract int getPort();
    public abstract String getUsername();
    public abstract String getPassword();

    public TransferList getTransferList() {
        return transfers;
    }

    public void setTransferList(TransferList transfers) {
        this.transfers = transfers;
    }

    public void addListener(BatchClientListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BatchClientListener listener) {
        listeners.remove(listener);
    }

    public abstract void transfer();
    public abstract void cancel();
    public abstract boolean isConnected();
    public abstract boolean isTransferring();

    /**
     * Each fire method calls listeners synchronously on the caller's thread; a listener that adds
     * or removes listeners during the callback makes the HashSet iterator throw
     * ConcurrentModificationException.
     */
    protected void fireConnecting() {
        for (BatchClientListener listener : listeners)
            listener.connecting(this);
    }

    protected void fireConnected() {
        for (BatchClientListener listener : listeners)
            listener.connected(this);
    }

    protected void fireConnectionFailed(Exception e) {
        for (BatchClientListener listener : listeners)
            listener.connectionFailed(this, e);
    }

    protected void fireLoggingIn() {
        for (BatchClientListener listener : listeners)
            listener.loggingIn(this);
    }

    protected void fireLoggedIn() {
        for (BatchClientListener listener : listeners)
            listener.loggedIn(this);
    }

    protected void fireLoginFailed(Exception e) {
        for (BatchClientListener listener : listeners)
            listener.loginFailed(this, e);
    }

    protected void fireChangingWorkingDirectory(String directory) {
        for (BatchClientListener listener : listeners)
            listener.changingWorkingDirectory(this, directory);
    }

    protected void fireChangedWorkingDirectory(String directory) {
        for (BatchClientListener listener : listeners)
            listener.changedWorkingDirectory(this, directory);
    }

    protected void fireWorkingDirectoryChangeFailed(String directory, Exception e) {
        for (BatchClientListener listener : listeners)
            listener.workingDirectoryChangeFailed(this, directory, e);
    }

    protected void fireChangingTransferType(char type) {
        for (BatchClientListener listener : listeners)
            listener.changingTransferType(this, type);
    }

    protected void fireChangedTransferType(char type) {
        for (BatchClientListener listener : listeners)
            listener.changedTransferType(this, type);
    }

    protected void fireTransferTypeChangeFailed(char type, Exception e) {
        for (BatchClientListener listener : listeners)
            listener.transferTypeChangeFailed(this, type, e);
    }

    protected void fireDisconnecting() {
        for (BatchClientListener listener : listeners)
            listener.disconnecting(this);
    }

    protected void fireDisconnected() {
        for (BatchClientListener listener : listeners)
            listener.disconnected(this);
    }

    /**
     * The state argument is handed on unchanged; BatchUploadClient passes the state held before
     * the change, while the new one is readable from the transfer itself.
     */
    protected void fireTransferStateChanged(int index, Transfer.State state) {
        Transfer transfer = transfers.getTransfer(index);

        for (BatchClientListener listener : listeners)
            listener.transferStateChanged(this, transfer, index, state);
    }

    protected void fireTransferFailed(int index, Exception e) {
        Transfer transfer = transfers.getTransfer(index);

        for (BatchClientListener listener : listeners)
            listener.transferFailed(this, transfer, index, e);
    }

    /**
     * bytes is forwarded as given; from UploadClient it is the increment since the previous
     * report, e.g. 4096 per full buffer.
     */
    protected void fireBytesTransferred(int index, long bytes) {
        Transfer transfer = transfers.getTransfer(index);

        for (BatchClientListener listener : listeners)
            listener.bytesTransferred(this, transfer, index, bytes);
    }

    protected void fireBytesPerSecondUpdated(int index) {
        Transfer transfer = transfers.getTransfer(index);

        for (BatchClientListener listener : listeners)
            listener.bytesPerSecondUpdated(this, transfer, index);
    }
}
