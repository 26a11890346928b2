/*
 * Acts as the core bundle's activator and serves static facts about the running IDE, the product
 * build, and the install and workspace locations. start stores the instance in a static field that
 * several static getters reach through getDefault. It then traces product info when debugging,
 * sets the IDE-kind flags, installs default formatting settings and moves known Javadoc
 * preferences. The IDE version is fixed at class load from the resources bundle's version header,
 * and most other values are computed on first call and kept in static fields. Getters that call
 * getDefault need start to have run first.
 */
package com.lanrivia.assist.eclipse.core;

import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.core.util.PreferencesUtilities;
import com.lanrivia.common.core.IProduct;
import com.lanrivia.common.core.PlatformInfo;
import com.lanrivia.common.core.Products;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;
import com.lanrivia.eclipse.util.PluginUtilities;
import com.lanrivia.eclipse.util.URLUtilities;
import com.lanrivia.jlib.util.FormattingProperties;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * This is the core plugin. It provides information about the product,
 * the running IDE and the install location.
 */
public class CodeProCorePlugin extends Plugin {

	public static final String CORE_PLUGIN_ID = "com.lanrivia.assist.eclipse.core";
	public static final String MAIN_PLUGIN_ID = "com.lanrivia.assist.eclipse";
	public static final String ADVISOR_PLUGIN_ID = "com.lanrivia.assist.eclipse.analysis";
	public static final String AGILITY_PLUGIN_ID = "com.lanrivia.assist.eclipse.ui";
	public static final String BUILD_PLUGIN_ID = "com.lanrivia.assist.eclipse.ant";

	private static final String JAVADOC_PREF_COPIED = "core.javadoc.pref.copy";

	private static final String JAR_FILE_NAME = "CodeProCore.jar";
	private static final String ECLIPSE_IDE_IDENTIFIER = "org.eclipse.ui";
	private static final String UNKNOWN_IDE_NAME = "Unknown IDE";

	public static final int IDE_VERSION_ECLIPSE_10 = 0;
	public static final int IDE_VERSION_ECLIPSE_20 = 1;
	public static final int IDE_VERSION_ECLIPSE_21 = 2;
	public static final int IDE_VERSION_ECLIPSE_30 = 3;
	public static final int IDE_VERSION_ECLIPSE_31 = 4;
	public static final int IDE_VERSION_ECLIPSE_32 = 5;
	public static final int IDE_VERSION_ECLIPSE_33 = 6;
	public static final int IDE_VERSION_ECLIPSE_34 = 7;
	public static final int IDE_VERSION_ECLIPSE_35 = 8;
	public static final int IDE_VERSION_ECLIPSE_36 = 9;
	
	/**
	 * Names the newest release the table covers; getProductFullVersion reports its text as the
	 * build target.
	 */
	public static final int IDE_VERSION_EXPECTED = IDE_VERSION_ECLIPSE_36;
	public static final int IDE_VERSION_ACTUAL;

	static {
		// Determine actual Eclipse version
		PluginVersionIdentifier vid = new PluginVersionIdentifier((String) ResourcesPlugin.getPlugin().getBundle().getHeaders().
			get(Constants.BUNDLE_VERSION));
		int version;
		// Only major and minor are read. Any major below 2 gives the 1.x value. For a major of 3
		// or more, the minor alone picks the value: 3.4.2 yields IDE_VERSION_ECLIPSE_34 (7), and
		// any minor of 6 or more yields the 3.6 value.
		if (vid.getMajorComponent() < 2) {
			version = IDE_VERSION_ECLIPSE_10;
		} else if (vid.getMajorComponent() == 2) {
			if (vid.getMinorComponent() == 0)
				version = IDE_VERSION_ECLIPSE_20;
			else
				version = IDE_VERSION_ECLIPSE_21;
		} else {
			if (vid.getMinorComponent() == 0)
				version = IDE_VERSION_ECLIPSE_30;
			else if (vid.getMinorComponent() == 1)
				version = IDE_VERSION_ECLIPSE_31;
			else if (vid.getMinorComponent() == 2)
				version = IDE_VERSION_ECLIPSE_32;
			else if (vid.getMinorComponent() == 3)
				version = IDE_VERSION_ECLIPSE_33;
			else if (vid.getMinorComponent() == 4)
				version = IDE_VERSION_ECLIPSE_34;
			else if (vid.getMinorComponent() == 5)
				version = IDE_VERSION_ECLIPSE_35;
			else
				version = IDE_VERSION_ECLIPSE_36;
		}
		IDE_VERSION_ACTUAL = version;
	}

	/**
	 * Indexed by the IDE_VERSION_ constants, so its ten entries must keep the order of values 0 to
	 * 9.
	 */
	public static final String[] IDE_VERSIONS_TEXT = new String[] {
			"Eclipse 1.x or WSAD 4.x", "Eclipse 2.0 or WSAD 5.0", "Eclipse 2.1 or WSAD 5.1", "Eclipse 3.0", "Eclipse 3.1", "Eclipse 3.2", "Eclipse 3.3", "Eclipse 3.4" , "Eclipse 3.5", "Eclipse 3.6" };

	/**
	 * Set in start and null until then, so getters that go through getDefault throw before the
	 * bundle starts.
	 */
	private static CodeProCorePlugin _plugin;
	private static File _installDir;
	private static URL _installUrl;
	private static String _buildVersion;
	private static String _buildDate;
	private static String _ideIdentifier;
	private static String _ideShortName;
	/**
	 * Both flags are assigned only in start and read false before it.
	 */
	private static boolean _isEclipse;
	private static boolean _isWSSD;
	private static JavadocPreferences _javadocpref = null;

	/**
	 * Answers the id of the running product, falling back to the plain Eclipse identifier when no
	 * product runs. The result is cached after the first call.
	 */
	public static String getIDEIdentifier() {
		// The catch-all turns a missing product or a failing call into the plain identifier.
		// Because that fallback is also stored, the product is queried at most once.
		if (_ideIdentifier == null) {
			try {
				_ideIdentifier = Platform.getProduct().getId();
			} catch (Exception e) {}
			if (_ideIdentifier == null)
				_ideIdentifier = ECLIPSE_IDE_IDENTIFIER;
		}
		return _ideIdentifier;
	}

	public static int getIDEVersionIDActual() {
		return IDE_VERSION_ACTUAL;
	}

	public static String getIDEVersionTextExpected() {
		return IDE_VERSIONS_TEXT[IDE_VERSION_EXPECTED];
	}

	public static String getIDEVersionTextActual() {
		return IDE_VERSIONS_TEXT[IDE_VERSION_ACTUAL];
	}

	public static String getIDEShortName() {
		// Builds an initials-style name. For example, "Foo Studio Developer for Java" is cut at "
		// for " to "Foo Studio Developer" and then gives "FSD"; a one-word name is kept whole.
		if (_ideShortName == null) {
			try {
				if (getIDEIdentifier().equals(ECLIPSE_IDE_IDENTIFIER))
					_ideShortName = "Eclipse";
				else {
					String fullName = PlatformInfo.getIDEName();
					if (fullName.equals(UNKNOWN_IDE_NAME))
						_ideShortName = UNKNOWN_IDE_NAME;
					else {
						//
						// First start by stripping out "IBM " and " for ..."
						//
						if (fullName.startsWith("IBM "))
							fullName = fullName.substring(4);
						int i = fullName.indexOf(" for ");
						// Testing i > 0 rather than i >= 0 leaves a name that begins with " for "
						// uncut.
						if (i > 0)
							fullName = fullName.substring(0, i);
						//
						// initialize first character.
						//
						i = fullName.indexOf(' ');
						if (i != -1) {
							StringBuffer buf = new StringBuffer(10);
							buf.append(fullName.charAt(0));
							//
							// append the first character of each following word.
							//
							while (i > -1) {
								// Steps past the space to the next word's first letter. A name
								// ending in a space makes charAt throw, and the catch then falls
								// back to the full IDE name.
								i++;
								buf.append(fullName.charAt(i));
								i = fullName.indexOf(' ', i);
							}
							_ideShortName = buf.toString();
						} else
							_ideShortName = fullName;
					}
				}
			} catch (Exception e) {
				_ideShortName = PlatformInfo.getIDEName();
			}
		}
		return _ideShortName;
	}

	public static File getIDELogFile() {
		return new File(getMetadataDirPath(), ".log");
	}

	public static String getMetadataDirPath() {
		return getMetadataDir().getPath();
	}

	public static File getMetadataDir() {
		// The state location is <workspace>/.metadata/.plugins/<plugin id>, so two parents lead to
		// the .metadata folder that holds the log.
		return getDefault().getStateLocation().toFile().getParentFile().getParentFile();
	}

	public static File getEclipseRootDir() throws Exception {
		URL url = Platform.getBundle("org.eclipse.core.runtime").getEntry("/");
		url = URLUtilities.toFileURL(url);
		// Path reads a file URL path such as "/C:/eclipse/plugins/org.eclipse.core.runtime/" or
		// "/opt/eclipse/plugins/...". Going up two parents then moves from the plugin folder to
		// plugins and then to the install root.
		return new Path(url.getPath()).toFile().getParentFile().getParentFile();
	}

	public static boolean isEclipse() {
		return _isEclipse;
	}

	public static boolean isEclipse30Base() {
		// True only for 3.0 through 3.4; the 1.x, 2.x, 3.5 and 3.6 values give false.
		if (getIDEVersionIDActual() == IDE_VERSION_ECLIPSE_30 || getIDEVersionIDActual() == IDE_VERSION_ECLIPSE_31 || getIDEVersionIDActual() == IDE_VERSION_ECLIPSE_32
		  || getIDEVersionIDActual() == IDE_VERSION_ECLIPSE_33 || getIDEVersionIDActual() == IDE_VERSION_ECLIPSE_34)
			return true;
		return false;
	}

	public static boolean isWSSD() {
		return _isWSSD;
	}

	public static String getProductIdentifier() {
		return MAIN_PLUGIN_ID;
	}

	public static String getProductGenericName() {
		return "CodePro";
	}

	public static String getProductVersionString() {
		if (_buildVersion == null) {
			_buildVersion = PluginUtilities.getVersion(CORE_PLUGIN_ID).toString();
		}
		return _buildVersion;
	}

	public static String getProductGenericNameAndVersion() {
		return new StringBuffer()
			.append(getProductGenericName())
			.append(" version ")
			.append(getProductFullVersion())
			.toString();
	}

	public static String getProductFullVersion() {
		return new StringBuffer()
			.append(getProductVersionString())
			.append(" compiled on ")
			.append(getProductBuildDateString())
			.append(" for ")
			.append(getIDEVersionTextExpected())
			.toString();
	}

	public static String getProductBuildDateString() {
		if (_buildDate == null) {
			try {
				// The date is the jar's last-modified time as year.month.day. A missing jar and a
				// failing lookup give two different fallback texts.
				File jarFile = new File(getInstallDir(), JAR_FILE_NAME);
				if (jarFile.exists())
					_buildDate = new SimpleDateFormat("yyyy.MM.dd").format(new Date(jarFile.lastModified()));
				else
					_buildDate = "unknown date";
			} catch (Exception e) {
				_buildDate = "date not known";
			}
		}
		return _buildDate;
	}

	public static String getProductCopyright() {
		return new StringBuffer()
			.append("© 2001, ")
			.append(getCurrentYear())
			.append(" Example Labs")
			.toString();
	}

	public static int getCurrentYear() {
		return new GregorianCalendar().get(GregorianCalendar.YEAR);
	}

	public static String getMainStateDirPath() {
		// Appending ".." and the main plugin id points at the main plugin's state folder next to
		// this plugin's own.
		return getDefault().getStateLocation().append("..").append(MAIN_PLUGIN_ID).toFile().getPath();
	}

	public static URL getInstallUrl() throws Exception {
		if (_installUrl == null) {
			URL url = getDefault().getBundle().getEntry(JAR_FILE_NAME);
			url = URLUtilities.toFileURL(url);
			String spec = url.toExternalForm();
			// Cutting the jar name off the end of the URL string leaves the folder URL with its
			// trailing slash, so file:/opt/ide/plugins/core/CodeProCore.jar becomes
			// file:/opt/ide/plugins/core/.
			_installUrl = new URL(spec.substring(0, spec.length() - JAR_FILE_NAME.length()));
		}
		return _installUrl;
	}

	public static File getInstallDir() throws Exception {
		if (_installDir == null) {
			URL url = getDefault().getBundle().getEntry(JAR_FILE_NAME);
			url = URLUtilities.toFileURL(url);
			_installDir = new Path(url.getFile()).toFile().getParentFile();
		}
		return _installDir;
	}

	public static CodeProCorePlugin getDefault() {
		return _plugin;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Stored before the init steps because they reach the instance through getDefault. For
		// example, initLog's build date reads the install folder.
		_plugin = this;
		// initLog sits outside the try, so an exception there leaves start.
		initLog();
		// Failures in the later steps are only logged, and the bundle still starts with whatever
		// flags were already set.
		try {
			initIsEclipse();
			// Must follow initIsEclipse, since its flag is the negation of _isEclipse.
			initIsWSSD();
			initDefaultFormattingProperties();
			PreferencesUtilities.movePreferencesOnce(MAIN_PLUGIN_ID, getDefault(), JAVADOC_PREF_COPIED, JavadocPreferences.getKnownPreferences());
			Tracer.trace(null, "started", CORE_PLUGIN_ID);
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	private void initLog() {
		if (Tracer.isDebugging()) {
			//Print the product info into a string and trace it
			StringWriter stringWriter = new StringWriter();
			PrintWriter writer = new PrintWriter(stringWriter);
			printProductInfo(writer);
			Tracer.trace(null, stringWriter.toString());
		}
	}

	private void initIsEclipse() {		
		try {
			// The flag starts true and is cleared when a link file name begins with a fixed vendor
			// prefix. It is also cleared when any step throws, such as an unresolvable root folder
			// or a links listing that returns null.
			_isEclipse = true;
			File linksDir = new File(getEclipseRootDir(), "links");
			if (linksDir.exists()) {
				String[] names = linksDir.list();
				for (int i = 0; i < names.length; i++) {
					String each = names[i];
					if (each.startsWith("com.ibm.")) {
						_isEclipse = false;
						break;
					}
				}
			}
		} catch (Exception e) {
			_isEclipse = false;
		}
	}

	private void initIsWSSD() {
		try {
			_isWSSD = !_isEclipse;
		} catch (Exception e) {
			_isWSSD = false;
		}
	}

	private void initDefaultFormattingProperties() {
		// Replaces the shared FormattingProperties instance with one using tabs, four spaces per
		// tab, aligned closing braces and a blank line after the Javadoc description.
		FormattingProperties.setInstance(new FormattingProperties() {
			public boolean getUseTabCharacter() {
				return true;
			}
			public int getSpacesPerTab() {
				return 4;
			}
			public boolean getAlignClosingBrace() {
				return true;
			}
			public boolean getJavadocBlankLineAfterDescription() {
				return true;
			}
		});
	}

	public void stop(BundleContext context) throws Exception {
		// Preferences are saved while the bundle is still active, before the superclass stops it.
		savePluginPreferences();
		super.stop(context);
	}

	public static void printProductInfo(PrintWriter writer) {
		writer.print(PlatformInfo.getIDEName());
		writer.print(" [");
		writer.print(getIDEIdentifier());
		writer.print("] version ");
		writer.println(PlatformInfo.getIDEVersionString());
		writer.println(getProductGenericNameAndVersion());
	     
		// Lists each registered product on its own indented line as name - mode.
		IProduct[] products = Products.getAllProducts();
		for (int i = 0; i < products.length; i++) {
			IProduct eachProduct = products[i];
	     
			writer.print("  ");
			writer.print(eachProduct.getName());
			writer.print(" - ");
			writer.print(eachProduct.getModeName());
			writer.println();
		}
	}
	  
	public JavadocPreferences getJavaDocPreferences() {
		// Created on first call over this plugin's preferences and kept in a static field.
		if(_javadocpref == null)
			_javadocpref = new JavadocPreferences(getPluginPreferences());
		return _javadocpref;
	}

	public static String getWorkspacePath() {
		return getWorkspaceDir().getPath();
	}

	public static File getWorkspaceDir() {
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
	}
}
