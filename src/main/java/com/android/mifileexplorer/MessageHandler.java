/*
 * Looks up the task whose id matches each message and removes it from the host's operation list if
 * it has stopped. It closes the popup when the popup is anchored to the task list button.
 */
package com.android.mifileexplorer;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.mifileexplorer.fileops.OperationTask;

import java.util.List;

/**
 * Handles task messages whose what equals a task's id, dropping stopped tasks and hiding
 * the task button once none remain.
 */
class MessageHandler extends Handler
{

  final private BarController host;

  MessageHandler(BarController host)
  {
    this.host = host;
  }

  @Override
  public void handleMessage(Message message)

  {
    List<OperationTask> taskList = host.host.getOperationList();
    for (OperationTask task : taskList)
      if (task.id == message.what)
      {
        // Each removal inside the for-each is followed at once by break, so the loop never
        // continues over the changed list.
        if (task.isStopped())
        {
          taskList.remove(task);
          if (host.host.popupManager.getAnchor() == host.taskListButton)
            host.host.popupManager.dismiss();
        }
        break;
      }

    // An empty list stores GONE in taskListVisibility even when the button is null; the button is
    // updated only if it exists.
    if (taskList.size() <= 0)
    {
      host.taskListVisibility = View.GONE;
      if (host.taskListButton != null)
        host.taskListButton.setVisibility(host.taskListVisibility);

      if (host.host.popupManager.getAnchor() == host.taskListButton)
        host.host.popupManager.dismiss();
    }
  }

}
