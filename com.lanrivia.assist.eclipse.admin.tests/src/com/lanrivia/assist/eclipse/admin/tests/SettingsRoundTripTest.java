package com.lanrivia.assist.eclipse.admin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.CodePro;
import com.lanrivia.assist.eclipse.admin.PluginSettings;
import com.lanrivia.assist.eclipse.admin.SettingsGroup;
import com.lanrivia.assist.eclipse.admin.SettingsManager;
import com.lanrivia.jlib.xml.XMLDocument;

import java.io.File;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.Test;

public class SettingsRoundTripTest
{
	@Test
	public void exportThenImportRestoresAChangedPreference() throws Exception
	{
		// The main plug-in is started, as the first use of its class starts it.
		assertNotNull(CodePro.getDefault());
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.lanrivia.assist.eclipse");
		prefs.put("comm.port.test", "exported");
		prefs.flush();

		// The settings of the main plug-in, as its contribution to the settings point declares them.
		PluginSettings plugin = SettingsManager.getRoot().getPluginSettings("com.lanrivia.assist.eclipse");
		SettingsGroup group = new SettingsGroup();
		group.add(plugin);
		File file = File.createTempFile("settings", ".xml");
		try {
			assertTrue(group.saveValues(file).isOK());

			prefs.put("comm.port.test", "changed");
			prefs.flush();

			XMLDocument doc = XMLDocument.fromFile(file);
			assertTrue(group.loadValues(doc.getPrimaryElement()).isOK());
			assertEquals("exported", InstanceScope.INSTANCE.getNode("com.lanrivia.assist.eclipse").get("comm.port.test", null));
		} finally {
			file.delete();
		}
	}
}
