package com.lanrivia.assist.eclipse.core.ui.listener;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

//
//  VerifyFloatListener is a listener used to ensure that a text widget
//  only holds valid float (numeric data).
//
public class VerifyFloatListener implements VerifyListener
{

    private boolean canBeEmpty;

    /**
     * Shared instance that refuses empty text.
     */
    public static final VerifyFloatListener MUST_BE_POSITIVE =
            new VerifyFloatListener( false );


    public VerifyFloatListener( boolean canBeEmpty )
        {
          this.canBeEmpty = canBeEmpty;
        }


    public void verifyText( VerifyEvent event )
        {
          String  upcomingText;

          // if widget is a text widget then result is what will be in text widget
          // if not, then a VE.text will represent the result
          if ( event.widget instanceof Text )
            {
              String text = ((Text)event.widget).getText();
              // The range from event.start to event.end is what gets replaced. For example, "3.1"
              // with start 1, end 1 and text "4" gives "34.1", so the check sees the final
              // content.
              String leadingText = text.substring( 0, event.start );
              String trailingText = text.substring( event.end );
              upcomingText = new StringBuffer( leadingText ).append( event.text ).append( trailingText ).toString();
            }
          else
                upcomingText = event.text;
          event.doit = isValidText( upcomingText );
        }


    // valid floats include 3.14159, 5.0, .12345, 4, 00004, 3.

    private boolean isValidText( String newText )
        {
          int len = newText.length();
          if ( len <= 0 )   return canBeEmpty;
          boolean haveSeenDigit = false;
          boolean haveSeenPeriod = false;
          // Only digits and at most one period are legal, so no sign or exponent is ever accepted.
          for ( int i = 0; i < len;  i++ )
            {
              char  c = newText.charAt( i );
              if ( Character.isDigit( newText.charAt( i ) ) )    haveSeenDigit = true;
              else if ( c != '.' )  return false;   // legal characters are digits and a single period.
                    else
                    if ( haveSeenPeriod == true )   return false;
                    else haveSeenPeriod = true;
            }
          // A lone "." holds no digit and is refused.
          if ( !haveSeenDigit )   return false;
          return true;
        }


}
