package com.cylebex;

/**
 * This class is used to provide a background thread to monitor Commander class's instances state
 *
 */
final class CommanderMonitor extends Thread
{
    private Commander commander;

    /**
     * Constructs a new instance of the thread
     * @param commander is a Commander object to monitor
     */
    CommanderMonitor(Commander commander)
    {
        this.commander = commander;
    }

    /**
     * The running function of the background thread.
     */
    @Override
    public final void run()
    {
        // The log is saved only when loopCount is above 1. A single check is made per run, not a
        // loop.
        if (commander.loopCount > 1) commander.saveLog();
    }
}
