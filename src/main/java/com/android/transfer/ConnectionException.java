package com.android.transfer;

import java.io.IOException;

/**
 * Connecting or signing in to a remote storage failed.
 */
public class ConnectionException extends IOException {
}
