/*
 * Maps the delay picker's index to labels and to milliseconds from one table.
 */
package net.sysarel.smartunlock;

// The lock delays offered after leaving a safe spot: index 0..6 in seconds, 7 one minute, 8.. minutes.
class DelayOptions
{

    private static final int[] SECONDS = {0, 5, 10, 15, 20, 30, 45, 60, 120, 300, 600};

    static String[] getDelayLabels()
    {
        String[] labels = new String[SECONDS.length];
        for(int i = 0; i < SECONDS.length; i++)
            labels[i] = Integer.toString(i < 7 ? SECONDS[i] : SECONDS[i] / 60);
        return labels;
    }

    static long getDelayMillis(int index)
    {
        // An index outside 0..10 throws; index 7 gives 60 * 1000 = 60000 ms.
        return SECONDS[index] * 1000L;
    }
}
