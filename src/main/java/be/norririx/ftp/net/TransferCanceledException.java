/*
 * Checked exception that UploadClient.upload throws when cancel() has set the flag mid-copy; all
 * four constructors just forward to Exception's.
 */
package be.norririx.ftp.net;

public class TransferCanceledException extends Exception {
    public TransferCanceledException() {
    }

    public TransferCanceledException(String message) {
        super(message);
    }

    public TransferCanceledException(Throwable cause) {
        super(cause);
    }

    public TransferCanceledException(String message, Throwable cause) {
        super(message, cause);
    }
}
