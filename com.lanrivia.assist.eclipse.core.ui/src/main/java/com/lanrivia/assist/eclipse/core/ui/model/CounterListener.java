package com.lanrivia.assist.eclipse.core.ui.model;

//
//  CounterListener is notified when a Counter completes its count down.
//
public interface CounterListener
{

    /**
     * Called through CodeProUI.syncExec once the count reaches zero. It is not called when the
     * count is stopped early.
     */
    public void countDownComplete( Counter countDown );

}
