/*
 * Runs HttpCore's request loop for one accepted connection on its own thread. The connection is
 * shut down however the loop ends.
 */
package com.android.http.server;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

import java.io.IOException;

/**
 * Serves the requests of one client connection until it closes.
 */
class WorkerThread extends Thread {

    final ServerController server;
    private final HttpService httpService;
    private final HttpServerConnection conn;

    public WorkerThread(ServerController server, HttpService httpService, HttpServerConnection conn) {
        super();
        this.server = server;
        this.httpService = httpService;
        this.conn = conn;
    }

    @Override
    public void run() {

        // One context per connection, shared by all the requests made on it.
        HttpContext context = new BasicHttpContext(null);
        try {
            // Each handleRequest call serves one request; the connection stops being open once the
            // client or the reuse strategy ends it.
            while (!Thread.interrupted() && this.conn.isOpen()) {
                this.httpService.handleRequest(this.conn, context);
            }
        } catch (ConnectionClosedException ex) {
            System.err.println("Client closed connection");
        } catch (IOException ex) {
            System.err.println("I/O error: " + ex.getMessage());
        } catch (HttpException ex) {
            System.err.println("Unrecoverable HTTP protocol violation: " + ex.getMessage());
        } finally {
            try {
                // shutdown closes the socket without flushing; an IOException from it is dropped
                // because the connection is being discarded anyway.
                this.conn.shutdown();
            } catch (IOException ignore) {
            }
        }
    }
}
