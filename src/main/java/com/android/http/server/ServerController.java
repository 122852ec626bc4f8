/*
 * Assembles an HttpCore server for a directory from three parts: a response processor that adds
 * standard headers, a URI mapper that routes requests to the file, stylesheet and icon handlers,
 * and, when secure is set, a TLS socket factory. All of it is passed to a ListenerThread built in
 * the constructor, which binds the port at once. start then runs that thread, and stop closes it
 * and joins it.
 */
package com.android.http.server;

import com.android.mifileexplorer.fileops.PackageUtils;
import com.android.http.server.handler.CssHandler;
import com.android.http.server.handler.FileHandler;
import com.android.http.server.handler.PngHandler;

import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

public class ServerController {

    private ListenerThread thread;

    /**
     * Creates the server's controller
     *
     * @param interface_name  LAN address
     * @param port            Socket port
     * @param directory       Directory to serve
     * @param basicAuthHeader Expected Authorization header value, empty for none
     * @param secure          Secure socket
     * @throws IOException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     * @throws UnrecoverableKeyException
     */
    @SuppressWarnings("deprecation")
    public ServerController(String interface_name, int port, String directory,
                            String basicAuthHeader, boolean secure) throws IOException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {

        SSLServerSocketFactory sf = null;

        // These interceptors run on every response and add the Date, Server, content length or
        // transfer encoding, and Connection headers.
        HttpProcessor httpproc = HttpProcessorBuilder.create()
                .add(new ResponseDate())
                .add(new ResponseServer("MiXplorer/" + PackageUtils.getVersionName()))
                .add(new ResponseContent())
                .add(new ResponseConnControl()).build();

        UriHttpRequestHandlerMapper handlerReg = new UriHttpRequestHandlerMapper();

        // UriHttpRequestHandlerMapper prefers an exact path over a wildcard, so "/style.css" goes
        // to CssHandler and every other path falls through to FileHandler.
        handlerReg.register("/*", new FileHandler(directory, basicAuthHeader));
        handlerReg.register("/style.css", new CssHandler());
        // Only the listing's own icons: the longer pattern "*.png" would beat "/*" for every
        // .png file in the served folders.
        handlerReg.register("/folder.png", new PngHandler());
        handlerReg.register("/file.png", new PngHandler());

        HttpService httpService = new HttpService(httpproc, handlerReg);

        if (secure) {

            // The key material is only what the default KeyManagerFactory yields when initialised
            // without a keystore; the null trust managers and null random source leave those to
            // the SSLContext defaults.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(null, null);
            KeyManager[] keyManagers = kmf.getKeyManagers();

            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(keyManagers, null, null);
            sf = sslcontext.getServerSocketFactory();
        }
        thread = new ListenerThread(this, interface_name, port, httpService, sf);
    }

    /**
     * Starts server's thread
     */
    public void start() {

        // The thread is non-daemon so the listener keeps the process running; calling start a
        // second time on the same thread throws IllegalThreadStateException.
        thread.setDaemon(false);
        thread.start();
    }

    /**
     * Stops server's thread
     */
    public void stop() {

        if (thread != null) {
            // Closing first unblocks accept; join then waits only for the listener, not for
            // WorkerThreads that are already serving.
            thread.close();
            try {
                thread.interrupt();
                thread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
