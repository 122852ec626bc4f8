/*
 * Disconnects one ProtocolClient on whatever thread runs it, ignoring any failure, so
 * BluetoothFileSystem.disconnect can close each client in parallel.
 */
package com.android.mifileexplorer.archive;

import com.android.net.remote.bluetooth.ProtocolClient;

class ClientCloser
  implements Runnable
{
  final ProtocolClient client;
  
  ClientCloser(BluetoothFileSystem fileSystem, ProtocolClient client)
  {
    this.client = client;
  }

  public void run()
  {
    try
    {
      this.client.disconnect();
      return;
    }
    catch (Exception e)
    {
    }
  }
}
