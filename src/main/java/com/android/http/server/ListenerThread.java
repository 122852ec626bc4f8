/*
 * Accepts incoming HTTP connections on a bound server socket, plain or TLS, and hands each one to
 * its own daemon WorkerThread along with the shared HttpService and the owning ServerController.
 * The socket is bound in the constructor, so the port is taken before run starts, and calling
 * close from another thread ends the accept loop.
 */
package com.android.http.server;

import org.apache.http.HttpConnectionFactory;
import org.apache.http.HttpServerConnection;
import org.apache.http.impl.DefaultBHttpServerConnectionFactory;
import org.apache.http.protocol.HttpService;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocketFactory;

class ListenerThread extends Thread {

    private final HttpConnectionFactory protocol;
    final ServerController server;
    private final ServerSocket serverSocket;
    private final HttpService httpService;

    /** Server's listener thread
     * 
     * @param server ServerController calling it
     * @param name LAN interface
     * @param port Server port
     * @param httpService HttpService
     * @param sf SocketFactory
     * @throws IOException
     */
    @SuppressWarnings("deprecation")
    public ListenerThread(ServerController server, String name, int port,
                          final HttpService httpService, final SSLServerSocketFactory sf) throws IOException {
        super();
        this.protocol = DefaultBHttpServerConnectionFactory.INSTANCE;
        this.server = server;
        // A null factory gives a plain socket, and binding right after creation means a busy port
        // surfaces as an IOException from the constructor.
        this.serverSocket = sf != null ? sf.createServerSocket() : new ServerSocket();
        // A null name binds the wildcard address, that is every interface, on the given port.
        this.serverSocket.bind(name != null ? new InetSocketAddress(name, port) : new InetSocketAddress(port));
        this.httpService = httpService;
    }

    /**
     * Closing the socket makes a blocked accept throw, which is how stop ends the loop; errors
     * while closing are ignored.
     */
    public void close() {
        try {
            this.serverSocket.close();
        } catch (IOException ignore) {

        }
    }

    @Override
    public void run() {

        System.out.println("Listening on port " + this.serverSocket.getLocalPort());

        // Thread.interrupted clears the flag. The loop also ends once close has run, because the
        // IOException from accept is caught below and the condition then sees the closed socket.
        while (!Thread.interrupted() && !this.serverSocket.isClosed()) {
            Socket socket = null;
            try {
                socket = this.serverSocket.accept();

                InetAddress ip = socket.getInetAddress();

                System.out.println("Incoming connection from " + ip);
                HttpServerConnection conn = (HttpServerConnection) this.protocol.createConnection(socket);
                WorkerThread workerThread = new WorkerThread(
                        this.server, this.httpService, conn);
                // Daemon workers do not keep the process alive once the listener and other
                // non-daemon threads have ended.
                workerThread.setDaemon(true);
                workerThread.start();

            } catch (InterruptedIOException ex) {
                break;
            } catch (IOException e) {
                System.err.println("I/O error initialising connection thread: "
                        + e.getMessage());
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }
}
