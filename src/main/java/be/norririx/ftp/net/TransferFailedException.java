/*
 * Checked exception carrying the server's last reply when an FTP call returns false without
 * throwing; constructors just forward to Exception's.
 */
package be.norririx.ftp.net;

public class TransferFailedException extends Exception {
    public TransferFailedException() {
    }

    public TransferFailedException(String message) {
        super(message);
    }

    public TransferFailedException(Throwable cause) {
        super(cause);
    }

    public TransferFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
