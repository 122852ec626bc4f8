package com.android.exceptions;

import java.io.IOException;

/**
 * The server's certificate is not trusted; the user may choose to trust the server.
 */
public class UntrustedCertificateException extends IOException {
}
