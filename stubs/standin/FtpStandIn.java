/*
 * The operator's feedback-log FTP server, stood in by Apache FtpServer (embedded). It is no part of the app:
 * AccountApi.install starts it with the stand-in server, on 127.0.0.1 with a free port, with one account whose
 * uploads go to a temporary folder. It publishes itself through system properties the app's HostUtil reads:
 * "sotv.ftp.port", and the account "sotv.ftp.user" / "sotv.ftp.password" (made up here unless already set);
 * "sotv.ftp.dir" names the upload folder for tests.
 */
package standin;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

public final class FtpStandIn {
    public static final String PORT_PROPERTY = "sotv.ftp.port";
    public static final String USER_PROPERTY = "sotv.ftp.user";
    public static final String PASSWORD_PROPERTY = "sotv.ftp.password";
    public static final String DIR_PROPERTY = "sotv.ftp.dir";

    private static FtpServer instance;

    private FtpStandIn() {
    }

    private static String property(String name, String def) {
        String value = System.getProperty(name);
        if (value == null || value.isEmpty()) {
            System.setProperty(name, def);
            return def;
        }
        return value;
    }

    /** Starts the one FTP server (once per JVM) and publishes its port and upload folder. */
    public static synchronized void start() {
        if (instance != null) {
            return;
        }
        try {
            File dir = Files.createTempDirectory("standin-ftp").toFile();
            int port;
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress("127.0.0.1");
            listener.setPort(port);
            factory.addListener("default", listener.createListener());
            BaseUser user = new BaseUser();
            user.setName(property(USER_PROPERTY, "feedback"));
            user.setPassword(property(PASSWORD_PROPERTY, UUID.randomUUID().toString().substring(0, 8)));
            user.setHomeDirectory(dir.getAbsolutePath());
            user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            factory.getUserManager().save(user);
            instance = factory.createServer();
            instance.start();
            System.setProperty(PORT_PROPERTY, String.valueOf(port));
            System.setProperty(DIR_PROPERTY, dir.getAbsolutePath());
        } catch (Exception e) {
            throw new IllegalStateException("FTP stand-in did not start", e);
        }
    }
}
