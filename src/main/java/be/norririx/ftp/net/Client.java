/*
 * Marker interface with no methods; passed to progress listeners as the callback source.
 */
package be.norririx.ftp.net;

public interface Client {
}
