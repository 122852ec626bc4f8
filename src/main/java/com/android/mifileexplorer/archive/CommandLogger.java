package com.android.mifileexplorer.archive;

import android.util.Log;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;

/**
 * Logs the commands an FTP client of FtpFileProvider sends and the replies it receives. The
 * password of PASS is not written out.
 */
class CommandLogger implements ProtocolCommandListener {
    final FtpFileProvider provider;

    CommandLogger(FtpFileProvider provider) {
        this.provider = provider;
    }

    @Override
    public void protocolCommandSent(ProtocolCommandEvent event) {
        String message = "PASS".equalsIgnoreCase(event.getCommand()) ? "PASS ***" : event.getMessage().trim();
        Log.d("FTPExplorer", "> " + message);
    }

    @Override
    public void protocolReplyReceived(ProtocolCommandEvent event) {
        Log.d("FTPExplorer", "< " + event.getMessage().trim());
    }
}
