/*
 * Shows two groups of checkboxes that let the user choose, for each kind of type and member, which
 * access levels get generated tests, plus a few ignore options. The constructor fetches the shared
 * TestGenerationPreferences object. createContents then builds the widgets through
 * createTypesGroup and createMethodsGroup, each of which reads a visibility bit mask from the
 * preferences and ticks one checkbox per set bit. performOk reverses that, folding each row of
 * three checkboxes back into a mask with composeVisibilities and writing it along with the three
 * flag options. performDefaults only changes widget state, and both it and performOk need
 * createContents to have built the buttons first.
 */
package com.lanrivia.assist.eclipse.junit.ui.preferences;

import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferenceNames;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import java.lang.reflect.Modifier;

import org.eclipse.jface.dialogs.Dialog;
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
 * Standard JFace preference page for selecting the types and members for which JUnit test code is generated.
 * 
 */
public class JUnitTargetsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage, TestGenerationPreferenceNames
{
    /** Visibility bit used for package (default) access. */
    private static final int PACKAGE_VISIBILITY = 8;

    /**
     * Shared preference object, read when the widgets are built and written only in performOk;
     * until then the checkboxes are the only place the user's edits live.
     */
    private TestGenerationPreferences preferences;
    
    /**
     * Each trio of checkboxes below is one grid row and one bit mask in the preferences: the
     * public box maps to Modifier.PUBLIC (1), protected to Modifier.PROTECTED (4) and package to
     * PACKAGE_VISIBILITY (8).
     */
    private Button includePublicInterfaces;
    private Button includeProtectedInterfaces;
    private Button includePackageInterfaces;
    
    private Button includePublicAbstractClasses;
    private Button includeProtectedAbstractClasses;
    private Button includePackageAbstractClasses;
    
    private Button includePublicConcreteClasses;
    private Button includeProtectedConcreteClasses;
    private Button includePackageConcreteClasses;
    
    private Button includePublicStaticMethods;
    private Button includeProtectedStaticMethods;
    private Button includePackageStaticMethods;
    
    private Button includePublicConstructors;
    private Button includeProtectedConstructors;
    private Button includePackageConstructors;
    
    private Button includePublicInstanceMethods;
    private Button includeProtectedInstanceMethods;
    private Button includePackageInstanceMethods;
    
    /**
     * Plain boolean options shown under the method rows and saved directly as their selection
     * state, independent of the visibility masks.
     */
    private Button ignoreEmptyMethod;
    private Button ignoreConstantReturn;
    
    /**
     * Boolean option shown at the foot of the types group and saved as its selection state.
     */
    private Button ignoreTestCases;
    
    public JUnitTargetsPreferencePage ()
    {
        setDescription("Select the types and members for which test code will be generated.");
        
        // Get the stored preferences for modification
        preferences = TestGenerationPreferences.getDefault();
    }

    /**
     * Nothing to prepare from the workbench, because the preferences object is already obtained in
     * the constructor.
     */
    public void init (IWorkbench workbench)
    {
    }

    /**
     * Builds the page body as a single-column grid with the types group above the methods group;
     * the zero margins let the groups line up with the page edges.
     */
    protected Control createContents (Composite parent)
    {
        Composite contents = new Composite(parent, SWT.NONE);
        contents.setFont(parent.getFont());
        
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        contents.setLayout(layout);
        
        createTypesGroup(contents);
        createMethodsGroup(contents);
        
        // Applied after both groups exist so that every child, including each checkbox, picks up
        // the dialog font.
        Dialog.applyDialogFont(contents);
        
        // Associates the given context help ID with the parent composite of this page.
        HelpUtilities.setHelp(
            parent,
            "com.lanrivia.assist.eclipse.junit_targets_preference_page_context");
        
        return contents;
    }
    
    /**
     * Lays out a four-column grid in which each row is a label followed by public, protected and
     * package checkboxes, so the widgets must be created in exactly that order for the columns to
     * line up. Each checkbox starts ticked when its bit is set in the stored mask. For example, an
     * interface mask of 9 (1 | 8) ticks public and package and leaves protected clear.
     */
    private void createTypesGroup (Composite parent)
    {
        Group group = new Group(parent, SWT.NONE);
        group.setText("Target Types");
        group.setFont(parent.getFont());
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setLayout(new GridLayout(4, false));
        
        // Get the stored preferences
        int interfaceVisibilities = preferences.getVisibilitiesOfInterfaces();
        int abstractClassVisibilities = preferences.getVisibilitiesOfAbstractClasses();
        int concreteClassVisibilities = preferences.getVisibilitiesOfConcreteClasses();
        
        Label label = new Label(group, SWT.NONE);
        label.setText("Interfaces:");
        label.setLayoutData(new GridData());
        
        includePublicInterfaces = new Button(group, SWT.CHECK);
        includePublicInterfaces.setText("public");
        // A non-zero AND result means the bit is set; the bits tested are all positive, so testing
        // > 0 here is the same as testing != 0.
        includePublicInterfaces.setSelection((interfaceVisibilities & Modifier.PUBLIC) > 0);
        includePublicInterfaces.setLayoutData(new GridData());
        
        includeProtectedInterfaces = new Button(group, SWT.CHECK);
        includeProtectedInterfaces.setText("protected");
        includeProtectedInterfaces.setSelection((interfaceVisibilities & Modifier.PROTECTED) > 0);
        includeProtectedInterfaces.setLayoutData(new GridData());
        
        includePackageInterfaces = new Button(group, SWT.CHECK);
        includePackageInterfaces.setText("package");
        includePackageInterfaces.setSelection((interfaceVisibilities & PACKAGE_VISIBILITY) > 0);
        includePackageInterfaces.setLayoutData(new GridData());
        
        label = new Label(group, SWT.NONE);
        label.setText("Abstract Classes:");
        label.setLayoutData(new GridData());
        
        includePublicAbstractClasses = new Button(group, SWT.CHECK);
        includePublicAbstractClasses.setText("public");
        includePublicAbstractClasses.setSelection((abstractClassVisibilities & Modifier.PUBLIC) > 0);
        includePublicAbstractClasses.setLayoutData(new GridData());
        
        includeProtectedAbstractClasses = new Button(group, SWT.CHECK);
        includeProtectedAbstractClasses.setText("protected");
        includeProtectedAbstractClasses.setSelection((abstractClassVisibilities & Modifier.PROTECTED) > 0);
        includeProtectedAbstractClasses.setLayoutData(new GridData());
        
        includePackageAbstractClasses = new Button(group, SWT.CHECK);
        includePackageAbstractClasses.setText("package");
        includePackageAbstractClasses.setSelection((abstractClassVisibilities & PACKAGE_VISIBILITY) > 0);
        includePackageAbstractClasses.setLayoutData(new GridData());
        
        label = new Label(group, SWT.NONE);
        label.setText("Concrete Classes:");
        label.setLayoutData(new GridData());
        
        includePublicConcreteClasses = new Button(group, SWT.CHECK);
        includePublicConcreteClasses.setText("public");
        includePublicConcreteClasses.setSelection((concreteClassVisibilities & Modifier.PUBLIC) > 0);
        includePublicConcreteClasses.setLayoutData(new GridData());
        
        includeProtectedConcreteClasses = new Button(group, SWT.CHECK);
        includeProtectedConcreteClasses.setText("protected");
        includeProtectedConcreteClasses.setSelection((concreteClassVisibilities & Modifier.PROTECTED) > 0);
        includeProtectedConcreteClasses.setLayoutData(new GridData());
        
        includePackageConcreteClasses = new Button(group, SWT.CHECK);
        includePackageConcreteClasses.setText("package");
        includePackageConcreteClasses.setSelection((concreteClassVisibilities & PACKAGE_VISIBILITY) > 0);
        includePackageConcreteClasses.setLayoutData(new GridData());
        
        // An empty label spanning all four columns gives vertical spacing between the visibility
        // rows and the option checkbox.
        Label separator = new Label(group, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 4;
        separator.setLayoutData(gridData);
        
        // Spans all four columns so that the long checkbox text is not squeezed into the first
        // column.
        ignoreTestCases = new Button(group, SWT.CHECK);
        ignoreTestCases.setText("Ignore test cases without prompting");
        ignoreTestCases.setSelection(preferences.getIgnoreTestCasesWithoutPrompting());
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 4;
        ignoreTestCases.setLayoutData(gridData);
    }
    
    /**
     * Uses the same four-column layout of a label plus three checkboxes as createTypesGroup,
     * filled from the static method, constructor and instance method masks. It is followed by a
     * spacer and two full-width ignore options.
     */
    private void createMethodsGroup (Composite parent)
    {
        Group group = new Group(parent, SWT.NONE);
        group.setText("Target Methods");
        group.setFont(parent.getFont());
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setLayout(new GridLayout(4, false));
        
        // Get the stored preferences
        int staticMethodVisibilities = preferences.getVisibilitiesOfStaticMethods();
        int constructorVisibilities = preferences.getVisibilitiesOfConstructors();
        int instanceMethodClassVisibilities = preferences.getVisibilitiesOfInstanceMethods();
        
        Label label = new Label(group, SWT.NONE);
        label.setText("Static Methods:");
        label.setLayoutData(new GridData());
        
        includePublicStaticMethods = new Button(group, SWT.CHECK);
        includePublicStaticMethods.setText("public");
        includePublicStaticMethods.setSelection((staticMethodVisibilities & Modifier.PUBLIC) > 0);
        includePublicStaticMethods.setLayoutData(new GridData());
        
        includeProtectedStaticMethods = new Button(group, SWT.CHECK);
        includeProtectedStaticMethods.setText("protected");
        includeProtectedStaticMethods.setSelection((staticMethodVisibilities & Modifier.PROTECTED) > 0);
        includeProtectedStaticMethods.setLayoutData(new GridData());
        
        includePackageStaticMethods = new Button(group, SWT.CHECK);
        includePackageStaticMethods.setText("package");
        includePackageStaticMethods.setSelection((staticMethodVisibilities & PACKAGE_VISIBILITY) > 0);
        includePackageStaticMethods.setLayoutData(new GridData());
        
        label = new Label(group, SWT.NONE);
        label.setText("Constructors:");
        label.setLayoutData(new GridData());
        
        includePublicConstructors = new Button(group, SWT.CHECK);
        includePublicConstructors.setText("public");
        includePublicConstructors.setSelection((constructorVisibilities & Modifier.PUBLIC) > 0);
        includePublicConstructors.setLayoutData(new GridData());
        
        includeProtectedConstructors = new Button(group, SWT.CHECK);
        includeProtectedConstructors.setText("protected");
        includeProtectedConstructors.setSelection((constructorVisibilities & Modifier.PROTECTED) > 0);
        includeProtectedConstructors.setLayoutData(new GridData());
        
        includePackageConstructors = new Button(group, SWT.CHECK);
        includePackageConstructors.setText("package");
        includePackageConstructors.setSelection((constructorVisibilities & PACKAGE_VISIBILITY) > 0);
        includePackageConstructors.setLayoutData(new GridData());
        
        label = new Label(group, SWT.NONE);
        label.setText("Instance Methods:");
        label.setLayoutData(new GridData());
        
        includePublicInstanceMethods = new Button(group, SWT.CHECK);
        includePublicInstanceMethods.setText("public");
        includePublicInstanceMethods.setSelection((instanceMethodClassVisibilities & Modifier.PUBLIC) > 0);
        includePublicInstanceMethods.setLayoutData(new GridData());
        
        includeProtectedInstanceMethods = new Button(group, SWT.CHECK);
        includeProtectedInstanceMethods.setText("protected");
        includeProtectedInstanceMethods.setSelection((instanceMethodClassVisibilities & Modifier.PROTECTED) > 0);
        includeProtectedInstanceMethods.setLayoutData(new GridData());
        
        includePackageInstanceMethods = new Button(group, SWT.CHECK);
        includePackageInstanceMethods.setText("package");
        includePackageInstanceMethods.setSelection((instanceMethodClassVisibilities & PACKAGE_VISIBILITY) > 0);
        includePackageInstanceMethods.setLayoutData(new GridData());
        
        Label separator = new Label(group, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 4;
        separator.setLayoutData(gridData);
        
        // The two ignore options read from and write to their own boolean preferences rather than
        // any visibility mask.
        ignoreEmptyMethod = new Button(group, SWT.CHECK);
        ignoreEmptyMethod.setText("Ignore empty methods in classes");
        ignoreEmptyMethod.setSelection(preferences.getIgnoreEmptyMethods());
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 4;
        ignoreEmptyMethod.setLayoutData(gridData);
        
        ignoreConstantReturn = new Button(group, SWT.CHECK);
        ignoreConstantReturn.setText("Ignore methods that only return a constant value");
        ignoreConstantReturn.setSelection(preferences.getIgnoreConstantReturn());
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 4;
        ignoreConstantReturn.setLayoutData(gridData);
    }
    
    /**
     * Writes the state of every widget back: each row becomes a mask via composeVisibilities, and
     * the three option boxes are stored as booleans. It always returns true, since no combination
     * of checkboxes is rejected, so the dialog may close.
     */
    public boolean performOk ()
    {
        // Save the selected visibilities and options
        preferences.setVisibilitiesOfInterfaces(
            composeVisibilities(
                includePublicInterfaces,
                includeProtectedInterfaces,
                includePackageInterfaces));
        preferences.setVisibilitiesOfAbstractClasses(
            composeVisibilities(
                includePublicAbstractClasses,
                includeProtectedAbstractClasses,
                includePackageAbstractClasses));
        preferences.setVisibilitiesOfConcreteClasses(
            composeVisibilities(
                includePublicConcreteClasses,
                includeProtectedConcreteClasses,
                includePackageConcreteClasses));
        preferences.setVisibilitiesOfStaticMethods(
            composeVisibilities(
                includePublicStaticMethods,
                includeProtectedStaticMethods,
                includePackageStaticMethods));
        preferences.setVisibilitiesOfConstructors(
            composeVisibilities(
                includePublicConstructors,
                includeProtectedConstructors,
                includePackageConstructors));
        preferences.setVisibilitiesOfInstanceMethods(
            composeVisibilities(
                includePublicInstanceMethods,
                includeProtectedInstanceMethods,
                includePackageInstanceMethods));
        preferences.setIgnoreEmptyMethods(ignoreEmptyMethod.getSelection());
        preferences.setIgnoreConstantReturn(ignoreConstantReturn.getSelection());
        preferences.setIgnoreTestCasesWithoutPrompting(ignoreTestCases.getSelection());
        return true;
    }
    
    /**
     * Resets the widgets to every visibility ticked, both method ignore options off and the test
     * case option on. Only the checkboxes change, so the stored preferences take these values only
     * if performOk runs afterwards.
     */
    public void performDefaults ()
    {
        includePublicInterfaces.setSelection(true);
        includeProtectedInterfaces.setSelection(true);
        includePackageInterfaces.setSelection(true);
        includePublicAbstractClasses.setSelection(true);
        includeProtectedAbstractClasses.setSelection(true);
        includePackageAbstractClasses.setSelection(true);
        includePublicConcreteClasses.setSelection(true);
        includeProtectedConcreteClasses.setSelection(true);
        includePackageConcreteClasses.setSelection(true);
        includePublicStaticMethods.setSelection(true);
        includeProtectedStaticMethods.setSelection(true);
        includePackageStaticMethods.setSelection(true);
        includePublicConstructors.setSelection(true);
        includeProtectedConstructors.setSelection(true);
        includePackageConstructors.setSelection(true);
        includePublicInstanceMethods.setSelection(true);
        includeProtectedInstanceMethods.setSelection(true);
        includePackageInstanceMethods.setSelection(true);
        ignoreEmptyMethod.setSelection(false);
        ignoreConstantReturn.setSelection(false);
        ignoreTestCases.setSelection(true);
    }
    
    /**
     * The inverse of the bit tests in the group builders: it ORs in the bit for each ticked box.
     * With public and protected ticked and package clear, the result is 1 | 4 = 5. With all three
     * ticked it is 13, and with none ticked it is 0, which performOk stores unchanged.
     */
    private int composeVisibilities (Button publicButton, Button protectedButton, Button packageButton)
    {
        int visibility = 0;
        if (publicButton.getSelection())
            visibility |= Modifier.PUBLIC;
        if (protectedButton.getSelection())
            visibility |= Modifier.PROTECTED;
        if (packageButton.getSelection())
            visibility |= PACKAGE_VISIBILITY;
        return visibility;
    }
}
