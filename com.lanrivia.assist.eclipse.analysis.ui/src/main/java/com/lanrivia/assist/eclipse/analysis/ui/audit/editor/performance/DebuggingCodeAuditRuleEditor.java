/*
 * Builds the settings panel for DebuggingCodeAuditRule: a severity control, a heading label and
 * eight indented check boxes, one per debugging call or stream that may be disallowed. fillEditor
 * copies the rule's eight disallow flags into the boxes, applyChanges writes the boxes back into
 * the rule, and restoreDefaults ticks all eight. The boxes are created only in createEditor, so it
 * has to run before the other three methods, which would otherwise dereference null fields. A rule
 * of any other type still gets the base class handling, but the boxes are neither read into it nor
 * filled from it.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.performance;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.DebuggingCodeAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DebuggingCodeAuditRuleEditor extends BasicAuditRuleEditor {
    /**
     * Each box mirrors the rule property with the matching name, such as disallowSystemOut for
     * get/setDisallowSystemOut; all eight stay null until createEditor builds them.
     */
    private Button disallowRuntimeFreeMemory;
    private Button disallowRuntimeTotalMemory;
    private Button disallowRuntimeTraceInstructions;
    private Button disallowRuntimeTraceMethodCalls;
    private Button disallowSystemErr;
    private Button disallowSystemOut;
    private Button disallowThreadDumpStack;
    private Button disallowThrowablePrintStackTrace;

    public DebuggingCodeAuditRuleEditor() {
        super();
    }
    
    public void createEditor(Composite parent) {
        // A default GridLayout has one column, so the severity control, the label and each box are
        // stacked one per row in creation order.
        GridLayout layout = new GridLayout();
        parent.setLayout(layout);
        createOneColumnSeverityEditor(parent);
        
        Label listLabel = new Label(parent, SWT.NONE);
        listLabel.setText("Disallow references to");
        listLabel.setLayoutData(new GridData());
        
        disallowRuntimeFreeMemory = new Button(parent, SWT.CHECK);
        disallowRuntimeFreeMemory.setText("Runtime.freeMemory");
        // A new GridData is made for every box because SWT layout data must not be shared between
        // controls; the 16 pixel indent sets the boxes in under the "Disallow references to"
        // label.
        GridData checkBoxGD = new GridData();
        checkBoxGD.horizontalIndent = 16;
        disallowRuntimeFreeMemory.setLayoutData(checkBoxGD);

        disallowRuntimeTotalMemory = new Button(parent, SWT.CHECK);
        disallowRuntimeTotalMemory.setText("Runtime.totalMemory");
        checkBoxGD = new GridData();
        checkBoxGD.horizontalIndent = 16;
        disallowRuntimeTotalMemory.setLayoutData(checkBoxGD);

        disallowRuntimeTraceInstructions = new Button(parent, SWT.CHECK);
        disallowRuntimeTraceInstructions.setText("Runtime.traceInstructions");
        checkBoxGD = new GridData();
        checkBoxGD.horizontalIndent = 16;
        disallowRuntimeTraceInstructions.setLayoutData(checkBoxGD);

        disallowRuntimeTraceMethodCalls = new Button(parent, SWT.CHECK);
        disallowRuntimeTraceMethodCalls.setText("Runtime.traceMethodCalls");
        checkBoxGD = new GridData();
        checkBoxGD.horizontalIndent = 16;
        disallowRuntimeTraceMethodCalls.setLayoutData(checkBoxGD);

        disallowSystemErr = new Button(parent, SWT.CHECK);
        disallowSystemErr.setText("System.err");
        checkBoxGD = new GridData();
        checkBoxGD.horizontalIndent = 16;
        disallowSystemErr.setLayoutData(checkBoxGD);

        disallowSystemOut = new Button(parent, SWT.CHECK);
        disallowSystemOut.setText("System.out");
        checkBoxGD = new GridData();
        checkBoxGD.horizontalIndent = 16;
        disallowSystemOut.setLayoutData(checkBoxGD);

        disallowThreadDumpStack = new Button(parent, SWT.CHECK);
        disallowThreadDumpStack.setText("Thread.dumpStack");
        checkBoxGD = new GridData();
        checkBoxGD.horizontalIndent = 16;
        disallowThreadDumpStack.setLayoutData(checkBoxGD);

        disallowThrowablePrintStackTrace = new Button(parent, SWT.CHECK);
        disallowThrowablePrintStackTrace.setText("Throwable.printStackTrace");
        checkBoxGD = new GridData();
        checkBoxGD.horizontalIndent = 16;
        disallowThrowablePrintStackTrace.setLayoutData(checkBoxGD);
    }

    public void fillEditor(AuditRule auditRule) {
        // The base class is called first, so the shared settings are filled for every rule, even
        // one that fails the type check below.
        super.fillEditor(auditRule);
        // The instanceof test is false for null as well as for other rule types, and in both cases
        // the boxes keep whatever state they had before.
        if (auditRule instanceof DebuggingCodeAuditRule) {
            DebuggingCodeAuditRule editingRule = (DebuggingCodeAuditRule) auditRule;
            disallowRuntimeFreeMemory.setSelection(editingRule.getDisallowRuntimeFreeMemory());
            disallowRuntimeTotalMemory.setSelection(editingRule.getDisallowRuntimeTotalMemory());
            disallowRuntimeTraceInstructions.setSelection(editingRule.getDisallowRuntimeTraceInstructions());
            disallowRuntimeTraceMethodCalls.setSelection(editingRule.getDisallowRuntimeTraceMethodCalls());
            disallowSystemErr.setSelection(editingRule.getDisallowSystemErr());
            disallowSystemOut.setSelection(editingRule.getDisallowSystemOut());
            disallowThreadDumpStack.setSelection(editingRule.getDisallowThreadDumpStack());
            disallowThrowablePrintStackTrace.setSelection(editingRule.getDisallowThrowablePrintStackTrace());
        }
    }

    public void applyChanges(AuditRule auditRule) {
        // Each getSelection reads what the user has ticked at the moment of the call, so unsaved
        // clicks reach the rule only through this method.
        super.applyChanges(auditRule);
        if (auditRule instanceof DebuggingCodeAuditRule) {
            DebuggingCodeAuditRule editingRule = (DebuggingCodeAuditRule) auditRule;
            editingRule.setDisallowRuntimeFreeMemory(disallowRuntimeFreeMemory.getSelection());
            editingRule.setDisallowRuntimeTotalMemory(disallowRuntimeTotalMemory.getSelection());
            editingRule.setDisallowRuntimeTraceInstructions(disallowRuntimeTraceInstructions.getSelection());
            editingRule.setDisallowRuntimeTraceMethodCalls(disallowRuntimeTraceMethodCalls.getSelection());
            editingRule.setDisallowSystemErr(disallowSystemErr.getSelection());
            editingRule.setDisallowSystemOut(disallowSystemOut.getSelection());
            editingRule.setDisallowThreadDumpStack(disallowThreadDumpStack.getSelection());
            editingRule.setDisallowThrowablePrintStackTrace(disallowThrowablePrintStackTrace.getSelection());
        }
    }

    public void restoreDefaults(AuditRule auditRule) {
        super.restoreDefaults(auditRule);
        // These defaults change only the widgets and do not check the rule's type; the rule itself
        // takes the ticked values only when applyChanges runs next.
        disallowRuntimeFreeMemory.setSelection(true);
        disallowRuntimeTotalMemory.setSelection(true);
        disallowRuntimeTraceInstructions.setSelection(true);
        disallowRuntimeTraceMethodCalls.setSelection(true);
        disallowSystemErr.setSelection(true);
        disallowSystemOut.setSelection(true);
        disallowThreadDumpStack.setSelection(true);
        disallowThrowablePrintStackTrace.setSelection(true);
    }

}
