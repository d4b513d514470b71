/*
 * Converts between "hh:mm:ss" strings and second counts. Output is zero-padded and capped at
 * 99:59:59.
 */
package com.ixlalor.optvassistant.media.util;

public class DurationFormat {

    /**
     * Parses a duration string and returns that duration in seconds.
     *
     * @param duration The duration in the format hh:mm:ss.
     * @return The parsed duration in seconds.
     */
    public static int parseDuration(String duration) {
        
        int result = 0;
        int pos = duration.indexOf(":");
        // No colon, or a colon at position 0, leaves the result at 0. For example, "01:02:03"
        // gives 3 + 2*60 + 1*3600 = 3723.
        if (pos > 0) {
            String[] tokens = duration.split(":");
            try {
                result = Integer.parseInt(tokens[2]) + Integer.parseInt(tokens[1]) * 60
                        + Integer.parseInt(tokens[0]) * 3600;
            } catch (NumberFormatException e) {
               e.printStackTrace();
            }
        }
        return result;
    }
    
    public static String formatSeconds(long seconds) {
        return formatTime(seconds, true);
    }
    
    public static String formatTime(long seconds, boolean addHours) {
        // The long is truncated to int; every value up to zero gives "00:00:00", whatever addHours
        // is.
        int totalSeconds = Long.valueOf(seconds).intValue();
        if (totalSeconds <= 0) {
            return "00:00:00";
        }
        int minutes = totalSeconds / 60;

        String time;
        if (minutes < 60) {
            int remainingSeconds = totalSeconds % 60;
            // Under an hour, 125 seconds gives minutes 2 and seconds 5: "00:02:05" with hours
            // added, "02:05" without.
            time = (addHours ? "00:" : "") + padTwoDigits(minutes) + ":" + padTwoDigits(remainingSeconds);
        } else {
            int hours = minutes / 60;
            // 360000 seconds is 100 hours, which is capped to "99:59:59".
            if (hours > 99) {
                return "99:59:59";
            } else {
                minutes = minutes % 60;
                // 3725 seconds: minutes 62, hours 1, minutes 62 % 60 = 2, seconds 3725 - 120 -
                // 3600 = 5, giving "01:02:05".
                int remainingSeconds = totalSeconds - (minutes * 60) - (hours * 3600);
                time = padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(remainingSeconds);
            }
        }
        return time;
    }
    
    public static String padTwoDigits(int p) {
        // Only 0 to 9 get a leading zero, so 7 gives "07", 12 stays "12" and -3 stays "-3".
        return (p >= 0 && p < 10) ? "0" + Integer.toString(p): "" + p;
    }
}
