/*
 * Serves HTTP requests from other apps on the device. start() binds a server socket on the
 * loopback address and runs a daemon listener thread. That thread accepts each connection and
 * hands it to its own daemon WorkerThread. All connections share one HttpService and one handler
 * mapper. Handlers added with register() and the timeout take effect for later requests and
 * connections even after start(), since they are read per request and per accepted connection. The
 * buffer size is read only when start() runs.
 */
package com.android.http.server;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpResponseFactory;
import org.apache.http.HttpServerConnection;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.impl.DefaultBHttpServerConnectionFactory;
import org.apache.http.protocol.HttpExpectationVerifier;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * An HTTP server on this device only, at http://127.0.0.1:8082/, for other apps on the device
 * (the players IntentLauncher hands a remote media file to). Null arguments take HttpCore's
 * defaults; a non-null SSL context serves HTTPS.
 */
public class LoopbackServer {

    public static final int PORT = 8082;

    /**
     * Shared by every connection through httpService, so a handler registered at any time, even
     * after start(), serves the requests that come after it.
     */
    private final UriHttpRequestHandlerMapper handlerMapper = new UriHttpRequestHandlerMapper();
    private final HttpService httpService;
    private final SSLContext sslContext;
    private final boolean forceSSLAuth;
    private int timeout;
    /**
     * Read once in start() to build the connection factory; changing it after start() does not
     * affect the running server.
     */
    private int bufferSize = 8192;
    private ServerSocket serverSocket;

    public LoopbackServer(HttpProcessor proc, ConnectionReuseStrategy reuseStrategy,
                          HttpResponseFactory responseFactory, HttpExpectationVerifier expectationVerifier,
                          SSLContext sslContext, boolean forceSSLAuth) {

        if (proc == null) {
            // Without a processor, each response gets the Date, Content-Length or
            // Transfer-Encoding, and Connection headers from HttpCore's standard response
            // interceptors.
            proc = HttpProcessorBuilder.create()
                    .add(new ResponseDate())
                    .add(new ResponseContent())
                    .add(new ResponseConnControl()).build();
        }
        this.httpService = new HttpService(proc, reuseStrategy, responseFactory, handlerMapper, expectationVerifier);
        this.sslContext = sslContext;
        this.forceSSLAuth = forceSSLAuth;
    }

    /** Socket timeout of the client connections, in milliseconds (0: none). */
    public void setTimeout(int timeout) {
        // The field is read again for each accepted connection, so a change applies to connections
        // accepted after it.
        this.timeout = timeout;
    }

    /** Buffer size of the client connections. */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /** Registers a handler for a URI pattern ("/*", "*.png", "/file"); the same pattern again replaces it. */
    public void register(String pattern, HttpRequestHandler handler) {
        handlerMapper.register(pattern, handler);
    }

    public void start() throws IOException {

        if (sslContext != null) {
            // With an SSL context the listening socket speaks TLS, and forceSSLAuth decides
            // whether clients must present their own certificate.
            serverSocket = sslContext.getServerSocketFactory().createServerSocket();
            ((SSLServerSocket) serverSocket).setNeedClientAuth(forceSSLAuth);
        } else {
            serverSocket = new ServerSocket();
        }
        try {
            // Address reuse must be set before bind to take effect; it lets the port be bound
            // again while an earlier socket on it is still closing.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        } catch (IOException e) {
            // The socket is closed before the error is rethrown, for example when another process
            // already holds port 8082.
            serverSocket.close();
            throw e;
        }

        final DefaultBHttpServerConnectionFactory connFactory = new DefaultBHttpServerConnectionFactory(
                ConnectionConfig.custom().setBufferSize(bufferSize).build());

        Thread listener = new Thread("LoopbackServer") {
            @Override
            public void run() {
                // Ends when the thread is interrupted or the socket is closed; any IOException
                // from accept or from setting up a connection also breaks the loop, and after that
                // no further connections are accepted.
                while (!Thread.interrupted() && !serverSocket.isClosed()) {
                    try {
                        Socket socket = serverSocket.accept();
                        socket.setSoTimeout(timeout);
                        HttpServerConnection conn = connFactory.createConnection(socket);
                        // Each connection gets its own thread, so a slow client does not hold up
                        // the others.
                        WorkerThread worker = new WorkerThread(null, httpService, conn);
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        break;
                    }
                }
            }
        };
        // Daemon threads, here and for the workers, do not keep the process alive.
        listener.setDaemon(true);
        listener.start();
    }
}
