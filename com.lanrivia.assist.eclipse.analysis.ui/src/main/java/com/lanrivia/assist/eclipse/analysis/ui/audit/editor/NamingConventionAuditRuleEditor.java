/*
 * Builds an SWT form for editing a naming convention audit rule and moves values between that form
 * and the rule's NamingConvention. createEditor must run first, because it creates every widget
 * that fillEditor, applyChanges and restoreDefaults later read or write; calling those earlier
 * dereferences null fields. fillEditor and restoreDefaults copy a convention into the widgets, the
 * first from the rule's current convention and the second from its default one. applyChanges packs
 * the widget state back into bit masks and setter calls. Each of the three calls its superclass
 * version first and then acts only when the rule is a NamingConventionAuditRule.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.NamingConventionAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.NamingConvention;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * An audit rule editor for naming convention audit rules.
 */
public class NamingConventionAuditRuleEditor extends BasicAuditRuleEditor
{
	/**
	 * Free text for the required prefix, copied to and from the convention as it stands, so an
	 * empty field stores an empty prefix.
	 */
	private Text prefix;
	private Text suffix;

	/**
	 * One checkbox per character class for the first character of a name. This column has no
	 * digits box, so the initial mask that applyChanges builds never contains 4.
	 */
	Button allowsInitialUpperCaseLetter;
	Button allowsInitialLowerCaseLetter;
	private Button allowsInitialUnderscore;
	private Button allowsInitialDollarSign;

	/**
	 * Checkboxes for the characters between the first and the last, packed into the internal mask
	 * by applyChanges.
	 */
	Button allowsInternalUpperCaseLetter;
	Button allowsInternalLowerCaseLetter;
	private Button allowsInternalDigits;
	private Button allowsInternalUnderscore;
	private Button allowsInternalDollarSign;

	/**
	 * Its selection is the negation of the convention's final-same-as-internal flag, and it gates
	 * whether the five final-character boxes below are enabled.
	 */
	Button finalSameAsInternal;
	Button allowsFinalUpperCaseLetter;
	Button allowsFinalLowerCaseLetter;
	Button allowsFinalDigits;
	Button allowsFinalUnderscore;
	Button allowsFinalDollarSign;

	/**
	 * Each length checkbox pairs with the text field after it. The field is enabled only while its
	 * box is checked, but its number is shown and saved either way.
	 */
	Button checkMinimumLength;
	Text minimumLength;
	Button checkMaximumLength;
	Text maximumLength;

	/**
	 * Creates a new NamingConventionAuditRuleEditor.
	 */
	public NamingConventionAuditRuleEditor()
	{
		super();
	}

	/**
	 * Creates the controls used to edit a naming convention audit rule.
	 */
	public void createEditor(Composite parent)
	{
		// A one-column grid stacks the four sections top to bottom in the order the calls below
		// create them.
		parent.setLayout(new GridLayout());

		// The severity controls come from the superclass and sit above everything else.
		createOneColumnSeverityEditor(parent);
		createPrefixSuffixEditor(parent);
		createAllowedCharactersEditor(parent);
		createLengthEditor(parent);
	}

	/**
	 * Puts a prefix and a suffix field side by side on one row.
	 */
	public void createPrefixSuffixEditor(Composite parent)
	{
		// Four columns give label, text, label, text on a single row. Zero margins keep the row
		// aligned with the sections above and below it.
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		panel.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		panel.setLayoutData(data);

		Label label = new Label(panel, SWT.NONE);
		label.setText("Prefix");
		label.setLayoutData(new GridData());

		this.prefix = new Text(panel, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		// widthHint asks for 40 pixels as the preferred width, and FILL_HORIZONTAL lets both
		// fields share any extra width.
		data.widthHint = 40;
		prefix.setLayoutData(data);

		label = new Label(panel, SWT.NONE);
		label.setText("Suffix");
		label.setLayoutData(new GridData());

		this.suffix = new Text(panel, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 40;
		suffix.setLayoutData(data);
	}

	/**
	 * Lays out a grid of checkboxes, one column per character position, plus the box that switches
	 * the final column on or off.
	 */
	public void createAllowedCharactersEditor(Composite parent)
	{
		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setText("Allowed Characters");
		GridLayout layout = new GridLayout();
		// There are three equal columns: initial, internal and final. GridLayout fills cells left
		// to right and row by row, so each row below must create exactly three widgets in that
		// column order. Adding or removing one widget shifts every later widget into the wrong
		// column.
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = true;
		group.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(data);

		Label label = new Label(group, SWT.NONE);
		label.setText("Initial Character:");

		label = new Label(group, SWT.NONE);
		label.setText("Internal Characters:");

		// checked when the final character has rules of its own rather than the internal ones
		this.finalSameAsInternal = new Button(group, SWT.CHECK);
		this.finalSameAsInternal.setText("Final Character:");
		data = new GridData();
		finalSameAsInternal.setLayoutData(data);

		// This listener runs only on user clicks, because SWT sends no selection event when
		// setSelection is called from code. For that reason fillEditor and restoreDefaults set the
		// same enabled states themselves.
		finalSameAsInternal.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				boolean different = finalSameAsInternal.getSelection();
				allowsFinalUpperCaseLetter.setEnabled(different);
				allowsFinalLowerCaseLetter.setEnabled(different);
				allowsFinalDigits.setEnabled(different);
				allowsFinalUnderscore.setEnabled(different);
				allowsFinalDollarSign.setEnabled(different);
			}
		});

		// separator
		label = new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL);
		// One separator per column makes up the second row.
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		label.setLayoutData(data);

		label = new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		label.setLayoutData(data);

		label = new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		label.setLayoutData(data);

		// upper case letters; clearing one of upper/lower case forces the other on
		this.allowsInitialUpperCaseLetter = new Button(group, SWT.CHECK);
		allowsInitialUpperCaseLetter.setText("upper case letters");
		data = new GridData(GridData.GRAB_HORIZONTAL);
		allowsInitialUpperCaseLetter.setLayoutData(data);
		// Unchecking upper case checks lower case, so a click cannot clear both letter cases in a
		// column. The lower case listener does the reverse. Since setSelection from code sends no
		// event, the two listeners never set each other off. A loaded convention can still show
		// both unchecked.
		allowsInitialUpperCaseLetter.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				if(!allowsInitialUpperCaseLetter.getSelection())
					allowsInitialLowerCaseLetter.setSelection(true);
			}
		});

		this.allowsInternalUpperCaseLetter = new Button(group, SWT.CHECK);
		allowsInternalUpperCaseLetter.setText("upper case letters");
		data = new GridData(GridData.GRAB_HORIZONTAL);
		allowsInternalUpperCaseLetter.setLayoutData(data);
		allowsInternalUpperCaseLetter.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				if(!allowsInternalUpperCaseLetter.getSelection())
					allowsInternalLowerCaseLetter.setSelection(true);
			}
		});

		this.allowsFinalUpperCaseLetter = new Button(group, SWT.CHECK);
		allowsFinalUpperCaseLetter.setText("upper case letters");
		data = new GridData(GridData.GRAB_HORIZONTAL);
		allowsFinalUpperCaseLetter.setLayoutData(data);
		allowsFinalUpperCaseLetter.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				if(!allowsFinalUpperCaseLetter.getSelection())
					allowsFinalLowerCaseLetter.setSelection(true);
			}
		});

		// lower case letters
		this.allowsInitialLowerCaseLetter = new Button(group, SWT.CHECK);
		allowsInitialLowerCaseLetter.setText("lower case letters");
		data = new GridData(GridData.GRAB_HORIZONTAL);
		allowsInitialLowerCaseLetter.setLayoutData(data);
		allowsInitialLowerCaseLetter.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				if(!allowsInitialLowerCaseLetter.getSelection())
					allowsInitialUpperCaseLetter.setSelection(true);
			}
		});

		this.allowsInternalLowerCaseLetter = new Button(group, SWT.CHECK);
		allowsInternalLowerCaseLetter.setText("lower case letters");
		data = new GridData(GridData.GRAB_HORIZONTAL);
		allowsInternalLowerCaseLetter.setLayoutData(data);
		allowsInternalLowerCaseLetter.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				if(!allowsInternalLowerCaseLetter.getSelection())
					allowsInternalUpperCaseLetter.setSelection(true);
			}
		});

		this.allowsFinalLowerCaseLetter = new Button(group, SWT.CHECK);
		allowsFinalLowerCaseLetter.setText("lower case letters");
		data = new GridData(GridData.GRAB_HORIZONTAL);
		allowsFinalLowerCaseLetter.setLayoutData(data);
		allowsFinalLowerCaseLetter.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				if(!allowsFinalLowerCaseLetter.getSelection())
					allowsFinalUpperCaseLetter.setSelection(true);
			}
		});

		// digits
		label = new Label(group, SWT.NONE);
		// not allowed as first character

		this.allowsInternalDigits = new Button(group, SWT.CHECK);
		// The blank label created just before this fills the initial column's cell in the digits
		// row, which keeps both digits boxes under their headers.
		allowsInternalDigits.setText("digits");
		data = new GridData(GridData.GRAB_HORIZONTAL);
		allowsInternalDigits.setLayoutData(data);

		this.allowsFinalDigits = new Button(group, SWT.CHECK);
		allowsFinalDigits.setText("digits");
		data = new GridData(GridData.GRAB_HORIZONTAL);
		allowsFinalDigits.setLayoutData(data);

		// underscore
		this.allowsInitialUnderscore = new Button(group, SWT.CHECK);
		allowsInitialUnderscore.setText("underscore");
		data = new GridData(GridData.GRAB_HORIZONTAL);
		allowsInitialUnderscore.setLayoutData(data);

		this.allowsInternalUnderscore = new Button(group, SWT.CHECK);
		allowsInternalUnderscore.setText("underscore");
		data = new GridData(GridData.GRAB_HORIZONTAL);
		allowsInternalUnderscore.setLayoutData(data);

		this.allowsFinalUnderscore = new Button(group, SWT.CHECK);
		allowsFinalUnderscore.setText("underscore");
		data = new GridData(GridData.GRAB_HORIZONTAL);
		allowsFinalUnderscore.setLayoutData(data);

		// dollar sign
		this.allowsInitialDollarSign = new Button(group, SWT.CHECK);
		allowsInitialDollarSign.setText("dollar sign");
		data = new GridData(GridData.GRAB_HORIZONTAL);
		allowsInitialDollarSign.setLayoutData(data);

		this.allowsInternalDollarSign = new Button(group, SWT.CHECK);
		allowsInternalDollarSign.setText("dollar sign");
		data = new GridData(GridData.GRAB_HORIZONTAL);
		allowsInternalDollarSign.setLayoutData(data);

		this.allowsFinalDollarSign = new Button(group, SWT.CHECK);
		allowsFinalDollarSign.setText("dollar sign");
		data = new GridData(GridData.GRAB_HORIZONTAL);
		allowsFinalDollarSign.setLayoutData(data);
	}

	/**
	 * Builds two rows, each made of a checkbox, a number field and a trailing label, for the
	 * minimum and the maximum name length.
	 */
	public void createLengthEditor(Composite parent)
	{
		Composite group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		group.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(data);

		this.checkMinimumLength = new Button(group, SWT.CHECK);
		this.checkMinimumLength.setText("Restrict names to being at least");
		this.checkMinimumLength.setToolTipText("Check for names of too few letters");
		checkMinimumLength.setLayoutData(new GridData());
		checkMinimumLength.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// After each click, the field's enabled state is made to match the checkbox.
				minimumLength.setEnabled(checkMinimumLength.getSelection());
			}
		});

		this.minimumLength = new Text(group, SWT.SINGLE | SWT.BORDER);
		// Both length fields get the same shared verify listener instance. SWT consults it before
		// each change to the text.
		minimumLength.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
		minimumLength.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(group, SWT.NONE);
		label.setText("characters long");
		label.setLayoutData(new GridData());

		this.checkMaximumLength = new Button(group, SWT.CHECK);
		this.checkMaximumLength.setText("Restrict names to being at most");
		this.checkMaximumLength.setToolTipText("Check for names of too many letters");
		checkMaximumLength.setLayoutData(new GridData());
		checkMaximumLength.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				maximumLength.setEnabled(checkMaximumLength.getSelection());
			}
		});

		this.maximumLength = new Text(group, SWT.SINGLE | SWT.BORDER);
		maximumLength.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
		maximumLength.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(group, SWT.NONE);
		label.setText("characters long");
		label.setLayoutData(new GridData());
	}

	/**
	 * Shows the rule's current convention in the widgets. A rule of any other type leaves these
	 * widgets as they were.
	 */
	public void fillEditor(AuditRule auditRule)
	{
		super.fillEditor(auditRule);
		if(auditRule instanceof NamingConventionAuditRule)
		{
			NamingConventionAuditRule rule = (NamingConventionAuditRule)auditRule;
			// Values are read into locals first. The final flag is negated because the checkbox is
			// selected when the final character has its own rules.
			NamingConvention convention = rule.getNamingConvention();

			int allowedInitialCharacter = convention.getAllowedInitialCharacter();
			int allowedInternalCharacters = convention.getAllowedInternalCharacters();
			boolean same = convention.getFinalSameAsInternal();
			boolean different = !same;
			int allowedFinalCharacter = convention.getAllowedFinalCharacter();

			boolean checkMinimum = convention.getCheckMinimumLength();
			boolean checkMaximum = convention.getCheckMaximumLength();

			// Prefix and suffix are shown as stored, with no trimming.
			prefix.setText(convention.getRequiredPrefix());
			suffix.setText(convention.getRequiredSuffix());

			// bit flags: 1 upper case, 2 lower case, 4 digits, 8 underscore, 16 dollar sign
			allowsInitialUpperCaseLetter.setSelection(NamingConvention.allowsCharacters(allowedInitialCharacter, 1));
			allowsInitialLowerCaseLetter.setSelection(NamingConvention.allowsCharacters(allowedInitialCharacter, 2));
			allowsInitialUnderscore.setSelection(NamingConvention.allowsCharacters(allowedInitialCharacter, 8));
			allowsInitialDollarSign.setSelection(NamingConvention.allowsCharacters(allowedInitialCharacter, 16));

			allowsInternalUpperCaseLetter.setSelection(NamingConvention.allowsCharacters(allowedInternalCharacters, 1));
			allowsInternalLowerCaseLetter.setSelection(NamingConvention.allowsCharacters(allowedInternalCharacters, 2));
			allowsInternalDigits.setSelection(NamingConvention.allowsCharacters(allowedInternalCharacters, 4));
			allowsInternalUnderscore.setSelection(NamingConvention.allowsCharacters(allowedInternalCharacters, 8));
			allowsInternalDollarSign.setSelection(NamingConvention.allowsCharacters(allowedInternalCharacters, 16));

			// Example: for a convention whose final character follows the internal rules, same is
			// true, so the box is cleared. The five final boxes below are then disabled but still
			// show the stored final mask.
			finalSameAsInternal.setSelection(different);

			allowsFinalUpperCaseLetter.setSelection(NamingConvention.allowsCharacters(allowedFinalCharacter, 1));
			allowsFinalLowerCaseLetter.setSelection(NamingConvention.allowsCharacters(allowedFinalCharacter, 2));
			allowsFinalDigits.setSelection(NamingConvention.allowsCharacters(allowedFinalCharacter, 4));
			allowsFinalUnderscore.setSelection(NamingConvention.allowsCharacters(allowedFinalCharacter, 8));
			allowsFinalDollarSign.setSelection(NamingConvention.allowsCharacters(allowedFinalCharacter, 16));
			allowsFinalUpperCaseLetter.setEnabled(different);
			allowsFinalLowerCaseLetter.setEnabled(different);
			allowsFinalDigits.setEnabled(different);
			allowsFinalUnderscore.setEnabled(different);
			allowsFinalDollarSign.setEnabled(different);

			// The enabled state is set here directly, because the checkbox listener does not fire
			// for setSelection from code.
			checkMinimumLength.setSelection(checkMinimum);
			// The stored length is shown even when its check is off, so turning the check on again
			// brings back the earlier number.
			minimumLength.setText(Integer.toString(convention.getMinimumLength()));
			minimumLength.setEnabled(checkMinimum);

			checkMaximumLength.setSelection(checkMaximum);
			maximumLength.setText(Integer.toString(convention.getMaximumLength()));
			maximumLength.setEnabled(checkMaximum);
		}
	}

	/**
	 * Reverse of fillEditor: reads every widget and writes the result into the rule's convention.
	 */
	public void applyChanges(AuditRule auditRule)
	{
		super.applyChanges(auditRule);
		if(auditRule instanceof NamingConventionAuditRule)
		{
			NamingConventionAuditRule rule = (NamingConventionAuditRule)auditRule;
			NamingConvention convention = rule.getNamingConvention();

			// Prefix and suffix are stored exactly as typed.
			convention.setRequiredPrefix(prefix.getText());
			convention.setRequiredSuffix(suffix.getText());

			// Each checked box adds its bit and the bits are ORed together. Example: with upper
			// case and underscore checked and the other two cleared, the mask is 1 | 8 = 9.
			convention.setAllowedInitialCharacter(
				(allowsInitialUpperCaseLetter.getSelection() ? 1 : 0) |
				(allowsInitialLowerCaseLetter.getSelection() ? 2 : 0) |
				(allowsInitialUnderscore.getSelection() ? 8 : 0) |
				(allowsInitialDollarSign.getSelection() ? 16 : 0));

			// Example: with upper case, lower case and digits checked, the internal mask is 1 | 2
			// | 4 = 7.
			convention.setAllowedInternalCharacters(
				(allowsInternalUpperCaseLetter.getSelection() ? 1 : 0) |
				(allowsInternalLowerCaseLetter.getSelection() ? 2 : 0) |
				(allowsInternalDigits.getSelection() ? 4 : 0) |
				(allowsInternalUnderscore.getSelection() ? 8 : 0) |
				(allowsInternalDollarSign.getSelection() ? 16 : 0));

			// Negated to turn the checkbox's meaning, "final differs", back into the convention's
			// "same as internal" flag.
			convention.setFinalSameAsInternal(!finalSameAsInternal.getSelection());

			// The final mask is written even while the final boxes are disabled. A rule whose
			// final character follows the internal rules therefore keeps its last final-character
			// choices for when the box is checked again.
			convention.setAllowedFinalCharacter(
				(allowsFinalUpperCaseLetter.getSelection() ? 1 : 0) |
				(allowsFinalLowerCaseLetter.getSelection() ? 2 : 0) |
				(allowsFinalDigits.getSelection() ? 4 : 0) |
				(allowsFinalUnderscore.getSelection() ? 8 : 0) |
				(allowsFinalDollarSign.getSelection() ? 16 : 0));

			// Integer.parseInt below throws NumberFormatException for text that is not a whole
			// number within int range. Only the empty case is skipped before parsing.
			convention.setCheckMinimumLength(checkMinimumLength.getSelection());
			// The text is stored even when the minimum check is off; empty text keeps the current
			// length.
			if (minimumLength.getText().length() > 0)
				convention.setMinimumLength(Integer.parseInt(minimumLength.getText()));

			convention.setCheckMaximumLength(checkMaximumLength.getSelection());
			// As with the minimum, maximumLength is stored whatever the state of
			// checkMaximumLength.
			if (maximumLength.getText().length() > 0)
				convention.setMaximumLength(Integer.parseInt(maximumLength.getText()));

			// Hands the edited convention back to the rule, so the rule holds the new values
			// whether or not getNamingConvention returned its own object.
			rule.setNamingConvention(convention);
		}
	}

	/**
	 * Resets the widgets to the rule's default convention.
	 */
	public void restoreDefaults(AuditRule auditRule)
	{
		super.restoreDefaults(auditRule);
		if(auditRule instanceof NamingConventionAuditRule)
		{
			NamingConventionAuditRule rule = (NamingConventionAuditRule)auditRule;
			// Reads the default convention instead of the current one. Apart from that, the steps
			// match fillEditor. This method itself writes nothing to the rule or the convention,
			// so the defaults are stored only if applyChanges is called afterwards.
			NamingConvention convention = rule.getDefaultNamingConvention();

			int allowedInitialCharacter = convention.getAllowedInitialCharacter();
			int allowedInternalCharacters = convention.getAllowedInternalCharacters();
			boolean same = convention.getFinalSameAsInternal();
			boolean different = !same;
			int allowedFinalCharacter = convention.getAllowedFinalCharacter();

			boolean checkMinimum = convention.getCheckMinimumLength();
			boolean checkMaximum = convention.getCheckMaximumLength();

			prefix.setText(convention.getRequiredPrefix());
			suffix.setText(convention.getRequiredSuffix());

			allowsInitialUpperCaseLetter.setSelection(NamingConvention.allowsCharacters(allowedInitialCharacter, 1));
			allowsInitialLowerCaseLetter.setSelection(NamingConvention.allowsCharacters(allowedInitialCharacter, 2));
			allowsInitialUnderscore.setSelection(NamingConvention.allowsCharacters(allowedInitialCharacter, 8));
			allowsInitialDollarSign.setSelection(NamingConvention.allowsCharacters(allowedInitialCharacter, 16));

			allowsInternalUpperCaseLetter.setSelection(NamingConvention.allowsCharacters(allowedInternalCharacters, 1));
			allowsInternalLowerCaseLetter.setSelection(NamingConvention.allowsCharacters(allowedInternalCharacters, 2));
			allowsInternalDigits.setSelection(NamingConvention.allowsCharacters(allowedInternalCharacters, 4));
			allowsInternalUnderscore.setSelection(NamingConvention.allowsCharacters(allowedInternalCharacters, 8));
			allowsInternalDollarSign.setSelection(NamingConvention.allowsCharacters(allowedInternalCharacters, 16));

			// As in fillEditor, the box is selected when the default convention gives the final
			// character rules of its own. When it is cleared, the final boxes below are disabled.
			finalSameAsInternal.setSelection(different);

			allowsFinalUpperCaseLetter.setSelection(NamingConvention.allowsCharacters(allowedFinalCharacter, 1));
			allowsFinalLowerCaseLetter.setSelection(NamingConvention.allowsCharacters(allowedFinalCharacter, 2));
			allowsFinalDigits.setSelection(NamingConvention.allowsCharacters(allowedFinalCharacter, 4));
			allowsFinalUnderscore.setSelection(NamingConvention.allowsCharacters(allowedFinalCharacter, 8));
			allowsFinalDollarSign.setSelection(NamingConvention.allowsCharacters(allowedFinalCharacter, 16));
			allowsFinalUpperCaseLetter.setEnabled(different);
			allowsFinalLowerCaseLetter.setEnabled(different);
			allowsFinalDigits.setEnabled(different);
			allowsFinalUnderscore.setEnabled(different);
			allowsFinalDollarSign.setEnabled(different);

			// The checkbox listener does not fire here, so the length field's enabled state is set
			// by hand to match the default.
			checkMinimumLength.setSelection(checkMinimum);
			minimumLength.setText(Integer.toString(convention.getMinimumLength()));
			minimumLength.setEnabled(checkMinimum);

			checkMaximumLength.setSelection(checkMaximum);
			maximumLength.setText(Integer.toString(convention.getMaximumLength()));
			maximumLength.setEnabled(checkMaximum);
		}
	}
}
