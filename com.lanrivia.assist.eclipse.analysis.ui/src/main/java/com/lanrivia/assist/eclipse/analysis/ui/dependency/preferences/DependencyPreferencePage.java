/*
 * A workbench preference page that fills its widgets from the DependencyPreferencesImpl singleton
 * when createContents runs. performOk writes the widget values back through that singleton's
 * setters. performDefaults resets only the widgets, taking default values from the plugin's
 * preference store, so nothing is stored until OK. Because the widget fields are created in
 * createContents, performDefaults and performOk need it to have run first. The Manhattan check box
 * stands for the connection style, which is saved as one of two style constants.
 */
package com.lanrivia.assist.eclipse.analysis.ui.dependency.preferences;

import com.lanrivia.assist.eclipse.analysis.dependency.util.DependencyPreferences;
import com.lanrivia.assist.eclipse.analysis.ui.CodeProAnalysisUIPlugin;
import com.lanrivia.assist.eclipse.analysis.ui.IAnalysisUIHelpContextIds;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.util.DependencyPreferencesImpl;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The dependency preference page: the colors and connection style of the dependency view, and
 * what the HTML export of an analysis holds, kept by DependencyPreferencesImpl.
 */
public class DependencyPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
	/**
	 * These selectors hold only RGB values; the preferences keep the colors until performOk passes
	 * these values to their setters.
	 */
	private ColorSelector backgroundColor;
	private ColorSelector internalColor;
	private ColorSelector externalColor;
	private ColorSelector sccColor;
	private Button manhattan;
	private Button writeProjects;
	private Button writePackages;
	private Button writeTypes;
	private Button writeExplanations;
	private Button includeGraphs;
	private Button includeExternalNodes;

	/**
	 * Nothing to prepare here; the current values are read in createContents.
	 */
	public void init(IWorkbench workbench)
	{
	}

	protected Control createContents(Composite parent)
	{
		DependencyPreferencesImpl preferences = DependencyPreferencesImpl.getInstance();
		Composite composite = new Composite(parent, SWT.NONE);
		// One column, so the view group and the export group stack vertically.
		composite.setLayout(new GridLayout(1, false));

		// Two columns: each color row puts its label on the left and its selector on the right,
		// while the check box spans both.
		Group view = group(composite, "Dependency view", 2);
		backgroundColor = colorSelector(view, "&Background color:");
		backgroundColor.setColorValue(preferences.getBackgroundColor().getRGB());
		internalColor = colorSelector(view, "&Internal node color:");
		internalColor.setColorValue(preferences.getInternalColor().getRGB());
		externalColor = colorSelector(view, "E&xternal node color:");
		externalColor.setColorValue(preferences.getExternalColor().getRGB());
		sccColor = colorSelector(view, "&Cycle color:");
		sccColor.setColorValue(preferences.getSCCColor().getRGB());
		// The box is checked only when the stored style equals the Manhattan constant; any other
		// stored style shows as unchecked.
		manhattan = checkbox(view, "&Manhattan connections", preferences.getConnectionStyle() == DependencyPreferences.CONNECTION_STYLE_MANHATTAN);

		// One column, so each export check box gets a row of its own.
		Group export = group(composite, "HTML export", 1);
		writeProjects = checkbox(export, "Write &projects", preferences.getWriteProjects());
		writePackages = checkbox(export, "Write p&ackages", preferences.getWritePackages());
		writeTypes = checkbox(export, "Write &types", preferences.getWriteTypes());
		writeExplanations = checkbox(export, "Write &explanations", preferences.getWriteExplanations());
		includeGraphs = checkbox(export, "Include &graphs", preferences.getIncludeGraphs());
		includeExternalNodes = checkbox(export, "Include exter&nal nodes", preferences.getIncludeExternalNodes());

		HelpUtilities.setHelp(composite, IAnalysisUIHelpContextIds.DEPENDENCY_PREFERENCE_PAGE);
		return composite;
	}

	private static Group group(Composite parent, String text, int columns)
	{
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		group.setLayout(new GridLayout(columns, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return group;
	}

	private static ColorSelector colorSelector(Composite parent, String text)
	{
		// The label is created before the selector so it takes the left cell of the row.
		new Label(parent, SWT.NONE).setText(text);
		return new ColorSelector(parent);
	}

	private static Button checkbox(Composite parent, String text, boolean selected)
	{
		Button button = new Button(parent, SWT.CHECK);
		button.setText(text);
		button.setSelection(selected);
		GridData data = new GridData();
		// The span is read from the parent's GridLayout, giving 2 in the view group and 1 in the
		// export group, so each check box fills a full row. The parent must use a GridLayout, or
		// the cast fails.
		data.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
		button.setLayoutData(data);
		return button;
	}

	protected void performDefaults()
	{
		// Defaults come from the plugin's store under the keys that DependencyPreferencesImpl
		// defines; only the widgets change here, and the stored values stay until performOk.
		IPreferenceStore store = CodeProAnalysisUIPlugin.getDefault().getPreferenceStore();
		backgroundColor.setColorValue(PreferenceConverter.getDefaultColor(store, DependencyPreferencesImpl.BACKGROUND_COLOR));
		internalColor.setColorValue(PreferenceConverter.getDefaultColor(store, DependencyPreferencesImpl.INTERNAL_COLOR));
		externalColor.setColorValue(PreferenceConverter.getDefaultColor(store, DependencyPreferencesImpl.EXTERNAL_COLOR));
		sccColor.setColorValue(PreferenceConverter.getDefaultColor(store, DependencyPreferencesImpl.SCC_COLOR));
		manhattan.setSelection(store.getDefaultInt(DependencyPreferencesImpl.CONNECTION_STYLE) == DependencyPreferences.CONNECTION_STYLE_MANHATTAN);
		writeProjects.setSelection(store.getDefaultBoolean(DependencyPreferencesImpl.WRITE_PROJECTS));
		writePackages.setSelection(store.getDefaultBoolean(DependencyPreferencesImpl.WRITE_PACKAGES));
		writeTypes.setSelection(store.getDefaultBoolean(DependencyPreferencesImpl.WRITE_TYPES));
		writeExplanations.setSelection(store.getDefaultBoolean(DependencyPreferencesImpl.WRITE_EXPLANATIONS));
		includeGraphs.setSelection(store.getDefaultBoolean(DependencyPreferencesImpl.INCLUDE_GRAPHS));
		includeExternalNodes.setSelection(store.getDefaultBoolean(DependencyPreferencesImpl.INCLUDE_EXTERNAL_NODES));
		// The base page is called last, after every widget already shows its default.
		super.performDefaults();
	}

	public boolean performOk()
	{
		DependencyPreferencesImpl preferences = DependencyPreferencesImpl.getInstance();
		// Each setter takes the widget's current value, whether or not the user changed it.
		preferences.setWriteProjects(writeProjects.getSelection());
		preferences.setWritePackages(writePackages.getSelection());
		preferences.setWriteTypes(writeTypes.getSelection());
		preferences.setWriteExplanations(writeExplanations.getSelection());
		preferences.setIncludeGraphs(includeGraphs.getSelection());
		preferences.setIncludeExternalNodes(includeExternalNodes.getSelection());
		preferences.setBackgroundColor(backgroundColor.getColorValue());
		preferences.setInternalColor(internalColor.getColorValue());
		preferences.setExternalColor(externalColor.getColorValue());
		preferences.setSCCColor(sccColor.getColorValue());
		// An unchecked box always saves the straight-line style, so a stored style that is neither
		// constant is replaced by straight line once OK is pressed.
		preferences.setConnectionStyle(manhattan.getSelection() ? DependencyPreferences.CONNECTION_STYLE_MANHATTAN
			: DependencyPreferences.CONNECTION_STYLE_STRAIGHT_LINE);
		// OK is always accepted, so the page closes.
		return true;
	}
}
