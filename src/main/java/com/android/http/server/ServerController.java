package com.android.http.server;

import com.android.mifileexplorer.fileops.PackageUtils;
import com.android.http.server.handler.CssHandler;
import com.android.http.server.handler.FileHandler;
import com.android.http.server.handler.PngHandler;

import f.a.b.n.h_2;
import f.a.b.n.i_2;
import f.a.b.n.m;
import f.a.b.n.r;
import f.a.b.n.s;
import f.a.b.n.t;
import f.a.b.n.u;
import f.a.b.n.v;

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

        h_2 httpproc = i_2.a()
                .c(new t())
                .c(new u("MiXplorer/" + PackageUtils.getVersionName()))
                .c(new s())
                .c(new r()).b();

        v handlerReg = new v();

        handlerReg.a("/*", new FileHandler(directory, basicAuthHeader));
        handlerReg.a("/style.css", new CssHandler());
        handlerReg.a("*.png", new PngHandler());

        m httpService = new m(httpproc, handlerReg);

        if (secure) {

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

        thread.setDaemon(false);
        thread.start();
    }

    /**
     * Stops server's thread
     */
    public void stop() {

        if (thread != null) {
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
