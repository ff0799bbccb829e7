/*
 * Stand-in for the four outside feed servers the app calls (the clouds image host, NASA GIBS,
 * NASA EONET and USGS), which cannot be reached here. It is an HTTPS proxy on 127.0.0.1: each
 * CONNECT is answered with TLS under a self-signed certificate for those hosts (made once with the
 * JDK's keytool), and each GET is served from the file under stubs/feeds at the request path, the
 * query left out. The app's URLs stay as they are; start() points the JVM's standard settings
 * (https.proxyHost/Port and the javax.net.ssl trust store) at this server. close() stops it and
 * leaves those settings; it also closes open (kept-alive) connections, so the feeds then fail
 * as they do offline.
 *
 * Standalone: java stubs/feeds/FeedServer.java [port], then run with the printed -D settings.
 */
package feeds;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class FeedServer implements Closeable {
    private static final String HOSTS =
        "dns:cloudmaps.example,dns:gibs.earthdata.nasa.gov,dns:eonet.gsfc.nasa.gov,dns:earthquake.usgs.gov";
    private static final String PASSWORD = "changeit";

    private final File root;
    private final File keyDir;
    private ServerSocket server;
    /** Accepted connections, closed by close() so kept-alive tunnels do not outlive the server. */
    private final java.util.Set<Socket> connections = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private SSLContext tls;

    public FeedServer(File root, File keyDir) {
        this.root = root;
        this.keyDir = keyDir;
    }

    /** Serves stubs/feeds, with its keys in target/feeds. */
    public FeedServer() {
        this(new File("stubs/feeds"), new File("target/feeds"));
    }

    public int port() {
        return server.getLocalPort();
    }

    public FeedServer start() throws Exception {
        return start(0);
    }

    public FeedServer start(int port) throws Exception {
        File keyStore = new File(keyDir, "keystore.p12");
        File trustStore = new File(keyDir, "truststore.p12");
        if (!trustStore.isFile()) makeKeys(keyStore, trustStore);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        managers.init(keys, PASSWORD.toCharArray());
        tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(managers.getKeyManagers(), null, null);

        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "feed-stub");
        acceptor.setDaemon(true);
        acceptor.start();

        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port()));
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return this;
    }

    @Override
    public void close() throws IOException {
        if (server != null) server.close();
        for (Socket socket : connections) socket.close();
    }

    private void makeKeys(File keyStore, File trustStore) throws Exception {
        keyDir.mkdirs();
        keyStore.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "feeds", "-keyalg", "RSA",
            "-keysize", "2048", "-validity", "3650", "-dname", "CN=feed stand-in", "-ext", "SAN=" + HOSTS,
            "-keystore", keyStore.getPath(), "-storetype", "PKCS12",
            "-storepass", PASSWORD, "-keypass", PASSWORD)
            .redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) throw new IOException("keytool: " + new String(output, StandardCharsets.UTF_8));

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("feeds", keys.getCertificate("feeds"));
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, PASSWORD.toCharArray());
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                connections.add(socket);
                Thread worker = new Thread(() -> serve(socket), "feed-stub-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket plain = socket) {
            InputStream in = new BufferedInputStream(plain.getInputStream());
            String[] connect = readHead(in);
            if (connect == null) return;
            if (!connect[0].startsWith("CONNECT ")) {
                respond(plain.getOutputStream(), 405, "text/plain", "CONNECT only\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String host = connect[0].split(" ")[1].split(":")[0];
            OutputStream plainOut = plain.getOutputStream();
            plainOut.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            plainOut.flush();

            try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, in, true)) {
                secure.setUseClientMode(false);
                InputStream secureIn = new BufferedInputStream(secure.getInputStream());
                OutputStream secureOut = secure.getOutputStream();
                String[] request;
                while ((request = readHead(secureIn)) != null) {
                    String path = request[0].split(" ")[1].split("\\?")[0];
                    File file = new File(root, path).getCanonicalFile();
                    if (!file.isFile() || !file.getPath().startsWith(root.getCanonicalPath())) {
                        respond(secureOut, 404, "text/plain", ("No file for " + host + path + "\n").getBytes(StandardCharsets.UTF_8));
                    } else {
                        byte[] body = Files.readAllBytes(file.toPath());
                        boolean png = body.length > 4 && (body[0] & 0xff) == 0x89 && body[1] == 'P' && body[2] == 'N' && body[3] == 'G';
                        respond(secureOut, 200, png ? "image/png" : "application/geo+json", body);
                    }
                }
            }
        } catch (IOException ignored) {
            // The client went away or the server was closed.
        } finally {
            connections.remove(socket);
        }
    }

    /** Reads one request head; returns its lines (the request line first), or null at the end of the stream. */
    private static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        int next;
        while (matched < 4 && (next = in.read()) != -1) {
            head.write(next);
            matched = (next == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (next == '\r' ? 1 : 0);
        }
        if (matched < 4) return null;
        return head.toString(StandardCharsets.US_ASCII).trim().split("\r\n");
    }

    private static void respond(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\n"
            + "Content-Type: " + type + "\r\n"
            + "Content-Length: " + body.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        FeedServer server = new FeedServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Feed stand-in on 127.0.0.1:" + server.port() + "; run with -Dhttps.proxyHost=127.0.0.1"
            + " -Dhttps.proxyPort=" + server.port() + " -Djavax.net.ssl.trustStore="
            + System.getProperty("javax.net.ssl.trustStore") + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD
            + " -Djavax.net.ssl.trustStoreType=PKCS12");
        Thread.currentThread().join();
    }
}
