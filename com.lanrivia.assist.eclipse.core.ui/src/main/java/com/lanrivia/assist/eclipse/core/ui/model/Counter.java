/*
 * Shows a countdown of whole seconds in an SWT label and notifies a CounterListener when it
 * reaches zero. startCountDown launches a daemon thread that sleeps one second per step and
 * decrements _seconds under _lock, and label updates and the listener call go through
 * CodeProUI.syncExec. stopCountDown cancels by clearing _thread and _seconds, which the running
 * thread notices on its next tick. newControl may be called at most once, and disposing its label
 * stops the count.
 */
package com.lanrivia.assist.eclipse.core.ui.model;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.util.LoggedRuntimeException;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

// Encapsulates a counter that counts down from a given number of seconds.
// When the count down completes, a CounterListener is fired.
public class Counter extends JLibUtils implements DisposeListener
{

    /**
     * Guards _seconds and _thread, which the counter thread and callers read and change together.
     */
    private final Object _lock = new Object();

    private Label           _label;
    private Thread          _thread;
    private int             _seconds;
    private CounterListener _listener;


    public Control newControl( Composite parent, int style )
        {
            checkState( "label already defined", _label == null );
            _label = new Label( parent, style );
            _label.addDisposeListener( this );
            // Set directly rather than through syncExec, since this caller has just created the
            // label.
            setLabelTextImpl( _seconds );
            return _label;
        }


    public void setCounterListener( CounterListener l )
        {
            _listener = l;
        }


    public void setSeconds( int seconds )
        {
            checkParameter( "seconds", seconds >= 0 );
            // Any running count is stopped first, so an old thread exits on its next tick instead
            // of decrementing the new value; zero leaves the counter stopped with an empty label.
            boolean wasRunning = stopCountDown();
            if ( seconds > 0 )
                synchronized( _lock )
                    {
                        _seconds = seconds;
                        setLabelText( _seconds );
                        // E.g. setSeconds(30) while running starts a fresh thread counting from
                        // 30.
                        if ( wasRunning ) startCountDown();
                    }
        }


    public void startCountDown()
        {
            // Nothing starts while _seconds is zero, as before any setSeconds or after
            // stopCountDown.
            if ( _seconds > 0 ) {
                _thread = new Thread( "Counter" )
                              {
                                public void run()
                                    {
                                        countDown();
                                    }
                              };
                _thread.setPriority( Thread.MIN_PRIORITY + 1 );
                _thread.setDaemon( true );
                _thread.start();
            }
        }


    public boolean stopCountDown()
        {
            synchronized( _lock )
                {
                    // Reports running only when a thread exists and seconds remain; clearing
                    // _thread is what makes the live counter thread return at its next check.
                    boolean wasRunning = ( _thread != null && _seconds > 0 );
                    _seconds = 0;
                    _thread = null;
                    setLabelText( 0 );
                    return wasRunning;
                }
        }


    final void countDown()
        {
            int seconds;
            do {
                try {
                    Thread.sleep( 1000 );
                }
                catch ( InterruptedException ex ) {
                    // An interrupt ends the thread with this exception, so completion is never
                    // fired for it.
                    throw new LoggedRuntimeException( "unexpected exception", ex );
                }
                synchronized( _lock )
                    {
                        // A thread that is no longer _thread was stopped or replaced, so it leaves
                        // without touching the count or firing.
                        if ( Thread.currentThread() != _thread )
                            return;
                        // Example: from 3 the label shows 2, then 1, then empty text, about one
                        // second apart, then completion fires.
                        seconds = --_seconds;
                    }
                setLabelText( seconds );
            }
            while( seconds != 0 );
            fireCountDownComplete();
        }


    private void fireCountDownComplete()
        {
            CodeProUI.syncExec( new Runnable() {
                                    public void run()
                                        {
                                            // Listener is read once into a local; null means no
                                            // one is notified.
                                            CounterListener l = _listener;
                                            if ( l != null ) l.countDownComplete( Counter.this );
                                        }
                                } );
        }


    private void setLabelText( final int seconds )
        {
            CodeProUI.syncExec( new Runnable() {
                                    public void run()
                                        {
                                            if ( _label != null  &&  !_label.isDisposed() )
                                                setLabelTextImpl( seconds );
                                        }
                                } );
        }


    private void setLabelTextImpl( final int seconds )
        {
            // Zero or negative counts show an empty label.
            _label.setText( seconds > 0 ? Integer.toString( seconds ) + " seconds" : "" );
        }


    public void widgetDisposed( DisposeEvent event )
        {
            stopCountDown();
        }

}
