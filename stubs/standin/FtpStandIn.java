/*
 * Stand-in for the operator's feedback-log FTP server. It is no part of the app: AccountApi.install starts it
 * with the stand-in server, on 127.0.0.1 with a free port. It speaks just what an upload needs (USER, PASS,
 * TYPE, PASV, STOR, NOOP, QUIT) and keeps uploads in a temporary folder. It publishes itself through system
 * properties the app's HostUtil reads: "sotv.ftp.port", and the account "sotv.ftp.user" / "sotv.ftp.password"
 * (made up here unless already set); "sotv.ftp.dir" names the upload folder for tests.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.UUID;

public final class FtpStandIn {
    public static final String PORT_PROPERTY = "sotv.ftp.port";
    public static final String USER_PROPERTY = "sotv.ftp.user";
    public static final String PASSWORD_PROPERTY = "sotv.ftp.password";
    public static final String DIR_PROPERTY = "sotv.ftp.dir";

    private static FtpStandIn instance;

    private final ServerSocket control;
    private final File dir;
    private final String user;
    private final String password;

    private FtpStandIn() throws IOException {
        control = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        dir = Files.createTempDirectory("standin-ftp").toFile();
        user = property(USER_PROPERTY, "feedback");
        password = property(PASSWORD_PROPERTY, UUID.randomUUID().toString().substring(0, 8));
        Thread acceptor = new Thread(this::acceptLoop, "standin-ftp");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static String property(String name, String def) {
        String value = System.getProperty(name);
        if (value == null || value.isEmpty()) {
            System.setProperty(name, def);
            return def;
        }
        return value;
    }

    /** Starts the one FTP stand-in (once per JVM) and publishes its port and upload folder. */
    public static synchronized FtpStandIn start() {
        try {
            if (instance == null) {
                instance = new FtpStandIn();
            }
            System.setProperty(PORT_PROPERTY, String.valueOf(instance.control.getLocalPort()));
            System.setProperty(DIR_PROPERTY, instance.dir.getAbsolutePath());
        } catch (IOException e) {
            throw new IllegalStateException("FTP stand-in cannot start", e);
        }
        return instance;
    }

    /** The folder the uploads are stored in. */
    public File uploadDir() {
        return dir;
    }

    private void acceptLoop() {
        while (!control.isClosed()) {
            try {
                Socket socket = control.accept();
                Thread session = new Thread(() -> serve(socket), "standin-ftp-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        ServerSocket passive = null;
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
             Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII)) {
            send(out, "220 stand-in FTP ready");
            String givenUser = null;
            boolean loggedIn = false;
            String line;
            while ((line = in.readLine()) != null) {
                int space = line.indexOf(' ');
                String cmd = (space < 0 ? line : line.substring(0, space)).toUpperCase(Locale.ROOT);
                String arg = space < 0 ? "" : line.substring(space + 1).trim();
                switch (cmd) {
                    case "USER":
                        givenUser = arg;
                        loggedIn = false;
                        send(out, "331 password required");
                        break;
                    case "PASS":
                        loggedIn = user.equals(givenUser) && password.equals(arg);
                        send(out, loggedIn ? "230 logged in" : "530 login incorrect");
                        break;
                    case "TYPE":
                        send(out, loggedIn ? "200 type set to " + arg : "530 not logged in");
                        break;
                    case "NOOP":
                        send(out, "200 ok");
                        break;
                    case "PASV":
                        if (!loggedIn) {
                            send(out, "530 not logged in");
                            break;
                        }
                        if (passive != null) {
                            passive.close();
                        }
                        passive = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                        int port = passive.getLocalPort();
                        send(out, String.format(Locale.ROOT, "227 Entering Passive Mode (127,0,0,1,%d,%d)", port >> 8, port & 0xff));
                        break;
                    case "STOR":
                        if (!loggedIn) {
                            send(out, "530 not logged in");
                        } else if (passive == null) {
                            send(out, "425 use PASV first");
                        } else {
                            send(out, "150 opening data connection");
                            File target = new File(dir, safeName(arg));
                            try (Socket data = passive.accept(); InputStream dataIn = data.getInputStream();
                                 OutputStream file = Files.newOutputStream(target.toPath())) {
                                byte[] buffer = new byte[8192];
                                int n;
                                while ((n = dataIn.read(buffer)) > 0) {
                                    file.write(buffer, 0, n);
                                }
                            } finally {
                                passive.close();
                                passive = null;
                            }
                            send(out, "226 transfer complete");
                        }
                        break;
                    case "QUIT":
                        send(out, "221 bye");
                        return;
                    default:
                        send(out, "502 command not implemented");
                        break;
                }
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            if (passive != null) {
                try {
                    passive.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The upload name with everything but letters, digits, '.', '_' and '-' replaced, never hidden or empty. */
    private static String safeName(String name) {
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_").replaceAll("^\\.+", "_");
        return safe.isEmpty() ? "_" : safe;
    }

    private static void send(Writer out, String reply) throws IOException {
        out.write(reply + "\r\n");
        out.flush();
    }
}
