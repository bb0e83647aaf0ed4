/*
 * Daemon thread that watches the wall clock for daily times. setSchedule parses a list such as
 * "3:00, 15:30" into hour/minute pairs and starts the thread only when at least one pair parses.
 * run waits three minutes, then every 40 seconds compares the current hour and minute with each
 * pair and logs a message on a match. A thread may be started only once, so setSchedule can start
 * it at most once.
 */
package com.cylebex.log;

import com.cylebex.AppException;
import com.cylebex.utils.FileStringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * JVM restart scheduler
 */
public final class JvmRestartScheduler extends Thread implements Runnable
{
    // setSchedule() puts here parsed schedule times or null otherwise
    private ArrayList scheduledTimes = null;

    JvmRestartScheduler()
    {
        // As a daemon, this thread does not keep the JVM running.
        setDaemon(true);
    }

    @Override
    public final void run()
    {
        // Returns at once when there is nothing to watch; setSchedule starts the thread only with
        // a non-empty list.
        if (scheduledTimes == null || scheduledTimes.size() == 0)
        {
            return;
        }

        try
        {
            // Initial wait of 180000 ms, i.e. 3 minutes, before the first check.
            Thread.sleep(180000);

            int counter = 0;
            while (true)
            {
                // check conditions periodically
                Thread.sleep(40000);

                Calendar cal = Calendar.getInstance();

                // current hour and minute
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                // check schedule time
                for (int n = 0; n < scheduledTimes.size(); n ++)
                {
                    Integer[] item = (Integer[])scheduledTimes.get(n);
                    if (item != null && item.length >= 2)
                    {
                        // Also accepting the previous minute gives a two-minute window, which a
                        // 40-second poll cannot skip; e.g. for 03:00, checks at 03:00:30 and
                        // 03:01:10 both match, so the message can be logged twice.
                        if (item[0].intValue() == hour && (item[1].intValue() == minute || item[1].intValue() == minute - 1))
                        {
                            Logger.logInfo("jvm restart now (schedule: " + formatTime(item) + ")");
                        }
                    }
                }
            }
        }
        catch (InterruptedException ex)
        {
            Logger.logInfo("jvm restart timer has been interrupted");
        }
        catch (Exception ex)
        {
            Logger.logError(ex.toString());
        }
    }

    public final void setSchedule(String value)
    {
        if (value == null || value.length() == 0)
        {
            Logger.logInfo("jvm restart is NOT scheduled");
            return;
        }

        scheduledTimes = new ArrayList();

        // Times may be separated by spaces, commas or both.
        StringTokenizer stk = new StringTokenizer(value, " ,");
        while (stk.hasMoreTokens())
        {
            String item = FileStringUtils.nullToEmpty(stk.nextToken()).trim();
            if (item.length() == 0)
            {
                continue;
            }

            try
            {
                // "3:00" splits into hour 3 and minute 0; a token with no colon throws, is logged
                // by the catch below, and is skipped while later tokens are still parsed.
                int sep = item.indexOf(':');
                if (sep == -1)
                {
                    throw new AppException("jvm restart time format error, time: " + item);
                }
                // hour in first token
                int hour = FileStringUtils.parseInt(item.substring(0, sep));
                // minute in second token
                int minute = FileStringUtils.parseInt(item.substring(sep + 1));
                // parsed time
                Integer[] timeItem = { new Integer(hour), new Integer(minute) };
                // add to list
                scheduledTimes.add(timeItem);
            }
            catch (Exception ex)
            {
                Logger.logError("Unable to parse jvm restart time: " + item);
            }
        }

        if (scheduledTimes.size() > 0)
        {
            for (int n = 0; n < scheduledTimes.size(); n ++)
            {
                Integer[] item = (Integer[])scheduledTimes.get(n);
                Logger.logInfo("jvm restart schedule [" + (n + 1) + "] : " + formatTime(item));
            }

            start();
        }
        else
        {
            Logger.logInfo("jvm restart is NOT scheduled");
        }
    }

    static private String formatTime(Integer[] item)
    {
        // Pads each part to two digits, e.g. {3, 5} gives "03:05"; a null or short array gives
        // "n/a".
        return (item == null || item.length < 2
            ? "n/a"
            : (item[0].intValue() < 10 ? "0" + item[0] : item[0]) + ":" + (item[1].intValue() < 10 ? "0" + item[1] : item[1]));
    }
}
