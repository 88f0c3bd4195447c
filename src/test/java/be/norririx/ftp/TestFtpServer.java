/*
 * Starts an embedded Apache FtpServer for tests on the loopback address, with a single user who
 * may write to a new temporary home folder. Callers read home and port and call stop when done.
 */
package be.norririx.ftp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * An Apache FtpServer on 127.0.0.1, on a free port, with one writable user
 * "tester"/"secret" whose home is a new temporary folder.
 */
public class TestFtpServer {
    public final Path home;
    public final int port;
    private final FtpServer server;

    public TestFtpServer() throws Exception {
        home = Files.createTempDirectory("ftp-home");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port.
        listenerFactory.setPort(0);
        Listener listener = listenerFactory.createListener();
        factory.addListener("default", listener);

        BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("secret");
        user.setHomeDirectory(home.toString());
        // Without write permission the user could log in but not store files.
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);

        server = factory.createServer();
        server.start();
        // Read after start, since only then is the listener bound to its real port.
        port = listener.getPort();
    }

    public void stop() {
        server.stop();
    }
}
