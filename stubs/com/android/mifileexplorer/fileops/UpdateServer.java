package com.android.mifileexplorer.fileops;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the update server that UpdateChecker fetches update.xml from; that host can't be
 * reached here. It serves one XML document over HTTPS on 127.0.0.1 (XmlUtils.downloadXml accepts
 * only https), with a self-signed certificate for IP 127.0.0.1 that was made with keytool for this
 * stand-in only. Runs and tests point UpdateChecker at getUrl() with the system property
 * "update.url", and let the client trust this certificate (and no other) with
 * trustingSocketFactory().
 */
public class UpdateServer {
    private static final String KEYSTORE =
            "MIIEAAIBAzCCA6oGCSqGSIb3DQEHAaCCA5sEggOXMIIDkzCCASoGCSqGSIb3DQEHAaCCARsEggEXMIIBEzCCAQ8G"
            + "CyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBRMX6GkEs/Coll1nD4D2F/I"
            + "qP0PzQICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEKi/Y4qYpxzPlMGy6YomWCcEUJqp6Tgrh2U7"
            + "DidVDI60iufC3CMoxC0Y3eNg87BiOGSE5TNL8fb0KHHMcgz8L6PuTIbGZSGAa5+9J+ElSJiv8mcQ+DMSlYI5jwMD"
            + "THTbi/NVMUAwGwYJKoZIhvcNAQkUMQ4eDAB1AHAAZABhAHQAZTAhBgkqhkiG9w0BCRUxFAQSVGltZSAxNzk3NDEz"
            + "NDM5NzcxMIICYQYJKoZIhvcNAQcGoIICUjCCAk4CAQAwggJHBgkqhkiG9w0BBwEwZgYJKoZIhvcNAQUNMFkwOAYJ"
            + "KoZIhvcNAQUMMCsEFBia0RaoDnb2S43a+NU1i4AGDjFTAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQB"
            + "KgQQLUkxqGqvHfPdLFlTryWJKICCAdB306bcJP2Y+yGkbUmjT5QPPS+G5B3ujoE+ncchX4mHMVTEdORI1cHooC0T"
            + "25ZMt2bU10evD8YEDCwJKH5dsDZ23ZFJNgRu8seQ0i3aCsJZCw6hFJhSbmC0BiWnwQIkP0dGkFeN/RGSm85YVVTD"
            + "65/EMuUe2axMAYTXwmXXc1VjhRSKepDObvEGQm3si24pnSLv+f9EDPVKB9AnqWoVzE5xDprNxlBlHI46hcn6v9tL"
            + "0bvsvfdEjdTa9PiA9fuVdk4bZ0JcofL6VKMrEgoU4yjDKsKC7Np4vWCGY1yi1BYAlm9hDdyu3pg2p3g2vf/1nMmN"
            + "y9k6lFSL5XqiZQ3NZnGXTD4jqIfoMvaS+qaWk37E8G9FGSMJ7l5PWCl3pvWmQOdIUBjv0Prtg1CcX+azETC+VZLQ"
            + "KRdxr9y8Ydw4AtyQAKfAmoUIG0Z4i4h3WFntrin9f/Ic3+D5OVePB8RDNXpKTUyNZO/b7Z7lxRkJvU3aA1GNmdU7"
            + "ICO1BxKTUP4EB/7O+S8ST7nZj9Y4/N9nACtPGFwBCaUIerqc89PibH3c/g2NuAN0x7PxXa5Ke41sdfF6cE6cGavK"
            + "j1Ra6ns5ayKtB6jJXDyjjrMhcPvqcJwQ4zBNMDEwDQYJYIZIAWUDBAIBBQAEIGt9vSrKO31l7jhS2tRciPgkkd5c"
            + "JYKC91v7h+QmqNQOBBQTefi4QeJoj2mYbfcPgEoyTMjX+AICJxA=";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final String xml;
    private ServerSocket serverSocket;
    private Thread thread;

    public UpdateServer(String xml) {
        this.xml = xml;
    }

    /** The document UpdateChecker reads: one element per field under the root. */
    public static String xml(String dev, String site, int code, String name, String link, String log,
            String donate, boolean auto) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><update><dev>" + dev + "</dev><site>" + site
                + "</site><code>" + code + "</code><name>" + name + "</name><link>" + link + "</link><log>"
                + log + "</log><donate>" + donate + "</donate><auto>" + auto + "</auto></update>";
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(Base64.getDecoder().decode(KEYSTORE)), PASSWORD);
        return store;
    }

    /** A client socket factory that trusts this server's certificate only. */
    public static SSLSocketFactory trustingSocketFactory() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    /** Listens on a free loopback port; answers until stop(). */
    public synchronized String start() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        serverSocket = context.getServerSocketFactory().createServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try (Socket socket = serverSocket.accept()) {
                        answer(socket);
                    } catch (IOException e) {
                        // a closed server socket ends the loop; a failed exchange is dropped
                    }
                }
            }
        }, "update_server");
        thread.start();
        return getUrl();
    }

    public String getUrl() {
        return "https://127.0.0.1:" + serverSocket.getLocalPort() + "/update.xml";
    }

    public synchronized void stop() throws Exception {
        serverSocket.close();
        thread.join(5000);
    }

    /** GET /update.xml (any query) gives the document; any other path gives 404. */
    private void answer(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
        String request = in.readLine();
        if (request == null) return;
        String line;
        while ((line = in.readLine()) != null && line.length() > 0) {
            // headers are not needed
        }
        String[] parts = request.split(" ");
        boolean found = parts.length > 1 && parts[0].equals("GET") && parts[1].split("\\?")[0].equals("/update.xml");
        byte[] body = found ? xml.getBytes(StandardCharsets.UTF_8) : new byte[0];
        OutputStream out = socket.getOutputStream();
        out.write(((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: text/xml; charset=UTF-8"
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
