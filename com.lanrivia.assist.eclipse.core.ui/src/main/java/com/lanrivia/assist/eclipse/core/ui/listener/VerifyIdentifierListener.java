package com.lanrivia.assist.eclipse.core.ui.listener;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

//
//  VerifyIdentifierListener is a listener used to ensure that a text widget
//  only holds a valid Java identifier.
//
public class VerifyIdentifierListener implements VerifyListener
{

    /**
     * The listener keeps no state, so one instance can be shared.
     */
    public static final VerifyIdentifierListener DEFAULT = new VerifyIdentifierListener();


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
          int   len = newText.length();
          // Empty text passes, so the field can be cleared. The first character must start an
          // identifier, so "1abc" is refused and "_a1" passes.
          if ( 0 < len && !Character.isJavaIdentifierStart( newText.charAt( 0 ) ) )
                    return false;
          for ( int i = 1;  i < len;  i++ )
            {
              // Only characters are checked, so a keyword such as "class" passes.
              if ( !Character.isJavaIdentifierPart( newText.charAt( i ) ) )
                        return false;
            }
          return true;
        }

}
