package com.lanrivia.assist.eclipse.comm;

import com.lanrivia.assist.eclipse.admin.SettingDescriptor;
import com.lanrivia.assist.eclipse.admin.SettingImportExportListener;
import com.lanrivia.eclipse.debug.Logger;

/**
 * The SettingImportExportListener of the IDE bridge settings: after an import the running bridge
 * follows the imported comm.enabled value.
 */
public class CommImportExportListener implements SettingImportExportListener {

  public void aboutToExportSetting(SettingDescriptor setting) {}

  public void settingExported(SettingDescriptor setting) {}

  public void aboutToImportSetting(SettingDescriptor setting) {}

  public void settingImported(SettingDescriptor setting) {

    // The imported values are in the settings' own store until the import ends.
    try {
      CommUtils.setEnabled(setting.getCategory().getPluginSettings().getPrefStore()
          .getBoolean(CommUtils.COMM_ENABLED_PREF_ID));
    } catch (Exception ex) {
      Logger.log("Failed to apply the imported IDE bridge setting", ex);
    }
  }
}
