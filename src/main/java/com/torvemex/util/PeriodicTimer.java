/*
 * A daemon thread calls its listener's OnTime over and over, sleeping m_interval milliseconds
 * after each call, until it is interrupted. The first call happens as soon as the thread starts.
 */
package com.torvemex.util;

/**
 *  timer thread
 * <p>
 * timer thread.
 * </p>
 */
public class PeriodicTimer
    extends Thread
{
    long m_interval = 20000;

    public void setInterval(long interval)
    {
        m_interval = interval;
    }

    public long getInterval()
    {
        return m_interval;
    }

    TimerListener m_listener;

    public void setListener(TimerListener listener)
    {
        m_listener = listener;
    }

    public TimerListener getListener()
    {
        return m_listener;
    }

    public void run()
    {
        try
        {
            // An interrupt during sleep ends the loop through the caught exception. Otherwise this
            // check stops it before the next callback.
            while (!interrupted())
            {

                m_listener.OnTime(this);
                sleep(m_interval);
            }
        }
        catch (InterruptedException e)
        {
        }
    }

    public boolean stopTimer()
    {
        try
        {
            this.interrupt();
            return this.isInterrupted();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public PeriodicTimer(long interval, TimerListener listener)
    {
        m_interval = interval;
        m_listener = listener;
        // Being a daemon, the timer does not keep the JVM alive.
        this.setDaemon(true);
    }

    public PeriodicTimer(TimerListener listener)
    {
        // Defaults to 5000 ms here, not to the field's initial 20000.
        m_interval = 5000;
        m_listener = listener;
        this.setDaemon(true);
    }

}
