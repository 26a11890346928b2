package com.lanrivia.assist.eclipse.comm;

import com.lanrivia.assist.eclipse.CodePro;
import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.core.ui.dialog.YesNoPreferencePrompter;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;

/**
 * Utilities for Visual Age for Java.
 * 
 */
public class VisualAgeJava implements CommConstants {

  // IDE files
  private static final String IDE_DIR_RELATIVE_PATH = "\\IDE\\PROGRAM";

  private static final String IDE_BAT_RELATIVE_PATH = "\\IDE\\PROGRAM\\IVJENV.BAT";

  private static final String IDE_EXE_RELATIVE_PATH = "\\IDE\\PROGRAM\\IDE.EXE";

  private static final String VAA_INI_RELATIVE_PATH = "\\IDE\\ICS\\com-instantiations-vaa\\default.ini";

  // dev files

  private static final String DEV_EXE_RELATIVE_PATH = "\\PROGRAM\\IDE.EXE";

  // preferences

  public static final String ROOT_PATH_PREF_ID = "vaj.root.path";

  private static String _rootPath = "";

  public static final String AUTO_LAUNCH_PREF_ID = "vaj.auto.launch";

  private static boolean _autoLaunch = false;

  private static boolean _launchConfirmed;

  private static boolean _launched = false;

  public static final String SAVE_IMAGE_ON_SHUTDOWN_PREF_ID = "vaj.save.image.on.shutdown";

  private static SaveImageOption _saveImageOnShutdown;

  public static final int SECONDS_TO_LAUNCH = 30;

  private static final String INVALID_ROOT_PATH_MESSAGE =
                                                              "Invalid Visual Age for Java root path";

  private static final String VA_ASSIST_NOT_INSTALLED_MESSAGE =
                                                                    "VA Assist is not installed in the specified Visual Age for Java root path";

  // ========================================================================
  // root path

  /**
   * Get the absolute path to Visual Age for Java.
   * 
   * @return the absolute path to Visual Age for Java
   */
  public static String getRootPath() {
    return _rootPath != null ? _rootPath : "";
  }

  /**
   * Set the absolute path to Visual Age for Java.
   * 
   * @param path the absolute path to Visual Age for Java
   */
  public static void setRootPath(String path) {

    JLibUtils.checkParameter("invalid root path", path != null);

    _rootPath = trimBackslashes(path);

    // update preference store
    IPreferenceStore store = CodePro.getDefault().getPreferenceStore();
    store.setValue(ROOT_PATH_PREF_ID, _rootPath);
  }

  private static String trimBackslashes(String path) {

    // trim trailing backslashes
    int i = path.length();
    while (i > 0) {
      if (path.charAt(i - 1) == '\\') {
        i--;
      } else {
        break;
      }
    }

    return path.substring(0, i);
  }

  // ========================================================================
  // path

  /**
   * Get whether the root path is a valid development path.
   * 
   * @return whether the root path is a valid development path
   */
  public static boolean isValidDevelopmentPath() {

    return isValidDevelopmentPath(_rootPath);
  }

  /**
   * Get whether the root path is a valid development path.
   * 
   * @param path the path to validate
   * 
   * @return whether the root path is a valid development path
   */
  public static boolean isValidDevelopmentPath(String path) {

    if (path == null || path.length() <= 0) {
      return false;
    }
    File file = new File(path + DEV_EXE_RELATIVE_PATH);

    return file.exists();
  }

  /**
   * Get whether the root path is a valid runtime path.
   * 
   * @return whether the root path is a valid runtime path
   */
  public static boolean isValidRuntimePath() {

    return isValidRuntimePath(_rootPath);
  }

  /**
   * Get whether the root path is a valid runtime path.
   * 
   * @param path the path to validate
   * 
   * @return whether the root path is a valid runtime path
   */
  public static boolean isValidRuntimePath(String path) {

    if (path == null || path.length() <= 0) {
      return false;
    }
    File file = new File(path + IDE_EXE_RELATIVE_PATH);

    return file.exists();
  }

  /**
   * Get whether VA Assist is installed in the root path.
   * 
   * @return whether VA Assist is installed in the root path
   */
  public static boolean isVAAssistInstalled() {

    return isVAAssistInstalled(_rootPath);
  }

  /**
   * Get whether VA Assist is installed at the root path.
   * 
   * @param path the path to validate
   * 
   * @return whether VA Assist is installed in the root path
   */
  public static boolean isVAAssistInstalled(String path) {

    if (path == null || path.length() <= 0) {
      return false;
    }
    File file = new File(path + VAA_INI_RELATIVE_PATH);

    return file.exists();
  }

  /**
   * Get whether the ide batch file exists.
   * 
   * @return whether the ide batch file exists
   */
  private static boolean ideBatFileExists() {

    File file = new File(getRootPath() + IDE_BAT_RELATIVE_PATH);
    return file.exists();
  }

  // ========================================================================
  // auto launch

  /**
   * Get whether Visual Age for Java is automatically launched when necessary.
   * 
   * @return whether Visual Age for Java is automatically launched when necessary.
   */
  public static boolean getAutoLaunch() {

    return _autoLaunch;
  }

  /**
   * Set whether Visual Age for Java is automatically launched when necessary.
   * 
   * @param autoLaunchWhenNecessary whether Visual Age for Java is automatically launched when
   * necessary
   */
  public static void setAutoLaunch(boolean autoLaunchWhenNecessary) {

    if (_autoLaunch != autoLaunchWhenNecessary) {
      _autoLaunch = autoLaunchWhenNecessary;

      // update preference store
      IPreferenceStore store = CodePro.getDefault().getPreferenceStore();
      store.setValue(AUTO_LAUNCH_PREF_ID, _autoLaunch);
    }
  }

  // ========================================================================
  // save image

  /**
   * Get how to save the image when the Visual Age for Java is shutdown.
   * 
   * @return how to save the image when the Visual Age for Java is shutdown
   */
  public static SaveImageOption getSaveOnShutdown() {

    return _saveImageOnShutdown;
  }

  /**
   * Set how to save the image when the Visual Age for Java is shutdown.
   * 
   * @param saveImageOnShutdown how to save the image when the Visual Age for Java is shutdown
   */
  public static void setSaveOnShutdown(SaveImageOption saveImageOnShutdown) {

    if (_saveImageOnShutdown != saveImageOnShutdown) {

      _saveImageOnShutdown = saveImageOnShutdown;

      // update preference store
      IPreferenceStore store = CodePro.getDefault().getPreferenceStore();
      store.setValue(SAVE_IMAGE_ON_SHUTDOWN_PREF_ID, _saveImageOnShutdown.getName());
    }
  }

  // ========================================================================
  // launching

  public static void confirmAndLaunch(IProgressMonitor monitor) throws InterruptedException, IOException {

    // if auto launch is not set to true, confirm launch
    if (!getAutoLaunch()) {
      CodeProUI.syncExec(new Runnable() {

        public void run() {
          YesNoPreferencePrompter prompter =
                                             new YesNoPreferencePrompter(CodeProUI.getShell(), CodeProCorePlugin.getProductGenericName(),
                                                                         "Launch Visual Age for Java?", "Whenever necessary",
                                                                         0);
          _launchConfirmed = prompter.open() == 0;

          // remember conformation if necessary
          if (_launchConfirmed) {
            if (prompter.getSavePreference()) {
              setAutoLaunch(true);
            }
          }
        }
      });

      if (!_launchConfirmed) {
        throw new InterruptedException();
      }
    }

    // launch VA/J
    launch(monitor);
  }

  /**
   * Launch Visual Age for Java.
   */
  public static void launch(IProgressMonitor monitor) throws InterruptedException, IOException {

    List cmdLine = new ArrayList();
    if (isValidRuntimePath()) {
      // run time version

      // ensure that VA Assist is installed
      if (!isVAAssistInstalled()) {
        throw new IOException(VA_ASSIST_NOT_INSTALLED_MESSAGE);
      }

      if (ideBatFileExists()) {
        cmdLine.add(getRootPath() + IDE_BAT_RELATIVE_PATH);
      } else {
        cmdLine.add(getRootPath() + IDE_EXE_RELATIVE_PATH);
      }
    } else if (isValidDevelopmentPath()) {
      // development version

      cmdLine.add(getRootPath() + DEV_EXE_RELATIVE_PATH);
      cmdLine.add("/nost");
    } else {
      throw new IOException(INVALID_ROOT_PATH_MESSAGE);
    }
    cmdLine.add("-slavemode");

    // launch Visual Age for Java
    WSOperationComplete.initWaitForComplete();
    Runtime.getRuntime().exec((String[]) cmdLine.toArray(new String[0]), null, new File(getRootPath() + IDE_DIR_RELATIVE_PATH));
    WSOperationComplete.waitForComplete(monitor, "Launching Visual Age for Java", SECONDS_TO_LAUNCH);

    _launched = true;
  }

  // ========================================================================
  // startup and shutdown

  /**
   * Initialize the default preferences.
   * 
   * @param store the preference store
   */
  public static void initializeDefaultPreferences(IPreferenceStore store) {

    store.setDefault(ROOT_PATH_PREF_ID, "");
    store.setDefault(AUTO_LAUNCH_PREF_ID, false);
    store.setDefault(SAVE_IMAGE_ON_SHUTDOWN_PREF_ID, SAVE_IMAGE_FALSE.getName());
  }

  /**
   * Startup method called by VA Assist core as plugin is starting.
   */
  public static void startup() {

    // update preferences
    IPreferenceStore store = CodePro.getDefault().getPreferenceStore();
    _rootPath = store.getString(ROOT_PATH_PREF_ID);
    _autoLaunch = store.getBoolean(AUTO_LAUNCH_PREF_ID);
    String value = store.getString(SAVE_IMAGE_ON_SHUTDOWN_PREF_ID);
    if (SAVE_IMAGE_TRUE.getName().equals(value)) {
      _saveImageOnShutdown = SAVE_IMAGE_TRUE;
    } else if (SAVE_IMAGE_FALSE.getName().equals(value)) {
      _saveImageOnShutdown = SAVE_IMAGE_FALSE;
    } else {
      _saveImageOnShutdown = SAVE_IMAGE_ASK;
    }
  }

  /**
   * Shutdown method called by VA Assist core as plugin is shutting down.
   */
  public static void shutdown() {

    // shutdown Visual Age for Java if necessary
    if (_launched && _saveImageOnShutdown != SAVE_IMAGE_LATER) {
      VAJShutdownRequest request = new VAJShutdownRequest(_saveImageOnShutdown);

      // send the request immediately and ignore
      try {
        request.sendAndWaitForResponse(new NullProgressMonitor(), "Shutdown Visual Age for Java");
      } catch (ConnectException ex) {
        // ignore, probably already shutdown by user
        Logger.log("could not communicate shutdown to VAJ... perhaps already shut down", ex);
      } catch (InterruptedException ex) {
        // logging failure
        Logger.log("unexpected interruption", ex);
      } catch (Throwable ex) {
        // logging failure
        Logger.log("unexpected exception", ex);
      }
    }
  }

  // ========================================================================
  // validation

  /**
   * Validate the root path.
   * 
   * @return whether the root path is valid
   */
  public static boolean validateRootPath(Shell shell) {

    return validateRootPath(shell, _rootPath, true);
  }

  /**
   * Validate the root path.
   * 
   * @param path the root path
   * @param logErrors whether validation errors should be logged
   * 
   * @return whether the root path is valid
   */
  public static boolean validateRootPath(Shell shell, String path, boolean logErrors) {

    if (isValidRuntimePath(path)) {
      if (!isVAAssistInstalled(path)) {
        if (logErrors) {
          CodeProUI.showErrorAndLog(VA_ASSIST_NOT_INSTALLED_MESSAGE, shell);
        } else {
          CodeProUI.showError(VA_ASSIST_NOT_INSTALLED_MESSAGE, shell);
        }
        return false;
      }
    } else if (!isValidDevelopmentPath(path)) {
      if (logErrors) {
        CodeProUI.showErrorAndLog(INVALID_ROOT_PATH_MESSAGE, shell);
      } else {
        CodeProUI.showError(INVALID_ROOT_PATH_MESSAGE, shell);
      }
      return false;
    }

    return true;
  }
}
