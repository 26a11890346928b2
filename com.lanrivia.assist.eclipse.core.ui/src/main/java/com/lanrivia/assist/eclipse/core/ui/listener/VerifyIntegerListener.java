package com.lanrivia.assist.eclipse.core.ui.listener;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

//
//  VerifyIntegerListener is a listener used to ensure that a text widget
//  only holds valid integers (numeric data).
//
public class VerifyIntegerListener implements VerifyListener
{

    private boolean canBeNegative, canBeEmpty, canBeZero;

    /**
     * The arguments mean canBeEmpty is true and canBeNegative is false, so empty text and zero
     * pass. Only a leading minus is refused.
     */
    public static final VerifyIntegerListener MUST_BE_POSITIVE = new VerifyIntegerListener( true, false );


    public VerifyIntegerListener( boolean canBeEmpty, boolean canBeNegative )
        {
          // Zero is allowed unless asked otherwise.
          this( canBeEmpty, canBeNegative, true );
        }


    public VerifyIntegerListener( boolean canBeEmpty, boolean canBeNegative, boolean canBeZero )
        {
          this.canBeEmpty = canBeEmpty;
          this.canBeNegative = canBeNegative;
          this.canBeZero = canBeZero;
        }


    public void verifyText( VerifyEvent event )
        {
          String  upcomingText;

          // if widget is a text widget then result is what will be in text widget
          // if not, then a VE.text will represent the result
          if ( event.widget instanceof Text )
            {
              String text = ((Text)event.widget).getText();
              String leadingText = text.substring( 0, event.start );
              String trailingText = text.substring( event.end );
              upcomingText = new StringBuffer( leadingText ).append( event.text ).append( trailingText ).toString();
            }
          else
                upcomingText = event.text;
          event.doit = isValidText( upcomingText );
        }


    private boolean isValidText( String newText )
        {
          int len = newText.length();
          if ( !canBeEmpty   &&   len <= 0 )   return false;
          int startOfDigits = 0;
          // A minus sign is accepted only at index 0. Every other character must be a digit.
          if ( canBeNegative  &&  0 < len  &&  newText.charAt( 0 ) == '-' )
            {
              startOfDigits = 1;
              // A lone "-" is a partly typed negative number. It is refused unless empty text is
              // allowed.
              if ( !canBeEmpty  &&  len == 1 )    // text of '-' is being entered
                        return false;
            }
          for ( int i = startOfDigits;  i < len;  i++ )
            {
              if ( !Character.isDigit( newText.charAt( i ) ) )   return false;
            }
          // All-zero entries such as "000" or "-0" are refused. Empty text and a lone "-" have no
          // non-zero digit, so they are refused too whenever zero is.
          if ( !canBeZero )   // determine whether value will be zero (when all zeros are entered)
            {
              boolean valueWillBeZero = true;
              for ( int i = startOfDigits; i < len;  i++ )
                if ( 0 != Character.digit( newText.charAt( i ), 10 ) )
                          valueWillBeZero = false;
              if ( valueWillBeZero )
                        return false;
            }
          return true;
        }

}
