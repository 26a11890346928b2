package com.lanrivia.assist.eclipse.junit;

import com.lanrivia.assist.eclipse.junit.ui.generation.AutoTestCaseUpdater;
import com.lanrivia.assist.eclipse.junit.ui.view.TestGenerationViewListener;
import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;
import com.lanrivia.eclipse.startup.IStartupUI;
import com.lanrivia.eclipse.startup.StartupUIManager;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class for the CodeProJUnit plugin.
 */
public class CodeProJUnit extends AbstractUIPlugin {
  //-------------------------------------------------------------------------------------
  //	Static fields
  //-------------------------------------------------------------------------------------

  /** The plugin identifier. */
  public static final String PLUGIN_IDENTIFIER = "com.lanrivia.assist.eclipse.junit";

  //-------------------------------------------------------------------------------------
  //	Static methods
  //-------------------------------------------------------------------------------------

  /**
   * Returns the shared instance.
   * 
   * @return the plugin's shared instance
   */
  public static CodeProJUnit getDefault() {
    return plugin;
  }

  /**
   * Constructs and returns the icon for test cases.
   * 
   * @return the test case icon
   */
  public static Image getUnitTestCaseImage() {
    return getImage("misc/unitTestCase.gif");
  }

  /**
   * Constructs and returns the icon for test groups.
   * 
   * @return the test group icon
   */
  public static Image getUnitTestGroupImage() {
    return getImage("misc/unitTestGroup.gif");
  }

  /**
   * Constructs and returns the icon for unit tests.
   * 
   * @return the unit test icon
   */
  public static Image getUnitTestImage() {
    return getImage("misc/unitTest.gif");
  }

  /**
   * Constructs and returns the icon for test inputs.
   * 
   * @return the test inputs icon
   */
  public static Image getUnitTestInputsImage() {
    return getImage("misc/unitTestInputs.gif");
  }

  /**
   * Constructs and returns the specified icon for fixtures.
   * 
   * @return the icon specified by the given name
   */
  public static Image getUnitTestFixtureImage() {
    return getImage("misc/unitTestFixture.gif");
  }

  /**
   * Constructs and returns the specified icon for fixture values.
   * 
   * @return the icon specified by the given name
   */
  public static Image getUnitTestFixtureValueImage() {
    return getImage("misc/unitTestFixtureValue.gif");
  }

  /**
   * Constructs and returns the specified icon for inputs.
   * 
   * @return the icon specified by the given name
   */
  public static Image getUnitTestInputImage() {
    return getImage("misc/unitTestInput.gif");
  }

  /**
   * Constructs and returns the specified icon for results.
   * 
   * @return the icon specified by the given name
   */
  public static Image getUnitTestResultsImage() {
    return getImage("misc/unitTestResults.gif");
  }

  /**
   * Constructs and returns the specified icon for expected Exceptions.
   * 
   * @return the icon specified by the given name
   */
  public static Image getUnitTestExpectedExceptionImage() {
    return getImage("misc/unitTestExpectedException.gif");
  }

  /**
   * Constructs and returns the specified icon for assertions.
   * 
   * @return the icon specified by the given name
   */
  public static Image getUnitTestAssertionImage() {
    return getImage("misc/unitTestAssertion.gif");
  }

  /**
   * Constructs and returns the specified icon for failed assertions.
   * 
   * @return the icon specified by the given name
   */
  public static Image getUnitTestFailAssertionImage() {
    return getImage("misc/unitTestFailAssertion.gif");
  }

  /**
   * Constructs and returns the icon matching the visibility of the specified method.
   * 
   * @return the method icon, or null if the method's flags cannot be read
   */
  public static Image getImage(
    IMethod method
  ) {
    try {
      int modifiers = method.getFlags();
      if (Modifier.isPublic(modifiers))       return getImage("misc/methpub_obj.gif");
      if (Modifier.isProtected(modifiers))    return getImage("misc/methpro_obj.gif");
      if (Modifier.isPrivate(modifiers))      return getImage("misc/methpri_obj.gif");
      return getImage("misc/methdef_obj.gif");
    } catch(JavaModelException e) {
      return null;
    }
  }

  /**
   * Constructs and returns the specified image from the icons folder
   * as an image descriptor.
   * 
   * @return the image descriptor for the specified image
   */
  public static ImageDescriptor getImageDescriptor(
    String imageName
  ) {
    return ImageUtil.getImageDescriptor(CodeProJUnit.getDefault(), 
      new StringBuffer("icons/").append(imageName).toString());
  }

  /**
   * Constructs and returns the specified image from the icons folder.
   * 
   * @return the specified image
   */
  public static Image getImage(
    String imageName
  ) {
    return ImageUtil.getImage(getImageDescriptor(imageName));
  }

  /**
   * Sets the default, rollover, and disabled images for the specified action
   * based on the specified image name from the icons folder.
   */
  public static void setActionImageDescriptors(
    IAction action,
    String imageName
  ) {
    action.setImageDescriptor(getImageDescriptor(new StringBuffer("elcl16/")
      .append(imageName).append(".gif").toString()));
    action.setHoverImageDescriptor(getImageDescriptor(new StringBuffer("clcl16/")
      .append(imageName).append("_hover.gif").toString()));
    action.setDisabledImageDescriptor(getImageDescriptor(new StringBuffer("dlcl16/")
      .append(imageName).append("_disabled.gif").toString()));
  }

  //-------------------------------------------------------------------------------------
  //	Static fields
  //-------------------------------------------------------------------------------------

  /** The shared instance. */
  private static CodeProJUnit plugin;

  //-------------------------------------------------------------------------------------
  //	Plugin methods
  //-------------------------------------------------------------------------------------

  /**
   * Performs 'default' preference initialization.
   */
  @Override
  protected void initializeDefaultPreferences(
    IPreferenceStore store
  ) {
    store.setDefault("com.lanrivia.assist.eclipse.junit.autoUpdateTestCasesOnSave", false);
  }

  //-------------------------------------------------------------------------------------
  //	Public methods
  //-------------------------------------------------------------------------------------

  /** Starts the plugin.  The plugin controls the application's life cycle. */
  @Override
  public void start(
    BundleContext context
  ) throws Exception {
    // Notify super impl to execute 'super' start logic.
    super.start(context);

    // Remember plugin singleton instance.
    plugin = this;

    // Startup background thread Eclipse UI-based features, such as the
    // AutoTestCaseUpdater's reaction to workspace changes.
    try {
      StartupUIManager.notifyAfterUIStarted(
      new IStartupUI() {
        public void startupUI() {
          startupInBackground();
        }
      }
      );
    } catch (Exception e) {
      Logger.log(e);
    }

    // Install security manager.
    installSecurityManager();

    // Initialize the TestGenerationViewListener.
    TestGenerationViewListener.init();

    // Output a message when the plugin starts in 'trace' mode.
    Tracer.trace(null,"started", PLUGIN_IDENTIFIER);
  }

  /**
   * Starts the plugin's UI-based features once the UI has started.
   */
  protected void startupInBackground() {
    // Add the AutoTestCaseUpdater as a workspace resource change 
    // listener so the AutoTestCaseUpdater can respond to resource 
    // changes (such as opening and saving) as appropriate.
    ResourcesPlugin.getWorkspace().addResourceChangeListener(AutoTestCaseUpdater.getInstance());
  }

  /** Installs a custom security manager implementation for the plugin. */
  private void installSecurityManager() {
    // Check the state of the security manager.
    if (System.getSecurityManager() == null) {
      // Install the CodeProJUnit-specific security manager implementation.
      System.setSecurityManager(
        new CodeProJUnitSecurityManager()
      );
    }
  }

  /** Stops the plugin. */
  @Override
  public void stop(
    BundleContext context
  ) throws Exception {
    // Remove the AutoTestCaseUpdater as a resource change listener on the workspace.
    ResourcesPlugin.getWorkspace().removeResourceChangeListener(AutoTestCaseUpdater.getInstance());

    // Notify super impl to execute 'super' stop logic.
    super.stop(context);
  }
}
