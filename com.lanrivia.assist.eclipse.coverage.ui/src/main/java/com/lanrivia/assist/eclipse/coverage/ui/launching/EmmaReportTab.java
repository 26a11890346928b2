/*
 * Provides a launch configuration tab with three matching groups of controls, one each for HTML,
 * text and XML coverage reports. Each group has a generate check box, an output file field and an
 * open check box. createControl builds the widgets, initializeFrom fills them from nine
 * configuration attributes, and performApply writes those nine attributes back; setDefaults seeds
 * the same nine. Each group's generate box enables or disables that group's file field and open
 * box, both when loading and through its selection listener, and every widget change asks the
 * launch dialog to update. createControl must run before initializeFrom or performApply, because
 * until then the widget fields are null.
 */
package com.lanrivia.assist.eclipse.coverage.ui.launching;

import com.lanrivia.assist.eclipse.coverage.launching.EmmaLaunchConfigurationConstants;
import com.lanrivia.assist.eclipse.coverage.ui.CodeProCoverageUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Implements the constants interface only so that the ATTR_EMMA_* attribute keys can be used
 * without qualification.
 */
public class EmmaReportTab extends AbstractLaunchConfigurationTab implements EmmaLaunchConfigurationConstants {
    
    /**
     * HTML group widgets, null until createControl runs; they are package-private so the static
     * listener classes below can read them through their tab reference.
     */
    Button generateHTMLReport;
    Text htmlReportFile;
    Button openHTMLReport;
    
    /**
     * Text group widgets, following the same pattern as the HTML group.
     */
    Button generateTextReport;
    Text textReportFile;
    Button openTextReport;
    
    /**
     * XML group widgets, following the same pattern as the HTML group.
     */
    Button generateXMLReport;
    Text xmlReportFile;
    Button openXMLReport;
  
    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
     */
    public String getName() {
        return "Reports"; //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#getImage()
     */
    public Image getImage() {
        return CodeProCoverageUIPlugin.getReportTabImage();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // Every child spans both columns of this two-column grid, so in effect the widgets stack
        // vertically in creation order.
        Composite contents = new Composite(parent, SWT.NONE);
        contents.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        contents.setLayout(layout);
        
        GridData data;
        
        generateHTMLReport = new Button(contents, SWT.CHECK);
        generateHTMLReport.setText("Generate an HTML report"); //$NON-NLS-1$
        data = new GridData();
        data.horizontalSpan = 2;
        generateHTMLReport.setLayoutData(data);
        // Toggling this box enables or disables the file field and open box below it, through
        // GenerateHtmlReportListener.
        generateHTMLReport.addSelectionListener(new GenerateHtmlReportListener(this));
        
        htmlReportFile = new Text(contents, SWT.SINGLE | SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        // The 20-pixel indent nests the file field visually under its generate check box; the open
        // box uses the same indent.
        data.horizontalIndent = 20;
        data.horizontalSpan = 2;
        htmlReportFile.setLayoutData(data);
        // Every keystroke asks the enclosing launch dialog to update, so its apply state reflects
        // the edited path.
        htmlReportFile.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent evt) {
                updateLaunchConfigurationDialog(); 
            }
        });
        
        openHTMLReport = new Button(contents, SWT.CHECK);
        openHTMLReport.setText("Open the HTML report"); //$NON-NLS-1$
        data = new GridData();
        data.horizontalIndent = 20;
        data.horizontalSpan = 2;
        openHTMLReport.setLayoutData(data);
        openHTMLReport.addSelectionListener(new OpenHtmlReportListener(this));
        
        // A separator between report groups; heightHint 20 adds vertical space and
        // VERTICAL_ALIGN_CENTER keeps the line in the middle of that space.
        Label label = new Label(contents, SWT.SEPARATOR | SWT.HORIZONTAL);
        data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
        data.heightHint = 20;
        data.horizontalSpan = 2;
        label.setLayoutData(data);
        
        generateTextReport = new Button(contents, SWT.CHECK);
        generateTextReport.setText("Generate a text report"); //$NON-NLS-1$
        data = new GridData();
        data.horizontalSpan = 2;
        generateTextReport.setLayoutData(data);
        generateTextReport.addSelectionListener(new GenerateTextReportListener(this));
        
        textReportFile = new Text(contents, SWT.SINGLE | SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent = 20;
        data.horizontalSpan = 2;
        textReportFile.setLayoutData(data);
        textReportFile.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent evt) {
                updateLaunchConfigurationDialog(); 
            }
        });
        
        openTextReport = new Button(contents, SWT.CHECK);
        openTextReport.setText("Open the text report"); //$NON-NLS-1$
        data = new GridData();
        data.horizontalIndent = 20;
        data.horizontalSpan = 2;
        openTextReport.setLayoutData(data);
        openTextReport.addSelectionListener(new OpenTextReportListener(this));
        
        // The label variable is reused for the second separator, because the first one needs no
        // later reference.
        label = new Label(contents, SWT.SEPARATOR | SWT.HORIZONTAL);
        data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
        data.heightHint = 20;
        data.horizontalSpan = 2;
        label.setLayoutData(data);
        
        generateXMLReport = new Button(contents, SWT.CHECK);
        generateXMLReport.setText("Generate a XML report"); //$NON-NLS-1$
        data = new GridData();
        data.horizontalSpan = 2;
        generateXMLReport.setLayoutData(data);
        generateXMLReport.addSelectionListener(new GenerateXmlReportListener(this));
        
        xmlReportFile = new Text(contents, SWT.SINGLE | SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent = 20;
        data.horizontalSpan = 2;
        xmlReportFile.setLayoutData(data);
        xmlReportFile.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent evt) {
                updateLaunchConfigurationDialog(); 
            }
        });
        
        openXMLReport = new Button(contents, SWT.CHECK);
        openXMLReport.setText("Open the XML report"); //$NON-NLS-1$
        data = new GridData();
        data.horizontalIndent = 20;
        data.horizontalSpan = 2;
        openXMLReport.setLayoutData(data);
        openXMLReport.addSelectionListener(new OpenXmlReportListener(this));
        
        // Registers contents as this tab's control, which getControl then returns to the launch
        // dialog.
        setControl(contents);
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
        // All three reports start off and unopened. The default paths here must match the fallback
        // strings in initializeFrom, so that a configuration missing an attribute shows the same
        // value a fresh one would.
        configuration.setAttribute(ATTR_EMMA_GENERATE_HTML_REPORT, false);
        configuration.setAttribute(ATTR_EMMA_HTML_REPORT_FILE, "coverage/index.html"); //$NON-NLS-1$
        configuration.setAttribute(ATTR_EMMA_OPEN_HTML_REPORT, false);
        configuration.setAttribute(ATTR_EMMA_GENERATE_TEXT_REPORT, false);
        configuration.setAttribute(ATTR_EMMA_TEXT_REPORT_FILE, "coverage.txt"); //$NON-NLS-1$
        configuration.setAttribute(ATTR_EMMA_OPEN_TEXT_REPORT, false);
        configuration.setAttribute(ATTR_EMMA_GENERATE_XML_REPORT, false);
        configuration.setAttribute(ATTR_EMMA_XML_REPORT_FILE, "coverage.xml"); //$NON-NLS-1$
        configuration.setAttribute(ATTR_EMMA_OPEN_XML_REPORT, false);
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
     */
    public void initializeFrom(ILaunchConfiguration configuration) {
        // Each generate flag is read once and reused to enable or disable the dependent widgets,
        // matching what the listener would do after a click. For example, if the HTML generate
        // flag is true and there is no HTML file attribute, the field shows coverage/index.html
        // and both the field and the open box are enabled.
        boolean generateHTML = getAttribute(configuration, ATTR_EMMA_GENERATE_HTML_REPORT, false);
        generateHTMLReport.setSelection(generateHTML);
        htmlReportFile.setText(getAttribute(configuration, ATTR_EMMA_HTML_REPORT_FILE, "coverage/index.html")); //$NON-NLS-1$
        htmlReportFile.setEnabled(generateHTML);
        openHTMLReport.setSelection(getAttribute(configuration, ATTR_EMMA_OPEN_HTML_REPORT, false));
        openHTMLReport.setEnabled(generateHTML);
        
        boolean generateText = getAttribute(configuration, ATTR_EMMA_GENERATE_TEXT_REPORT, false);
        generateTextReport.setSelection(generateText);
        textReportFile.setText(getAttribute(configuration, ATTR_EMMA_TEXT_REPORT_FILE, "coverage.txt")); //$NON-NLS-1$
        textReportFile.setEnabled(generateText);
        openTextReport.setSelection(getAttribute(configuration, ATTR_EMMA_OPEN_TEXT_REPORT, false));
        openTextReport.setEnabled(generateText);
        
        boolean generateXML = getAttribute(configuration, ATTR_EMMA_GENERATE_XML_REPORT, false);
        generateXMLReport.setSelection(generateXML);
        xmlReportFile.setText(getAttribute(configuration, ATTR_EMMA_XML_REPORT_FILE, "coverage.xml")); //$NON-NLS-1$
        xmlReportFile.setEnabled(generateXML);
        openXMLReport.setSelection(getAttribute(configuration, ATTR_EMMA_OPEN_XML_REPORT, false));
        openXMLReport.setEnabled(generateXML);
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        // Every value is written regardless of whether its group is enabled. As a result,
        // unchecking generate still saves the path and open flag, and they come back if generate
        // is checked again.
        configuration.setAttribute(ATTR_EMMA_GENERATE_HTML_REPORT, generateHTMLReport.getSelection());
        configuration.setAttribute(ATTR_EMMA_HTML_REPORT_FILE, htmlReportFile.getText());
        configuration.setAttribute(ATTR_EMMA_OPEN_HTML_REPORT, openHTMLReport.getSelection());
        configuration.setAttribute(ATTR_EMMA_GENERATE_TEXT_REPORT, generateTextReport.getSelection());
        configuration.setAttribute(ATTR_EMMA_TEXT_REPORT_FILE, textReportFile.getText());
        configuration.setAttribute(ATTR_EMMA_OPEN_TEXT_REPORT, openTextReport.getSelection());
        configuration.setAttribute(ATTR_EMMA_GENERATE_XML_REPORT, generateXMLReport.getSelection());
        configuration.setAttribute(ATTR_EMMA_XML_REPORT_FILE, xmlReportFile.getText());
        configuration.setAttribute(ATTR_EMMA_OPEN_XML_REPORT, openXMLReport.getSelection());
    }

    /**
     * Returns defaultValue in two cases: when the attribute is absent, through the configuration's
     * own default, and when the read throws CoreException. This means initializeFrom needs no
     * exception handling of its own.
     */
    private boolean getAttribute(ILaunchConfiguration configuration, String attributeName, boolean defaultValue) {
        try {
            return configuration.getAttribute(attributeName, defaultValue);
        }
        catch (CoreException e) {
            return defaultValue;
        }
    }
    
    /**
     * The String overload, with the same fallback behaviour as the boolean version above.
     */
    private String getAttribute(ILaunchConfiguration configuration, String attributeName, String defaultValue) {
        try {
            return configuration.getAttribute(attributeName, defaultValue);
        }
        catch (CoreException e) {
            return defaultValue;
        }
    }

    /**
     * A static nested listener that holds the tab explicitly. After a click it reads the check
     * box's new state, mirrors it onto the HTML file field and open box, and then notifies the
     * dialog.
     */
    static class GenerateHtmlReportListener extends SelectionAdapter {
        
        final EmmaReportTab reportTab;
        
        GenerateHtmlReportListener(EmmaReportTab tab) {
            this.reportTab = tab;
        }

        public void widgetSelected(SelectionEvent event) {
            boolean enable = reportTab.generateHTMLReport.getSelection();
            reportTab.htmlReportFile.setEnabled(enable);
            reportTab.openHTMLReport.setEnabled(enable);
            reportTab.updateLaunchConfigurationDialog(); 
        }
     
    }

    /**
     * An open box affects no other widget, so this listener only asks the dialog to update.
     */
    static class OpenHtmlReportListener extends SelectionAdapter {
        
        final EmmaReportTab reportTab;
        
        OpenHtmlReportListener(EmmaReportTab tab) {
            this.reportTab = tab;
        }

        public void widgetSelected(SelectionEvent event) {
            reportTab.updateLaunchConfigurationDialog();
        }
    }

    /**
     * Follows the same pattern as GenerateHtmlReportListener, applied to the text group's widgets.
     */
    static class GenerateTextReportListener extends SelectionAdapter {
        
        final EmmaReportTab reportTab;
        
        GenerateTextReportListener(EmmaReportTab tab) {
            this.reportTab = tab;
        }

        public void widgetSelected(SelectionEvent event) {
            boolean enable = reportTab.generateTextReport.getSelection();
            reportTab.textReportFile.setEnabled(enable);
            reportTab.openTextReport.setEnabled(enable);
            reportTab.updateLaunchConfigurationDialog(); 
        }
     
    }

    /**
     * Like the HTML open listener, this only triggers a dialog update.
     */
    static class OpenTextReportListener extends SelectionAdapter {
        
        final EmmaReportTab reportTab;
        
        OpenTextReportListener(EmmaReportTab tab) {
            this.reportTab = tab;
        }

        public void widgetSelected(SelectionEvent event) {
            reportTab.updateLaunchConfigurationDialog();
        }
    }

    /**
     * Follows the same pattern as GenerateHtmlReportListener, applied to the XML group's widgets.
     */
    static class GenerateXmlReportListener extends SelectionAdapter {
        
        final EmmaReportTab reportTab;
        
        GenerateXmlReportListener(EmmaReportTab tab) {
            this.reportTab = tab;
        }

        public void widgetSelected(SelectionEvent event) {
            boolean enable = reportTab.generateXMLReport.getSelection();
            reportTab.xmlReportFile.setEnabled(enable);
            reportTab.openXMLReport.setEnabled(enable);
            reportTab.updateLaunchConfigurationDialog(); 
        }
     
    }

    /**
     * Like the other open listeners, this only triggers a dialog update.
     */
    static class OpenXmlReportListener extends SelectionAdapter {
        
        final EmmaReportTab reportTab;
        
        OpenXmlReportListener(EmmaReportTab tab) {
            this.reportTab = tab;
        }

        public void widgetSelected(SelectionEvent event) {
            reportTab.updateLaunchConfigurationDialog();
        }
    }
}
