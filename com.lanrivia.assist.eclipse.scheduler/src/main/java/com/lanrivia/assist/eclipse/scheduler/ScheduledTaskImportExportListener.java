package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.admin.SettingDescriptor;
import com.lanrivia.assist.eclipse.admin.SettingImportExportListener;
import com.lanrivia.assist.eclipse.admin.type.FileSettingDescriptor;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.task.PersistentTask;
import com.lanrivia.jlib.xml.XMLDocument;

import java.io.File;
import java.util.Iterator;

/**
 * The SettingImportExportListener of the scheduled tasks setting. The scheduler writes its file
 * only at exit, so an export first writes the running scheduler's tasks there, and the tasks of
 * an imported file join the running scheduler.
 */
public class ScheduledTaskImportExportListener implements SettingImportExportListener {

  public void aboutToExportSetting(SettingDescriptor setting) {
    try {
      XMLDocument doc = new XMLDocument();
      doc.addChild(Scheduler.asXML(Scheduler.getScheduledTasks()));
      doc.saveToFile(((FileSettingDescriptor) setting).getFile());
    }
    catch (Exception ex) {
      Logger.log("Failed to save scheduled tasks for export", ex);
    }
  }

  public void settingExported(SettingDescriptor setting) {
  }

  public void aboutToImportSetting(SettingDescriptor setting) {
  }

  /**
   * A task of the same name as an imported one is replaced by it; the others are added.
   */
  public void settingImported(SettingDescriptor setting) {
    File file = ((FileSettingDescriptor) setting).getFile();
    if (!file.exists()) {
      return;
    }
    try {
      PersistentTask[] tasks = Scheduler.asTasks(XMLDocument.fromFile(file).getPrimaryElement());
      for (int i = 0; i < tasks.length; i++) {
        PersistentTask oldTask = null;
        for (Iterator iter = Scheduler.getScheduledTasks().iterator(); iter.hasNext() && oldTask == null;) {
          PersistentTask each = (PersistentTask) iter.next();
          if (each.getName().equals(tasks[i].getName())) {
            oldTask = each;
          }
        }
        if (oldTask != null) {
          Scheduler.replaceTask(oldTask, tasks[i]);
        }
        else {
          Scheduler.addTask(tasks[i]);
        }
      }
    }
    catch (Exception ex) {
      Logger.log("Failed to add the imported scheduled tasks", ex);
    }
  }
}
