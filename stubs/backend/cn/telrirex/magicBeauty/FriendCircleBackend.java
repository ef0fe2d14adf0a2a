/*
 * Sets up once per class loader the services that the app's strings name. start() first strips the
 * "--" comment lines from the classpath script friendcircle.sql and runs each non-blank
 * ";"-separated statement. It connects to the mysql_address URL cut after its last '/'. It then
 * starts an FTP server whose single user writes into FOLDER, and an HTTP server that returns files
 * from that folder under url_prefix, or 404. A BindException, thrown itself or as the cause, is
 * ignored; any other failure propagates and leaves started false, so a later call tries again.
 */
package cn.telrirex.magicBeauty;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * The friend circle's servers for the start and the tests, at the addresses of the app's strings:
 * applies src/main/resources/friendcircle.sql to the machine's MariaDB, and runs the image host
 * that stands in for the picture server: an FTP server (Apache FtpServer) that stores uploads in
 * {@link #FOLDER}, and an HTTP server (the JDK's) that serves that folder at url_prefix.
 */
public class FriendCircleBackend {

    public static final File FOLDER = new File("target/image-host").getAbsoluteFile();
    private static boolean started;

    public static synchronized void start(Context context) throws Exception {
        if (started) {
            return;
        }
        applySchema(context);
        FOLDER.mkdirs();
        try {
            startFtp(context);
            startHttp(URI.create(context.getString(R.string.url_prefix)));
        } catch (Exception e) {
            if (!(e.getCause() instanceof BindException) && !(e instanceof BindException)) {
                throw e;
            }
            // another class loader of this JVM already serves the same folder
        }
        started = true;
    }

    private static void applySchema(Context context) throws Exception {
        String address = context.getString(R.string.mysql_address);
        String schema;
        try (InputStream in = FriendCircleBackend.class.getResourceAsStream("/friendcircle.sql")) {
            schema = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
        }
        Class.forName("com.mysql.cj.jdbc.Driver");
        try (Connection conn = DriverManager.getConnection(address.substring(0, address.lastIndexOf('/') + 1),
                context.getString(R.string.mysql_username), context.getString(R.string.mysql_password));
             Statement statement = conn.createStatement()) {
            for (String sql : schema.split(";")) {
                if (!sql.isBlank()) {
                    statement.execute(sql);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("MariaDB at " + address + " does not answer; start it with: "
                    + "start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd", e);
        }
    }

    private static void startFtp(Context context) throws Exception {
        URI address = URI.create("ftp://" + context.getString(R.string.ftp_address));
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(address.getHost());
        listener.setPort(address.getPort());
        factory.addListener("default", listener.createListener());
        // the app opens a connection per picture and never closes it: allow more than the default 10
        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        connections.setMaxLogins(200);
        factory.setConnectionConfig(connections.createConnectionConfig());
        BaseUser user = new BaseUser();
        user.setName(context.getString(R.string.ftp_username));
        user.setPassword(context.getString(R.string.ftp_password));
        user.setHomeDirectory(FOLDER.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        factory.createServer().start();
    }

    private static void startHttp(URI prefix) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(prefix.getHost(), prefix.getPort()), 0);
        server.createContext(prefix.getPath(), exchange -> {
            File file = new File(FOLDER, exchange.getRequestURI().getPath().substring(prefix.getPath().length()));
            if (file.isFile()) {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }
}
