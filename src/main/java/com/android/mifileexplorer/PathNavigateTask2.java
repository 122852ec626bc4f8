/*
 * Runnable that passes its stored path to the bar's updatePath, so a path update can be posted to
 * run later.
 */
package com.android.mifileexplorer;

class PathNavigateTask2 implements Runnable
{

  final private BarController host;

  final private String path;

  PathNavigateTask2(BarController host, String path)
  {
    this.host = host;
    this.path = path;
  }

  @Override
  public void run()
  {
    host.updatePath(path);
  }

}
