/*
 * Checks, after each edit of an SWT Text widget, whether its whole content parses as an int within
 * the inclusive bounds given at construction, and reports the outcome to the subclass through
 * setValid without blocking the edit.
 */
package com.lanrivia.assist.eclipse.core.ui.listener;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

//
//  Helper class, used to determine whether text widget
//  content is valid.
//
public abstract class ValidIntegerListener  implements ModifyListener
{

    private long    minimumValue,   maximumValue;


    public ValidIntegerListener( long minimumValue, long maximumValue )
        {
          this.minimumValue = minimumValue;
          this.maximumValue = maximumValue;
        }


    public void modifyText( ModifyEvent event )
        {
          Object  source = event.getSource();
          if ( ! (source instanceof Text) )   return;
          Text    text = (Text) source;
          String  current = text.getText();
          if ( 0 < current.length() )
            {
              try
                {
                  // Parsing as int means a lone minus sign, any non-digit or digits beyond the int
                  // range all throw and report invalid, even where the long bounds would admit the
                  // value.
                  int valueOfContent = Integer.parseInt( current );
                  setValid( minimumValue <= valueOfContent  &&  valueOfContent <= maximumValue );
                }
              catch ( NumberFormatException e )
                {
                  setValid( false );
                }
            }
          else
                setValid( false );
        }


    protected abstract void setValid( boolean isValid );

}
