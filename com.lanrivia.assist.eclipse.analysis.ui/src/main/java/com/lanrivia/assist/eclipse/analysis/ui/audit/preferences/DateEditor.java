package com.lanrivia.assist.eclipse.analysis.ui.audit.preferences;

import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A composite component that allows a date to be selected.
 */
public class DateEditor extends Composite
{
    private boolean allowOffsets;

    private Text monthField;
    private Label monthDaySeparator;
    private Text dayField;
    private Label dayYearSeparator;
    private Text yearField;

    /**
     * This is an assumed pixel width per character: 2 characters make 16 px for month and day, and
     * 4 characters make 32 px for year.
     */
    private static final int CHAR_WIDTH = 8;

    /**
     * Creates a new DateEditor.
     * @param parent the parent of this DateEditor.
     * @param style the style into which to place this DateEditor.
     */
    public DateEditor (Composite parent, int style)
    {
        this(parent, style, false);
    }

    /**
     * Creates a new DateEditor.
     * @param parent the parent of this DateEditor.
     * @param style the style into which to place this DateEditor.
     * @param allowOffsets whether or not to allow signed values.
     */
    public DateEditor (Composite parent, int style, boolean allowOffsets)
    {
        super(parent, style);

        this.allowOffsets = allowOffsets;

        // createContents runs inside the constructor. A subclass override therefore runs before
        // that subclass's own fields are initialised.
        createContents();
    }

    /**
     * Gets the year that this <code>DateEditor</code> is set to.
     * @return the year set by this <code>DateEditor</code>.
     */
    public int getYear ()
    {
        String text = yearField.getText();

        // An empty field reads as 0, which getDate turns into a rolled-over date rather than an
        // error.
        if (text.length() == 0)
            return 0;
        else
            return Integer.parseInt(text);
    }

    /**
     * Sets the year for this <code>DateEditor</code>.
     * @param year the year to set the <code>DateEditor</code> to.
     */
    public void setYear (int year)
    {
        yearField.setText(Integer.toString(year));
    }

    /**
     * Gets the month for this <code>DateEditor</code>.
     * @return the month set by this <code>DateEditor</code>.
     */
    public int getMonth ()
    {
        String text = monthField.getText();

        if (text.length() == 0)
            return 0;
        else
            return Integer.parseInt(text);
    }

    /**
     * Sets the month for this <code>DateEditor</code>.
     * @param month the month to set the <code>DateEditor</code> to.
     */
    public void setMonth (int month)
    {
        monthField.setText(Integer.toString(month));
    }

    /**
     * Gets the day for this <code>DateEditor</code>.
     * @return the day set by this <code>DateEditor</code>.
     */
    public int getDay ()
    {
        String text = dayField.getText();

        if (text.length() == 0)
            return 0;
        else
            return Integer.parseInt(text);
    }

    /**
     * Sets the day for this <code>DateEditor</code>.
     * @param day the day to set the <code>DateEditor</code> to.
     */
    public void setDay (int day)
    {
        dayField.setText(Integer.toString(day));
    }

    /**
     * Gets the date that this <code>DateEditor</code> is set to.
     * @return the date set by this <code>DateEditor</code>.
     */
    public Date getDate ()
    {
        // The Date constructor takes the year minus 1900 and a zero-based month, so month 3
        // becomes 2. Values out of range roll over: month 0 becomes -1, which is December of the
        // previous year, and day 0 is the last day of the previous month. The result is local
        // midnight.
        return new Date(getYear() - 1900, getMonth() - 1, getDay());
    }

    /**
     * Sets the date of this <code>DateEditor</code>.
     * @param date the <code>Date</code> to set the <code>DateEditor</code> to.
     */
    public void setDate (Date date)
    {
        // These are the inverse conversions, read in the local time zone.
        setMonth(date.getMonth() + 1);
        setDay(date.getDate());
        setYear(date.getYear() + 1900);
    }

    /**
     * Gets the milliseconds for this <code>DateEditor</code>.
     * @return the milliseconds set by this <code>DateEditor</code>.
     */
    public long getMilliseconds ()
    {
        // The result is the millisecond value of local midnight for the date shown, so any time of
        // day is lost.
        return getDate().getTime();
    }

    /**
     * Sets the milliseconds for this <code>DateEditor</code>.
     * @param milliseconds the milliseconds to set the <code>DateEditor</code> to.
     */
    public void setMilliseconds (long milliseconds)
    {
        // Only the year, month and day survive. The time of day is dropped.
        setDate(new Date(milliseconds));
    }

    /**
     * Sets the enabled state of this <code>DateEditor</code>.
     * @param enabled the <code>boolean</code> state of this <code>DateEditor</code>.
     */
    public void setEnabled (boolean enabled)
    {
        // Only the child controls are toggled. The composite's own enabled state is left
        // unchanged.
        monthField.setEnabled(enabled);
        monthDaySeparator.setEnabled(enabled);
        dayField.setEnabled(enabled);
        dayYearSeparator.setEnabled(enabled);
        yearField.setEnabled(enabled);
    }

    /**
     * Adds a <code>ModifyListener</code> to this <code>DateEditor</code>.
     * @param listener the <code>ModifyListener</code> to add to this <code>DateEditor</code>.
     */
    public void addModifyListener (ModifyListener listener)
    {
        // One listener is attached to all three fields, so an edit in any field notifies it.
        monthField.addModifyListener(listener);
        dayField.addModifyListener(listener);
        yearField.addModifyListener(listener);
    }

    /**
     * Removes a <code>ModifyListener</code> from this <code>DateEditor</code>.
     * @param listener the <code>ModifyListener</code> to remove from this <code>DateEditor</code>.
     */
    public void removeModifyListener (ModifyListener listener)
    {
        monthField.removeModifyListener(listener);
        dayField.removeModifyListener(listener);
        yearField.removeModifyListener(listener);
    }

    /**
     * Creates the UI contents of this <code>DateEditor</code>.
     */
    protected void createContents ()
    {
        GridLayout layout = new GridLayout();
        // Five columns hold month, "/", day, "/" and year in a single row.
        layout.numColumns = 5;
        layout.marginWidth = 0;
        setLayout(layout);

        VerifyIntegerListener verifyListener;

        // allowOffsets lets the fields take signed values. Otherwise the fields must be positive.
        // All three fields share one verify listener.
        if (allowOffsets)
            verifyListener = new VerifyIntegerListener(true, true);
        else
            verifyListener = VerifyIntegerListener.MUST_BE_POSITIVE;

        monthField = new Text(this, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
        monthField.addVerifyListener(verifyListener);

        GridData data = new GridData();
        data.widthHint = 2 * CHAR_WIDTH;
        monthField.setLayoutData(data);

        monthDaySeparator = new Label(this, SWT.NONE);
        monthDaySeparator.setText("/");
        monthDaySeparator.setLayoutData(new GridData());

        dayField = new Text(this, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
        dayField.addVerifyListener(verifyListener);

        data = new GridData();
        data.widthHint = 2 * CHAR_WIDTH;
        dayField.setLayoutData(data);

        dayYearSeparator = new Label(this, SWT.NONE);
        dayYearSeparator.setText("/");
        dayYearSeparator.setLayoutData(new GridData());

        yearField = new Text(this, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
        yearField.addVerifyListener(verifyListener);

        data = new GridData();
        data.widthHint = 4 * CHAR_WIDTH;
        yearField.setLayoutData(data);

        // The fields start at today's date. Because this runs in the constructor, no modify
        // listener can observe it.
        setDate(new Date());
    }
}
