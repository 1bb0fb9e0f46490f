package com.torvemex.util;

/**
 *  timer listener
 * <p>
 * timer listener.
 * </p>
 */
public interface TimerListener
{
    /**
     * Called on the timer's own thread, once at start and then once per interval.
     */
    public void OnTime(PeriodicTimer timer);

}
