/*
 * Indexed, mutable sequence of transfers that the batch uploader walks by position.
 */
package be.norririx.ftp;

public interface TransferList {
    public void addTransfer(Transfer transfer);
    public void removeTransfer(int index);
    public Transfer getTransfer(int index);
    public int getSize();
    public boolean isEmpty();
}
