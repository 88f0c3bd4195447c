/*
 * Mutable record for one local file to upload: the remote name it is stored under, a running byte
 * count, the latest speed and a lifecycle state, all updated in place by the upload code while
 * listeners read them.
 */
package be.norririx.ftp;

import java.io.File;

public class Transfer {

    private File file;
    private long bytesTransferred;
    private long bytesPerSecond;
    private State state;
    private String destinationFileName;

    /**
     * Defaults the remote name to the local file's own name and starts at zero bytes in PENDING; a
     * null file fails with NullPointerException at getName.
     */
    public Transfer(File file) {
        setFile(file);
        setDestinationFileName(file.getName());
        setBytesTransferred(0);
        setState(State.PENDING);
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    public void setBytesTransferred(long bytesTransferred) {
        this.bytesTransferred = bytesTransferred;
    }

    public Transfer.State getState() {
        return state;
    }

    public void setState(Transfer.State state) {
        this.state = state;
    }

    public String getDestinationFileName() {
        return destinationFileName;
    }

    public void setDestinationFileName(String destinationFileName) {
        this.destinationFileName = destinationFileName;
    }

    public long getBytesPerSecond() {
        return bytesPerSecond;
    }

    public void setBytesPerSecond(long bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    public enum State {
        PENDING, TRANSFERRING, COMPLETED, ERRONEOUS
    }
}
